package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPEM;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;

public final class KeyDerivationSettings extends ConfigPropertyHandler
{
	public String tempPath;
	public int deriveIterations;
	public int hmacAlgorithm;
	public int argon2MemoryCost;
	public int argon2Parallelism;
	public KeyMaterialRecord key;
	public KeyMaterialRecord defaultKey;
	public CertificateSpec configStore;
	public PasswordListener hostContext;
	public final TElStringList nameList;

	/**
	 * Imports a key in the given format. Formats 2, 3 and 4 go straight to the DER, PEM and
	 * key-data importers; any other value detects the encoding from the bytes.
	 */
	public final void importKey(byte[] data, int format, String oid, String password, String password2, int keyType, String keyPassword)
	{
		switch (format)
		{
			case 2:
			{
			try {
				importDerKey(oid, password, data, password2, keyPassword, keyType);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			}
			break;
			case 3:
			try {
				importPemKey(oid, password, data, password2, keyPassword, keyType);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			break;
			case 4:
			try {
				importKeyData(keyType, oid, keyPassword, data);
			} catch(Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to import a key");
			}
			break;
			default:
			// PEM is checked first because it can be recognised from the data. Other input tries
			// DER and then key data.
			if (SBPEM.isPEMSequence(data)) {
				try {
					importPemKey(oid, password, data, password2, keyPassword, keyType);
				} catch(Exception ex) {
					CodeUtils.throwWithMessage(ex, "Failed to import a key");
				}
			}
			else
			{
				boolean imported = false;
				try {
					importDerKey(oid, password, data, password2, keyPassword, keyType);
					imported = true;
				} catch (Throwable ignored0) {}
				if (!imported) {
					try {
						importKeyData(keyType, oid, keyPassword, data);
						imported = true;
					} catch (Throwable ignored1) {}
				}
				if (!imported) {
					ValueUtils.throwHexError(1048580, "Invalid key data");
				}
			}
			break;
		}
	}

	public final void loadEcKey(byte[] data, String oid, int format, String password) {
		try {
			TElECKeyMaterial keyMat = new TElECKeyMaterial(null);
			// Parameters are applied before the passphrase, curve and data are set.
			loadParameters((TElKeyMaterial) keyMat);
			// A null or empty password makes the user be prompted, even when a public key is
			// loaded.
			if ((password == null) || (password.length() <= 0)) {
				password = promptPassword("Read password for key file");
			}
			keyMat.setPassphrase(password);
			keyMat.setCurve(CryptoMappings.keyAlgorithmTableIdByName(oid));
			switch(format) {
				case 1:
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
					break;
				case 2:
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
					break;
				default:
				// Without an explicit format, the data is tried as a secret key first and then as
				// a public key.
				try {
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
				} catch (Throwable t1) {
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
				}
				break;
			}
		
			// If no key record is set, the shared default record is used and stays assigned to
			// key.
			if (key == null) {
				key = defaultKey;
			}
			key.setKeyMaterial((TElKeyMaterial) keyMat);
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	public final byte[] exportKey(int format, int keyType, String password) {
		try {
			if ((key == null) || (key.key == null)) {
				ValueUtils.throwHexError(1048578, "No key provided");
			}
			// true when only the public part is exported
			boolean exportPublic = false;
			// keyType 1 requires a public part. keyType 2 requires a secret part, but symmetric
			// and HMAC keys pass without one. Any other value exports only the public part
			// whenever one exists.
			switch(keyType) {
			case 1:
				if (!key.hasPublicKey())
					ValueUtils.throwHexError(1048578, "No public key is available");
				exportPublic = true;
				break;
			case 2:
				if (!key.hasSecretKey() && !(key.key instanceof TElSymmetricKeyMaterial || key.key instanceof TElHMACKeyMaterial))
					ValueUtils.throwHexError(1048578, "No secret key is available");
				break;
			default:
				if (key.hasPublicKey()) exportPublic = true;
				break;
			}
		
			try {
				byte[] arr = null;
				switch(format) {
					case 3:
						if (key.key instanceof TElRSAKeyMaterial || key.key instanceof TElDSAKeyMaterial || key.key instanceof TElEdDSAKeyMaterial) {
							try {
								if (key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPEMEncode(true);
								else if (key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPEMEncode(true);
								else if (key.key instanceof TElEdDSAKeyMaterial) {
									TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
									edKey.setPEMEncode(true);
									edKey.setASNEncode(true);
								}
								// Public exports never prompt and use a null passphrase. Secret
								// exports prompt when no password is given.
								if ((password == null) || (password.length() <= 0)) {
									password = (exportPublic ? null : promptPassword("Write password for PEM file"));
								}
								if(key.key instanceof TElRSAKeyMaterial) {
									((TElRSAKeyMaterial) key.key).setPassphrase(password);
								} else if (key.key instanceof TElDSAKeyMaterial) {
									((TElDSAKeyMaterial) key.key).setPassphrase(password);
								} else if(key.key instanceof TElEdDSAKeyMaterial) {
									TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
									edKey.setPassphrase(password);
								}
								if (!exportPublic)
									arr = ((TElPublicKeyMaterial) key.key).saveSecret();
								else
									arr = ((TElPublicKeyMaterial) key.key).savePublic();
							}
							finally {
								if(key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPEMEncode(false);
								else if (key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPEMEncode(false);
								else if(key.key instanceof TElEdDSAKeyMaterial) ((TElEdDSAKeyMaterial) key.key).setPEMEncode(false);
							}
						} else {
							// PEM export supports only RSA, DSA and EdDSA keys.
							ValueUtils.throwHexError(1048580, "Unsupported key file format");
						}
					break;
					case 4:
					{
					TElJWKey jwk = new TElJWKey(null);
					jwk.loadFromKeyMaterial(key.key);
					if ((password == null) || (password.length() <= 0)) {
						password = (!exportPublic ? promptPassword("Write password for JSON file") : null);
					}
				
					arr = SBStrUtils.strToUTF8(jwk.saveToString(password, exportPublic, false));
					}
					break;
					default:
					if (key.key instanceof TElHMACKeyMaterial) {
						arr = ((TElHMACKeyMaterial) key.key).getKey();
					} else	if (key.key instanceof TElSymmetricKeyMaterial) {
						// The first call passes no buffer and returns the required size. The
						// second call fills a buffer of that size.
						int size = ((TElSymmetricKeyMaterial) key.key).save(null, 0, 0);
						byte[] buf = ValueUtils.resizeArray(size, (byte[]) null);
						((TElSymmetricKeyMaterial) key.key).save(buf, 0, size);
						arr = SBBufferUtils.cloneArray(buf);
					} else
					{
					if ((password == null) || (password.length() <= 0)) {
						password = (exportPublic ? null : promptPassword("Write password for DER file"));
					}
					if(key.key instanceof TElRSAKeyMaterial) ((TElRSAKeyMaterial) key.key).setPassphrase(password);
					else if(key.key instanceof TElDSAKeyMaterial) ((TElDSAKeyMaterial) key.key).setPassphrase(password);
					else if(key.key instanceof TElEdDSAKeyMaterial) {
						TElEdDSAKeyMaterial edKey = (TElEdDSAKeyMaterial) key.key;
						// EdDSA in the binary path is written ASN-encoded without PEM wrapping.
						edKey.setPEMEncode(false);
						edKey.setASNEncode(true);
					}
					if (!exportPublic)
						arr = ((TElPublicKeyMaterial) key.key).saveSecret();
					else
						arr = ((TElPublicKeyMaterial) key.key).savePublic();
					}
					break;
				}
				return arr;
			
			} catch (Exception currentExc) {
				CodeUtils.throwWithMessage(currentExc, "Failed to export a key");
				// This line is never reached when throwWithMessage throws, but it keeps the
				// method's return paths complete.
				return null;
			}
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	@Override
	public final String getProperty(String name) {
		// Property names match case-insensitively. Unknown names are passed to the base handler.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "DeriveIterations"))
			return Long.toString(deriveIterations);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "DerivationAlgorithm"))
			return getDerivationAlgorithmName();
		if (ValueUtils.equalsIgnoreCaseNullable(name, "HMACAlgorithm"))
			return CryptoMappings.digestAlgorithmNameFromId(hmacAlgorithm);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "Argon2MemoryCost"))
			return Long.toString(argon2MemoryCost);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "Argon2Parallelism"))
			return Long.toString(argon2Parallelism);
		if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			return tempPath;
		return super.getProperty(name);
	}

	public final void loadSrpKey(byte[] data, int format) {
		try {
			TElSRPKeyMaterial keyMat = new TElSRPKeyMaterial(null);
			loadParameters((TElKeyMaterial) keyMat);
			switch(format) {
				case 1:
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
					break;
				case 2:
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
					break;
				default:
				try {
					keyMat.loadSecret(data, 0, (data != null ? data.length : 0));
				} catch (Throwable t1) {
					keyMat.loadPublic(data, 0, (data != null ? data.length : 0));
				}
				break;
			}
		
			if (key == null) {
				key = defaultKey;
			}
			key.setKeyMaterial((TElKeyMaterial) keyMat);
		} catch (Throwable currentExc) {
			throw rethrowUnchecked(currentExc);
		}
	}

	public KeyDerivationSettings(Object context, Object parent) {
		super(context, parent);
		// Password prompts are available only when the context implements PasswordListener.
		if (context instanceof PasswordListener) {
			this.hostContext = (PasswordListener) context;
		}
		defaultKey = new KeyMaterialRecord();
		configStore = new CertificateSpec();
		nameList = new TElStringList();
		// reset() runs after the default record, store and name list exist.
		reset();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
