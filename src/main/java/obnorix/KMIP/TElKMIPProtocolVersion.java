/*
 * Holds a KMIP protocol version as a major and minor integer pair and converts it to and from a
 * structure node tagged as protocol version. The pair counts as set when either part is positive,
 * so 0.0 means "no version". loadFromNode and saveToNode both enforce this: a node with no
 * positive part is rejected on load, and an unset value is refused on save.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProtocolVersion extends TSBBaseObject
{
	public TElKMIPProtocolVersion(int Major, int Minor)
	{
		super();
		FMajor = Major;
		FMinor = Minor;
	}
	
	public TElKMIPProtocolVersion(){
		
	}

	public final void assign(TElKMIPProtocolVersion value)
	{
		FMajor = value.getMajor();
		FMinor = value.getMinor();
	}

	public final void clear()
	{
		FMajor = 0;
		FMinor = 0;
	}

	protected int FMajor;

	public int getMajor() { return FMajor; }

	protected int FMinor;

	public int getMinor() { return FMinor; }

	/**
	 * Only a positive part counts: 1.0 and 0.2 are set, while 0.0 and -1.0 are not.
	 */
	public final boolean isSet()
	{
		if (FMajor > 0 || FMinor > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Throws on a wrong tag. It then resets both parts, so a missing major or minor child stays 0.
	 * Unknown children are ignored, and if a child tag repeats, the last one wins.
	 */
	public final void loadFromNode(TElKMIPNode node)
	{
		int i;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION)) throw new EElKMIPError("Wrong Tag Name");
		clear();

		for (i = 0; i < node.getChildNodesCount(); i++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR))
			{
				FMajor = node.getChildNode(i).getValueAsInteger();
			}

			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MINOR))
			{
				FMinor = node.getChildNode(i).getValueAsInteger();
			}
		}

		// A node that yields 0.0, for example one with no version children, is rejected after
		// parsing.
		if (!isSet()) throw new EElKMIPError("Invalid Protocol Version");
	}

	/**
	 * Fills the given node as a structure and appends one integer child for the major part and one
	 * for the minor part.
	 */
	public final void saveToNode(TElKMIPNode node)
	{
		if (!isSet()) throw new EElKMIPError("Invalid Protocol Version");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION));
		// 1 = structure node
		node.setTagType(1);
		// 2 = integer node
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR),
			2, FMajor, null));
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MINOR),
			2, FMinor, null));
	}

	public void setMajor(int value)
	{
		FMajor = value;
	}

	public void setMinor(int value)
	{
		FMinor = value;
	}

	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper()
	{
	}
}
