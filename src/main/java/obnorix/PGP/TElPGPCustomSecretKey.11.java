package obnorix.PGP;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;

/**
 * Most members delegate to FKey or FPublicKey. getTrust, keyFP and keyID need FPublicKey to be
 * non-null, while isEncryptingKey and isSigningKey return false when it is null.
 */
public class TElPGPCustomSecretKey extends DestructibleObject{

	boolean FReadOnly;
	protected TElPGPSecretKeyEntity FKey;  
	protected TElPGPCustomPublicKey FPublicKey;
	byte[] FPacketData;
	boolean FEnabled;
	protected int FQBits;
	protected int FCurve;
	protected boolean FDestroyPreparedKM;
	protected TElPublicKeyMaterial FPreparedKM = null;
	TElSharedResource FLock = new TElSharedResource();
	boolean FUseOldPackets;
    String FPassphrase;
    int FKeyHashAlgorithm;
	
	
	public final Date getTimeStamp()
	{
	  return FKey.getTimestamp();
	}

    public final TElPGPTrust getTrust()
    {
        return FPublicKey.FTrust;
    }


    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }
    
    public final int getVersion()
	{
	  return FKey.getVersion();
	}

	public final boolean isEncryptingKey(boolean checkFingerprint)
	{
		return FPublicKey == null ? false : FPublicKey.isEncryptingKey(checkFingerprint);
	}

	public final boolean isSigningKey(boolean checkFingerprint)
	{
		return FPublicKey == null ? false : FPublicKey.isSigningKey(checkFingerprint);
	}

	public final byte[] keyFP()
	{
	  return FPublicKey.keyFP();
	}
	
	public final byte[] keyID()
	{
		// The ID is copied into a new 8-byte array, so changing the result does not touch
		// FPublicKey.
		byte[] res = new byte[8];
		ArrayHelper.copyArray(FPublicKey.keyID(), res);
	    return res; 
	}
	
	/**
	 * Returns true when the current passphrase decrypts the secret material and its integrity
	 * value matches, and true when there is no encrypted material. Malformed data throws
	 * EElPGPInvalidKeyException; a failed AEAD decryption returns false.
	 */
	public final boolean passphraseValid()
	{
		try
		{
		    TSBPGPWriteEvent writeEvent = new TSBPGPWriteEvent();	
		    String oldPass = "";
		    byte[] initIV = new byte[0];
		    byte[] sk = new byte[0];
			byte[] mpSK = new byte[0];
			byte[] digest = new byte[0];
			byte[] sha1 = new byte[0];
			byte[] sha1Compare = new byte[0];
			byte[] localIV = new byte[0];
			byte[] decrData = new byte[0];
	        try 
	        {
	            digest = SBUtils.emptyArray();
	            sha1Compare = SBUtils.emptyArray();
	            localIV = SBUtils.emptyArray();
	            initIV = SBStrUtils.copy(FKey.getEncryptedKey());
	            oldPass = "";
	            sk = new byte[0];
	            byte[] encryptedKey = FKey.getEncryptedKey();
	            // a key without encrypted material has nothing to check
	            if (encryptedKey == null || encryptedKey.length == 0)
	                return true;

	            // Versions 2 and 3 are handled in the else branch: each MPI is encrypted on its
	            // own and the checksum follows in clear.
	            if (FKey.getVersion() != 3 && FKey.getVersion() != 2)
	            {
	                int size = initIV == null ? 0 : initIV.length;
	                mpSK = SBStrUtils.copy(initIV);
	                int mpKeySize = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255);
	                if ((FKey.getS2KUsage() & 255) < 253) 
	                {
	                    // the usage octet is the cipher itself; the key is the MD5 of the passphrase
	                    if ((FKey.getSymmetricAlgorithm() & 255) != 0)
	                    {
	                        int off = 0;
	                        sk = (byte[])ArrayHelper.setLength(sk, new byte[mpKeySize], false, true);
	                        oldPass = getPassphrase();
	                        // Each round fills up to 16 bytes with an MD5 digest, then adds one
	                        // zero character to the passphrase for the next round. For a 24-byte
	                        // key, bytes 0-15 come from the bare passphrase and bytes 16-23 from
	                        // the first 8 digest bytes of the extended one.
	                        while (mpKeySize > off)
							{
	                            int useLen = mpKeySize - off;
	                            if (useLen > 16)
	                                useLen = 16;
	                            
	                            TElHashFunction[] hsa = new TElHashFunction[1];
	                            SBPGPMD.mdInitialize(hsa, 1); 
	                            
	                            TElHashFunction hh = hsa[0];
	                            
	                            byte[] pp = SBUtils.bytesOfString(oldPass);
	                            hh.update(pp, 0, pp == null ? 0 : pp.length);
	                            SBUtils.releaseArray(new byte[][] { pp });
	                            digest = SBPGPMD.mdFinalize(new TElHashFunction[] { hh });
	                            
	                            SBBufferUtils.sbMove(digest, 0, sk, off, useLen);
	                            String[] passRef = new String[] { oldPass };
	                            ArrayHelper.concat("\0", oldPass, passRef);
	                            oldPass = passRef[0];
	                            off += useLen;
	                        }
	                    }
	                }
	                else
	                {
	                    // Usage 253 and above carry an S2K specifier that derives the key.
	                    sk = FKey.getS2K().getSymmetricKey(getPassphrase(), mpKeySize);
	                    oldPass = "";
	                }
	                // Usage 253 takes the AEAD branch; other values decrypt the whole buffer with
	                // the key's IV.
	                if ((FKey.getS2KUsage() & 255) != 253)
	                {
	                    decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size], false, true);
	                    TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
						SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, crt, sk, FKey.getIV());
						TElSymmetricCrypto cr = crt[0];
	                    byte[][] decrRef = new byte[][] { decrData };
	                    cr.decrypt(mpSK, 0, size, decrRef, 0, size);
	                    decrData = decrRef[0];
	                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { cr });
	                    if ((FKey.getS2KUsage() & 255) == 254)
						{
	                        // the secret data ends with its SHA-1 hash
	                        if (mpSK == null || mpSK.length < 20)
	                            throw new EElPGPInvalidKeyException("Invalid PGP key data");
	                        
	                        sha1 = (byte[])ArrayHelper.setLength(sha1, new byte[20], false, true);
	                        // The last 20 bytes are the stored hash and the rest is hashed. For
	                        // size 100, bytes 80-99 are compared with SHA-1 of bytes 0-79.
	                        SBBufferUtils.sbMove(decrData, size - 20, sha1, 0, 20);
	                        decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size - 20], false, true);
	                        sha1Compare = SBPGPMD.mdHash(2, decrData, size - 20);
	                        return SBBufferUtils.compareMem(sha1, sha1Compare);
	                    }
						else
						{
	                        // Version 6 keys with algorithm 0 are accepted without a checksum
	                        // test.
	                        if(FKey.getVersion() >= 6 && (FKey.getSymmetricAlgorithm() & 255) <= 0)
	                            return true;
	                        if (mpSK == null || mpSK.length < 2)
	                            throw new EElPGPInvalidKeyException("Invalid PGP key data");
	                        // the secret data ends with a two-octet checksum
							int realCS = ((decrData[size - 2]& 255) << 8) + (decrData[size - 1] & 255) & 0xffff;
	                        decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size - 2], false, true);
	                        int calcCS = SBPGPUtils.calculateChecksum(decrData) & 0xffff;
	                        return realCS == calcCS;
	                    }
					}
					else
					{
	                    // AEAD protection: the public key packet is the associated data
	                    sk = SBPGPUtils.hkdf(sk, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255));
	                                           
	                    // FPacketData is started with a header byte: the packet type with the top
	                    // two bits set.
	                    FPacketData = (byte[])ArrayHelper.setLength(FPacketData, new byte[1], false, true);
	                    FPacketData[0] = (byte)((FKey.getPacketType() & 0xFF | 0xC0) & 255);
	                    // The current write handler is copied first so it can be put back once the
	                    // public key has been written through writePacketData.
	                    FPublicKey.FKey.getOnWrite().fpcDeepCopy(writeEvent);
	                    TSBPGPWriteEvent e = new TSBPGPWriteEvent(this, "writePacketData", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class });       
	                    FPublicKey.FKey.setOnWrite(e);
	                    FPublicKey.FKey.setWriteFlags(1);
	                    FPublicKey.FKey.save(null, null);
	                    FPublicKey.FKey.setWriteFlags(0);
	                    FPublicKey.FKey.setOnWrite(writeEvent);
	                    byte[] adata = SBBufferUtils.cloneArray(FPacketData);
	                    
	                    // Plaintext length is the ciphertext without the tag. With a 16-byte tag
	                    // and size 80, it is 64.
	                    int len = (size - SBPGPUtils.aeadGetTagSize(FKey.getAEADAlgorithm() & 255));
	                    decrData = (byte[])ArrayHelper.setLength(decrData, new byte[len], false, true);
	                    TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
						SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, FKey.getAEADAlgorithm() & 255, crt, sk, FKey.getIV());
						TElSymmetricCrypto cr = crt[0];
	                    boolean result;
	                    try
	                    {                                
	                        byte[][] decrRef = new byte[][] { decrData };
						    int	resultSize = cr.decryptAEAD(adata, 0, adata == null ? 0 : adata.length, mpSK, 0, size, decrRef, 0, len);
	                        decrData = decrRef[0];
	                        result = resultSize > 0;
	                    }
	                    catch(Throwable ex)
	                    {
	                        result = false;
	                    }
	                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {  cr });
	                    return result;
	                }
				}
				else
				{
	                // The last two bytes are the clear big-endian checksum. Trailing 0x01 0x02
	                // give csum 0x0102.
	                int size = (initIV == null ? 0 : initIV.length) - 2;
	                mpSK = (byte[])ArrayHelper.setLength(mpSK, new byte[size], false, true);
	                SBBufferUtils.sbMove(initIV, 0, mpSK, 0, size);
					int csum = ((initIV[initIV.length - 1]& 255) + (((int)(initIV[initIV.length - 2]& 255)) << 8)) & 0xffff;
	                decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size], false, true);
	                // Only these algorithm numbers are accepted; any other value throws.
	                switch(FKey.getSymmetricAlgorithm() & 0xFF)
					{
	                  case 0 :
	                  case 1 :
	                  case 3 :
	                  case 4 :
	                  case 7 :
	                  case 9 :break;
	                  default: 
						throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d",new Object[] { (FKey.getSymmetricAlgorithm() & 255) }));          
					}
	                
					int mpKeySize = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255);
					if ((FKey.getSymmetricAlgorithm() & 255) != 0)
					{
						int off = 0;
						sk = (byte[])ArrayHelper.setLength(sk, new byte[mpKeySize], false, true);
						oldPass = getPassphrase();
						while (mpKeySize > off)
					    {
							int useLen = mpKeySize - off;
							if (useLen > 16)
							{
								useLen = 16;
							}
							TElHashFunction[] hsa = new TElHashFunction[1];
	                        SBPGPMD.mdInitialize(hsa, 1); 						  
							TElHashFunction hh = hsa[0];
							byte[] pp = SBUtils.bytesOfString(oldPass);
							hh.update(pp, 0, pp == null ? 0 : pp.length);
							SBUtils.releaseArray(new byte[][] { pp });
							digest = SBPGPMD.mdFinalize(new TElHashFunction[] { hh });							  
							SBBufferUtils.sbMove(digest, 0, sk, off, useLen);
							String[] passRef = new String[] { oldPass };
							ArrayHelper.concat("\0", oldPass, passRef);
							oldPass = passRef[0];
							off += useLen;
						}
					}
					else
						oldPass = "";
					TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
				    SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, crt, sk, FKey.getIV());
					TElSymmetricCrypto cr = crt[0];
					byte[] iv = FKey.getIV();
					int ivLen = iv == null ? 0 : iv.length;
					localIV = SBStrUtils.copy(FKey.getIV(), 0, ivLen);
					int off = 0;
					// four MPIs, each encrypted on its own; their length prefixes stay in clear
	                for(int i = 0; i < 4; i++)
	                {
	                    // The IV is reset before each MPI because each MPI is encrypted
	                    // separately.
	                    cr.getKeyMaterial().setIV(localIV); 
	                    int curlen = SBPGPUtils.mpIntSize(mpSK, off, size) - 2;
	                    int dataOff = off + 2;
	                    byte[][] decrRef = new byte[][] { decrData };
	                    int mpsklen = cr.decrypt(mpSK, dataOff, curlen, decrRef, dataOff, curlen);
	                    decrData = decrRef[0];
	                    // The two-byte length prefix is not encrypted, so it is copied as is. This
	                    // keeps decrData a full MPI sequence for the checksum.
	                    SBBufferUtils.sbMove(mpSK, off, decrData, off, 2);
	                    if (ivLen <= mpsklen && ivLen > 0)
						{
						    // The next IV is the last complete cipher block of this MPI's
						    // ciphertext. With ivLen 8 and mpsklen 20, it is bytes 8-15 after
						    // dataOff.
						    localIV = SBStrUtils.copy(mpSK, (mpsklen - ivLen) / ivLen * ivLen + dataOff, ivLen);
						}
	                    off += mpsklen + 2;
	                }
	                SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {  cr });
					int calcCS = SBPGPUtils.calculateChecksum(decrData) & 0xFFFF;
					return calcCS == csum;
				}
			}
			finally
			{
				// Runs on every exit, including the early returns, so the passphrase copy and
				// every key and plaintext buffer are wiped.
				String[] passRef = new String[] { oldPass };
				SBUtils.releaseString(passRef);
				SBUtils.releaseArrays(new byte[][] { initIV }, new byte[][] { sk }, new byte[][] { mpSK },
						new byte[][] { digest }, new byte[][] { sha1 }, new byte[][] { sha1Compare },
						new byte[][] { decrData }, new byte[][] { localIV });
			}
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	}
	
	/**
	 * Acts only on signing keys with algorithm 17 or 20; other keys return without change. A
	 * second call throws while FPreparedKM is set. FDestroyPreparedKM is set to the opposite of
	 * keepOnDestroy.
	 */
	public void prepareForSigning(boolean keepOnDestroy)
	{  
	  if (isSigningKey(false))
	  {
	      final int alg = getPublicKeyAlgorithm();	    
	  		if (alg == 17 ||
	  				alg == 20)
	  		{
	  			if (FPreparedKM != null)
	  			{
	  				throw new EElPGPInvalidOperationException("Key is already prepared for the cryptographic operation");
	  			}
	  			else
	  			{
	  				FPreparedKM = exportKeyMaterial(true);
					FPreparedKM.prepareForSigning(keepOnDestroy);
					if (!keepOnDestroy)
						FDestroyPreparedKM = true;
					else
						FDestroyPreparedKM = false;
	  			}
	  		}
	  }
    }
	
	/**
	 * An expiration time of 0 leaves the expiry unchanged; other values are converted from seconds
	 * to days.
	 */
	public final void refreshKeyExpirationTime(TElPGPSignature signature)
	{
		if (signature.getKeyExpirationTime() != 0)
		{
			doSetExpires(SBPGPUtils.convertSecondsToDays(signature.getKeyExpirationTime()));
		}
	}
	
	public final void releaseLock()
	{
		FLock.done();
	}


	public final void setCurve(int value)
	{
		FCurve = value;
	}
	
	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
	public final void setExpires(int daysToStart)
	{
		// Refuses changes when either this key or its public key is read-only.
		if (FReadOnly || FPublicKey.FReadOnly)
		{
			throw new EElPGPKeyException("Cannot modify key");
		}
		else
			doSetExpires(daysToStart);

	}

	public final void setKeyHashAlgorithm(int value)
	{
		FKeyHashAlgorithm = value;
	}

    public void setPassphrase(String value)
    {
        FPassphrase = value;
    }

	
	public void setQBits(int value)
	{
		FQBits = value;
	}
	
}
