/*
 * Takes the odometer reading from received packets that are ForAppDashboardPacket instances and
 * passes it on. It notifies on every accepted packet, even when the reading has not changed. Other
 * sources and other packet types are ignored.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.AbstractPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardPacket;

import java.util.Observable;
import java.util.Observer;

public class ODOStatus extends Observable implements Observer {
    private double mODO;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public double getODO() {
        return mODO;
    }

    /**
     * There is no range check, so any double value is stored and announced.
     */
    public void setODO(double odo) {
        this.mODO = odo;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            AbstractPacket packet = ((ReceivedPacket) observable).getPacket();
            if (packet instanceof ForAppDashboardPacket) {
                double odo = ((ForAppDashboardPacket) packet).getODO();

                setODO(odo);
            }
        }
    }
}
