/*
 * Models a DNSSEC Delegation Signer record: a key tag, an algorithm, a digest type and a digest of
 * a DNSKEY. read parses these from the record data that super.read leaves in FData, saveRData
 * writes them back in the same order, and calcRData gives the size that saveRData needs. validate
 * rebuilds the owner name and key fields of a public key record, hashes them with the chosen
 * digest type and compares the result with the stored digest, returning 0 on a match or an error
 * code otherwise.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSDelegationSignerRecord extends TElDNSResourceRecord {
   
   /**
    * Holds the 16-bit key tag, 0 to 65535 once read from the wire.
    */
   protected int FKeyTag;
   protected byte FAlgorithm;
   protected byte FDigestType;
   protected byte[] FDigest;
   
   public TElDNSDelegationSignerRecord()
   {
      super();
      
      FAlgorithm = 0;
      FDigest = new byte[0];
      FDigestType = 0;
      FKeyTag = 0;
      setResourceType(TSBDNSResourceType.dnsDelegationSigner);
      
   }
   
   static 
   {
      fpc_init_typed_consts_helper();
   }
   
   public static void fpc_init_typed_consts_helper()
   { 
   }
   
   public static TElDNSDelegationSignerRecord create(Class cls)
   {
      DelegationSignerRecordCreator creator = new DelegationSignerRecordCreator();
      // bind the class-specific factory method of cls and copy it into creator
      new DelegationSignerRecordCreator(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(creator);
      return creator.invoke();
   }
   
   public static TElDNSDelegationSignerRecord create__fpcvirtualclassmethod__(Class cls)
   {
      return new TElDNSDelegationSignerRecord();
   }
   
   @Override
   public void assign(TElDNSResourceRecord record)
   {
      super.assign(record);
      if (record instanceof TElDNSDelegationSignerRecord)
      {
         TElDNSDelegationSignerRecord dsRecord;
         
         dsRecord = ((TElDNSDelegationSignerRecord)record);
         FAlgorithm = (byte)dsRecord.FAlgorithm;
         // Copied so that the two records do not share one digest array.
         FDigest = SBBufferUtils.cloneArray(dsRecord.FDigest);
         FDigestType = (byte)dsRecord.FDigestType;
         FKeyTag = dsRecord.FKeyTag;
      }
   }
   
   @Override
   public int calcRData()
   {
      int result;
      
      // Four fixed bytes (two for the key tag, one for the algorithm, one for the digest type)
      // plus the digest, so a 20-byte digest gives 24.
      result = ((FDigest != null) ? FDigest.length : 0);
      result += 4;
      return result;
   }
   
   public byte getAlgorithm()
   {
      return (byte)FAlgorithm;
   }
   
   public byte[] getDigest()
   {
      return FDigest;
   }
   
   public byte getDigestType()
   {
      return (byte)FDigestType;
   }
   
   public int getKeyTag()
   {
      return FKeyTag;
   }
   
   @Override
   public void read(byte[] data, int[] offset)
   {
      super.read(data, offset);
      // FData is filled by super.read; fewer than four bytes cannot hold the fixed fields.
      if ((FData == null) || (FData.length < 4))
         throw new EElDNSSECError(42812, "Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)", ((FData != null) ? FData.length : 0));
      
      // The mask keeps the tag unsigned, so bytes FF FF give 65535.
      FKeyTag = SBUtils.swapUInt16(FData, 0) & 0xffff;
      FAlgorithm = (byte)FData[2];
      FDigestType = (byte)FData[3];
      // The digest gets the bytes after the fixed four; exactly four bytes leave it empty and skip
      // the copy.
      FDigest = (byte[])ArrayHelper.resizeArray(FDigest, new byte[((FData != null) ? FData.length : 0) - 4], false, true);
      if ((FDigest != null) && (FDigest.length > 0))
         SBBufferUtils.sbMove(FData, 4, FDigest, 0, ((FDigest != null) ? FDigest.length : 0));
   }
   
   @Override
   public void saveRData(byte[][] buffer, int[] offset)
   {
      int i = 0;
      
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      
      holder[0] = buffer[0];
      
      // Writes the key tag at offset and moves offset past it; the later writes index buffer
      // directly, so it must already have calcRData bytes free from offset.
      SBUtils.swapUInt16((short)FKeyTag, holder, offset);
      
      buffer[0] = holder[0];
      buffer[0][offset[0]] = (byte)FAlgorithm;
      offset[0]++;
      buffer[0][offset[0]] = (byte)FDigestType;
      offset[0]++;
      i = ((FDigest != null) ? FDigest.length : 0);
      if (i > 0)
      {
         SBBufferUtils.sbMove(FDigest, 0, buffer[0], offset[0], i);
         offset[0] = offset[0] + i;
      }
   }
   
   public void setAlgorithm(byte newAlgorithm)
   {
      FAlgorithm = (byte)newAlgorithm;
   }
   
   public final void setDigest(byte[] newDigest)
   {
      FDigest = SBBufferUtils.cloneArray(newDigest);
   }
   
   public void setDigestType(byte newDigestType)
   {
      FDigestType = (byte)newDigestType;
   }
   
   public void setKeyTag(int newKeyTag)
   {
      FKeyTag = newKeyTag;
   }
   
   public final int validate(TElDNSPublicKeyRecord publicKey)
   {
      int result = 0;
      
      byte[] DNameSignerTokens = new byte[0];
      byte[] digest = null;
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      
      int[] toff = new int[1];
      int nameSize = 0;
      
      String signerName = null;
      
      // These checks run before any buffer is built: no key gives 42774, and a tag or algorithm
      // mismatch gives 42775.
      if (publicKey == null)
         return 42774;
      
      if ((publicKey.getKeyTag() != FKeyTag) || (publicKey.getAlgorithm() != FAlgorithm))
         return 42775;
      
      signerName = publicKey.getName();
      
      // wire size of the owner name: a single zero byte for the root, else the text length plus two
      nameSize = ((signerName != null) ? signerName.length() : 0) + 1;
      if (nameSize > 1)
         nameSize++;
      
      // Holds the name, two flag bytes, protocol, algorithm and the key; for an 11-character name
      // and a 32-byte key that is 13 + 4 + 32 = 49 bytes.
      DNameSignerTokens = (byte[])ArrayHelper.resizeArray(DNameSignerTokens, new byte[nameSize + 4 + ((publicKey.getPublicKey() != null) ? publicKey.getPublicKey().length : 0)], false, true);
      
      // Lowercasing makes the digest independent of the case of the key's owner name.
      signerName = SBStrUtils.lowerCase(publicKey.getName());
      
      holder[0] = DNameSignerTokens;
      toff[0] = 0;
      
      SBDNSSECUtils.writeDomainName(signerName, holder, toff);
      
      DNameSignerTokens = holder[0];
      
      SBUtils.swapUInt16((short)publicKey.getFlags(), holder, toff);
      
      DNameSignerTokens = holder[0];
      // writeDomainName and swapUInt16 have moved toff past the name and the flags, so protocol
      // and algorithm go at toff and toff + 1, and the key follows them.
      DNameSignerTokens[toff[0]] = (byte)publicKey.getProtocol();
      DNameSignerTokens[toff[0] + 1] = (byte)publicKey.getAlgorithm();
      SBBufferUtils.sbMove(publicKey.getPublicKey(), 0, DNameSignerTokens, toff[0] + 2, ((publicKey.getPublicKey() != null) ? publicKey.getPublicKey().length : 0));
      // Digest type 1 hashes with SHA-1 and type 2 with SHA-256; a match gives 0, a mismatch gives
      // 42777 and any other type gives 42773.
      switch (FDigestType & 0xFF)
      {
         case 1 :
            digest = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(DNameSignerTokens));
            if (SBBufferUtils.compareMem(FDigest, digest))
               result = 0;
            else
               result = 42777;
            holder[0] = digest;
            SBUtils.releaseArray(holder);
            break;
         case 2 :
            digest = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(DNameSignerTokens, 0, DNameSignerTokens.length));
            if (SBBufferUtils.compareMem(FDigest, digest))
               result = 0;
            else
               result = 42777;
            holder[0] = digest;
            SBUtils.releaseArray(holder);
            break;
         default: 
            result = 42773;
      }
      // Reached from every branch, so the buffer is released for each outcome.
      holder[0] = DNameSignerTokens;
      SBUtils.releaseArray(holder);
      return result;
   }
   
   /**
    * Typed wrapper whose invoke casts the result of the bound factory method.
    */
   public static final class DelegationSignerRecordCreator extends VirtualClassMethodInvoker {
      
      public DelegationSignerRecordCreator(MethodRecord method)
      {
         super(method);
      }
      
      public DelegationSignerRecordCreator(Object target, String methodName, Class[] paramTypes)
      {
         super(target, methodName, paramTypes);
      }
      
      public DelegationSignerRecordCreator()
      {
         super();
      }
      
      public final TElDNSDelegationSignerRecord invoke()
      {
         return (TElDNSDelegationSignerRecord)invokeObjectFunc(new Object[0]);
      }
   }
}
