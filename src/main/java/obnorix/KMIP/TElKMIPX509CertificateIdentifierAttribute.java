/*
 * Represents an attribute that identifies an X.509 certificate by its issuer distinguished name
 * and serial number, both as byte arrays. The base attribute class handles the shared parts of the
 * node through loadFromBaseNode and super.saveToNode. This class reads and writes only the nested
 * attribute-value node and its two children. Both loading and saving require isSet, so both byte
 * arrays must be non-empty and the base part must be complete.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPX509CertificateIdentifierAttribute extends TElKMIPAttribute {
    protected byte[] FIssuerDistinguishedName;
    protected byte[] FCertificateSerialNumber;

    public TElKMIPX509CertificateIdentifierAttribute() {
        super();
    }

    /**
     * This constructor sets the attribute name and makes it read-only, while the no-argument
     * constructor leaves those to the base class.
     */
    public TElKMIPX509CertificateIdentifierAttribute(byte[] aIssuerDistinguishedName, byte[] aCertificateSerialNumber) {
        super();
        FName = "X.509 Certificate Identifier";
        FReadOnly = true;
        FIssuerDistinguishedName = SBBufferUtils.cloneArray(aIssuerDistinguishedName);
        FCertificateSerialNumber = SBBufferUtils.cloneArray(aCertificateSerialNumber);
    }

    @Override
    public void assign(TElKMIPAttribute aSrc) {
        if (!(aSrc instanceof TElKMIPX509CertificateIdentifierAttribute)) {
            throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
        }

        // The base fields are copied first, then both arrays go through the setters.
        super.assign(aSrc);

        setIssuerDistinguishedName(((obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute)aSrc).getIssuerDistinguishedName());
        setCertificateSerialNumber(((obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute)aSrc).getCertificateSerialNumber());
    }

    @Override
    public void clear() {
        super.clear();

        // Both arrays are reset to empty, so isSet stays false until both are filled again.
        FIssuerDistinguishedName = SBUtils.emptyArray();
        FCertificateSerialNumber = SBUtils.emptyArray();
    }

    public byte[] getCertificateSerialNumber() {
        return FCertificateSerialNumber;
    }

    public byte[] getIssuerDistinguishedName() {
        return FIssuerDistinguishedName;
    }

    @Override
    public boolean isSet() {
        if (super.isSet()) {
            // Both arrays must be non-null and non-empty, on top of the base class being complete.
            if (FIssuerDistinguishedName != null && FIssuerDistinguishedName.length > (0) && FCertificateSerialNumber != null && FCertificateSerialNumber.length > (0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only object type 1 is accepted; every other value gives false.
     */
    @Override
    public boolean isSupportedObject(int aObjectType) {
        // only certificate objects
        return aObjectType == 1;
    }

    @Override
    public void loadFromNode(TElKMIPNode aNode) {
        int valueNodeIndex;
        TElKMIPNode valueNode;
        int i;
        if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
        }

        clear();

        // loadFromBaseNode reads the shared parts of the node and returns the index of the value
        // child, or a negative number if there is none.
        valueNodeIndex = loadFromBaseNode(aNode);

        if (valueNodeIndex < 0) {
            throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
        }

        valueNode = aNode.getChildNode(valueNodeIndex);

        // The children of the value node are walked from 0 to the last index. Unknown tags are
        // skipped, and a repeated tag overwrites the earlier one.
        i = (valueNode.getChildNodesCount()) - (1);
        if (i >= (0)) {
            int index = -1;
            do {
                index++;
                {
                    if (SBBufferUtils.compareContent(valueNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME)) {
                        // Unlike the setters, the loaded arrays are stored directly without
                        // cloneArray.
                        FIssuerDistinguishedName = valueNode.getChildNode(index).getValueAsByteArray();
                    }

                    if (SBBufferUtils.compareContent(valueNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER)) {
                        FCertificateSerialNumber = valueNode.getChildNode(index).getValueAsByteArray();
                    }
                }
            }
            while (i > index);
        }

        // If either child was missing or empty, the load fails after the base fields have already
        // been read.
        if (!isSet()) {
            throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode aNode, boolean aWriteEmpty) {
        int valueNodeIndex;
        if (!isSet()) {
            throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
        }

        // The base class writes the shared parts first, and the value node is appended after them.
        super.saveToNode(aNode, aWriteEmpty);

        // addChildNode returns the new child's index, which is used to reach the value node and
        // add both children to it.
        valueNodeIndex = aNode.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

        aNode.getChildNode(valueNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME), 8, FIssuerDistinguishedName));
        aNode.getChildNode(valueNodeIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER), 8, FCertificateSerialNumber));
    }

    public final void setCertificateSerialNumber(byte[] value) {
        FCertificateSerialNumber = SBBufferUtils.cloneArray(value);
    }

    public final void setIssuerDistinguishedName(byte[] value) {
        FIssuerDistinguishedName = SBBufferUtils.cloneArray(value);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
