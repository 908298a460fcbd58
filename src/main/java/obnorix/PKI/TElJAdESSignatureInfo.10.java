package obnorix.PKI;

import app.crypto.support.AnsiString;
import runtime.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;

/**
 * Parsed or built JAdES signature: holds its headers, the decoded signed and unsigned properties,
 * and its timestamps and countersignatures. Certificate and object requests go through the owning
 * processor's event handlers, and every certificate found is kept in a per-signature cache.
 */
public class TElJAdESSignatureInfo extends DestructibleObject {
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;

    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FDataBase64;
    short FJAdESVersion;
    boolean FEtsiUClearInstance;

    protected String FEncodedHeader;
    protected String FEncodedSignature;

    String FObjectType;
    String FContentType;

    TElJsonObject FProtectedHeader;
    TElJsonObject FUnprotectedHeader;

    ArrayList FUnprotectedEtsiParams;

    TElJAdESSignerCommitments FSignerCommitments;

    TElJAdESSigProductionPlace FProductionPlace;
    TElJAdESSignerAttrs FSignerAttrs;
    TElJAdESSigPolicyId FPolicyId;
    TElJAdESSigData FSignedData;
    Date FClaimedSigningTime;
    TElJAdESSigningCertInfo FSigningCertificateInfo;
    ArrayList FCountersignatures;

    ArrayList FSignedDataTSPInfos;
    ArrayList FSignatureTSPInfos;
    ArrayList FRefsOnlyTSPInfos;
    ArrayList FSigAndRefsTSPInfos;
    ArrayList FArchiveTSPInfos;

    TElX509Certificate FCachedSigningCertificate;
    TElMemoryCertStorage FCachedCertificates;
    Date FCertifiedSigningTime;

    Date FLastArchivalTime;
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;
    TSBJWValidationResult FLastSignatureValidationResult;

