package obnorix.PKI;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;
import support.ArrayHelper;

//--------------------------------------------------------------------------------
// <interface name="TElPKCS11CryptoKey" type="Class">
// <description>
// <p>
// <i>TElPKCS11CryptoKey</i> is a base class for cryptographic key in the
// PKCS#11 library.
// </p>
// </description>
// <remarks>
// <p>
// TElPKCS11CryptoKey is the class that is an ancestor for other
// PKCS#11 cryptokey-derived classes.
// </p>
// <p>
// This class features all the properties and methods of its parent. Behavior
// of some components is different, and certain methods make no sense.
// </p>
// </remarks>
//--------------------------------------------------------------------------------
class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
  /**
   * Session handle reported through SB_KEYPROP_PKCS11_SESSION_HANDLE.
   */
  protected long FSessionHandle;

  /**
   * Handle of the token object; zero means there is none. ID and subject lookups try this handle
   * first.
   */
  protected long FHandle;

  /**
   * Filled lazily from the token's CKA_ID attribute when first requested while empty.
   */
  protected byte[] FKeyID;

  /**
   * Handle of the public-key object; zero means there is none. It is used for lookups only when
   * FHandle is zero.
   */
  protected long FPubHandle;

  /**
   * Filled lazily from the token's CKA_SUBJECT attribute when first requested while empty.
   */
  protected byte[] FKeySubject;

  protected byte[] FDSAP;
  /**
   * Its byte length also gives the reported Q bit size.
   */
  protected byte[] FDSAQ;
  protected byte[] FDSAG;
  protected byte[] FDSAY;

  protected byte[] FRSAM;
  protected byte[] FRSAE;

  protected boolean FRawPublicKey;

  protected TElECDomainParameters FECDomainParameters;

  protected byte[] FECQ;

  protected byte[] FECQX;

  protected byte[] FECQY;

  protected byte[] FECD;

  protected byte[] FCurveOID;

  /**
   * Together with FECHybridPoints, selects the encoding used for the base point.
   */
  protected boolean FECCompressPoints;

  protected boolean FECHybridPoints;

  //--------------------------------------------------------------------------------
  // <interface name="TElPKCS11CryptoKey.GetKeyProp" type="Method">
  // <description>
  // <p>
  // Returns key properties based on a buffer ID.
  // </p>
  // </description>
  // <param name="Prop">
  // <p>
  // Key property.
  // </p>
  // </param>
  // <param name="Buffer">
  // <p>
  // The buffer where the key property value will be placed.
  // </p>
  // </param>
  // <example>
  // <code>
  // // The example below shows the use of a property identifier to retrieve key
  // properties:
  // var
  // Result : ByteArrayConst;
  // Value : integer;
  // begin
  // Key.GetKeyProp(SB_KEYPROP_PKCS11_KEY_HANDLE, Result);
  // ShowMessage('Key Handle: ' + BuildBigEndian(Result, 0, 8));
  // Key.GetKeyProp(SB_KEYPROP_PKCS11_PUBKEY_HANDLE, Result);
  // ShowMessage('Key public part Handle: ' + BuildBigEndian(Result, 0, 8));
  // Key.GetKeyProp(SB_KEYPROP_DSA_P, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_RSA_M, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_RSA_E, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_EC_CURVE_INT, Result);
  // Value := BigEndianToInteger(Result);
  // ShowMessage('EC Curve ID: ' + IntToHex(Value, 8));
  // end;
  // </code>
  // </example>
  //--------------------------------------------------------------------------------
  @Override
  public byte[] getKeyProp(byte[] i_Prop, byte[] Buffer)
  {
    // Shared empty answer for absent or unknown values.
    byte[] result = new byte[0];

    // The incoming Buffer is only a default. Each recognised property replaces it with a new
    // value, and an unrecognised property returns it unchanged. Byte-array properties are returned
    // as copies, so callers cannot alter the key's fields.
    if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FPubHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
    {
      // The same format is reported whatever the key's algorithm.
      Buffer = TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
    {
      Buffer = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_M))
    {
      Buffer = SBBufferUtils.cloneArray(FRSAM);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_E))
    {
      Buffer = SBBufferUtils.cloneArray(FRSAE);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_P))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAP);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_Q))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAQ);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_G))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAG);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_Y))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAY);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
    {
      // The bit length is the byte length of Q times 8, so a 20-byte Q gives 160. A null Q gives
      // 0.
      Buffer = SBCryptoProvUtils.getBufferFromInteger((FDSAQ != null ? FDSAQ.length : 0) << 3);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
    {
      // SHA-1 is reported for every key, whatever its type.
      Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_CURVE))
    {
      Buffer = SBBufferUtils.cloneArray(FCurveOID);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_Q))
    {
      Buffer = SBBufferUtils.cloneArray(FECQ);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_D))
    {
      Buffer = SBBufferUtils.cloneArray(FECD);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
    {
      // Every EC property below reads FECDomainParameters without a null check, so it must be set
      // before any EC property is queried.
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
    {
      switch (FECDomainParameters.getFieldType())
      {
        case 24577: // prime field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP);
          break;
        case 24578: // binary field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M);
          break;
        default:
          // unknown field type
          Buffer = result;
          break;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD))
    {
      switch (FECDomainParameters.getField())
      {
        case 24832: // custom field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM);
          break;
        default:
          // unknown field
          Buffer = result;
          break;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_P))
    {
      // A null or empty parameter yields a fresh empty array rather than a copy. The same rule
      // holds for A, B, N, X and Y.
      if ((FECDomainParameters.getP() != null) && (FECDomainParameters.getP().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getP());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_M))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K1))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K2))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K3))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_A))
    {
      if ((FECDomainParameters.getA() != null) && (FECDomainParameters.getA().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getA());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_B))
    {
      if ((FECDomainParameters.getB() != null) && (FECDomainParameters.getB().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getB());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_N))
    {
      if ((FECDomainParameters.getN() != null) && (FECDomainParameters.getN().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getN());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_H))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_SEED))
    {
      // Unlike the parameters around it, the seed is copied with no emptiness check.
      Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getSeed());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_X))
    {
      if ((FECDomainParameters.getX() != null) && (FECDomainParameters.getX().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getX());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_Y))
    {
      if ((FECDomainParameters.getY() != null) && (FECDomainParameters.getY().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getY());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_BP))
    {
      // The base point is encoded only when both coordinates are present and non-empty. Otherwise
      // an empty array is returned.
      if (((FECDomainParameters.getX() != null) && (FECDomainParameters.getX().length > 0)) &&
          ((FECDomainParameters.getY() != null) && (FECDomainParameters.getY().length > 0)))
      {
        byte[] x = FECDomainParameters.getX();
        byte[] y = FECDomainParameters.getY();

        // first pass with an empty buffer obtains the required size
        byte[][] point = new byte[1][];
        ArrayHelper.initArrays(point, 0);
        point[0] = result;
        int[] size = {0};
        // The compress and hybrid flags must match in both calls. Otherwise the size learned here
        // would not fit the second encoding.
        SBECCommon.pointToBuffer(x, y, FECDomainParameters, point, size, FECCompressPoints, FECHybridPoints);
        Buffer = point[0];
        int needed = size[0];
        if (needed != 0)
        {
          // The first call was given an empty buffer only to learn the encoded size. A second call
          // then fills a buffer of exactly that size, and the result is trimmed to whatever size
          // that call reports. If the first call reports zero, the first call's buffer is returned
          // as it is.
          byte[] sized = (byte[])ArrayHelper.resizeArray(Buffer, new byte[needed], false, true);
          byte[][] point2 = new byte[1][];
          ArrayHelper.initArrays(point2, 0);
          point2[0] = sized;
          int[] size2 = {needed};
          SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters,
             point2, size2, FECCompressPoints, FECHybridPoints);
          Buffer = (byte[])ArrayHelper.resizeArray(point2[0], new byte[size2[0]],
             false, true);
        }
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_QX))
    {
      // A null or empty coordinate yields an empty array.
      if ((FECQX != null) && (FECQX.length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECQX);
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_QY))
    {
      if ((FECQY != null) && (FECQY.length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECQY);
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_ID))
    {
      // The key ID is fetched from the token only once and then kept in FKeyID. Later calls return
      // copies of the stored value. If nothing is fetched, whatever FKeyID holds is copied and
      // returned.
      if ((FKeyID == null) || (FKeyID.length == 0))
      {
        // The private object handle is preferred and the public one is the fallback. Zero means
        // there is no object, so no token query is made.
        long hObject = (FHandle != 0L) ? FHandle : ((FPubHandle != 0L) ? FPubHandle : 0L);
        // The provider casts sit inside the try, so a provider of another type also ends up in the
        // exception handler. The exception is rethrown only when the handler returns true.
        try
        {
          if (hObject != 0L)
          {
            // 258 = CKA_ID
            FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FModule,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FSessionHandle, hObject, 258L);
          }
        }
        catch (Exception __ex)
        {
          if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
          {
            throw __ex;
          }
        }
      }
      Buffer = SBBufferUtils.cloneArray(FKeyID);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_SUBJECT))
    {
      // Same lazy fetch and caching as the key ID, stored in FKeySubject.
      if ((FKeySubject == null) || (FKeySubject.length == 0))
      {
        long hObject = (FHandle != 0L) ? FHandle : ((FPubHandle != 0L) ? FPubHandle : 0L);
        try
        {
          if (hObject != 0L)
          {
            // 257 = CKA_SUBJECT
            FKeySubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FModule,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FSessionHandle, hObject, 257L);
          }
        }
        catch (Exception __ex)
        {
          if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
          {
            throw __ex;
          }
        }
      }
      Buffer = SBBufferUtils.cloneArray(FKeySubject);
    }
    return Buffer;
  }

  // <exclude/>
  @Override
  public int getMode()
  {
    // Mode is not supported for PKCS#11 keys, so every call throws.
    throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
  }

     public final TElPKCS11Module getModule() {
            // This never returns null. If the provider is not a PKCS#11 provider or has no module,
            // it throws instead.
            TElPKCS11CryptoProvider provider = FCryptoProvider instanceof TElPKCS11CryptoProvider? (TElPKCS11CryptoProvider) FCryptoProvider : null;
           TElPKCS11Module module = (provider != null) && (provider.FModule != null) ? provider.FModule : null;
            if (module == null) {
                    throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            }

            return module;
     }
}
