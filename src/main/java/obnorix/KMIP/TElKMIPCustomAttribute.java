/*
 * Holds a KMIP attribute whose name and value are free strings, and moves it to and from an
 * Attribute node. loadFromNode clears the object, lets the base class read the shared part, then
 * takes the string from the child node that part points to. saveToNode writes the base part first
 * and then appends the value child.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCustomAttribute extends TElKMIPAttribute {
    protected String FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public void setName(String Value) {
        FName = Value;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public String getValue() {
        return FValue;
    }

    public void setValue(String Value) {
        FValue = Value;
    }

    /**
     * <p>
     * Inherited from {@link TElKMIPAttribute}.
     * Assigns the attribute parameters to those of source.
     * </p>
     * 
     * @param source The {@link TElKMIPAttribute} to assign from.
     */
    @Override
    public void assign(TElKMIPAttribute source) {
        TElKMIPCustomAttribute ElKMIPAttribute;

        // The type is checked before super.assign runs, so a source of another attribute class is
        // rejected before anything is copied.
        if (!(source instanceof TElKMIPCustomAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(source);

        ElKMIPAttribute = (TElKMIPCustomAttribute) source;

        // Name and value are read through the source's getters after the base copy, so both end up
        // equal to the source's.
        FName = ElKMIPAttribute.getName();
        FValue = ElKMIPAttribute.getValue();
    }

    /**
     * <p>
     * Clears the attribute of its value.
     * </p>
     */
    @Override
    public void clear() {
        super.clear();

        FValue = "";
    }

    /**
     * <p>
     * Returns True if the attribute has a value.
     * </p>
     */
    @Override
    public boolean isSet() {
        return super.isSet();
    }

    @Override
    public void loadFromNode(TElKMIPNode Element) {
        int i;

        if (!SBBufferUtils.compareContent(Element.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // Clearing first means a node that fails the checks below leaves no value from an earlier
        // load behind.
        clear();

        // The base reads the shared part of the node and returns the index of the child holding
        // the value; a negative index is rejected.
        i = loadFromBaseNode(Element);

        if (i < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        FValue = Element.getChildNodes(i).getValueAsString();

        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node, boolean Owned)
    {
        // An unset attribute is refused before anything is written to Node.
        if (!isSet()) throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(Node, Owned);

        Node.addChildNode(
        new TElKMIPNode(
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
        7,
        FValue));
    }
    
    /**
     * <p>Class constructor.</p>
     * @param AName Attribute name.
     * @param AValue Value itself.
     */
    public TElKMIPCustomAttribute(String AName, String AValue) {
        // This constructor sets the fields directly without calling clear, and marks the attribute
        // as not multiple.
        FValue = AValue;
        FName = AName; 
        FMultiple = false;
    }

    /**
     * FValue stays null, as Java defaults it, until setValue, clear or a load assigns it.
     */
    public TElKMIPCustomAttribute() {
    }
    public static void fpc_init_typed_consts_helper() {}
}
