package com.fenravio.ebikeapp3.bulletinboard.status;

import b.a.a.j;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import java.util.Observable;
import java.util.Observer;

/**
 * Listens to received packets and republishes the info index from dashboard V2 packets to its own
 * observers.
 */
public class InfoIndexStatus extends Observable implements Observer {
	@SuppressWarnings("unused")
	private static final String TAG = "InfoIndexStatus";

	/**
	 * Both indexes start at ODO until a packet or a caller sets them.
	 */
	private j receivedInfoIndex = j.ODO;
	private j wantInfoIndex = j.ODO;

	public void addDataSource(Observable o) {
		o.addObserver(this);
	}

	public j getReceivedInfoIndex() {
		return receivedInfoIndex;
	}

	public j getWantInfoIndex() {
		return wantInfoIndex;
	}

	public void setReceivedInfoIndex(j recvInfoIdx) {
		receivedInfoIndex = recvInfoIdx;
		
		setChanged();
		// Observers are notified on every set, even when the value is unchanged.
		notifyObservers();
	}

	public void setWantInfoIndex(j infoIdx) {
		wantInfoIndex = infoIdx;
		
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Other observables and packet types are ignored.
		if (o instanceof ReceivedPacket) {
			ReceivedPacket packet = (ReceivedPacket) o;
			if (packet.getPacket() instanceof ForAppDashboardV2Packet) {
				j info_idx = j.a(((ForAppDashboardV2Packet) packet.getPacket()).getInfoIndex());
				setReceivedInfoIndex(info_idx);
			}
		}
	}


}
