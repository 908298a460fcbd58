/*
 * Works out the negotiated cipher-suite properties of a server-side connection. It starts from the
 * version and suite code that the base class initialize leaves behind, finds that suite in
 * version-specific tables of SBSSLServer, and copies the entries at the same index. getKexBits
 * supplies the key-exchange strength by reading the owning TElSSLServer's Diffie-Hellman, EC or
 * SRP parameters, chosen by the algorithm ordinal. initialize2 builds on initialize by recording a
 * named curve for EC exchanges, and initialize3 then overwrites the exchange and signature details
 * with values the caller supplies.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TElCustomCertStorage;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public class TElServerSSLConnectionInfo extends TElSSLConnectionInfo {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElServerSSLConnectionInfo(TElSSLClass AOwner) {
		super(AOwner);
	}

	public TElServerSSLConnectionInfo() {

	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * Picks the size source by the ordinal of FKeyExchangeAlgorithm. Ordinals 0 and 5 give 0, 1
	 * and 7 use the public key size, 2–4 and 6 read the owner's FDHParams, 9–14 read its
	 * FKexECParams, and 8 reads its FSRPParams. The result stays 0 when the owner is not a
	 * TElSSLServer or the ordinal is in no group.
	 */
	public final int getKexBits() {
		int result;
		result = 0;
		if (((FKeyExchangeAlgorithm.fpcOrdinal() == 0)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 5))) {
			return result;
		} else if (((FKeyExchangeAlgorithm.fpcOrdinal() == 1)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 7))) {
			result = getPubKeyBits();
			return result;
		} else if (((FKeyExchangeAlgorithm.fpcOrdinal() == 2)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 3)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 4)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 6))) {
			if (super.FOwner instanceof TElSSLServer) {
				result = ((TElSSLServer) (FOwner)).FDHParams.getBits();
				return result;
			}
		} else if (((FKeyExchangeAlgorithm.fpcOrdinal() == 9)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 10)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 11)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 12)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 13)
				|| (FKeyExchangeAlgorithm.fpcOrdinal() == 14))) {
			if (FOwner instanceof TElSSLServer) {
				result = ((TElSSLServer) (FOwner)).FKexECParams.getBits();
				return result;
			}
		} else if ((FKeyExchangeAlgorithm.fpcOrdinal() == 8)) {
			if (FOwner instanceof TElSSLServer) {
				result = ((TElSSLServer) (FOwner)).FSRPParams.getBits();
				return result;
			}
		}

		return result;
	}

	/**
	 * Fills the algorithm and size fields by linear search of the suite tables, after the base
	 * class has set FVersion and FCiphersuite. In the table branches, FKeyExchangeAlgorithm is
	 * assigned before getKexBits is called, because getKexBits reads it. A suite with no match
	 * leaves these fields as the base class set them.
	 */
	@Override
	public void initialize(short AVersion, short AMaxVersion, TElCustomCertStorage ACertStorage,
			TElCustomCertStorage ACAStorage, byte[] Psid, boolean Vsid) {
		int i;
		super.initialize(AVersion, AMaxVersion, ACertStorage, ACAStorage, Psid, Vsid);
		i = -1;
		switch (FVersion) {
		// FVersion 1 scans SSL2Suites at indices 0–6. Every match uses RSA exchange and signature
		// with MD5, and its key-exchange bits equal the public key bits.
		case 1:
			do {
				i++;
				if (SBSSLServer.SSL2Suites[i] == FCiphersuite) {
					FEncryptionAlgorithm = SBSSLServer.SSL2SuitesEncryptions[i];
					FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaRSA;
					FSignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
					FDigestAlgorithm = TSBDigestAlgorithm.daMD5;
					FExportable = SBSSLServer.SSL2SuitesExportables[i];
					FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
					FKeyExchangeKeyBits = getPubKeyBits();
					FPublicKeyBits = FKeyExchangeKeyBits;
					FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
					FAEADCipher = false;
					FPFSCipher = false;
					return;
				}
			} while (!(i >= 6));
			break;
		// FVersion 2 scans the SSL3 tables at indices 0–45. A match breaks out of the loop so that
		// FPFSCipher is computed below; no match returns at index 45 without setting FPFSCipher.
		case 2:
			do {
				i++;
				if (SBSSLServer.SSL3Suites[i] == FCiphersuite) {
					FEncryptionAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
					FKeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
					FSignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
					FDigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
					FExportable = SBSSLServer.SSL3SuitesExportables[i];
					FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
					FPublicKeyBits = getPubKeyBits();
					FKeyExchangeKeyBits = getKexBits();
					FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
					FAEADCipher = false;
					break;
				}
				if (i >= 45) {
					return;
				}
			} while (true);
			// FPFSCipher is true when the exchange algorithm belongs to the set that
			// ArrayHelper.enumSetOf builds from kaNULL and the given string.
			FPFSCipher = ArrayHelper.enumSetOf(
					TSBKeyExchangeAlgorithm.kaNULL,
					"\u122a").contains(FKeyExchangeAlgorithm);
			break;
		// FVersion values 4, 8, 16 and 32 share the TLS tables, scanned at indices 0–237. Only
		// this branch asks isAEADCipher.
		case 4:
		case 8:
		case 16:
		case 32:
			do {
				i++;
				if (SBSSLServer.TLS1Suites[i] == FCiphersuite) {
					FEncryptionAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
					FKeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
					FSignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
					FDigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
					FExportable = SBSSLServer.TLS1SuitesExportables[i];
					FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
					FPublicKeyBits = getPubKeyBits();
					FKeyExchangeKeyBits = getKexBits();
					FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
					FAEADCipher = isAEADCipher(FEncryptionAlgorithm);
					FPFSCipher = ArrayHelper.enumSetOf(
							TSBKeyExchangeAlgorithm.kaNULL,
							"\u122a").contains(FKeyExchangeAlgorithm);
					return;
				}
			} while (!(i >= 237));
			break;
		}
	}

	/**
	 * Runs initialize first. When ANamedEcCurve is not 25088 and the exchange ordinal lies in 9–14
	 * (the group that getKexBits sizes from EC parameters), the curve is mapped through
	 * SBSSLCommon.getTlsCurveByCurve into FNamedECCurve; otherwise FNamedECCurve keeps the value
	 * initialize left.
	 */
	public final void initialize2(short AVersion, short AMaxVersion, TElCustomCertStorage ACertStorage,
			TElCustomCertStorage ACAStorage, byte[] Psid, boolean Vsid, int ANamedEcCurve) {
		initialize(AVersion, AMaxVersion, ACertStorage, ACAStorage, Psid, Vsid);
		if ((ANamedEcCurve != 25088) && (FKeyExchangeAlgorithm.fpcOrdinal() >= 9)
				&& (FKeyExchangeAlgorithm.fpcOrdinal() <= 14)) {
			FNamedECCurve = SBSSLCommon.getTlsCurveByCurve(ANamedEcCurve);
		}
	}

	/**
	 * The caller's exchange algorithm, exchange bits, signature algorithm and signature bits
	 * replace the table-derived values. FNamedECCurve is then set to ANamedEcCurve unmapped, which
	 * overwrites any mapped value initialize2 stored.
	 */
	public final void initialize3(short AVersion, short AMaxVersion, TElCustomCertStorage ACertStorage,
			TElCustomCertStorage ACAStorage, byte[] Psid, boolean Vsid, int ANamedEcCurve,
			TSBKeyExchangeAlgorithm AKeyExchangeAlgorithm, int AKeyExchangeBits, TSBSignatureAlgorithm ASignatureAlgorithm,
			int ASignatureBits) {
		initialize2(AVersion, AMaxVersion, ACertStorage, ACAStorage, Psid, Vsid, ANamedEcCurve);
		FKeyExchangeAlgorithm = AKeyExchangeAlgorithm;
		FKeyExchangeKeyBits = AKeyExchangeBits;
		FSignatureAlgorithm = ASignatureAlgorithm;
		FPublicKeyBits = ASignatureBits;
		FNamedECCurve = ANamedEcCurve;
	}

	@Override
	public void reset() {
		super.reset();
	}
}
