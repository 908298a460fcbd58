/*
 * Represents a key value held as an opaque byte array, read from and written to a single KMIP
 * node. The bytes pass through cloneArray on construction, on assign and on load. isSet treats a
 * null or empty array as unset.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPWrappedKeyValue extends TElKMIPKeyValue {
    protected byte[] FKey;

    public TElKMIPWrappedKeyValue() {
        super();
    }

    public TElKMIPWrappedKeyValue(byte[] aKey) {
        super();
        FKey = SBBufferUtils.cloneArray(aKey);
    }

    @Override
    public void assign(TElKMIPKeyValue aSrc) {
        // Only another wrapped key value can be assigned, because other key value types do not
        // expose a byte key.
        if (!(aSrc instanceof TElKMIPWrappedKeyValue)) {
            throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
        }

        FKey = SBBufferUtils.cloneArray(((obnorix.KMIP.TElKMIPWrappedKeyValue)aSrc).getKey());
    }

    public byte[] getKey() {
        return FKey;
    }

    @Override
    public boolean isSet() {
        if (FKey != null && FKey.length > (0)) {
            return true;
        }

        return false;
    }

    @Override
    public void loadFromNode(TElKMIPNode aNode) {
        if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
            throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
        }

        // Only the tag is checked here; an empty value is accepted and simply makes isSet false.
        FKey = SBBufferUtils.cloneArray(aNode.getValueAsByteArray());
    }

    @Override
    public void saveToNode(TElKMIPNode aNode) {
        aNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        aNode.setTagType(8);
        // No isSet check is made before writing, so the node takes whatever FKey holds, including
        // null.
        aNode.setValueAsByteArray(FKey);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
