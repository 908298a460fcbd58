/*
 * Keeps a list of certificate types as one byte each, the type's ordinal, and that byte array is
 * also the extension payload. getExtensionData returns the bytes through cloneArray, and
 * setExtensionData rebuilds the list from a payload the same way. addCertType, delCertType,
 * setCertType and clearCertTypes edit the array, and every reader maps a byte back through
 * TElSSLCertificateType.fpcValueOf. getBaseCertType picks the first stored type, so insertion
 * order matters.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCertificateTypeRequest extends TElCustomSSLExtension
{     

	/**
	 * Readers treat null the same as an empty array when counting types.
	 */
	byte[] FCertTypes = new byte [0];
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	@Override
	public EnumSet getTLS13SupportedDispositions() { EnumSet result = EnumSet.noneOf(obnorix.SSL.TSBSSLExtensionDisposition.class);{
	EnumSet allowed = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000"); EnumSet replacement = allowed; result.clear(); result.addAll(replacement);}return result; }
	public final void  addCertType(obnorix.SSL.TElSSLCertificateType certType)
	{
		// Adding a type that is already present leaves the array unchanged, so addCertType never
		// creates duplicates.
		if (checkCertType (certType)) return;    
		  int i = 0;
		// The array gets one more slot and the new ordinal goes in the last one, so types keep the
		// order they were added in; e.g. [0,2] plus ordinal 1 gives [0,2,1].
		FCertTypes = (byte[]) ArrayHelper.resizeArray(FCertTypes, new byte[(FCertTypes == null ? 0 : FCertTypes .length) + 1], false, true);
		// Only the low 8 bits of the ordinal are stored, matching the one-byte-per-type payload.
		i = certType .fpcOrdinal() & 0xFF;
		FCertTypes [FCertTypes .length - 1] = (byte)(i);
	}
	
	@Override
	public void  assign(obnorix.SSL.TElCustomSSLExtension source) throws EConvertError
	{
		  int i = 0;
		if (! (source instanceof TElCertificateTypeRequest))
			throw new EConvertError ("Invalid object type");
	
		super.assign (source);
		// The array is sized to the source's count first, so setCertType's index check passes for
		// every i in the loop.
		FCertTypes = (byte[]) ArrayHelper.resizeArray(FCertTypes, new byte[((TElCertificateTypeRequest)source).getCertTypesCount()], false, true);
		{ i = 0; int stop = FCertTypes .length - 1;
			for ( ; i <= stop; i++)
				setCertType(i, ((TElCertificateTypeRequest)(source)).getCertType(i));
		}
	}
	
	public final boolean  checkCertType(obnorix.SSL.TElSSLCertificateType certType)
	{
		boolean result = false;
		  int i = 0;
		{ i = 0; int stop = (FCertTypes == null ? 0 : FCertTypes .length) - 1;
			for ( ; i <= stop; i++)
			{
				// Both sides are compared as ordinals, with the stored byte mapped back to a type
				// first; an empty or null array yields false.
				if (certType .fpcOrdinal() == TElSSLCertificateType.fpcValueOf(FCertTypes [i] & 0xFF).fpcOrdinal())
				{
					result = true;
					break;
				}
			}
		}
	
		return result;
	}
	
	public final void  clearCertTypes()
	{
		FCertTypes = new byte [0];
	}
	@Override
	public void  Destroy()
	{
		// releaseArray takes a one-element holder so it can replace the reference, and the field
		// is read back from the holder afterwards.
		byte[][] ref = new byte[1][];
		ArrayHelper.initElement(ref, 0);
		ref[0] = FCertTypes;
		SBUtils.releaseArray (ref);
		FCertTypes = ref[0];
		clear ();
		super.Destroy();
	}
	
	public final void  delCertType(obnorix.SSL.TElSSLCertificateType certType)
	{
		// Removing an absent type does nothing, and this early return guarantees that the search
		// loop below finds a match.
		if (! checkCertType(certType)) return;    
		  int i = 0;
		for (i = 0; i <= FCertTypes .length - 1; i++)
		{
			// Stops at the first matching byte, so only one entry is removed even if
			// setExtensionData stored duplicates.
			if ((TElSSLCertificateType.fpcValueOf(( int)(FCertTypes [i] & 0xFF))).fpcOrdinal() == (certType .fpcOrdinal())) break;
		}
	
		// Later bytes shift one place left and the array is then cut by one; e.g. deleting the
		// middle entry of [0,1,2] gives [0,2,2], then [0,2].
		for (int i1 = i + 1, stop1 = FCertTypes .length - 1; i1 <= stop1; i1++)
		{
			FCertTypes [i1 - 1] = (byte)(FCertTypes [i1] & 0xFF);
		}
	
		FCertTypes = (byte[]) ArrayHelper.resizeArray(FCertTypes, new byte[FCertTypes .length - 1], false, true);
	}
	
	public final obnorix.SSL.TElSSLCertificateType  getBaseCertType()
	{
		TElSSLCertificateType result = obnorix.SSL.TElSSLCertificateType.ctX509;
		// Falls back to ctX509 when the extension is disabled or holds no types; otherwise the
		// first stored type wins.
		if (getEnabled() && (FCertTypes != null) && (FCertTypes .length != 0)) result = obnorix.SSL.TElSSLCertificateType.fpcValueOf(( int)(0xFF & FCertTypes [0]));
		return result;
	}

	public final obnorix.SSL.TElSSLCertificateType  getCertType(int Index)
	{
		TElSSLCertificateType result = obnorix.SSL.TElSSLCertificateType.ctX509;
		// Only the upper bound is tested, so a negative index gets past this check and fails at
		// the array access with ArrayIndexOutOfBoundsException.
		if ((FCertTypes == null ? 0 : FCertTypes .length) <= Index) throw new EElSSLError ("Certificate type number out of index!");    
		result = obnorix.SSL.TElSSLCertificateType.fpcValueOf(( int)(0xFF & FCertTypes [Index]));
		return result;
	}

	public final int  getCertTypesCount()
	{
		int result = 0;
		result = FCertTypes == null ? 0 : FCertTypes .length;
		return result;
	}
	@Override
	public byte[] getExtensionData() { byte[] result = null; 
		// The payload is the raw type bytes, one per type, with no length prefix.
		result = SBBufferUtils.cloneArray (FCertTypes); 
	return result; }
	@Override
	public int getExtensionType() { int result = 0;
		result = super.getExtensionType();
		// Any type other than 0x13, 0x14 or 0x09 is reported as 0x09; e.g. a stored 0x05 gives
		// 0x09.
		if ((result != 0x13) && (result != 0x14) && (result != 0x09)) result = 0x09;
		return result; }
	@Override
	public boolean getSupportedByTLS10() { boolean result = false;
		result = true;
		return result; }
	@Override
	public boolean getSupportedByTLS13() { boolean result = false;
		result = true;
		return result; }
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest() { boolean result = false;
		result = false;
		return result; }
	@Override
	public obnorix.SSL.TSBSSLExtensionDisposition getTLS13Disposition() { TSBSSLExtensionDisposition result = null;
		result = TSBSSLExtensionDisposition.tedClientHello;
		return result; }

	public final void  setCertType(int Index, obnorix.SSL.TElSSLCertificateType value)
	{
		if ((FCertTypes == null ? 0 : FCertTypes .length) <= Index) throw new EElSSLError ("Certificate type number out of index!");
		FCertTypes [Index] = (byte)((value .fpcOrdinal() & 0xFF));
	}
	@Override
	public void  setExtensionData(byte[] value)
	{
		super.setExtensionData (value);
		// The type list is rebuilt from the payload bytes, one type per byte, after the base class
		// has been given the same array.
		FCertTypes = SBBufferUtils.cloneArray (value);
	}
	public static void  fpc_init_typed_consts_helper()
	{
	    // Do nothing
	}    

}
