/*
 * Provides a non-critical attribute-certificate extension with the no-revocation-available OID,
 * whose value is always an encoded ASN.1 NULL.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElNoRevocationExtension extends TElACExtension 
{
	public TElNoRevocationExtension()
	{
		super();
		FCritical = false;
		FOID = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_NO_REV_AVAIL);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public byte[] getValue()
	{
		byte[] result = new byte[0];
		TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
		try 
		{
			// Each call builds a new NULL tag with empty content.
			Tag.setTagId((byte)SBASN1Tree.SB_ASN1_NULL);
			Tag.setContent(SBUtils.emptyArray());
			byte[][] bsw = new byte[1][];
			int[] isw = new int[1];
			ArrayHelper.prepareElement(bsw, 0);
			bsw[0] = result;
			isw[0] = 0;
			// first pass determines the required size, second pass writes the data
			Tag.saveToBuffer(bsw, isw);
			// After the sizing pass isw[0] holds the needed length, so the buffer is grown to it
			// before the second write.
			result = (byte[])ArrayHelper.resizeArray(bsw[0], new byte[isw[0]], false, true);
			byte[] buf = result;
			ArrayHelper.prepareElement(bsw, 0);
			bsw[0] = buf;
			Tag.saveToBuffer(bsw, isw);
			// Trims the written buffer to the length now in isw[0].
			result = (byte[])ArrayHelper.resizeArray(bsw[0], new byte[isw[0]], false, true);
		} 
		finally 
		{
			Object[] ojt = new Object[1];
			ojt[0] = Tag;
			SBUtils.freeAndNil(ojt);
			Tag = (TElASN1SimpleTag)ojt[0];
		}
		return result;
	}

}
