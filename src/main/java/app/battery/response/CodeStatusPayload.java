/*
 * Holds a reply of three ints (status, code and count) filled by setters; the constructor presets
 * the ERROR_WARN_COUNT command and length 5.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class CodeStatusPayload extends BasePayload {
    public int codeStatus;
    public int code;
    public int countValue;

    public CodeStatusPayload(){
        setCommand((byte) CommandType.ERROR_WARN_COUNT.code);
        setLength(5);
    }

    public void setCodeStatus(int codeStatus) {
        this.codeStatus = codeStatus;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountValue(int countValue) {
        this.countValue = countValue;
    }

    @Override
    public String toString() {
        // Prints the three values without command or length.
        return "codeStatus = " + codeStatus +
                " code = " + code +
                " countValue = " + countValue;
    }
}
