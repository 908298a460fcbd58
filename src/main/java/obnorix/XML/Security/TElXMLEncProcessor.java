/*
 * Builds symmetric ciphers for XML encryption and derives RSA key material from the key-encryption
 * key data. getSymmetricCrypto maps a method code and a key length in bytes to a cipher, using a
 * short-lived factory that shares the processor's crypto provider manager. updateRSAKeyMaterial
 * reads FKCKeyData, which is set with setKeyEncryptionKeyData, and fills FRSAKeyMaterial.
 * FOwnRSAKeyMaterial records whether that material was exported here and must be freed, or is
 * borrowed. Both Destroy and each updateRSAKeyMaterial call free owned material and only drop
 * borrowed material. The encrypted data object is created on first use and freed in Destroy.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;

public class TElXMLEncProcessor extends TElXMLProcessor {

	static {
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper() {
	}

	protected String FMIMEType;
	/**
	 * Key-encryption key data, held by reference only; Destroy clears it without freeing it.
	 */
	protected TElXMLKeyInfoData FKCKeyData;
	protected short FEncryptedDataType;
	protected short FEncryptionMethod;
	protected boolean FEncryptKey;
	protected short FKeyEncryptionType;
	protected short FKeyTransportMethod;
	protected short FKeyWrapMethod;
	protected TElXMLEncryptedData FEncryptedData;
	protected TElRSAKeyMaterial FRSAKeyMaterial;
	/**
	 * True when FRSAKeyMaterial was exported from PGP keys here and must be freed. False when it
	 * is borrowed from RSA key info or from a certificate.
	 */
	protected boolean FOwnRSAKeyMaterial;

	public TElXMLEncProcessor() {
		this(null);
	}

	public TElXMLEncProcessor(DestructibleObject Owner) {
		super(Owner);
		FMIMEType = SBXMLDefs.EmptyXMLString;
		FKCKeyData = null;
		FEncryptedDataType = 0;
		FEncryptionMethod = 0;
		FEncryptKey = false;
		FKeyEncryptionType = 0;
		FKeyTransportMethod = 0;
		FKeyWrapMethod = 0;
		FEncryptedData = null;
		FRSAKeyMaterial = null;
		FOwnRSAKeyMaterial = false;
	}

	@Override
	public void Destroy() {
		Object[] tempVar = new Object[1];
		tempVar[0] = FEncryptedData;
		// Frees the encrypted data whether getEncryptedData created it or it was passed to
		// setEncryptedData.
		SBUtils.freeAndNil(tempVar);
		FEncryptedData = (TElXMLEncryptedData)tempVar[0];
		// Borrowed RSA material is only dropped, never freed.
		if (!FOwnRSAKeyMaterial) FRSAKeyMaterial = null;
		else {
			Object[] tempVar2 = new Object[1];
			tempVar2[0] = FRSAKeyMaterial;
			SBUtils.freeAndNil(tempVar2);
			FRSAKeyMaterial = (TElRSAKeyMaterial)tempVar2[0];
		}
		FKCKeyData = null;
		String[] tempVar3 = new String[1];
		ArrayHelper.initStrings(tempVar3, 0);
		tempVar3[0] = FMIMEType;
		SBUtils.releaseString(tempVar3);
		FMIMEType = tempVar3[0];
		super.Destroy();
	}

	final public TElXMLEncryptedData getEncryptedData() {
		if (FEncryptedData == null) {
			// Created on first access with the provider manager current at that moment. Later
			// changes to FCryptoProviderManager do not reach an object that already exists.
			FEncryptedData = new TElXMLEncryptedData();
			FEncryptedData.setCryptoProviderManager(FCryptoProviderManager);
		}
		return FEncryptedData;
	}

	public TElXMLKeyInfoData getKeyEncryptionKeyData() {
		return FKCKeyData;
	}

	/**
	 * keyLength is in bytes and matters only for codes 1, 2 and 6. For those, 16, 24 or 32 selects
	 * one of three algorithm identifiers, and any other length throws. Codes 0, 3, 4 and 5 ignore
	 * keyLength. For example, method 1 with keyLength 24 gives identifier 28678 in CBC mode with
	 * PKCS5 padding. An unknown code leaves res null and throws 726029.
	 */
	final public TElSymmetricCrypto getSymmetricCrypto(short method, int keyLength) {
		TElSymmetricCryptoFactory cf = new TElSymmetricCryptoFactory();
		try {
			cf.setCryptoProviderManager(FCryptoProviderManager);
			obnorix.Base.TElSymmetricCrypto res;
			switch (method) {
				case 1:
					
					{
						switch (keyLength) {
							case 16:
								res = cf.createInstance(28677, TSBSymmetricCryptoMode.cmCBC);
								break;
							case 24:
								res = cf.createInstance(28678, TSBSymmetricCryptoMode.cmCBC);
								break;
							case 32:
								res = cf.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);
								break;
							default:
								throw new EElXMLEncryptionError(726017, "The length of AES key is either 128, 192 or 256 bits.");
						}
						break;
					}
				case 2:
					{
						switch (keyLength) {
							case 16:
								res = cf.createInstance(28697, TSBSymmetricCryptoMode.cmCBC);
								break;
							case 24:
								res = cf.createInstance(28698, TSBSymmetricCryptoMode.cmCBC);
								break;
							case 32:
								res = cf.createInstance(28699, TSBSymmetricCryptoMode.cmCBC);
								break;
							default:
								throw new EElXMLEncryptionError(726018, "The length of Camellia key is either 128, 192 or 256 bits.");
						}
						break;
					}
				case 0:
					res = cf.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
					break;
				case 6:
					{
						switch (keyLength) {
							case 16:
								res = cf.createInstance(28677, TSBSymmetricCryptoMode.cmGCM);
								break;
							case 24:
								res = cf.createInstance(28678, TSBSymmetricCryptoMode.cmGCM);
								break;
							case 32:
								res = cf.createInstance(28679, TSBSymmetricCryptoMode.cmGCM);
								break;
							default:
								throw new EElXMLEncryptionError(726017, "The length of AES key is either 128, 192 or 256 bits.");
						}
						// Code 6 uses GCM mode with a 16-byte tag, and below it gets no padding.
						res.setTagSize(16);
						break;
					}
				case 4:
					res = cf.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
					break;
				case 3:
					res = cf.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
					break;
				case 5:
					res = cf.createInstance(28704, TSBSymmetricCryptoMode.cmDefault);
					break;
				default:
					res = null;
					break;
			}
			// Every code other than 6 gets PKCS5 padding, including the codes created in the
			// default mode.
			if (res != null) res.setPadding((method != 6) ? TSBSymmetricCipherPadding.cpPKCS5 : TSBSymmetricCipherPadding.cpNone);
			else throw new EElXMLEncryptionError(726029, "The encryption method is incorrect.");
			return res;
		} finally {
			// The factory is freed even when a key-length or method error is thrown. The cipher is
			// returned only after the factory has been freed.
			Object[] tempVar = new Object[1];
			tempVar[0] = cf;
			SBUtils.freeAndNil(tempVar);
			cf = (TElSymmetricCryptoFactory)tempVar[0];
		}
	}

	public void setEncryptedData(TElXMLEncryptedData value) {
		FEncryptedData = value;
	}

	public void setKeyEncryptionKeyData(TElXMLKeyInfoData value) {
		FKCKeyData = value;
	}

	/**
	 * Rebuilds FRSAKeyMaterial from FKCKeyData. Missing or unsupported data, and PGP keys without
	 * RSA material, return with the field null. usePublicOnly changes the lookup. For PGP it skips
	 * the public-key export and uses only the secret key. For X.509 it accepts only a certificate
	 * that has a private key.
	 */
	final public void updateRSAKeyMaterial(boolean usePublicOnly) {
		TElPublicKeyMaterial mat;
		obnorix.PGP.TElPGPCustomPublicKey pubKey;
		obnorix.PGP.TElPGPCustomSecretKey secKey;
		TElX509Certificate cert;
		// Drops the previous material first: owned material is freed, and borrowed material is
		// only dereferenced.
		if (!FOwnRSAKeyMaterial) {
			FOwnRSAKeyMaterial = false;
			FRSAKeyMaterial = null;
		} else {
			Object[] tempVar = new Object[1];
			tempVar[0] = FRSAKeyMaterial;
			SBUtils.freeAndNil(tempVar);
			FRSAKeyMaterial = (TElRSAKeyMaterial)tempVar[0];
		}
		if (FKCKeyData == null) return;
		// The nested checks send RSA data to the last else branch and X.509 data to the middle
		// else branch. PGP data enters this block, and any other type takes the plain return.
		if (!(FKCKeyData instanceof TElXMLKeyInfoRSAData)) if (!(FKCKeyData instanceof TElXMLKeyInfoX509Data)) if (FKCKeyData instanceof TElXMLKeyInfoPGPData) {
			// PGP material is exported here, so it is owned and is freed on the next update or in
			// Destroy.
			FOwnRSAKeyMaterial = true;
			mat = null;
			if (!usePublicOnly) {
				pubKey = null;
				// When the key data has no public key, the public key is taken from its secret key
				// or secret subkey instead.
				if (((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey() == null) {
					if (((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey() != null) {
						if (((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey() instanceof TElPGPSecretKey) pubKey = ((TElPGPSecretKey)((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey()).getPublicKey();
						else if (((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey() instanceof TElPGPSecretSubkey) pubKey = ((TElPGPSecretSubkey)((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey()).getPublicKey();
					}
				} else pubKey = ((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey();
				if (pubKey != null) mat = pubKey.exportKeyMaterial();
			}
			// Falls back to the secret key when the public path was skipped or gave no material.
			// As before, a missing secret key is reached through the public key or subkey.
			if (mat == null) {
				secKey = null;
				if (((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey() == null) {
					if (((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey() != null) {
						if (((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey() instanceof TElPGPPublicKey) secKey = ((TElPGPPublicKey)((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey()).getSecretKey();
						else if (((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey() instanceof TElPGPPublicSubkey) secKey = ((TElPGPPublicSubkey)((TElXMLKeyInfoPGPData)FKCKeyData).getPublicKey()).getSecretKey();
					}
				} else secKey = ((TElXMLKeyInfoPGPData)FKCKeyData).getSecretKey();
				if (secKey != null) mat = secKey.exportKeyMaterial(false);
			}
			// Exported material that is null or not RSA is freed at once, and the field stays
			// null.
			if (!(mat instanceof TElRSAKeyMaterial)) {
				Object[] tempVar2 = new Object[1];
				tempVar2[0] = mat;
				SBUtils.freeAndNil(tempVar2);
				mat = (TElPublicKeyMaterial)tempVar2[0];
				return;
			}
		} else return;
		else {
			cert = null;
			if (((TElXMLKeyInfoX509Data)FKCKeyData).getCertificate() == null) {
				if (((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage() != null && ((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCount() > 0) {
					// With no chains, the first stored certificate is used; otherwise it is the
					// certificate at the index held by the first chain.
					if (((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getChainCount() <= 0) cert = ((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCertificate(0);
					else cert = ((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCertificate(((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getChain(0));
					// If that certificate has no private key, the storage is scanned from index 0
					// and the first certificate with a private key is taken. For example, with 3
					// certificates where only index 2 has one, cert becomes index 2. If none has
					// one, the first choice is kept.
					if ((cert != null) && usePublicOnly) if (!cert.getPrivateKeyExists()) {
						int I = ((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCount() - 1;
						int i = -1;
						if (I >= 0) do {
							i++;
							if (((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCertificate(i).getPrivateKeyExists()) {
								cert = ((TElXMLKeyInfoX509Data)FKCKeyData).getCertStorage().getCertificate(i);
								break;
							}
						} while (!(I == i));
					}
				}
			} else cert = ((TElXMLKeyInfoX509Data)FKCKeyData).getCertificate();
			// Certificate material is borrowed, so it is not owned here. A non-RSA key, or a
			// missing private key under usePublicOnly, returns with the field null.
			if ((cert != null) && (cert.getKeyMaterial() instanceof TElRSAKeyMaterial) && (!usePublicOnly || cert.getPrivateKeyExists())) {
				FOwnRSAKeyMaterial = false;
				mat = cert.getKeyMaterial();
			} else return;
		} else {
			FOwnRSAKeyMaterial = false;
			mat = ((TElXMLKeyInfoRSAData)FKCKeyData).getRSAKeyMaterial();
		}
		// The PGP and X.509 paths reach this line only after an RSA type check; RSA key info
		// material is stored as returned.
		FRSAKeyMaterial = (TElRSAKeyMaterial)mat;
	}

}
