/*
 * Holds model information: two HMI version numbers, a sensor type and a model type. setModelType
 * picks the ModelType by its position, so index 2 gives PS1, and an index outside 0..4 throws
 * ArrayIndexOutOfBoundsException.
 */
package app.protocol;

public class ModelInfoPayload extends BasePayload {

	public int hmiVersion1;
	public int hmiVersion2;
	public int sensorType;
	public ModelType modelType;

	public ModelInfoPayload() {
	}

	public int getHmiVersion1() {
		return this.hmiVersion1;
	}

	public int getHmiVersion2() {
		return this.hmiVersion2;
	}

	public ModelType getModelType() {
		return this.modelType;
	}

	public int getSensorType() {
		return this.sensorType;
	}

	public void setHmiVersion1(int hmiVersion1) {
		this.hmiVersion1 = hmiVersion1;
	}

	public void setHmiVersion2(int hmiVersion2) {
		this.hmiVersion2 = hmiVersion2;
	}

	public void setModelType(int index) {
		this.modelType = ModelType.values()[index];
	}

	public void setSensorType(int sensorType) {
		this.sensorType = sensorType;
	}

	public static enum ModelType {
		UNKNOW,
		LX1_500W,
		PS1,
		JS1,
		LX1_250W
	}
}
