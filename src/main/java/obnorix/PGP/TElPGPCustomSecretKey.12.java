package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;

public class TElPGPCustomSecretKey extends DestructibleObject
{

  /**
   * Buffer used as associated data when the secret key material is
   * AEAD-encrypted.
   */
  byte[] FPacketData;

  protected TElPGPCustomPublicKey FPublicKey;

  boolean FUseOldPackets;

  boolean FReadOnly;

  protected TElPGPSecretKeyEntity FKey;

  /**
   * Sets secret key data. The data is encrypted before storage.
   * 
   * @param value
   *          Data that contains secret key material encoded in the standard way.
   */
  public final void setSecretData(byte[] value)
  {
    TSBPGPWriteEvent old_ev = new TSBPGPWriteEvent();
    byte[] k = SBUtils.emptyArray();
    byte[] dec = SBUtils.emptyArray();
    byte[] enc = SBUtils.emptyArray();
    byte[] iv_copy = SBUtils.emptyArray();
    byte[] digest = SBUtils.emptyArray();
    String pass = "";
    acquireLock();
    try
    {
      // Single-pass loop: the break after each version branch exits early, and the finally block
      // always runs.
      do
      {
        if (FKey.getVersion() == 4 
        	|| FKey.getVersion() == 5 
        	|| FKey.getVersion() == 6)
        {
          int keylen = SBPGPUtils.skGetKeySize((int)(FKey.getSymmetricAlgorithm() & 0xff));

          if ((int)(FKey.getSymmetricAlgorithm() & 0xff) != 0)
	        if ((int)(FKey.getS2KUsage() & 0xff) == 0)
	        {
	          // S2K usage 0 with a cipher set: the key is built from passphrase digests in chunks
	          // of at most 16 bytes. For example, keylen 24 takes two rounds of 16 and 8 bytes.
	          k = (byte[]) ArrayHelper.setLength(k, new byte[keylen], false, true);
	          // calc original key via iterated hashing
	          pass = getPassphrase();
	          int pos = 0;
	          while (keylen > pos)
	          {
	            int hc = keylen - pos;
	            if (hc > 16)
	              hc = 16;
	            digest = SBPGPMD.mdHash(1, SBUtils.bytesOfString(pass), pass == null ? 0 : pass.length());
	            SBBufferUtils.sbMove(digest, 0, k, pos, hc);
	            pos += hc;
	            // pass changes each round, so each chunk comes from a different hash input.
	            String[] passRef = new String[] { pass };
	            ArrayHelper.concatStrings("\0", pass, passRef);
	            pass = passRef[0];
	          }
	        }
	        else
	        {
	          k = FKey.getS2K().getSymmetricKey(getPassphrase(), keylen);
	        }
          int plainlen = value != null ? value.length : 0;
          dec = SBStrUtils.copy(value);
          if (((int)(FKey.getS2KUsage() & 0xff)) != 254)
          {
        	// Version 6+ keys with no cipher, and usage 253 (AEAD, whose tag gives integrity), get
        	// no trailing checksum.
        	if ((FKey.getVersion() >= 6 && (int)(FKey.getSymmetricAlgorithm() & 0xff) <= 0) || (int)(FKey.getS2KUsage() & 0xff) == 253)
        	{
        	  // no checksum is appended
        	}
        	else
        	{
              int p = (int)plainlen;
              dec = (byte[]) ArrayHelper.setLength(dec, new byte[p + 2], false, true);
              // The 16-bit checksum is stored big-endian after the key material, adding 2 bytes to
              // plainlen.
              int cs = SBPGPUtils.calculateChecksum(value);
              dec[p] = (byte)(short)( ((int)((int)0xffff & cs) >>> 8) & 0xff);
              dec[p + 1] = (byte)(cs & 0xff);
              plainlen = plainlen + 2;
            }
          }
          else
          {
            // a 20-byte SHA-1 digest follows the key material
            int p = (int)plainlen;
            dec = (byte[]) ArrayHelper.setLength(dec, new byte[p + 20], false, true);
            // The digest covers only the first p bytes, the key material itself.
            digest = SBPGPMD.mdHash(2, dec, p);
            SBBufferUtils.sbMove(digest, 0, dec, p, 20);
            plainlen = plainlen + 20;
          }
          byte[] enc_ = (byte[]) ArrayHelper.setLength(enc, new byte[plainlen], false, true);
          enc = enc_;
          if (((int)(FKey.getS2KUsage() & 0xff)) != 253)
  		  {
	          TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
	          SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
	          TElSymmetricCrypto crypto = cryptoRef[0];
	          byte[][] encRef = new byte[][] { enc };
	          crypto.encrypt(dec, 0, plainlen, encRef, 0, plainlen);
	          enc = encRef[0];
	          SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
  		  }
  		  else
  	      {
  		    // AEAD mode replaces k with an HKDF output of the cipher's key size, bound to
  		    // getInfoBuf().
  		    k = SBPGPUtils.hkdf(k, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize((int)(FKey.getSymmetricAlgorithm() & 0xff)));
            FPacketData = (byte[]) ArrayHelper.setLength(FPacketData, new byte[1], false, true);

	        // The packet-type byte with bits 0xC0 set is the new-format OpenPGP header byte. It
	        // starts the associated data; writePacketData presumably adds the serialized public
	        // key.
	        FPacketData[0] = (byte)(
	        		((int)(FKey.getPacketType() & 0xff) | 0xc0) & 0xff);
	        // The current OnWrite handler is saved first so it can be restored after the public
	        // key is serialized through writePacketData.
	        FPublicKey.FKey.getOnWrite().fpcDeepCopy(old_ev);
	        FPublicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] { DestructibleObject.class, DestructibleObject.class, 
				     	byte[].class, int.class, int.class}));
	        FPublicKey.FKey.setWriteFlags(1);
	        FPublicKey.FKey.save(null, null);
	        FPublicKey.FKey.setWriteFlags(0);
	        // The handler must be restored, or later saves of the public key would still go to
	        // writePacketData.
	        FPublicKey.FKey.setOnWrite(old_ev);
	        byte[] ad = SBBufferUtils.cloneArray(FPacketData);
	        int tLen = SBPGPUtils.aeadGetTagSize((int)(FKey.getAEADAlgorithm() & 0xff));
	        // The output holds ciphertext plus the AEAD tag, so its length is plainlen + tLen.
	        enc = (byte[]) ArrayHelper.setLength(enc, new byte[plainlen + tLen], false, true);
	        TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
	        SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), (int)(FKey.getAEADAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
	        TElSymmetricCrypto crypto = cryptoRef[0];
	        byte[][] encRef = new byte[][] { enc };
	        crypto.encryptAEAD(ad, 0, ad != null ? ad.length : 0, dec, 0, plainlen, encRef, 0, plainlen + tLen);
	        enc = encRef[0];
	        SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
	      }
          FKey.setEncryptedKey(enc);
          break;
        }
        if (FKey.getVersion() != 3 && FKey.getVersion() != 2)
        {
          throw new EElPGPInvalidKeyException("Unknown PGP key version");
        }
        // Only the listed algorithm IDs are accepted for version 2/3 keys. Any other throws before
        // a key is derived.
        switch ((int)(FKey.getSymmetricAlgorithm() & 0xff))
        {
	        case 0:
	        case 1:
	        case 3:
	        case 4:
	        case 7:
	        case 9:
	            break;
	        default:
	            throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[] {Integer.valueOf(FKey.getSymmetricAlgorithm() & 0xff)}));
        }
        int keylen = SBPGPUtils.skGetKeySize(this.getEncryptionAlgorithm());
        if ((int)(FKey.getSymmetricAlgorithm() & 0xff) != 0)
	    {
	        k = (byte[]) ArrayHelper.setLength(k, new byte[keylen], false, true);
	        pass = getPassphrase();
	        int pos = 0;
	        while (keylen > pos)
	        {
	          int hc = keylen - pos;
	          if (hc > 16)
	            hc = 16;
	          digest = SBPGPMD.mdHash(1, SBUtils.bytesOfString(pass), pass == null ? 0 : pass.length());
	          SBBufferUtils.sbMove(digest, 0, k, pos, hc);
	          pos += hc;
	          String[] passRef = new String[] { pass };
	          ArrayHelper.concatStrings("\0", pass, passRef);
	          pass = passRef[0];
	        }
        }
        int plainlen = value != null ? value.length : 0;
        // Two extra bytes hold the trailing checksum written after the loop.
        enc = (byte[]) ArrayHelper.setLength(enc, new byte[2 + (value != null ? value.length : 0)], false, true);
        TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
        SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
        TElSymmetricCrypto crypto = cryptoRef[0];
        int ivLen = FKey.getIV() != null ? FKey.getIV().length : 0;
        iv_copy = SBStrUtils.copy(FKey.getIV(), 0, ivLen);
        // Four MPIs are processed, each with its 2-byte length prefix left unencrypted.
        for (int pos = 0, i = 0; i <= 3; i++)
        {
          // The cipher IV is reset before every MPI, so each MPI starts a fresh encryption.
          crypto.getKeyMaterial().setIV(iv_copy);
          int cipherLen = SBPGPUtils.mpIntSize(value, pos, plainlen) - 2;
          byte[][] encRef = new byte[][] { enc };
          int encrypted = crypto.encrypt(value, 2 + pos, cipherLen, encRef, 2 + pos, cipherLen);
          enc = encRef[0];
          SBBufferUtils.sbMove(value, pos, enc, pos, 2);
          // the next MPI is encrypted with the last full cipher block as IV
          if (ivLen <= encrypted && ivLen > 0)
          {
            // The next IV is the last full cipher block of this MPI's ciphertext. For example,
            // ivLen 8 and 21 encrypted bytes give offset (13/8)*8 = 8, so bytes 8..15 of this
            // MPI's ciphertext are used.
            iv_copy = SBStrUtils.copy(enc, ((encrypted - ivLen) / ivLen * ivLen) + 2 + pos, ivLen);
          }
          pos = (pos + encrypted + 2);
        }
        SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
        int cs = SBPGPUtils.calculateChecksum(value);
        enc[plainlen] = (byte)(short)( ((int)((int)0xffff & cs) >>> 8) & 0xff);
        enc[plainlen + 1] = (byte)(cs & 0xff);
        FKey.setEncryptedKey(enc);
        break;
      }
      while (true);
    }
    finally
    {
      // Key, plaintext and passphrase buffers are released even when encryption throws.
      releaseLock();
      SBUtils.releaseArrays(new byte[][] { k }, new byte[][] { dec }, new byte[][] { enc },
          new byte[][] { iv_copy }, new byte[][] { digest });
      SBUtils.releaseString(new String[] { pass });
    }
  }

  public final void setSignatureFields(TElPGPSignature sig)
  {
    // Read-only signatures are left unchanged without error.
    if (!sig.FReadOnly)
    {
      if ((int)(sig.getVersion() & 0xff) == 4 || (int)(sig.getVersion() & 0xff) == 5
    		  || (int)(sig.getVersion() & 0xff) == 6)
      {
        // An existing creation time is kept; only an empty one is set to the current UTC time.
        if (SBDateUtils.isEmptyDateTime(sig.getCreationTime()))
        {
          sig.setCreationTime(SBPGPUtils.utcTime());
        }
        // Version 5/6 signatures name the issuer by fingerprint, and version 4 by key ID.
        if ((int)(sig.getVersion() & 0xff) != 4)
        {
          TSBPGPSignatureExtension eType = TSBPGPSignatureExtension.seIssuerFingerprint;
          if (sig.getExtensionCount(eType) == 0)
          {
            sig.addExtension(eType, true, false);
          }
          ((TElPGPIssuerFPRSignatureSubpacket)sig.getExtensionByType(eType, 0)).setFingerprint(keyFP());
        }
        else
        {
          TSBPGPSignatureExtension eType = TSBPGPSignatureExtension.seIssuerKeyID;
          if (sig.getExtensionCount(eType) == 0)
          {
            sig.addExtension(eType, true, false);
          }
          ((TElPGPIssuerKeyIDSignatureSubpacket)sig.getExtensionByType(eType, 0)).setKeyID(keyID());

        }
      }
      else if ((int)(sig.FSignature.getVersion() & 0xff) == 3 || (int)(sig.FSignature.getVersion() & 0xff) == 2)
      {
        if (SBDateUtils.isEmptyDateTime(sig.getCreationTime()))
        {
          sig.setCreationTime(SBPGPUtils.utcTime());
        }
        sig.FSignature.setCreationTime(sig.getCreationTime());
        sig.FSignature.setKeyID(keyID());
        // Version 2/3 signatures carry no subpackets, so any extensions are dropped.
        sig.clearExtensions();
      }
      else
      {
        throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
      }
      sig.FSignature.setPublicKeyAlgorithm((int)(FKey.getPublicKeyAlgorithm() & 0xff));
    }
  }

  public final void setTimeStamp(Date value)
  {
    // Both parts are checked before either is modified, so the two timestamps stay equal.
    if (FReadOnly || FPublicKey.FReadOnly)
    {
      throw new EElPGPKeyException("Cannot modify key");
    }
    FKey.setTimestamp(value);
    FPublicKey.FKey.setTimestamp(value);
  }

  public final void setUseOldPackets(boolean value)
  {
    FUseOldPackets = value;
    FKey.setOldPacket(value);
  }

  public void syncImplicitProps()
  {
    // Zero expiry is filled in from the public key.
    if (getExpires() == 0)
    {
      FKey.setExpires(FPublicKey.FKey.getExpires());
    }
  }

  /**
   * The public part is updated first because syncImplicitProps reads values from it.
   */
  public void update(TElPGPCustomSecretKey other)
  {
    // first update the public part
    FPublicKey.update(other.FPublicKey);
    // then update all the implicit properties (e.g. Expires etc.)
    syncImplicitProps();
  }

}
