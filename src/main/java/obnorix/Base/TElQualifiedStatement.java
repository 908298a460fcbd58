/*
 * Holds one qualified statement as raw bytes: an id, optional encoded info, and the tag id of that
 * info, which is 6 until set.
 */
package obnorix.Base;

public class TElQualifiedStatement extends TSBBaseObject {
    protected byte[] FStatementId;
    protected byte[] FStatementInfo;
    protected byte FTagId;

    public TElQualifiedStatement() {
        FTagId = 6;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {

        super.Destroy();
    }


    public byte[] getStatementId() {
        return FStatementId;
    }


    public byte[] getStatementInfo() {
        return FStatementInfo;
    }


    public byte getTagId() {
        // Masking and casting back return the same byte, so a tag above 127 reads negative, for
        // example 160 reads as -96.
        return (byte) (FTagId & 0xFF);
    }


    public final void setStatementId(byte[] value) {
        FStatementId = SBBufferUtils.cloneArray(value);
    }


    public final void setStatementInfo(byte[] value) {
        FStatementInfo = SBBufferUtils.cloneArray(value);
    }


    public void setTagId(byte value) {
        FTagId = (byte) (value & 0xFF);
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
