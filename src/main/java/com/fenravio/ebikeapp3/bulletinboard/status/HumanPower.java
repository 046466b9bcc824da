/*
 * Works out the rider's input power from received packets. A dashboard V2 packet carries the power
 * directly but is used only when its info index decodes to HUMAN_INPUT_POWER; otherwise the stored
 * value is kept. Other packet types get an estimate from torque and cadence. Every accepted value
 * notifies observers, even when it is unchanged.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.AbstractPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import app.protocol.DisplayType;

import java.util.Observable;
import java.util.Observer;

public class HumanPower extends Observable implements Observer {
    private double humanPower;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public double getHumanPower() {
        return humanPower;
    }

    public void setHumanPower(double humanPower) {
        this.humanPower = humanPower;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            ReceivedPacket packet = (ReceivedPacket) observable;
            AbstractPacket abstractPacket = packet.getPacket();

            // In the estimate branch, torque 30 and cadence 90 give 30 * (90 / 60.0) = 45.0; the
            // 60d literal forces floating-point division, so a cadence below 60 is not cut to 0.
            if (abstractPacket instanceof ForAppDashboardV2Packet) {
                ForAppDashboardV2Packet appDashboardV2Packet = (ForAppDashboardV2Packet) abstractPacket;
                DisplayType type = DisplayType.fromCode(appDashboardV2Packet.getInfoIndex());

                if (type == DisplayType.HUMAN_INPUT_POWER) {
                    setHumanPower(appDashboardV2Packet.getHumanPower());
                }
            } else {
                // Estimate human power by torque and cadence
                setHumanPower(packet.getPacket().getTorque() * (packet.getPacket().getCadence() / 60d));
            }
        }
    }
}
