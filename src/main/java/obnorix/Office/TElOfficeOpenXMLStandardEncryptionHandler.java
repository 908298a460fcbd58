/*
 * Keeps password-based AES encryption state for a document package: a 16-byte salt, an encrypted
 * random verifier, and the encrypted hash of that verifier. It derives the key from the salt and
 * the UTF-16LE password, and checks a password by decrypting the verifier and comparing hashes. It
 * reads and writes that state as an encryption-info record and encrypts or decrypts a stream in
 * ECB mode behind an 8-byte length prefix. An empty FSalt means no encryption info exists yet, and
 * FEncryptionKey caches the derived key until setPassword, setEncryptionAlgorithm, loadFromStream
 * or reset empties it. To read a document, call loadFromStream and setPassword before
 * decryptStream; to write one, call setPassword before encryptStream or saveToStream.
 */
package obnorix.Office;

import java.util.Arrays;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeOpenXMLStandardEncryptionHandler extends TElOfficeOpenXMLCustomEncryptionHandler 
{
	
	/**
	 * Only 28677, 28678 and 28679 get past setEncryptionAlgorithm and loadFromStream; the code
	 * pairs them with key sizes of 128, 192 and 256 bits, and reset sets 28679.
	 */
	int /*TSBOfficeEncryptionAlgorithm */ FEncryptionAlgorithm = 0;
	/**
	 * Empty means no encryption info yet: isPasswordValid then throws, saveToStream and
	 * encryptStream generate info first, and setEncryptionAlgorithm is allowed only while it is
	 * empty. Both loadFromStream and generateEncryptionInfo leave it at 16 bytes.
	 */
	byte[] FSalt = SBUtils.emptyArray();
	byte[] FEncryptedVerifier = SBUtils.emptyArray();
	byte[] FEncryptedVerifierHash = SBUtils.emptyArray();
	/**
	 * Length of the unpadded verifier hash; the stored encrypted hash can be longer because it is
	 * zero-padded to whole cipher blocks.
	 */
	int FVerifierHashSize = 0;
	/**
	 * An empty array makes generateEncryptionKey derive the key again; a non-empty one is returned
	 * as is.
	 */
	byte[] FEncryptionKey = SBUtils.emptyArray();
	String FPassword = "";
	/**
	 * FPasswordValid holds the last check's result and is read only while FPasswordChecked is
	 * true; clearing FPasswordChecked forces isPasswordValid to decrypt and compare again.
	 */
	boolean FPasswordValid = false;
	boolean FPasswordChecked = false;
	
	/**
	 * Fills FSalt first because generateEncryptionKey hashes the salt. A non-empty FEncryptionKey
	 * is reused as is, so the key follows the new salt only when the cache was empty beforehand,
	 * as after reset, setPassword or setEncryptionAlgorithm.
	 */
	public final void  generateEncryptionInfo()
	{
		java.lang.Object o_sha1 = null;
	
		byte [] verifier = SBUtils.emptyArray();
		byte [] verifier_hash = SBUtils.emptyArray();   
		
		try
		{
		  FSalt = new byte[16];
		  verifier = new byte[16];
		  o_sha1 = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		  
		  // Fill salt, verifier with random bytes.
		  SBRandom.sbRndGenerate(FSalt, FSalt == null ? 0 : FSalt.length);
		  SBRandom.sbRndGenerate(verifier, verifier == null ? 0 : verifier.length);
		  
		  // Calculate verifier hash.
		  ((TElHashFunction)o_sha1).update(verifier, 0, verifier == null ? 0 : verifier.length);
		  verifier_hash = ((TElHashFunction)o_sha1).finish();
		  
		  // Stores the hash length before the padding step below enlarges verifier_hash;
		  // isPasswordValid compares only this many bytes.
		  FVerifierHashSize = (verifier_hash == null ? 0 : verifier_hash.length);
		  
		  // Get encryption key, encrypt verifier and verifier hash.
		  java.lang.Object o_crypto_key = null;
		  java.lang.Object o_crypto = null;
		  try {  
				o_crypto_key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				// ECB with no padding means every input must fill whole blocks; the 16-byte
				// verifier is one block when the block size is 16, and the hash is padded by hand
				// below.
				o_crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
		    
                ((TElSymmetricKeyMaterial)o_crypto_key).setKey(generateEncryptionKey());
			    ((TElAESSymmetricCrypto)o_crypto).setKeyMaterial(((TElSymmetricKeyMaterial)o_crypto_key));
			    
			    ((TElAESSymmetricCrypto)o_crypto).setPadding(TSBSymmetricCipherPadding.cpNone);
			    ((TElAESSymmetricCrypto)o_crypto).initializeEncryption();
			    
			    // The output buffer matches the input size; encryptUpdate gets it through a holder
			    // array and may replace it, so the result is read back from the holder.
			    FEncryptedVerifier = new byte[verifier == null ? 0 : verifier.length];
			    byte[][] encrypted_verifier_ref = {FEncryptedVerifier};
			    ((TElAESSymmetricCrypto)o_crypto).encryptUpdate(verifier, 0, verifier == null ? 0 : verifier.length, encrypted_verifier_ref, 0, 
			    		FEncryptedVerifier == null ? 0 : FEncryptedVerifier.length);
			    FEncryptedVerifier = encrypted_verifier_ref[0];
			    
			    /* The verifier hash is padded with zeros up to a multiple of the block size;
			     * if its size is evenly divisible by the block size, 
			     * the additional padding block is omitted. */
			    
			    verifier_hash = Arrays.copyOf(verifier_hash, (((verifier_hash == null ? 0 : verifier_hash.length)-1)/ ((TElAESSymmetricCrypto)o_crypto).getBlockSize() + 1) * ((TElAESSymmetricCrypto)o_crypto).getBlockSize());
			    
			    // The line above rounds the hash up to whole blocks: a 20-byte hash with 16-byte
			    // blocks gives (20-1)/16+1 = 2 blocks, or 32 bytes, the last 12 zero. The output
			    // array is then sized to match.
			    FEncryptedVerifierHash = Arrays.copyOf(FEncryptedVerifierHash, (verifier_hash == null ? 0 : verifier_hash.length));
			    
			    byte[][] encrypted_verifier_hash_ref = {FEncryptedVerifierHash};
			    ((TElAESSymmetricCrypto)o_crypto).encryptUpdate(verifier_hash, 0, (verifier_hash == null ? 0 : verifier_hash.length), encrypted_verifier_hash_ref, 0, (FEncryptedVerifierHash == null ? 0 : FEncryptedVerifierHash.length));
			    FEncryptedVerifierHash = encrypted_verifier_hash_ref[0];
			    
		  }	
		  finally {
			  // The cipher and key are freed even if encryption throws; the outer finally then
			  // frees the hash object and the plain verifier buffers.
			  SBUtils.freeAndNil(new Object[] {o_crypto});
			  SBUtils.freeAndNil(new Object[] {o_crypto_key});
		  }
		}
		finally {
			SBUtils.freeAndNil(new Object[] {o_sha1});
		    SBUtils.releaseArray(new byte[][] {verifier});
		    SBUtils.releaseArray(new byte[][] {verifier_hash});
		}    
      }
      
      /**
       * Hashes salt then password, iterates the digest 50000 times, hashes in a block value of 0,
       * then builds two 64-byte masked buffers and hashes each. The two results are joined and cut
       * to the key length for FEncryptionAlgorithm. FSalt and FPassword must be set before the
       * first call, because the result is cached.
       */
      public final byte[] generateEncryptionKey()
      {
    	 byte[] sha1_digest = SBUtils.emptyArray();
    	 byte[] buff = SBUtils.emptyArray();
    	 byte[] inner_hash = SBUtils.emptyArray();
	     byte[] outer_hash = SBUtils.emptyArray();
  
	     java.lang.Object o_sha1 = null;	 
         
	     try
         {
           if ((FEncryptionKey != null && FEncryptionKey.length > 0))
             return FEncryptionKey;
           o_sha1 = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
           
           ((TElHashFunction)o_sha1).update(FSalt, 0, FSalt == null ? 0 : FSalt.length);
           // The password is hashed as UTF-16LE bytes right after the salt, so the same text with
           // a different salt gives a different key.
           buff = SBUtils.getBytesUTF16LEStr(FPassword);
           ((TElHashFunction)o_sha1).update(buff, 0, buff == null ? 0 : buff.length);
			     
           /* Iterate the hash 50000 times, each round hashing the
            * iteration number followed by the previous digest. */
         	
             buff = Arrays.copyOf(buff, 4);
             // The password buffer was just cut or zero-extended to 4 bytes to serve as the
             // counter buffer; the loop overwrites its contents, and the starting digest covers
             // salt plus password.
             sha1_digest = ((TElHashFunction)o_sha1).finish();
		     		     
		     for(int i = 0; i < 50000; i++) {
		    	((TElHashFunction)o_sha1).reset();
		        byte[][] buff_ref = {buff};
		        // Writes i into the 4-byte buffer: round 0 hashes the encoding of 0 and then the
		        // starting digest, and round 1 hashes the encoding of 1 and then round 0's digest.
		        SBOfficeBinaryCore.uInt32ToBuffer(buff_ref, 0, i);
		        buff = buff_ref[0];
		        ((TElHashFunction)o_sha1).update(buff, 0, (buff == null ? 0 : buff.length));
		        ((TElHashFunction)o_sha1).update(sha1_digest);
		        sha1_digest = ((TElHashFunction)o_sha1).finish();		        
		     }
		     
             /* Append block key 0 to the hash. */
           	 ((TElHashFunction)o_sha1).reset();
             ((TElHashFunction)o_sha1).update(sha1_digest, 0, sha1_digest == null ? 0 : sha1_digest.length);
             byte[][] block_key_ref = {buff};
             // Here the order is reversed from the loop: the digest is hashed first, then the
             // 4-byte encoding of 0.
             SBOfficeBinaryCore.uInt32ToBuffer(block_key_ref, 0, 0);
             buff = block_key_ref[0];
             ((TElHashFunction)o_sha1).update(buff, 0, buff == null ? 0 : buff.length);
             sha1_digest = ((TElHashFunction)o_sha1).finish();
             
             /* Create padded hash buffers, calculate inner and outer hashes. */
             buff = Arrays.copyOf(buff, 64);
             
             // The buffer grows to 64 bytes and is filled with 0x36, and the digest is XORed into
             // its leading bytes; the rest stays 0x36. A digest longer than 64 bytes would index
             // past the buffer.
             java.util.Arrays.fill(buff,(byte) 0x36);
             for (int nIndex = 0; nIndex < (sha1_digest == null ? 0 : sha1_digest.length); nIndex++)
                buff[nIndex] = (byte)((buff[nIndex] ^ sha1_digest[nIndex]) & 0xff);
                       	                    

             ((TElHashFunction)o_sha1).reset();
             ((TElHashFunction)o_sha1).update(buff, 0, buff == null ? 0 : buff.length);
             inner_hash = ((TElHashFunction)o_sha1).finish();
             
             // Refilling with 0x5C overwrites every byte of the inner pass, so only the digest XOR
             // carries over.
             java.util.Arrays.fill(buff,(byte) 0x5C);
             for (int nIndex = 0; nIndex < (sha1_digest == null ? 0 : sha1_digest.length); nIndex++)
                 buff[nIndex] = (byte)((buff[nIndex] ^ sha1_digest[nIndex]) & 0xff);

             ((TElHashFunction)o_sha1).reset();
             ((TElHashFunction)o_sha1).update(buff, 0, buff == null ? 0 : buff.length);
             outer_hash = ((TElHashFunction)o_sha1).finish();
             
             // With a 20-byte digest the joined material is 40 bytes: a 16-byte key takes the
             // first 16 bytes of the inner hash, while a 32-byte key takes all 20 inner bytes and
             // 12 outer ones.
             byte[] key_material = SBBufferUtils.sbConcatArrays(inner_hash, outer_hash);
             switch (FEncryptionAlgorithm)
             {
               case 28677:
               		FEncryptionKey = Arrays.copyOf(key_material, 16); 
                   break;
               case 28678:
            	   FEncryptionKey = Arrays.copyOf(key_material, 24);
                   break;
               // Covers 28679, the only other value setEncryptionAlgorithm and loadFromStream
               // allow.
               default:
            	   FEncryptionKey = Arrays.copyOf(key_material, 32);
                   break;
             }
             return FEncryptionKey;
          }
          finally
          {
            // Runs on the early cached return too; FEncryptionKey itself is not released, so the
            // returned reference stays held by the object.
            SBUtils.freeAndNil(new Object[] {o_sha1});
            SBUtils.releaseArray(new byte[][] {buff});
            SBUtils.releaseArray(new byte[][] {sha1_digest});
            SBUtils.releaseArray(new byte[][] {inner_hash});
            SBUtils.releaseArray(new byte[][] {outer_hash});
           }
 	}
 
	/**
	 * Decrypts the stored verifier and its hash with the derived key, hashes the decrypted
	 * verifier and compares. The result is cached until setPassword, loadFromStream or reset
	 * clears FPasswordChecked. It throws only when no salt exists.
	 */
	public final boolean isPasswordValid()
    {
		java.lang.Object o_crypto_key = null;
		java.lang.Object  o_crypto = null;
		java.lang.Object o_hash = null;
      	byte[] verifier = SBUtils.emptyArray();
		byte[] verifier_hash = SBUtils.emptyArray();
      	byte[] hash = SBUtils.emptyArray();
          
		if ((FSalt == null) || (FSalt.length == 0))
        	 throw new EElOfficeSecurityError(733196, "Document is not encrypted");

        if (!FPasswordChecked)
        {
          try {
		    o_crypto_key =new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		    o_crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
		          
			((TElSymmetricKeyMaterial)o_crypto_key).setKey(generateEncryptionKey());
		    ((TElAESSymmetricCrypto)o_crypto).setKeyMaterial((TElSymmetricKeyMaterial)o_crypto_key);
		    
		    ((TElAESSymmetricCrypto)o_crypto).setPadding(TSBSymmetricCipherPadding.cpNone);
		    ((TElAESSymmetricCrypto)o_crypto).initializeDecryption();
		    
		    verifier = new byte[FEncryptedVerifier == null ? 0 : FEncryptedVerifier.length];
		    byte[][] verifier_ref = {verifier};
		    ((TElAESSymmetricCrypto)o_crypto).decryptUpdate(FEncryptedVerifier, 0, FEncryptedVerifier == null ? 0 : FEncryptedVerifier.length, verifier_ref, 0, verifier == null ? 0 : verifier.length);
		    verifier = verifier_ref[0];
		    // The decrypted hash keeps its zero block padding; only the first FVerifierHashSize
		    // bytes matter in the comparison below.
		    hash = new byte[FEncryptedVerifierHash == null ? 0 : FEncryptedVerifierHash.length];
		    byte[][] hash_ref = {hash};
		    ((TElAESSymmetricCrypto)o_crypto).decryptUpdate(FEncryptedVerifierHash, 0, FEncryptedVerifierHash == null ? 0 : FEncryptedVerifierHash.length, hash_ref, 0, hash == null ? 0 : hash.length);
		    hash = hash_ref[0];
		    
		    Object[] crypto_ref = {o_crypto};
		    // The cipher and key are released before hashing; the holder arrays are read back so
		    // the later finally block gets the updated references.
		    SBUtils.freeAndNil(crypto_ref);
		    o_crypto = crypto_ref[0];
		    Object[] crypto_key_ref = {o_crypto_key};
		    SBUtils.freeAndNil(crypto_key_ref);
		    o_crypto_key = crypto_key_ref[0];
		    		    
		    o_hash = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		    ((TElHashFunction)o_hash).update(verifier, 0, verifier == null ? 0 : verifier.length);
		    
		    verifier_hash = ((TElHashFunction)o_hash).finish();
		    // A hash of the wrong length, or a decrypted hash shorter than the recorded size,
		    // means a wrong password rather than an error. Otherwise the leading bytes are
		    // compared, for example 20 of 32, so the padding is ignored.
		    if (((verifier_hash == null ? 0 : verifier_hash.length) != FVerifierHashSize) || ((hash == null ? 0 : hash.length) < FVerifierHashSize))
		              FPasswordValid = false;
		    else
		      FPasswordValid = SBBufferUtils.compareMem(hash, 0, verifier_hash, 0, verifier_hash == null ? 0 : verifier_hash.length);
		    FPasswordChecked = true;
		    return FPasswordValid;
          }
          finally  {
        	  SBUtils.freeAndNil(new Object[] {o_crypto});
        	  SBUtils.freeAndNil(new Object[] {o_crypto_key});
        	  SBUtils.freeAndNil(new Object[] {o_hash});
        	  SBUtils.releaseArray(new byte[][] {verifier});
        	  SBUtils.releaseArray(new byte[][] {hash});
        	  SBUtils.releaseArray(new byte[][] {verifier_hash});
          }
        
        }
        else
          return FPasswordValid;
      
    }
	
	public String getName() {
			  return "Open XML Standard Encryption";
		  }

	/**
	 * Version 3.2 is one that isEncryptionVersionSupported accepts.
	 */
	public TSBOfficeVersion getEncryptionVersionInfo() {
			  TSBOfficeVersion version = new TSBOfficeVersion();
			  version.Major = 3;
			  version.Minor = 2;
			  return version;
		  }

	/**
	 * Allowed only before a salt exists, because the stored verifier was encrypted under the old
	 * key size. Emptying the key makes generateEncryptionKey cut the key to the new length.
	 */
	public final void  setEncryptionAlgorithm(int /*TSBOfficeEncryptionAlgorithm*/  Value)
     {
         if ((FSalt != null) && (FSalt.length != 0))
             throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");

         if ((Value != 28677) && (Value != 28678) && (Value != 28679))
        	 throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", Value);

         FEncryptionAlgorithm = Value;

         // Force re-generation of encryption key.
         FEncryptionKey = new byte[0];
     }
	
	public int  getEncryptionAlgorithm() { return FEncryptionAlgorithm; }
	
    public void  reset()
    {
		// Emptying the salt makes the next save or encrypt generate new info. FPasswordValid is
		// left alone, but clearing FPasswordChecked makes isPasswordValid ignore it.
		FEncryptionAlgorithm = 28679;
		FVerifierHashSize = 0;
		FPassword = "";
		FPasswordChecked = false;
		FSalt = new byte[0];
		FEncryptedVerifier = new byte[0];
		FEncryptedVerifierHash = new byte[0];
		FEncryptionKey = new byte[0];
     }

    /**
     * Only the low 16 bits of each version part are compared: 4.2 and 3.2 pass for the format
     * whose ordinal is 2, and 3.3 fails.
     */
    public boolean  isEncryptionVersionSupported(TSBOfficeVersion Version, TSBOfficeDocumentFormat DocumentFormat)
    {
        return DocumentFormat.fpcOrdinal() == 2 && 
        	((Version.Major & 0xFFFF) == 0x0003 || (Version.Major & 0xFFFF) == 0x0004) &&
        	((Version.Minor & 0xFFFF) == 0x0002);
    }

    public void  loadFromStream(TElStream Stream)
    {
		TElOfficeEncryptionInfoV2 o_info = null;
		try
		{
		  o_info = new TElOfficeEncryptionInfoV2();

		  // Set before the record is read; 32 matches the padded size that generateEncryptionInfo
		  // produces for a 17- to 32-byte hash with 16-byte blocks.
		  o_info.getEncryptionVerifier().setExpectedEncryptedVerifierHashSize(32);
 
		  o_info.loadFromStream(Stream);

		  // The mask 0x2c keeps bits 0x20, 0x08 and 0x04; equality with 36 (0x24) requires 0x20
		  // and 0x04 set and 0x08 clear, and other bits are ignored. The same test is applied to
		  // the header's own flags below.
		  if ((o_info.getEncryptionHeaderFlags() & 0x2c) != 36)
			  throw new EElOfficeSecurityError(733446, "Invalid EncryptionHeader flags");
		  if ((o_info.getEncryptionHeader().getFlags() & 0x2c) != 36)
        	  throw new EElOfficeSecurityError(733446, "Invalid EncryptionHeader flags");

		  // The mapping mirrors saveToStream, so a record written there loads back to the same
		  // algorithm code.
		  if (o_info.getEncryptionHeader().getAlgID() == 26126)
        	FEncryptionAlgorithm = 28677;
		  else if (o_info.getEncryptionHeader().getAlgID() == 26127)
        	FEncryptionAlgorithm = 28678;
		  else if (o_info.getEncryptionHeader().getAlgID() == 26128)
        	FEncryptionAlgorithm = 28679;
		  else
        	throw new EElOfficeSecurityError(733447, "Invalid encryption algorithm");

		  if (o_info.getEncryptionHeader().getAlgIDHash() != 32772)
        	throw new EElOfficeSecurityError(733448, "Invalid hash algorithm");

		  // The stated key size must agree with the algorithm; for example, an ID mapped to 28677
		  // with a key size of 256 is rejected.
		  if ((FEncryptionAlgorithm == 28677 && o_info.getEncryptionHeader().getKeySize() != 128) ||
              (FEncryptionAlgorithm == 28678 && o_info.getEncryptionHeader().getKeySize() != 192) ||
              (FEncryptionAlgorithm == 28679 && o_info.getEncryptionHeader().getKeySize() != 256))
        	 throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");

		  if ((o_info.getEncryptionVerifier().getSalt() == null) || (o_info.getEncryptionVerifier().getSalt().length != 16))
        	throw new EElOfficeSecurityError(733450, "Invalid EncryptionVerifier salt size");

		  // The values are taken before the info object is freed in the finally block.
		  FSalt =  SBStrUtils.sbCopy(o_info.getEncryptionVerifier().getSalt());

		  FEncryptedVerifier =  SBStrUtils.sbCopy(o_info.getEncryptionVerifier().getEncryptedVerifier());
		  FEncryptedVerifierHash =  SBStrUtils.sbCopy(o_info.getEncryptionVerifier().getEncryptedVerifierHash());
		  FVerifierHashSize = o_info.getEncryptionVerifier().getVerifierHashSize();

		  // Force password re-check, encryption key re-generation.
		  FPasswordChecked = false;
		  // The new salt changes the key, so the cached key and password check are cleared.
		  FEncryptionKey = new byte[0];
		}
		finally
		{
		  SBUtils.freeAndNil(new Object[] {o_info});
		}
    }
	
	  /**
	   * Generates encryption info when no salt exists, then writes every value that loadFromStream
	   * checks: flags 36, the algorithm ID, hash ID 32772, the matching key size and the verifier
	   * fields.
	   */
	  public void  saveToStream(TElStream o_Stream)
     {
		TElOfficeEncryptionInfoV2 o_info = null;
 
		 if ((FSalt == null) || (FSalt.length == 0))
           generateEncryptionInfo();

		 try
		 {
			o_info = new TElOfficeEncryptionInfoV2();

		    // 36 satisfies the flag mask test in loadFromStream for both flag fields.
		    o_info.setEncryptionHeaderFlags(36);
 
		  	o_info.getEncryptionHeader().setFlags(36);

		  	switch (FEncryptionAlgorithm)
		  	{
		  		case 28677:
		  			o_info.getEncryptionHeader().setAlgID(26126);
		  			break;
		  		case 28678:
		  			o_info.getEncryptionHeader().setAlgID(26127);
		  			break;
		  		case 28679:
		  			o_info.getEncryptionHeader().setAlgID(26128);
		  			break;
		    	default:
					throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", FEncryptionAlgorithm);
		  	}

		  	o_info.getEncryptionHeader().setAlgIDHash(32772);			

		  	switch (FEncryptionAlgorithm)
		  	{
		  		case 28677:
		  			o_info.getEncryptionHeader().setKeySize(128);
		  			break;
		  		case 28678:
		  			o_info.getEncryptionHeader().setKeySize(192);
		  			break;
		  		case 28679:
		  			o_info.getEncryptionHeader().setKeySize(256);	
		  			break;
		  		default:
		  			o_info.getEncryptionHeader().setKeySize(256);						
		  	}
            
		  	// These are written as fixed values; loadFromStream does not check them.
		  	o_info.getEncryptionHeader().setProviderType(24);
		  	o_info.getEncryptionHeader().setCSPName("Microsoft Enhanced RSA and AES Cryptographic Provider");

		  	o_info.getEncryptionVerifier().setSalt(FSalt);
		  	o_info.getEncryptionVerifier().setEncryptedVerifier(FEncryptedVerifier);
		  	o_info.getEncryptionVerifier().setEncryptedVerifierHash(FEncryptedVerifierHash);
		  	o_info.getEncryptionVerifier().setVerifierHashSize(FVerifierHashSize);
            
		  	o_info.saveToStream(o_Stream);
		  
		 }
		 finally{
			 SBUtils.freeAndNil(new Object[] {o_info});
		 }
      }
	  
	 /**
	  * The input holds an 8-byte plaintext size and then ciphertext. A wrong password throws
	  * before anything is read from Source.
	  */
	 public /*override*/ void decryptStream(TElStream Source, TElStream Target)
     {
		java.lang.Object o_crypto_key = null;
		java.lang.Object o_crypto = null;
      	long o_data_size = 0;
      	byte[] buff = SBUtils.emptyArray();;
      	if (!isPasswordValid())
	 	{
	 		throw new EElOfficeSecurityError(733444, "Invalid password");
	 	}
      	else
      	{
      		try
      		{
				buff = new byte[8];
				// Fewer than 8 bytes means the size prefix is missing.
				if (Source.read(buff, 0, 8) != 8)
					 throw new EElOfficeSecurityError(733461, "Failed to read data size from EncryptedPackage");
			
		   
		    	 o_data_size = SBOfficeBinaryCore.bufferToInt64(buff, 0);
			
			 
			     // The remaining ciphertext must be at least the declared size; padding can make
			     // it longer but never shorter.
			     if (SBStreams.streamBytesRemaining(Source) < o_data_size)
			        throw new EElOfficeSecurityError(733445, "Invalid EncryptedPackage stream size value");
			     
			     try {
			     o_crypto_key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			     o_crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
			          
			     ((TElSymmetricKeyMaterial)o_crypto_key).setKey(generateEncryptionKey());
			     ((TElSymmetricCrypto)o_crypto).setKeyMaterial((TElSymmetricKeyMaterial)o_crypto_key);
			    
			     ((TElSymmetricCrypto)o_crypto).setPadding(TSBSymmetricCipherPadding.cpNone);
			     ((TElSymmetricCrypto)o_crypto).decrypt(Source, Target, 0);
			     } 
			     finally {
			    	 SBUtils.freeAndNil(new Object[] {o_crypto});
			    	 SBUtils.freeAndNil(new Object[] {o_crypto_key});
			     }
			     
			     // With a declared size of 100 and 112 ciphertext bytes, 112 bytes are decrypted
			     // and the target is cut to 100. The position is clamped first so it never points
			     // past the new end.
			     if (Target.getPosition() > o_data_size)
			        Target.setPosition(o_data_size);

			     Target.setLength(o_data_size);
      		 }
      		 finally {
      			 SBUtils.releaseArray(new byte[][] {buff});
      		 }
      	}
	 }
	 
	 /**
	  * Writes the count of bytes remaining from Source's position as an 8-byte prefix, then the
	  * ciphertext. No password check is made; the key comes from the current FPassword.
	  */
	 public /*override*/ void encryptStream(TElStream Source, TElStream Target) 
     {    	 
	     byte[] buff = SBUtils.emptyArray();
	     
	     java.lang.Object o_crypto_key = null;
		 java.lang.Object o_crypto = null;
    	 // In case it wasn't done before, generate encryption information.
	     if ((FSalt == null) || (FSalt.length == 0))
           generateEncryptionInfo();
	 
	     try {
	     long file_length = SBStreams.streamBytesRemaining(Source);
		
	     buff = new byte[8];
		 byte[][] buff_ref = {buff};
		 SBOfficeBinaryCore.int64ToBuffer(buff_ref, 0, file_length);
		 buff = buff_ref[0];
		 Target.write(buff, 0, 8);
		 
		 try {
		  o_crypto_key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		  o_crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
		          
		  ((TElSymmetricKeyMaterial)o_crypto_key).setKey(generateEncryptionKey());
		  ((TElSymmetricCrypto)o_crypto).setKeyMaterial((TElSymmetricKeyMaterial)o_crypto_key);
		    
		    // PKCS#5 padding is used only when the data length is not a multiple
		    // of the cipher block size.
		    ((TElSymmetricCrypto)o_crypto).setPadding(TSBSymmetricCipherPadding.cpNone);
		    // With 16-byte blocks, 100 bytes leave a remainder of 4, so PKCS5 pads the output to
		    // 112; 96 bytes need no padding. decryptStream trims to the prefix in either case.
		    if (file_length % ((TElSymmetricCrypto)o_crypto).getBlockSize()> 0)
		    	((TElSymmetricCrypto)o_crypto).setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		    
		    ((TElSymmetricCrypto)o_crypto).encrypt(Source,Target);
		    }
		    finally {
		    	 SBUtils.freeAndNil(new Object[] {o_crypto});
		    	 SBUtils.freeAndNil(new Object[] {o_crypto_key});
		    }
	     }
	     finally {  
             SBUtils.releaseArray(new byte[][] {buff});
	     }
	 }

	    public String  getPassword()
	    {
	        return FPassword;
	    }
	    /**
	     * Accepts 1 to 255 characters; null and empty strings are rejected before anything
	     * changes.
	     */
	    public final void  setPassword(String Value)
	    {
	        if ((Value == null) || (Value.length() <= 0))
        			throw new EElOfficeSecurityError(733466, "Password is too short");

    		    if ((Value != null) && (Value.length() > 255))
        		    throw new EElOfficeSecurityError(733467, "Password is too long");

        		    FPassword = Value;

        		    // Force password re-check, encryption key re-generation.
        		    FPasswordChecked = false;
        		    FEncryptionKey = new byte[0];
	    }
	    
	    /**
	     * Writes the AES name for the algorithm, with AES-256 for 28679 or any other value, a
	     * block size of 16 and cipher mode 0.
	     */
	    public /*override*/ void writeEncryptionTransformInfo(TElStream Stream)
            {
            	TElOfficeEncryptionTransformInfo o_tinf = null;            
	            try
            	{
            		o_tinf = new TElOfficeEncryptionTransformInfo();
                    switch (FEncryptionAlgorithm)
                    {
                    	case 28677:
                    		o_tinf.setEncryptionName("AES-128");
                    		break;
                    	case 28678:
                    		o_tinf.setEncryptionName("AES-192");
                    		break;
                    	default:
                    		o_tinf.setEncryptionName("AES-256");
                    		break;
            		}
                    o_tinf.setEncryptionBlockSize(16);
                    o_tinf.setCipherMode(0);
                    o_tinf.saveToStream(Stream);
                    }
            	finally {
            		SBUtils.freeAndNil(new Object[] {o_tinf});
            	}
            }
	    
	    /* constructor */
	    public TElOfficeOpenXMLStandardEncryptionHandler()
	    {
		super();
		// reset sets the defaults, including an empty salt, so a new handler has no encryption
		// info.
		reset();
	    }
	    /* constructor */
	    public TElOfficeOpenXMLStandardEncryptionHandler(TSBBaseObject Owner)
	    {
		super(Owner);
		reset();
	    }
	   
	    /* destructor */
	    public /*override*/ void Destroy()
	    {
		// Each array and the password go through a holder so the released value is written back to
		// the field before the parent Destroy runs; the key and password calls pass an extra true
		// argument.
		byte[][] salt_ref = {FSalt};
		SBUtils.releaseArray(salt_ref);
		FSalt = salt_ref[0];
		byte[][] encrypted_verifier_ref = {FEncryptedVerifier};
		SBUtils.releaseArray(encrypted_verifier_ref);
		FEncryptedVerifier = encrypted_verifier_ref[0];
		byte[][] encrypted_verifier_hash_ref = {FEncryptedVerifierHash};
		SBUtils.releaseArray(encrypted_verifier_hash_ref);
		FEncryptedVerifierHash = encrypted_verifier_hash_ref[0];
		byte[][] encryption_key_ref = {FEncryptionKey};
		SBUtils.releaseArray(encryption_key_ref, true);
		FEncryptionKey = encryption_key_ref[0];
		String[] password_ref = {FPassword};
		SBUtils.releaseString(password_ref, true);
		FPassword = password_ref[0];
		super.Destroy();
	    }

	public static void fpc_init_typed_consts_helper() {
	    }

	static {
	    fpc_init_typed_consts_helper();
	}
	
	//fpc glue code
	
	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker {
		public CreateMethodInvoker(MethodRecord method) {
			super(method);
		}

		public CreateMethodInvoker(Object obj, String methodName, Class[] parameterTypes) {
			super(obj, methodName, parameterTypes);
		}

		public CreateMethodInvoker() {
		}

		/**
		 * Casts the invoked method's result to this handler type.
		 */
		public final TElOfficeOpenXMLStandardEncryptionHandler invoke() {
			return (TElOfficeOpenXMLStandardEncryptionHandler) invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Binds an invoker to the static create__fpcvirtualclassmethod__ method looked up on
	 * classType, deep-copies it into ci, and calls it through ci.
	 */
	public static TElOfficeOpenXMLStandardEncryptionHandler create(Class classType) {
		TElOfficeOpenXMLStandardEncryptionHandler.CreateMethodInvoker ci = new TElOfficeOpenXMLStandardEncryptionHandler.CreateMethodInvoker();
		new TElOfficeOpenXMLStandardEncryptionHandler.CreateMethodInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).
		    fpcDeepCopy(ci);
		return ci.invoke();
	}

	public static TElOfficeOpenXMLStandardEncryptionHandler create__fpcvirtualclassmethod__(Class classType) { 
		// Returns a plain new handler whatever classType is given; the constructor has already run
		// reset.
		return new TElOfficeOpenXMLStandardEncryptionHandler();
	}
}
