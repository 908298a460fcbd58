/*
 * Converts between the reason-code extension's DER ENUMERATED value and FReason, which holds a
 * power-of-two flag, plus a separate remove-from-CRL flag tied to code 8. clear resets both,
 * getValue encodes them, and setValue decodes through reasonTable.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElReasonCodeCRLExtension extends TElCustomExtension
{
	static int[] reasonTable = new int[11];
	static
	{
		ArrayHelper.initFromString("", reasonTable, 11);
	}

	int FReason;
	boolean FRemoveFromCRL;

	@Override
	public void clear()
	{
		FReason = 1;
		FRemoveFromCRL = false;
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_REASONCODE);
	}

	public int getReason()
	{ return FReason; }

	public boolean getRemoveFromCRL()
	{ return FRemoveFromCRL; }

	@Override
	public byte[] getValue()
	{
		byte [] result = new byte[0];
		byte reason = 0;

		// Maps flags to codes, for example 16 becomes 4 and 1024 becomes 10. A value of 1 or any
		// value not listed gives 0.
		if (!FRemoveFromCRL)
		{
			if (FReason >= 2)
			{
				if (FReason == 2)
					reason = 1;
			 	else if (FReason == 4)
			    	reason = 2;
			 	else if (FReason == 8)
			    	reason = 3;
			 	else if (FReason == 16)
			    	reason = 4;
			 	else if (FReason == 32)
			    	reason = 5;
			 	else if (FReason == 64)
			    	reason = 6;
			 	else if (FReason == 256)
			    	reason = 8;
			 	else if (FReason == 512)
			    	reason = 9;
			 	else if (FReason == 1024)
			    	reason = 10;
			}
		}
		else
			reason = 8;
		
		// For FReason 16 the output is 10, 1, 4.
		result = (byte[])ArrayHelper.setLength(result, new byte[3], false, true);
		result[0] = (byte)10; // ENUMERATED
		result[1] = (byte)1; // len
		result[2] = (byte)reason;

		return result;
	}

	@Override
	public void setOID(byte[] value)
	{}
	
	public void setReason(int value)
	{ FReason = value; }

	public void setRemoveFromCRL(boolean value)
	{ FRemoveFromCRL = value; }

	@Override
	public void setValue(byte[] value)
	{
		super.setValue(value);

		// Reset first, so input that cannot be parsed leaves FReason at 1.
		FReason = 1;

		if ((value != null) && (value.length > 2) && ((value[0] & 0xFF) == 10))
		{
			int reason;

			if ((value[1] & 0xFF) < 1)
				reason = 0;
			else
				reason = value[2] & 0xFF;

			// Codes above 10 keep FReason at 1 and clear the remove flag. Code 8 sets that flag,
			// and other codes leave it as it was.
			if (reason > 10)
			  	FRemoveFromCRL = false;
			else
			{
				FReason = reasonTable[reason];
				if (reason == 8)
					FRemoveFromCRL = true;
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	static
	{
	fpc_init_typed_consts_helper();
	};
}
