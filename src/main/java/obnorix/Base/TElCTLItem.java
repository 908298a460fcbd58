/*
 * Holds one trusted subject of a certificate trust list. It keeps the subject's identifier hash,
 * the raw attributes in FProps, two values that extractKnownProps picks out of them, and
 * optionally a downloaded certificate in FCert. The item owns FProps and FCert and frees both in
 * Destroy.
 */
package obnorix.Base;

public class TElCTLItem extends TSBBaseObject
{

	protected  byte[] FHash = SBUtils.emptyArray();	
	/**
	 * Stays null until TElCTLManagerEntry.downloadCert assigns a certificate whose bytes matched
	 * FHash.
	 */
	protected  TElX509Certificate FCert = (TElX509Certificate)null;	
	protected  TElRelativeDistinguishedName FProps = (TElRelativeDistinguishedName)(new TElRelativeDistinguishedName());	
	protected  byte[] FSubjectMD5Hash = SBUtils.emptyArray();	
	protected  byte[] FKeyID = SBUtils.emptyArray();
	static{
		fpc_init_typed_consts_helper();
	}

	public  void Destroy()
	{
		Object[] buffers = new Object[] {FProps};
		 SBUtils.freeAndNil(buffers);
		FProps = (TElRelativeDistinguishedName)buffers[0];
		if (FCert != null)
		{
			Object[] buffers1 = new Object[] {FCert};
			 SBUtils.freeAndNil(buffers1);
			FCert = (TElX509Certificate)buffers1[0];
		}

		super.Destroy();
	}

	public final  void extractKnownProps()
	{
		// Both values are reset first, so an attribute missing from FProps leaves an empty array
		// rather than an older value; if an OID repeats, its last occurrence wins.
		FSubjectMD5Hash = (byte[])SBUtils.emptyArray();
		FKeyID = (byte[])SBUtils.emptyArray();

		for (int i = 0, stop = -1 + (FProps.getCount()); i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(FProps.getOID(i), SBConstants.SB_OID_CERT_KEY_IDENTIFIER_PROP_ID))
				FKeyID = (byte[])(FProps.getValue(i));
			else
			if (SBBufferUtils.compareContent(FProps.getOID(i), SBConstants.SB_OID_CERT_SUBJECT_NAME_MD5_HASH_PROP_ID))
				FSubjectMD5Hash = (byte[])(FProps.getValue(i));

		}

	}

	public TElX509Certificate getCert()
	{
		return FCert;
	}

	public byte[] getHash()
	{
		return FHash;
	}

	public byte[] getKeyID()
	{
		return FKeyID;
	}

	public TElRelativeDistinguishedName getProps()
	{
		return FProps;
	}

	public byte[] getSubjectMD5Hash()
	{
		return FSubjectMD5Hash;
	}

	public void setHash(byte[] value)
	{
		FHash = value;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}


}
