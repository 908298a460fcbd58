/*
 * Swaps the plain S/MIME part handler for a CAdES-aware one in the MIME handler registry, and
 * holds CAdES error codes, message texts and a certificate-copy helper. initialize runs
 * internalInitialize only once, while internalFinalize removes the CAdES handler again.
 * addCertificate fills a one-slot output array.
 */
package obnorix.SMIME.CAdES;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.MIME.SBMIME;
import obnorix.SMIME.TElMessagePartHandlerSMime;

public final class SBSMIMECAdES
{
	
	/* package */static boolean Initialized;
	
	public static final int SB_SMIME_ERROR_CADES_BASE = 82176;

	public static final int SB_SMIME_ERROR_NO_CADESREVOCATION_INFO = SB_SMIME_ERROR_CADES_BASE + 1;
    
    /* package */static final String SDecodeMessageErrOutSize = "Failed to decrypt message: cannot calculate destination buffer size";
	
	/* package */static final String SDecodeMessageErrorCode = "Message decryption error code: %d";
	
	/* package */static final String SDecodeNotFindCertificate = "Certificate needed to decode the message was not found";
	
	/* package */static final String SNotDefinedCertStorage = "Certificate storage not specified or the storage is empty";

	/**
	 * ACertStorages works as an output slot, and only index 0 is used. That slot gets a memory
	 * storage on the first valid copy. A null source or an out-of-range index leaves the array
	 * untouched.
	 */
	public static final void addCertificate(TElCustomCertStorage[] ACertStorages, TElCustomCertStorage CertStorage, int CertIndex)
	{
		if ((CertStorage != null) && (CertIndex >= 0) && (CertStorage.getCount() > CertIndex))
		{
			if (ACertStorages[0] == null)
			{
				ACertStorages[0] = new TElMemoryCertStorage(null);
			}
			ACertStorages[0].add(CertStorage.getCertificate(CertIndex), true);
		}
	}

	public static final void initialize()
	{
		if (!Initialized)
		{
			internalInitialize();
			// The flag is set only after internalInitialize returns, so if registration throws, a
			// later call tries again.
			Initialized = true;
		}
	}

	public static final void internalFinalize()
	{
		SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerSMimeCAdES.class);
	}

	public static final void internalInitialize()
	{
		// The plain handler is removed before the CAdES one is added, so the registry holds the
		// CAdES handler in its place.
		SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerSMime.class);
		SBMIME.RegisteredMessagePartHandlers.addHandler(TElMessagePartHandlerSMimeCAdES.class);
	}
	
	public SBSMIMECAdES() { }

}
