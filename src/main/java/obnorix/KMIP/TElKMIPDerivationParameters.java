/*
 * Holds the derivation parameters of a KMIP request: cryptographic parameters, initialization
 * vector, derivation data, salt and an optional iteration count. It converts them to and from a
 * TElKMIPNode tree. loadFromNode clears the object and fills fields from matching child tags, and
 * saveToNode writes back only the fields that hold data. The object owns its
 * TElKMIPCryptographicParameters instance and releases it in clear and whenever
 * setCryptographicParameters replaces it.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPDerivationParameters extends TSBBaseObject {
    protected byte[] FDerivationData;

    protected byte[] FInitializationVector;

    /**
     * Tells whether FIterationCount carries a value. clear resets only this flag, so
     * FIterationCount keeps its last number; saveToNode and the request's isSet both consult the
     * flag, not the count.
     */
    protected boolean FIsSetIterationCount;

    protected int FIterationCount;

    protected byte[] FSalt;

    protected TElKMIPCryptographicParameters FCryptographicParameters = null;

    static {
        fpc_init_typed_consts_helper();
    }

    public final void loadFromNode(TElKMIPNode node) {
        // A node with any other tag is rejected before any state is touched, so the current fields
        // survive a wrong node.
        if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS) == false)
            throw new EElKMIPError("Wrong Tag Name");
        // Resetting first means a tag absent from the node leaves its field empty, or the count
        // unflagged, instead of keeping a value from an earlier load.
        this.clear();
        // Children are matched by tag in any order. A tag that appears twice overwrites the
        // earlier value, and unlisted tags are ignored without error.
        for (int i = 0; i < 0 + node.getChildNodesCount(); i++) {
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
                FCryptographicParameters = new TElKMIPCryptographicParameters();
                FCryptographicParameters.loadFromNode(node.getChildNode(i), false);
            }
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR)) {
                FInitializationVector = KMIPNodeValueUtils.getChildValueBytes(node, i);
            }
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA)) {
                FDerivationData = KMIPNodeValueUtils.getChildValueBytes(node, i);
            }
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SALT)) {
                FSalt = KMIPNodeValueUtils.getChildValueBytes(node, i);
            }
            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT)) {
                this.setIterationCount(node.getChildNode(i).getValueAsInteger());
            }
        }
        if (this.isSet() == false)
            throw new EElKMIPError("Invalid Derivation Parameters");
    }

    public TElKMIPDerivationParameters() {
        // Calling clear here makes the three byte fields start as empty arrays rather than null,
        // and leaves the iteration count unset.
        this.clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void assign(TElKMIPDerivationParameters parameters) {
        this.clear();
        this.setInitializationVector(parameters.getInitializationVector());
        this.setDerivationData(parameters.getDerivationData());
        this.setSalt(parameters.getSalt());
        // The count and its flag are copied directly instead of through setIterationCount, which
        // always raises the flag, so an unset count stays unset in the copy.
        this.FIterationCount = parameters.getIterationCount();
        this.FIsSetIterationCount = parameters.getIsSetIterationCount();
        // Builds a separate cryptographic-parameters object from the source's, so the two
        // instances do not hold the same one.
        this.setCryptographicParameters(parameters.getCryptographicParameters());
    }

    public final void clear() {
        if (getCryptographicParameters() != null) {
            // freeAndNil works on a one-element holder array, and the field takes back whatever
            // reference the call leaves in slot 0.
            Object[] holder = {FCryptographicParameters};
            SBUtils.freeAndNil(holder);
            FCryptographicParameters = (TElKMIPCryptographicParameters) holder[0];
        }
        this.FIsSetIterationCount = false;
        this.FInitializationVector = SBUtils.emptyArray();
        this.FDerivationData = SBUtils.emptyArray();
        this.FSalt = SBUtils.emptyArray();
    }

    public TElKMIPCryptographicParameters getCryptographicParameters() {
        return FCryptographicParameters;
    }

    public byte[] getDerivationData() {
        return FDerivationData;
    }

    public byte[] getInitializationVector() {
        return FInitializationVector;
    }

    public boolean getIsSetIterationCount() {
        return FIsSetIterationCount;
    }

    public int getIterationCount() {
        return FIterationCount;
    }

    public byte[] getSalt() {
        return FSalt;
    }

    /**
     * Returns true whatever the fields hold, so the isSet checks in loadFromNode, saveToNode and
     * TElKMIPDeriveKeyRequest.isSet reject nothing on this object's account.
     */
    public final boolean isSet() {
        boolean result = true;
        return result;
    }

    public final void saveToNode(TElKMIPNode node) {
        if (this.isSet() == false)
            throw new EElKMIPError("Invalid Derivation Parameters");
        node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_PARAMETERS));
        node.setTagType(1);

        // Nested parameters are written only when present and reporting isSet. addChildNode(null)
        // appends an empty child and returns its index, and getChildNode turns that index into the
        // node to fill.
        if ((FCryptographicParameters != null) && FCryptographicParameters.isSet())
            FCryptographicParameters.saveToNode(node.getChildNode(node.addChildNode(null)), false);

        // Null or zero-length byte fields are left out, so a cleared object yields a node with no
        // such children.
        if ((FInitializationVector != null) && (FInitializationVector.length > 0))
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INITIALIZATION_VECTOR), 8, FInitializationVector));

        if ((FDerivationData != null) && (FDerivationData.length > 0))
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DERIVATION_DATA), 8, FDerivationData));

        if ((FSalt != null) && (FSalt.length > 0))
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SALT), 8, FSalt));

        // Only the flag decides here: a count of 0 set through setIterationCount is still written,
        // while an unset count is not.
        if (FIsSetIterationCount)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ITERATION_COUNT), 2, FIterationCount, null));
    }

    public final void setCryptographicParameters(TElKMIPCryptographicParameters value) {
        // Any owned instance is released first, so passing null leaves the field without
        // cryptographic parameters.
        if (getCryptographicParameters() != null) {
            Object[] holder = {FCryptographicParameters};
            SBUtils.freeAndNil(holder);
            FCryptographicParameters = (TElKMIPCryptographicParameters) holder[0];
        }
        if (value != null) {
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            FCryptographicParameters.assign(value);
        }
    }

    public final void setDerivationData(byte[] value) {
        FDerivationData = SBBufferUtils.cloneArray(value);
    }

    public final void setInitializationVector(byte[] value) {
        FInitializationVector = SBBufferUtils.cloneArray(value);
    }

    public final void setIterationCount(int value) {
        FIsSetIterationCount = true;
        FIterationCount = value;
    }

    public final void setSalt(byte[] value) {
        FSalt = SBBufferUtils.cloneArray(value);
    }

}
