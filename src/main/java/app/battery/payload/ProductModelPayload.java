/*
 * Turns a one-byte model code into a ProductModel by ordinal and keeps both.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class ProductModelPayload extends BasePayload {

    public byte modelCode;
    public ProductModel productModel;

    public ProductModelPayload() {}

    public enum ProductModel {
        UNKNOW, TRB1, PS1, PSA1, LX1, JS1,
        CF1, JR1, JF1, PSF1_TORQUE, PF1_RPM, PF1_TORQUE
    }

    public String getModelName() {
        // productModel is null until setModel runs, so calling this earlier throws
        // NullPointerException.
        return productModel.name();
    }

    // The model code is the ordinal of the product model.
    public void setModel(byte modelCode) {
        this.modelCode = modelCode;
        // Code 2 gives PS1, and any code below 0 or above 11 throws
        // ArrayIndexOutOfBoundsException.
        this.productModel = ProductModel.values()[modelCode];
    }

    @Override
    public String toString() {
        return  "return ProductModelPayload: " +
                "model = " + modelCode +
                " modelName = " + productModel;
    }
}
