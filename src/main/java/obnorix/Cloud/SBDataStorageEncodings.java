/*
 * Holds a single byte-array identifier, SB_OID_ELDOS_ENCINFO_ZLIB, which the static block fills
 * through internalInitialize when the class loads and internalFinalize resets without replacing
 * the object.
 */
package obnorix.Cloud;

import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.TByteArrayConst;

public final class SBDataStorageEncodings 
{
	static TByteArrayConst SB_OID_ELDOS_ENCINFO_ZLIB = new TByteArrayConst();
	 
	private static final void SBDATASTORAGEENCODINGS_$$_finalize_implicit()
	{
	}

	public final static void internalFinalize()
	{
		TByteArrayConst.assign((byte [])null).fpcDeepCopy(SB_OID_ELDOS_ENCINFO_ZLIB);
	}

	public final static void internalInitialize()
	{
		ByteArrayConstFactory.createConst("").
		fpcDeepCopy(SB_OID_ELDOS_ENCINFO_ZLIB);
	}

	static
	{
		internalInitialize();
	}

}
