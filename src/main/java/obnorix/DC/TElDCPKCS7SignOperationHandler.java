/*
 * Signs a caller-supplied value with a TElMessageSigner and returns the encoded signature, and
 * reports which operations this handler accepts. In sign, the handler checks the license and cert
 * storage, picks certificates through prepareCertificates, and decodes sign parameters from
 * InputPars. It then configures the signer, optionally attaches a TSP client obtained from
 * OnTSPClientNeeded, and lets OnSignerPrepared adjust the signer. Signing runs in two passes, one
 * to size the buffer and one to fill it, and the chosen certificates are then written back into
 * Keys. The static helpers read raw values by OID from the InputPars held in a PkcsSignNestedVars
 * context, which also carries the signer that checkSigningOption edits. setCertStorage must be
 * called before sign.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCOperation;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBMessageSignatureType;

public class TElDCPKCS7SignOperationHandler extends TElDCSignOperationHandler {
  /**
   * Sets or clears the bits of Option in the signer's option mask without touching other bits: OR
   * when Do is true, AND with the complement otherwise. For example, mask 0x13 with Option 16 and
   * Do false gives 0x03. sctx.Signer must already exist.
   */
  public static final void checkSigningOption(PkcsSignNestedVars sctx, short Option, boolean Do) {
    if (Do) 
      sctx.Signer.setSigningOptions((short) ((int) (Option) | sctx.Signer.getSigningOptions()));
    else 
      sctx.Signer.setSigningOptions((short) (~ (int) (Option) & sctx.Signer.getSigningOptions()));
  }

  /**
   * Loads attributes only when the parameter is present and non-empty, so an absent OID leaves
   * Attributes unchanged rather than cleared.
   */
  public static final void readAttributesParameter(PkcsSignNestedVars sctx, byte[] OID, TElPKCS7Attributes Attributes) {
    byte[] tmp = readParameter(sctx, OID, SBUtils.emptyArray());
    if ((tmp != null) && (tmp.length > 0)) 
      Attributes.loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0);
  }

  /**
   * The raw bytes, or an empty array when the OID is absent, are converted by dcByteArrayToBool
   * together with defValue.
   */
  public static final boolean readBooleanParameter(PkcsSignNestedVars sctx, byte[] OID, boolean defValue) {
    return (SBDC.dcByteArrayToBool(readParameter(sctx, OID, SBUtils.emptyArray()), defValue));
  }

  /**
   * Linear scan over InputPars, so with duplicate OIDs the first entry wins. Both the found value
   * and the default are cloned, which means callers may modify the returned array without
   * affecting InputPars or defValue.
   */
  public static final byte[] readParameter(PkcsSignNestedVars sctx, byte[] OID, byte[] defValue) {
    int i = 0;
    int last = sctx.InputPars.getCount() - 1;
    for (i = 0; i <= last; i += 1) {
      if (SBBufferUtils.compareContent(OID, sctx.InputPars.getOID(i))) 
        return (SBBufferUtils.cloneArray(sctx.InputPars.getValue(i)));
    }
    return (SBBufferUtils.cloneArray(defValue));
  }

  protected TSBDCPKCS7SignerPreparedEvent FOnSignerPrepared;
  protected TSBDCPKCS7TSPClientNeededEvent FOnTSPClientNeeded;
  /**
   * Storage is only referenced, never freed here. Destroy just drops the reference, so the caller
   * keeps ownership.
   */
  protected TElCustomCertStorage FCertStorage;

  @Override
  public void Destroy() {
    FCertStorage = null;
    super.Destroy();
  }

  public TElCustomCertStorage getCertStorage() {
    return FCertStorage;
  }

  /**
   * Returns a deep copy of the event holder, so changing the returned object does not rebind the
   * handler. Use setOnSignerPrepared to change it.
   */
  public TSBDCPKCS7SignerPreparedEvent getOnSignerPrepared() {
    TSBDCPKCS7SignerPreparedEvent result = new TSBDCPKCS7SignerPreparedEvent();
    FOnSignerPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBDCPKCS7TSPClientNeededEvent getOnTSPClientNeeded() {
    TSBDCPKCS7TSPClientNeededEvent result = new TSBDCPKCS7TSPClientNeededEvent();
    FOnTSPClientNeeded.fpcDeepCopy(result);
    return result;
  }

  /**
   * Example: with no accepted IDs, a null or empty OperationID is accepted but "x" is not, because
   * indexOf on an empty list fails. With ["x"], "x" is accepted and an empty ID is rejected unless
   * the list contains it.
   */
  @Override
  public boolean isOperationSupported(TSBDCOperation Operation, String OperationID) {
    boolean result = false;
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        if (dumper.getLevel().fpcOrdinal() != 0) {
          String[] operationText = new String[1];
          ArrayHelper.initStrings(operationText, 0);
          operationText[0] = "";
          ArrayHelper.concatInto("Operation: ", SBStrUtils.intToStr(Operation.fpcOrdinal()), operationText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "IsOperationSupported", 
          operationText[0]);
          String[] idText = new String[1];
          ArrayHelper.initStrings(idText, 0);
          idText[0] = "";
          ArrayHelper.concatInto("OperationID: ", OperationID, idText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "IsOperationSupported", 
          idText[0]);
        }
      }
    }
    // only the sign operation (ordinal 2) is handled
    result = (Operation.fpcOrdinal() == 2);
    if (result) 
      result = 
      (OperationID != null) && (OperationID.length() > 0) ? 
      FAcceptedOperationIDs.indexOf(OperationID) >= 0 : 
      FAcceptedOperationIDs.getCount() == 0 || FAcceptedOperationIDs.indexOf(OperationID) >= 0;
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        if (dumper.getLevel().fpcOrdinal() != 0) {
          String[] resultText = new String[1];
          ArrayHelper.initStrings(resultText, 0);
          resultText[0] = "";
          ArrayHelper.concatInto("Result: ", SBUtils.sbBoolToStr(result), resultText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "IsOperationSupported", 
          resultText[0]);
        }
      }
    }
    return result;
  }

  public void setCertStorage(TElCustomCertStorage value) {
    FCertStorage = value;
  }

  /**
   * Copies into the existing holder instead of replacing it, so the field is never null after
   * construction. Passing null throws.
   */
  public void setOnSignerPrepared(TSBDCPKCS7SignerPreparedEvent value) {
    value.fpcDeepCopy(FOnSignerPrepared);
  }

  public void setOnTSPClientNeeded(TSBDCPKCS7TSPClientNeededEvent value) {
    value.fpcDeepCopy(FOnTSPClientNeeded);
  }

  /**
   * Output is produced only after both signer passes succeed. Any exception leaves Keys untouched
   * because the certificate additions come last.
   */
  @Override
  public byte[] sign(byte[] Data, byte[] HashAlgOID, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName ExtraNames) {
    byte[] result = new byte[0];
    TSBInteger slen = new TSBInteger();
    TElMemoryCertStorage pcs = null;
    TSBBoolean tfail = new TSBBoolean();
    TElCustomTSPClient tspc = null;
    TElDCPKCS7SignParameters signpars = null;
    // Carries InputPars and the signer to the static helpers, which is why InputPars is stored
    // before any parameter is read.
    PkcsSignNestedVars sctx = new PkcsSignNestedVars();
    byte[] signBuf = new byte[0];
    TElX509Certificate[] sc = new TElX509Certificate[1];
    int i = 0;
    sctx.hiddenSigner = null;
    sctx.InputPars = InputPars;
    SBUtils.checkLicenseKey();
    {
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(26)) 
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        if (dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          "Data:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          Data, 
          0, 
          Data != null ? Data.length : 0);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          "HashAlg:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          HashAlgOID, 
          0, 
          HashAlgOID != null ? HashAlgOID.length : 0);
          String[] requestedText = new String[1];
          ArrayHelper.initStrings(requestedText, 0);
          requestedText[0] = "";
          ArrayHelper.concatInto("RequestedCertificates: ", SBStrUtils.intToStr(RequestedCertificates.fpcOrdinal()), requestedText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          requestedText[0]);
          String[] certInfoText = new String[1];
          ArrayHelper.initStrings(certInfoText, 0);
          certInfoText[0] = "";
          ArrayHelper.concatInto("SigningCertInfo Count: ", SBStrUtils.intToStr(SigningCertInfo.getCount()), certInfoText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          certInfoText[0]);
          String[] inputParsText = new String[1];
          ArrayHelper.initStrings(inputParsText, 0);
          inputParsText[0] = "";
          ArrayHelper.concatInto("InputPars Count: ", SBStrUtils.intToStr(sctx.InputPars.getCount()), inputParsText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          inputParsText[0]);
          String[] keysText = new String[1];
          ArrayHelper.initStrings(keysText, 0);
          keysText[0] = "";
          ArrayHelper.concatInto("Keys Count: ", SBStrUtils.intToStr(Keys.getCount()), keysText);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          keysText[0]);
        }
      }
    }
    // Checked before prepareCertificates, which receives FCertStorage and needs a storage to
    // search.
    if (FCertStorage == null) 
      throw new EElDCPKCS7SignOperationHandlerError(131078, "No signing certificate");
    // Temporary holder for the extra certificates chosen by prepareCertificates. It is freed in
    // the outer finally, so it never escapes this call.
    pcs = new TElMemoryCertStorage(null);
    try {
      sc[0] = null;
      // sc is a one-slot holder reset to null first, so a null after the call reliably means no
      // signing certificate was selected.
      prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, sc, pcs);
      if (sc[0] == null) 
        throw new EElDCPKCS7SignOperationHandlerError(131078, "No signing certificate");
      signpars = new TElDCPKCS7SignParameters();
      try {
        signpars.loadFromRDN(sctx.InputPars);
        sctx.Signer = new TElMessageSigner(null);
        try {
          // Data is handed to the signer with InputIsHash set, and the hash algorithm is taken
          // from HashAlgOID.
          sctx.Signer.setInputIsHash(true);
          sctx.Signer.setSignatureType(TSBMessageSignatureType.mstPublicKey);
          sctx.Signer.setCertStorage(FCertStorage);
          sctx.Signer.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashAlgOID));
          // Custom attributes are copied into the signer's own attribute lists, so the signer does
          // not depend on signpars, which is freed before the result is returned.
          signpars.getCustomSignedAttributes().copy(sctx.Signer.getAuthenticatedAttributes());
          signpars.getCustomUnsignedAttributes().copy(sctx.Signer.getUnauthenticatedAttributes());
          sctx.Signer.setContentType(SBBufferUtils.cloneArray(signpars.getContentType()));
          sctx.Signer.setSigningTime(signpars.getSigningTime());
          sctx.Signer.setIncludeCertificates(signpars.getIncludeCertsToSgnData());
          sctx.Signer.setIncludeChain(signpars.getIncludeCertChain());
          sctx.Signer.setUseUndefSize(signpars.getUseUndefSize());
          sctx.Signer.setUsePSS(signpars.getUsePSS());
          // Each flag from signpars maps to one option bit (32, 1, 2, 16) through
          // checkSigningOption, which keeps bits already present in the signer's mask.
          checkSigningOption(sctx, (short) (32), signpars.getUseGeneralizedTimeFormat());
          checkSigningOption(sctx, (short) (1), signpars.getInsertMessageDigests());
          checkSigningOption(sctx, (short) (2), signpars.getIgnoreTimestampFailure());
          checkSigningOption(sctx, (short) (16), signpars.getInsertSigningTime());
          if (signpars.getTimestamp()) {
            byte[] timestampServiceID = signpars.getTimestampServiceID();
            // tfail starts true, so with no handler assigned the check below passes, tspc stays
            // null and signing proceeds without a TSP client. Only a handler that sets tfail to
            // false aborts.
            TSBBoolean.assign(true).fpcDeepCopy(tfail);
            if (FOnTSPClientNeeded.method.method != null) {
              TElCustomTSPClient[] clients = {null};
              FOnTSPClientNeeded.invoke(this, timestampServiceID, clients, tfail);
              tspc = clients[0];
            }
            if (TSBBoolean.not(tfail)) 
              throw new EElDCPKCS7SignOperationHandlerError("Failed to acquire a TSP client object");
            // A handler may report success yet return no client. In that case no timestamp client
            // is attached.
            if (tspc != null) {
              tspc.setHashAlgorithm(signpars.getTimestampHashAlgorithm());
              sctx.Signer.setTSPClient(tspc);
            }
          }
          // Called after all configuration, so the handler sees and can override every setting
          // made above.
          if (FOnSignerPrepared.method.method != null) 
            FOnSignerPrepared.invoke(this, sctx.Signer);
          TSBInteger.assign(0).fpcDeepCopy(slen);
          // first call only determines the required buffer size
          sctx.Signer.sign(Data, 0, Data != null ? Data.length : 0, signBuf, 0, slen, true);
          // Resizes to the length reported by the sizing pass so the second pass has room to
          // write.
          signBuf = (byte[]) (ArrayHelper.setLength(signBuf, new byte[TSBInteger.assign(slen)], false, true));
          // The result of the sizing pass is ignored, and only this second pass's code decides
          // failure. Zero means success, and any other code is reported in the exception text.
          i = sctx.Signer.sign(Data, 0, Data != null ? Data.length : 0, signBuf, 0, slen, true);
          if (i != 0) 
            throw new EElDCPKCS7SignOperationHandlerError(SBStrUtils.format("Signing failed (error code: {0})", 
            new Object[] {
            i}));
          // Trims to the length actually written, which can be smaller than the size reported by
          // the first pass.
          signBuf = (byte[]) (ArrayHelper.setLength(signBuf, new byte[TSBInteger.assign(slen)], false, true));
          result = signBuf;
        }
        finally {
          // The three finally blocks free the signer, then signpars, then pcs, in reverse order of
          // creation. The cert storage and the TSP client are not freed here.
          Object[] freed = {sctx.Signer};
          SBUtils.freeAndNil(freed);
          sctx.Signer = (TElMessageSigner) freed[0];
        }
      }
      finally {
        Object[] freed = {signpars};
        SBUtils.freeAndNil(freed);
        signpars = (TElDCPKCS7SignParameters) freed[0];
      }
      // The signing certificate is reported only when RequestedCertificates has a nonzero ordinal.
      // The certificates in pcs are always added.
      if (RequestedCertificates.fpcOrdinal() != 0) 
        addCertToRDN(sc[0], Keys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
      int last = pcs.getCount() - 1;
      for (i = 0; i <= last; i++) 
        addCertToRDN(pcs.getCertificate(i), Keys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
    }
    finally {
      Object[] freed = {pcs};
      SBUtils.freeAndNil(freed);
      pcs = (TElMemoryCertStorage) freed[0];
    }
    {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null) {
        if (dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          "Result:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), 
          "DC", 
          "SBDCPKCS7", 
          "TElDCPKCS7SignOperationHandler", 
          "Sign", 
          result, 
          0, 
          result != null ? result.length : 0);
        }
      }
    }
    return result;
  }

  
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Both event holders are created empty so the setters can deep-copy into them and sign can test
   * method.method for null.
   */
  public TElDCPKCS7SignOperationHandler() {
    super();
    FOnSignerPrepared = (new TSBDCPKCS7SignerPreparedEvent());
    FOnTSPClientNeeded = (new TSBDCPKCS7TSPClientNeededEvent());
    FCertStorage = null;
  }
}