  /**
   * Returns the first cached certificate matching lookup, else asks the OnCertificateNeeded
   * handler. certificate[0] stays null if neither gives one. A null lookup skips the cache search.
   */
  public final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] certificate)
  {
    TSBBoolean releaseObj = new TSBBoolean();
    certificate[0] = null;
    loadPKICache();
    if (lookup != null)
    {
      int ix = FCachedCertificates.findFirst(lookup);
      if (ix >= 0)
      {
        certificate[0] = FCachedCertificates.getCertificate(ix);
        return;
      }
    }
    // The handler's certificate may not be a cached instance, so the cache's own instance is
    // returned. Callers then always get an object whose lifetime the cache controls.
    if (FOwner.FOnCertificateNeeded.method.code != null)
    {
      TElJAdESCertificateNeededEventParams args = new TElJAdESCertificateNeededEventParams();
      TElX509Certificate cert;
      try
      {
        args.Certificate = null;
        args.ReleaseObj = false;
        FOwner.FOnCertificateNeeded.invoke(FOwner, this, lookup, args);
        cert = args.Certificate;
        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(releaseObj);
      }
      finally
      {
            Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESCertificateNeededEventParams) tempObject[0];
      }
      if (cert != null)
      {
        int ix = FCachedCertificates.indexOf(cert);
        if (ix < 0)
        {
          ix = FCachedCertificates.getCount();
          FCachedCertificates.add(cert, true);
        }
        certificate[0] = FCachedCertificates.getCertificate(ix);
        // the cache holds its own copy, so the handler's object may be released
        if (TSBBoolean.assign(releaseObj))
        {
          Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
        }
      }
    }
  }

  public final void doFeedObject(String objectId, String hashAlgorithm, boolean b64, ArrayList hashes)
  {

    if (FOwner.FOnFeedObject.method.code != null)
      FOwner.FOnFeedObject.invoke(FOwner, this, objectId, hashAlgorithm, b64, hashes);
  }

  /**
   * Asks the OnObjectNeeded handler for an external object's data. If the handler answers in the
   * other encoding, the data is converted back, so data[0] always matches the b64 form the caller
   * asked for. With no handler, data[0] is returned unchanged.
   */
  public final void doObjectNeeded(String objectId, String hashAlgorithm, boolean b64, byte[][] data)
  {
    boolean b64Out = false;
    b64Out = b64;

    if (FOwner.FOnObjectNeeded.method.code == null)
    {
      b64Out = b64;
      return;
    }
    TElJAdESObjectNeededEventParams args = new TElJAdESObjectNeededEventParams();
    try
    {
      args.b64 = b64;
      args.Data = data[0];
      FOwner.FOnObjectNeeded.invoke(FOwner, this, objectId, hashAlgorithm, args);
      b64Out = args.b64;
      data[0] = args.Data;
    }
    finally
    {
      Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESObjectNeededEventParams) tempObject[0];
    }
    if (b64Out != b64)
    {
      // Caller wanted raw bytes but got base64url text, so decode. In the other case raw bytes are
      // encoded to base64url text.
      if (!b64)
        data[0] = SBJWCrypto.base64UrlDecodeBytes(SBUtils.stringOfBytes(data[0]));
      else
        data[0] = SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(data[0]));
    }
  }

  /**
   * Finds a certificate by its CertId digest in the cache, else from the OnRetrieveCertificate
   * handler, else from OnCertificateNeeded. With a null or empty cid the cache and
   * OnCertificateNeeded are skipped, so only the handler can supply one.
   */
  public final void doRetrieveCertificate(String url, TElJAdESCertificateId cid, TElX509Certificate[] certificate)
  {
    TSBBoolean releaseObj = new TSBBoolean();
    certificate[0] = null;
    loadPKICache();
    TElCertificateLookup lookup = new TElCertificateLookup(null);
    try
    {
      if (cid != null && !cid.isEmpty())
      {
        lookup.setCriteria(4096);
        lookup.setOptions((short) 7);
        lookup.setCertificateHash(cid.getDigestValue());
        lookup.setCertificateHashAlgorithm(cid.getDigestAlgorithm());
        int ix = FCachedCertificates.findFirst(lookup);
        if (ix >= 0)
        {
          certificate[0] = FCachedCertificates.getCertificate(ix);
          return;
        }
      }
      if (FOwner.FOnRetrieveCertificate.method.code != null)
      {
        TElJAdESRetrieveCertificateEventParams args = new TElJAdESRetrieveCertificateEventParams();
        TElX509Certificate cert;
        try
        {
          args.Certificate = null;
          args.ReleaseObj = false;
          FOwner.FOnRetrieveCertificate.invoke(FOwner, this, url, cid, args);
          cert = args.Certificate;
          TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(releaseObj);
        }
        finally
        {
          Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESRetrieveCertificateEventParams) tempObject[0];
        }
        if (cert != null)
        {
          try
          {
            // A handler result that does not match the CertId digest is rejected. It is released
            // first when the handler asked for that, so the throw does not leak it.
            if (cid != null && !cid.isMatch(cert))
              throw new EElJAdESError(738573, "Retrieved certificate does not match specified CertId.");

            int ix = FCachedCertificates.indexOf(cert);
            if (ix < 0)
            {
              ix = FCachedCertificates.getCount();
              FCachedCertificates.add(cert, true);
            }
            certificate[0] = FCachedCertificates.getCertificate(ix);
          }
          catch (Throwable e)
          {
            if (TSBBoolean.assign(releaseObj))
            {
              Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
            }
            throw e;
          }
          if (TSBBoolean.assign(releaseObj))
          {
            Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
          }
          return;
        }
      }
      // Reached only when the handler gave nothing. The lookup already carries the digest criteria
      // set above.
      if (cid != null)
      {
        if (!cid.isEmpty())
        {
          doCertificateNeeded(lookup, certificate);
        }
      }
    }
    finally
    {
      Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
    }
  }

  /**
   * Feeds the "." separator between the encoded header and payload into every hash. A JWS signing
   * input is header "." payload, and leaving the dot out changes every digest.
   */
  public final void feedDot(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(AnsiString.fromLiteral("."));

    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  public final void feedProtectedHeader(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(FEncodedHeader);
    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  public final void feedSignature(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(FEncodedSignature);
    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  /**
   * Hashes the serialized etsiU entries in order. With all=false, only certificate-id and
   * revocation-reference entries are hashed. FUnprotectedEtsiParams must be index-aligned with the
   * etsiU array, because item i of one selects entry i of the other.
   */
  public final void feedUnsignedData(ArrayList hashes, boolean all, int maxCertOrRevocationRefs)
  {
    byte[] buf = new byte[0];
          // Fails before any hash is touched, so the hashes are not left part-fed.
          if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");

    TElJsonArray arr = FUnprotectedHeader.getArrayIfExists("etsiU");
          if (arr == null || arr.getLength() == 0)
            return;

    // A limit of -1 means every entry. For example, 5 entries with a limit of 3 hash indices 0..2,
    // and 5 entries with a limit of 8 hash all 5. A limit of 0 makes lastIx -1, so nothing is
    // hashed.
    int lastIx = ((maxCertOrRevocationRefs == -1) || (arr.getLength() < maxCertOrRevocationRefs)) ? arr.getLength() : maxCertOrRevocationRefs;
    lastIx = lastIx - 1;

    if (!all)
    {
      for (int i = 0; i <= lastIx; i++)
      {
        if (FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateIds || FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationReferences)
        {
          buf = SBUtils.bytesOfString(arr.getStringValue(i));
          for (int j = 0; j <= hashes.getCount() - 1; j++)
            ((TElHashFunction)hashes.getItem(j)).update(buf, 0, buf != null ? buf.length : 0);
        }
      }
    }
    else
    {
      for (int i = 0; i <= lastIx; i++)
      {
        buf = SBUtils.bytesOfString(arr.getStringValue(i));
        for (int j = 0; j <= hashes.getCount() - 1; j++)
          ((TElHashFunction)hashes.getItem(j)).update(buf, 0, buf != null ? buf.length : 0);
      }
    }

    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);

  }

  public TSBJWSignAlgorithm getAlgorithm()
  {
    TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
    result = FAlgorithm;
    return result;
  }

  public final TElClientTSPInfo getArchiveTimestamp(int index)
  {
    TElClientTSPInfo result;
    // Out-of-range indexes raise EElJAdESError with the index, not the list's own error. The same
    // rule holds for every indexed getter here.
    if ((index < 0) || (FArchiveTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo) FArchiveTSPInfos.getItem(index);
    return result;
  }

  public final int getArchiveTimestampCount()
  {
    int result;
    result = FArchiveTSPInfos.getCount();
    return result;
  }

  public Date getCertifiedSigningTime() {
    return FCertifiedSigningTime;
  }

  public Date getClaimedSigningTime() {
    return FClaimedSigningTime;
  }

    public String getContentType(){
      return FContentType;
    }

  public final TElJAdESSignatureInfo getCountersignature(int index)
  {
    TElJAdESSignatureInfo result;
    if ((index < 0) || (FCountersignatures.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    result = (TElJAdESSignatureInfo) FCountersignatures.getItem(index);
    return result;
  }

  public final int getCountersignatureCount()
  {
    int result;
    result = FCountersignatures.getCount();
    return result;
  }

  public boolean getDataBase64()
  {
    return FDataBase64;
  }

  public String getEncodedSignature()
  {
    return FEncodedSignature;
  }

  /**
   * encoded=true gives the base64url text bytes as they appear in the JWS. false decodes them to
   * the raw signature value.
   */
  public final byte[] getEncodedSignatureBytes(boolean encoded)
  {
    byte[] result;
    if (!encoded)
      result = SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature);
    else
      result = SBUtils.bytesOfString(FEncodedSignature);
    return result;
  }

  public final int getHashAlgorithm()
  {
    int result;
    // Table lookup by enum ordinal. The table order must follow TSBJWSignAlgorithm.
    result = SBJAdES.SignAlgHashAlg[FAlgorithm.fpcOrdinal()];
    return result;
  }

  public short getJAdESVersion()
  {
    short result;
    result = FJAdESVersion;
    return result;
  }

  public Date getLastArchivalTime()
  {
    return FLastArchivalTime;
  }

  public TSBCertificateValidity getLastCertificateValidity()
  {
    TSBCertificateValidity result = TSBCertificateValidity.cvOk;
    result = FLastCertificateValidity;
    return result;
  }

  public int getLastCertificateValidityReason()
  {
    return FLastCertificateValidityReason;
  }

  public TSBJWValidationResult getLastSignatureValidationResult()
  {
    TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
    result = FLastSignatureValidationResult;
    return result;
  }

  public String getObjectType()
  {
    return FObjectType;
  }

  public TElJAdESSignatureInfo getOwnerSignature()
  {
    TElJAdESSignatureInfo result;
    result = FOwnerSignature;
    return result;
  }

  public final boolean getPSSUsed()
  {
    boolean result;
    // True only for ordinals 10, 11 and 12, so reordering TSBJWSignAlgorithm silently changes this
    // result.
    result = (FAlgorithm.fpcOrdinal() == 10) || (FAlgorithm.fpcOrdinal() == 11) || (FAlgorithm.fpcOrdinal() == 12);
    return result;
  }

  public TElJAdESSigPolicyId getPolicyId()
  {
    TElJAdESSigPolicyId result;
    result = FPolicyId;
    return result;
  }

  public TElJAdESSigProductionPlace getProductionPlace()
  {
    TElJAdESSigProductionPlace result;
    result = FProductionPlace;
    return result;
  }

  public TElJsonObject getProtectedHeader()
  {
    TElJsonObject result;
    result = FProtectedHeader;
    return result;
  }

  public final TElClientTSPInfo getRefsOnlyTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FRefsOnlyTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FRefsOnlyTSPInfos.getItem(index);
    return result;
  }

  public final int getRefsOnlyTimestampCount()
  {
    int result;
    result = FRefsOnlyTSPInfos.getCount();
    return result;
  }

  public final TElClientTSPInfo getSigAndRefsTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSigAndRefsTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(index);
    return result;
  }

  public final int getSigAndRefsTimestampCount()
  {
    int result;
    result = FSigAndRefsTSPInfos.getCount();
    return result;
  }

  public final TElClientTSPInfo getSignatureTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSignatureTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FSignatureTSPInfos.getItem(index);
    return result;
  }

  public final int getSignatureTimestampCount()
  {
    int result;
    result = FSignatureTSPInfos.getCount();
    return result;
  }

  public TElJAdESSigData getSignedData()
  {
    TElJAdESSigData result;
    result = FSignedData;
    return result;
  }

  public final TElClientTSPInfo getSignedDataTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSignedDataTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FSignedDataTSPInfos.getItem(index);
    return result;
  }

  public final int getSignedDataTimestampCount()
  {
    int result;
    result = FSignedDataTSPInfos.getCount();
    return result;
  }

  public TSBJAdESSignedDataType getSignedDataType()
  {
    TSBJAdESSignedDataType result = TSBJAdESSignedDataType.jasdtPayload;
    result = FSignedDataType;
    return result;
  }

  public TElJAdESSignerAttrs getSignerAttrs()
  {
    TElJAdESSignerAttrs result;
    result = FSignerAttrs;
    return result;
  }

  public TElJAdESSignerCommitments getSignerCommitments()
  {
    TElJAdESSignerCommitments result;
    result = FSignerCommitments;
    return result;
  }

  /**
   * The result is memoized in FCachedSigningCertificate. A null result is stored as null, so the
   * next call searches again, including the handler calls.
   */
  public final TElX509Certificate getSigningCertificate()
  {
    TElX509Certificate result = null;
    result = FCachedSigningCertificate;
    if (result == null)
    {
      result = null;
      loadPKICache();

      // try the embedded certificates, then digest lookup, issuer/serial lookup and finally the URL
      if (FSigningCertificateInfo != null && FSigningCertificateInfo.getCertificates().getCount() > 0)
      {
        result = FSigningCertificateInfo.getCertificates().getCertificate(0);
        // Prefer the cache's instance of an embedded certificate, so every caller sees the same
        // object.
        int ix = FCachedCertificates.indexOf(result);
        if (ix >= 0)
          result = FCachedCertificates.getCertificate(ix);
      }
      // Only the first digest is used for the lookup.
      if (result == null && FSigningCertificateInfo.getDigestCount() > 0)
      {
        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
          lookup.setCriteria(4096);
          lookup.setOptions((short) 7);
          lookup.setCertificateHash(FSigningCertificateInfo.getDigestValues(0));
          lookup.setCertificateHashAlgorithm(FSigningCertificateInfo.getDigestAlgorithms(0));

          {
            TElX509Certificate[] x509Certificate = { result };
            doCertificateNeeded(lookup, x509Certificate);
            result = x509Certificate[0];
          }

        }
        finally
        {
          Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
        }
      }
      // Issuer and serial lookup runs only when bit 4 of getIncluded() is set.
      if (result == null && (((short) (FSigningCertificateInfo.getIncluded() & 4) > 0)))
      {
        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
          lookup.setCriteria(1025);
          lookup.setOptions((short) 7);
          lookup.getIssuerRDN().assign(FSigningCertificateInfo.getIssuerRDN());
          // The serial is cloned so the lookup does not share the array held by the certificate
          // info.
          lookup.setSerialNumber(SBBufferUtils.cloneArray(FSigningCertificateInfo.getSerialNumber()));


          {
            TElX509Certificate[] x509Certificate = { result };
            doCertificateNeeded(lookup, x509Certificate);
            result = x509Certificate[0];
          }

        }
        finally
        {
          Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
        }

      }
      if (result == null && (!SBStrUtils.stringIsEmpty(FSigningCertificateInfo.getURL())))
      {
        {
          TElX509Certificate[] x509Certificate = { result };
          // No CertId is passed, so the retrieved certificate is not checked against a digest.
          doRetrieveCertificate(FSigningCertificateInfo.getURL(), null, x509Certificate);
          result = x509Certificate[0];
        }
      }

      FCachedSigningCertificate = result;
    }
    return result;
  }

  public TElJAdESSigningCertInfo getSigningCertificateInfo()
  {
    TElJAdESSigningCertInfo result;
    result = FSigningCertificateInfo;
    return result;
  }

  public ArrayList getUnprotectedEtsiParams()
  {
    ArrayList result;
    result = FUnprotectedEtsiParams;
    return result;
  }

  public TElJsonObject getUnprotectedHeader()
  {
    TElJsonObject result;

    result = FUnprotectedHeader;
    return result;
  }

  /**
   * Signs this signature as a countersignature in async mode and stores it in the etsiU "cSig"
   * entry. Returns the pending async state. A temporary info owned by this signature does the
   * signing.
   */
  public final TElDCAsyncState initiateAsyncCountersign(TElX509Certificate certificate, TElCustomCertStorage certStorage, TElJAdESSignatureSettings settings)
  {
    TElDCAsyncState result = null;
    settings.FAsyncSigningMode = true;
    settings.FAsyncState = null;

    TElJAdESSignatureInfo temp = new TElJAdESSignatureInfo(FOwner);
    try
    {
      temp.FOwnerSignature = this;
      // The countersignature covers this signature's encoded value, so its data is treated as
      // already base64url.
      settings.setDataBase64(true);

      temp.internalSign(certificate, certStorage, settings);
      {
        TElJsonObject o = new TElJsonObject();
        try
        {
          // The countersigned payload is this signature's base64url value.
          o.setStringValue("payload", FEncodedSignature);
          temp.saveToJSON(o);

          // On success o belongs to the etsiU list, so it is freed only on failure.
          appendUnprotectedEtsiParam("cSig", o);
        }
        catch (Throwable e)
        {
          Object[] tempObject = { o }; SBUtils.freeAndNil(tempObject); o = (TElJsonObject) tempObject[0];
          throw e;
        }
      }
    }
    finally
    {
      Object[] tempObject = { temp }; SBUtils.freeAndNil(tempObject); temp = (TElJAdESSignatureInfo) tempObject[0];
    }

    // Cleared after taking it, so settings no longer hold the state handed to the caller.
    result = settings.FAsyncState;
    settings.FAsyncState = null;
    return result;
  }

}
