/*
 * In-memory certificate store that keeps, with each added certificate, the outcome of an earlier
 * validation. add stores a copy as a TElX509CachedCertificate carrying one validation result, not
 * the certificate object it was passed, and does so under the storage's shared write lock.
 */
package obnorix.Base;

import java.util.Date;

public class TElCacheCertStorage extends TElMemoryCertStorage
{

	/**
	 * Selects which clone call add makes. When true, add clones with false and then gives the copy
	 * this storage's crypto provider manager, if one is set; when false, add clones with null.
	 */
	protected  boolean FPreserveOriginalCryptoProvider = false;
	static{
		fpc_init_typed_consts_helper();
	}

	public  TElCacheCertStorage()
	{
		super();
	}

	public  TElCacheCertStorage(TSBBaseObject Owner)
	{
		super();
	}

	public static boolean isReadOnly(Class storageClass)
	{
		return TElMemoryCertStorage.isReadOnly(storageClass);
	}

	public static boolean isReadOnly__fpcvirtualclassmethod__(Class storageClass)
	{
		return TElMemoryCertStorage.isReadOnly__fpcvirtualclassmethod__(storageClass);
	}

	public final  void add(TElX509Certificate certificate, Date verificationMoment, TSBCertificateValidity validity, int reason, TElX509CertificateValidator certValidator)
	{
		TElX509CachedCertificate cachedCert;
		TElX509CertificateValidationResult vr;

		// A null certificate is ignored and leaves the chain flag untouched.
		if (certificate != null)
		{
			// Chains are marked for rebuild before the lock is taken.
			FRebuildChains = true;
			FSharedResource.waitToWrite();
			try
			{
				cachedCert = (TElX509CachedCertificate)(new TElX509CachedCertificate(null));
				if (!FPreserveOriginalCryptoProvider)
					certificate.clone(cachedCert, null);
				else
				{
					certificate.clone(cachedCert, false);

					if (FCryptoProviderManager != null)
					cachedCert.setCryptoProviderManager(FCryptoProviderManager);
				}

				// The result records the given moment, validity and reason as passed in, without
				// running certValidator. The copy's chain is cleared so that it carries none over
				// from the source.
				vr = (TElX509CertificateValidationResult)(new TElX509CertificateValidationResult(certValidator));
				vr.setLastValidatedTime(verificationMoment);
				vr.setValidity(validity);
				vr.setReason(reason);
				cachedCert.setChain(null);
				cachedCert.addValidationResult(vr);
				FCertificateList.add_2(cachedCert);
			}
			finally
			{
				FSharedResource.done();
			}

		}

	}

	public boolean getPreserveOriginalCryptoProvider()
	{
		return FPreserveOriginalCryptoProvider;
	}

	public void setPreserveOriginalCryptoProvider(boolean value)
	{
		FPreserveOriginalCryptoProvider = value;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}


}
