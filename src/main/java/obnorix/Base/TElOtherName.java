/*
 * Holds an OID and a value as byte arrays. Setters pass their input through
 * SBBufferUtils.cloneArray before storing it, while getters return the stored fields directly, and
 * fields never set read as null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOtherName extends DestructibleObject {

    byte[] FOID;
    byte[] FValue;

    public static void fpc_init_typed_consts_helper() {

    }

    public byte[] getOID() {
        return FOID;
    }

    public byte[] getValue() {
        return FValue;
    }

    public final void setOID(byte[] value) {
        FOID = SBBufferUtils.cloneArray(value);
    }

    public final void setValue(byte[] value) {
        FValue = SBBufferUtils.cloneArray(value);
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
