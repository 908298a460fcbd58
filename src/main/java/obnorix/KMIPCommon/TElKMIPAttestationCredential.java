/*
 * Holds an attestation credential and converts it to and from a KMIP node tree. It has a nonce, an
 * attestation type limited to 1..3, and optional measurement and assertion byte strings. The
 * no-argument constructor fixes the credential type at 3 and clears the fields. loadFromNode
 * resets the object, finds the credential value child, then fills the fields from that child's
 * children. saveToNode builds the same layout and skips empty byte strings; both it and
 * loadFromNode require isSet, meaning a set nonce and a positive type, and the nonce object is
 * released in Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAttestationCredential extends TElKMIPCredential {
    static {
        fpc_init_typed_consts_helper();
    }
    protected int FAttestationType;
    protected byte[] FAttestationMeasurement;
    protected byte[] FAttestationAssertion;
    protected TElKMIPNonce FNonce;
    /**
     * Unlike the no-argument form, this constructor skips clear(), so the type stays 0 and both
     * byte arrays stay null until set; saveToNode treats a null array as empty.
     */
    public TElKMIPAttestationCredential( int credentialType) {
        super(credentialType);
        FNonce = new TElKMIPNonce(null, null);
    }

    public TElKMIPAttestationCredential( byte[] nonceID, byte[] nonceValue, int attestationType, byte[] attestationMeasurement, byte[] attestationAssertion) {
        // this() fixes the credential type at 3 and clears everything before the given values are
        // applied; an attestation type outside 1..3 makes setAttestationType throw.
        this();
        FNonce.setID(nonceID);
        FNonce.setValue(nonceValue);
        this.setAttestationType(attestationType);
        this.FAttestationMeasurement = SBUtils.cloneArray(attestationMeasurement);
        this.FAttestationAssertion = SBUtils.cloneArray(attestationAssertion);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKMIPAttestationCredential() {
        super(3);
        FNonce = new TElKMIPNonce(null, null);
        clear();
    }

    @Override
    public void Destroy() {
        // freeAndNil takes a one-element array so it can replace the reference; the field is read
        // back from that slot before the base class is destroyed.
        Object[] FNonce1 = {FNonce};
        SBUtils.freeAndNil(FNonce1);
        FNonce = (TElKMIPNonce) FNonce1[0];
        super.Destroy();
    }

    @Override
    public void assign( TElKMIPCredential source) {
        // A null source also fails this check, since instanceof is false for null.
        if (!((source instanceof TElKMIPAttestationCredential))) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(source);
        FNonce.assign(((TElKMIPAttestationCredential)(source)).getNonce());
        // Going through the setter re-checks the type, so a source whose type is still 0 from
        // clear() makes assign throw after the nonce has already been copied.
        this.setAttestationType(((TElKMIPAttestationCredential)(source)).getAttestationType());
        this.setAttestationMeasurement(((TElKMIPAttestationCredential)(source)).getAttestationMeasurement());
        this.setAttestationAssertion(((TElKMIPAttestationCredential)(source)).getAttestationAssertion());
    }

    @Override
    public void clear() {
        FNonce.clear();
        // Assigned directly rather than through setAttestationType, because 0 lies outside the
        // accepted range; a type of 0 keeps isSet false.
        FAttestationType = 0;
        FAttestationMeasurement = SBUtils.emptyArray();
        FAttestationAssertion = SBUtils.emptyArray();
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this credential.
     */
    public byte[] getAttestationAssertion() {
        return FAttestationAssertion;
    }

    public byte[] getAttestationMeasurement() {
        return FAttestationMeasurement;
    }

    public int getAttestationType() {
        return FAttestationType;
    }

    public TElKMIPNonce getNonce() {
        return FNonce;
    }

    @Override
    public boolean isSet() {
        // Measurement and assertion are optional and play no part here; for example, a set nonce
        // with type 2 counts as set even with empty byte strings.
        return FNonce.isSet() && (FAttestationType > 0);
    }

    @Override
    public void loadFromNode( TElKMIPNode credentialNode) {
        int credentialTypeIndex;
        int credentialTypeTemp;
        credentialTypeTemp = -1;
        credentialTypeIndex = -1;
        if (!SBUtils.compareContent(credentialNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        // Reset credential
        clear();
        // pre-scan the credential node, retrieving the credential value and its type
        {
            // If a tag appears more than once among the children, the last occurrence wins, both
            // for the type value and for the value index.
            int __for_end = credentialNode.getChildNodesCount() - 1;
            for (int i = 0; i <= __for_end; i++) {
                if (SBUtils.compareContent(credentialNode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))) {
                    credentialTypeTemp = credentialNode.getChildNodes(i).getValueAsInteger();
                }
                if (SBUtils.compareContent(credentialNode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))) {
                    credentialTypeIndex = i;
                }
            }
        }
        // The stored type must equal this object's credential type (3 when built with the
        // no-argument constructor), and a credential value child must exist, or the node is
        // rejected.
        if ((FCredentialType != credentialTypeTemp) || (credentialTypeIndex <= -1)) {
            throw new EElKMIPError("Invalid Credential");
        }
        {
            int __for_end1 = credentialNode.getChildNodes(credentialTypeIndex).getChildNodesCount() - 1;
            for (int i1 = 0; i1 <= __for_end1; i1++) {
                if (SBUtils.compareContent(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE))) {
                    FNonce.loadFromNode(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1));
                }
                if (SBUtils.compareContent(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))) {
                    // The range test XORs nTemp-1 with the sign bit to compare it unsigned against
                    // 3. For nTemp 2 it gives 0x80000001, below 0x80000003, so the value is kept;
                    // for nTemp 0 it gives 0x7FFFFFFF, which is positive, so it throws.
                    int nTemp = credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getValueAsInteger();
                    // only attestation types 1..3 are accepted
                    if ((nTemp - 1 ^ 0x80000000) < -2147483645) {
                        setAttestationType(nTemp);
                    } else {
                        throw new EElKMIPError("Unknown Attestation Type");
                    }
                }
                if (SBUtils.compareContent(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT))) {
                    // Measurement and assertion stay empty from clear() when their tags are
                    // absent; a repeated tag overwrites the earlier value.
                    FAttestationMeasurement = SBUtils.cloneArray(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getValueAsByteArray());
                }
                if (SBUtils.compareContent(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION))) {
                    FAttestationAssertion = SBUtils.cloneArray(credentialNode.getChildNodes(credentialTypeIndex).getChildNodes(i1).getValueAsByteArray());
                }
            }
        }
        // A value lacking a loaded nonce or an attestation type fails here even though the tag
        // checks passed.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Credential");
        }
    }

    @Override
    public void saveToNode( TElKMIPNode credentialNode) {
        TElKMIPNode currentNode;
        int valueNodeIndex;
        int valueNodeAnchor;
        valueNodeAnchor = 0;
        valueNodeIndex = 0;
        // Saving needs the same minimum as isSet, so a cleared credential cannot be written.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Credential");
        }
        credentialNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
        credentialNode.setTagType(1);
        // save credential type
        credentialNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), 5, FCredentialType, null));
        // addChildNode returns the new child's index, which is kept to reach the value node again
        // for each field.
        valueNodeIndex = credentialNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));
        /*
           Attestation Credential value:

           Field                   | Encoding
           --------------------------------------------------------------
       Nonce | Structure
       Attestation Type | Enumeration
       Attestation Measurement | Byte String (optional)
       Attestation Assertion | Byte String (optional)

       */
        // save nonce
        valueNodeAnchor = credentialNode.getChildNodes(valueNodeIndex).addChildNode(null);
        // The slot created by addChildNode(null) is fetched by its returned index and filled in
        // place by the nonce's saveToNode.
        currentNode = credentialNode.getChildNodes(valueNodeIndex).getChildNodes(valueNodeAnchor);
        FNonce.saveToNode(currentNode);
        currentNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, FAttestationType, null);
        credentialNode.getChildNodes(valueNodeIndex).addChildNode(currentNode);
        // A null array counts as length 0, so a missing or empty measurement or assertion is left
        // out rather than written empty.
        if ((FAttestationMeasurement != null ? FAttestationMeasurement.length : 0) > 0) {
            currentNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_MEASUREMENT), 8, FAttestationMeasurement);
            credentialNode.getChildNodes(valueNodeIndex).addChildNode(currentNode);
        }
        if ((FAttestationAssertion != null ? FAttestationAssertion.length : 0) > 0) {
            currentNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_ASSERTION), 8, FAttestationAssertion);
            credentialNode.getChildNodes(valueNodeIndex).addChildNode(currentNode);
        }
    }

    public final void setAttestationAssertion( byte[] assertion) {
        FAttestationAssertion = SBUtils.cloneArray(assertion);
    }

    public final void setAttestationMeasurement( byte[] measurement) {
        FAttestationMeasurement = SBUtils.cloneArray(measurement);
    }

    /**
     * Used by both constructors, by assign and by loadFromNode, so every path except clear()
     * applies the same 1..3 check; an invalid value leaves the field unchanged.
     */
    public final void setAttestationType( int attestationType) {
        // only attestation types 1..3 are accepted
        if ((attestationType - 1 ^ 0x80000000) < -2147483645) {
            FAttestationType = attestationType;
        } else {
            throw new EElKMIPError("Unknown Attestation Type");
        }
    }

}
