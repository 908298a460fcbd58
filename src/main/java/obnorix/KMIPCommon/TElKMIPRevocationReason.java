/*
 * Holds a revocation reason, which is a numeric code plus an optional text message, and converts
 * it to and from a tree of KMIP nodes. A code above zero is what marks the object as set. clear
 * resets the code to zero and the message to empty, and the constructors start from that state.
 * loadFromNode clears, reads the children, then fails unless a code was found, while saveToNode
 * refuses an unset object and writes the code before the optional message.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRevocationReason extends TSBBaseObject
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected String FMessage;
	protected int FReasonCode;

	public TElKMIPRevocationReason() 
	{
		clear();
	}

	public TElKMIPRevocationReason(int ReasonCode) 
	{
		this();
		setReasonCode(ReasonCode);
	}

	static public void fpc_init_typed_consts_helper() { }

	public final void assign(TElKMIPRevocationReason src) 
	{
		FReasonCode = src.getReasonCode();
		FMessage = src.getMessage();
	}

	public final void clear() 
	{
		FReasonCode = 0;
		FMessage = "";
	}

	public String getMessage() { return FMessage; }

	public int getReasonCode() { return FReasonCode; }

	public final boolean isSet() 
	{
		return FReasonCode > 0;
	}

	/**
	 * IsExt picks the expected tag: the attribute-value tag when the reason sits inside an
	 * attribute, the revocation-reason tag otherwise; any other tag throws before any field is
	 * touched.
	 */
	public final void loadFromNode(TElKMIPNode Node, boolean IsExt) 
	{
		if (!(IsExt && SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))) &&
				!(!IsExt && SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON))))
				throw new EElKMIPError("Wrong Tag Name");
		// Clearing first means a node with no reason-code child leaves the code at 0, so the isSet
		// check after the loop throws.
		clear();
		int i = -1;
		// i is advanced before use, so children 0 to count-1 are each visited and a childless node
		// skips the loop; with two children i takes 0 and 1 and stops when 1 > 1 fails. Other tags
		// are ignored, and a repeated tag overwrites the earlier value.
		if (Node.getChildNodesCount() - 1 >= 0)
			do
			{
					i++;
				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE)))
				{
					int j = Node.getChildNode(i).getValueAsInteger();
					// valid reason codes are 1..7
					if (j < 1 || j > 7)
						throw new EElKMIPError("Unknown Revocation Reason Code");
					setReasonCode(j);
				}
				if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE)))
					FMessage = Node.getChildNode(i).getValueAsString();
			}
			while (Node.getChildNodesCount() - 1 > i);
		if (!isSet())
			throw new EElKMIPError("Invalid Cryptographic Parameters");
	}

	public final void saveToNode(TElKMIPNode Node, boolean IsExt) 
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Revocation Reason");
		if (!IsExt)
			Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON));
		else
			Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE));
		Node.setTagType(1);
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE), 5, FReasonCode, null));
		// A null or empty message writes no message child.
		if (((FMessage != null) ? FMessage.length() : 0) != 0)
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE), 7, FMessage));
	}

	public void setMessage(String value) { FMessage = value; }

	public final void setReasonCode(int value) 
	{
		// valid reason codes are 1..7
		if (value < 1 || value > 7)
			throw new EElKMIPError("Unknown Revocation Reason Code");
		FReasonCode = value;
	}
}
