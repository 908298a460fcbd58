package obnorix.PKI;
import obnorix.Base.JNI;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TSBBoolean;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
  protected boolean FDisposeTokenObject;
  protected int FAlgorithm;
  protected long FHandle;
  protected long FPubHandle;
  protected long FSessionHandle;
  protected byte[] FDSAP;
  protected byte[] FRSAM;
  protected boolean FInMemoryPublicKey;
  protected byte[] FIV;
  protected byte[] FPrivateKeyBlob;
  protected byte[] FPublicKeyBlob;
  protected byte[] FKeyID;
  protected byte[] FKeySubject;

  /**
   * The value of this property specifies the handle of a PKCS#11 object if the key resides on the token.
   */
  @Override
  public java.lang.String getKeyHandle()
  {
    // A zero handle means no token object, and it is reported as an empty string.
    return (FHandle == 0) ? "" : obnorix.Base.SBCryptoProvUtils.getStringFromInt64(FHandle);
  }

  @Override
  public byte[] getKeyAttribute(byte[] OID, obnorix.Base.TSBBoolean Index, byte[] CPMethodCode)
  {
    return new byte[0];
  }

  @Override
  public int getAlgorithm()
  {
    return FAlgorithm;
  }

  @Override
  public int getBits()
  {
    int dblLen;
    $SBCryptoProvPKCS11$$_fpc_nestedvars$390 nestedVars;
    nestedVars = new $SBCryptoProvPKCS11$$_fpc_nestedvars$390();
    nestedVars.$self = this;
    dblLen = 0;
    // Elliptic-curve keys take their size from the curve. The other algorithms are sized from
    // stored public parameters.
    if ((FAlgorithm == 0x7405) || (FAlgorithm == 0x7406))
      dblLen = $getBits$1664$getECKeyBits(nestedVars);
    else
    {
      // Without a public key blob the size is reported as 0, and any algorithm not listed below
      // also gives 0.
      if ((FPublicKeyBlob != null) && (FPublicKeyBlob.length > 0))
      {
        switch(FAlgorithm)
        {
          // Size is the byte length of the stored modulus times 8, so a 256-byte modulus gives
          // 2048. A null modulus gives 0.
          case 0x7401:
            if (FRSAM != null)
              dblLen = FRSAM.length;
            dblLen = dblLen * 8;
            break;
          // Size comes from the byte length of the stored DSA P value, so a 128-byte P gives 1024.
          case 0x7402:
            if (FDSAP != null)
              dblLen = FDSAP.length;
            dblLen = dblLen * 8;
            break;
        }
      }
    }
    return dblLen;
  }

  @Override
  public byte[] getIV()
  {
    return FIV;
  }

  @Override
  public boolean getIsExportable()
  {
    // Exportable only while a private key blob is held in memory.
    return (FPrivateKeyBlob != null) && (FPrivateKeyBlob.length > 0);
  }

  @Override
  public boolean getIsPersistent()
  {
    return true;
  }

  @Override
  public boolean getIsPublic()
  {
    boolean bResult = false;
    TElPKCS11SessionInfo aSession;
    aSession = null;
    bResult = false;
    // With no main handle, a public handle is looked up on the token. With neither handle, the
    // in-memory public key flag decides.
    if (FHandle == 0)
    {
      if (FPubHandle == 0)
        bResult = FInMemoryPublicKey;
      else
      {
        aSession = getSession();
        TElPKCS11Object obj;
        obj = aSession.acquireObject(FPubHandle);
        try
        {
          bResult = obj instanceof TElPKCS11PublicKeyObject;
        }
        finally
        {
          aSession.releaseObject(new TElPKCS11Object[] {obj});
        }
      }
    }
    else
    {
      aSession = getSession();
      TElPKCS11Object obj;
      obj = aSession.acquireObject(FHandle);
      try
      {
        // For any algorithm other than the one generateRSA assigns, a private object alone does
        // not count as public, so the separate public handle is consulted.
        if (FAlgorithm != 0x7401)
        {
          bResult = obj instanceof TElPKCS11PublicKeyObject;
          if (!bResult)
          {
            if (FPubHandle != 0)
            {
              // check pub handle if has been supplied
              obj = aSession.getObjectByHandle(FPubHandle);
              bResult = obj instanceof TElPKCS11PublicKeyObject;
            }
          }
        }
        else
          bResult = (obj instanceof TElPKCS11PublicKeyObject) || (obj instanceof TElPKCS11PrivateKeyObject);
      }
      finally
      {
        aSession.releaseObject(new TElPKCS11Object[] {obj});
      }
    }
    return bResult;
  }

  @Override
  public boolean getIsSecret()
  {
    boolean bResult = false;
    TElPKCS11SessionInfo aSession;
    aSession = null;
    bResult = false;
    // With no token handle the key is never reported as secret.
    if (FHandle != 0)
    {
      aSession = getSession();
      TElPKCS11Object obj;
      obj = aSession.acquireObject(FHandle);
      try
      {
        bResult = (obj instanceof TElPKCS11PrivateKeyObject) || (obj instanceof TElPKCS11SecretKeyObject);
      }
      finally
      {
        aSession.releaseObject(new TElPKCS11Object[] {obj});
      }
    }
    return bResult;
  }

  @Override
  public boolean getIsValid()
  {
    return true;
  }

  @Override
  public TElCustomCryptoKeyContainer getKeyContainer()
  {
    return null;
  }

  /**
   * Builds a token key pair and points this key at it: FHandle gets the private object, FPubHandle
   * the public one. Parameters may be null, in which case both objects are registered with the
   * session.
   */
  public final void generateRSA(int bits, long session, TElCPParameters parameters)
  {
    try
    {
      long Result;
      SB_CK_MECHANISM Mechanism;
      TElPKCS11AttributeList PublicKeyTemplate;
      TElPKCS11AttributeList PrivateKeyTemplate;
      JNI.Pointer pMechanism;
      JNI.Pointer PublicKeyTemplatePtr;
      int[] PublicKeyTemplateSize;
      JNI.Pointer PrivateKeyTemplatePtr;
      int[] PrivateKeyTemplateSize;
      long[] pPublicKey;
      long[] pPrivateKey;
      int uBits;
      long eIndex;
      boolean bFreeObject;
      TElPKCS11Module pModule;
      // The free-object flag defaults to false when parameters are null or hold no value for that
      // property.
      bFreeObject = ((parameters == null) ? (boolean)false : SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),false));
      pModule = getModule();
      Mechanism = new SB_CK_MECHANISM(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      PublicKeyTemplate = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      PrivateKeyTemplate = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      try
      {
        Mechanism.mechanism = 0;
        Mechanism.pParameter = SBDynStruct.nullPtr();
        Mechanism.ulParameterLen = 0;
        pMechanism = Mechanism.getPointer();
        // set modulus size
        uBits = bits;
        // CKA_TOKEN
        PublicKeyTemplate.add(1,true);
        // modulus size in bits
        PublicKeyTemplate.add((long)0x121,uBits);
        // public exponent
        eIndex = 0x10001;
        // The exponent goes through addIntegerOptEnc rather than add, unlike the other integer
        // attributes here.
        PublicKeyTemplate.addIntegerOptEnc((long)0x122,eIndex);
        // CKA_ENCRYPT
        PublicKeyTemplate.add(0x104,true);
        // CKA_VERIFY
        PublicKeyTemplate.add(0x10A,true);
        if ((FKeyID != null) && (FKeyID.length > 0))
          PublicKeyTemplate.add(0x102,FKeyID);
        PrivateKeyTemplate.add(1,true);
        // CKA_PRIVATE
        PrivateKeyTemplate.add(2,true);
        if ((FKeyID != null) && (FKeyID.length > 0))
          PrivateKeyTemplate.add(0x102,FKeyID);
        PrivateKeyTemplate.add(0x105,true);
        PrivateKeyTemplate.add(0x108,true);
        if ((FKeySubject != null) && (FKeySubject.length > 0))
        {
          PublicKeyTemplate.add(0x101,FKeySubject);
          PrivateKeyTemplate.add(0x101,FKeySubject);
        }
        // Runs after every built-in attribute is in place and before serialization, so any changes
        // it makes to either template reach the token.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair,PublicKeyTemplate,PrivateKeyTemplate);
        // first pass only measures the serialized templates
        PublicKeyTemplateSize = new int[] {0};
        PublicKeyTemplate.serialize(SBDynStruct.nullPtr(),PublicKeyTemplateSize);
        PrivateKeyTemplateSize = new int[] {0};
        PrivateKeyTemplate.serialize(SBDynStruct.nullPtr(),PrivateKeyTemplateSize);
        // Each buffer is allocated to exactly the size the measuring pass reported, and the second
        // pass is given that same size.
        PublicKeyTemplatePtr = JNI.Pointer.getInstance(PublicKeyTemplateSize[0]);
        try
        {
          PrivateKeyTemplatePtr = JNI.Pointer.getInstance(PrivateKeyTemplateSize[0]);
          try
          {
            PublicKeyTemplate.serialize(PublicKeyTemplatePtr,new int[] {PublicKeyTemplateSize[0]});
            PrivateKeyTemplate.serialize(PrivateKeyTemplatePtr,new int[] {PrivateKeyTemplateSize[0]});
            ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
            try
            {
              pPublicKey = new long[] {0};
              pPrivateKey = new long[] {0};
              Result = SBPKCS11Base.c_GenerateKeyPair(pModule.getHLib(),session,pMechanism,PublicKeyTemplatePtr,PublicKeyTemplate.getCount(),PrivateKeyTemplatePtr,PrivateKeyTemplate.getCount(),pPublicKey,pPrivateKey);
              SBPKCS11Base.pkcs11CheckError(pModule.getHLib(),59,Result);
            }
            finally
            {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
            }
          }
          finally
          {
            PrivateKeyTemplatePtr.free();
          }
        }
        finally
        {
          PublicKeyTemplatePtr.free();
        }
        // These fields change only after the call succeeds, so a failed generation leaves the
        // earlier handles in place.
        FAlgorithm = 0x7401;
        FHandle = pPrivateKey[0];
        FPubHandle = pPublicKey[0];
        FSessionHandle = session;
        // unless free objects were requested, register both generated objects with the session
        if (!bFreeObject)
        {
          TElPKCS11SessionInfo sessionInfo;
          sessionInfo = pModule.getSessionByHandle(session);
          // If the module does not know the session, the objects are simply not registered and
          // generation still succeeds.
          if (sessionInfo != null)
          {
            sessionInfo.addGeneratedObject(pPublicKey[0]);
            sessionInfo.addGeneratedObject(pPrivateKey[0]);
          }
        }
        // Runs only once the new handles and session are stored.
        reloadPublicKeyInfo();
      }
      finally
      {
        // freeAndNil takes an array so it can clear the reference; the cleared value is copied
        // back into the local.
        Object[] tmp_0 = new Object[]{PublicKeyTemplate};
        SBUtils.freeAndNil(tmp_0);
        PublicKeyTemplate = (TElPKCS11AttributeList)tmp_0[0];
        Object[] tmp_1 = new Object[]{PrivateKeyTemplate};
        SBUtils.freeAndNil(tmp_1);
        PrivateKeyTemplate = (TElPKCS11AttributeList)tmp_1[0];
        Object[] tmp_2 = new Object[]{Mechanism};
        SBUtils.freeAndNil(tmp_2);
        Mechanism = (SB_CK_MECHANISM)tmp_2[0];
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow$(thrown);
    }
  }

  /**
   * Replaces any object this key already holds with a new non-token secret key, and marks it for
   * disposal.
   */
  public final void generateSecretKey(int bits, long session, TElCPParameters parameters)
  {
    try
    {
      SB_CK_MECHANISM Mechanism;
      TElPKCS11SessionInfo pSession;
      TElPKCS11AttributeList AttributeList;
      JNI.Pointer pMechanism;
      JNI.Pointer AttributeListPtr;
      int[] AttributeListSize;
      TElPKCS11Module pModule;
      long Result;
      long pKey;
      long[] pKeyRef;
      int objIndex;
      boolean bFreeObject;
      bFreeObject = ((parameters == null) ? (boolean)false : SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),false));
      // The previous object is dropped first, so a later failure leaves this key with no usable
      // object.
      if (FHandle != 0)
        dropObject();
      pModule = getModule();
      pSession = null;
      {
        // The session must belong to this module; a handle from elsewhere is rejected with 88104
        // before anything is allocated.
        for(int i = 0; i <= (pModule.getSessionCount() - 1); i++)
        {
          if (pModule.getSession(i).getHandle() == session)
          {
            pSession = pModule.getSession(i);
            break;
          }
        }
      }
      if (pSession == null)
        throw new EElPKCS11CryptoProviderError(88104,"PKCS#11 session not found");
      Mechanism = new SB_CK_MECHANISM(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      AttributeList = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      try
      {
        Mechanism.mechanism = 0x1080;
        Mechanism.pParameter = SBDynStruct.nullPtr();
        Mechanism.ulParameterLen = 0;
        pMechanism = Mechanism.getPointer();
        AttributeList.add(1,false);
        // Token
        AttributeList.add(2,true);
        // Private
        AttributeList.add(0,(long)0x04);
        // Class
        AttributeList.add(0x104,true);
        // Encrypt
        AttributeList.add(0x105,true);
        // Decrypt
        if ((FKeyID != null) && (FKeyID.length > 0))
          AttributeList.add(0x102,FKeyID);
        if ((FKeySubject != null) && (FKeySubject.length > 0))
          AttributeList.add(0x101,FKeySubject);
        // key length in bytes
        AttributeList.add(0x161,bits >>> 3);
        // Unlike generateRSA, there is no second template, so null is passed for it.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKey,AttributeList,null);
        // first pass only measures the serialized template
        AttributeListSize = new int[] {0};
        AttributeList.serialize(null,AttributeListSize);
        AttributeListPtr = JNI.Pointer.getInstance(AttributeListSize[0]);
        try
        {
          AttributeList.serialize(AttributeListPtr,new int[] {AttributeListSize[0]});
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
          try
          {
            pKeyRef = new long[] {0};
            Result = SBPKCS11Base.c_GenerateKey(pModule.getHLib(),session,pMechanism,AttributeListPtr,AttributeList.getCount(),pKeyRef);
            // The handle is copied before the result is checked; it is used only if the check does
            // not throw.
            pKey = pKeyRef[0];
            SBPKCS11Base.pkcs11CheckError(pModule.getHLib(),58,Result);
          }
          finally
          {
            ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
          }
        }
        finally
        {
          AttributeListPtr.free();
        }
        objIndex = 0;
        if (!bFreeObject)
          objIndex = pSession.addGeneratedObject(pKey);
        FDisposeTokenObject = true;
      }
      finally
      {
        Object[] tmp_3 = new Object[]{AttributeList};
        SBUtils.freeAndNil(tmp_3);
        AttributeList = (TElPKCS11AttributeList)tmp_3[0];
        Object[] tmp_4 = new Object[]{Mechanism};
        SBUtils.freeAndNil(tmp_4);
        Mechanism = (SB_CK_MECHANISM)tmp_4[0];
      }
      // With the free-object flag set, the raw token handle is kept. Otherwise the handle is read
      // back through the session entry that addGeneratedObject returned.
      if (bFreeObject)
        FHandle = pKey;
      else
        FHandle = pSession.getObject(objIndex).getHandle();
      FSessionHandle = session;
      FAlgorithm = 0x7022;
    }
    catch (Throwable thrown)
    {
      throw rethrow$(thrown);
    }
  }
}
