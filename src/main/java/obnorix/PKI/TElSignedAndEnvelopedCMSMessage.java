package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBRDN;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1DataSource;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST28147SymmetricCrypto;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7EncryptedContent;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Recipient;
import obnorix.Base.TElPKCS7SignedAndEnvelopedData;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElSignedAndEnvelopedCMSMessage extends TElSignedCMSMessage 
{
  
  static 
  {
      fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }  

  protected TElCustomCertStorage FRecipients = new TElMemoryCertStorage(null);
  
  protected int FBitsInKey;
  
  protected byte[] FGOSTParamSet;
  
  protected int FAlgorithm;
  
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  
  protected boolean FAlignEncryptedKey;
  
  protected boolean FUseImplicitContentEncoding;
  
  protected boolean FUseOAEP;
  
  public static final boolean adjustKeyAndIVLengths(CMSMessageHolder holder,
      byte[][] aKey, byte[][] anIV)
  {
    int min, max, keyLen;
    boolean useBitsInKey;
    TElSymmetricKeyAndBlockLengths lengths;
    boolean result;
    
    // the listed algorithms take their key length from FBitsInKey, all others use the default length
    min = 8;
    max = 512;
    useBitsInKey = false;
    switch (holder.owner.FAlgorithm)
    {
      case 28673:
        min = 40;
        max = 256;
        useBitsInKey = true;
        break;
      case 28676:
        min = 40;
        max = 240;
        useBitsInKey = true;
        break;
      case 28688:
        min = 32;
        max = 448;
        useBitsInKey = true;
        break;
      case 28689:
      case 28690:
      case 28693:
        min = 128;
        max = 256;
        useBitsInKey = true;
        break;
    }
            
    TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
    try {
      Factory.setCryptoProviderManager(holder.owner.FCryptoProviderManager);
      lengths = new TElSymmetricKeyAndBlockLengths();
      result = Factory.getDefaultKeyAndBlockLengths(holder.owner.FAlgorithm, lengths);
    } finally
    {
      Object[] factoryRef = {Factory};
      SBUtils.freeAndNil(factoryRef);
    }
    
    if (useBitsInKey)
    {
      if ((holder.owner.FBitsInKey & 0x7) != 0)
      {
        holder.owner.FBitsInKey = holder.owner.FBitsInKey >>> 3 << 3;
      }
      
      if ((holder.owner.FBitsInKey < min) || (holder.owner.FBitsInKey > max))
        throw new EElCMSError(9233, "Invalid key length");
      
      keyLen = holder.owner.FBitsInKey >>> 3;
    }
    else
    {
      keyLen = lengths.KeyLen;
    }
    
    aKey[0] = (byte[]) ArrayHelper.resize(aKey[0], new byte[keyLen], false, true);
    anIV[0] = (byte[]) ArrayHelper.resize(anIV[0], new byte[lengths.BlockLen], false, true);
    return result;
  }
  
  public final byte[] fillRC2Params(int aLen, byte[] anIV)
  {
    byte[] result;
    
    if (aLen == 4)
    {
      result = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\004\010"), anIV);
    }
    else
    {
      result = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\002\002\000"), (byte)(SBCMS.RC2KeyLength2Identifiers[aLen << 3] & 255)), SBUtils.bytesOfString("\004\010"), anIV);
      result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)(48)), SBBufferUtils.getByteArrayFromByte((byte)((result != null ? result.length : 0) & 255)), result);
    }
    
    return result;
  }
  
  public final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent aContent, byte[] aKey, byte[][] anIV)
  {
    boolean result;
    TElASN1SimpleTag Tag;
    TElASN1SimpleTag Tag1;
    int len;
    byte[] data;
    TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
    try {
      anIV[0] = (byte[]) ArrayHelper.resize(anIV[0], new byte[8], false, true);
      
      result = false;
      if (!tmpTag.loadFromBuffer(aContent.getContentEncryptionAlgorithmParams()) || (tmpTag.getCount() < 1))
        return result;
      
      if (!tmpTag.getField(0).getIsConstrained())
      {
        // bare OCTET STRING holding the IV
        Tag = (TElASN1SimpleTag) tmpTag.getField(0);
        if ((Tag.getTagId() & 255) != 4)
          return result;
        
        data = Tag.getContent();
        if ((data == null) || (data.length != 8) || (aKey == null) ||
          (aKey.length != 4))
            return result;
        
        SBBufferUtils.sbMove(Tag.getContent(), 0, anIV[0], 0, 8);
      }
      else
      {
        // SEQUENCE { key length identifier, IV }
        if (((tmpTag.getField(0).getTagId() & 255) != 48) || (((TElASN1ConstrainedTag)tmpTag.getField(0)).getCount() != 2) ||
          ((TElASN1ConstrainedTag)tmpTag.getField(0)).getField(0).getIsConstrained() ||
            ((TElASN1ConstrainedTag)tmpTag.getField(0)).getField(1).getIsConstrained())
              return result;
        
        Tag = (TElASN1SimpleTag) ((TElASN1ConstrainedTag)tmpTag.getField(0)).getField(0);
        if ((Tag.getTagId() & 255) != 2)
          return result;
        
        len = SBCMS.getRC2KeyLengthByIdentifier(Tag.getContent()) >>> 3;
        Tag1 = (TElASN1SimpleTag) ((TElASN1ConstrainedTag)tmpTag.getField(0)).getField(1);
        if ((Tag1.getTagId() & 255) != 4)
          return result;
        
        data = Tag1.getContent();
        if ((data == null) || (data.length != 8) || ((aKey != null ? aKey.length : 0) != len))
          return result;
        
        SBBufferUtils.sbMove(Tag1.getContent(), 0, anIV[0], 0, 8);
      }
      
      result = true;
    } finally
    {
      Object[] tagRef = {tmpTag};
      SBUtils.freeAndNil(tagRef);
    }
    
    return result;
  }
  
  public final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent aContent, byte[][] aKey, byte[][] anIV)
  {
    boolean result;

    TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
    try {
      result = false;
      if (!tmpTag.loadFromBuffer(aContent.getContentEncryptionAlgorithmParams()) || (tmpTag.getCount() != 1) || 
        !tmpTag.getField(0).getIsConstrained())
          return result;
      
      TElASN1ConstrainedTag Tag = (TElASN1ConstrainedTag) tmpTag.getField(0);
      if ((Tag.getCount() != 2) || !(Tag.getField(0).checkType((byte)4, false)) ||
        !(Tag.getField(1).checkType((byte)6, false)))
          return result;
      
      anIV[0] = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
      aKey[0] = ((TElASN1SimpleTag) Tag.getField(1)).getContent();
      result = true;
    } finally
    {
      Object[] tagRef = {tmpTag};
      SBUtils.freeAndNil(tagRef);
    }
    
    return result;
  }
  
  public final boolean encryptContent(byte[] aSource, byte[] aDest, TSBInteger aDestLength, byte[] aKey, byte[] anIV)
  {
    boolean result;
    
    TSBSymmetricCryptoMode cm = TSBSymmetricCryptoMode.cmDefault;
    
    result = false;
    try {
      TElSymmetricCrypto encryptor;
      TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
      try {
        Factory.setCryptoProviderManager(FCryptoProviderManager);
        if (FAlgorithm == 28707)
          cm = TSBSymmetricCryptoMode.cmCFB8;
        else if (FAlgorithm == 28673)
          cm = TSBSymmetricCryptoMode.cmDefault;
        else
          cm = TSBSymmetricCryptoMode.cmCBC;
        
        encryptor = Factory.createInstance(FAlgorithm, cm);
      } finally
      {
        Object[] factoryRef = {Factory};
        SBUtils.freeAndNil(factoryRef);
      }
      
      if (encryptor == null)
        return result;
      
      try {
        if (FAlgorithm == 28707)
        {
          ((TElGOST28147SymmetricCrypto)encryptor).setParamSet(FGOSTParamSet);
          ((TElGOST28147SymmetricCrypto)encryptor).setUseKeyMeshing(true);
        }
        TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(null); 
        try {
          km.setKey(aKey);
          km.setIV(anIV);
          
          encryptor.setKeyMaterial(km);
          encryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
          
          byte[][] destRef = new byte[1][];
          ArrayHelper.initElement(destRef, 0);
          destRef[0] = aDest;
          aDestLength.value = encryptor.encrypt(aSource, 0, aSource != null ? aSource.length : 0, destRef, 0, TSBInteger.assign(aDestLength));
        } finally
        {
          Object[] kmRef = {km};
          SBUtils.freeAndNil(kmRef);
        }
      } finally
      {
        Object[] encryptorRef = {encryptor};
        SBUtils.freeAndNil(encryptorRef);
      }
      
      result = true;
    } catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final int decryptContentAndSignersDigest(byte[] aPassword,
      TElSymmetricKeyMaterial aKM)
  {
    int result;
    TElPKCS7EncryptedContent Ctnt;
    TElSymmetricCrypto de;
    byte[] IV = new byte[0];
    byte[] ParamSet = new byte[0];
    byte[] ReadBuf = new byte[0];
    byte[] DecBuf = new byte[0];
    byte[] Pwd;
    int i;
    int alg;
    TElSymmetricKeyMaterial km;
    TSBSymmetricCryptoMode cm;
    boolean ownkey;
      
    cm = TSBSymmetricCryptoMode.cmDefault;
    ownkey = aKM == null;
    Pwd = new byte[0];
    Ctnt = FMessage.getSignedAndEnvelopedData().getEncryptedContent();

    byte[] buf = FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContent();
    int bufLen = buf != null ? buf.length : 0;
    // Pwd receives the decrypted data
    Pwd = (byte[]) ArrayHelper.resize(Pwd, new byte[bufLen], false, true);
    long xl = 0L;
    i = Ctnt.getEncryptedContentPartCount();
    for (int part = 0; part < i; part++)
    {
      xl += Ctnt.getEncryptedContentPart(part).getSize();
    }
    if (!(bufLen >= xl))
      return 9288;
    
    alg = SBConstants.getAlgorithmByOID(Ctnt.getContentEncryptionAlgorithm(), false);
    FAlgorithm = alg;
    FBitsInKey = (aPassword != null ? aPassword.length : 0) << 3;
    result = -1;
    
    try {
      TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
      try {
        Factory.setCryptoProviderManager(FCryptoProviderManager);
        if (FAlgorithm == 28707)
          cm = TSBSymmetricCryptoMode.cmCFB8;
        else if (FAlgorithm == 28673)
          cm = TSBSymmetricCryptoMode.cmDefault;
        else
          cm = TSBSymmetricCryptoMode.cmCBC;
        
        de = Factory.createInstance(Ctnt.getContentEncryptionAlgorithm(), cm);
      } finally
      {
        Object[] factoryRef = {Factory};
        SBUtils.freeAndNil(factoryRef);
      }
      
      if (de == null)
        return 9248;
      
      try {
        if (aKM != null)
          km = aKM;
        else
          km = new TElSymmetricKeyMaterial(null);
        try {
          if (ownkey)
          {
            km.setKey(aPassword);
            if (alg == 28707)
            {
              byte[][] paramRef = new byte[1][];
              ArrayHelper.initElement(paramRef, 0);
              paramRef[0] = ParamSet;
              byte[][] ivRef = new byte[1][];
              ArrayHelper.initElement(ivRef, 0);
              ivRef[0] = IV;
              boolean ok = extractGOSTKeyParameters(Ctnt, paramRef, ivRef);
              ParamSet = paramRef[0];
              IV = ivRef[0];
              if (!ok)
              {
                result = 9233;
                return result;
              }
              
              ((TElGOST28147SymmetricCrypto)de).setParamSet(ParamSet);
              ((TElGOST28147SymmetricCrypto)de).setUseKeyMeshing(true);
            }
            else if ((alg == 28673) || (alg == 28676))
            {
              if (alg != 28676)
                IV = new byte[0];
              else
              {
                byte[][] ivRef = new byte[1][];
                ArrayHelper.initElement(ivRef, 0);
                ivRef[0] = IV;
                boolean ok = extractRC2KeyParameters(Ctnt, aPassword, ivRef);
                IV = ivRef[0];
                if (!ok)
                {
                  result = 9233;
                  return result;
                }
              }
            }
            else
            {
              // the IV is the tail of the algorithm parameters
              i = de.getBlockSize();
              if ((Ctnt.getContentEncryptionAlgorithmParams() != null ? Ctnt.getContentEncryptionAlgorithmParams().length : 0) < i)
              {
                result = 9233;
                return result;
              }
              
              IV = (byte[]) ArrayHelper.resize(IV, new byte[de.getBlockSize()], false, true);
              SBBufferUtils.sbMove(Ctnt.getContentEncryptionAlgorithmParams(), (Ctnt.getContentEncryptionAlgorithmParams() != null ? Ctnt.getContentEncryptionAlgorithmParams().length : 0) - de.getBlockSize(), IV, 0, de.getBlockSize());
            }
            
            km.setIV(IV);
          }
          
          de.setKeyMaterial(km);
          
          de.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
          if (FContent == null) // decrypt data only in case it is not already decrypted
          {
            long xr, xw;
            
            de.initializeDecryption();
            
            ReadBuf = (byte[]) ArrayHelper.resize(ReadBuf, new byte[32768], false, true);
            DecBuf = (byte[]) ArrayHelper.resize(DecBuf, new byte[32768], false, true);
            
            xw = 0;
            i = Ctnt.getEncryptedContentPartCount();
            for (int part = 0; part < i; part++)
            {
              xr = 0;
              while (Ctnt.getEncryptedContentPart(part).getSize() > xr)
              {
                TElASN1DataSource source = Ctnt.getEncryptedContentPart(part);
                long readLen = TSBInteger.assign_2(source.read(ReadBuf, 0, ReadBuf != null ? ReadBuf.length : 0, xr));
                xr += readLen;
                
                int decSize = DecBuf != null ? DecBuf.length : 0;
                byte[][] decRef = new byte[1][];
                ArrayHelper.initElement(decRef, 0);
                decRef[0] = DecBuf;
                int decLen = de.decryptUpdate(ReadBuf, 0, (int) readLen, decRef, 0, decSize);
                DecBuf = decRef[0];
                SBBufferUtils.sbMove(DecBuf, 0, Pwd, (int) xw, decLen);
                xw += decLen;
              }
            }
            
            int finSize = DecBuf != null ? DecBuf.length : 0;
            byte[][] finRef = new byte[1][];
            ArrayHelper.initElement(finRef, 0);
            finRef[0] = DecBuf;
            int finLen = de.finalizeDecryption(finRef, 0, finSize);
            DecBuf = finRef[0];
            SBBufferUtils.sbMove(DecBuf, 0, Pwd, (int) xw, finLen);
            bufLen = (int) (xw + finLen);
            
            FContent = new TElCMSContent();
            FContent.init(Pwd, 0, bufLen);
          }
          
          i = FSignatures.getCount();
          for (int k = 0; k < i; ++k)
          {
            byte[] digest = ((TElCMSSignature)FSignatures.getItem(k)).FPKCS7Signer.getEncryptedDigest();
            int digestLen = digest != null ? digest.length : 0;
            byte[][] outRef = new byte[1][];
            ArrayHelper.initElement(outRef, 0);
            outRef[0] = (byte[]) ArrayHelper.resize(Pwd, new byte[digestLen], false, true);
            bufLen = de.decrypt(((TElCMSSignature)FSignatures.getItem(k)).FPKCS7Signer.getEncryptedDigest(), 0, digestLen, outRef, 0, digestLen);
            Pwd = (byte[]) ArrayHelper.resize(outRef[0], new byte[bufLen], false, true);
            ((TElCMSSignature)FSignatures.getItem(k)).FPKCS7Signer.setEncryptedDigest(SBBufferUtils.cloneArray(Pwd));
          }
          result = 0;
        }
        finally
        {
          if (ownkey)
          {
            Object[] kmRef = {km};
            SBUtils.freeAndNil(kmRef);
          }
          
          byte[][] readRef = new byte[1][];
          ArrayHelper.initElement(readRef, 0);
          readRef[0] = ReadBuf;
          
          byte[][] decRef = new byte[1][];
          ArrayHelper.initElement(decRef, 0);
          decRef[0] = DecBuf;
          
          SBUtils.releaseArrays(readRef, decRef);
        }
      }
      finally
      {
        Object[] deRef = {de};
        SBUtils.freeAndNil(deRef);
      }
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final boolean decryptGOST2001(TElX509Certificate aCert,
      TElPKCS7Recipient aRecipient, byte[][] aDest)
  {
    byte[] data;
    TElASN1ConstrainedTag Tag, Tag1, Tag2;
    TElASN1SimpleTag Tag3;
    byte[] EK, UKM, CEK, AK;
    TElGOST2001PublicKeyCrypto dc;
    int i;
    boolean result;
    TElAlgorithmIdentifier alg;
    TElGOST3410AlgorithmIdentifier ga1, ga2;
    
    result = false;
    data = SBBufferUtils.cloneArray(aRecipient.getEncryptedKey());
    Tag = TElASN1ConstrainedTag.createInstance();
    try {
      if ((Tag.loadFromBufferSingle(data, 0, data != null ? data.length : 0) < 0) || (Tag.getCount() != 1) ||
        !Tag.getField(0).checkType((byte)48, true))
          return result;
      
      Tag1 = (TElASN1ConstrainedTag) Tag.getField(0);
      if ((Tag1.getCount() != 2) || !Tag1.getField(0).checkType((byte)48, true) ||
        !Tag1.getField(1).checkType((byte)160, true))
          return result;
      
      Tag2 = (TElASN1ConstrainedTag) Tag1.getField(0);
      if ((Tag2.getCount() < 2) || (Tag2.getCount() > 3) || !Tag2.getField(0).checkType((byte)4, false))
        return result;
      
      EK = ((TElASN1SimpleTag) Tag2.getField(0)).getContent();
      if (!Tag2.getField(1).checkType((byte)4, false))
        return result;
      
      CEK = ((TElASN1SimpleTag) Tag2.getField(1)).getContent();
      Tag1 = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1);
      if ((Tag1.getCount() != 3) || !Tag1.getField(0).checkType((byte)6, false))
        return result;
      
      AK = ((TElASN1SimpleTag) Tag1.getField(0)).getContent();
      if (!Tag1.getField(2).checkType((byte)4, false))
        return result;
      
      UKM = ((TElASN1SimpleTag) Tag1.getField(2)).getContent();
      if (Tag1.getField(1).checkType((byte)160, true))
      {
        Tag2 = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1)).getField(1);
        if ((Tag2.getCount() != 2) || !Tag2.getField(0).checkType((byte)48, true) ||
          !Tag2.getField(1).checkType((byte)3, false))
            return result;
        
        alg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Tag2.getField(0));
        if (alg != null)
        {
          try {
            if (alg instanceof TElGOST3410AlgorithmIdentifier)
            {
              ga1 = (TElGOST3410AlgorithmIdentifier) alg;
              ga2 = (TElGOST3410AlgorithmIdentifier) aRecipient.getKeyEncryptionAlgorithmIdentifier();
              if (SBBufferUtils.compareContent(ga1.getPublicKeyParamSet(), ga2.getPublicKeyParamSet()) &&
                SBBufferUtils.compareContent(ga1.getEncryptionParamSet(), ga2.getEncryptionParamSet()) &&
                  SBBufferUtils.compareContent(ga1.getDigestParamSet(), ga2.getDigestParamSet()))
              {
                result = true; 
              }
            }
          } finally
          {
            Object[] algRef = {alg};
            SBUtils.freeAndNil(algRef);
          }
          
          if (result)
          {
            Tag3 = (TElASN1SimpleTag) Tag2.getField(1);
            result = false;
            data = SBBufferUtils.trimLeadingZeros(Tag3.getContent());
            data = SBASN1Tree.asn1ReadSimpleValue(data, new int[]{0});
            if ((data != null) && (data.length == 64))
            {
              dc = new TElGOST2001PublicKeyCrypto();
              try {
                dc.setKeyMaterial(aCert.getKeyMaterial());
                dc.setEphemeralKey(data);
                dc.setUKM(UKM);
                dc.setCEKMAC(CEK);
                i = dc.decrypt(EK, 0, EK != null ? EK.length : 0, aDest[0], 0, 0);
                aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
                int xo = dc.decrypt(EK, 0, EK != null ? EK.length : 0, aDest[0], 0, i);
                aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[xo], false, true);
                result = xo > 0;
              } finally
              {
                Object[] dcRef = {dc};
                SBUtils.freeAndNil(dcRef);
              }
            }
          }
        }
      }
    } finally
    {
      Object[] tagRef = {Tag};
      SBUtils.freeAndNil(tagRef);
    }
    
    return result;
  }
  
  public final boolean decryptRSA(TElX509Certificate aCert,
      TElPKCS7Recipient aRecipient, byte[][] aDest)
  {
    int i;
    byte[] data;
    boolean result;
    TElRSAPublicKeyCrypto Dc;
    TElRSAKeyMaterial km;
    
    result = false;
    try {
      Dc = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
      try {
        km = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        try
        {
          km.assign(aCert.getKeyMaterial());
          Dc.setKeyMaterial(km);
    
          data = SBBufferUtils.cloneArray(aRecipient.getEncryptedKey());
          i = Dc.decrypt(data, 0, data != null ? data.length : 0, aDest[0], 0, 0);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
          i = Dc.decrypt(data, 0, data != null ? data.length : 0, aDest[0], 0, i);
    
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
        } finally
        {
          Object[] kmRef = {km};
          SBUtils.freeAndNil(kmRef);
        }
      } finally
      {
        Object[] dcRef = {Dc};
        SBUtils.freeAndNil(dcRef);
      }
      
      result = true;
    } catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final boolean decryptRSAOAEP(TElX509Certificate aCert, TElPKCS7Recipient aRecipient, byte[][] aDest)
  {
    int i;
    byte[] data;
    boolean result;
    TElRSAPublicKeyCrypto dc;
    TElRSAKeyMaterial km;
    
    result = false;
    try {
      dc = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
      try {
        km = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        try
        {
          km.assign(aCert.getKeyMaterial());
          if (aRecipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)
          {
            km.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(((TElRSAOAEPAlgorithmIdentifier) aRecipient.getKeyEncryptionAlgorithmIdentifier()).getMGFHashAlgorithm()));
            km.setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier) aRecipient.getKeyEncryptionAlgorithmIdentifier()).getHashAlgorithm());
          }
          
          dc.setKeyMaterial(km);
          dc.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
    
          data = SBBufferUtils.cloneArray(aRecipient.getEncryptedKey());
          i = dc.decrypt(data, 0, data != null ? data.length : 0, aDest[0], 0, 0);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
          i = dc.decrypt(data, 0, data != null ? data.length : 0, aDest[0], 0, i);
    
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
        } finally
        {
          Object[] kmRef = {km};
          SBUtils.freeAndNil(kmRef);
        }
      } finally
      {
        Object[] dcRef = {dc};
        SBUtils.freeAndNil(dcRef);
      }
      
      result = true;
    } catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final boolean decryptKey(TElX509Certificate aCert,
      TElPKCS7Recipient aRecipient, byte[][] aDest)
  {
    boolean result;
    
    result = false;
    switch (SBConstants.getPKAlgorithmByOID(aRecipient.getKeyEncryptionAlgorithm()))
    {
      case 0:
        // RSA PKCS1
        result = decryptRSA(aCert, aRecipient, aDest);
        break;
      case 24:
        // GOST
        result = decryptGOST2001(aCert, aRecipient, aDest);
        break;
      case 12:
        // RSA OAEP
        result = decryptRSAOAEP(aCert, aRecipient, aDest);
        break;
    }
    
    return result;
  }
  
  public final boolean certCorrespondsToIssuer(TElX509Certificate aCert,
      TElPKCS7Issuer aIssuer)
  {
    boolean result;
    
    result = false;
    if (aIssuer.getIssuerType().fpcOrdinal() == 0)
    {
      if (SBRDN.compareRDN(aCert.getIssuerRDN(), aIssuer.getIssuer()))
        result = SBX509.serialNumberCorresponds(aCert, aIssuer.getSerialNumber());
    }
    else if (aIssuer.getIssuerType().fpcOrdinal() == 1)
    {
       result = SBBufferUtils.compareContent(aIssuer.getSubjectKeyIdentifier(), aCert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
    }
    
    return result;
  }
  
  public final TElX509Certificate findRecipientCertificate(TElPKCS7Message aMessage, TElPKCS7Recipient[] aRecipient, int[] aRecipientIdx)
  {
    TElX509Certificate result;
    int i, j;
    
    result = null;
    i = aMessage.getSignedAndEnvelopedData().getRecipientCount();
    for (int recip = 0; recip < i; recip++)
    {
      j = FRecipients.getCount() - 1;
      for (int cert = aRecipientIdx[0]; cert <= j; cert++)
      {
        if (FRecipients.getCertificate(cert).getPrivateKeyExists() && certCorrespondsToIssuer(FRecipients.getCertificate(cert), aMessage.getSignedAndEnvelopedData().getRecipient(recip).getIssuer()))
        {
          result = FRecipients.getCertificate(cert);
          aRecipient[0] = aMessage.getSignedAndEnvelopedData().getRecipient(recip);
          aRecipientIdx[0] = cert;
          return result;
        }
      }
    }
    
    return result;
  }

  public final boolean importEncryptedSymmetricKey(TElX509Certificate aCert, 
      TElPKCS7Recipient aRecipient, TElPKCS7Message aMessage, TElSymmetricKeyMaterial[] aKeyMaterial)
  {
    TElKeyMaterial tmpKeyMaterial;
    boolean result;
    
    result = false;
    try
    {
      TElPublicKeyCrypto decryptor;
      TElPublicKeyCryptoFactory crFactory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
      try
      {
        decryptor = crFactory.createInstance(aRecipient.getKeyEncryptionAlgorithm());
      }
      finally
      {
        Object[] factoryRef = {crFactory};
        SBUtils.freeAndNil(factoryRef);
      }
      
      try
      {
        decryptor.setKeyMaterial(aCert.getKeyMaterial());
        byte[] encryptedKey = SBBufferUtils.cloneArray(aRecipient.getEncryptedKey());
        tmpKeyMaterial = decryptor.decryptKey(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, 
                                              aMessage.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithm(), 
                                              aMessage.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
        if (tmpKeyMaterial instanceof TElSymmetricKeyMaterial)
          aKeyMaterial[0] = (TElSymmetricKeyMaterial) tmpKeyMaterial;
        else
          throw new EObnoRixError("");
      }
      finally
      {
        Object[] decryptorRef = {decryptor};
        SBUtils.freeAndNil(decryptorRef);
      }
      
      result = true;
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
      aKeyMaterial[0] = null;
    }
    
    return result;
  }
  
  public final byte[] alignEncrypted(byte[] aSource, TElX509Certificate aCert)
  {
    int offset;
    byte[] tmp = new byte[0];
    
    // left-pad the encrypted key with zeros up to the modulus length
    if (FAlignEncryptedKey && ((aSource != null ? aSource.length : 0) < (((TElRSAKeyMaterial) aCert.getKeyMaterial()).getPublicModulus() != null ? ((TElRSAKeyMaterial) aCert.getKeyMaterial()).getPublicModulus().length : 0)))
    {
      byte[] modulus = ((TElRSAKeyMaterial) aCert.getKeyMaterial()).getPublicModulus();
      int modulusLen = modulus != null ? modulus.length : 0;
      offset = modulusLen - (aSource != null ? aSource.length : 0);
      tmp = (byte[]) ArrayHelper.resize(tmp, new byte[modulusLen], false, true);
      ArrayHelper.fill(tmp, tmp != null ? tmp.length : 0, (byte)0);
      SBBufferUtils.sbMove(aSource, 0, tmp, offset, aSource != null ? aSource.length : 0);
      return tmp;
    }
    
    return SBBufferUtils.cloneArray(aSource);
  }
  
  public final boolean encryptRSA(byte[] aSource, TElX509Certificate aCert, byte[][] aDest)
  {
    boolean result;
    TElRSAPublicKeyCrypto Dc;
    TElRSAKeyMaterial km;
    int i;
    
    result = false;
    try {
      Dc = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
      try {
        km = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        try
        {
          km.assign(aCert.getKeyMaterial());
          Dc.setKeyMaterial(km);
          Dc.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
          i = Dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, aDest[0], 0, 0);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
          i = Dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, aDest[0], 0, i);
    
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
        } finally
        {
          Object[] kmRef = {km};
          SBUtils.freeAndNil(kmRef);
        }
      } finally
      {
        Object[] dcRef = {Dc};
        SBUtils.freeAndNil(dcRef);
      }
      
      result = true;
    } catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final boolean encryptRSAOAEP(byte[] aSource, TElX509Certificate aCert, byte[][] aDest)
  {
    boolean result;
    TElRSAPublicKeyCrypto Dc;
    TElRSAKeyMaterial km;
    int i;
    
    result = false;
    try {
      Dc = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
      try {
        km = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        try
        {
          km.assign(aCert.getKeyMaterial());
          Dc.setKeyMaterial(km);
          Dc.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
          i = Dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, aDest[0], 0, 0);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
          i = Dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, aDest[0], 0, i);
    
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[i], false, true);
        } finally
        {
          Object[] kmRef = {km};
          SBUtils.freeAndNil(kmRef);
        }
      } finally
      {
        Object[] dcRef = {Dc};
        SBUtils.freeAndNil(dcRef);
      }
      
      result = true;
    } catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    }
    
    return result;
  }
  
  public final boolean encryptGOST2001(byte[] aSource, TElX509Certificate aCert, byte[][] aDest)
  {
    boolean result;
    TElGOST2001PublicKeyCrypto dc;
    byte[] rsrv = new byte[0];
    TSBInteger xl = new TSBInteger();
    byte[] EK = new byte[0];
    byte[] UKM = new byte[0];
    byte[] CEK = new byte[0];
    byte[] AK = new byte[0];
    TElASN1ConstrainedTag Tag, Tag1, Tag2;
    TElASN1SimpleTag Tag3;
    TElGOST2001KeyMaterial km;
    
    result = false;
    try
    {
      km = new TElGOST2001KeyMaterial();
      dc = new TElGOST2001PublicKeyCrypto();
      try
      {
        km.setParamSet(((TElGOST2001KeyMaterial) aCert.getKeyMaterial()).getParamSet());
        km.setDigestParamSet(((TElGOST2001KeyMaterial) aCert.getKeyMaterial()).getDigestParamSet());
        km.setEncryptionParamSet(((TElGOST2001KeyMaterial) aCert.getKeyMaterial()).getEncryptionParamSet());
        km.generate();
    
        dc.setKeyMaterial(km);
        TSBInteger.assign(2 * 32).fpcDeepCopy(xl);
        AK = (byte[]) ArrayHelper.resize(AK, new byte[TSBInteger.assign(xl)], false, true);
        
        ((TElGOST2001KeyMaterial) aCert.getKeyMaterial()).savePublic(AK, 0, xl);
        dc.setEphemeralKey(AK);
    
        // the first call reports the needed size
        TSBInteger.assign(0).fpcDeepCopy(xl);
        TSBInteger.assign(dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, EK, 0, TSBInteger.assign(xl))).fpcDeepCopy(xl);
        EK = (byte[]) ArrayHelper.resize(EK, new byte[TSBInteger.assign(xl)], false, true);
        
        TSBInteger.assign(dc.encrypt(aSource, 0, aSource != null ? aSource.length : 0, EK, 0, TSBInteger.assign(xl))).fpcDeepCopy(xl);
        EK = (byte[]) ArrayHelper.resize(EK, new byte[TSBInteger.assign(xl)], false, true);
    
        if (!TSBInteger.equal(xl, 0))
        {
          CEK = dc.getCEKMAC();
          UKM = dc.getUKM();
          TSBInteger.assign(2 * 32).fpcDeepCopy(xl);
          AK = (byte[]) ArrayHelper.resize(AK, new byte[TSBInteger.assign(xl)], false, true);
          km.savePublic(AK, 0, xl);
          result = !TSBInteger.not_equal(xl, 2 * 32);
        }
      } finally
      {
        Object[] kmRef = {km};
        SBUtils.freeAndNil(kmRef);
        Object[] dcRef = {dc};
        SBUtils.freeAndNil(dcRef);
      }
    
      // encode the transport structure into aDest
      if (result)
      {
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
          Tag.setTagId((byte)48);
          Tag1 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
          Tag1.setTagId((byte)48);
          Tag3 = (TElASN1SimpleTag) Tag1.getField(Tag1.addField(false));
          Tag3.setTagId((byte)4);
          Tag3.setContent(EK);
          Tag3 = (TElASN1SimpleTag) Tag1.getField(Tag1.addField(false));
          Tag3.setTagId((byte)4);
          Tag3.setContent(CEK);
          Tag2 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
          Tag2.setTagId((byte)160);
          Tag3 = (TElASN1SimpleTag) Tag2.getField(Tag2.addField(false));
          Tag3.setTagId((byte)6);
          Tag3.setContent(((TElGOST2001KeyMaterial) aCert.getKeyMaterial()).getEncryptionParamSet());
          Tag1 = (TElASN1ConstrainedTag) Tag2.getField(Tag2.addField(true));
          Tag1.setTagId((byte)160);
          Tag1.addField(true);
          aCert.getPublicKeyAlgorithmIdentifier().saveToTag((TElASN1ConstrainedTag) Tag1.getField(0));
          Tag3 = (TElASN1SimpleTag) Tag1.getField(Tag1.addField(false));
          Tag3.setTagId((byte)3);
          rsrv = (byte[]) ArrayHelper.resize(rsrv, new byte[(AK != null ? AK.length : 0) + 3], false, true);
          SBBufferUtils.sbMove(AK, 0, rsrv, 3, AK != null ? AK.length : 0);
          rsrv[0] = 0;
          rsrv[1] = 4;
          rsrv[2] = (byte) ((AK != null ? AK.length : 0) & 255);
          Tag3.setContent(rsrv);
          Tag3 = (TElASN1SimpleTag) Tag2.getField(Tag2.addField(false));
          Tag3.setTagId((byte)4);
          Tag3.setContent(SBBufferUtils.cloneArray(UKM));
          TSBInteger.assign(0).fpcDeepCopy(xl);
          Tag.saveToBuffer(aDest[0], 0, xl);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[TSBInteger.assign(xl)], false, true);
          Tag.saveToBuffer(aDest[0], 0, xl);
          aDest[0] = (byte[]) ArrayHelper.resize(aDest[0], new byte[TSBInteger.assign(xl)], false, true);
        } finally
        {
          Object[] tagRef = {Tag};
          SBUtils.freeAndNil(tagRef);
        }
      }
      
      return result;
    }
    finally
    {
      byte[][] ekRef = new byte[1][];
      ArrayHelper.initElement(ekRef, 0);
      ekRef[0] = EK;
      byte[][] ukmRef = new byte[1][];
      ArrayHelper.initElement(ukmRef, 0);
      ukmRef[0] = UKM;
      byte[][] cekRef = new byte[1][];
      ArrayHelper.initElement(cekRef, 0);
      cekRef[0] = CEK;
      byte[][] akRef = new byte[1][];
      ArrayHelper.initElement(akRef, 0);
      akRef[0] = AK;
      byte[][] rsrvRef = new byte[1][];
      ArrayHelper.initElement(rsrvRef, 0);
      rsrvRef[0] = rsrv;
      SBUtils.releaseArrays(ekRef, ukmRef, cekRef, akRef, rsrvRef);
    }
  }
  
  public final boolean encryptKey(byte[] aSource, TElX509Certificate aCert,
      byte[][] aDest)
  {
    boolean result;
    
    result = false;
    switch (aCert.getPublicKeyAlgorithm())
    {
      case 0:
      {
        // RSA
        if (FUseOAEP)
          result = encryptRSAOAEP(aSource, aCert, aDest);
        else
          result = encryptRSA(aSource, aCert, aDest);
        break;
      }
      case 24:
      {
        result = encryptGOST2001(aSource, aCert, aDest);
        break;
      }
      case 12:
      {
        // RSA-OAEP
        result = encryptRSAOAEP(aSource, aCert, aDest);
        break;
      }
    }
    
    return result;
  }
  
  public final void generateContentKey(byte[][] aKey, byte[][] anIV)
  {
    byte[] b;
    int i, l, cnt;

    // fill key
    b = aKey[0];
    SBRandom.sbRndGenerate(b, 0, b != null ? b.length : 0);
    
    // fill IV
    b = anIV[0];
    SBRandom.sbRndGenerate(b, 0, b != null ? b.length : 0);
    
    // give every key byte odd parity
    if ((FAlgorithm == 28674) || (FAlgorithm == 28675))
      for (cnt = (aKey[0] != null ? aKey[0].length : 0) - 1, i = 0; i <= cnt; ++i)
      {
        l = 0;
        for (int k = 0; k < 8; ++k)
        {
          if ((aKey[0][i] & (1 << k)) > 0)
            if (l == 0) 
              l = 1; 
            else 
              l = 0;
        }
        if (l == 0)
          aKey[0][i] ^= 1;
      }
  }
  
  public final void setupAlgorithmParams(TElPKCS7SignedAndEnvelopedData aSignedAndEnvelopedData, byte[] aKey, byte[] anIV)
  {
    byte[] b = new byte[0];
    byte[][] bufRef = new byte[1][];
    int[] sizeRef = new int[1];

    switch (FAlgorithm)
    {
      case 28676:
      {
        aSignedAndEnvelopedData.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params(aKey != null ? aKey.length : 0, anIV));
        break;
      }
      case 28673:
      {
        aSignedAndEnvelopedData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
        break;
      }
      case 28707:
      {
        TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
        try {
          tmpTag.setTagId((byte)48);
          TElASN1SimpleTag Tag = (TElASN1SimpleTag) tmpTag.getField(tmpTag.addField(false));
          Tag.setTagId((byte)4);
          Tag.setContent(anIV);
          Tag = (TElASN1SimpleTag) tmpTag.getField(tmpTag.addField(false));
          Tag.setTagId((byte)6);
          Tag.setContent(FGOSTParamSet);
          // the first call reports the encoded size
          ArrayHelper.initElement(bufRef, 0);
          bufRef[0] = b;
          sizeRef[0] = 0;
          tmpTag.saveToBuffer(bufRef, 0, sizeRef);
          b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
          bufRef[0] = b;
          tmpTag.saveToBuffer(bufRef, 0, sizeRef);
          b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
          aSignedAndEnvelopedData.getEncryptedContent().setContentEncryptionAlgorithmParams(b);
        } finally
        {
          Object[] tagRef = {tmpTag};
          SBUtils.freeAndNil(tagRef);
        }
        break;
      }
      default:
        aSignedAndEnvelopedData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBBufferUtils.sbConcatArrays((byte)4, (byte)((anIV != null ? anIV.length : 0) & 255), anIV));
        break;
    }
  }
  
  @Override
  public void setupSignatureRefs()
  {
    TElCMSSignature Signature;
    
    // create and set up signatures
    int last = FMessage.getSignedAndEnvelopedData().getSignerCount() - 1;
    for (int i = 0; i <= last; ++i)
    {
      Signature = new TElCMSSignature(this, FMessage.getSignedAndEnvelopedData().getSigner(i));
      FSignatures.add_2(Signature);
    }
  }
  
  @Override
  public void beforeSave() 
  {
    CMSMessageHolder holder = new CMSMessageHolder();
    TSBInteger lDestLength = new TSBInteger();
    
    byte[] aKey = new byte[0];
    byte[] anIV = new byte[0];
    byte[] aDest = new byte[0];
    
    holder.owner = this;
    
    // setup SignedAndEnvelopedRef
    FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
    
    // delete signatures
    while (holder.owner.FMessage.getSignedAndEnvelopedData().getSignerCount() > 0)
      holder.owner.FMessage.getSignedAndEnvelopedData().removeSigner(0);

    // add the signers of all signatures
    boolean v3 = false;
    int last = holder.owner.getSignatureCount() - 1;
    for (int i = 0; i <= last; ++i)
    {
      holder.owner.getSignature(i).beforeSave();
      int idx = holder.owner.FMessage.getSignedAndEnvelopedData().addSigner();
      
      holder.owner.FMessage.getSignedAndEnvelopedData().getSigner(idx).assign(holder.owner.getSignature(i).FPKCS7Signer);
      if (holder.owner.FMessage.getSignedAndEnvelopedData().getSigner(idx).getIssuer().getIssuerType().fpcOrdinal() != 0)
        v3 = true;
    }
    if (holder.owner.FContentVersion == 0)
    {
      if (!v3 && SBBufferUtils.compareContent(holder.owner.FContentType, SBPKCS7.SB_OID_PKCS7_DATA))
        holder.owner.FMessage.getSignedAndEnvelopedData().setVersion(1);
      else
        holder.owner.FMessage.getSignedAndEnvelopedData().setVersion(3);
    }
    else
      holder.owner.FMessage.getSignedAndEnvelopedData().setVersion(holder.owner.FContentVersion);
    
    // now, check for ContentType in EncapsulatedContentRef
    holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType(holder.owner.FContentType);
    
    // now, do encryption, if needed
    if (holder.owner.FNew || holder.owner.FSerializeContentOnUpdate)
    {
      byte[][] keyRef = new byte[1][];
      ArrayHelper.initElement(keyRef, 0);
      keyRef[0] = aKey;
      byte[][] ivRef = new byte[1][];
      ArrayHelper.initElement(ivRef, 0);
      ivRef[0] = anIV;
      boolean lengthsOk = adjustKeyAndIVLengths(holder, keyRef, ivRef);
      aKey = keyRef[0];
      anIV = ivRef[0];
      if (lengthsOk)
      {
        holder.owner.generateContentKey(keyRef, ivRef);
        aKey = keyRef[0];
        anIV = ivRef[0];
        byte[] SessionKey = aKey;
        
        // add recipients and encrypt key for them
        last = holder.owner.FRecipients.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
          int idx = holder.owner.FMessage.getSignedAndEnvelopedData().addRecipient();
          TElPKCS7Recipient recipient = holder.owner.FMessage.getSignedAndEnvelopedData().getRecipient(idx);
          if (!holder.owner.fillRecipient(recipient, holder.owner.FRecipients.getCertificate(i), SessionKey))
            holder.owner.FMessage.getSignedAndEnvelopedData().removeRecipient(idx);
        }
        
        // without recipients the content is stored unencrypted
        if (holder.owner.FMessage.getSignedAndEnvelopedData().getRecipientCount() <= 0)
        {
          // simply copy source to dest
          holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
          if (!holder.owner.getDetached())
          {
            last = holder.owner.getContent().getSourceCount() - 1;
            for (int i = 0; i <= last; ++i)
            {
              int idx = holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
              holder.owner.getContent().getSource(i).clone(holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(idx));
            }
          }
        }
        else
        {
          holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(holder.owner.FAlgorithm));
          holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setUseImplicitContentEncoding(holder.owner.FUseImplicitContentEncoding);
          
          holder.owner.setupAlgorithmParams(holder.owner.FMessage.getSignedAndEnvelopedData(), SessionKey, anIV);
          
          // encrypt the signers' digests with the content key
          last = holder.owner.FMessage.getSignedAndEnvelopedData().getSignerCount() - 1;
          for (int i = 0; i <= last; i++)
          {
            byte[] digest = SBBufferUtils.cloneArray(holder.owner.FMessage.getSignedAndEnvelopedData().getSigner(i).getEncryptedDigest());
            TSBInteger.assign((digest != null ? digest.length : 0) + ((anIV != null ? anIV.length : 0) << 1)).fpcDeepCopy(lDestLength);
            byte[] EC = (byte[]) ArrayHelper.resize(aDest, new byte[TSBInteger.assign(lDestLength)], false, true);
            if (!holder.owner.encryptContent(digest, EC, lDestLength, SessionKey, anIV))
              return;

            aDest = (byte[]) ArrayHelper.resize(EC, new byte[TSBInteger.assign(lDestLength)], false, true);
            holder.owner.FMessage.getSignedAndEnvelopedData().getSigner(i).setEncryptedDigest(SBBufferUtils.cloneArray(aDest));
          }

          holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
          if (!holder.owner.getDetached())
          {
            last = holder.owner.getContent().getSourceCount() - 1;
            for (int i = 0; i <= last; i++)
            {
              int idx = holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
              
              byte[] sb = holder.owner.getContent().getSource(i).toBuffer();

              TSBInteger.assign((sb != null ? sb.length : 0) + ((anIV != null ? anIV.length : 0) << 1)).fpcDeepCopy(lDestLength);

              byte[] byteArray = (byte[]) ArrayHelper.resize(aDest, new byte[TSBInteger.assign(lDestLength)], false, true);

              if (!holder.owner.encryptContent(sb, byteArray, lDestLength, SessionKey, anIV))
                return;
              aDest = (byte[]) ArrayHelper.resize(byteArray, new byte[TSBInteger.assign(lDestLength)], false, true);
              holder.owner.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(idx).init(aDest);
            }
          }
        }
      }
    }
  }
  
  @Override
  public void afterLoad() 
  {
    byte[] Key = new byte[0];
    TElPKCS7Recipient Recip;
    TElSymmetricKeyMaterial km = null;
    int recipidx;
    int err;
    TElX509Certificate cert;
    boolean decrypted = false;
    
    if (FMessage.getContentType().fpcOrdinal() != 3)
      throw new EElCMSError(9254, "No signed and enveloped data found");
    
    // create and set up signatures
    setupSignatureRefs();
    
    if (FRecipients.getCount() != 0)
    {
      recipidx = 0;
      Recip = null;
      
      // try the recipient certificates until a content key is obtained
      while (true)
      {
        TElPKCS7Recipient[] recipRef = {Recip};
        int[] idxRef = {recipidx};
        cert = findRecipientCertificate(FMessage, recipRef, idxRef);
        Recip = recipRef[0];
        recipidx = idxRef[0];
        
        if (cert == null)
          throw new EElCMSError(9253, "No recipients certificate found");
        
        byte[][] re = new byte[1][];
        ArrayHelper.initElement(re, 0);
        re[0] = Key;
        boolean keyDecrypted = decryptKey(cert, Recip, re);
        Key = re[0];
        if (!keyDecrypted)
        {
          TElSymmetricKeyMaterial[] kmRef = {km};
          decrypted = importEncryptedSymmetricKey(cert, Recip, FMessage, kmRef);
          km = kmRef[0];
          if (!decrypted)
            recipidx++;
        }
        else
          decrypted = true;
        if (decrypted || !(FCertStorage.getCount() > recipidx))
          break;
      }
      
      if (decrypted)
      {
        try {
          err = decryptContentAndSignersDigest(Key, km);
          if (err != 0)
            throw new EElCMSError(9267, err, "Error decryption content");
        } finally
        {
          if (km != null)
          {
            Object[] kmRef = {km};
            SBUtils.freeAndNil(kmRef);
          }
        }
      }
      else throw new EElCMSError(9250, "No decryption key found");
    }
    else
    {
      // just open data
      if (FContent == null)
       FContent = new TElCMSContent(FMessage.getSignedAndEnvelopedData());
    }
    
    // check detached flag
    if (FContent.getSize() != 0)
      FDetached = false;
    else
      FDetached = true;
    
    FContentType = SBBufferUtils.cloneArray(FMessage.getSignedAndEnvelopedData().getEncryptedContent().getContentType());
    FContentVersion = FMessage.getSignedAndEnvelopedData().getVersion();
  }
  
  public final boolean fillRecipient(TElPKCS7Recipient aRecipient, TElX509Certificate aCert, byte[] aKey)
  {
    int i, c, cmax;
    byte[] EK;
    byte[] b;
    boolean keyEncrypted;
    boolean result;
    
    result = false;
    
    // fill version info
    aRecipient.setVersion(0);
    
    // fill issuer fields
    b = SBX509.getOriginalSerialNumber(aCert);
    aRecipient.getIssuer().setSerialNumber(b);
    aRecipient.getIssuer().getIssuer().setCount(aCert.getIssuerRDN().getCount());
    
    cmax = aCert.getIssuerRDN().getCount() - 1;
    for (c = 0; c <= cmax; ++c)
    {
      aRecipient.getIssuer().getIssuer().setOID(c, SBBufferUtils.cloneArray(aCert.getIssuerRDN().getOID(c)));
      aRecipient.getIssuer().getIssuer().setValue(c, SBBufferUtils.cloneArray(aCert.getIssuerRDN().getValue(c)));
      aRecipient.getIssuer().getIssuer().setTag(c, (byte)(aCert.getIssuerRDN().getTag(c) & 255));
      aRecipient.getIssuer().getIssuer().setGroup(c, aCert.getIssuerRDN().getGroup(c));
    }
    
    // fill encrypted key bytes
    switch (aCert.getPublicKeyAlgorithm())
    {
      case 0:
      {
        if (FUseOAEP)
        {
          TElRSAOAEPAlgorithmIdentifier rsaAI = new TElRSAOAEPAlgorithmIdentifier();
          try {
            i = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial) aCert.getKeyMaterial()).getMGFAlgorithm());
            rsaAI.assign(aCert.getPublicKeyAlgorithmIdentifier());
            rsaAI.setMGF(513);
            rsaAI.setMGFHashAlgorithm(i);
            rsaAI.setHashAlgorithm(i);
            rsaAI.setWriteDefaults(true);

            aRecipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP));
            aRecipient.setKeyEncryptionAlgorithmParams(rsaAI.writeParameters());
          } finally
          {
            Object[] rsaAIRef = {rsaAI};
            SBUtils.freeAndNil(rsaAIRef);
          }
        }
        else
        {
          aRecipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
          aRecipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());
        }
        EK = new byte[0];
        byte[][] ekRef = new byte[1][];
        ArrayHelper.initElement(ekRef, 0);
        ekRef[0] = EK;
        keyEncrypted = encryptKey(aKey, aCert, ekRef);
        EK = ekRef[0];
        if (!keyEncrypted)
          return result;
        aRecipient.setEncryptedKey(alignEncrypted(EK, aCert));
        break;
      }
      case 24:
      {
        aRecipient.setKeyEncryptionAlgorithmIdentifier(new TElGOST3410AlgorithmIdentifier());
        aRecipient.getKeyEncryptionAlgorithmIdentifier().assign(aCert.getPublicKeyAlgorithmIdentifier());
        aRecipient.setKeyEncryptionAlgorithm(aRecipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
        aRecipient.setKeyEncryptionAlgorithmParams(aRecipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());
        // Fill up GOSTParamSet if not filled up by user
        if ((FGOSTParamSet == null) || (FGOSTParamSet.length == 0))
          FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier) aCert.getPublicKeyAlgorithmIdentifier()).getEncryptionParamSet();
        
        EK = new byte[0];
        byte[][] ekRef = new byte[1][];
        ArrayHelper.initElement(ekRef, 0);
        ekRef[0] = EK;
        keyEncrypted = encryptKey(aKey, aCert, ekRef);
        EK = ekRef[0];
        if (!keyEncrypted)
          return result; // will be automatically removed
        aRecipient.setEncryptedKey(EK);
        break;
      }
      case 12:
      {
        // RSA-OAEP has to fill in algorithm fields
        TElRSAOAEPAlgorithmIdentifier rsaAI = new TElRSAOAEPAlgorithmIdentifier();
        try {
          i = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial) aCert.getKeyMaterial()).getMGFAlgorithm());
          rsaAI.assign(aCert.getPublicKeyAlgorithmIdentifier());
          rsaAI.setMGF(513);
          rsaAI.setMGFHashAlgorithm(i);
          rsaAI.setHashAlgorithm(i);
          rsaAI.setWriteDefaults(true);

          aRecipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP));
          aRecipient.setKeyEncryptionAlgorithmParams(rsaAI.writeParameters());
        } finally
        {
          Object[] rsaAIRef = {rsaAI};
          SBUtils.freeAndNil(rsaAIRef);
        }
        
        EK = new byte[0];
        byte[][] ekRef = new byte[1][];
        ArrayHelper.initElement(ekRef, 0);
        ekRef[0] = EK;
        keyEncrypted = encryptKey(aKey, aCert, ekRef);
        EK = ekRef[0];
        if (!keyEncrypted)
          return result;
        aRecipient.setEncryptedKey(alignEncrypted(EK, aCert));
        break;
      }
      default:
      {
        return result;
      }
    }
    
    result = true;
    return result;
  }
  
  @Override
  public TElMemoryCRLStorage getCRLs() 
  {
    TElMemoryCRLStorage result;

    result = null;
    if ((FMessage != null) && (FMessage.getSignedAndEnvelopedData() != null) && (FMessage.getSignedAndEnvelopedData().getCRLs() != null))
      result = FMessage.getSignedAndEnvelopedData().getCRLs();
    
    return result;
  }
  
  @Override
  public void reset()
  {
    if (FSignatures != null)
      clearSignatures();
    
    super.reset();
    FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
    FMessage.getSignedAndEnvelopedData().setVersion(1);
    FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
  }

  @Override
  public TElOCSPResponseStorage getOCSPResponses() 
  {
    TElOCSPResponseStorage result;

    result = null;
    if ((FMessage != null) && (FMessage.getSignedAndEnvelopedData() != null) && (FMessage.getSignedAndEnvelopedData().getOCSPs() != null))
      result = FMessage.getSignedAndEnvelopedData().getOCSPs();
    
    return result;
  }

  public TElSignedAndEnvelopedCMSMessage() 
  {
    byte[] b;
    long t;
    int i;
    
    b = new byte[0];
    b = (byte[]) ArrayHelper.resize(b, new byte[12], false, true);
    i = (int) SBDateUtils.getTickCount();
    t = SBDateUtils.now().getTime();
    SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE(i), 0, b, 0, 4);
    SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(t), 0, b, 4, 8);
    
    FAlgorithm = 28675;
    FUseImplicitContentEncoding = false;
    FUseOAEP = false;
    FAlignEncryptedKey = false;
  }
  
  @Override
  public void Destroy()
  {
    Object[] recipientsRef = {FRecipients};
    SBUtils.freeAndNil(recipientsRef);
    FRecipients = null;
    
    super.Destroy();
  }
  
  @Override
  public TElCustomCertStorage getCertificates() {
    TElCustomCertStorage result;

    result = null;
    if ((FMessage != null) && (FMessage.getSignedAndEnvelopedData() != null) && (FMessage.getSignedAndEnvelopedData().getCertificates() != null))
      result = FMessage.getSignedAndEnvelopedData().getCertificates();
    return result;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
  }

  public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
    FCryptoProviderManager = Value;
  }
  
  public final void setRecipients(TElCustomCertStorage Value) {
    FRecipients = Value;
  }
  
  public TElCustomCertStorage getRecipients() {
    return FRecipients;
  }

  public int getBitsInKey() {
    return FBitsInKey;
  }

  public void setBitsInKey(int Value) {
    FBitsInKey = Value;
  }

  public byte[] getGOSTParamSet() 
  {
    return FGOSTParamSet;
  }

  public void setGOSTParamSet(byte[] Value) 
  {
    FGOSTParamSet = SBBufferUtils.cloneArray(Value);
  }

  public int getAlgorithm() {
    return FAlgorithm;
  }

  public void setAlgorithm(int Value) {
    FAlgorithm = Value;
  }

  public boolean getAlignEncryptedKey() 
  {
    return FAlignEncryptedKey;
  }

  public void setAlignEncryptedKey(boolean Value) {
    FAlignEncryptedKey = Value;
  }

  public boolean getUseImplicitContentEncoding() {
    return FUseImplicitContentEncoding;
  }

  public void setUseImplicitContentEncoding(boolean Value) {
    FUseImplicitContentEncoding = Value;
  }

  public boolean getUseOAEP() {
    return FUseOAEP;
  }

  public void setUseOAEP(boolean aValue) {
    this.FUseOAEP = aValue;
  }
}
