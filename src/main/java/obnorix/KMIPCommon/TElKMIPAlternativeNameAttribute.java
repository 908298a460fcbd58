/*
 * Models a multi-valued attribute made of a name string and an integer name type, and moves it
 * between object fields and a tree of TElKMIPNode elements. loadFromNode clears the object, lets
 * the base class locate the value child, picks the type and value out of that child's children,
 * then validates with isSet. saveToNode validates first, then writes the base part before the
 * value child. The constructor and the load loop both apply the same range test as setNameType, so
 * only types 1 through 7 get in that way.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * The TElKMIPAlternativeNameAttribute class represents the 'Alternative Name' cryptographic object attribute.
 */
public class TElKMIPAlternativeNameAttribute extends TElKMIPAttribute {

    protected int FNameType;
    protected String FNameValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPAlternativeNameAttribute() {
        super();
        // Calling clear makes a fresh object report not set (type 0, empty value) until both parts
        // are supplied.
        clear();

        FName = "Alternative Name";
        FMultiple = true;
    }

    public TElKMIPAlternativeNameAttribute(String nValue, int nType, int index) {
        this();
        FNameValue = nValue;
        // Goes through the setter rather than the field, so an out-of-range type throws from the
        // constructor.
        setNameType(nType);
        FIndex = index;
    }

    public void assign(TElKMIPAttribute source) {
        if (!(source instanceof TElKMIPAlternativeNameAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(source);

        TElKMIPAlternativeNameAttribute src = (TElKMIPAlternativeNameAttribute)source;

        FNameValue = src.getNameValue();
        FNameType = src.getNameType();
    }
    public void clear() {
        super.clear();

        FNameType = 0;
        FNameValue = "";
    }
    public int getNameType() {
        return FNameType;
    }
    public String getNameValue() {
        return FNameValue;
    }
    public boolean isSet() {
        boolean result = super.isSet();

        // Type 0, which clear leaves, or any negative type makes the attribute unset; a null value
        // counts as empty in the next check.
        if (!(result) || (FNameType <= 0))
            return false;

        if ((FNameValue == null ? 0 : FNameValue.length()) == 0)
            return false;

        return result;
    }
    public void loadFromNode(TElKMIPNode node) {
        if (!((SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();

        int n = loadFromBaseNode(node);
        if (n < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        TElKMIPNode attribute = node.getChildNode(n);

        // Children are scanned in order and unrecognised tags are skipped; if a tag repeats, the
        // last occurrence wins.
        int i = 0;
        int i1 = attribute.getChildNodesCount() - 1;

        if (i1 >= 0) {
            do {
                if ((SBUtils.compareContent(attribute.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)))) {
                    n = attribute.getChildNode(i).getValueAsInteger();
                    if (((n - 1) ^ 0x80000000) >= -2147483641) {
                        throw new EElKMIPError("Unknown Alternative Name Type");
                    }

                    setNameType(n);
                }

                if ((SBUtils.compareContent(attribute.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE)))) {
                    FNameValue = attribute.getChildNode(i).getValueAsString();
                }
                i++;
            } while (i1 >= i);
        }

        // A missing type or value child leaves the cleared defaults, so incomplete input is
        // rejected here after the fields were already overwritten.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }
    public void saveToNode(TElKMIPNode node, boolean all) {
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }

        super.saveToNode(node, all);

        int n = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

        // The value is written before the type; the load loop matches by tag and does not depend
        // on child order.
        node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE), 7, FNameValue));
        node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE), 5, FNameType, null));
    }
    public final void setNameType(int value) {
        // XOR with the sign bit turns the signed compare into an unsigned one on value-1, so only
        // 1..7 pass: 7 gives 6^0x80000000 = -2147483642, below the bound; 8 gives exactly
        // -2147483641 and throws; 0 gives -1, which becomes 2147483647 after the XOR, and throws.
        if (((value - 1) ^ 0x80000000) >= -2147483641) {
            throw new EElKMIPError("Unknown Alternative Name Type");
        }

        FNameType = value;
    }
    public void setNameValue(String value) {
        FNameValue = value;
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
