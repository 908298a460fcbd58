/*
 * Holds one capability information record: three boolean capabilities, each paired with a flag
 * saying whether it was given, and four integer modes where 0 means absent. loadFromNode fills the
 * record from a node's children through the setters. saveToNode writes back only the booleans
 * whose flag is on and the modes above 0, so a save after a load emits only what was read. The
 * range rules for the modes live in the setters and are checked again during loading, and an
 * out-of-range value throws.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCapabilityInformation extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * A boolean value is written only when its matching FIsSet flag is true; the flag, not the
	 * value, tells whether the capability was supplied.
	 */
	protected boolean FStreamingCapability;
	protected boolean FAsynchronousCapability;
	protected boolean FAttestationCapability;
	/**
	 * Each mode is 0 when unset; the setters accept only 1 and up, so 0 comes only from clear.
	 */
	protected int FUnwrapMode;
	protected int FDestroyAction;
	protected int FShreddingAlgorithm;
	protected int FRNGMode;
	protected boolean FIsSetStreamingCapability;
	protected boolean FIsSetAsynchronousCapability;
	protected boolean FIsSetAttestationCapability;

	public TElKMIPCapabilityInformation()
	{
		super();
		// Puts every mode at 0 and every flag off, so a new record saves no children.
		clear();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Copies every field including the flags, so the copy saves exactly the same children as the
	 * source.
	 */
	public final void assign(TElKMIPCapabilityInformation information)
	{
			FStreamingCapability = information.getStreamingCapability();
			FAsynchronousCapability = information.getAsynchronousCapability();
			FAttestationCapability = information.getAttestationCapability();
			FUnwrapMode = information.getUnwrapMode();
			FDestroyAction = information.getDestroyAction();
			FShreddingAlgorithm = information.getShreddingAlgorithm();
			FRNGMode = information.getRNGMode();
			FIsSetStreamingCapability = information.getIsSetStreamingCapability();
			FIsSetAsynchronousCapability = information.getIsSetAsynchronousCapability();
			FIsSetAttestationCapability = information.getIsSetAttestationCapability(); 

	}

	public final void clear()
	{
		// The boolean values themselves are left as they were; turning the flags off is enough to
		// keep them out of saveToNode.
		FIsSetStreamingCapability = false;
		FIsSetAsynchronousCapability = false;
		FIsSetAttestationCapability = false;
		FUnwrapMode = 0;
		FDestroyAction = 0;
		FShreddingAlgorithm = 0;
		FRNGMode = 0;
	}

	public boolean getAsynchronousCapability()
	{
		return FAsynchronousCapability;
	}

	public boolean getAttestationCapability()
	{
		return FAttestationCapability;
	}

	public int getDestroyAction()
	{
		return FDestroyAction;
	}

	public boolean getIsSetAsynchronousCapability()
	{
		return FIsSetAsynchronousCapability;
	}

	public boolean getIsSetAttestationCapability()
	{
		return FIsSetAttestationCapability;
	}

	public boolean getIsSetStreamingCapability()
	{
		return FIsSetStreamingCapability;
	}

	public int getRNGMode()
	{
		return FRNGMode;
	}

	public int getShreddingAlgorithm()
	{
		return FShreddingAlgorithm;
	}

	public boolean getStreamingCapability()
	{
		return FStreamingCapability;
	}

	public int getUnwrapMode()
	{
			return FUnwrapMode;
	}

	public final boolean isSet()
	{
		// Returns true unconditionally, so an empty record counts as valid and the checks in
		// loadFromNode and saveToNode pass for any content.
		return true;
	}

	public final void loadFromNode(TElKMIPNode node)
	{
		int i;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION))
			throw new EElKMIPError("Wrong Tag Name");
		// Resetting first means tags absent from the node stay unset instead of keeping earlier
		// values.
		clear();

		for (i = 0; i <= node.getChildNodesCount() - 1; i++)
		{

			// Each child is tested against every tag with separate ifs; a child matching none is
			// skipped without error, and a repeated tag overwrites the earlier value.
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_STREAMING_CAPABILITY))
				setStreamingCapability(node.getChildNode(i).getValueAsBoolean());
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY))
				setAsynchronousCapability(node.getChildNode(i).getValueAsBoolean());
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABILITY))
				setAttestationCapability(node.getChildNode(i).getValueAsBoolean());
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNWRAP_MODE))
			{
			// Unwrap mode must be 1 to 3, the same range setUnwrapMode enforces; for example, 4
			// throws "Unknown Unwrap Mode" and ends the load partway, with earlier children
			// already applied.
			if (!((node.getChildNode(i).getValueAsInteger() < 1) || (node.getChildNode(i).getValueAsInteger() > 3)))
			setUnwrapMode(node.getChildNode(i).getValueAsInteger());
			else
			throw new EElKMIPError("Unknown Unwrap Mode");
			}
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DESTROY_ACTION))
			{
				// Destroy action allows the wider range 1 to 7.
				if (!((node.getChildNode(i).getValueAsInteger() < 1) || (node.getChildNode(i).getValueAsInteger() > 7)))
				setDestroyAction(node.getChildNode(i).getValueAsInteger());
				else
				throw new EElKMIPError("Unknown Destroy Action");
			}
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SHREDDING_ALGORITHM))
			{
				if (!((node.getChildNode(i).getValueAsInteger() < 1) || (node.getChildNode(i).getValueAsInteger() > 3)))
				setShreddingAlgorithm(node.getChildNode(i).getValueAsInteger());
				else
				throw new EElKMIPError("Unknown Shredding Algorithm");
			}
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_MODE))
			{
				if (!((node.getChildNode(i).getValueAsInteger() < 1) || (node.getChildNode(i).getValueAsInteger() > 3)))
				setRNGMode(node.getChildNode(i).getValueAsInteger());
				else
				throw new EElKMIPError("Unknown RNG Mode");
			}
		}
		if (!isSet())
			throw new EElKMIPError("Invalid Capability Information");
	}

	public final void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Capability Information");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION));
		// The passed node is relabelled and retyped in place, and the fields are added as its
		// children.
		node.setTagType(1);
		if (FIsSetStreamingCapability)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_STREAMING_CAPABILITY), FStreamingCapability));
		if (FIsSetAsynchronousCapability)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY), FAsynchronousCapability));
		if (FIsSetAttestationCapability)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABILITY), FAttestationCapability));
		// A mode is written only when above 0, that is after a setter or load has given it a
		// value.
		if (FUnwrapMode > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNWRAP_MODE), 5, FUnwrapMode, null));
		if (FDestroyAction > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DESTROY_ACTION), 5, FDestroyAction, null));
		if (FShreddingAlgorithm > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SHREDDING_ALGORITHM), 5, FShreddingAlgorithm, null));
		if (FRNGMode > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_MODE), 5, FRNGMode, null));
	}

	public final void setAsynchronousCapability(boolean value)
	{
		// Setting a boolean also raises its flag, so the boolean is saved even when its value is
		// false.
		FIsSetAsynchronousCapability = true;
		FAsynchronousCapability = value;
	}

	public final void setAttestationCapability(boolean value)
	{
		FIsSetAttestationCapability = true;
		FAttestationCapability = value;
	}

	public final void setDestroyAction(int value)
	{
		// Values outside 1 to 7 throw and leave the previous value in place.
		if ((value < 1) || (value > 7))
			throw new EElKMIPError("Unknown Destroy Action");
		FDestroyAction = value;
	}

	public final void setRNGMode(int value)
	{
		// RNG mode, shredding algorithm and unwrap mode all share the range 1 to 3.
		if ((value < 1) || (value > 3))
			throw new EElKMIPError("Unknown RNG Mode");
			FRNGMode = value;
	}

	public final void setShreddingAlgorithm(int value)
	{
		if ((value < 1) || (value > 3))
			throw new EElKMIPError("Unknown Shredding Algorithm");
			FShreddingAlgorithm = value;
	}

	public final void setStreamingCapability(boolean value)
	{
		FIsSetStreamingCapability = true;
		FStreamingCapability = value;
	}

	public final void setUnwrapMode(int value)
	{
		if ((value < 1) || (value > 3))
			throw new EElKMIPError("Unknown Unwrap Mode");
			FUnwrapMode = value;
	}

}
