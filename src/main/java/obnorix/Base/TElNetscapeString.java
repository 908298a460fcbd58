/*
 * Holds a text-valued extension. setValue parses a single primitive ASN.1 string into FContent,
 * and getOID picks the object identifier from the instance's runtime subclass.
 */
package obnorix.Base;

public class TElNetscapeString extends TElCustomExtension 
{

	protected String FContent;

	public TElNetscapeString()
	{
		super();
	}

	@Override
	public void clear()
	{
		super.clear();
		FContent = "";
	}

	public String getContent()
	{
		return FContent;
	}

	@Override
	public byte[] getOID()
	{
		// Subclasses are tested in this fixed order, and each match returns a fresh copy of its
		// constant OID. An instance of none of them gets an empty array.
		if(this instanceof TElNetscapeBaseURL)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL);
		else if(this instanceof TElNetscapeRevokeURL)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL);
		else if(this instanceof TElNetscapeCARevokeURL)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL);
		else if(this instanceof TElNetscapeRenewalURL)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL);
		else if(this instanceof TElNetscapeCAPolicy)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY);
		else if(this instanceof TElNetscapeServerName)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME);
		else if(this instanceof TElNetscapeComment)
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT);
		else if(this instanceof TElCommonName)
			return SBBufferUtils.cloneArray(SBConstants.SB_CERT_OID_COMMON_NAME);
		return SBUtils.emptyArray();
	}
	

	public void setContent(String Value)
	{
		FContent = Value;
	}

	@Override
	public void setValue(byte[] Value)
	{
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		
		int tagId = 0;
		
		try 
		{
			if (!Tag.loadFromBuffer(Value))
			{
				raiseInvalidExtensionError();
				return;
			}
			// A value with more than one element, or with a constructed element, returns without
			// an error and leaves FContent at its previous value.
			if (Tag.getCount() != 1 || Tag.getField(0).getIsConstrained())
				return;
			tagId = Tag.getField(0).getTagId() & 0xff ;
			// Only IA5String, VisibleString (tag 26) and PrintableString are read. Any other
			// primitive tag leaves FContent unchanged.
			switch (tagId)
			{
				case SBASN1Tree.SB_ASN1_IA5STRING:
				case 26: // VisibleString
				case SBASN1Tree.SB_ASN1_PRINTABLESTRING:
					FContent = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)Tag.getField(0)).getContent(), Tag.getField(0).getTagId() & 0xff);
					break;
			}
		} 
		finally 
		{
			// Freeing the tag in finally releases it on the early returns as well.
			Object[] ojt = new Object[1];
			ojt[0] = Tag;
			SBUtils.freeAndNil(ojt);
			Tag = (TElASN1ConstrainedTag)ojt[0];
		}
	}

}
