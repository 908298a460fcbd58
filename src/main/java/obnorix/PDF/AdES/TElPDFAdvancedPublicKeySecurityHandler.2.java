package obnorix.PDF.AdES;

import runtime.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFName;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFReal;
import obnorix.PKI.TElCMSSignerIdentifier;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
  // -- nested classes --
  // Calls the virtual class constructor looked up by name
  public static final class CreateHandlerInvoker extends VirtualClassMethodInvoker {
    public CreateHandlerInvoker(MethodRecord record) {
      super(record);
    }

    public CreateHandlerInvoker(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
    }

    public CreateHandlerInvoker() {
    }

    public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
      return (TElPDFAdvancedPublicKeySecurityHandler) invokeObjectFunc(new Object[0]);
    }
  }

  // -- fields --
  protected TElSignedCMSMessage FCMS;
  protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
  protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();

  // -- nested routines --
  public static final void addRevInfoToCMS(SignHashVars scope, TElPDFPublicKeyRevocationInfo revInfo, TElSignedCMSMessage signature) {
        byte[] b = new byte[0];
        try
        {
           // A null signature falls back to the handler's own CMS message.
           if (signature == null) signature = scope.handler.FCMS;
  
           b = new byte[0];
           {
              // Loop pattern used throughout: stop is count - 1, and the check skips empty lists.
              // For example, a count of 3 gives stop 2, and i runs 0, 1, 2. A count of 0 gives
              // stop -1, and no iteration runs.
              int stop = revInfo.getCertificates().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0-1;
                 while (true)
                 {
                    // Add every certificate from the list
                    ++i;
                    signature.getCertificates().add(revInfo.getCertificates().getCertificate(i), false);
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = revInfo.getCRLCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    // Add every crl from the list
                    ++i;
                    signature.getCRLs().add(revInfo.getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           // OCSP responses go only into the first signature's revocation values, and that block
           // is marked included only when at least one response exists.
           if (revInfo.getOCSPResponseCount() > 0)
           {
              // Add every OCSP from the list
              signature.getSignature(0).getRevocationValues().setIncluded(true);
              {
                 int index;
                 int stop = revInfo.getOCSPResponseCount() - 1;
                 if (stop >= 0)
                 {
                    int i = 0 - 1;
                    while (true)
                    {
                       ++i;
                       // Each response gets a fresh slot whose index is returned, and the raw
                       // bytes are loaded into that slot.
                       index = signature.getSignature(0).getRevocationValues().addOCSPResponse();
                       b = revInfo.getOCSPResponse(i);
                       signature.getSignature(0).getRevocationValues().getOCSPResponse(index).load(b, 0, (b != null ? b.length : 0));
                       if (!(stop > i)) break;
                    }
                 }
              }
           }
        }
        finally
        {
           byte[][] bRef = new byte[1][];
           ArrayHelper.initArray(bRef, 0);
           bRef[0] = b;
           SBUtils.releaseArray(bRef);
        }
     }

    public static final byte[] convertToFullResponse(SignHashVars scope, byte[] b) {
        byte[] result;
        TSBInteger n = new TSBInteger();
        byte[] r;
        try
        {
           TElOCSPResponse response = new TElOCSPResponse();
           try
           {
              response.load(b, 0, (b != null ? b.length : 0));
              r = SBUtils.emptyArray();
              TSBInteger.assign(0).fpcDeepCopy(n);
              // The first saveFull gets an empty buffer and a zero length, so it only reports the
              // needed size in n. The buffer is then grown to n and saved again for real.
              response.saveFull(r, 0, n);
  
              r = (byte[]) ArrayHelper.setLength(r, new byte[TSBInteger.assign(n)], false, true);
              response.saveFull(r, 0, n);
  
              // Trim to the length the second save reported. For example, if the first pass
              // reports 1500 and the second writes 1480, the result is 1480 bytes.
              result = (byte[]) ArrayHelper.setLength(r, new byte[TSBInteger.assign(n)], false, true);
           }
           finally
           {
              Object responseRef[] = new Object[] {response};
              SBUtils.freeAndNil(responseRef);
              response = (TElOCSPResponse) responseRef[0];
           }
        }
        catch (java.lang.Exception e)
        {
           TElDumper dumper = SBDumper.Dumper;
           if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
              SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, scope.handler.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", e);
  
           // Any failure to load or re-encode returns an unchanged copy of the input, so callers
           // always get bytes back. The failure is written to the dumper only when one is set and
           // its level is nonzero.
           result = obnorix.Base.SBBufferUtils.cloneArray(b);
        }
        return result;
     }

    public static final void doAfterSign(SignHashVars scope, TElSignedCMSMessage cms) {
        // The event fires only when a handler method is assigned.
        if (scope.handler.FOnAfterSign.method.method != null) scope.handler.FOnAfterSign.invoke(scope.handler, cms);
     }

    public static final void doBeforeSign(SignHashVars scope, TElSignedCMSMessage cms) {
        // The event fires only when a handler method is assigned, and it runs with the CMS message
        // before signing.
        if (scope.handler.FOnBeforeSign.method.method != null) scope.handler.FOnBeforeSign.invoke(scope.handler, cms);
     }

    public static final void writeContentToStream(WriteContentVars scope, byte[] content, int offset, int contentLen, TElMemoryStream stream) {
        // Truncating first keeps bytes from earlier, longer content out of the stream. Rewinding
        // afterwards lets the reader start at the beginning.
        stream.setLength(0L);
        stream.write(content, offset, contentLen);
        stream.setPosition(0L);
     }

    public static final void loadTimestamp(LoadTimestampVars scope) {
        TElASN1ConstrainedTag tag = null;
        int parsedPos;
        int r;
        byte[] buf = new byte[0];
        try
        {
           tag = TElASN1ConstrainedTag.createInstance();
           try
           {
              // parsedPos is the encoded length of the first ASN.1 element in FSignature. A value
              // of -1 means nothing could be parsed.
              parsedPos = tag.loadFromBufferSingle(scope.handler.FSignature);
              if (parsedPos == -1)
                 throw new EElPDFAdvancedPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
           }
           finally
           {
              Object tagRef[] = new Object[] {tag};
              SBUtils.freeAndNil(tagRef);
              tag = (TElASN1ConstrainedTag) tagRef[0];
           }
  
           // Only the parsed element is copied, so any bytes after it in FSignature never reach
           // parseCMS. parsedPos is still valid here although the tag is already freed.
           buf = (byte[]) ArrayHelper.setLength(buf, new byte[parsedPos], false, true);
           SBBufferUtils.sbMove(scope.handler.FSignature, 0, buf, 0, parsedPos);
  
           r = scope.handler.FDocTimestamp.parseCMS(buf);
           if (r != 0)
              throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, r, "Invalid TSP data");
  
           // The document timestamp's hash algorithm replaces FHashAlgorithm, so later hashing
           // follows the timestamp rather than any earlier setting.
           r = scope.handler.FDocTimestamp.getHashAlgorithm();
           scope.handler.FHashAlgorithm = r;
        }
        finally
        {
           byte[][] bufRef = new byte[1][];
           ArrayHelper.initArray(bufRef, 0);
           bufRef[0] = buf;
           SBUtils.releaseArray(bufRef);
        }
     }

    public static final void addExtension(AddExtensionVars scope, String name, String version, int level, boolean keepExisting) {
        boolean createdDict;
        TElPDFDictionary dict;
  
        createdDict = false;
        dict = SBPDFCore.getDictionaryObjectFromDictionary(scope.Exts, name, false);
  
        // An existing extension is left untouched when keepExisting is set. Otherwise its
        // BaseVersion and ExtensionLevel are overwritten, or added if missing or of another type.
        if ((dict == null) || !keepExisting)
        {
           // no such extension found, create a new one
           if (dict == null)
           {
              dict = new TElPDFDictionary(scope.handler.FPDFFile);
              createdDict = true;
              dict.setRender(true);
           }
  
           scope.Obj = dict.getItemByName(SBUtils.bytesOfString("BaseVersion"));
           if ((scope.Obj == null) || !(scope.Obj instanceof TElPDFName))
              SBPDFCore.addNameObjectToDictionary(dict, "BaseVersion", version);
           else
              ((TElPDFName)scope.Obj).setName(version);
  
           scope.Obj = dict.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));
           if ((scope.Obj == null) || !(scope.Obj instanceof TElPDFReal))
              SBPDFCore.addIntObjectToDictionary(dict, "ExtensionLevel", level);
           else
              ((TElPDFReal)scope.Obj).setIntValue(level);
  
           // A new dictionary is added to Exts only after both entries are filled in. An existing
           // one is already in Exts and is edited in place.
           if (createdDict)
              scope.Exts.add(name, dict);
        }
     }

    public static final boolean checkSigningCertificate(ValidateHashVars scope) {
        boolean result;
        TElCMSSignerIdentifier certID = null;
        TElHashFunction IID = null;
        byte[] hash = new byte[0];
        try
        {
           result = false;
  
           TElX509Certificate cert = scope.handler.getSigningCertificate(scope.handler.FCMS.getSignature(0), scope.handler.FCMS.getCertificates());
  
           // No signer certificate, or no certificate ID in the signing-certificate attribute,
           // means the check fails. Only the first certificate ID is ever compared.
           if (((cert == null) || (scope.handler.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() <= 0)))
           {
              return result;
           }
  
           certID = scope.handler.FCMS.getSignature(0).getSigningCertificate().getCertID(0);
           // Serial number and issuer name are compared only when the certificate ID carries an
           // issuer. Otherwise the hash comparison alone decides.
           if (certID.getIssuer().getCount() > 0)
           {
              if (!SBBufferUtils.compareContent(cert.getSerialNumber(), certID.getSerialNumber())) return result;
  
              int index = certID.getIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
              if (!(((index >= 0) && SBRDN.compareRDN(certID.getIssuer().getName(index).getDirectoryName(), cert.getIssuerRDN()))))
                 return result;
           }
  
           // The certificate is hashed with the algorithm named in the certificate ID, over its
           // full binary encoding.
           IID = new TElHashFunction(certID.getHash().getHashAlgorithm(), (TElCustomCryptoProvider) null);
           try
           {
              IID.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
              hash = IID.finish();
           }
           finally
           {
              Object hashFunctionRef[] = new Object[] {IID};
              SBUtils.freeAndNil(hashFunctionRef);
              IID = (TElHashFunction) hashFunctionRef[0];
           }
  
           result = SBBufferUtils.compareContent(certID.getHash().getHashValue(), hash);
        }
        finally
        {
           byte[][] hashRef = new byte[1][];
           ArrayHelper.initArray(hashRef, 0);
           hashRef[0] = hash;
           SBUtils.releaseArray(hashRef);
        }
  
        return result;
     }

    public static final void extractRevocationInfoFromAdvancedSignature(ValidateHashVars scope) {
        TSBInteger oLen = new TSBInteger();
        byte[] oB = new byte[0];
        int index;
        try
        {
           // All certificates from the CMS message are copied into the revocation info before CRLs
           // and OCSP responses.
           scope.handler.FCMS.extractAllCertificates(scope.handler.FRevocationInfo.getCertificates());
  
           {
              int stop = scope.handler.FCMS.getCRLs().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    index = scope.handler.FRevocationInfo.addCRL();
                    scope.handler.FRevocationInfo.getCRL(index).assign(scope.handler.FCMS.getCRLs().getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = scope.handler.FCMS.getOCSPResponses().getCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    // oLen is reset to zero on each pass, so the first save only sizes the buffer
                    // even though oB still holds the previous response. The second save fills the
                    // buffer, and the last resize trims it to the written length.
                    TSBInteger.assign(0).fpcDeepCopy(oLen);
                    scope.handler.getCMS().getOCSPResponses().getResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    scope.handler.getCMS().getOCSPResponses().getResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    index = scope.handler.FRevocationInfo.addOCSPResponse();
                    scope.handler.FRevocationInfo.setOCSPResponse(index, oB);
                    if (!(stop > i)) break;
                 }
              }
           }
  
           // revocation values stored in the first signature
           {
              int stop = scope.handler.FCMS.getSignature(0).getRevocationValues().getCRLCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    index = scope.handler.FRevocationInfo.addCRL();
                    scope.handler.FRevocationInfo.getCRL(index).assign(scope.handler.FCMS.getSignature(0).getRevocationValues().getCRL(i));
                    if (!(stop > i)) break;
                 }
              }
           }
  
           {
              int stop = scope.handler.FCMS.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1;
              if (stop >= 0)
              {
                 int i = 0 - 1;
                 while (true)
                 {
                    ++i;
                    // Same two-pass size-then-save pattern as above, applied to the OCSP responses
                    // held in the first signature's revocation values.
                    TSBInteger.assign(0).fpcDeepCopy(oLen);
                    scope.handler.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    scope.handler.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(i).save(oB, 0, oLen);
                    oB = (byte[]) ArrayHelper.setLength(oB, new byte[TSBInteger.assign(oLen)], false, true);
                    index = scope.handler.FRevocationInfo.addOCSPResponse();
                    scope.handler.FRevocationInfo.setOCSPResponse(index, oB);
                    if (!(stop > i)) break;
                 }
              }
           }
        }
        finally
        {
           byte[][] oBRef = new byte[1][];
           ArrayHelper.initArray(oBRef, 0);
           oBRef[0] = oB;
           SBUtils.releaseArray(oBRef);
        }
     }

    public static final void extractRevocationInfoFromBasicSignature(ValidateHashVars scope) {
        byte[] buf = new byte[0];
        try
        {
           // check signed attributes
           {
              int stop = scope.Sig.getCustomSignedAttributes().getCount() - 1;
              if (stop >= 0)
              {
                 int j = 0-1;
                 while (true)
                 {
                    j++;
                    // The first matching attribute wins, and only its first value is decoded.
                    // Signed attributes are searched before unsigned ones, so an unsigned copy is
                    // ignored whenever a signed one exists.
                    if ((obnorix.Base.SBBufferUtils.compareContent(scope.Sig.getCustomSignedAttributes().getAttribute(j), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (scope.Sig.getCustomSignedAttributes().getValue(j).getCount() > 0)))
                    {
                       buf = scope.Sig.getCustomSignedAttributes().getValue(j).getItem(0);
                       scope.handler.decodeRevocationInfo(buf);
                       return;
                    }
                    if (!(stop > j)) break;
                 }
              }
           }
  
           // check unsigned attributes
           {
              int stop = scope.Sig.getCustomUnsignedAttributes().getCount()-1;
              if (stop >= 0)
              {
                 int j = 0-1;
                 while (true)
                 {
                    j++;
                    if ((obnorix.Base.SBBufferUtils.compareContent(scope.Sig.getCustomUnsignedAttributes().getAttribute(j), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (scope.Sig.getCustomUnsignedAttributes().getValue(j).getCount() > 0)))
                    {
                       buf = scope.Sig.getCustomUnsignedAttributes().getValue(j).getItem(0);
                       scope.handler.decodeRevocationInfo(buf);
                       return;
                    }
                    if (!(stop > j)) break;
                 }
              }
           }
        }
        finally
        {
           byte[][] bufRef = new byte[1][];
           ArrayHelper.initArray(bufRef, 0);
           bufRef[0] = buf;
           SBUtils.releaseArray(bufRef);
        }
     }

    public static final void extractSigningCertsInfoAndTimestamps(ValidateHashVars scope) {
        TElPKCS7Issuer pkcs7Issuer = null;
        TElClientTSPInfo tsp = null;
        // Cert IDs are cleared first so that repeated calls do not accumulate entries from earlier
        // messages.
        scope.handler.clearCertIDs();
        {
           int stop = scope.handler.FCMS.getSignatureCount() - 1;
           if (stop >= 0)
           {
              int i = 0-1;
              while (true)
              {
                 i++;
                 // signing certificate information
                 pkcs7Issuer = new TElPKCS7Issuer();
                 try
                 {
                    pkcs7Issuer.assign(scope.handler.FCMS.getSignature(i).getSigner());
                    scope.handler.FCertIDs.add_2(pkcs7Issuer);
                 }
                 catch (java.lang.Exception e)
                 {
                    // When the default handler does not ask to rethrow, the failed issuer is freed
                    // and the remaining signatures are still processed.
                    if (SBBaseClasses.defaultExceptionHandler(e, scope.handler.getInternalObjectID()))
                       throw e;
                    Object issuerRef[] = new Object[] {pkcs7Issuer};
                    SBUtils.freeAndNil(issuerRef);
                    pkcs7Issuer = (TElPKCS7Issuer) issuerRef[0];
                 }
  
                 // check respective signature timestamps
                 {
                    int stop2 = scope.handler.FCMS.getSignature(i).getTimestampCount() - 1;
                    if (stop2 >= 0)
                    {
                       int k = 0-1;
                       while (true)
                       {
                          k++;
                          tsp = new TElClientTSPInfo();
                          try
                          {
                             tsp.parseCMS(scope.handler.FCMS.getSignature(i).getTimestamp(k).getCMS(), false);
                             scope.handler.FTimestamps.add_2(tsp);
                          }
                          catch (java.lang.Exception e)
                          {
                             // A timestamp that fails to parse is freed and skipped unless the
                             // default handler asks to rethrow. The other timestamps are still
                             // collected.
                             if (SBBaseClasses.defaultExceptionHandler(e, scope.handler.getInternalObjectID()))
                                throw e;
                             Object tspRef[] = new Object[] {tsp};
                             SBUtils.freeAndNil(tspRef);
                             tsp = (TElClientTSPInfo) tspRef[0];
                          }
                          if (!(stop2 > k)) break;
                       }
                    }
                 }
                 if (!(stop > i)) break;
              }
           }
        }
     }

    public static TElPDFAdvancedPublicKeySecurityHandler create(Class<? extends TElPDFAdvancedPublicKeySecurityHandler> cls) {
        CreateHandlerInvoker invoker = null;
        CreateHandlerInvoker byName;
        invoker = new CreateHandlerInvoker();
        // The factory is looked up on cls by name, so a subclass that declares its own
        // create__fpcvirtualclassmethod__ is instantiated through that method instead of this
        // class's.
        byName = new CreateHandlerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        byName.fpcDeepCopy(invoker);
        return invoker.invoke();
     }

    public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFAdvancedPublicKeySecurityHandler> cls) {
        return new TElPDFAdvancedPublicKeySecurityHandler();
     }

  public static void fpc_init_typed_consts_helper() {
  }
}
