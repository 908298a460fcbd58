package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Lease Time Attribute <br>
 */
public class TElKMIPLeaseTimeAttribute extends TElKMIPIntegerAttribute {
    /**
     * Class Constructor.<br>
     */
    public TElKMIPLeaseTimeAttribute() {
        // Name and read-only flag are assigned after clear(), so they hold whatever clear()
        // resets.
        clear();
        FName = "Lease Time";
        FReadOnly = true;
    }

    /**
     * Class Constructor.<br>
     *
     * @param newLeaseTime initial lease time value
     */
    public TElKMIPLeaseTimeAttribute(int newLeaseTime) {
        this();
        setValue(newLeaseTime);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Loads the attribute from KMIPNode.<br>
     *
     * @param node source node to load from
     */
    @Override
    public void loadFromNode(TElKMIPNode node) {
        int i;

        if (!SBBufferUtils.compareContent(node.getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        clear();
        i = loadFromBaseNode(node);
        if (i < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        // The child at the index returned by loadFromBaseNode carries the value; it is stored
        // without a range check.
        setValue(node.getChildNode(i).getValueAsInteger());

        // setValue accepts any int, so isSet() is the only validity check on the loaded value.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    /**
     * Saves current attribute data into KMIPNode.<br>
     *
     * @param node     target node to save to
     * @param isSingle flag passed on to the base attribute
     */
    @Override
    public void saveToNode(TElKMIPNode node, boolean isSingle) {
        // Checked before anything is written, so an unset attribute never leaves a partly filled
        // node.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(node, isSingle);
        node.addChildNode(new TElKMIPNode(
            TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
            10, FValue, null));

    }

    /**
     * Sets the attribute value.<br>
     *
     * @param newValue new value of the attribute
     */
    @Override
    public void setValue(int newValue) {
        // No range check: zero and negative values are accepted here and judged only by isSet().
        FValue = newValue;
    }
}
