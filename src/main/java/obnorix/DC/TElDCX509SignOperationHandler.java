/*
 * Produces a detached signature over a precomputed hash, either with the key of an X.509
 * certificate or through a remote-signing callback, and records the certificates involved in the
 * output key RDN. sign first checks the license and that a certificate source exists. It then lets
 * the inherited prepareCertificates fill the signer slot and a temporary storage, and loads
 * signing options from the input RDN. Next it picks an RSA, DSA or ECDSA engine by key type and
 * requested algorithm, can convert the DSA/ECDSA output to raw form, and finally adds certificates
 * to signatureKeys. The storage set through setCertStorage is read on every call and must be set
 * before signing unless remote signing mode is on.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

/**
 * The DC X509 sign operation handler.
 */
public class TElDCX509SignOperationHandler extends TElDCSignOperationHandler
{
	/**
	 * @exclude
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Storage searched for the signer; Destroy only drops this reference and never frees it, so
	 * freeing the storage stays with whoever created it.
	 */
	protected obnorix.Base.TElCustomCertStorage FCertStorage = null;
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * @exclude
	 */
	@Override
	public void Destroy()
	{
		// Clears the reference without freeing the storage, before the inherited teardown runs.
		FCertStorage = null;
		super.Destroy();
	}
	
	/**
	 * Reference to a certificate storage that contains a signing certificate.
	 */
	public obnorix.Base.TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	public void setCertStorage(obnorix.Base.TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}
	
