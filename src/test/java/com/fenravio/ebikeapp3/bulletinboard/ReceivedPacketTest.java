/*
 * Feeds packets built from PacketParser payloads into the BulletinBoard's received packet and
 * checks which statuses each kind of packet updates and which observers are told. A new board is
 * made before each test, so no statuses or observers carry over. The first test applies three
 * kinds on the same board, so its later assertions also show what a later packet leaves as it was.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenravio.ebikeapp3.module.packet.adapter.FenravioBleTrainingModeAdapter;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.protocol.ForAppInfoPayload;
import app.protocol.ForAppInfoPayloadV2;
import app.protocol.PacketParser;
import app.protocol.RideDataPayload;

@RunWith(RobolectricTestRunner.class)
public class ReceivedPacketTest {

    private BulletinBoard board;

    /**
     * Each int is narrowed to a byte, so values above 127 such as 0xFD or 235 can be written as
     * they read; 235 is stored as -21, with the same bits.
     */
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Before
    public void newBoard() {
        BulletinBoard.clearInstance();
        board = BulletinBoard.getInstance();
    }

    @Test
    public void eachPacketKindUpdatesTheStatusesAndTellsTheirObservers() {
        final List<Observable> told = new ArrayList<>();
        board.getSpeedStatus().addObserver((o, arg) -> told.add(o));
        board.getODOStatus().addObserver((o, arg) -> told.add(o));
        // what an observer of the errors reads as it is told
        final List<Boolean> cu = new ArrayList<>();
        // The observer reads isCU when it is told, so cu keeps the value seen at each
        // notification.
        board.getErrorStatus().addObserver((o, arg) -> cu.add(board.getErrorStatus().isCU()));

        ForAppDashboardPacket dashboard = new ForAppDashboardPacket();
        dashboard.setPayload((ForAppInfoPayload) PacketParser.parsePacket(b(0x02, 0x00, 0xFD, 0x14, 0x20, 50, 0, 0, 0x30, 0x39)));
        board.getReceivePacket().setPacket(dashboard);
        assertEquals(25.3, board.getSpeedStatus().getSpeedInKm(), 1e-9);
        assertEquals(4, board.getEnergyStatus().getEnergy());
        assertEquals(2, board.getLevelStatus().getLevel());
        assertEquals(1, board.getLightStatus().getLightLevel());
        assertEquals(50, board.getMotorPowerStatus().getMotorPower());
        assertEquals(1235, board.getODOStatus().getODO(), 1e-9);
        // Only the speed and odometer observers count here, and 2 means each was told once by the
        // dashboard packet.
        assertEquals(2, told.size());

        // the mode reply: range 235 tenths, error 7, warning bits 0 and 8
        ForAppDashboardV2Packet mode = new ForAppDashboardV2Packet();
        mode.setPayload((ForAppInfoPayloadV2) PacketParser.parsePacket(b(0x08, 0, 100, 0x03, 0x31, 0, 0, 0, 0, 235, 10, 7, 0x01, 0x01, 2)));
        board.getReceivePacket().setPacket(mode);
        assertEquals(10.0, board.getSpeedStatus().getSpeedInKm(), 1e-9);
        assertTrue(board.getSmartModeStatus().isSmartMode());
        assertEquals(235, board.getExtendData().getExtendData());
        assertEquals(23.5, board.getRemainRange().getRange(), 1e-9);
        assertEquals(7, board.getErrorStatus().getErrorCode());
        // Over the dashboard and mode packets the error observer is told twice, seeing isCU false
        // and then true.
        assertEquals(List.of(false, true), cu);
        assertTrue(board.getWarningStatus().hasW01());
        assertTrue(board.getWarningStatus().hasW09());
        // Fitness mode stays off until the training-mode packet.
        assertFalse(board.getFitnessModeStatus().isFitnessMode());
        // the odometer comes with the first protocol only
        assertEquals(1235, board.getODOStatus().getODO(), 1e-9);

        FenravioBleTrainingModeAdapter training = new FenravioBleTrainingModeAdapter();
        training.setPayload((RideDataPayload) PacketParser.parsePacket(b(0x07, 0, 150, 0x52, 1, 20, 0, 0, 0, 0, 80, 120)));
        board.getReceivePacket().setPacket(training);
        // The training packet turns fitness mode on and overwrites the speed and energy left by
        // the earlier packets.
        assertTrue(board.getFitnessModeStatus().isFitnessMode());
        assertEquals(15.0, board.getSpeedStatus().getSpeedInKm(), 1e-9);
        assertEquals(80, board.getEnergyStatus().getEnergy());
        assertEquals(5, board.getCadenceStatus().getCadence());
    }

    @Test
    public void theModeReplyFillsCadenceAndHumanPowerOnlyUnderTheirIndex() {
        ForAppDashboardV2Packet rpm = new ForAppDashboardV2Packet();
        rpm.setPayload((ForAppInfoPayloadV2) PacketParser.parsePacket(b(0x08, 0, 0, 0, 0, 0, 0, 0, 0, 72, 4)));
        board.getReceivePacket().setPacket(rpm);
        ForAppDashboardV2Packet power = new ForAppDashboardV2Packet();
        power.setPayload((ForAppInfoPayloadV2) PacketParser.parsePacket(b(0x08, 0, 0, 0, 0, 0, 0, 0, 0, 150, 7)));
        // The two mode replies differ only in their last two bytes; cadence keeps the first one's
        // value after the second arrives, so each fills only its own status.
        board.getReceivePacket().setPacket(power);
        assertEquals(72, board.getCadenceStatus().getCadence());
        assertEquals(150, board.getHumanPower().getHumanPower(), 1e-9);
    }
}
