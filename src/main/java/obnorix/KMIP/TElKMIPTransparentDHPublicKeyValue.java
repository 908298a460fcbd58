/*
 * Holds a public key value as separate byte arrays P, Q, G, J and Y plus inherited attributes, and
 * reads and writes it as a KMIP KeyValue node. isSet requires P, G and Y, while Q and J are
 * optional and are omitted from output when empty. Both loadFromNode and the three-argument
 * constructor call clear first, so unsupplied fields begin as empty arrays. assign pulls
 * attributes and all five fields from another instance of this class through the setters.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDHPublicKeyValue extends TElKMIPBasePlaintextKeyValue {
    protected byte[] FJ;
    protected byte[] FQ;
    protected byte[] FP;
    protected byte[] FG;
    protected byte[] FY;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void loadFromNode(TElKMIPNode node) {
        if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        TElKMIPNode keyMaterial = null;
        clear();
        // The offset returned here is used as the index of the key material child.
        int offset = loadAttributesFromNode(node);
        keyMaterial = node.getChildNode(offset);
        // Every child is compared with all five tags. Unknown tags are skipped, and if a tag
        // repeats, the later value replaces the earlier one.
        for (int i = 0, stop_1 = keyMaterial.getChildNodesCount() - 1; i <= stop_1; i++) {
            if (SBUtils.compareContent(keyMaterial.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P))) {
                FP = KMIPNodeValueUtils.getChildValueBytes(keyMaterial, i);
            }
            if (SBUtils.compareContent(keyMaterial.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q))) {
                FQ = KMIPNodeValueUtils.getChildValueBytes(keyMaterial, i);
            }
            if (SBUtils.compareContent(keyMaterial.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_G))) {
                FG = KMIPNodeValueUtils.getChildValueBytes(keyMaterial, i);
            }
            if (SBUtils.compareContent(keyMaterial.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_J))) {
                FJ = KMIPNodeValueUtils.getChildValueBytes(keyMaterial, i);
            }
            if (SBUtils.compareContent(keyMaterial.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Y))) {
                FY = KMIPNodeValueUtils.getChildValueBytes(keyMaterial, i);
            }
        }
        // Checked only after the loop, so a missing P, G or Y throws while any fields already read
        // stay set.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    public TElKMIPTransparentDHPublicKeyValue() {
        super();
    }

    /**
     * Calling clear before storing the three values leaves Q and J empty, so isSet depends only on
     * these arguments being non-empty.
     */
    public TElKMIPTransparentDHPublicKeyValue(byte[] APrime, byte[] AGenerator, byte[] APublicValue) {
        super();
        clear();
        FP = SBUtils.cloneArray(APrime);
        FG = SBUtils.cloneArray(AGenerator);
        FY = SBUtils.cloneArray(APublicValue);
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void assign(TElKMIPKeyValue Source) {
        // A null or wrongly typed source throws here, before any field is changed.
        if (!(Source instanceof TElKMIPTransparentDHPublicKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        FAttributes.assign(((TElKMIPTransparentDHPublicKeyValue) Source).FAttributes);
        setP(((TElKMIPTransparentDHPublicKeyValue) Source).getP());
        setQ(((TElKMIPTransparentDHPublicKeyValue) Source).getQ());
        setG(((TElKMIPTransparentDHPublicKeyValue) Source).getG());
        setJ(((TElKMIPTransparentDHPublicKeyValue) Source).getJ());
        setY(((TElKMIPTransparentDHPublicKeyValue) Source).getY());
    }

    @Override
    public void clear() {
        super.clear();
        // Once cleared, isSet returns false and saveToNode throws until P, G and Y are set again.
        FP = SBUtils.emptyArray();
        FQ = SBUtils.emptyArray();
        FG = SBUtils.emptyArray();
        FJ = SBUtils.emptyArray();
        FY = SBUtils.emptyArray();
    }

    /**
     * Each getter hands back the stored array itself, so caller changes to it reach this object.
     */
    public byte[] getG() {
        return FG;
    }

    public byte[] getJ() {
        return FJ;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getQ() {
        return FQ;
    }

    public byte[] getY() {
        return FY;
    }

    @Override
    public boolean isSet() {
        // A null field counts as empty. For example, a 256-byte P, a 1-byte G and a 256-byte Y
        // give true with Q and J unset.
        return (((FP != null ? FP.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0) && ((FY != null ? FY.length : 0) > 0));
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        node.setTagType(1);
        // The index of the new key material node is reused for each child. Values go under it as
        // P, Q, G, J, Y, each with tag type 4, and reading matches by tag, not by position.
        int idx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
        if ((FQ != null ? FQ.length : 0) > 0) {
            node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
        }
        node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
        if ((FJ != null ? FJ.length : 0) > 0) {
            node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_J), 4, FJ));
        }
        node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Y), 4, FY));

        // Attributes follow the key material only when set; otherwise the key material is the
        // node's only child.
        if (FAttributes.isSet()) {
            FAttributes.saveToParentNode(node);
        }
    }

    public final void setG(byte[] value) {
        FG = SBUtils.cloneArray(value);
    }

    public final void setJ(byte[] value) {
        FJ = SBUtils.cloneArray(value);
    }

    public final void setP(byte[] value) {
        FP = SBUtils.cloneArray(value);
    }

    public final void setQ(byte[] value) {
        FQ = SBUtils.cloneArray(value);
    }

    public final void setY(byte[] value) {
        FY = SBUtils.cloneArray(value);
    }
}
