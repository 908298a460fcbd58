/*
 * Wraps JCA keys (java.security.Key objects for RSA, DSA, symmetric ciphers and HMAC) as crypto
 * keys of the provider framework: generate fills FPublicKey and FSecretKey through
 * KeyPairGenerator or KeyGenerator, and the getters, getKeyProp and exportPublic read parameters
 * back out of them. Big integers cross between JCA and the framework's byte arrays through toSBB
 * and toJava. persistentiate writes the held key into a java.security.KeyStore of type FStoreType,
 * using the owning TElJCECryptoProvider's JCE provider and store PIN. reset is the shared starting
 * state used by the constructors, generate, Destroy and clearPublic. Many operations of the base
 * class are not supported here and throw.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import obnorix.PKI.TElX509CertificateEx;

public class TElJCECryptoKey extends TElCustomCryptoKey 
{
	/**
	 * Public half of a key pair; stays null for symmetric and MAC keys, and getIsPublic only
	 * reports true when it is a java.security.PublicKey.
	 */
	protected java.security.Key FPublicKey;
	/**
	 * Algorithm code that selects every switch in this class; reset sets it to 32767, which
	 * matches none of the RSA or DSA cases below.
	 */
	protected int FAlgorithm;
	protected byte[] FHashOID;
	/**
	 * When true, the second encodePublicKey pass in exportPublic is asked for the raw form instead
	 * of the OID-wrapped one; set through setKeyProp.
	 */
	protected boolean FRawPublicKey;
	/**
	 * generate clears this flag and persistentiate sets it again once the key is written to a key
	 * store, while reset sets it to true.
	 */
	protected boolean FPersistent;
	/**
	 * Passphrase taken from setKeyProp and used by persistentiate to protect the stored entry.
	 */
	protected String FPassphrase;
	protected byte[] FIV;
	/**
	 * KeyStore type passed to KeyStore.getInstance in persistentiate.
	 */
	protected String FStoreType;
	/**
	 * Private key of a pair, or the javax.crypto.SecretKey for symmetric and MAC algorithms.
	 */
	protected java.security.Key FSecretKey;
	
	/**
	 * Starts from reset, so the key is empty with no usable algorithm, and defaults the store type
	 * to PKCS11.
	 */
	public TElJCECryptoKey(TElCustomCryptoProvider Owner) 
	{
		super(Owner);
		this.reset();
		FStoreType = "PKCS11";
	}
	
	/**
	 * reset runs first because it overwrites FAlgorithm; the given algorithm and store type are
	 * applied after it.
	 */
	public TElJCECryptoKey(TElCustomCryptoProvider Owner, int algorithm, String storeType) 
	{
		super(Owner);
		this.reset();
		FAlgorithm = algorithm;
		FStoreType = storeType;
	}
	
	/**
	 * Does not call reset, so every field keeps its Java default (null, 0, false) until something
	 * assigns it.
	 */
	public TElJCECryptoKey() 
	{
	}

	/**
	 * Converts a BigInteger to an unsigned big-endian byte array. For example, 255 gives
	 * toByteArray {0x00,0xFF}, and the leading zero is dropped to give {0xFF}. For 0, toByteArray
	 * gives {0x00} and the length-1 test keeps it, so the result is never empty for a real number.
	 */
	public final byte[] toSBB(java.math.BigInteger num) 
	{
		byte[] res = SBUtils.emptyArray();
		byte[] num2 = num.toByteArray();
		if (num2 == null || (((num2) == null) ? 0 : (((num2)).length)) == 0)
		{
			return res;
		}
		// drop the sign byte that BigInteger adds for positive values
		if (num2[0] == 0 && (((num2) == null) ? 0 : (((num2)).length)) != 1)
		{
			res = (byte[]) ArrayHelper.resizeArray(res, new byte[(((num2) == null) ? 0 : (((num2)).length)) - 1], false, true);
			SBBufferUtils.sbMove(num2, 1, res, 0, ((res == null) ? 0 : (((res)).length)), false);
		} 
		else 
		{
			// No sign byte to drop, so the bytes are copied unchanged; for a negative BigInteger
			// they stay in two's-complement form.
			res = (byte[]) ArrayHelper.resizeArray(res, new byte[(((num2) == null) ? 0 : (((num2)).length))], false, true);
			SBBufferUtils.sbMove(num2, 0, res, 0, ((res == null) ? 0 : (((res)).length)), false);
		}
		return res;
	}

	/**
	 * Inverse of toSBB: reads an unsigned big-endian array as a non-negative BigInteger. The array
	 * must have at least one byte, since num[0] is read without a length check.
	 */
	public final java.math.BigInteger toJava(byte[] num) 
	{
		java.math.BigInteger i1; 
		byte b1 = 0;
		byte[] t1 = new byte[] {};
		if ((num[b1] & 0xff) != 0)
		{
			// prepend a zero byte so the value is read as positive
			t1 = (byte[]) ArrayHelper.resizeArray(t1, new byte[num.length + 1], false, true);
			t1[0] = 0;
			SBBufferUtils.sbMove(num, 0, t1, 1, num.length);
			i1 = new java.math.BigInteger(SBUtils.byteArrayToJByteArray(t1));
		} 
		else 
		{
			// A leading zero byte already makes the value positive, e.g. {0x00,0x80} is read as
			// 128.
			i1 = new java.math.BigInteger(SBUtils.byteArrayToJByteArray(num));
		}
		return i1;
	}
	
	/**
	 * Drops both key references through reset before the base class releases the object.
	 */
	@Override
	public void Destroy() 
	{
		this.reset();
		super.Destroy();
	}
	
	@Override
	public boolean asyncOperationFinished() 
	{
		boolean result = false;
		return result;
	}
	
	@Override
	public void cancelPreparation() 
	{
	}
	
	@Override
	public void changeAlgorithm(int aAlgorithm) 
	{
		FAlgorithm = aAlgorithm;
	}
	
	@Override
	public void clearPublic() 
	{
		this.reset();
	}
	
	@Override
	public void clearSecret() 
	{
		FSecretKey = null;
	}
	
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params) 
	{
		TElCustomCryptoKey result = null;
		// The copy is made by the provider for the same algorithm; the IV is duplicated, while the
		// public and secret Key objects are shared by reference, not copied.
		result = this.getCryptoProvider().createKey(FAlgorithm, 0, Params);
		((TElJCECryptoKey) result).FIV = SBBufferUtils.cloneArray(FIV);
		((TElJCECryptoKey) result).FPublicKey = FPublicKey;
		((TElJCECryptoKey) result).FSecretKey = FSecretKey;
		return result;
	}
	
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) 
	{
		TElCustomCryptoKey result = null;
		// Same as clone, then the secret reference is removed so only the public half travels.
		result = this.clone(Params);
		((TElJCECryptoKey) result).FSecretKey = null;
		return result;
	}
	
	@Override
	public void commit(TElCPParameters Params) 
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	/**
	 * Keys match only when both are TElJCECryptoKey with the same algorithm, the very same public
	 * Key object (reference comparison) and equal IV bytes.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey Key, boolean AssumePublic, TElCPParameters Params) 
	{
		boolean result = false;
		result = false;
		if (!(Key instanceof TElJCECryptoKey))
		{
			return result;
		}
		if ((((Key)) instanceof TElJCECryptoKey) && (((TElJCECryptoKey) (Key)).getAlgorithm() == this.getAlgorithm()) && (((TElJCECryptoKey) (Key)).getPublicKey() == FPublicKey) 
			&& (SBBufferUtils.compareMem(FIV, (((TElJCECryptoKey) (Key)).FIV))))
		{
			result = true;
		}
		// With AssumePublic false the secret Key object must also be identical; with true the
		// secret half is ignored.
		if (!AssumePublic)
		{
			result = result && (((TElJCECryptoKey) (Key)).getSecretKey() == FSecretKey);
		}
		return result;
	}
	
	/**
	 * DER-encodes the RSA public key from its modulus and exponent. Calling with Size[0] equal to
	 * 0 only reports the needed length; a nonzero Size[0] is the room in Buffer[0] from Index, and
	 * the bytes are copied only if they fit, else EElCryptoKeyError is thrown.
	 */
	@Override
	public void exportPublic(byte[][] Buffer, int Index, int[] Size, TElCPParameters Params) 
	{
		byte[] m, e, oid;
		byte[] tmpRes, res;
		byte[][] tmpRef;
		int[] sizeRef;
		int resSize;
		// Only the RSA algorithm codes are accepted; DSA and symmetric keys cannot be exported
		// here.
		switch (FAlgorithm) 
		{
			// RSA algorithms
			case 0:
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
			case 10:
			case 29697:
				break;
			default:
				throw new EElJCECryptoProviderError("Unsupported feature");
		}
		m = toSBB(((java.security.interfaces.RSAPublicKey)FPublicKey).getModulus());
		e = toSBB(((java.security.interfaces.RSAPublicKey)FPublicKey).getPublicExponent());
		oid = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
		// the first call only reports the required size
		tmpRef = new byte[1][];
		ArrayHelper.clearArrayElement(tmpRef, 0);
		tmpRef[0] = SBUtils.emptyArray();
		sizeRef = new int[] {0};
		SBRSA.encodePublicKey(m, e, oid, tmpRef, sizeRef, false);
		resSize = sizeRef[0];
		// The scratch buffer is sized from the first pass, then a second encodePublicKey call
		// fills it, honoring FRawPublicKey, and returns the real length in sizeRef.
		tmpRes = (byte[]) ArrayHelper.resizeArray(tmpRef[0], new byte[resSize], false, true);
		oid = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
		tmpRef = new byte[1][];
		ArrayHelper.clearArrayElement(tmpRef, 0);
		tmpRef[0] = tmpRes;
		sizeRef[0] = resSize;
		if (!SBRSA.encodePublicKey(m, e, oid, tmpRef, sizeRef, FRawPublicKey))
		{
			throw new EElCryptoKeyError("Internal error");
		}
		res = (byte[]) ArrayHelper.resizeArray(tmpRef[0], new byte[sizeRef[0]], false, true);
		// Size[0] is updated to the actual length on both branches, so callers can read back how
		// many bytes were or would be written.
		if (Size[0] != 0) 
		{
			if (((res == null) ? 0 : (((res)).length)) <= Size[0]) 
			{
				Size[0] = ((res == null) ? 0 : (((res)).length));
				SBBufferUtils.sbMove(res, 0, Buffer[0], Index, Size[0]);
			} 
			else 
			{
				throw new EElCryptoKeyError("Buffer too small");
			}
		} 
		else 
		{
			Size[0] = ((res == null) ? 0 : (((res)).length));
		}
	}
	
	@Override
	public void exportSecret(byte[][] Buffer, int Index, int[] Size, TElCPParameters Params) 
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	@Override
	public int getAlgorithm()  
	{
		return FAlgorithm;
	}
	
	/**
	 * Key length in bits: modulus bit length for RSA, bit length of P for DSA, or encoded key
	 * length times 8 for symmetric and MAC keys (a 16-byte AES key gives 128). Any other
	 * algorithm, including the reset value, returns 0.
	 */
	@Override
	public int getBits()  
	{
		int result = 0;
		java.math.BigInteger modul = null;
		modul = null;
		switch (FAlgorithm) 
		{
			// RSA algorithms
			case 0:
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
			case 10:
			case 29697:
			{
				modul = ((java.security.interfaces.RSAPublicKey)FPublicKey).getModulus();
			}
			break;
			// DSA algorithms
			case 4:
			case 5:
			case 29698:
			{
				modul = ((java.security.interfaces.DSAPublicKey)FPublicKey).getParams().getP();
			}
			break;
			default:
				if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm)) 
				{
					byte[] encoded = FSecretKey.getEncoded();
					result = ((encoded == null) ? 0 : encoded.length) << 3;
				}
		}
		if (modul != null)
		{
			result = modul.bitLength();
		}
		return result;
	}
	
	@Override
	public byte[] getIV()  
	{
		byte[] result = SBUtils.emptyArray();
		result = FIV;
		return result;
	}
	
	/**
	 * A key counts as exportable only while no private or secret key is held, which matches
	 * exportSecret always throwing.
	 */
	@Override
	public boolean getIsExportable()  
	{
		boolean result = false;
		result = !(this.getIsSecret());
		return result;
	}
	
	@Override
	public boolean getIsPersistent()  
	{
		boolean result = false;
		result = FPersistent;
		return result;
	}
	
	@Override
	public boolean getIsPublic()  
	{
		boolean result = false;
		result = (FPublicKey != null) && (FPublicKey instanceof java.security.PublicKey);
		return result;
	}
	
	@Override
	public boolean getIsSecret()  
	{
		boolean result = false;
		result = (FSecretKey != null) && ((FSecretKey instanceof java.security.PrivateKey) || (FSecretKey instanceof javax.crypto.SecretKey));
		return result;
	}
	
	@Override
	public boolean getIsValid()  
	{
		boolean result = false;
		result = true;
		return result;
	}
	
	@Override
	public byte[] getKeyAttribute(byte[] ID, TSBBoolean Possible, byte[] OID)  
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()  
	{
		TElCustomCryptoKeyContainer result = null;
		result = null;
		return result;
	}
	
	@Override
	public String getKeyHandle()  
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	/**
	 * Returns one key parameter selected by ID, compared by content against the SB_KEYPROP_*
	 * constants; an ID that matches none returns Default unchanged. RSA and DSA parameters are
	 * read from FPublicKey through casts, so the key must be of the matching type.
	 */
	@Override
	public byte[] getKeyProp(byte[] ID, byte[] Default)  
	{
		byte[] result = SBUtils.emptyArray();
		TByteArrayConst keyFormat;
		keyFormat = new TByteArrayConst();
		TByteArrayConst.assign("X.509").fpcDeepCopy(keyFormat);
		result = Default;
		if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_KEYFORMAT)) 
		{
			result = TByteArrayConst.assign_2(keyFormat);
		} 
		else 
		{
			if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_RSA_M)) 
			{
				result = toSBB(((java.security.interfaces.RSAPublicKey)FPublicKey).getModulus());
			} 
			else 
			{
				if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_RSA_E)) 
				{
					result = toSBB(((java.security.interfaces.RSAPublicKey)FPublicKey).getPublicExponent());
				} 
				else 
				{
					if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_DSA_P)) 
					{
						result = toSBB(((java.security.interfaces.DSAKey)FPublicKey).getParams().getP());
					} 
					else 
					{
						if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_DSA_Q)) 
						{
							result = toSBB(((java.security.interfaces.DSAKey)FPublicKey).getParams().getQ());
						} 
						else 
						{
							if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_DSA_G)) 
							{
								result = toSBB(((java.security.interfaces.DSAKey)FPublicKey).getParams().getG());
							} 
							else 
							{
								if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_DSA_Y)) 
								{
									result = toSBB(((java.security.interfaces.DSAPublicKey)FPublicKey).getY());
								} 
								else 
								{
									if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_DSA_QBITS)) 
									{
										// Q bits are the unsigned byte length of Q times 8, e.g. a
										// 20-byte Q reports 160.
										result = SBCryptoProvUtils.getBufferFromInteger((((toSBB(((java.security.interfaces.DSAKey)FPublicKey).getParams().getQ())) == null) ? 0 : (((toSBB(((java.security.interfaces.DSAKey)FPublicKey).getParams().getQ()))).length)) << 3);
									} 
									else 
									{
										if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) 
										{
											result = FHashOID;
										} 
										else 
										{
											if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) 
											{
												result = SBCryptoProvUtils.getBufferFromBool(this.FRawPublicKey);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public int getMode()  
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	public java.security.Key getPublicKey() 
	{
		return FPublicKey;
	}
	
	public java.security.Key getSecretKey() 
	{
		return FSecretKey;
	}
	
	public String getStoreType()  
	{
		String result = "";
		result = FStoreType;
		return result;
	}
	
	@Override
	public byte[] getValue()  
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	@Override
	public void importPublic(byte[] Buffer, int Index, int Size, TElCPParameters Params) 
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	@Override
	public void importSecret(byte[] Buffer, int Index, int Size, TElCPParameters Params) 
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	/**
	 * Saves the key into a KeyStore under a generated alias. Symmetric keys go in as a
	 * SecretKeyEntry; public-key algorithms are stored as a private key entry with a freshly
	 * generated self-signed certificate as the one-element chain, since a key entry needs a
	 * certificate chain.
	 */
	@Override
	public void persistentiate(TElCPParameters Params) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException 
	{
		TElPublicKeyMaterial pKey = null;
		java.security.KeyStore store = null;
		java.security.KeyStore.SecretKeyEntry skEntry = null;
		java.security.KeyStore.PasswordProtection keyPass = null;
		TElX509CertificateEx Cert = null;
		TElRelativeDistinguishedName dn = null;
		TName dnn;
		String certFName, certPass;
		String[] nameRef;
		int KeyType;
		java.security.cert.Certificate[] chain = new java.security.cert.Certificate[1];
		java.io.ByteArrayOutputStream stream;
		java.io.InputStream stream1;
		java.security.cert.CertificateFactory cFact;
		// Store PIN and JCE provider come from the owner, so only a TElJCECryptoProvider owner is
		// accepted.
		if (!(this.getCryptoProvider() instanceof TElJCECryptoProvider)) 
		{
			throw new EElJCECryptoProviderError("Invalid cryptographic provider");
		}
		if (!SBConstants.isPublicKeyAlgorithm(FAlgorithm)) 
		{
			skEntry = new java.security.KeyStore.SecretKeyEntry((javax.crypto.SecretKey)FSecretKey);
			// A protection parameter is built only for a non-empty passphrase; otherwise the entry
			// is set with a null protection.
			if (FPassphrase.toCharArray() != null && (((FPassphrase.toCharArray()) == null) ? 0 : (((FPassphrase.toCharArray())).length)) > 0)
			{
				keyPass = new java.security.KeyStore.PasswordProtection(FPassphrase.toCharArray());
			}
			nameRef = new String[1];
			ArrayHelper.clearStringElement(nameRef, 0);
			nameRef[0] = "";
			// Alias is the prefix followed by the current time value, so two calls at the same
			// instant would produce the same alias.
			ArrayHelper.concatStrings("SBBSymKey", SBStrUtils.intToStr(SBDateUtils.now().getTime()), nameRef);
			certFName = nameRef[0];
			// With no JCE provider configured, KeyStore.getInstance uses the platform's default
			// provider lookup for FStoreType.
			if (((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() == null) 
			{
 				store = java.security.KeyStore.getInstance(FStoreType);
			}
			else
			{
 				store = java.security.KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
			}

			((java.security.KeyStore)store).load(null, ((TElJCECryptoProvider) (this.getCryptoProvider())).getStorePIN().toCharArray());
			FPassphrase.toCharArray();
			((java.security.KeyStore) store).setEntry(certFName, skEntry, keyPass);
			FPersistent = true;
		} 
		else 
		{
			// Certificate used only to carry the public key into the chain; it and the key
			// material are freed in the finally block whether or not storing succeeds.
			Cert = new TElX509CertificateEx();
			try
			{
				Cert.setCryptoProvider(this.getCryptoProvider());
				// KeyType and the key-material class follow the algorithm; the default branch
				// leaves pKey null.
				switch (FAlgorithm) 
				{
					// RSA algorithms
					case 0:
					case 1:
					case 2:
					case 3:
					case 8:
					case 9:
					case 10:
					case 29697:
					{
						KeyType = 0;
						pKey = new TElRSAKeyMaterial();
					}
					break;
					// DSA algorithms
					case 4:
					case 5:
					case 29698:
					{
						KeyType = 4;
						pKey = new TElDSAKeyMaterial();
					}
					break;
					default:
					{
						KeyType = 0;
						pKey = null;
					}
				}
				((TElPublicKeyMaterial)pKey).assignCryptoKey(this);
				nameRef = new String[1];
				ArrayHelper.clearStringElement(nameRef, 0);
				nameRef[0] = "";
				ArrayHelper.concatStrings("SBBPubKey", SBStrUtils.intToStr(SBDateUtils.now().getTime()), nameRef);
				certFName = nameRef[0];
				Cert.setKeyMaterial(pKey);
				Cert.setPreserveKeyMaterial(true);
				// Serial number is the decimal text of System.nanoTime taken as bytes.
				Cert.setSerialNumber(SBUtils.bytesOfString(SBStrUtils.intToStr(System.nanoTime())));
				Cert.setValidFrom(SBDateUtils.now());
				// Validity runs from now to 3660 days later.
				Cert.setValidTo(SBDateUtils.addDays(SBDateUtils.now(), 3660L));
				// Issuer and subject both get CN set to the alias, making the certificate
				// self-issued.
				dn = Cert.getIssuerRDN();
				nameRef = new String[1];
				ArrayHelper.clearStringElement(nameRef, 0);
				nameRef[0] = "";
				ArrayHelper.concatStrings("CN=", certFName, nameRef);
				dn.loadFromDNString(nameRef[0], true);
				dnn = new TName();
				Cert.getIssuerName().fpcDeepCopy(dnn);
				dnn.CommonName = certFName;
				dn = Cert.getSubjectRDN();
				nameRef = new String[1];
				ArrayHelper.clearStringElement(nameRef, 0);
				nameRef[0] = "";
				ArrayHelper.concatStrings("CN=", certFName, nameRef);
				dn.loadFromDNString(nameRef[0], true);
				dnn = new TName();
				Cert.getSubjectName().fpcDeepCopy(dnn);
				dnn.CommonName = certFName;
				// The certificate is generated only after key material, names and validity are
				// set, so these calls must stay in this order.
				Cert.caGenerate(KeyType, this.getBits() / 32);
				stream = new java.io.ByteArrayOutputStream();
				Cert.saveToStream(stream);
				// The certificate is serialized and re-parsed by the standard X.509
				// CertificateFactory to obtain a java.security.cert.Certificate for the chain.
				stream1 = new java.io.ByteArrayInputStream(stream.toByteArray());
				cFact = java.security.cert.CertificateFactory.getInstance("X.509");
				chain[0] = cFact.generateCertificate(stream1);
				
				if (((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() == null) 
				{
	 				store = java.security.KeyStore.getInstance(FStoreType);
				}
				else
				{
	 				store = java.security.KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
				}
				
 				((java.security.KeyStore)store).load(null, ((TElJCECryptoProvider) (this.getCryptoProvider())).getStorePIN().toCharArray());
				{
					// The key entry is protected by FPassphrase, while the store itself is loaded
					// with the provider's PIN.
					certPass = FPassphrase;
					((java.security.KeyStore)store).setKeyEntry(certFName, FSecretKey, certPass.toCharArray(), chain);
				}
				FPersistent = true;
			}
			finally
			{
				if (pKey != null)
				{
					Object[] keyRef = {pKey};
					SBUtils.freeAndNil(keyRef);
					pKey = (TElPublicKeyMaterial) keyRef[0];
				}
				Object[] certRef = {Cert};
				SBUtils.freeAndNil(certRef);
				Cert = (TElX509CertificateEx) certRef[0];
			}
		}
	}
	
	@Override
	public void prepareForEncryption(boolean AllowUpdates) 
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	@Override
	public void prepareForSigning(boolean AllowUpdates) 
	{
		throw new EElJCECryptoProviderError("Unsupported feature");
	}
	
	/**
	 * Common empty state: no keys, SHA-1 as hash OID, public key not raw, empty IV and empty
	 * passphrase. FAlgorithm is overwritten, so callers that need it must save it first, as
	 * generate does.
	 */
	@Override
	public void reset() 
	{
		FPublicKey = null;
		FSecretKey = null;
		FAlgorithm = 32767;
		FHashOID = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
		FRawPublicKey = false;
		FPersistent = true;
		FPassphrase = "";
		FIV = new byte[0];
	}
	
	/**
	 * Stores a copy of Value, so later changes to the caller's array do not affect the key.
	 */
	@Override
	public void setIV(byte[] Value) 
	{
		FIV = SBBufferUtils.cloneArray(Value);
	}
	
	@Override
	public void setKeyAttribute(byte[] ID, byte[] Data, boolean DeleteExisting) 
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	/**
	 * Accepts only three properties: raw-key flag, passphrase and hash OID. Any other ID is
	 * silently ignored.
	 */
	@Override
	public void setKeyProp(byte[] ID, byte[] Data) 
	{
		if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) 
		{
			FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(Data, false);
		} 
		else 
		{
			if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE)) 
			{
				FPassphrase = SBUtils.stringOfBytes(Data);
			} 
			else 
			{
				if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) 
				{
					FHashOID = SBStrUtils.sbCopy(Data);
				}
			}
		}
	}
	
	@Override
	public void setMode(int Value) 
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}
	
	public void setPublicKey(java.security.Key Value) 
	{
		FPublicKey = Value;
	}
	
	public void setSecretKey(java.security.Key Value) 
	{
		FSecretKey = Value;
	}
	
	public void setStoreType(String Value) 
	{
		FStoreType = Value;
	}
	
	/**
	 * Wraps raw bytes as a SecretKeySpec for symmetric and MAC algorithms only; SecretKeySpec
	 * rejects an empty Value with IllegalArgumentException.
	 */
	@Override
	public void setValue(byte[] Value) 
	{
		if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm)) 
		{
			FSecretKey = new javax.crypto.spec.SecretKeySpec(SBUtils.byteArrayToJByteArray(Value), "");
		} 
		else 
		{
			throw new EElJCECryptoProviderError("Unsupported feature");
		}
	}
	
	@Override
	public void update(TElCPParameters Params) 
	{
		throw new EElJCECryptoProviderError("Feature not available");
	}

	/**
	 * Invoker used by create to run a static factory method looked up by name on a given class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker 
	{
		public CreateInvoker(MethodRecord method) 
		{
			super(method);
		}
		
		public CreateInvoker(Object object, String methodName, Class[] parameterClasses) 
		{
			super(object, methodName, parameterClasses);
		}
		
		public CreateInvoker() 
		{
			super();
		}
		
		/**
		 * The single argument is wrapped into an Object array and the result is cast back to
		 * TElJCECryptoKey.
		 */
		public final TElJCECryptoKey invoke(TElCustomCryptoProvider Owner) 
		{
			return (TElJCECryptoKey)invokeObjectFunc(new Object[] {Owner});
		}

	}
	
	/**
	 * Creates new key material for the current FAlgorithm through the JCA, using the owner's JCE
	 * provider when one is set and the default lookup otherwise. Any Throwable, including
	 * NoSuchAlgorithmException, leaves through rethrow without being wrapped.
	 */
	@Override
	public void generate(int bits, TElCPParameters Params, TSBProgressFunc A_Progress, DestructibleObject A_CancelDestructor) 
	{
		try
		{
			java.security.KeyPairGenerator kpg = null;
			java.security.KeyPair kp = null;
			javax.crypto.KeyGenerator kgen = null;
			ProgressFuncCopy.copyProgressFunc(A_Progress);
			// reset overwrites FAlgorithm, so it is saved here and written back only after
			// generation succeeds; on failure the key keeps the reset algorithm value.
			int savedAlgorithm = FAlgorithm;
			this.reset();
			// Symmetric and MAC algorithms use KeyGenerator and fill only FSecretKey; all other
			// codes go to the key-pair path.
			if (SBConstants.isSymmetricKeyAlgorithm(savedAlgorithm) || SBConstants.isMACAlgorithm(savedAlgorithm)) 
			{
				switch (savedAlgorithm) 
				{
					case 28675:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("DESede", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("DESede");
						}
					}
					break;
					case 28674:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("DES", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("DES");
						}
					}
					break;
					case 28677:
					case 28678:
					case 28679:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null)
						{
							kgen = javax.crypto.KeyGenerator.getInstance("AES", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("AES");
						}
						// bits is applied only for AES, ARCFOUR and Blowfish; DES, DESede and the
						// HMAC generators keep the provider's default key size.
						kgen.init(bits);
					}
					break;
					case 28673:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null)
						{
							kgen = javax.crypto.KeyGenerator.getInstance("ARCFOUR", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("ARCFOUR");
						}
						kgen.init(bits);
					}
					break;
					case 28688:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("Blowfish", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("Blowfish");
						}
						kgen.init(bits);
					}
					break;
					case 29446:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacMD5", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacMD5");
						}
					}
					break;
					case 29441:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA1", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA1");
						}
					}
					break;
					case 29443:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA256", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA256");
						}
					}
					break;
					case 29444:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA384", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA384");
						}
					}
					break;
					case 29445:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA512", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kgen = javax.crypto.KeyGenerator.getInstance("HmacSHA512");
						}
					}
					break;
					default:
						throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(savedAlgorithm) }));
				}
				FSecretKey = kgen.generateKey();
				FPersistent = false;
				FAlgorithm = savedAlgorithm;
			} 
			else 
			{
				switch (savedAlgorithm) 
				{
					// RSA algorithms
					case 0:
					case 1:
					case 2:
					case 3:
					case 8:
					case 9:
					case 10:
					case 29697:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kpg = KeyPairGenerator.getInstance("RSA", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kpg = java.security.KeyPairGenerator.getInstance("RSA");
						}
					}
					break;
					// DSA algorithms
					case 4:
					case 5:
					case 29698:
					{
						if (this.getCryptoProvider() instanceof TElJCECryptoProvider && ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider() != null) 
						{
							kpg = KeyPairGenerator.getInstance("DSA", ((TElJCECryptoProvider) (this.getCryptoProvider())).getJCEProvider());
						} 
						else 
						{
							kpg = java.security.KeyPairGenerator.getInstance("DSA");
						}
					}
					break;
					default:
						throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(savedAlgorithm) }));
				}
				// For RSA and DSA, bits sets the modulus or prime size, and the provider rejects
				// sizes it does not support.
				kpg.initialize(bits);
				kp = kpg.generateKeyPair();
				FPublicKey = kp.getPublic();
				FSecretKey = kp.getPrivate();
				FPersistent = false;
				FAlgorithm = savedAlgorithm;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * Builds the key through the static factory named create__fpcvirtualclassmethod__ looked up on
	 * cls, so a subclass with its own factory of that name yields its own key type.
	 */
	public static TElJCECryptoKey create(Class cls, TElCustomCryptoProvider Owner)
	{
		TElJCECryptoKey.CreateInvoker invoker = new TElJCECryptoKey.CreateInvoker();
		new TElJCECryptoKey.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, obnorix.Base.TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(Owner);
	}
	
	/**
	 * Default factory used when cls is TElJCECryptoKey itself.
	 */
	public static TElJCECryptoKey create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider Owner)
	{
		return new TElJCECryptoKey(Owner);
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
		// The cast to T is erased at runtime, so the original Throwable propagates unchanged; the
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
	/**
	 * Runs the typed-constant initializer once when the class loads; the helper currently has an
	 * empty body.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
}
