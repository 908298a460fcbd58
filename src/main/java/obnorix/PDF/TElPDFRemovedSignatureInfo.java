package obnorix.PDF;

import app.crypto.support.DestructibleObject;

/**
 * A signature, or an empty signature field, that TElPDFDocument was asked to remove, kept with
 * the removal option until the document is assembled: 0 drops the field with its appearance,
 * 1 drops the appearance only, other values keep both.
 */
public class TElPDFRemovedSignatureInfo extends DestructibleObject
{
	protected TElPDFSignature FSignature;
	protected TElPDFSignatureInfo FSignatureInfo;
	protected short FRemoveOption;

	public TElPDFRemovedSignatureInfo(TElPDFSignature signature, short removeOption)
	{
		super();
		FSignature = signature;
		FRemoveOption = removeOption;
	}

	public TElPDFRemovedSignatureInfo(TElPDFSignatureInfo signatureInfo, short removeOption)
	{
		super();
		FSignatureInfo = signatureInfo;
		FRemoveOption = removeOption;
	}

	public final TElPDFSignature getSignature()
	{
		return FSignature;
	}

	public final TElPDFSignatureInfo getSignatureInfo()
	{
		return FSignatureInfo;
	}

	public final short getRemoveOption()
	{
		return FRemoveOption;
	}
}
