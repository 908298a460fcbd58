/*
 * Holds the issuer of an X.509 certificate as a KMIP attribute: one distinguished name plus any
 * number of alternative names, each kept as raw bytes. loadFromNode fills it from an Attribute
 * node, and saveToNode writes it back under an AttributeValue child: the distinguished name first,
 * then each alternative name in index order, so a save followed by a load returns the same list.
 * Both directions call isSet, which demands a non-empty distinguished name. assign and the
 * two-argument constructor fill the same fields through the setter and the list methods.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPX509CertificateIssuerAttribute extends TElKMIPAttribute {
    /**
     * getIssuerDistinguishedName returns this array itself, while the setter stores whatever
     * cloneArray produces.
     */
    protected byte[] FIssuerDistinguishedName;
    /**
     * Alternative names, in the order they were added or read; clear() sets it to an empty array
     * rather than null.
     */
    protected byte[][] FIssuerAlternativeName;

    /**
     * clear() runs first; the name and the read-only flag are set after it.
     */
    public TElKMIPX509CertificateIssuerAttribute() {
        super();
        clear();
        FName = "X.509 Certificate Issuer";
        FReadOnly = true;
    }

    /**
     * Gives the same result as getIssuerAlternativeName and getIssuerAlternativeNames; assign
     * reads the source's list through this one.
     */
    public final byte[] getIssuerAlternativeNameAt(int i) {
        return getIssuerAlternativeNames(i);
    }

    /**
     * Returns the stored array, not a copy; an index outside 0 to count minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final byte[] getIssuerAlternativeNames(int Index) {
        return FIssuerAlternativeName[Index];
    }

    public byte[] getIssuerDistinguishedName() {
        return FIssuerDistinguishedName;
    }

    public final void setIssuerDistinguishedName(byte[] Value) {
        FIssuerDistinguishedName = SBBufferUtils.cloneArray(Value);
    }

    /**
     * Grows the list by one slot, puts the new name last and returns its index. With two names
     * stored, Resized has length 3, the value goes into slot 2, and 2 is returned. A null list
     * counts as empty, so the first call returns 0.
     */
    public final int addIssuerAlternativeName(byte[] Value) {
        int Result = 0;
        byte[][] Temp = FIssuerAlternativeName;
        if (Temp != null) {
            Result = Temp.length;
        }
        else {
            Result = 0;
        }
        byte[][] Resized = new byte[Result + 1][];
        ArrayHelper.initArray(Resized, 0);
        FIssuerAlternativeName = (byte[][]) ArrayHelper.resizeArray(Temp, Resized, false, true);
        FIssuerAlternativeName[Result] = SBBufferUtils.cloneArray(Value);
        return Result;
    }

    public final byte[] getIssuerAlternativeName(int Index) {
        return getIssuerAlternativeNames(Index);
    }

    public final int getIssuerAlternativeNameCount() {
        return (FIssuerAlternativeName != null) ? FIssuerAlternativeName.length : 0;
    }

    /**
     * Each entry is passed through SBUtils.releaseArray and the holder's content is written back.
     * Then the whole list is replaced by an empty array, so the count reads 0.
     */
    public final void clearIssuerAlternativeNames() {
        int Count = ((FIssuerAlternativeName != null) ? FIssuerAlternativeName.length : 0) - 1;
        {
            int i = 0;
            if (Count >= 0) {
                for (i = 0; i <= Count; i++) {
                    // releaseArray works on a one-element holder
                    byte[][] Holder = new byte[1][];
                    ArrayHelper.initArray(Holder, 0);
                    Holder[0] = FIssuerAlternativeName[i];
                    SBUtils.releaseArray(Holder);
                    FIssuerAlternativeName[i] = Holder[0];
                }
            }
        }
        FIssuerAlternativeName = new byte[][]{};
    }

    @Override
    public void clear() {
        super.clear();
        FIssuerDistinguishedName = SBUtils.emptyArray();
        clearIssuerAlternativeNames();
    }

    /**
     * Only the distinguished name counts here; alternative names alone do not make the attribute
     * set.
     */
    @Override
    public boolean isSet() {
        return (super.isSet() && (FIssuerDistinguishedName != null) && FIssuerDistinguishedName.length > 0);
    }

    @Override
    public boolean isSupportedObject(int aObjectType) {
        // Only object type code 1 is accepted; any other code returns false.
        return (aObjectType == 1);
    }

    @Override
    public void loadFromNode(TElKMIPNode Node) {
        TElKMIPNode AttributeNode = null;
        // A node with any other tag fails before the current values are touched.
        if (!(SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        // Clearing first keeps names from an earlier load from mixing with the new ones.
        clear();
        // A negative index means the base part found no value child, which is treated as a
        // malformed attribute.
        int idx = loadFromBaseNode(Node);
        if (idx < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        AttributeNode = Node.getChildNode((int)(idx));
        {
            TElKMIPNode LoopNode = AttributeNode;
            for(int i = 0, Last = LoopNode.getChildNodesCount() - 1; i <= Last; i++) {
                // Children are matched by tag. A later distinguished-name child overwrites an
                // earlier one, each alternative-name child is appended in document order, and any
                // other tag is skipped.
                if (SBBufferUtils.compareContent(AttributeNode.getChildNode((int)(i)).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME)) {
                    FIssuerDistinguishedName = AttributeNode.getChildNode((int)(i)).getValueAsByteArray();
                }
                if (SBBufferUtils.compareContent(AttributeNode.getChildNode((int)(i)).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME)) {
                    addIssuerAlternativeName(AttributeNode.getChildNode((int)(i)).getValueAsByteArray());
                }
            
            }
        }
        // Rejects a node that yielded no non-empty distinguished name.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node, boolean ParentSaved) {
        // Because the check comes first, nothing is written for an incomplete attribute, not even
        // the base fields.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(Node, ParentSaved);
        int idx = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        // item type 8: byte string
        Node.getChildNode((int)(idx)).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME), 8, FIssuerDistinguishedName));
        {
            int First = 0;
            int Last = ((FIssuerAlternativeName != null) ? FIssuerAlternativeName.length : 0) - 1;
            // With a distinguished name and two alternative names, the AttributeValue child ends
            // up with three children: the distinguished name, then names 0 and 1.
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    Node.getChildNode((int)(idx)).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME), 8, FIssuerAlternativeName[i]));
                }
            }
        }
    }

    @Override
    public void assign(TElKMIPAttribute Source) {
        if (!(Source instanceof TElKMIPX509CertificateIssuerAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        setIssuerDistinguishedName(((TElKMIPX509CertificateIssuerAttribute)Source).getIssuerDistinguishedName());
        // Clearing before the loop makes this list equal the source's, in the same order, instead
        // of appending to what was already here.
        clearIssuerAlternativeNames();
        {
            int First = 0;
            int Last = ((TElKMIPX509CertificateIssuerAttribute)Source).getIssuerAlternativeNameCount() - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    addIssuerAlternativeName(((TElKMIPX509CertificateIssuerAttribute)Source).getIssuerAlternativeNameAt(i));
                }
            }
        }
    }

    public TElKMIPX509CertificateIssuerAttribute(byte[] aIssuerDistinguishedName, byte[][] aIssuerAlternativeNames) {
        this();
        // A null array is treated as zero alternative names.
        int len = (aIssuerAlternativeNames != null) ? aIssuerAlternativeNames.length : 0;
        byte[][] aIssuerAlternativeNamesArray = new byte[len][];
        ArrayHelper.initArray(aIssuerAlternativeNamesArray, 0);
        {
            int First = 0;
            int Last = len - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    // Only references are gathered here; the list is then resized to len slots and
                    // each entry is stored through cloneArray.
                    aIssuerAlternativeNamesArray[i] = aIssuerAlternativeNames[i];
                }
            }
        }
        // isSet is not checked here, so an empty distinguished name is rejected later, when
        // saveToNode runs.
        setIssuerDistinguishedName(aIssuerDistinguishedName);
        byte[][] Resized = new byte[len][];
        ArrayHelper.initArray(Resized, 0);
        FIssuerAlternativeName = (byte[][]) ArrayHelper.resizeArray(FIssuerAlternativeName, Resized, false, true);
        {
            int First = 0;
            int Last = len - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    FIssuerAlternativeName[i] = SBBufferUtils.cloneArray(aIssuerAlternativeNamesArray[i]);
                }
            }
        }
    }
}
