/*
 * Carries a KMIP attribute whose value is a date and time, with its own flag recording whether a
 * value was given. setValue raises the flag, clear lowers it, and isSet reports only the flag, so
 * the checks in loading and saving depend on it rather than on the base class. Loading reads the
 * date from the child that the base part points to, and saving appends it after the base part.
 */
package obnorix.KMIP;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPDateTimeAttribute extends TElKMIPAttribute {
    protected boolean FIsSetValue;
    protected Date FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public boolean getIsSetValue() {
        return FIsSetValue;
    }

    public Date getValue() {
        return FValue;
    }

    /**
     * Every assignment, null included, marks the value as present.
     */
    public final void setValue(Date Value) {
        FIsSetValue = true;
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
        TElKMIPDateTimeAttribute ElKMIPAttribute;

        if (!(source instanceof TElKMIPDateTimeAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(source);

        ElKMIPAttribute = (TElKMIPDateTimeAttribute) source;

        // setValue raises the flag, so the source's flag is copied afterwards; reversing these two
        // steps would make an unset source look set here.
        setValue(ElKMIPAttribute.getValue());

        FIsSetValue = ElKMIPAttribute.getIsSetValue();
        
    }

    /**
     * <p>
     * Clears the attribute of its value.
     * </p>
     */
    @Override
    public void clear() {
        super.clear();

        // Only the flag is lowered; FValue keeps its old Date, which isSet then ignores.
        FIsSetValue = false;
    }

    /**
     * <p>
     * Returns True if the attribute has a value.
     * </p>
     */
    @Override
    public boolean isSet() {
        return FIsSetValue;
    }

    @Override
    public void loadFromNode(TElKMIPNode Element) {
        int i;

        if (!SBBufferUtils.compareContent(Element.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        clear();

        i = loadFromBaseNode(Element);

        if (i < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }
        
        // If reading the date throws, setValue is skipped and the flag stays lowered from clear,
        // so the isSet check below raises the error.
        try {
            setValue(Element.getChildNodes(i).getValueAsDateTime());
        } 
        catch (Exception e) {
            TElDumper dumper = SBDumper.Dumper;
            // The message and the offending node are dumped only when a dumper exists and the
            // ordinal of its level is nonzero.
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlError), getInternalObjectID(),
                        "KMIPCommon", "SBKMIPAttributes", "TElKMIPDateTimeAttribute", "LoadFromNode", e.getMessage());
                SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlError), getInternalObjectID(),
                        "KMIPCommon", "SBKMIPAttributes", "TElKMIPDateTimeAttribute", "LoadFromNode", "Node with an error:");            
                SBKMIPEncodingCommon.dumperKMIPNode((TSBDumperDetailLevel.ddlError), getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", 
                    "TElKMIPDateTimeAttribute", "LoadFromNode", Element);
            }

            new EElKMIPError("Invalid Attribute");
        }

        if (!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node, boolean Owned)
    {
        if (!isSet()) throw new EElKMIPError("Invalid Attribute");

        super.saveToNode(Node, Owned);

        // Unlike the string saver in this package, no type code is passed; the value child is
        // built from the tag and the Date alone.
        Node.addChildNode(
        new TElKMIPNode(
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE),
        FValue));
    }
    
    /**
     * <p>Class constructor.</p>
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public TElKMIPDateTimeAttribute() {
        // Starts with the flag lowered, so a new instance reports isSet false until setValue is
        // called.
        clear();
    }
    public static void fpc_init_typed_consts_helper() {}
}
