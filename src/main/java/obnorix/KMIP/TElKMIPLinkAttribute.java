package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Link Attribute container.<br>
 */
public class TElKMIPLinkAttribute extends TElKMIPAttribute {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Class constructor.<br>
     */
    public TElKMIPLinkAttribute() {
        clear();
        FName = "Link";
        FMultiple = true;
    }

    /**
     * Redirection constructor.<br>
     */
    public TElKMIPLinkAttribute(int newLinkType, String newObjectIdentifier, int newIndex) {
        // The link type goes through setLinkType, so a value outside 257..267 throws here. The
        // identifier is taken as given, and an empty one only fails later in isSet().
        this();
        setLinkType(newLinkType);
        FObjectIdentifier = newObjectIdentifier;
        FIndex = newIndex;
    }

    protected int FLinkType;
    protected String FObjectIdentifier;

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Copies attribute data from source object.<br>
     *
     * @param source source to copy from
     */
    @Override
    public void assign(TElKMIPAttribute source) {
        if (!(source instanceof TElKMIPLinkAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(source);
        // The source passed the type check, so its link type is either 0 from clear() or already
        // in range.
        FLinkType = ((TElKMIPLinkAttribute) source).getLinkType();
        FObjectIdentifier = ((TElKMIPLinkAttribute) source).getObjectIdentifier();
    }

    /**
     * Clears the attribute.<br>
     */
    @Override
    public void clear() {
        super.clear();
        FLinkType = 0;
        FObjectIdentifier = "";
    }

    /**
     * Returns the link type.<br>
     */
    public int getLinkType() {
        return FLinkType;
    }

    /**
     * Returns the linked object identifier.<br>
     */
    public String getObjectIdentifier() {
        return FObjectIdentifier;
    }

    /**
     * Returns true if attribute is set.<br>
     */
    @Override
    public boolean isSet() {
        // Both fields are required. A null or empty identifier, or a link type never set (0),
        // makes the attribute unset, and then save throws.
        return super.isSet() && (FLinkType > 0) && (FObjectIdentifier != null) && (FObjectIdentifier.length() != 0);
    }

    /**
     * Loads the attribute from KMIPNode.<br>
     *
     * @param node source node to load from
     */
    @Override
    public void loadFromNode(TElKMIPNode node) {
        int i, _val;

        if (!SBBufferUtils.compareContent(node.getTagName(),
            SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");

        clear();
        i = loadFromBaseNode(node);
        if (i < 0)
            throw new EElKMIPError("Invalid Attribute");

        // Children other than link type and identifier are skipped without error. If a tag
        // repeats, the last one wins.
        for (int j = 0, j_ = node.getChildNode(i).getChildNodesCount() - 1; j <= j_; j++) {
            if (SBBufferUtils.compareContent(
                node.getChildNode(i).getChildNode(j).getTagName(),
                SBKMIPEncodingCommon.SB_KMIP_TAG_LINK_TYPE)) {
                _val = node.getChildNode(i).getChildNode(j).getValueAsInteger();
                // Out-of-range values throw before anything is stored, with the same 257..267
                // bounds as setLinkType.
                if ((_val < 257) ||
                    (_val > 267)) {
                    throw new EElKMIPError("Unknown LinkType");
                }
                this.setLinkType(_val);
            }

            if (SBBufferUtils.compareContent(
                node.getChildNode(i).getChildNode(j).getTagName(),
                SBKMIPEncodingCommon.SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER)) {
                FObjectIdentifier = node.getChildNode(i).getChildNode(j).getValueAsString();
            }
        }

        // A missing link type or identifier child leaves the default from clear(), so the
        // attribute is rejected here.
        if (!this.isSet()) {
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
        int i;
        TElKMIPNode nd;

        // The check runs before super.saveToNode, so an invalid attribute adds nothing to the
        // node.
        if (!this.isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }

        super.saveToNode(node, isSingle);
        // addChildNode returns the index of the new child; the value structure is fetched through
        // it to add the two fields.
        i = node.addChildNode(
            new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        nd = node.getChildNode(i);

        //noinspection UnusedReturnValue
        nd.addChildNode(
            new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LINK_TYPE),
                5, FLinkType, null));

        //noinspection UnusedReturnValue
        nd.addChildNode(
            new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER),
                7, FObjectIdentifier));
    }

    /**
     * Sets the link type.<br>
     *
     * @param newLinkType new link type
     */
    public final void setLinkType(int newLinkType) {
        // Accepted range is 257..267 inclusive. 0 is reached only through clear(), never through
        // this setter.
        if ((newLinkType < 257) ||
            (newLinkType > 267)) {
            throw new EElKMIPError("Unknown LinkType");
        }
        FLinkType = newLinkType;
    }

    /**
     * Sets the object identifier.<br>
     *
     * @param newId new object identifier
     */
    public void setObjectIdentifier(String newId) {
        // Not validated; null is accepted, and isSet() treats it as unset.
        FObjectIdentifier = newId;
    }
}
