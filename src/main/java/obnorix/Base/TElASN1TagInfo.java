/*
 * Describes one decoded ASN.1 tag: its tag ID, constrained flag, offset, header and content sizes,
 * total size or undefined size, depth, index and an attached data object. TElASN1TagInfoFactory
 * pools these objects through FBusy. reset() clears every field except FBusy, so a released object
 * can be reused, and saveToStringFullPath chains saveToString records up the FParent links.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElASN1TagInfo extends TSBBaseObject
{
	protected int FTagID;
	protected boolean FConstrained;
	protected long FOffset;
	protected long FSize;
	protected int FHeaderSize;
	protected long FContentSize;
	protected boolean FUndefSize;
	protected TElASN1TagInfo FParent;
	protected int FDepth;
	protected int FIndex;
	protected TSBObject FData = new TSBObject();
	protected boolean FBusy;
	protected boolean FSkipContent;
	protected boolean FVirtualRoot;
	protected int FNextChildIndex;
	
	public TElASN1TagInfo()
	{
		super();
		reset();
		FBusy = false;
	}
	
	@Override
	public void Destroy()
	{
		reset();
		super.Destroy();
	}
	
	public final String saveToString()
	{
		
		String result = "";
		String s2 = "";
		if (FVirtualRoot)
		{
			result = "<ROOT>";
			return result;
		}
		// An undefined-length tag has no usable FSize, so "inf" goes into the size field.
		if (!FUndefSize)
		{
			s2 = SBStrUtils.intToStr(FSize);
		}
		else 
		{
			s2 = "inf";
		}
		String[] joined = new String[1];
		ArrayHelper.initStrings(joined, 0);
		joined[0] = "";
		// The fields are name, constrained, offset, size, depth and index, joined by commas; a tag
		// at offset 10 with size 5, depth 2 and index 0 gives "<name>,<bool>,10,5,2,0".
		String[] parts = new String[11];
		ArrayHelper.initStrings(parts, 0);
		parts[0] = SBASN1Tree.getTagDisplayName(FTagID);
		parts[1] = ",";
		parts[2] = SBUtils.sbBoolToStr(FConstrained);
		parts[3] = ",";
		parts[4] = SBStrUtils.intToStr(FOffset);
		parts[5] = ",";
		parts[6] = s2;
		parts[7] = ",";
		parts[8] = SBStrUtils.intToStr(FDepth);
		parts[9] = ",";
		parts[10] = SBStrUtils.intToStr(FIndex);
		ArrayHelper.concatInto(joined,parts);
		result = joined[0];
		return result;
	}
	
	public final String saveToStringFullPath()
	{
		
		String result = "";
		TElASN1TagInfo info = null;
		info = this;
		while (true)
		{
			String[] prefixed = new String[1];
			ArrayHelper.initStrings(prefixed, 0);
			prefixed[0] = result;
			// Each ancestor's record is put in front of the text built so far, so C under B under
			// A ends up as "A:B:C". A ":" is added only when another ancestor follows, so there is
			// no leading colon.
			ArrayHelper.concatPairInto(info.saveToString(),result,prefixed);
			result = prefixed[0];
			if (info.getParent() != null)
			{
				String[] separated = new String[1];
				ArrayHelper.initStrings(separated, 0);
				separated[0] = result;
				ArrayHelper.concatPairInto(":",result,separated);
				result = separated[0];
			}
			info = info.getParent();
			if (info == null)
			{
				break;
			}
		}
		
		return result;
	}
	
	public boolean getConstrained()
	{
		
		return FConstrained;
	}
	
	public final long getContentOffset()
	{
		
		// Content starts right after the header; offset 100 with a 2-byte header gives 102.
		return FOffset + FHeaderSize;
	}
	
	public long getContentSize()
	{
		
		return FContentSize;
	}
	
	public TSBObject getData()
	{
		// Returns a deep copy, so editing the result does not change FData.
		TSBObject result = null;
		result = new TSBObject();
		FData.fpcDeepCopy(result);
		return result;
	}
	
	public int getDepth()
	{
		
		return FDepth;
	}
	
	public int getHeaderSize()
	{
		
		return FHeaderSize;
	}
	
	public int getIndex()
	{
		
		return FIndex;
	}
	
	public long getOffset()
	{
		
		return FOffset;
	}
	
	public TElASN1TagInfo getParent()
	{
		
		return FParent;
	}
	
	public void setData(TSBObject value)
	{
		
		value.fpcDeepCopy(FData);
	}
	
	public long getSize()
	{
		
		return FSize;
	}
	
	public int getTagID()
	{
		
		return FTagID;
	}
	
	public boolean getUndefSize()
	{
		
		return FUndefSize;
	}
	
	public final void reset()
	{
		FTagID = 0;
		FConstrained = false;
		FOffset = 0L;
		FSize = 0L;
		FHeaderSize = 0;
		FContentSize = 0L;
		FUndefSize = false;
		FParent = null;
		FDepth = 0;
		FIndex = 0;
		TSBObject.assign((Object)null).fpcDeepCopy(FData);
		FSkipContent = false;
		FVirtualRoot = false;
		FNextChildIndex = 0;
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
