/*
 * Turns raw frames from the e-bike into shared app state. Each received-data event from
 * BleEventBus carries a characteristic whose bytes PacketParser decodes, and the payload's type
 * decides where the result goes. Dashboard and ride payloads are wrapped in packet objects and
 * published as the bulletin board's received packet. Model, product, user-name and tuning payloads
 * update their own bulletin board fields directly. Heart-rate notifications are parsed separately
 * and stored as the current heart rate; neither handler runs until register has been called.
 */
package com.fenravio.ebikeapp3.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.events.characteristic.changed.EbikeCommReceivedDataChangedEvent;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.module.packet.adapter.AbstractPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.FenravioBleTrainingModeAdapter;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;
import com.squareup.otto.Subscribe;

import app.protocol.AddUserNameResult;
import app.protocol.BasePayload;
import app.protocol.ForAppInfoPayload;
import app.protocol.ForAppInfoPayloadV2;
import app.protocol.ModelInfoPayload;
import app.protocol.PacketParser;
import app.protocol.ProductInfoResponsePayload;
import app.protocol.RideDataPayload;

import app.battery.payload.ProductModelPayload;

import app.tune.FeatureFlag;
import app.tune.TuneInitParamsPayload;

public class BleCommReceiver {
    public static String TAG = "BleCommReceiver";

    private void parseAndPublishResultData(byte[] value) {
        BasePayload instancePayload = PacketParser.parseFrame(value);
        // Frames the parser cannot decode yield null and are dropped with no state change.
        if(instancePayload == null ){

            return;
        }
        // Only the three branches that set tempPacket reach the publish step at the end; every
        // other branch returns first.
        AbstractPacket tempPacket = null;
        if(instancePayload instanceof ForAppInfoPayload){
            ForAppInfoPayload payload = (ForAppInfoPayload)instancePayload;
            tempPacket = new ForAppDashboardPacket();
            ((ForAppDashboardPacket)tempPacket).setPayload(payload);

        }else if(instancePayload instanceof ForAppInfoPayloadV2){
            ForAppInfoPayloadV2 payload = (ForAppInfoPayloadV2)instancePayload;
            tempPacket = new ForAppDashboardV2Packet();
            ((ForAppDashboardV2Packet)tempPacket).setPayload(payload);
        }else if(instancePayload instanceof RideDataPayload){
            RideDataPayload payload = (RideDataPayload)instancePayload;
            tempPacket = new FenravioBleTrainingModeAdapter();
            ((FenravioBleTrainingModeAdapter) tempPacket).setPayload(payload);
        }else if(instancePayload instanceof ModelInfoPayload){
            ModelInfoPayload payload = (ModelInfoPayload)instancePayload;
            BulletinBoard.getInstance().getBikeInfo().setupFromHmiInfoFromPayload(payload);
            return;
        }
        else if(instancePayload instanceof ProductModelPayload){
            ProductModelPayload payload = (ProductModelPayload)instancePayload;
            BulletinBoard.getInstance().getBikeInfo().setupFromProductModelPayload(payload);

            return;
        }

        else if(instancePayload instanceof ProductInfoResponsePayload){
            ProductInfoResponsePayload payload = (ProductInfoResponsePayload)instancePayload;
            BulletinBoard.getInstance().getBikeInfo().setupProductInfo(payload);
            return;
        }

        else if(instancePayload instanceof AddUserNameResult){
            AddUserNameResult payload = (AddUserNameResult)instancePayload;
            BulletinBoard.getInstance().setupAddUserNameResult(payload);
            return;
        }
        else if( instancePayload instanceof TuneInitParamsPayload){
            TuneInitParamsPayload payload = (TuneInitParamsPayload) instancePayload;
            // Heart-rate control V2 is switched on exactly when the bike reports the FITNESS
            // feature.
            boolean supportFitness =  payload.isFeatureSupported(FeatureFlag.FITNESS);
            BulletinBoard.getInstance().setSupportHeartRateControlV2(supportFitness);
            Log.d(TAG,"receive TuneParamsInitResponsePayload = "+payload.toString());
            return;
        }
        else {
            return;
        }
        // Each dashboard or ride frame replaces the previously published packet.
        BulletinBoard.getInstance().getReceivePacket().setPacket(tempPacket);
    }

    @Subscribe
    public void onEbikeCommReceivedDataChangedEvent(EbikeCommReceivedDataChangedEvent event){
        BluetoothGattCharacteristic blueToothGattCharacteristic = event.getCharacteristic();
        byte[] valueRaw = blueToothGattCharacteristic.getValue();
        parseAndPublishResultData(valueRaw);
    }

    @Subscribe
    public void onHeartRateMeasurementChangedEvent(HeartRateMeasurementChangedEvent event) {
        // Only the first value returned by the parser is used as the heart rate.
        float heartRate = BleHeartRateSensorUtil.parse(event.getCharacteristic())[0];
        BulletinBoard.getInstance().getHeartRate().setHeartRate(heartRate);
    }

    public void register(){
        BleEventBus.getInstance().register(this);
    }

    public void unregister(){
        BleEventBus.getInstance().unregister(this);
    }
}
