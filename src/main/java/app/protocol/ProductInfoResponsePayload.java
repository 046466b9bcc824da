/*
 * Holds four decoded fields of a product-info reply. They are set through setters and read through
 * getters or the public fields, and toString joins them for logging.
 */
package app.protocol;

/**
 * Reply to PRODUCT_INFO. The constructor presets command 0x09, so an instance that is never parsed
 * still reports that code.
 */
public class ProductInfoResponsePayload extends BasePayload {

    public boolean hasSmartMode;
    /**
     * This field has a setter but no getter, so it is read straight from the field.
     */
    public int maxLevel;
    public int infoIndex;
    public boolean hasLight;

    public ProductInfoResponsePayload() {
        setCommand((byte) CommandType.PRODUCT_INFO.code);
    }

    public int getInfoIndex() {
        return infoIndex;
    }

    public boolean getHasSmartMode() {
        return hasSmartMode;
    }

    public boolean getHasLight() {
        return hasLight;
    }

    public void setHasLight(boolean hasLight) {
        this.hasLight = hasLight;
    }

    public void setHasSmartMode(boolean hasSmartMode) {
        this.hasSmartMode = hasSmartMode;
    }

    public void setInfoIndex(int infoIndex) {
        this.infoIndex = infoIndex;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Override
    public String toString() {
        // The label reads ProductInfoPayload, not the class name.
        return "ProductInfoPayload hasSmartMode = " + this.hasSmartMode + " maxLevel = " + this.maxLevel + " infoIndex = " + this.infoIndex + " hasLight = " + this.hasLight;
    }
}
