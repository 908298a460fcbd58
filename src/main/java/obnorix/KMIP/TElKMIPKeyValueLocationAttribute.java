/*
 * Holds a key value location attribute as a location string and a location type limited to 1 or 2,
 * and converts it to and from a KMIP node tree. Parsing clears the object, lets the base class
 * read the shared attribute fields and locate the value child, then reads the two fields from that
 * child. Saving writes the base fields first and then one attribute value structure. Loading ends
 * with an isSet check and saving starts with one, so an object with type 0 or an empty location is
 * rejected in both directions.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/*
 * Represents KMIP Key Value Location attribute extension object.
 */
public class TElKMIPKeyValueLocationAttribute extends TElKMIPAttribute
{
    protected String FLocationValue;
    protected int FLocationType;

    public TElKMIPKeyValueLocationAttribute()
    {
        super();
        this.clear();
        this.FName = "Key Value Location";
        this.FMultiple = true;

    }

    public TElKMIPKeyValueLocationAttribute(String ALocationValue, int ALocationType, int AIndex)
    {
        this();
        this.FLocationValue = ALocationValue;
        // Goes through the setter, so a type other than 1 or 2 throws, while the location value
        // and index are stored as given.
        this.setLocationType(ALocationType);
        this.FIndex = AIndex;

    }

    /**
     * Despite the parameter name, data flows from Dest into this object; a Dest of any other class
     * throws before anything is copied.
     */
    public void assign(TElKMIPAttribute Dest)
    {
        if (!(Dest instanceof TElKMIPKeyValueLocationAttribute))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Dest);

        TElKMIPKeyValueLocationAttribute o = (TElKMIPKeyValueLocationAttribute)Dest;
        this.FLocationValue = o.getLocationValue();
        this.FLocationType = o.getLocationType();

    }

    public void clear()
    {
        super.clear();
        this.FLocationType = 0;
        this.FLocationValue = "";

    }

    public int getLocationType()
    {
        return FLocationType;
    }

    public String getLocationValue()
    {
        return FLocationValue;
    }

    /**
     * True only when the base attribute is set, the type is positive and the value is non-null and
     * non-empty; for example type 1 with an empty string counts as not set.
     */
    public boolean isSet()
    {
        boolean result = false;
        result = false;
        if (!super.isSet())
        {
            return result;
        }
        if (this.FLocationType <= 0)
        {
            return result;
        }
        if ((this.FLocationValue == null) || (FLocationValue.isEmpty()))
        {
            return result;
        }
        result = true;

        return result;
    }

    public boolean isSupportedObject(int AObjectType)
    {
        boolean result = false;
        switch (AObjectType)
        {
            case 2:
            case 4:
            case 5:
            case 7:
            {
                result = true;
                break;
            }
            default:
            {
                result = false;
            }
        }
        return result;
    }

    public void loadFromNode(TElKMIPNode ANode)
    {
        int idx = 0;
        int bi = 0;

        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) 
        {
            throw new EElKMIPError("Wrong Tag Name");
        };
        this.clear();

        // The base loader returns the index of the child that holds the attribute value; a
        // negative result means it found none.
        bi = this.loadFromBaseNode(ANode);
        if (bi < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }

        TElKMIPNode node =  ANode.getChildNode(bi);

        // Child tags may come in any order; a repeated tag overwrites the earlier reading and
        // unknown tags are ignored.
        for (int li = 0; li <= node.getChildNodesCount() - 1; li++)
        {

            if (SBBufferUtils.compareContent(node.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) 
            {
                idx = node.getChildNode(li).getValueAsInteger();
                if ((idx < 1) || (idx > 2)) 
                {
                    throw new EElKMIPError("Unknown Key Value Location Type");
                }
                setLocationType(idx);
            }
            if (SBBufferUtils.compareContent(node.getChildNode(li).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE)) 
            {
                FLocationValue = node.getChildNode(li).getValueAsString();
            }
        }
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    public void saveToNode(TElKMIPNode ANode, boolean AWriteType)
    {
        int I;

        // Validated before anything is written, so an incomplete object throws without touching
        // ANode.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(ANode, AWriteType);
        // One attribute value child receives the location value as tag type 7, then the location
        // type as tag type 5.
        I = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        ANode.getChildNode(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE), 7, FLocationValue));
        ANode.getChildNode(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE), 5, FLocationType, null));

    }

    public final void setLocationType(int Value)
    {
        switch (Value)
        {
            case 1:
            case 2:
            {
                break;
            }
            default:
            {
                throw new EElKMIPError("Unknown Key Value Location Type");
            }
        }
        FLocationType = Value;

    }

    /**
     * No check here: an empty or null value is only caught later by isSet, when saving or after
     * loading.
     */
    public void setLocationValue(String Value)
    {
        FLocationValue = Value;

    }


}
