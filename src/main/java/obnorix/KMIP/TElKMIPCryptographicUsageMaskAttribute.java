package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Integer attribute whose value is the KMIP Cryptographic Usage Mask, written under that tag
 * inside the Attribute Value node.
 */
public class TElKMIPCryptographicUsageMaskAttribute extends TElKMIPIntegerAttribute {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>
     * Sets the cryptographic usage mask value.
     * </p>
     */
    @Override
    public void setValue(int value) {
        FValue = value;
    }

    /**
     * Loads the attribute from an Attribute node containing the KMIP
     * <b>Cryptographic Usage Mask value</b>.
     * 
     * @param Element The node containing the value.
     */
    @Override
    public void loadFromNode(TElKMIPNode Element) {
        int i;

        if (!SBBufferUtils.compareContent(Element.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // Clear first so a failed load cannot leave a value from an earlier load or constructor.
        clear();

        i = loadFromBaseNode(Element);

        // A negative index means the base loader found no value child; otherwise i is the index of
        // that child.
        if (i < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        setValue(Element.getChildNodes(i).getValueAsInteger());

        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    /**
     * <p>
     * Saves the attribute to an Attribute node.
     * </p>
     * 
     * @param Node  The node to save attribute to.
     * @param Owned Passed on to the base implementation.
     */
    @Override
    public void saveToNode(TElKMIPNode Node, boolean Owned)
    {
        if (!isSet()) throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(Node, Owned);

        // The value child also carries the Cryptographic Usage Mask tag, unlike the generic custom
        // attribute.
        Node.addChildNode(
        new TElKMIPNode(
            TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
        2,
        FValue,
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)));
    }
    
    /**
     * <p>Class constructor.</p>
     * @param AValue Value itself.
     */
    public TElKMIPCryptographicUsageMaskAttribute(int AValue) {
        // this() runs clear() first, so the value set next is not wiped.
        this();
        setValue(AValue);
    }

    public TElKMIPCryptographicUsageMaskAttribute() {
        clear(); 

        FName = "Cryptographic Usage Mask";
        FReadOnly = true;
    }
    public static void fpc_init_typed_consts_helper() {}
}
