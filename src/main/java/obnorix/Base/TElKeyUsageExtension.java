/*
 * Models the X.509 key usage certificate extension as nine boolean flags. setValue first hands the
 * raw bytes to the base class, then decodes them as DER: a single BIT STRING whose bits set the
 * flags. The flags are read and written one at a time, clear resets all nine, and getOID returns
 * the fixed key-usage identifier.
 */
package obnorix.Base;

public class TElKeyUsageExtension extends TElCustomExtension 
{
	protected boolean FCRLSign;
	protected boolean FDataEncipherment;
	protected boolean FDecipherOnly;
	protected boolean FDigitalSignature;
	protected boolean FEncipherOnly;
	protected boolean FKeyAgreement;
	protected boolean FKeyCertSign;
	protected boolean FKeyEncipherment;
	protected boolean FNonRepudiation;


	public static void fpc_init_typed_consts_helper()
	{
	}
	public TElKeyUsageExtension()
	{
		super();
	}

	/**
	 * Resets only the nine flags; whatever the base class holds is left untouched.
	 */
	@Override public void clear()
	{
		FDigitalSignature = false;
		FNonRepudiation = false;
		FKeyEncipherment = false;
		FDataEncipherment = false;
		FKeyAgreement = false;
		FKeyCertSign = false;
		FCRLSign = false;
		FEncipherOnly = false;
		FDecipherOnly = false;
	}

	public boolean getCRLSign()
	{
		boolean Result;
		Result = FCRLSign;
		return Result;
	}

	public boolean getDataEncipherment()
	{
		boolean Result;
		Result = FDataEncipherment;
		return Result;
	}

	public boolean getDecipherOnly()
	{
		boolean Result;
		Result = FDecipherOnly;
		return Result;
	}

	public boolean getDigitalSignature()
	{
		boolean Result;
		Result = FDigitalSignature;
		return Result;
	}

	public boolean getEncipherOnly()
	{
		boolean Result;
		Result = FEncipherOnly;
		return Result;
	}

	public boolean getKeyAgreement()
	{
		boolean Result;
		Result = FKeyAgreement;
		return Result;
	}

	public boolean getKeyCertSign()
	{
		boolean Result;
		Result = FKeyCertSign;
		return Result;
	}

	public boolean getKeyEncipherment()
	{
		boolean Result;
		Result = FKeyEncipherment;
		return Result;
	}

	public boolean getNonRepudiation()
	{
		boolean Result;
		Result = FNonRepudiation;
		return Result;
	}

	@Override public byte[] getOID()
	{
		byte[] Result = null;
		Result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_KEY_USAGE);
		return Result;
	}

	public void setCRLSign(boolean Value)
	{
		FCRLSign = Value;
	}

	public void setDataEncipherment(boolean Value)
	{
		FDataEncipherment = Value;
	}

	public void setDecipherOnly(boolean Value)
	{
		FDecipherOnly = Value;
	}

	public void setDigitalSignature(boolean Value)
	{
		FDigitalSignature = Value;
	}

	public void setEncipherOnly(boolean Value)
	{
		FEncipherOnly = Value;
	}

	public void setKeyAgreement(boolean Value)
	{
		FKeyAgreement = Value;
	}

	public void setKeyCertSign(boolean Value)
	{
		FKeyCertSign = Value;
	}

	public void setKeyEncipherment(boolean Value)
	{
		FKeyEncipherment = Value;
	}

	public void setNonRepudiation(boolean Value)
	{
		FNonRepudiation = Value;
	}

	@Override public void setOID(byte[] Value)
	{
	}

	/**
	 * Each failed structural check calls raiseInvalidExtensionError and leaves the flags as they
	 * were; Tag is freed in the finally block on every path.
	 */
	@Override public void setValue(byte[] Value)
	{
		byte[] FirstBatch = null;
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (! Tag.loadFromBuffer(Value))
				raiseInvalidExtensionError();
			else
			{
				if (Tag.getCount()!=1)
					raiseInvalidExtensionError();
				else
				{
					// Universal tag 3 is BIT STRING, and it must be the one and only element.
					if (! Tag.getField(0 ).checkType((byte)3, false))
						raiseInvalidExtensionError();
					else
					{
						// Byte 0 of a BIT STRING's content counts the unused trailing bits, so the
						// flags start at byte 1, highest bit first, in key-usage bit order.
						FirstBatch = ((TElASN1SimpleTag)Tag.getField(0 )).getContent();
						if ((FirstBatch!=null?FirstBatch.length:0)>=2)
						{
							// The short cast sign-extends bytes of 0x80 and above, but the mask
							// still isolates the one bit. Example: content {0x01, 0x86} sets
							// digitalSignature (0x80), keyCertSign (0x04) and cRLSign (0x02), and
							// clears the other five flags in this byte.
							if (((short)FirstBatch[1 ]&(short)128 )!=128)
								FDigitalSignature = false;
							else
								FDigitalSignature = true;
							if (((short)FirstBatch[1 ]&(short)64 )!=64)
								FNonRepudiation = false;
							else
								FNonRepudiation = true;
							if (((short)FirstBatch[1 ]&(short)32 )!=32)
								FKeyEncipherment = false;
							else
								FKeyEncipherment = true;
							if (((short)FirstBatch[1 ]&(short)16 )!=16)
								FDataEncipherment = false;
							else
								FDataEncipherment = true;
							if (((short)FirstBatch[1 ]&(short)8 )!=8)
								FKeyAgreement = false;
							else
								FKeyAgreement = true;
							if (((short)FirstBatch[1 ]&(short)4 )!=4)
								FKeyCertSign = false;
							else
								FKeyCertSign = true;
							if (((short)FirstBatch[1 ]&(short)2 )!=2)
								FCRLSign = false;
							else
								FCRLSign = true;
							if (((short)FirstBatch[1 ]&(short)1 )!=1)
								FEncipherOnly = false;
							else
								FEncipherOnly = true;
						}
						// decipherOnly is the top bit of the second flag byte. With only one flag
						// byte it keeps its previous value, and with no flag bytes none of the
						// nine flags change.
						if ((FirstBatch!=null?FirstBatch.length:0)>=3)
						{
							if (((short)FirstBatch[2 ]&(short)128 )!=128)
								FDecipherOnly = false;
							else
								FDecipherOnly = true;
						}
					}
				}
			}
		}
		finally
		{
			Object[] TagRef = new Object[] {Tag};
			SBUtils.freeAndNil(TagRef);
			Tag = (TElASN1ConstrainedTag)TagRef[0];
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
