package obnorix.Base;

/**
* A class representing this extended certificate attribute.
*
*/
public class TElSubjectKeyIdentifierExtension extends TElCustomExtension
{
	/**
	 * getKeyIdentifier returns this array as is, so changes to the returned array change this
	 * extension.
	 */
	protected byte[] FKeyIdentifier; /* ReadOnly */

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	* Clears the key identifier.
	*/
	@Override
	public void clear()
	{
		FKeyIdentifier = new byte[0];
	}
	/**
	* Key identifier obtained from this extension.

	*/
	public byte[] getKeyIdentifier()
	{
		return FKeyIdentifier;
	}
	/**
	* Returns OID for the value of this instance.

	*/
	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER);
	}
	/**
	* Key identifier obtained from this extension.

	*/
	public final void setKeyIdentifier(byte[] value)
	{
		FKeyIdentifier = SBBufferUtils.cloneArray(value);
	}
	/**
	* Sets OID for the value of this instance.

	*/
	@Override
	public void setOID(byte[] value)
	{
	}
	/**
	* Imports the value of this instance from the OCTET STRING buffer passed.
	*/
	@Override
	public void setValue(byte[] value)
	{
		TElASN1ConstrainedTag root = null;
		super.setValue(value);
		root = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The value must be exactly one OCTET STRING. Otherwise an invalid-extension error is
			// raised and the previous identifier is kept.
			if (!root.loadFromBuffer(value) || (root.getCount() != 1) || !root.getField(0).checkType((byte)4, false))
			{
				raiseInvalidExtensionError();
			}
			else
			{
				FKeyIdentifier = ((TElASN1SimpleTag)root.getField(0)).getContent();
			}
		}
		finally
		{
			Object[] tempVar = new Object[] {  root };
			SBUtils.freeAndNil(tempVar);
			root = (TElASN1ConstrainedTag)tempVar[0];
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
