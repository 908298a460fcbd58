package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;

/**
 * Secret half of a PGP key: wraps the parsed secret key entity and its public key, and recovers
 * the secret material using the stored passphrase.
 */
public class TElPGPCustomSecretKey extends DestructibleObject 
{
	
	protected int FQBits;
	
	protected int FCurve;
	protected obnorix.PGP.TElPGPCustomPublicKey FPublicKey;
	
	protected TElPGPSecretKeyEntity FKey;
	
	boolean FEnabled;
	String FPassphrase;
	/**
	 * A value of -1 means "not set", and getKeyHashAlgorithm then picks one from the key itself.
	 */
	int FKeyHashAlgorithm;
	/**
	 * The guess is never stored, so it is redone on every call; for key types it cannot place, -1
	 * is returned unchanged.
	 */
	public final int getKeyHashAlgorithm() 
	{
		if (FKeyHashAlgorithm == -1)
		{
			// try to guess hash algorithm to use
			if ((FKey.getPublicKeyAlgorithm() & 0xff) == 17)
			{
				// DSA uses one of SHA 1, 224, 256, 384 or 512. check it's size
				int qbits;
				byte[] grOrder = FKey.getDSAPublicGroupOrder();
				// The size minus the two-octet length prefix is the byte length of q, so 20 bytes
				// means a 160-bit q and 28 bytes means a 224-bit q; a q longer than 64 bytes falls
				// through to -1.
				qbits = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupOrder(), 0, (grOrder != null ? grOrder.length : 0)) - 2;
				if (qbits == 20)
					// original DSA 160bit key
					return 2;
				else
					if (qbits <= 28)
						// 224
						return 11;
					else
						if (qbits <= 32)
							// 256
							return 8;
						else
							if (qbits <= 48)
								// 384
								return 9;
							else
								if (qbits <= 64)
									// 512
									return 10;
								else
									return FKeyHashAlgorithm;
			}
			else
				if ((FKey.getPublicKeyAlgorithm() & 0xff) == 19)
					return SBPGPUtils.hashAlgorithmByPGPCurve(SBPGPUtils.pgpCurveByOID(FKey.getCurveOID()));
				else
					if (((FKey.getPublicKeyAlgorithm() & 0xff) == 22) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 27) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 25))
						return 10;
					else
						if (((FKey.getPublicKeyAlgorithm() & 0xff) == 28) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 26))
							return 12;
						else
							return FKeyHashAlgorithm;
		}
		else
			return FKeyHashAlgorithm;
	}
	
	public final int getExpires() 
	{
		return FKey.getExpires();
	}
	
	public final int getHashAlgorithm() 
	{
		return FKey.getS2K().getHashAlgorithm();
	}
	
	public final byte[] getInfoBuf() 
	{
		byte[] ius;
		int tag;
		
		// Four bytes: the new-format packet tag, then key version, symmetric algorithm and AEAD
		// algorithm; these bytes are the HKDF info in getSecretData.
		ius = (byte[]) ArrayHelper.resize((new byte[0]), new byte[4], false, true);

        tag = FKey.getPacketType() & 0xff | 0x40;
		
		// The & binds before |, so this is tag | 0x80; packet type 5 gives 0xC5.
		ius[0] = (byte) (tag | 0x80 & 0xff);

		ius[1] = (byte) (FKey.getVersion() & 0xff);
		ius[2] = (byte) (FKey.getSymmetricAlgorithm() & 0xff);
		ius[3] = (byte) (FKey.getAEADAlgorithm() & 0xff);
		
		return ius;
	}
	
	public String getPassphrase() 
	{
		return FPassphrase;
	}
	
	public final int getQBits() 
	{
		if (FQBits == 0 && getPublicKeyAlgorithm() == 17)
			return SBPGPUtils.mpIntBitCount(FKey.getDSAPublicGroupOrder());
		else
			return FQBits;
	}
	
	public boolean getEnabled() 
	{
		return FEnabled;
	}
	
	public final int getEncryptionAlgorithm() 
	{
		return FKey.getSymmetricAlgorithm() & 0xff;
	}
	
	public final int getCurve() 
	{
		// A set FCurve wins only for types 19 and 18; types 22, 27 and 25 always report 4, and
		// types 28 and 26 always report 8.
		if (FCurve == 0 && (getPublicKeyAlgorithm() == 19 || getPublicKeyAlgorithm() == 18))
			return SBPGPUtils.pgpCurveByOID(FKey.getCurveOID());
		else
			if (getPublicKeyAlgorithm() == 22 || getPublicKeyAlgorithm() == 27 || getPublicKeyAlgorithm() == 25)
				return 4;
			else
				if (getPublicKeyAlgorithm() == 28 || getPublicKeyAlgorithm() == 26)
					return 8;
				else
					return FCurve;
	}
	
	byte[] FSalt;
	/**
	 * Only version 6 keys get a random salt; each call replaces the previous one.
	 */
	public final byte[] generateSalt(int packetType) 
	{
		int slen;
		
		if (FKey.getVersion() != 6)
			FSalt = SBUtils.emptyArray();
		else
		{
			slen = SBPGPUtils.getSaltLength(packetType);
			FSalt = (byte[]) ArrayHelper.resize((byte[])FSalt, new byte[slen], false, true);
			SBRandom.sbRndGenerate(FSalt, 0, slen);
		}
		return FSalt;
	}
	
	/**
	 * Returns the secret key data.
	 * @return An array of bytes containing secret data.
	 */
	public final byte[] getSecretData() 
	{
		byte[] result;
		byte[] emptyBuf;
		byte[] encryptedKey;
		byte[] key;
		byte[] buf;
		byte[] iv;
		byte[] s;
		byte[] storedHash;
		byte[] computedHash;
		
		int packetLen;
		String password;
		int nskeys;
		int cnt;
		int check;
		int chlen;
		
		int j;
		int k;
		
		TSBPGPWriteEvent sbpgpEvent;
		
		sbpgpEvent = new TSBPGPWriteEvent();
		emptyBuf = (new byte[0]);
		encryptedKey = (new byte[0]);
		key = (new byte[0]);
		buf = (new byte[0]);
		s = (new byte[0]);
		storedHash = (new byte[0]);
		computedHash = (new byte[0]);
		iv = (new byte[0]);
		password = "";
		try 
		{
			s = SBUtils.emptyArray();
			computedHash = SBUtils.emptyArray();
			iv = SBUtils.emptyArray();
			encryptedKey = SBStrUtils.copy(FKey.getEncryptedKey());
			key = (new byte[0]);

			if (FKey.getVersion() == 3 || FKey.getVersion() == 2)
			{
				packetLen = (encryptedKey != null) ? encryptedKey.length : 0;
				// two-octet checksum at the end of the data
				if (packetLen < 2)
					throw new EElPGPInvalidKeyException("Invalid PGP key data");
				int dataLen = packetLen - 2;
				buf = (byte[]) ArrayHelper.resize((byte[])buf, new byte[dataLen], false, true);
				SBBufferUtils.sbMove(encryptedKey, 0, buf, 0, dataLen);
				// The checksum is stored big-endian in the last two bytes.
				check = ((encryptedKey[dataLen] & 0xff) << 8) + (encryptedKey[packetLen - 1] & 0xff) & 0xffff;
				result = (byte[]) ArrayHelper.resize(emptyBuf, new byte[dataLen], false, true);

				int algo = FKey.getSymmetricAlgorithm() & 0xff;
				// This is true for every algo of 2 or more; with the cases below, only 0, 1, 3, 4,
				// 7 and 9 are accepted.
				boolean unknownAlgo = ((algo ^ 0x80000000) >= -2147483646);
				switch (algo - 3)
				{
					case 0:
					case 1:
					case 4:
					case 6:
						unknownAlgo = false;
						break;
					default:
						break;
				}
				if (unknownAlgo)
					throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{FKey.getSymmetricAlgorithm() & 0xff}));

				nskeys = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff);
				if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
				{
					key = (byte[]) ArrayHelper.resize((byte[])key, new byte[nskeys], false, true);
					password = getPassphrase();
					cnt = 0;
					while (nskeys > cnt)
					{
						chlen = nskeys - cnt;
						// The key is filled in chunks of at most 16 bytes, so a 24-byte key takes
						// a 16-byte chunk and then an 8-byte chunk.
						if (chlen > 16)
							chlen = 16;
						s = SBPGPMD.mdHash(1, SBUtils.bytesOfString(password), password == null ? 0 : password.length());
						SBBufferUtils.sbMove(s, 0, key, cnt, chlen);
						String[] passwordRef = new String[1];
						ArrayHelper.initStringSlot(passwordRef, 0);
						passwordRef[0] = password;
						ArrayHelper.replaceChars("\0", password, passwordRef);
						password = passwordRef[0];
						cnt += chlen;
					}
				}

				TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
				TElSymmetricCrypto crypto = cryptoParams[0];
				byte[] keyIV = FKey.getIV();
				int ivLen = (keyIV != null) ? keyIV.length : 0;
				iv = SBStrUtils.copy(FKey.getIV(), 0, ivLen);

				cnt = -1;
				j = 0;
				// each of the four MPIs is decrypted separately
				do
				{
					cnt++;
					// The cipher is re-keyed with the running IV for every MPI.
					crypto.getKeyMaterial().setIV(iv);

					// Checked before reading each length prefix, so a truncated or oversized MPI
					// throws instead of reading past dataLen.
					if (j < 0 || j + 2 > dataLen)
						throw new EElPGPInvalidKeyException("Invalid PGP key data");
					chlen = SBPGPUtils.mpIntSize(buf, j, dataLen) - 2;
					int start = j + 2;
					if (chlen < 0 || chlen > dataLen - start)
						throw new EElPGPInvalidKeyException("Invalid PGP key data");
					byte[][] resultRef = new byte[1][];
					ArrayHelper.initArraySlot(resultRef, 0);
					resultRef[0] = result;
					int decrypted = crypto.decrypt(buf, start, chlen, resultRef, start, chlen);
					result = resultRef[0];

					// The two-octet length prefix is stored in the clear and is copied as is.
					SBBufferUtils.sbMove(buf, j, result, j, 2);
					// the next MPI continues with the last full ciphertext block as IV
					if (ivLen <= decrypted && ivLen > 0)
						iv = SBStrUtils.copy(buf, (decrypted - ivLen) / ivLen * ivLen + start, ivLen);
					j += decrypted + 2;
				}
				while (!(cnt >= 3));
				SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});

				// A wrong passphrase shows up only here, after all four MPIs are decrypted.
				if ((SBPGPUtils.calculateChecksum(result) & 0xffff) != check)
					throw new EElPGPUserException("Invalid password");
			}
			else
			{
				packetLen = (encryptedKey != null) ? encryptedKey.length : 0;
				buf = SBStrUtils.copy(encryptedKey);
				nskeys = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff);
				// Usage 0xFD and above derive the key through S2K; lower non-zero cipher settings
				// use the plain passphrase hash, as for version 3.
				if ((FKey.getS2KUsage() & 0xff) >= 0xFD)
					key = FKey.getS2K().getSymmetricKey(getPassphrase(), nskeys);
				else
					if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
					{
						key = (byte[]) ArrayHelper.resize((byte[])key, new byte[nskeys], false, true);
						password = getPassphrase();
						cnt = 0;
						while (nskeys > cnt)
						{
							chlen = nskeys - cnt;
							if (chlen > 16)
								chlen = 16;
							s = SBPGPMD.mdHash(1, SBUtils.bytesOfString(password), password == null ? 0 : password.length());
							SBBufferUtils.sbMove(s, 0, key, cnt, chlen);
							String[] passwordRef = new String[1];
							ArrayHelper.initStringSlot(passwordRef, 0);
							passwordRef[0] = password;
							ArrayHelper.replaceChars("\0", password, passwordRef);
							password = passwordRef[0];
							cnt += chlen;
						}
					}

				if ((FKey.getS2KUsage() & 0xff) != 0xFD)
				{
					byte[] plain = (byte[]) ArrayHelper.resize(emptyBuf, new byte[packetLen], false, true);
					TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
					SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
					TElSymmetricCrypto crypto = cryptoParams[0];
					byte[][] resultRef = new byte[1][];
					ArrayHelper.initArraySlot(resultRef, 0);
					resultRef[0] = plain;
					crypto.decrypt(buf, 0, packetLen, resultRef, 0, packetLen);
					result = resultRef[0];
					SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});

					if ((FKey.getS2KUsage() & 0xff) != 0xFE)
					{
						// Version 6 keys with no cipher carry no checksum.
						if (!(FKey.getVersion() >= 6 && (FKey.getSymmetricAlgorithm() & 0xff) <= 0))
						{
							// two-octet checksum at the end of the data
							if (buf == null || buf.length < 2)
								throw new EElPGPInvalidKeyException("Invalid PGP key data");
							int dataLen = packetLen - 2;
							check = ((result[dataLen] & 0xff) << 8) + (result[packetLen - 1] & 0xff) & 0xffff;
							result = (byte[]) ArrayHelper.resize(result, new byte[dataLen], false, true);
							if ((SBPGPUtils.calculateChecksum(result) & 0xffff) != check)
								throw new EElPGPUserException("Invalid password");
						}
					}
					else
					{
						// SHA-1 hash at the end of the data
						if (buf == null || buf.length < 20)
							throw new EElPGPInvalidKeyException("Invalid PGP key data");
						storedHash = (byte[]) ArrayHelper.resize((byte[])storedHash, new byte[20], false, true);
						int dataLen = packetLen - 20;
						SBBufferUtils.sbMove(result, dataLen, storedHash, 0, 20);
						result = (byte[]) ArrayHelper.resize(result, new byte[dataLen], false, true);
						// Compares the 20-byte SHA-1 trailer against a hash of the decrypted data
						// in front of it.
						computedHash = SBPGPMD.mdHash(2, result, dataLen);
						if (!SBBufferUtils.compareMem(storedHash, computedHash))
							throw new EElPGPUserException("Invalid password");
					}
				}
				else
				{
					// HKDF algorithm
					key = SBPGPUtils.hkdf(key, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff));
					// The associated data starts with a new-format header byte (0xC0 | packet
					// type), and the public key is then written through writePacketData.
					FPacketData = (byte[]) ArrayHelper.resize((byte[])FPacketData, new byte[1], false, true);
					FPacketData[0] = (byte)((FKey.getPacketType() & 0xff | 0xc0) & 0xff);

					// The current write handler is saved first so it can be put back after the
					// public key save.
					FPublicKey.FKey.getOnWrite().fpcDeepCopy(sbpgpEvent);

					FPublicKey.FKey.setOnWrite(new obnorix.PGP.TSBPGPWriteEvent(this, "writePacketData", new java.lang.Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
					// The write flags are set only for the duration of this save.
					FPublicKey.FKey.setWriteFlags(1);
					FPublicKey.FKey.save(null, null);
					FPublicKey.FKey.setWriteFlags(0);
					FPublicKey.FKey.setOnWrite(sbpgpEvent);

					byte[] ius = SBBufferUtils.cloneArray(FPacketData);

					// The plaintext length is the data length minus the AEAD tag.
					k = packetLen - SBPGPUtils.aeadGetTagSize(FKey.getAEADAlgorithm() & 0xff);
					byte[] plain = (byte[]) ArrayHelper.resize(emptyBuf, new byte[k], false, true);

					TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
					SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, FKey.getAEADAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
					TElSymmetricCrypto crypto = cryptoParams[0];
					try 
					{
						byte[][] resultRef = new byte[1][];
						ArrayHelper.initArraySlot(resultRef, 0);
						resultRef[0] = plain;
						crypto.decryptAEAD(ius, 0, (ius != null) ? ius.length : 0, buf, 0, packetLen, resultRef, 0, k);
						result = resultRef[0];
					}
					catch (Throwable e)
					{
						// Any AEAD failure, including malformed data, is reported as a wrong
						// password.
						throw new EElPGPUserException("Invalid password");
					}
					finally 
					{
						SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});
					}
				}
			}

			return result;
		}
		finally 
		{
			// Wipes the passphrase copy and every intermediate buffer, including the derived key;
			// result is not wiped and belongs to the caller.
			String[] passwordRef = new String[1];
			ArrayHelper.initStringSlot(passwordRef, 0);
			passwordRef[0] = password;
			SBUtils.releaseString(passwordRef);
			byte[][] encryptedKeyRef = new byte[1][];
			ArrayHelper.initArraySlot(encryptedKeyRef, 0);
			encryptedKeyRef[0] = encryptedKey;
			byte[][] keyRef = new byte[1][];
			ArrayHelper.initArraySlot(keyRef, 0);
			keyRef[0] = key;
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initArraySlot(bufRef, 0);
			bufRef[0] = buf;
			byte[][] sRef = new byte[1][];
			ArrayHelper.initArraySlot(sRef, 0);
			sRef[0] = s;
			byte[][] storedHashRef = new byte[1][];
			ArrayHelper.initArraySlot(storedHashRef, 0);
			storedHashRef[0] = storedHash;
			byte[][] computedHashRef = new byte[1][];
			ArrayHelper.initArraySlot(computedHashRef, 0);
			computedHashRef[0] = computedHash;
			byte[][] ivRef = new byte[1][];
			ArrayHelper.initArraySlot(ivRef, 0);
			ivRef[0] = iv;
			SBUtils.releaseArrays(encryptedKeyRef, keyRef, bufRef, sRef, storedHashRef, computedHashRef, ivRef);
		}
	}
	
	/**
	 * Indicates the type of secret key protection used.
	 * @return A value indicating secret key protection type.
	 */
	public final obnorix.PGP.TSBPGPProtectionType getProtection() 
	{
		// Versions 2 and 3 only distinguish encrypted from plain.
		if ((FKey.getVersion()==0x03 ) || (FKey.getVersion()==0x2) )
		{
			if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
			return obnorix.PGP.TSBPGPProtectionType.ptLow;
		    else
			return obnorix.PGP.TSBPGPProtectionType.ptNone;
		}
		else
		if ((FKey.getVersion()==0x04 ) || (FKey.getVersion()==0x05 ) || (FKey.getVersion()==0x06 ) )
		{
			if ((FKey.getSymmetricAlgorithm() & 0xff) == 0)
				return obnorix.PGP.TSBPGPProtectionType.ptNone;
			else if ((FKey.getS2KUsage() & 0xff)==0 )
				return obnorix.PGP.TSBPGPProtectionType.ptLow;
			else {
				// Usage values from 1 to 0xFC cannot be mapped to an S2K level and throw.
				if ((FKey.getS2KUsage() & 0xff) < 0xFD)
					throw new EElPGPInvalidS2KException("Invalid S2K: Not enough data to calculate key material.");
				// S2K types other than 0, 3 and 4 end at ptNone.
				switch (FKey.getS2K().getS2KType() & 0xff) {
				case 0:
					return obnorix.PGP.TSBPGPProtectionType.ptLow;
				case 3:
					if ((getVersion()==4) && ((FKey.getS2KUsage() & 0xff)==254))
						return obnorix.PGP.TSBPGPProtectionType.ptHigh;
					else
						return obnorix.PGP.TSBPGPProtectionType.ptNormal;
				case 4:
					return obnorix.PGP.TSBPGPProtectionType.ptHigh;
				default:
					break;
				}
			}
		}
		else
			throw new EElPGPInvalidKeyException("Unknown PGP key version");

		return obnorix.PGP.TSBPGPProtectionType.ptNone;
	}
	
	byte[] FPacketData;
	public final int getPublicKeyAlgorithm() 
	{
		return FKey.getPublicKeyAlgorithm() & 0xff;
	}
	
	public final byte[] getSalt() 
	{
		// FSalt is null for a version 6 key until generateSalt has run.
		return FKey.getVersion() != 6 ? SBUtils.emptyArray() : FSalt;
	}
	
	public final int getBitsInKey() 
	{
		return FPublicKey.getBitsInKey();
	}

	 
	 
}
