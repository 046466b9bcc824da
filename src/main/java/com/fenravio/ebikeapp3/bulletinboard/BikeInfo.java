/*
 * Keeps what is known about the connected bike: a model name, two HMI versions, a sensor type and
 * optional product info, each filled from a protocol payload. Each setup method stores its fields,
 * logs the payload and notifies observers. The light and smart-mode queries use the product info
 * when it is present and otherwise fall back on the model name, which stays UNKNOW until a payload
 * replaces it.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import android.util.Log;

import app.battery.payload.ProductModelPayload;

import app.protocol.ModelInfoPayload;
import app.protocol.ProductInfoResponsePayload;

import java.util.Observable;

public class BikeInfo extends Observable {
    private final static String TAG = "BikeInfo" ;
    private ProductInfoResponsePayload mProductInfo ;
	private int hmi_v1;
	private int hmi_v2;
	/**
	 * Stays -1 until a model info payload sets it.
	 */
	private int sensorType = -1;
	/**
	 * Default name; isUNKNOW, and through it the fallbacks in hasLight and hasSmartMode, match
	 * this exact text, ignoring case.
	 */
	private String modelName = "UNKNOW";

	public boolean isUNKNOW() {
		return modelName.equalsIgnoreCase("UNKNOW");
	}

	private boolean isJF1() {
		return modelName.equalsIgnoreCase("JF1");
	}

	private boolean isJR1() {
		return modelName.equalsIgnoreCase("JR1");
	}

	private boolean isPSF1_TORQUE() {
		return modelName.equalsIgnoreCase("PSF1_TORQUE");
	}

	private boolean isPF1_RPM() {
		return modelName.equalsIgnoreCase("PF1_RPM");
	}

	private boolean isPF1_TORQUE() {
		return modelName.equalsIgnoreCase("PF1_TORQUE");
	}

	public boolean isTRB1() {
		return modelName.equalsIgnoreCase("TRB1");
	}
	private boolean isPSA1() {
		return modelName.equalsIgnoreCase("PSA1");
	}

	private boolean isCF1() {
		return modelName.equalsIgnoreCase("CF1");
	}

	private boolean isJS1() {
		return modelName.equalsIgnoreCase("JS1");
	}
	private boolean isPS1() {
		return modelName.equalsIgnoreCase("PS1");
	}

	private boolean isLX1() {
		return modelName.equalsIgnoreCase("LX1");
	}

	// Without product info, only an unknown model is assumed to have the feature
	public boolean hasLight()
	{
		return mProductInfo!= null ?
				mProductInfo.getHasLight():
				isUNKNOW();
	}

	/**
	 * Same fallback as hasLight: with no product info, only the UNKNOW model reports smart mode.
	 */
	public boolean hasSmartMode()
	{
		return mProductInfo!= null ?
				mProductInfo.getHasSmartMode():
				isUNKNOW();
	}

	public boolean doesSupportedNewProtocal()
	{
		// True for the five listed names in any case, or for any name once product info is stored.
		// For example, a bike named LX1 gives false before setupProductInfo and true after it.
		return ( isJF1() ||
				 isJR1() ||
				 isPSF1_TORQUE() ||
				 isPF1_TORQUE() ||
				 isPF1_RPM() ||
				 mProductInfo != null);
	}

	public boolean doesUsedPSEmode()
	{
		// Only the JF1 and JR1 names, in any case, return true.
		return ( isJF1() ||
				 isJR1());
	}

	public int getHmi_v1() {
		return hmi_v1;
	}

	public int getHmi_v2() {
		return hmi_v2;
	}

	public String getModelName() {
		return modelName;
	}

	public ProductInfoResponsePayload getProductInfo()
	{
		return mProductInfo;
	}

	public int getSensorType()
	{
		return sensorType;
	}

	public void setupFromHmiInfoFromPayload(ModelInfoPayload payload) {
        Log.d(TAG , "setupFromHmiInfoFromPayload = "+payload);
		hmi_v1 = payload.getHmiVersion1();
		hmi_v2 = payload.getHmiVersion2();
		sensorType = payload.getSensorType();
		// The ModelType's name must match the strings the model checks compare, ignoring case.
		modelName = payload.getModelType().name();

	    setChanged() ;
		notifyObservers();
	}

    public void setupFromProductModelPayload(ProductModelPayload payload)
    {
        Log.d(TAG,"setupFromProductModelPayload = "+payload);
		// Replaces only the name; HMI versions and sensor type keep their earlier values.
		modelName = payload.getModelName();
		setChanged() ;
		notifyObservers();
    }

    public void setupProductInfo(ProductInfoResponsePayload productInfo)
    {
        Log.d(TAG,"setupProductInfo = "+productInfo);
        // Storing null here sends hasLight and hasSmartMode back to the name-based fallback.
        mProductInfo = productInfo;
        setChanged();
        notifyObservers();
    }

}
