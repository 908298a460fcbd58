/*
 * Models an alternative-name certificate extension whose body is a TElGeneralNames list. When no
 * OID was set, the issuerAltName flag picks which of the two alternative-name OIDs getOID reports,
 * and setOID accepts only those two. getValue returns stored raw bytes when present and otherwise
 * encodes FContent. setValue parses the bytes back into FContent.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElAlternativeNameExtension extends TElCustomExtension
{
	protected TElGeneralNames FContent;
	protected boolean FIssuerAltName;
	
	public TElAlternativeNameExtension(boolean issuerAltName)
	{
		super();
		FContent = new TElGeneralNames();
		FIssuerAltName = issuerAltName;
	}
	
	/**
	 * With this constructor FContent starts as an empty list and the flag stays false.
	 */
	public TElAlternativeNameExtension()
	{
		super();
		FContent = new TElGeneralNames();
	}
	
	@Override
	public void Destroy()
	{
		Object[] holder = {FContent};
		SBUtils.freeAndNil(holder);
		FContent = (TElGeneralNames)holder[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		Object[] holder = {FContent};
		SBUtils.freeAndNil(holder);
		FContent = (TElGeneralNames)holder[0];
		// The old list is freed and replaced, so references taken earlier from getContent no
		// longer point at the current content.
		FContent = new TElGeneralNames();
	}
	
	public TElGeneralNames getContent()
	{
		
		return FContent;
	}
	
	@Override
	public byte[] getOID()
	{
		byte[] result = null;
		
		result = new byte[0];
		// An OID that was stored explicitly wins over the one derived from the flag.
		if ((FOID != null) && (FOID.length > 0))
		{
			result = SBBufferUtils.cloneArray(FOID);
		}
		else 
		{
			if (!FIssuerAltName)
			{
				result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME);
			}
			else 
			{
				result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME);
			}
		}
		return result;
	}
	
	@Override
	public byte[] getValue()
	{
		byte[] result = null;
		
		result = new byte[0];
		if ((FValue != null) && (FValue.length > 0))
		{
			result = SBBufferUtils.cloneArray(FValue);
		}
		else 
		{
			TElASN1ConstrainedTag Tag = null;
			byte[][] buffer = new byte[1][];
			ArrayHelper.initByteArrays(buffer, 0);
			buffer[0] = result;
			int[] size = new int[1];
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				FContent.saveToTag(Tag);
				buffer[0] = result;
				size[0] = 0;
				// the first call only reports the required size
				Tag.saveToBuffer(buffer,size);
				result = buffer[0];
				// The buffer is then sized to the reported length, the second call writes the
				// encoding, and the result is trimmed to the final size.
				buffer[0] = (byte[])(ArrayHelper.copyArray(buffer[0],new byte[size[0]],false,true));
				Tag.saveToBuffer(buffer,size);
				result = (byte[])(ArrayHelper.copyArray(buffer[0],new byte[size[0]],false,true));
			}
			finally
			{
				Object[] holder = {Tag};
				SBUtils.freeAndNil(holder);
				Tag = (TElASN1ConstrainedTag)(holder[0]);
				Tag = null;
			}
		}
		return result;
	}
	
	@Override
	public void setOID(byte[] value)
	{
		
		// Any other OID is ignored and FOID keeps its old value.
		if (SBBufferUtils.compareContent(value, SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME) || SBBufferUtils.compareContent(value, SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME))
		{
			FOID = SBBufferUtils.cloneArray(value);
		}
	}
	
	@Override
	public void setValue(byte[] value)
	{
		TElASN1ConstrainedTag Tag = null;
		
		super.setValue(value);
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The bytes must decode to exactly one top-level field of type 48 that is constrained.
			// Otherwise raiseInvalidExtensionError is called and FContent is left unchanged.
			if ((!Tag.loadFromBuffer(value)) || (Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)48, true)))
			{
				raiseInvalidExtensionError();
				return;
			}
			FContent.loadFromTag((TElASN1ConstrainedTag)(Tag.getField(0)),false);
		}
		finally
		{
			Object[] holder = {Tag};
			SBUtils.freeAndNil(holder);
			Tag = (TElASN1ConstrainedTag)(holder[0]);
			Tag = null;
		}
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
