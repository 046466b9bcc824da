/*
 * Holds a version reply for the HMI_VERSION2 command, with preset length 6: result code, version,
 * revision and two model id ints. Each is assigned unchanged by its setter, and there is no parse
 * method here.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class HmiVersionPayload extends BasePayload {

    public int resultCode;
    public int hmiVersion;
    public int hmiReversion;
    /**
     * The two model ids stay separate; nothing here combines them into one value.
     */
    public int modelId1;
    public int modelId2;

    public HmiVersionPayload() {
        setCommand((byte) CommandType.HMI_VERSION2.code);
        setLength(6);
    }

    public void setHmiReversion(int hmiReversion) {
        this.hmiReversion = hmiReversion;
    }

    public void setHmiVersion(int hmiVersion) {
        this.hmiVersion = hmiVersion;
    }

    public void setModelId1(int modelId1) {
        this.modelId1 = modelId1;
    }

    public void setModelId2(int modelId2) {
        this.modelId2 = modelId2;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Prints the five fields without command or length.
        return "resultCode = " + resultCode +
                " hmiVersion = " + hmiVersion +
                " hmiReversion = " + hmiReversion +
                " modelId1 = " + modelId1 +
                " modelId2 = " + modelId2;
    }
}
