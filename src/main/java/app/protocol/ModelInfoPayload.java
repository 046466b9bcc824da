package app.protocol;

public class ModelInfoPayload extends BasePayload {

	public int primary;
	public int secondary;
	public int tertiary;
	public ModelType modelType;

	public ModelInfoPayload() {
	}

	public int getPrimary() {
		return this.primary;
	}

	public int getSecondary() {
		return this.secondary;
	}

	public ModelType getModelType() {
		return this.modelType;
	}

	public int getTertiary() {
		return this.tertiary;
	}

	public void setPrimary(int primary) {
		this.primary = primary;
	}

	public void setSecondary(int secondary) {
		this.secondary = secondary;
	}

	/**
	 * index is a ModelType ordinal, where 0 is UNKNOW. Values outside 0..4 throw, and reordering
	 * the enum changes which model an index selects.
	 */
	public void setModelType(int index) {
		this.modelType = ModelType.values()[index];
	}

	public void setTertiary(int tertiary) {
		this.tertiary = tertiary;
	}

	public static enum ModelType {
		UNKNOW,
		LX1_500W,
		PS1,
		JS1,
		LX1_250W;

		private ModelType() {
		}
	}
}
