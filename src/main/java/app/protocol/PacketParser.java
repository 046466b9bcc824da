/*
 * Decodes received bytes into typed payload objects. parseFrame checks the 0x55 header and the
 * length byte, cuts out the payload area and hands it to parsePacket. parsePacket rejects empty
 * input and turns any IndexOutOfBoundsException from a too-short packet into null. parsePayload
 * then picks a branch by the first byte through CommandType.fromCode and reads fields at fixed
 * offsets. Multi-byte fields go through ByteCombiner, and the argument order differs between
 * commands: some pass bytes in ascending index order and others in descending order. Failures are
 * logged and returned as null rather than thrown.
 */
package app.protocol;

import app.key.WriteKeyResponsePayload;
import app.battery.payload.DiagnosePayload;
import app.battery.payload.MtbBatteryStatus1Payload;
import app.battery.payload.MtbBatteryStatus3Payload;
import app.battery.payload.MtbBatteryStatus4Payload;
import app.battery.payload.ProductModelPayload;
import app.battery.payload.SensorReadingPayload;
import app.battery.payload.SevenValuePayload;
import app.battery.payload.SixValuePayload;
import app.battery.response.BatteryCountPayload;
import app.battery.response.BatteryVersionPayload;
import app.battery.response.ChargingStatsPayload;
import app.battery.response.CodeStatusPayload;
import app.battery.response.ControllerDiagnosticsPayload;
import app.battery.response.ControllerStatusPayload;
import app.battery.response.ControllerVersionPayload;
import app.battery.response.HmiVersionPayload;
import app.battery.response.LevelPayload;
import app.battery.response.TemperaturePayload;
import app.battery.response.TimeBucketsPayload;
import app.tune.TuneInitParamsPayload;
import app.tune.TuneParamsModifyPayload;
import app.tune.TuneParamsQueryPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PacketParser {
    
    // 解析包含头字节的帧（完整帧）
    public static BasePayload parseFrame(byte[] packet) {
        // A frame needs at least the header byte and the length byte; anything shorter, or null,
        // is rejected before any further index is read.
        if (packet == null || packet.length < 2) {
            System.out.println("frame too short");
            return null;
        }
        // 检查包头并提取负载区
        if (packet[0] == (byte)0x55) {
                // The length byte is masked to 0..255, so a payload area holds at most 255 bytes.
                // For example, 55 03 A1 B2 C3 gives length 3 and payload A1 B2 C3.
                int length = packet[1] & 0xFF;
                // Rejects frames whose declared length runs past the buffer; for example, length 3
                // in a 4-byte frame needs 5 bytes. Extra bytes after the payload area are allowed
                // and dropped by the copy below. A length of 0 yields an empty payload, which
                // parsePacket turns into null.
                if (2 + length > packet.length) {
                    System.out.println("frame length error, length = " + length + " size = " + packet.length);
                    return null;
                }
                byte[] payload = Arrays.copyOfRange(packet, 2, 2 + length);
                return parsePacket(payload);
        }
        System.out.println("head error ,bytes[0]  = " + packet[0]);
        return null;
    }

    // 解析负载区字节数组（不带帧头）
    public static BasePayload parsePacket(byte[] packet) {
        if (packet == null || packet.length <= 0) {
            return null;
        }
        // Branches read fixed indices without checking the length, so a short packet throws here
        // and is logged and mapped to null. This also covers exceptions thrown by the payload
        // classes whose own parse methods are called from parsePayload.
        try {
            return parsePayload(packet);
        } catch (IndexOutOfBoundsException ex) {
            // Integer.toHexString widens the signed byte, so command bytes 0x80 and above print as
            // eight hex digits, such as ffffff90.
            System.err.println("packet too short, cmd id = " + Integer.toHexString(packet[0]) + " size = " + packet.length);
            return null;
        }
    }

    /**
     * Each branch builds a fresh payload object, copies the command byte into it where there is a
     * setter, and fills the rest from fixed positions. The highest index a branch reads sets the
     * minimum packet length for that command.
     */
    private static BasePayload parsePayload(byte[] packet) {
        byte cmdByte = packet[0];
        // Unknown command bytes are logged and give null.
        CommandType cmdType = CommandType.fromCode(cmdByte);
        if (cmdType == null) {
            System.err.println("unknow cmd id = " + Integer.toHexString(cmdByte));
            return null;
        }
        switch (cmdType) {
            // Needs 5 bytes; the four fields after the command are stored as raw signed bytes.
            case HMI_VERSION: {
                ModelInfoPayload pkg = new ModelInfoPayload();
                pkg.setCommand(packet[0]);
                pkg.setHmiVersion1(packet[1]);
                pkg.setHmiVersion2(packet[2]);
                pkg.setModelType(packet[3]);
                pkg.setSensorType(packet[4]);
                return pkg;
            }
            case FOR_APP_DASHBOARD: {
                ForAppInfoPayload pkg = new ForAppInfoPayload();
                pkg.setCommand(packet[0]);
                // The 16-bit speed is in tenths, so a raw value of 300 becomes 30.0.
                double speed = ByteCombiner.combineUnsigned16(packet[1],packet[2]);
                pkg.setSpeed(speed * 0.1);
                // Bytes 3 and 4 each carry two fields, split with the nibble helpers. Smart mode
                // is on only when its nibble equals exactly 1.
                pkg.setEnergy(ByteCombiner.lowNibble(packet[3]));
                pkg.setLight(ByteCombiner.highNibble(packet[3]));
                pkg.setSmartMode(ByteCombiner.lowNibble(packet[4]) == 1);
                pkg.setLevel(ByteCombiner.highNibble(packet[4]));
                pkg.setMotorPower(packet[5]);
                // The 32-bit odometer is also in tenths and is rounded half up by Math.round; for
                // example, raw 12345 becomes 1234.5 and then 1235.
                long odometer = ByteCombiner.combineUnsigned32(packet[6], packet[7], packet[8], packet[9]);
                pkg.setOdo(Math.round(odometer * 0.1));
                return pkg;
            }
            case FOR_TEST: {
                // Needs 16 bytes. Bytes 1 to 9 follow the dashboard frame's layout, followed by
                // two 16-bit fields and two raw bytes.
                TuneParamsPayload pkg = new TuneParamsPayload();
                pkg.setCommand(packet[0]);
                pkg.setTuneParam1(ByteCombiner.combineUnsigned16(packet[1], packet[2]));
                pkg.setTuneParam2(ByteCombiner.lowNibble(packet[3]));
                pkg.setTuneParam3(ByteCombiner.highNibble(packet[3]));
                pkg.setTuneFlag(ByteCombiner.lowNibble(packet[4]) == 1);
                pkg.setTuneParam4(ByteCombiner.highNibble(packet[4]));
                pkg.setTuneParam5(packet[5]);
                pkg.setTuneParam6(ByteCombiner.combineUnsigned32(packet[6], packet[7], packet[8], packet[9]));
                pkg.setTuneParam7(ByteCombiner.combineUnsigned16(packet[10], packet[11]));
                pkg.setTuneParam8(ByteCombiner.combineUnsigned16(packet[12], packet[13]));
                pkg.setTuneParam9(packet[14]);
                pkg.setTuneParam10(packet[15]);
                return pkg;
            }
            case TRAINING_MODE: {  // 骑行数据
                RideDataPayload pkg = new RideDataPayload();
                pkg.setCommand(packet[0]);
                // Needs 12 bytes. Speed uses the same tenths scaling as the dashboard frame.
                pkg.setSpeed(ByteCombiner.combineUnsigned16(packet[1],packet[2]) * 0.1);
                pkg.setLevel(ByteCombiner.lowNibble(packet[3]));
                pkg.setRpm(ByteCombiner.highNibble(packet[3]));
                pkg.setAssistOn(ByteCombiner.lowNibble(packet[4]) == 1);
                pkg.setGear(ByteCombiner.highNibble(packet[4]));
                // Temperature is passed as a signed byte, so it ranges from -128 to 127. Battery
                // and pedal power below are instead masked to 0..255.
                pkg.setTemperature(packet[5]);
                
                long distance = ByteCombiner.combineUnsigned32(packet[6], packet[7], packet[8], packet[9]);
                // Distance is rounded to a whole number before it is stored in the double field;
                // for example, raw 99 becomes 9.9 and then 10.
                pkg.setDistance(Math.round(distance * 0.1));
                pkg.setBattery(packet[10] & 0xFF);
                pkg.setPedalPower(packet[11] & 0xFF);
                return pkg;
            }
            case FOR_APP_DASHBOARD_V2: { // AppInfo v2
                // Same layout as the first dashboard frame through byte 9, but the 32-bit value at
                // bytes 6 to 9 is kept raw in infoData, with no tenths scaling or rounding.
                ForAppInfoPayloadV2 pkg = new ForAppInfoPayloadV2();
                pkg.setCommand(packet[0]);
                double speed = ByteCombiner.combineUnsigned16(packet[1],packet[2]);
                pkg.setSpeed(speed * 0.1);
                pkg.setEnergy(ByteCombiner.lowNibble(packet[3]));
                pkg.setLight(ByteCombiner.highNibble(packet[3]));
                pkg.setSmartMode(ByteCombiner.lowNibble(packet[4]) == 1);
                pkg.setLevel(ByteCombiner.highNibble(packet[4]));
                pkg.setMotorPower(packet[5]);
                long odometer = ByteCombiner.combineUnsigned32(packet[6], packet[7], packet[8], packet[9]);
                pkg.setInfoData(odometer);
                // A signed byte, so bytes 0x80..0xFF become negative indices.
                pkg.setInfoIndex(packet[10]);
                // The error fields are read only when the packet has at least 15 bytes; an 11 to
                // 14 byte packet returns without setting them.
                if (packet.length > 14) {
                    // Error code and protection are signed bytes. The warning word combines bytes
                    // 12 and 13 with the higher index passed first, the reverse of the speed bytes
                    // above.
                    int errorCode = packet[11];
                    pkg.setErrorCode(errorCode);
                    int warnCode = ByteCombiner.combineUnsigned16(packet[13],packet[12]);
                    pkg.setWarningByte(warnCode);
                    int errorProtect = packet[14];
                    pkg.setErrorProtection(errorProtect);
                }
                return pkg;
            }
            case PRODUCT_INFO: { //0x09
                // Needs 6 bytes. The two booleans are true only for exactly 0x01, and the 16-bit
                // infoIndex combines bytes 3 and 4 with byte 4 passed first.
                ProductInfoResponsePayload pkg = new ProductInfoResponsePayload();
                pkg.setCommand(packet[0]);
                pkg.setHasSmartMode(packet[1] == (byte)0x01);
                pkg.setMaxLevel(packet[2]);
                pkg.setInfoIndex(ByteCombiner.combineUnsigned16(packet[4],packet[3]));
                pkg.setHasLight(packet[5] == (byte)0x01);
                return pkg;
            }
            case CLEAR_TRIP:{
                // Neither clear acknowledgment reads any byte after the command, so a one-byte
                // packet is enough for both.
                return new ClearTripPayload();
            }
            case CLEAR_USER_ODO:{
                return new ClearUserODOPayload();
            }
            case CLEAR_REMAIN_RANGE: {
                ClearRemainRangePayload pkg = new ClearRemainRangePayload();
                pkg.setCommand(packet[0]);
                // In a one-byte packet, packet[1] throws inside this try and the local catch only
                // prints the trace. The caller therefore gets a payload with no remaining range
                // instead of null.
                try {
                    int remainRange = ByteCombiner.unsignedByte(packet[1]);
                    pkg.setRemainRange(remainRange);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                return pkg;
            }
            case ON_ADD_USER_NAME_DONE:{
                // Success, like the key and modify results below, is true only when byte 1 is
                // exactly 0x01.
                AddUserNameResult pkg = new AddUserNameResult();
                pkg.setCommand(packet[0]);
                pkg.setSuccess(packet[1] == (byte)0x01);
                return pkg;
            }
            case READ_DEVICE_NAME:{
                TextPayload pkg = new TextPayload();
                pkg.setCommand(packet[0]);
                // Everything after the command byte is the text. new String uses the platform
                // default charset, and a one-byte packet gives an empty string.
                byte[] name = Arrays.copyOfRange(packet, 1, packet.length);
                pkg.setText(new String(name));
                return pkg;
            }
            case READ_FW_VERSION:{
                StringPayload pkg = new StringPayload();
                pkg.setCommand(packet[0]);
                byte[] textBytes = Arrays.copyOfRange(packet, 1, packet.length);
                pkg.setText(new String(textBytes));
                return pkg;
            }
            case WRITE_KEY_RESPONSE:{
                WriteKeyResponsePayload pkg = new  WriteKeyResponsePayload();
                pkg.setCommand(packet[0]);
                pkg.setKeyAccepted(packet[1]==(byte)0x01);
                return pkg;
            }
            case TUNE_INIT_PARAMS: {
                TuneInitParamsPayload pkg = new TuneInitParamsPayload();
                pkg.setCommand(packet[0]);
                pkg.setInitParam1(packet[1]);
                pkg.setInitParam2(packet[2]);
                return pkg;
            }

            case TUNE_PARAMS_QUERY: {
                TuneParamsQueryPayload pkg = new TuneParamsQueryPayload();
                pkg.setCommand(packet[0]);
                pkg.setQueryIndex(packet[1]);
                pkg.setQueryCount(packet[2]);
                // Needs 15 bytes: three 32-bit values at bytes 3 to 6, 7 to 10 and 11 to 14, each
                // combined with its highest index passed first.
                pkg.setValue1(ByteCombiner.combineUnsigned32(packet[6],packet[5],packet[4],packet[3]));
                pkg.setValue2(ByteCombiner.combineUnsigned32(packet[10],packet[9],packet[8],packet[7]));
                pkg.setValue3(ByteCombiner.combineUnsigned32(packet[14],packet[13],packet[12],packet[11]));
                return pkg;
            }
            case TUNE_PARAMS_MODIFY: {
                TuneParamsModifyPayload pkg = new TuneParamsModifyPayload();
                pkg.setCommand(packet[0]);
                pkg.setModifyResult(packet[1]==(byte)0x01);
                return pkg;
            }

            case MTB_PRODUCT_MODEL: {
                ProductModelPayload pkg = new ProductModelPayload();
                pkg.setCommand(packet[0]);
                pkg.setModel(packet[1]);
                return pkg;
            }

            case SNAPSHOT1: {
                // Needs 17 bytes. After four single bytes come six 16-bit fields, in pairs from
                // bytes 5 and 6 up to bytes 15 and 16, each with the higher index passed first.
                ControllerStatusPayload pkg = new ControllerStatusPayload();
                pkg.setCommand(packet[0]);
                pkg.setStatus(packet[1]);
                pkg.setLastcode(packet[2]);
                pkg.setSoc(packet[3]);
                pkg.setPedalRpm(packet[4]);
                pkg.setTorque(ByteCombiner.combineUnsigned16(packet[6],packet[5]));
                pkg.setBatteryVoltage(ByteCombiner.combineUnsigned16(packet[8],packet[7]));
                pkg.setBatteryCurrent(ByteCombiner.combineUnsigned16(packet[10],packet[9]));
                pkg.setTargetCurrent(ByteCombiner.combineUnsigned16(packet[12],packet[11]));
                pkg.setSpeed(ByteCombiner.combineUnsigned16(packet[14],packet[13]));
                pkg.setAngle(ByteCombiner.combineUnsigned16(packet[16],packet[15]));
                return pkg;
            }
            case SNAPSHOT2: {
                // Needs 17 bytes; the 32-bit happenedTime spans bytes 9 to 12, between the 16-bit
                // fields.
                ControllerDiagnosticsPayload pkg = new ControllerDiagnosticsPayload();
                pkg.setCommand(packet[0]);
                pkg.setStatus(packet[1]);
                pkg.setControllerTemp(packet[2]);
                pkg.setMotorTemp(ByteCombiner.combineUnsigned16(packet[4],packet[3]));
                pkg.setScheduleMode(ByteCombiner.combineUnsigned16(packet[6],packet[5]));
                pkg.setScheduleStep(ByteCombiner.combineUnsigned16(packet[8],packet[7]));
                pkg.setHappenedTime(ByteCombiner.combineUnsigned32(packet[12],packet[11],packet[10],packet[9]));
                pkg.setIOStatus(ByteCombiner.combineUnsigned16(packet[14],packet[13]));
                pkg.setHallStatus(ByteCombiner.combineUnsigned16(packet[16],packet[15]));
                return  pkg;
            }
            case COMMLOG:{
               // This and the other delegating branches leave the layout to the payload's own
               // parse method and return whatever it returns.
               return new BatteryCountPayload().parse(packet);
            }
            case ERROR_WARN_COUNT: {
                // Needs 5 bytes; the count is a 16-bit value from bytes 3 and 4, with byte 4
                // passed first.
                CodeStatusPayload pkg = new CodeStatusPayload();
                pkg.setCommand(packet[0]);
                pkg.setCodeStatus(packet[1]);
                pkg.setCode(packet[2]);
                pkg.setCountValue(ByteCombiner.combineUnsigned16(packet[4],packet[3]));
                return pkg;
            }
            case TEMP_INFO: {
                return new TemperaturePayload().parse(packet);
            }
            case HOURS_OF_RIDE: {
                LevelPayload pkg = new LevelPayload();
                pkg.setCommand(packet[0]);
                // Needs 10 bytes: two 32-bit values from bytes 1 to 4 and 5 to 8, then one raw
                // byte.
                pkg.setLevel1(ByteCombiner.combineUnsigned32(packet[4],packet[3],packet[2],packet[1]));
                pkg.setLevelMax(ByteCombiner.combineUnsigned32(packet[8],packet[7],packet[6],packet[5]));
                pkg.setOthers(packet[9]);
                return  pkg;
            }
            case HOURS_OF_RIDE2: {
                return new ChargingStatsPayload().parse(packet);
            }

            case TRIP_VALUE_OF_SLOPE: {
                return new TimeBucketsPayload().parse(packet);
            }
            case HMI_VERSION2: {
                HmiVersionPayload pkg = new HmiVersionPayload();
                pkg.setCommand(packet[0]);
                // The three version branches mask each byte to 0..255, so values above 127 stay
                // positive. They need 6, 6 and 4 bytes respectively.
                pkg.setResultCode(packet[1] & 0xFF);
                pkg.setHmiVersion(packet[2] & 0xFF);
                pkg.setHmiReversion(packet[3] & 0xFF);
                pkg.setModelId1(packet[4] & 0xFF);
                pkg.setModelId2(packet[5] & 0xFF);
                return pkg;
            }
            case CONTROLLER_VERSION: {
                ControllerVersionPayload pkg = new ControllerVersionPayload();
                pkg.setCommand(packet[0]);
                pkg.setResultCode(packet[1] & 0xFF);
                pkg.setControllerVersion(packet[2] & 0xFF);
                pkg.setControllerReversion(packet[3] & 0xFF);
                pkg.setModelId1(packet[4] & 0xFF);
                pkg.setModelId2(packet[5] & 0xFF);
                return pkg;
            }
            case BATTERY_VERSION: {
                BatteryVersionPayload pkg = new BatteryVersionPayload();
                pkg.setCommand(packet[0]);
                pkg.setResultCode(packet[1] & 0xFF);
                pkg.setBatteryVersion(packet[2] & 0xFF);
                pkg.setBatteryReversion(packet[3] & 0xFF);
                return pkg;
            }
            case FREE_LOG_0:
            case FREE_LOG_1:
            case FREE_LOG_2:
            case FREE_LOG_3:
            case FREE_LOG_4:
            case FREE_LOG_5:
            case FREE_LOG_6:
            case FREE_LOG_7:
            case FREE_LOG_8:
            case FREE_LOG_9:  {
                // All ten free-log commands share one payload type. The parse call's result is not
                // used and the object itself is returned, so whatever parse stores in the object
                // is what the caller sees.
                FreeLogPayload pkg = new FreeLogPayload();
                pkg.parse(packet);
                return pkg;
            }
            case MTB_DASHBOARD: {
                SensorReadingPayload pkg = new SensorReadingPayload();
                pkg.setCommand(packet[0]);
                // Needs 16 bytes: 16-bit values at bytes 1 to 2 and 14 to 15, three raw bytes, and
                // 32-bit values at bytes 6 to 9 and 10 to 13.
                pkg.setFirstDoubleValue(ByteCombiner.combineUnsigned16(packet[2], packet[1]));
                pkg.setFirstIntValue(packet[3]);
                pkg.setSecondIntValue(packet[4]);
                pkg.setThirdIntValue(packet[5]);
                pkg.setSecondDoubleValue(ByteCombiner.combineUnsigned32(packet[9], packet[8], packet[7], packet[6]));
                pkg.setThirdDoubleValue(ByteCombiner.combineUnsigned32(packet[13], packet[12], packet[11], packet[10]));
                pkg.setFourthDoubleValue(ByteCombiner.combineUnsigned16(packet[15], packet[14]));
                return pkg;
            }
            case MTB_BATTERY_STATUS_1: {
                MtbBatteryStatus1Payload pkg = new MtbBatteryStatus1Payload();
                pkg.setCommand(packet[0]);
                pkg.setSoc(packet[1]);
                // Remaining capacity is 32 bits from bytes 2 to 5 and voltage is 16 bits from
                // bytes 6 and 7, each passed highest index first.
                pkg.setRemainingCapacity(ByteCombiner.combineUnsigned32(packet[5], packet[4], packet[3], packet[2]));
                pkg.setVoltage(ByteCombiner.combineUnsigned16(packet[7], packet[6]));
                try {
                    // i16
                    int currentUnsigned = ByteCombiner.combineUnsigned16(packet[9],packet[8]);
                    // The unsigned 16-bit current is reinterpreted as signed, so a raw 65534 reads
                    // as -2.
                    pkg.setCurrent(ByteCombiner.toSigned16(currentUnsigned));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pkg.setSoh(packet[10]);
                // The error word is optional and is read only when the packet has at least 13
                // bytes.
                if (packet.length > 12) {
                    int errorCode = ByteCombiner.combineUnsigned16(packet[12],packet[11]);
                    pkg.setError(errorCode);
                }
                return pkg;
            }
            case MTB_BATTERY_STATUS_2: {
                SixValuePayload pkg = new SixValuePayload();
                pkg.setCommand(packet[0]);
                pkg.setFirstValue(packet[1]);
                pkg.setSecondValue(packet[2]);
                pkg.setThirdValue(packet[3]);
                pkg.setFourthValue(packet[4]);
                try {
                    // Byte 5 is read as unsigned, unlike bytes 1 to 4, which are passed as signed
                    // bytes. This branch needs 8 bytes in all.
                    pkg.setFifthValue(ByteCombiner.unsignedByte(packet[5]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pkg.setSixthValue(ByteCombiner.combineUnsigned16(packet[7],packet[6]));
                return pkg;
            }
            case MTB_BATTERY_STATUS_3: {
                MtbBatteryStatus3Payload pkg = new MtbBatteryStatus3Payload();
                pkg.setCommand(packet[0]);
                // Copies up to ten bytes after the command into a fixed buffer. A shorter packet
                // leaves the tail zero, a one-byte packet gives ten zero bytes, and anything past
                // byte 10 is ignored, so this branch never fails on length.
                ByteArrayInputStream input = new ByteArrayInputStream(packet);
                byte[] data = new byte[10];
                input.skip(1);
                try {
                    input.read(data);
                    pkg.setPaddedBytes(data);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return pkg;
            }
            case MTB_BATTERY_STATUS_4: {
                MtbBatteryStatus4Payload pkg = new MtbBatteryStatus4Payload();
                pkg.setCommand(packet[0]);
                // Same copy as status 3: the ten bytes after the command, zero-padded when the
                // packet is shorter.
                ByteArrayInputStream input = new ByteArrayInputStream(packet);
                byte[] data = new byte[10];
                input.skip(1);
                try {
                    input.read(data);
                    pkg.setPaddedBytes(data);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return pkg;
            }
            case MTB_MOTOR_STATUS: {
                SevenValuePayload pkg = new SevenValuePayload();
                pkg.setCommand(packet[0]);
                pkg.setFirstValue(packet[1]);
                pkg.setSecondValue(packet[2]);
                pkg.setThirdValue(packet[3]);
                pkg.setFourthValue(packet[4]);
                pkg.setFifthValue(packet[5]);
                // Bytes 6 to 8 form a 24-bit value, padded with a zero byte in the first argument
                // position.
                pkg.setSixthValue(ByteCombiner.combineUnsigned32((byte)0x00, packet[8],packet[7], packet[6]));
                try {
                    // A 9-byte packet fails only here, inside the local catch, so it still returns
                    // a payload with no seventh value.
                    pkg.setSeventhValue(ByteCombiner.unsignedByte(packet[9]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return pkg;
            }
            case MTB_DIAGNOSE: {
                DiagnosePayload pkg = new DiagnosePayload();
                pkg.setCommand(packet[0]);
                // Needs 5 bytes. Byte 3 is shared: its low two bits give a segment counter of
                // 0..3, and the 16-bit word from bytes 3 and 4, shifted right by two, gives the
                // fault events. For example, word 261 yields 65 events.
                pkg.setBatteryStateRegisters(ByteCombiner.combineUnsigned16(packet[2],packet[1]));
                pkg.setSegmentCounter(packet[3] & 0x03);
                int value = ByteCombiner.combineUnsigned16(packet[4],packet[3]);
                int faultEvents = value >> 2;
                pkg.setSwFaultEvents(faultEvents);
                int batteryCmdReg = 0;
                // The command register is optional; with 6 or fewer bytes it is set to 0.
                if (packet.length > 6) {
                    batteryCmdReg = ByteCombiner.combineUnsigned16(packet[6],packet[5]);
                }
                pkg.setBatteryCommandRegister(batteryCmdReg);
                return pkg;
            }
        }
        // Reached by any CommandType value that has no case above.
        return null;
    }
}
