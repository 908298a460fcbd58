/*
 * Holds process-wide certificate validation settings: store bitmask flags, numeric error codes,
 * and a set of shared objects created on first use. These are a validator template, a certificate
 * cache, in-memory stores for blocked, known and trusted certificates, CRL and OCSP stores, and a
 * CTL manager. Every getter for them checks its static field, then checks again under the SBUtils
 * global lock before creating and registering the object, so callers should use the getters rather
 * than the fields. Small helpers pick between two PKI source values, merge chain validation result
 * lists, and build log text for certificates, booleans and cross-certification strategies.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBCertValidator 
{
	/**
	 * The four system store flags are distinct single bits (1, 2, 4, 8), so they can be OR-ed into
	 * one mask and tested separately.
	 */
	public static final byte SB_SYSTEMSTORE_APPLE = 2;

	/**
 	 * A SystemStore bitmask for Java-defined keys/certs.
 	 */
	public static final byte SB_SYSTEMSTORE_JAVA = 4;

	/**
 	 * A SystemStore bitmask for Linux OS keys/certs.
 	 */
	public static final byte SB_SYSTEMSTORE_LINUX = 8;

	/**
 	 * A SystemStore bitmask for Windows keys/certs.
 	 */
	public static final byte SB_SYSTEMSTORE_WINDOWS = 1;

	/**
 	 * Base value for CRL validation error codes.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_BASE = 1000;

	/**
 	 * Certificate has been revoked according to this CRL.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_CERT_REVOKED = 1005;

	/**
 	 * CRL checker was unable to retrieve any CRLs.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_NO_CRLS_RETRIEVED = 1004;

	/**
 	 * CRL retriever is not specified.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_NO_RETRIEVER = 1002;

	/**
 	 * CRL retriever has failed.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_RETRIEVER_FAILED = 1003;

	/**
 	 * CRL validation logic has failed.
 	 */
	public static final short SB_VALIDATOR_CRL_ERROR_VALIDATION_FAILED = 1001;

	/**
 	 * Base value for CTL error codes.
 	 */
	public static final short SB_VALIDATOR_CTL_ERROR_BASE = 2100;

	/**
 	 * Failed to load CTL.
 	 */
	public static final short SB_VALIDATOR_CTL_ERROR_FAILED_TO_LOAD_CTL = 2101;

	/**
 	 * Base value for OCSP validation error codes.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_BASE = 2000;

	/**
 	 * Certificate has been revoked according to this OCSP response.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_CERT_REVOKED = 2005;

	/**
 	 * OCSP client has failed.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_CLIENT_FAILED = 2003;

	/**
 	 * OCSP checker was unable to retrieve a correct OCSP response.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_INVALID_RESPONSE = 2004;

	/**
 	 * OCSP service is not specified.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_NO_CLIENT = 2002;

	/**
 	 * OCSP validation logic has failed.
 	 */
	public static final short SB_VALIDATOR_OCSP_ERROR_VALIDATION_FAILED = 2001;

	static final String SB_CTL_MICROSOFT = "http://ctldl.windowsupdate.com/msdownload/update/v3/static/trustedr/en/";

	/**
	 * PEM text with CRLF line breaks, kept as one literal so it can be parsed straight from a
	 * string.
	 */
	static final String SB_CTL_MICROSOFT_ROOT = "-----BEGIN CERTIFICATE-----\r\nMIIF7TCCA9WgAwIBAgIQKMw6Jb+6RKxEmptYa0M5qjANBgkqhkiG9w0BAQsFADCB\r\niDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCldhc2hpbmd0b24xEDAOBgNVBAcTB1Jl\r\nZG1vbmQxHjAcBgNVBAoTFU1pY3Jvc29mdCBDb3Jwb3JhdGlvbjEyMDAGA1UEAxMp\r\nTWljcm9zb2Z0IFJvb3QgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IDIwMTAwHhcNMTAw\r\nNjIzMjE1NzI0WhcNMzUwNjIzMjIwNDAxWjCBiDELMAkGA1UEBhMCVVMxEzARBgNV\r\nBAgTCldhc2hpbmd0b24xEDAOBgNVBAcTB1JlZG1vbmQxHjAcBgNVBAoTFU1pY3Jv\r\nc29mdCBDb3Jwb3JhdGlvbjEyMDAGA1UEAxMpTWljcm9zb2Z0IFJvb3QgQ2VydGlm\r\naWNhdGUgQXV0aG9yaXR5IDIwMTAwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIK\r\nAoICAQC5CJ4o5OTsBk5QaLNBxXvrrraOr4G6IkQfZTRpTL5wQBfyFnvief2G7Q05\r\n9BuorZKQHss9do9a2bWREC48BY2KbSRU5x/tVq2DtFCcFaUXdIhZIPwIxYR202jU\r\nbyh4zly481CQRP/jY1++oZoslhUE1gf+HoQh4EIxEcQoNpTPUKRinsnWq3EAslsM\r\n5pbUCiSW9f/G1bcb18u3IWKvEtyhXTfjGvsaRpjAm8DnYx8qCJMCfh5qjvKfGInk\r\nIoWisYRXQP/1DthvnO3iRTEBzRfpf7CBReOqIUAmoXKqp088AQV+7oNYsV4GY5li\r\nkXiCtw2TDCRqtBvbJ+xflQQ/k0ow9ZcYs6f5GaeTMx0ByNsiUlzXJclG+aL7h1lD\r\nvptisY0thkQaRqx4YX4wCfquicRBKiJmA5E5RZzHiwyoyg0v+1LqDPdjMyOd/rAf\r\nrWfWp1ADxgRwY7UssYZaQ7f7rvluKW4hIUEmBozJw+6wwoWTobmF2eYybEtMP9Zd\r\no+W1nXfDnMBVt3QA47g4q4OXUOGaQiQdxsCjMNEaWshSNPdz8ccYHzOteuzLQWDz\r\nI5QgwkhFrFxRxi6AwuJ3Fb2Fh+02nZaR7gC1o3Dsn+ONgGiDdrqvXXBSIhbiZvu6\r\ns8XC9z4vd6bK3sGmxkhMwzdRI9Mn17hOcJbwoUR2r3jPmuFmEwIDAQABo1EwTzAL\r\nBgNVHQ8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQU1fZWy4/oolxi\r\naNE9lJBb186aGMQwEAYJKwYBBAGCNxUBBAMCAQAwDQYJKoZIhvcNAQELBQADggIB\r\nAKylloy/u66m9tdxh0MxVoj9HDJxWzW31PCR8q834hTx8wImBT4WFH8UurhP+4my\r\nsufUCcxtuVs7ZGVwZrfysVrfGgLz9VG4Z215879We+SEuSsem0CcJjT5RxiYadgc\r\n17bRv49hwmfEte9gQ44QGzZJ5CDKrafBsSdlCfjN9Vsq0IQz8+8f8vWcC1iTN6B1\r\noN5y3mx1KmYi9YwGMFafQLkwqkB3FYLXi+zA07K9g8V3DB6urxlToE15cZ8PrzDO\r\nZ/nWLMwiQXoH8pdCGM5ZeRBV3m8Q5Ljag2ZAFgloI1uXLiaaArtXjMW4umliMoCJ\r\nnqH9wJJ8eyszGYQqY8UAaGL6n0eNmXpFOqfp7e5pQrXzgZtHVhB7/HA2hBhz6u/5\r\nl02eMyPdJgu6Krc/RNyDJ/+9YVkrEbfKT9vFiwwcMa4y+Pi5Qvd/3GGadrFaBOER\r\nPWZFtxhxvskkhdbz1LpBNF0SLSW5jaYTSG1LsAd9mZMJYYF0VyaKq2nj5NnHiMwk\r\n2OxSJFwevJEU4pbe6wrant1fs1vb1ILsxiBQhyVAOvvH7s3+M+Vuw4QJVQMlOcDp\r\nNV1lMaj2v6AJzSnHszYyLtyV84PBWs+LjfbqsyH4pO0eMQ62TBGrYAukEiMiF6M2\r\nZIKRBBLgq28ey1AFYbRA/1mGcdHVM2l8qXOKONdkDPFp\r\n-----END CERTIFICATE-----\r\n";

	static final String SFailedToLoadCTL = "Failed to load CTL";

	public static boolean G_IgnoreExpiredMSCTLSigningCert = false;

	/**
	 * Returns the smaller non-zero argument, treating zero as absent: (3, 1) gives 1, (2, 0) gives
	 * 2, (0, 5) gives 5, and (0, 0) gives 0.
	 */
	public static final short selectBestPKISource(
		short AS1,
		short AS2)
	{
		short RV = 0;

		RV = AS1;
		if (RV == 0)
		{
			RV = AS2;
		}
		else
		{
			// AS2 replaces AS1 only when it is set and strictly smaller, so on a tie (4, 4) the
			// result is AS1.
			if ((RV > AS2) && (AS2 != 0))
			{
				RV = AS2;
			}
			else
			{
				RV = AS1;
			}
		}

		return RV;
	}

	/**
	 * These shared stores start null and are created by their getters on first call, so reading a
	 * field directly can give null.
	 */
	static TElMemoryCertStorage G_EnvBlockedCertificates = null;

	static TElMemoryCertStorage G_EnvKnownCertificates = null;

	static TElOCSPResponseStorage G_EnvKnownOCSPs = null;

	static TElMemoryCRLStorage G_EnvKnownCRLs = null;

	static TElCacheCertStorage G_CertCache = null;

	static volatile TElX509CertificateValidator G_CertValidatorTpl = null;

	/**
	 * Read only when the validator template is first built, so changing it afterwards does not
	 * affect a template that already exists.
	 */
	public static boolean G_UseSharedSystemStorages = true;

	public static boolean G_UseLegacyAdESValidation = false;

	public static final TElX509CertificateValidator getCertificateValidatorTpl()
	{
		TElX509CertificateValidator result = null;

		// The unlocked check avoids taking the global lock once the template exists; the second
		// check under the lock stops two threads that both saw null from building two templates.
		if (G_CertValidatorTpl == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_CertValidatorTpl == null)
				{

					TElX509CertificateValidator tpl = new TElX509CertificateValidator();
					SBUtils.registerGlobalObject(tpl);

					// A failure to set up the shared storages is only logged, never rethrown, so
					// the template is still published and returned even without those storages.
					if (G_UseSharedSystemStorages)
					{
						try
						{
							tpl.initializeAndroidStorages();
						}
						catch (java.lang.Exception vExceptNoTCHandler)
						{
							java.lang.Exception E = vExceptNoTCHandler;
							// The warning is written only when a dumper is installed and its level
							// ordinal is above zero.
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlWarning, "Base", "SBCertValidator", "", "GetCertificateValidatorTpl", E);
							}
						}
					}
					// The template is stored in the volatile field only after setup, so a thread
					// reading it without the lock sees either null or the finished object.
					G_CertValidatorTpl = tpl;

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_CertValidatorTpl;

		return result;
	}

	public static final TElCacheCertStorage getCertificateCache()
	{
		TElCacheCertStorage result = null;

		// Same double-checked pattern as the validator template: unlocked test, then a retest
		// under the global lock before creating and registering the cache.
		if (G_CertCache == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_CertCache == null)
				{

					G_CertCache = new TElCacheCertStorage();
					SBUtils.registerGlobalObject(G_CertCache);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_CertCache;

		return result;
	}

	public static final TElMemoryCertStorage getEnvBlockedCertificates()
	{
		TElMemoryCertStorage result = null;

		if (G_EnvBlockedCertificates == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_EnvBlockedCertificates == null)
				{

					// The blocked, known and trusted certificate stores are three separate
					// instances, so adding a certificate to one leaves the others unchanged.
					G_EnvBlockedCertificates = new TElMemoryCertStorage(null);
					SBUtils.registerGlobalObject(G_EnvBlockedCertificates);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_EnvBlockedCertificates;

		return result;
	}

	public static final TElMemoryCertStorage getEnvKnownCertificates()
	{
		TElMemoryCertStorage result = null;

		if (G_EnvKnownCertificates == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_EnvKnownCertificates == null)
				{

					G_EnvKnownCertificates = new TElMemoryCertStorage(null);
					SBUtils.registerGlobalObject(G_EnvKnownCertificates);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_EnvKnownCertificates;

		return result;
	}

	public static final TElOCSPResponseStorage getEnvKnownOCSPs()
	{
		TElOCSPResponseStorage result = null;

		if (G_EnvKnownOCSPs == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_EnvKnownOCSPs == null)
				{

					G_EnvKnownOCSPs = new TElOCSPResponseStorage();
					SBUtils.registerGlobalObject(G_EnvKnownOCSPs);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_EnvKnownOCSPs;

		return result;
	}

	public static final TElMemoryCRLStorage getEnvKnownCRLs()
	{
		TElMemoryCRLStorage result = null;

		if (G_EnvKnownCRLs == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_EnvKnownCRLs == null)
				{

					G_EnvKnownCRLs = new TElMemoryCRLStorage();
					SBUtils.registerGlobalObject(G_EnvKnownCRLs);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_EnvKnownCRLs;

		return result;
	}

	static TElMemoryCertStorage G_EnvTrustedCertificates = null;

	public static final TElMemoryCertStorage getEnvTrustedCertificates()
	{
		TElMemoryCertStorage result = null;

		if (G_EnvTrustedCertificates == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_EnvTrustedCertificates == null)
				{

					G_EnvTrustedCertificates = new TElMemoryCertStorage(null);
					SBUtils.registerGlobalObject(G_EnvTrustedCertificates);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_EnvTrustedCertificates;

		return result;
	}

	static TElCTLManager G_CTLManager = null;

	public static final TElCTLManager getCTLManager()
	{
		TElCTLManager result = null;

		if (G_CTLManager == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_CTLManager == null)
				{

					G_CTLManager = new TElCTLManager();
					SBUtils.registerGlobalObject(G_CTLManager);

				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_CTLManager;

		return result;
	}

	/**
	 * Copies each source entry's certificate, validity moment, validity, reason, trusted and
	 * continue flags into a new destination entry, then copies its validation stack items one by
	 * one into that entry.
	 */
	public static final void appendResults(
		TElX509ChainEntryValidationResultList SrcList,
		TElX509ChainEntryValidationResultList DestList)
	{
		int I = 0;
		int I2 = 0;
		int I3 = 0;
		// the source count is taken once, so appending a list to itself terminates
		int Count = SrcList.getCount();

		for (I = 0; I < Count; I++)
		{


			// Entries with a null certificate are skipped, so destination indexes need not match
			// source indexes.
			if (SrcList.getValidationResults(I).getCertificate() != null)
			{
				// The index returned by add locates the new entry, which is the one that receives
				// the copied validation stack items.
				I2 = DestList.add(SrcList.getValidationResults(I).getCertificate(), SrcList.getValidationResults(I).getValidityMoment(), SrcList.getValidationResults(I).getValidity(), SrcList.getValidationResults(I).getReason(), SrcList.getValidationResults(I).getTrusted(), SrcList.getValidationResults(I).getDoContinue(), true);
				for (I3 = 0; I3 < SrcList.getValidationResults(I).getValidationStack().getCount(); I3++)
				{
					DestList.getValidationResults(I2).getValidationStack().add_2(SrcList.getValidationResults(I).getValidationStack().getItem(I3));
				}
			}
		}
	}

	/**
	 * Returns "<NULL>" for a null certificate; otherwise the subject DN followed by the SHA-1 hash
	 * as colon-separated hex.
	 */
	public static final String getCertIdentifierForLogger(TElX509Certificate Cert, boolean DetailedInfo)
	{
		String result = "";


		if (Cert == null)
			result = "<NULL>";
		else
		{
			{
				String[] sbresult_result = new String[1];
				ArrayHelper.initStrings(sbresult_result, 0);
				sbresult_result[0] = "";
				// Char 58 is ':', used to split the hex digest into byte pairs such as
				// "0A:1B:...".
				ArrayHelper.concat(sbresult_result, new String[]{Cert.getSubjectRDN().saveToDNString(), ", hash: ", SBBufferUtils.beautifyBinaryString(SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(Cert.getHashSHA1())), (char)58)});
				result = sbresult_result[0];
			}

			// The detailed form also adds issuer DN, colon-separated serial number and the
			// valid-from and valid-to dates.
			if (DetailedInfo)
			{
				{
					String[] sbresult_result = new String[1];
					ArrayHelper.initStrings(sbresult_result, 0);
					sbresult_result[0] = result;
					ArrayHelper.concat(sbresult_result, new String[]{result, ", issuer: ", Cert.getIssuerRDN().saveToDNString(), ", s/n: ", SBBufferUtils.beautifyBinaryString(SBBufferUtils.binaryToString(Cert.getSerialNumber()), (char)58), ", valid from ", SBDateUtils.dateTimeToString(Cert.getValidFrom()), " to ", SBDateUtils.dateTimeToString(Cert.getValidTo())});
					result = sbresult_result[0];
				}
			}
		}

		return result;
	}

	/**
	 * Gives capitalised "True" or "False"; the result depends on Value alone.
	 */
	public static final String boolToStr(boolean Value, boolean LexCheck)
	{

		String RV = null;


		if (!Value)
			RV = "False";
		else
			RV = "True";

		return RV;
	}

	/**
	 * Maps the strategy ordinal 0 to 3 onto display names, and any other ordinal to "Unknown"; a
	 * null Strategy throws NullPointerException when fpcOrdinal is called.
	 */
	public static final String crossCertificationValidationStrategyToStr(TSBX509CrossCertificationValidationStrategy Strategy)
	{
		String result = "";


		switch (Strategy.fpcOrdinal()) {
			case 0:
			{
				result = "Optimistic";
			}break;

			case 1:
			{
				result = "Pessimistic";
			}break;

			case 2:
			{
				result = "Smart";
			}break;

			case 3:
			{
				result = "No Cross Certification";
			}break;

			// Reached only for ordinals outside 0 to 3, so log output stays readable if the enum
			// gains members.
			default:
			{
				result = "Unknown";
			}break;

		}

		return result;
	}
}
