/*
 * Represents KMIP key information: a unique identifier string plus optional cryptographic
 * parameters owned by this object. It is read from and written to a TElKMIPNode tagged either as
 * encryption key information or as MAC/signature key information. Because the tag is not stored on
 * load, the caller chooses it again when saving. Only a non-empty identifier makes the record
 * valid.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPKeyInformation extends TSBBaseObject
{
	protected String FUniqueIdentifier;
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * The identifier string is shared; the parameters are copied through the setter.
	 */
	public final void assign(TElKMIPKeyInformation keyInformation)
	{
		clear();
		FUniqueIdentifier = keyInformation.getUniqueIdentifier();
		setCryptographicParameters(keyInformation.getCryptographicParameters());
	}
	/**
	 * The empty identifier makes isSet false until a new one is loaded or set.
	 */
	public final void clear()
	{
		FUniqueIdentifier = "";
		if (FCryptographicParameters != null)
		{
			Object[] os = {FCryptographicParameters};
			SBUtils.freeAndNil(os);
			FCryptographicParameters = (TElKMIPCryptographicParameters) os[0];
		}
	}
	public TElKMIPCryptographicParameters getCryptographicParameters()
	{
		return FCryptographicParameters;
	}
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	public final boolean isSet()
	{
		return (FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0);
	}
	/**
	 * Accepts either key-information tag and throws EElKMIPError for any other tag.
	 */
	public final void loadFromNode(TElKMIPNode node)
	{
		int i;

		if (!((SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION)) ||
			(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		for (i = 0; i <= node.getChildNodesCount() - 1; i++) {
			// These are two independent ifs, not an else chain; if several identifier children
			// appear, the last one wins.
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				FUniqueIdentifier = node.getChildNode(i).getValueAsString();
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
				FCryptographicParameters = new TElKMIPCryptographicParameters();
				// Loads with the same false flag that saveToNode passes when writing.
				FCryptographicParameters.loadFromNode(node.getChildNode(i), false);
			}
		}
		// Parameters alone are not enough; a missing or empty identifier throws.
		if (isSet() == false)
			throw new EElKMIPError("Invalid Key information");
	}
	public final void saveToNode(TElKMIPNode node, TSBKMIPKeyInformationType infoType )
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key information");
		// Ordinal 0 selects the encryption tag and 1 the MAC/signature tag; any other ordinal
		// leaves the tag name as the caller set it.
		switch (infoType.fpcOrdinal())
		{
			case 0 : node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION)); break;
			case 1 : node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION)); break;
		}
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		// Parameters that are absent or not set are left out of the node without an error.
		if ((FCryptographicParameters != null) && (FCryptographicParameters.isSet()))
			FCryptographicParameters.saveToNode(node.getChildNode(node.addChildNode(null)), false);
	}
	public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
	{
		if (FCryptographicParameters != null)
		{
			Object[] os = {FCryptographicParameters};
			SBUtils.freeAndNil(os);
			FCryptographicParameters = (TElKMIPCryptographicParameters) os[0];
		}
		if (value != null) {
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}
	}
	/**
	 * Has no check, so null or an empty string makes isSet false.
	 */
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	public TElKMIPKeyInformation(String uniqueIdentifier)
	{
		
		FUniqueIdentifier = uniqueIdentifier;
		FCryptographicParameters = null;
	}
	/**
	 * Leaves the identifier null; isSet handles null and reports the record as unset.
	 */
	public TElKMIPKeyInformation() 
	{
		
	}
	@Override
	public void Destroy()
	{
		// Frees the owned parameters before the base class is destroyed.
		if (getCryptographicParameters() != null)
		{
			Object[] os = {FCryptographicParameters};
			SBUtils.freeAndNil(os);
			FCryptographicParameters = (TElKMIPCryptographicParameters) os[0];
		}
		super.Destroy();
	}

	static {
	fpc_init_typed_consts_helper();
	}
	
	public static void  fpc_init_typed_consts_helper()
	{
	}
}
