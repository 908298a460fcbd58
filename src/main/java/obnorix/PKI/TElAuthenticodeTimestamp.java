/*
 * Records one timestamp attached to an Authenticode signature: the digest the timestamp claims,
 * the digest computed locally, the signer, the signing time and a validity verdict. A caller fills
 * it by calling loadLegacy or loadTrusted, depending on the timestamp's kind; both compare the two
 * digests first and run signature validation only when they match. findSigningCertificate then
 * resolves the signer to a certificate, matching by issuer name and serial number. Destroy
 * releases the digest buffers and the copied signer, and remove detaches the timestamp from its
 * owning signature.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSSignatureValidity;

public class TElAuthenticodeTimestamp extends TSBBaseObject {

	protected DestructibleObject FData;
	
	/**
	 * Owning signature; remove only delegates to it, and without an owner remove does nothing.
	 */
	protected TElAuthenticodeSignature FOwner;

	/**
	 * Digest computed here over the covered data, kept apart from FSignatureDigest so callers can
	 * compare what was claimed with what was found.
	 */
	protected byte[] FActualDigest;
	protected byte[] FSignatureDigest;
	protected int FSignatureDigestAlgorithm;
	protected byte[] FSignatureDigestOID;
	protected TElPKCS7Issuer FSigner;
	protected TElX509Certificate FSigningCertificate;
	protected Date FSigningTime;
	protected TSBAuthenticodeTimestampType FType;
	protected TSBAuthenticodeValidity FValidity;

	static {
        fpc_init_typed_consts_helper();
    }

	public TElAuthenticodeTimestamp() {
		super();
	}

	/**
	 * Unlike the no-argument constructor, which leaves fields null, this one starts every buffer
	 * empty and validity at acvUnknown, so the getters return non-null values before any load.
	 */
	public TElAuthenticodeTimestamp(TElAuthenticodeSignature AOwner, TSBAuthenticodeTimestampType AType) {
		super();
		FOwner = AOwner;
		FActualDigest = SBUtils.emptyArray();
		FSignatureDigest = SBUtils.emptyArray();
		FSignatureDigestAlgorithm = 0;
		FSignatureDigestOID = SBUtils.emptyArray();
		FSigner = null;
		FSigningCertificate = null;
		FSigningTime = SBDateUtils.emptyDateTime();
		FType = AType;
		FValidity = TSBAuthenticodeValidity.acvUnknown;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Each buffer goes through a one-element holder array so releaseArray can replace the
	 * reference, which is then written back into the field. FSigningCertificate is not freed here,
	 * because it points at an entry owned by a certificate storage.
	 */
	@Override
	public void Destroy() {
		byte[][] __ArrayPtr_FActualDigest = new byte[1][];
		ArrayHelper.fillEmpty(__ArrayPtr_FActualDigest, 0);
		__ArrayPtr_FActualDigest[0] = FActualDigest;
        SBUtils.releaseArray(__ArrayPtr_FActualDigest);
        FActualDigest = __ArrayPtr_FActualDigest[0];
		byte[][] __ArrayPtr_FSignatureDigest = new byte[1][];
		ArrayHelper.fillEmpty(__ArrayPtr_FSignatureDigest, 0);
		__ArrayPtr_FSignatureDigest[0] = FSignatureDigest;
        SBUtils.releaseArray(__ArrayPtr_FSignatureDigest);
        FSignatureDigest = __ArrayPtr_FSignatureDigest[0];
		byte[][] __ArrayPtr_FSignatureDigestOID = new byte[1][];
		ArrayHelper.fillEmpty(__ArrayPtr_FSignatureDigestOID, 0);
		__ArrayPtr_FSignatureDigestOID[0] = FSignatureDigestOID;
        SBUtils.releaseArray(__ArrayPtr_FSignatureDigestOID);
        FSignatureDigestOID = __ArrayPtr_FSignatureDigestOID[0];
		Object[] __Tmp = {FSigner};
		SBUtils.freeAndNil(__Tmp);
		FSigner = (TElPKCS7Issuer) __Tmp[0];
		super.Destroy();
	}

	/**
	 * Does nothing if a certificate is already set or there is no signer, so calling it again is
	 * cheap. Otherwise it scans the storage in order, and the first certificate whose issuer RDN
	 * and serial number both match the signer wins. An empty storage leaves the field null.
	 */
	final public void findSigningCertificate(TElCustomCertStorage ACertStorage) {
		if ((FSigningCertificate == null) && ( FSigner != null)) {
			int lastIndex = ACertStorage.getCount() - 1;
			if (lastIndex >= 0) {
				int index = -1;
				do {
					index++;
					TElX509Certificate certificate = ACertStorage.getCertificate(index);
					if (SBRDN.compareRDN(certificate.getIssuerRDN(), FSigner.getIssuer()) && SBBufferUtils.compareContent(certificate.getSerialNumber(), FSigner.getSerialNumber())) {
						FSigningCertificate = certificate;
						return;
					}
				} while (!(lastIndex <= index));
			}
		}
	}

	public byte[] getActualDigest() {
		return FActualDigest;
	}

	public byte[] getSignatureDigest() {
		return FSignatureDigest;
	}

	public int getSignatureDigestAlgorithm() {
		return FSignatureDigestAlgorithm;
	}

	public byte[] getSignatureDigestOID() {
		return FSignatureDigestOID;
	}

	public TElPKCS7Issuer getSigner() {
		return FSigner;
	}

	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}

	public Date getSigningTime() {
		return FSigningTime;
	}

	public TSBAuthenticodeTimestampType getTimestampType() {
		TSBAuthenticodeTimestampType result = TSBAuthenticodeTimestampType.actLegacy;
		return FType;
	}

	public TSBAuthenticodeValidity getValidity() {
		TSBAuthenticodeValidity result = TSBAuthenticodeValidity.acvUnknown;
		return FValidity;
	}

	/**
	 * For legacy timestamps, AData is hashed with the signature's own digest algorithm. A mismatch
	 * skips validation and leaves resultCode at its default 4, which gives acvCorrupted.
	 */
	final public void loadLegacy(TElCMSSignature ASignature, byte[] AData) {
		TSBAuthenticodeValidity validity = null;
		TSBCMSSignatureValidity cmsValidity = TSBCMSSignatureValidity.csvValid;
		int ordinal = 0;
		int ordinalRest = 0;
		int resultCode = 4;
		FSignatureDigest = SBBufferUtils.cloneArray(ASignature.getMessageDigest());
		FSignatureDigestAlgorithm = ASignature.getDigestAlgorithm();
		FSignatureDigestOID = SBConstants.getOIDByHashAlgorithm(FSignatureDigestAlgorithm);
		FSigningTime = ASignature.getSigningTime();
		// The signer is copied into a new object this timestamp owns, so Destroy can free it
		// independently of ASignature.
		FSigner = new TElPKCS7Issuer();
		FSigner.assign(ASignature.getSigner());
		FActualDigest = SBAuthenticode.hashBuffer(FSignatureDigestAlgorithm, AData);
		if (SBBufferUtils.compareContent(FActualDigest, FSignatureDigest)) {
			// Validation is tried first with Authenticode mode off. Any non-zero result, including
			// a caught exception turned into csvGeneralFailure, triggers a second try with the
			// mode on. Exceptions from that second call are not caught here.
			ASignature.setAuthenticodeMode(false);
			try {
				cmsValidity = ASignature.validate();
			} catch (Exception __Exception1) {
				// The handler decides whether to rethrow; when it does not, the failure is
				// recorded as a general failure and the retry below runs.
				if (SBBaseClasses.defaultExceptionHandler(__Exception1, getInternalObjectID())) {
					throw __Exception1;
				}
				cmsValidity = TSBCMSSignatureValidity.csvGeneralFailure;
			}
			if (cmsValidity.fpcOrdinal() != 0) {
				ASignature.setAuthenticodeMode(true);
				cmsValidity = ASignature.validate();
			}
			// Maps the CMS validity ordinal to a code: 0 gives 0 (valid), 1 gives 1 (invalid), and
			// 2 gives 2 (no signer), since ordinalRest drops to 1. Anything higher is corrupted;
			// for example, ordinal 5 leaves ordinalRest 4 and gives resultCode 3.
			ordinal = cmsValidity.fpcOrdinal();
			ordinalRest = ordinal;
			if (ordinal < 0) {
				resultCode = 4;
			} else {
				if (ordinalRest == 0) {
					resultCode = 0;
				} else {
					ordinalRest--;
					if (ordinal == 1) {
						resultCode = 1;
					} else {
						if (ordinalRest == 1) {
							resultCode = 2;
						} else {
							resultCode = 3;
						}
					}
				}
			}
		}
		if (resultCode == 0) {
			validity = TSBAuthenticodeValidity.acvValid;
		} else if (resultCode == 1) {
			validity = TSBAuthenticodeValidity.acvInvalid;
		} else if (resultCode == 2) {
			validity = TSBAuthenticodeValidity.acvNoSigner;
		} else if (resultCode == 3) {
			validity = TSBAuthenticodeValidity.acvCorrupted;
		} else if (resultCode == 4) {
			validity = TSBAuthenticodeValidity.acvCorrupted;
		};
		FValidity = validity;
	}

	/**
	 * For trusted timestamps, the TimeStampInfo's hashed data must equal a hash of the outer
	 * signature's encrypted digest, not of AData; a mismatch sets acvCorrupted without validating.
	 * Certificates are collected only when ACertStorage is non-null.
	 */
	final public void loadTrusted(TElCMSSignature ASignature, byte[] AData, TElCustomCertStorage ACertStorage) {
		TElCMSTimestamp timestamp = null;
		int validationCode = 0;
		try {
			timestamp = new TElCMSTimestamp(ASignature, AData);
		} catch (Throwable e) {
			Object[] tempVarA = new Object[]{null};
			SBUtils.freeAndNil(tempVarA);
			timestamp = (TElCMSTimestamp)tempVarA[0];
			throw e;
		}
		try
		{
			FSignatureDigest = SBBufferUtils.cloneArray(timestamp.getInfo().getHashedData());
			FSignatureDigestAlgorithm = timestamp.getInfo().getHashAlgorithm();
			FSignatureDigestOID = SBConstants.getOIDByHashAlgorithm(FSignatureDigestAlgorithm);
			FSigningTime = timestamp.getInfo().getTime();
			// The signer is taken from the first inner signature only; with no signatures FSigner
			// stays null, and no signing certificate can then be matched.
			if (timestamp.getSignatureCount() != 0) {
				FSigner = new TElPKCS7Issuer();
				FSigner.assign(timestamp.getSignature(0).getSigner());
			}
			FActualDigest = SBAuthenticode.hashBuffer(FSignatureDigestAlgorithm, ASignature.getEncryptedDigest());
			if (SBBufferUtils.compareContent(FActualDigest, FSignatureDigest)) {
				if (!timestamp.validate()) {
					validationCode = 1;
				} else {
					validationCode = 0;
				}
				if (validationCode == 0) {
					FValidity = TSBAuthenticodeValidity.acvValid;
				} else if (validationCode == 1) {
					FValidity = TSBAuthenticodeValidity.acvInvalid;
				};
				if (ACertStorage != null) {
					int lastIndex = timestamp.getCertificates().getCount() - 1;
					if (lastIndex >= 0) {
						int index = -1;
						do {
							index++;
							TElX509Certificate certificate = timestamp.getCertificates().getCertificate(index);
							// Each certificate carried in the timestamp that the storage lacks is
							// added and marked with AuthenticodeTagMark. The new entry is read
							// back at the storage's previous count, which relies on add appending
							// at the end.
							if (!ACertStorage.contains(certificate)) {
								int certIndex = ACertStorage.getCount();
								ACertStorage.add(certificate, false);
								TElX509Certificate Cert = ACertStorage.getCertificate(certIndex);
								Cert.setTag(SBAuthenticode.AuthenticodeTagMark);
								if ((FSigningCertificate == null) && (FSigner != null) && SBRDN.compareRDN(Cert.getIssuerRDN(), FSigner.getIssuer()) && SBBufferUtils.compareContent(Cert.getSerialNumber(), FSigner.getSerialNumber())) {
									FSigningCertificate = Cert;
								}
							}
						} while (!(lastIndex <= index));
					}
					// Runs after the additions so certificates already in the storage before this
					// call are also searched; it returns at once if the loop above already
					// matched.
					findSigningCertificate(ACertStorage);
				}
			} else {
				FValidity = TSBAuthenticodeValidity.acvCorrupted;
			}
		}
		finally
		{
			Object[] tempVarB = new Object[]{timestamp};
			SBUtils.freeAndNil(tempVarB);
			timestamp = (TElCMSTimestamp)tempVarB[0];
		}
	}

	final public void remove() {
		if (FOwner != null) {
			FOwner.removeTimestamp();
		}
	}
}
