/*
 * Holds a controller version reply: result code, version, revision and two model id ints, each set
 * unchanged by its setter. The constructor presets the CONTROLLER_VERSION command and length 6,
 * and this class has no parse method.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class ControllerVersionPayload extends BasePayload {

    public int resultCode;
    public int controllerVersion;
    public int controllerReversion;
    /**
     * modelId1 and modelId2 are kept as separate ints and are never combined here.
     */
    public int modelId1;
    public int modelId2;

    public ControllerVersionPayload() {
        setCommand((byte) CommandType.CONTROLLER_VERSION.code);
        setLength(6);
    }

    public void setControllerReversion(int controllerReversion) {
        this.controllerReversion = controllerReversion;
    }

    public void setControllerVersion(int controllerVersion) {
        this.controllerVersion = controllerVersion;
    }

    public void setModelId1(int modelId1) {
        this.modelId1 = modelId1;
    }

    public void setModelId2(int modelId2) {
        this.modelId2 = modelId2;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order and leaves out command and length.
        return "resultCode = " + resultCode +
                " controllerVersion = " + controllerVersion +
                " controllerReversion = " + controllerReversion +
                " modelId1 = " + modelId1 +
                " modelId2 = " + modelId2;
    }
}