	/**
	 * Signs the hash using the given parameters and returns the signature; the certificates used are added to the signature keys RDN.
	 */
	@Override
	public byte[]  sign(byte[]  data, byte[]  hashAlg, obnorix.Base.TSBDCRequestedCertificatesOption requestedCertificates, obnorix.Base.TElRelativeDistinguishedName signingCertificateInfo, obnorix.Base.TElRelativeDistinguishedName signingInputParams, obnorix.Base.TElRelativeDistinguishedName signatureKeys, obnorix.Base.TElRelativeDistinguishedName otherOutputs)
	{
		byte[]  result = new byte[0];
		obnorix.Base.TElDCX509SignParameters signInputParams = null;
		obnorix.Base.TElX509Certificate signerCertificate;
		obnorix.Base.TElPublicKeyCrypto pkc;
		int sigAlg;
		int sigLen;
		obnorix.Base.TElMemoryCertStorage tempStorage;
		obnorix.Base.TElDumper dumper;
		// The license is checked before any logging or key work, so an unlicensed package fails
		// with EElLicenseError before anything else happens.
		obnorix.Base.SBUtils.checkLicenseKey();
		if (obnorix.Base.SBUtils.swSLicenseKeySet() && (!obnorix.Base.SBUtils.swSPackageIncluded(26)))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		dumper = obnorix.Base.SBDumper.Dumper;
		// Trace output runs only when a global dumper exists and its level ordinal is non-zero;
		// data and hash OID are dumped as binary, while the enum ordinal and RDN counts are dumped
		// as text.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", "Data:");
			obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", data, 0, ((data) != null ? ((int)data.length) : 0));
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", "HashAlg:");
			obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", hashAlg, 0, ((hashAlg) != null ? ((int)hashAlg.length) : 0));
			String[] requestedCertificatesText = new String[1];
			ArrayHelper.initStrings(requestedCertificatesText, 0);
			requestedCertificatesText[0] = "";
			ArrayHelper.concat("RequestedCertificates: ", obnorix.Base.SBStrUtils.intToStr(requestedCertificates.fpcOrdinal()), requestedCertificatesText);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", requestedCertificatesText[0]);
			String[] certInfoCountText = new String[1];
			ArrayHelper.initStrings(certInfoCountText, 0);
			certInfoCountText[0] = "";
			ArrayHelper.concat("SigningCertInfo Count: ", obnorix.Base.SBStrUtils.intToStr(signingCertificateInfo.getCount()), certInfoCountText);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", certInfoCountText[0]);
			String[] inputParamsCountText = new String[1];
			ArrayHelper.initStrings(inputParamsCountText, 0);
			inputParamsCountText[0] = "";
			ArrayHelper.concat("InputPars Count: ", obnorix.Base.SBStrUtils.intToStr(signingInputParams.getCount()), inputParamsCountText);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", inputParamsCountText[0]);
			String[] keysCountText = new String[1];
			ArrayHelper.initStrings(keysCountText, 0);
			keysCountText[0] = "";
			ArrayHelper.concat("Keys Count: ", obnorix.Base.SBStrUtils.intToStr(signatureKeys.getCount()), keysCountText);
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", keysCountText[0]);
		}
		// Without a storage and outside remote mode there is nothing to sign with, so this fails
		// early with the same error the later signer check uses.
		if (FCertStorage == null && (!FRemoteSigningMode))
			throw new EElDCX509SignOperationHandlerError(131078, "No signing certificate");
		// The temporary storage collects the extra certificates chosen by prepareCertificates; the
		// outer finally frees it even if signing throws, and on success only after its contents
		// have been copied into signatureKeys.
		tempStorage = new obnorix.Base.TElMemoryCertStorage(null);
		try
		{
			// A one-element array serves as an out parameter for the chosen signer certificate.
			obnorix.Base.TElX509Certificate[] certificates = new obnorix.Base.TElX509Certificate[] {null};
			prepareCertificates(requestedCertificates, signingCertificateInfo, FCertStorage, certificates, tempStorage);
			signerCertificate = certificates[0];
			// In remote mode a null signer is allowed, and the raw-conversion and RDN steps below
			// test for that null before using it.
			if (signerCertificate == null && (!FRemoteSigningMode))
				throw new EElDCX509SignOperationHandlerError(131078, "No signing certificate");
			result = new byte[0];
			signInputParams = new obnorix.Base.TElDCX509SignParameters();
			try
			{
				signInputParams.loadFromRDN(signingInputParams);
				// The normalized constant is compared against the values each key family accepts,
				// while the raw value is tested for 0, which means no algorithm was requested and
				// lets the key type decide.
				sigAlg = SBConstants.normalizeAlgorithmConstant(signInputParams.getSignatureAlgorithm());
				if (FRemoteSigningMode)
				{
					// The callback receives the hash bytes as given; if no callback is attached,
					// result stays empty and the next check raises 131080.
					if (FOnRemoteSign.method.method != null)
						result = FOnRemoteSign.invoke(this, data);
					if (result == null || ((result).length == 0))
						throw new EElDCX509SignOperationHandlerError(131080, "Remote signing failed");
				}
				else
				{
					// RSA is chosen when the certificate's key algorithm is 0 or its key material
					// is RSA, and the requested algorithm is unset or normalizes to 29697; PKCS#1
					// with the hash OID prefix is the default.
					if ((((signerCertificate.getPublicKeyAlgorithm() == 0) || ((signerCertificate.getKeyMaterial()) instanceof obnorix.Base.TElRSAKeyMaterial)) && ((signInputParams.getSignatureAlgorithm() == 0) || (sigAlg == 29697))))
					{
						pkc = new obnorix.Base.TElRSAPublicKeyCrypto();
						((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setUseAlgorithmPrefix(true);
						((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setHashFuncOID(hashAlg);
						if (signInputParams.getUsePSS())
						{
							((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
							// PSS defaults: a positive requested salt size wins, else the key
							// material's is used; MGF falls back to 513 when unset or equal to
							// 32767; the trailer defaults to 1. For example, saltSize 0 in the
							// parameters with a key salt of 32 yields 32.
							int saltSize = (signInputParams.getSaltSize() > 0) ? ((int)signInputParams.getSaltSize()) : ((obnorix.Base.TElRSAKeyMaterial)signerCertificate.getKeyMaterial()).getSaltSize();
							int mgfAlgorithm = (((signInputParams.getMGFAlgorithm() > 0) && (signInputParams.getMGFAlgorithm() != ((int)32767))) ? ((int)signInputParams.getMGFAlgorithm()) : 513);
							int trailerField = (signInputParams.getTrailerField() > 0) ? (int)signInputParams.getTrailerField() : ((int)1);
							// Unless the parameters are marked fixed, a key whose format ordinal
							// is 2 replaces all three PSS values with the ones stored in the key
							// itself.
							if ((!signInputParams.getFixedPSSParams()) && ((((obnorix.Base.TElRSAKeyMaterial)signerCertificate.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2)))
							{
								saltSize = ((obnorix.Base.TElRSAKeyMaterial)signerCertificate.getKeyMaterial()).getSaltSize();
								mgfAlgorithm = ((obnorix.Base.TElRSAKeyMaterial)signerCertificate.getKeyMaterial()).getMGFAlgorithm();
								trailerField = ((obnorix.Base.TElRSAKeyMaterial)signerCertificate.getKeyMaterial()).getTrailerField();
							}
							((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setSaltSize(saltSize);
							((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setMGFAlgorithm(mgfAlgorithm);
							((obnorix.Base.TElRSAPublicKeyCrypto)pkc).setTrailerField(trailerField);
						}
					}
					else if ((((signerCertificate.getPublicKeyAlgorithm() == 4) || ((signerCertificate.getKeyMaterial()) instanceof obnorix.Base.TElDSAKeyMaterial)) && ((signInputParams.getSignatureAlgorithm() == 0) || (sigAlg == 29698))))
						pkc = new obnorix.Base.TElDSAPublicKeyCrypto();
					else if ((((signerCertificate.getPublicKeyAlgorithm() == 21) || ((signerCertificate.getKeyMaterial()) instanceof obnorix.Base.TElECKeyMaterial)) && ((((signInputParams.getSignatureAlgorithm() == 0) || (sigAlg == 29701)) || (sigAlg == 29702)))))
						pkc = new obnorix.Base.TElECDSAPublicKeyCrypto();
					else
						throw new EElDCX509SignOperationHandlerError(131079, "Invalid signing certificate");
					// The finally releases the engine whether or not signing succeeds.
					try
					{
						pkc.setKeyMaterial(signerCertificate.getKeyMaterial());
						// The input is flagged as a hash so data is signed as-is, with the hash
						// algorithm looked up from the same hashAlg OID.
						pkc.setInputIsHash(true);
						pkc.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(hashAlg));
						// the first call only reports the required signature size
						sigLen = pkc.signDetached(data, 0, ((data) != null ? ((int)data.length) : 0), result, 0, 0);
						// The second call writes into a buffer of the reported size and returns
						// the length actually written, so the result is trimmed to that; a
						// reported 72 with 70 written yields 70 bytes.
						byte[] buffer = (byte[])ArrayHelper.copyArray(result, new byte[sigLen], false, true);
						sigLen = pkc.signDetached(data, 0, ((data) != null ? ((int)data.length) : 0), buffer, 0, sigLen);
						result = (byte[])ArrayHelper.copyArray(buffer, new byte[sigLen], false, true);
					}
					finally
					{
						obnorix.Base.SBUtils.freeAndNil(new Object[] {pkc});
					}
				}
				// Raw conversion applies to remote and local results alike. The field or Q bit
				// size comes from the local key when it is usable, otherwise from
				// RemoteSigningParams, and a missing size raises an error. sigLen is reused to
				// carry that bit size into convertDSASignatureToRaw.
				if (signInputParams.getDSASignatureRawFormat())
				{
					if ((sigAlg == 29701) || (sigAlg == 29702))
					{
						if ((signerCertificate == null) || ((!(signerCertificate.getKeyMaterial() instanceof obnorix.Base.TElECKeyMaterial)) || ((((obnorix.Base.TElECKeyMaterial)signerCertificate.getKeyMaterial()).getFieldBits() <= 0))))
						{
							if (FRemoteSigningParams == null || FRemoteSigningParams.getECDSAFieldBits() <= 0)
								throw new EElDCX509SignOperationHandlerError(131080, "Unknown elliptic curve field size for ECDSA signature. Use RemoteSigningParams.ECDSAFieldBits property.");
							sigLen = FRemoteSigningParams.getECDSAFieldBits();
						}
						else
						sigLen = ((obnorix.Base.TElECKeyMaterial)signerCertificate.getKeyMaterial()).getFieldBits();
						result = obnorix.Base.SBDSA.convertDSASignatureToRaw(result, sigLen);
					}
					else if (sigAlg == 29698)
					{
						if ((signerCertificate == null) || ((!(signerCertificate.getKeyMaterial() instanceof obnorix.Base.TElDSAKeyMaterial)) || ((((obnorix.Base.TElDSAKeyMaterial)signerCertificate.getKeyMaterial()).getQBits() <= 0))))
						{
							if (FRemoteSigningParams == null || FRemoteSigningParams.getDSAQBits() <= 0)
								throw new EElDCX509SignOperationHandlerError(131080, "Unknown Q prime size for DSA signature method. Use RemoteSigningParams.DSAQBits property.");
							sigLen = FRemoteSigningParams.getDSAQBits();
						}
						else
						sigLen = ((obnorix.Base.TElDSAKeyMaterial)signerCertificate.getKeyMaterial()).getQBits();
						result = obnorix.Base.SBDSA.convertDSASignatureToRaw(result, sigLen);
					}
				}
			}
			finally
			{
				obnorix.Base.SBUtils.freeAndNil(new Object[] {signInputParams});
			}
			// Any non-zero request option adds the signer under the signing-certificate OID,
			// before the tempStorage extras are added under the general certificate OID.
			if ((requestedCertificates).fpcOrdinal() != 0 && (signerCertificate != null))
				addCertToRDN(signerCertificate, signatureKeys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
			// Counted loop over indices 0 to count-1; with an empty storage i_to is -1 and the
			// body never runs.
			int i =  -1;
			int i_to = tempStorage.getCount() - 1;
			if ((i) < (i_to))
				do
				{
					i++;
					addCertToRDN(tempStorage.getCertificate(i), signatureKeys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
				}
				while (!((i) >= (i_to)));
		}
		finally
		{
			obnorix.Base.SBUtils.freeAndNil(new Object[] {tempStorage});
		}
		// The result is logged after the temporary storage is freed, behind the same level gate as
		// the input logging.
		dumper = obnorix.Base.SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", "Result:");
			obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", "Sign", result, 0, ((result) != null ? ((int)result.length) : 0));
		}
		return result;
	}
}
