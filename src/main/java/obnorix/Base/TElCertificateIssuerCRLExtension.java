/*
 * Holds a CRL certificate-issuer extension as parsed general names and rebuilds the encoded value
 * from those names on demand. setValue parses incoming bytes into the names, getValue re-encodes
 * them, and the OID is fixed by the type.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElCertificateIssuerCRLExtension  extends TElCustomExtension 
{

	TElGeneralNames FIssuer;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCertificateIssuerCRLExtension()
	{
		super();
		FIssuer = new TElGeneralNames();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
	
	@Override
	public void Destroy()
	{
		Object[] issuerRef = {FIssuer};
		SBUtils.freeAndNil(issuerRef);
		FIssuer = (TElGeneralNames)issuerRef[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		FIssuer.clear();
	}
	
	public TElGeneralNames getIssuer()
	{
		return FIssuer;
	}
	
	@Override
	public byte[] getOID()
	{
		// A fresh array is built from the constant on each call; setOID below ignores its
		// argument, so copying an OID in never changes this value.
		return TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_CERTIFICATEISSUER);
	}
	
	/**
	 * Encodes in two passes: the empty-buffer pass reports the needed size, then a buffer of that
	 * size is filled and trimmed to the size the second pass reports.
	 */
	@Override
	public byte[] getValue()
	{
		byte[] result = null;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FIssuer.saveToTag(tag);
			result = new byte[0];
			byte[][] resultRef = new byte[1][];
			ArrayHelper.initElement(resultRef, 0);
			resultRef[0] = result;
			int[] finalSize = new int[1];
			// first pass with an empty buffer only asks for the required size
			int[] requiredSize = {0};
			tag.saveToBuffer(resultRef, requiredSize);
			finalSize[0] = requiredSize[0];
			result = (byte[])ArrayHelper.copyArray(resultRef[0], new byte[requiredSize[0]], false, true);
			byte[][] bufferRef = new byte[1][];
			ArrayHelper.initElement(bufferRef, 0);
			bufferRef[0] = result;
			tag.saveToBuffer(bufferRef, finalSize);
			result = (byte[])ArrayHelper.copyArray(bufferRef[0], new byte[finalSize[0]], false, true);
		}
		finally
		{
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag)tagRef[0];
		}
		return result;
	}
	
	@Override
	public void setOID(byte[] value)
	{
	}
	
	/**
	 * Keeps the raw bytes through the base class and reloads the names only when the buffer
	 * decodes and its first field is constructed; otherwise the previous names remain.
	 */
	@Override
	public void setValue(byte[] value)
	{
		super.setValue(value);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tag.loadFromBuffer(value) && (tag.getCount() >= 1))
			{
				if (tag.getField(0).getIsConstrained())
					FIssuer.loadFromTag((TElASN1ConstrainedTag)tag.getField(0), false);
			}
		}
		finally
		{
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag)tagRef[0];
		}
	}
	
}
