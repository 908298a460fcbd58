/*
 * Holds the subject of an X.509 certificate as a KMIP attribute: one distinguished name plus any
 * number of alternative names, kept as raw bytes. loadFromNode reads them from an Attribute node,
 * and saveToNode writes them under an AttributeValue child: the distinguished name first, then
 * each alternative name in index order. Both directions consult isSet, which is satisfied here by
 * either a non-empty distinguished name or at least one alternative name. assign and the
 * two-argument constructor fill the fields through the same setter and list methods.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPX509CertificateSubjectAttribute extends TElKMIPAttribute  {
    /**
     * The getter returns this array as-is; the setter stores what cloneArray produces.
     */
    protected byte[] FSubjectDistinguishedName;
    /**
     * Alternative names, in insertion or document order; clear() sets it to an empty array, not
     * null.
     */
    protected byte[][] FSubjectAlternativeName;

    /**
     * clear() runs before the name and the read-only flag are set.
     */
    public TElKMIPX509CertificateSubjectAttribute() {
        super();
        clear();
        FName = "X.509 Certificate Subject";
        FReadOnly = true;
    }

    /**
     * Gives the same result as getSubjectAlternativeName and getSubjectAlternativeNames; assign
     * reads the source through this one.
     */
    public final byte[] getSubjectAlternativeNameAt(int i) {
        return getSubjectAlternativeNames(i);
    }

    /**
     * Hands back the stored array itself; an index outside 0 to count minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final byte[] getSubjectAlternativeNames(int Index) {
        return FSubjectAlternativeName[Index];
    }

    public byte[] getSubjectDistinguishedName() {
        return FSubjectDistinguishedName;
    }

    public final void setSubjectDistinguishedName(byte[] Value) {
        FSubjectDistinguishedName = SBBufferUtils.cloneArray(Value);
    }

    /**
     * Appends at the end and returns the new index. With no names stored, a one-slot array is
     * built and 0 is returned; with three stored, the value lands in slot 3 and 3 is returned. A
     * null list counts as empty.
     */
    public final int addSubjectAlternativeName(byte[] Value) {
        int Result = 0;
        byte[][] Temp = FSubjectAlternativeName;
        if (Temp != null) {
            Result = Temp.length;
        }
        else {
            Result = 0;
        }
        byte[][] Resized = new byte[Result + 1][];
        ArrayHelper.initArray(Resized, 0);
        FSubjectAlternativeName = (byte[][]) ArrayHelper.resizeArray(Temp, Resized, false, true);
        FSubjectAlternativeName[Result] = SBBufferUtils.cloneArray(Value);
        return Result;
    }

    public final byte[] getSubjectAlternativeName(int Index) {
        return getSubjectAlternativeNames(Index);
    }

    public final int getSubjectAlternativeNameCount() {
        return (FSubjectAlternativeName != null) ? FSubjectAlternativeName.length : 0;
    }

    /**
     * Every entry is handed to SBUtils.releaseArray and the holder's content is written back. Then
     * the list is swapped for an empty array, so the count reads 0.
     */
    public final void clearSubjectAlternativeNames() {
        int Count = ((FSubjectAlternativeName != null) ? FSubjectAlternativeName.length : 0) - 1;
        {
            int i = 0;
            if (Count >= 0) {
                for (i = 0; i <= Count; i++) {
                    // releaseArray works on a one-element holder
                    byte[][] Holder = new byte[1][];
                    ArrayHelper.initArray(Holder, 0);
                    Holder[0] = FSubjectAlternativeName[i];
                    SBUtils.releaseArray(Holder);
                    FSubjectAlternativeName[i] = Holder[0];
                }
            }
        }
        FSubjectAlternativeName = new byte[][]{};
    }

    @Override
    public void clear() {
        super.clear();
        FSubjectDistinguishedName = SBUtils.emptyArray();
        clearSubjectAlternativeNames();
    }

    @Override
    public boolean isSet() {
        // Either part is enough: a subject with only alternative names counts as set even when its
        // distinguished name is empty, which the issuer attribute does not allow.
        return ( super.isSet() &&
                ( ( (FSubjectDistinguishedName != null) && (FSubjectDistinguishedName.length > 0) ) ||
                        ( (FSubjectAlternativeName != null) && (FSubjectAlternativeName.length > 0) )
                ) );
    }

    @Override
    public boolean isSupportedObject(int aObjectType) {
        // Accepts object type code 1 only; every other code gives false.
        return (aObjectType == 1);
    }

    @Override
    public void loadFromNode(TElKMIPNode Node) {
        TElKMIPNode AttributeNode = null;
        // A node with any other tag is refused before the current values are cleared.
        if (!(SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        // Clearing first stops names from a previous load from surviving into this one.
        clear();
        int idx = loadFromBaseNode(Node);
        // A negative index from loadFromBaseNode means no value child was found.
        if (idx < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        AttributeNode = Node.getChildNode((int)(idx));
        {
            TElKMIPNode LoopNode = AttributeNode;
            for(int i = 0, Last = LoopNode.getChildNodesCount() - 1; i <= Last; i++) {
                // A repeated distinguished-name child replaces the earlier one, alternative-name
                // children are appended in the order they appear, and other tags are ignored.
                if (SBBufferUtils.compareContent(AttributeNode.getChildNode((int)(i)).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME)) {
                    FSubjectDistinguishedName = AttributeNode.getChildNode((int)(i)).getValueAsByteArray();
                }
                if (SBBufferUtils.compareContent(AttributeNode.getChildNode((int)(i)).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME)) {
                    addSubjectAlternativeName(AttributeNode.getChildNode((int)(i)).getValueAsByteArray());
                }
            
            }
        }
        // Fails only when the node gave neither a non-empty distinguished name nor any alternative
        // name.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node, boolean ParentSaved) {
        // Nothing is written when isSet fails, base fields included.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(Node, ParentSaved);
        int idx = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        // item type 8: byte string
        Node.getChildNode((int)(idx)).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME), 8, FSubjectDistinguishedName));
        {
            // The distinguished-name child is always written, even when empty, since isSet may
            // pass on alternative names alone. With two alternative names, the AttributeValue
            // child holds three children.
            int First = 0;
            int Last = ((FSubjectAlternativeName != null) ? FSubjectAlternativeName.length : 0) - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    Node.getChildNode((int)(idx)).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME), 8, FSubjectAlternativeName[i]));
                }
            }
        }
    }

    @Override
    public void assign(TElKMIPAttribute Source) {
        if (!(Source instanceof TElKMIPX509CertificateSubjectAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        setSubjectDistinguishedName(((TElKMIPX509CertificateSubjectAttribute)Source).getSubjectDistinguishedName());
        // Clearing before re-adding makes the list equal the source's in content and order, rather
        // than appending to it.
        clearSubjectAlternativeNames();
        {
            int First = 0;
            int Last = ((TElKMIPX509CertificateSubjectAttribute)Source).getSubjectAlternativeNameCount() - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    addSubjectAlternativeName(((TElKMIPX509CertificateSubjectAttribute)Source).getSubjectAlternativeNameAt(i));
                }
            }
        }
    }

    public TElKMIPX509CertificateSubjectAttribute(byte[] aSubjectDistinguishedName, byte[][] aSubjectAlternativeNames) {
        this();
        // A null array is treated as zero alternative names.
        int len = (aSubjectAlternativeNames != null) ? aSubjectAlternativeNames.length : 0;
        byte[][] aSubjectAlternativeNamesArray = new byte[len][];
        ArrayHelper.initArray(aSubjectAlternativeNamesArray, 0);
        {
            int First = 0;
            int Last = len - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    // Only references are gathered here; the list below is resized to len slots
                    // and each entry is stored through cloneArray.
                    aSubjectAlternativeNamesArray[i] = aSubjectAlternativeNames[i];
                }
            }
        }
        // isSet is not checked, so an instance built with neither name is rejected later, when
        // saveToNode runs.
        setSubjectDistinguishedName(aSubjectDistinguishedName);
        byte[][] Resized = new byte[len][];
        ArrayHelper.initArray(Resized, 0);
        FSubjectAlternativeName = (byte[][]) ArrayHelper.resizeArray(FSubjectAlternativeName, Resized, false, true);
        {
            int First = 0;
            int Last = len - 1;
            if (Last >= First) {
                for(int i = First; i <= Last; i++) {
                    FSubjectAlternativeName[i] = SBBufferUtils.cloneArray(aSubjectAlternativeNamesArray[i]);
                }
            }
        }
    }
}
