/*
 * Represents one node of a KMIP tag tree: a tag name, a tag type code, a value and an owned list
 * of child nodes. Every value is kept in one string field, and typed setters and getters convert
 * to and from it. Byte values go through valueCharset, so the tag type in force at conversion time
 * picks the encoding. Date values are also kept as a Date, which only the date constructor and
 * setValueAsDateTime update. Children are added with addChildNode, read by index, and freed by
 * clearChildNodes, removeChildNode or Destroy.
 */
package obnorix.KMIP;

import java.util.Date;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPNode extends TSBBaseObject 
{
    /**
     * Compared by content against the encoding constants; getTagName hands out this array itself.
     */
    byte[] FTagName = SBUtils.emptyArray();
    int FTagType = 1;
    String FValue = "";
    /**
     * Set only by the enum constructor or setEnumTagName, and getIsMask compares it against the
     * two mask tags.
     */
    byte[] FEnumTagName = SBUtils.emptyArray();
    /**
     * Kept apart from FValue: setValueAsString and setValueAsByteArray leave it unchanged, so
     * getValueAsDateTime can disagree with getValueAsString.
     */
    Date FDateTimeValue = SBUtils.emptyDateTime();
    ArrayList FChildNodes = new ArrayList();


    @Override
    public void Destroy()
	{ 
        // Children are freed first, so each one is released before the list that holds them goes.
        if (FChildNodes.getCount() > 0)
        {
            clearChildNodes();
        }
		// The one-element array lets freeAndNil replace the reference, and the result is copied
		// back into the field.
		Object[] holder = new Object[1];
		holder[0] = FChildNodes;
		SBUtils.freeAndNil(holder);
		FChildNodes = (ArrayList)holder[0];
		super.Destroy();
	}

    /**
     * Returns what add_2 returns, which callers use as the index of the new child; a null argument
     * appends a fresh empty node instead, so the count still grows by one.
     */
    public final int addChildNode(TElKMIPNode ANode)
    {
        int Result = 0;
        if (ANode != null)
        {
            Result = FChildNodes.add_2(ANode);
        }
        else
        {
            Result = FChildNodes.add_2(new TElKMIPNode());
        }
        return Result;
    }
    
    public final void clearChildNodes()
    {
        int i = 0;
        int i_ = 0;
        int stop = 0;
        // For an empty list stop is -1 and the loop is skipped; otherwise i_ runs from 0 to stop,
        // so 3 children give indexes 0, 1 and 2.
        stop = FChildNodes.getCount() - 1;
        if (stop >= 0)
        {
            i_ = -1;
            do
            {
                i_++;
                i = i_;
                ((EventSender) FChildNodes.getItem(i)).Free();
            }
            while (!(i_ == stop));
        }
        // The list is emptied only after every child has been freed, so no freed node stays
        // reachable through it.
        FChildNodes.clear();
    }
    
    public TElKMIPNode()
    {
        super();
    }
    
    public TElKMIPNode(byte[] ATagName)
    {
        super();
        FTagName = SBUtils.cloneArray(ATagName);
    }

    public TElKMIPNode(byte[] ATagName, int ATagType, long AValue)
    {
        this(ATagName, ATagType, SBStrUtils.intToStr(AValue));
    }

    public TElKMIPNode(byte[] ATagName, Date ATagValue)
    {
        super();
        FTagName = SBUtils.cloneArray(ATagName);
        // Type 9 goes with a value held both as formatted text and as the Date itself.
        FTagType = 9;
        FValue = SBUtils.dateTimeToString(ATagValue);
        FDateTimeValue = ATagValue;
    }

    public TElKMIPNode(byte[] ATagName, int ATagType, byte[] ATagValue)
    {
        // A null value becomes an empty string; other bytes are decoded with the charset for
        // ATagType, so getValueAsByteArray gives the same bytes back while the type stays the
        // same.
        this(ATagName, ATagType, ATagValue == null ? "" : new String(ATagValue, valueCharset(ATagType)));
    }

    public TElKMIPNode(byte[] ATagName, int ATagType, int ATagValue, byte[] AEnumName)
    {
        this(ATagName, ATagType, SBStrUtils.intToStr(ATagValue));
        // A null or empty enum name falls back to the tag name, and getIsMask then compares the
        // tag name itself.
        if ((AEnumName != null ? AEnumName.length : 0) != 0)
        {
            FEnumTagName = SBUtils.cloneArray(AEnumName);
        }
        else
        {
            FEnumTagName = SBUtils.cloneArray(FTagName);
        }
    }

    public TElKMIPNode(byte[] ATagName, int ATagType, String AValue)
    {
        super();
        FTagName = SBUtils.cloneArray(ATagName);
        FTagType = ATagType;
        FValue = AValue;
    }

    public TElKMIPNode(byte[] ATagName, boolean ATagValue)
    {
        this(ATagName, 6, SBUtils.sbBoolToStr(ATagValue));
    }

    public final TElKMIPNode getChildNode(int AIndex)
    {
        TElKMIPNode Result = null;
        Result = getChildNodes(AIndex);
        return Result;
    }

    public final TElKMIPNode getChildNodes(int AIndex)
    {
        TElKMIPNode Result = null;
        // Only the upper bound is tested, so an index equal to or past the count returns null
        // without reaching getItem.
        if (FChildNodes.getCount() <= AIndex)
        {
            Result = null;
        }
        else
        {
            Result = (TElKMIPNode)FChildNodes.getItem(AIndex);
        }
        return Result;
    }
    
    public final int getChildNodesCount()
    {
        int Result = 0;
        Result = FChildNodes.getCount();
        return Result;
    }
    
    public final boolean getIsMask()
    {
        boolean Result = false;
        Result = (SBUtils.compareContent(FEnumTagName, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) || SBUtils.compareContent(FEnumTagName, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK)));
        return Result;
    }
    
    public byte[] getEnumTagName()
    {
        byte[] Result = null;
        Result = FEnumTagName;
        return Result;
    }
    
    public byte[] getTagName()
    {
        byte[] Result = null;
        Result = FTagName;
        return Result;
    }
    
    public int getTagType()
    {
        int Result = 0;
        Result = FTagType;
        return Result;
    }
    
    public final boolean getValueAsBoolean()
    {
        boolean Result = false;
        Result = SBUtils.sbStrToBool(FValue);
        return Result;
    }
    
    public final byte[] getValueAsByteArray()
    {
        byte[] Result = null;
        // Encodes with the charset for the current tag type, so changing the type after storing
        // changes the bytes: a stored U+00E9 gives the single byte 0xE9 under type 8 but the two
        // bytes 0xC3 0xA9 under type 7.
        Result = FValue == null ? new byte[0] : FValue.getBytes(valueCharset(FTagType));
        return Result;
    }
    
    public final Date getValueAsDateTime()
    {
        Date Result = null;
        Result = FDateTimeValue;
        return Result;
    }
    
    public final long getValueAsInt64()
    {
        long Result = 0;
        // Text that is not a number yields the given default 0, which cannot be told apart from a
        // stored 0.
        Result = SBStrUtils.strToInt64Def(FValue, 0);
        return Result;
    }
    
    public final int getValueAsInteger()
    {
        int Result = 0;
        Result = SBStrUtils.strToIntDef(FValue, 0);
        return Result;
    }
    
    public final String getValueAsString()
    {
        String Result;
        Result = FValue;
        return Result;
    }
    
    public final void setTagName(byte[] value)
    {
        FTagName = SBUtils.cloneArray(value);
    }
    
    public final void setValueAsBoolean(boolean value)
    {
        FValue = SBUtils.sbBoolToStr(value);
    }
    
    public final void setValueAsByteArray(byte[] value)
    {
        FValue = value == null ? "" : new String(value, valueCharset(FTagType));
    }

    /**
     * The value is held as a string: a text string (type 7) as its UTF-8 text, any other value one
     * character per byte, so byte strings such as key material keep every byte.
     */
    static java.nio.charset.Charset valueCharset(int tagType)
    {
        return tagType == 7 ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1;
    }
    
    public final void setValueAsDateTime(Date value)
    {
        // Both representations are updated together, so getValueAsString and getValueAsDateTime
        // agree.
        FValue = SBUtils.dateTimeToString(value);
        FDateTimeValue = value;
    }
    
    public final void setValueAsInt64(long value)
    {
        FValue = SBStrUtils.intToStr(value);
    }
    
    public final void setValueAsInteger(int value)
    {
        FValue = SBStrUtils.intToStr(value);
    }
    
    public final void setValueAsString(String value)
    {
        FValue = value;
    }
    public final void setEnumTagName(byte[] value)
    {
        FEnumTagName = SBUtils.cloneArray(value);
    }
    
    public final void removeChildNode(int AIndex)
    {
        ((TElKMIPNode) FChildNodes.getItem(AIndex)).Free();
        // The child is freed before its slot is removed, and later children then shift down one
        // index.
        FChildNodes.removeAt(AIndex);
    }
	
		public void setTagType(int value)
	{
		FTagType = value;
	}

	public final TElKMIPNode getChildNodeAt(int AIndex)
	{
		TElKMIPNode Result = null;
		Result = getChildNodes(AIndex);
		return Result;
	}

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
