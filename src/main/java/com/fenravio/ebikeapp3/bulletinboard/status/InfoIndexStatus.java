/*
 * Tracks two dashboard info indexes: the one last reported by incoming packets and the one the app
 * wants shown, both starting at ODO. Registered through addDataSource, it turns a
 * ForAppDashboardV2Packet's raw info-index code into a DisplayType. Each setter notifies with no
 * argument, so observers must re-read both getters to see what changed.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import app.protocol.DisplayType;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import java.util.Observable;
import java.util.Observer;

public class InfoIndexStatus extends Observable implements Observer {
	@SuppressWarnings("unused")
	private static final String TAG = "InfoIndexStatus";

	private DisplayType receivedInfoIndex = DisplayType.ODO;
	private DisplayType wantInfoIndex = DisplayType.ODO;

	public void addDataSource(Observable o) {
		o.addObserver(this);
	}

	public DisplayType getReceivedInfoIndex() {
		return receivedInfoIndex;
	}

	public DisplayType getWantInfoIndex() {
		return wantInfoIndex;
	}

	public void setReceivedInfoIndex(DisplayType recvInfoIdx) {
		receivedInfoIndex = recvInfoIdx;
		
		setChanged();
		notifyObservers();
	}

	public void setWantInfoIndex(DisplayType infoIdx) {
		wantInfoIndex = infoIdx;
		
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Updates from any other observable, or packets of any other type, leave both indexes
		// untouched.
		if (o instanceof ReceivedPacket) {
			ReceivedPacket packet = (ReceivedPacket) o;
			if (packet.getPacket() instanceof ForAppDashboardV2Packet) {
				DisplayType info_idx = DisplayType.fromCode(((ForAppDashboardV2Packet) packet.getPacket()).getInfoIndex());
				setReceivedInfoIndex(info_idx);
			}
		}
	}


}
