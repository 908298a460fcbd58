/*
 * Wraps a revocation reason as a read-only KMIP attribute named "Revocation Reason", forwarding
 * its getters and setters to an owned reason object. Loading checks the attribute tag and lets the
 * base class read the common part and locate the value child. It then hands that child to the
 * reason with IsExt true. Saving writes the base part and then appends the reason as a new child,
 * and the attribute counts as set only when both the base part and the reason are.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevocationReasonAttribute extends TElKMIPAttribute
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected TElKMIPRevocationReason FRevocationReason;

	static public void fpc_init_typed_consts_helper() { }

	public TElKMIPRevocationReasonAttribute() 
	{
		super();
		FName = "Revocation Reason";
		FReadOnly = true;
		FRevocationReason = new TElKMIPRevocationReason();
	}

	public TElKMIPRevocationReasonAttribute(int ReasonCode, String Message) 
	{
		this();
		FRevocationReason.setReasonCode(ReasonCode);
		FRevocationReason.setMessage(Message);
	}

	@Override
	public void Destroy() 
	{
		{Object[] _o_ = {FRevocationReason}; SBUtils.freeAndNil(_o_); FRevocationReason = (TElKMIPRevocationReason)_o_[0];}
		super.Destroy();
	}

	public final String getMessage() 
	{
		return FRevocationReason.getMessage();
	}

	public final int getReasonCode() 
	{
		return FRevocationReason.getReasonCode();
	}

	public final void setMessage(String value) 
	{
		FRevocationReason.setMessage(value);
	}

	public final void setReasonCode(int value) 
	{
		FRevocationReason.setReasonCode(value);
	}

	@Override
	public void assign(TElKMIPAttribute src) 
	{
		if (!(src instanceof TElKMIPRevocationReasonAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(src);
		// The source's code and message are copied into this attribute's own reason object, so the
		// two attributes do not share one reason.
		FRevocationReason.assign(((TElKMIPRevocationReasonAttribute) src).FRevocationReason);
	}

	@Override
	public void clear() 
	{
		super.clear();
		FRevocationReason.clear();
	}

	@Override
	public boolean isSet() 
	{
		return super.isSet() && FRevocationReason.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode Node) 
	{
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		int i = loadFromBaseNode(Node);
		// A negative index from loadFromBaseNode is treated as a missing value; otherwise it
		// indexes the child that holds the reason.
		if (i < 0)
			throw new EElKMIPError("Invalid Attribute");
		FRevocationReason.loadFromNode(Node.getChildNode(i), true);
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	@Override
	public void saveToNode(TElKMIPNode Node, boolean SaveValue) 
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(Node, SaveValue);
		// The reason is written with IsExt true into the child at the index addChildNode returns,
		// so that child gets the attribute-value tag.
		FRevocationReason.saveToNode(Node.getChildNode(Node.addChildNode(null)), true);
	}
}
