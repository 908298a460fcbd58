/*
 * Acts as the server side of a time-stamping exchange. processRequest parses an incoming request,
 * base64-decoding it first when needed, and leaves what it found in instance fields; createReply
 * then signs a response built from that state. Two request kinds are handled: a standard request
 * carrying a message imprint, which yields a signed TSTInfo token that may be wrapped with a
 * status, and an Authenticode-style request carrying a binary, which is signed as plain CMS data
 * and returned base64-encoded. Calls must therefore go processRequest, then createReply, on the
 * same instance, with the certificate storage set beforehand.
 */
package obnorix.PKI;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBPEM;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBTSPCommon;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTSPClass;
import obnorix.Base.TSBBaseObject;

public class TElCustomTSPServer extends TElTSPClass {
  /**
   * When true, createReply returns the bare signed CMS token instead of wrapping it in a
   * status-plus-token sequence.
   */
  protected boolean FProduceTspTokenOnly; // read/write
  /**
   * Optional handler run after the signature is configured and before it is computed, so it can
   * adjust the CMS message that will be signed.
   */
  protected TSBTSPServerBeforeSignEvent FOnBeforeSign = new TSBTSPServerBeforeSignEvent();
  protected TSBTSPServerAfterSignEvent FOnAfterSign = new TSBTSPServerAfterSignEvent();

  /**
   * Supplies the time, serial number, accuracy, TSA name and nonce for the token, and receives the
   * hash algorithm parsed from the request.
   */
  protected TElServerTSPInfo FTSPInfo = new TElServerTSPInfo();
  /**
   * Full DER encoding of the request's MessageImprint sequence, copied unchanged into the TSTInfo.
   */
  protected byte[] FMessageImprint;
  protected int FPKIFailureInfo;
  /**
   * DER-encoded policy OID taken from the request, or empty when the request had none;
   * createTSTInfo falls back to FDefaultPolicy when it is empty.
   */
  protected byte[] FReqPolicy;
  /**
   * Content of the OCTET STRING found in an Authenticode-style request; this is the data signed in
   * that mode.
   */
  protected byte[] FAuthenticodeBinary;
  protected boolean FIsAuthenticode;
  /**
   * Set per request from the optional boolean field; when true, the signing certificate storage is
   * embedded in the token.
   */
  protected boolean FCertReq;
  /**
   * Set per request when an INTEGER nonce follows the imprint or policy, so that the nonce is
   * echoed into the TSTInfo.
   */
  protected boolean FIncludeNonce;
  /**
   * Held by reference only: Destroy clears the field but does not free the storage.
   */
  protected TElCustomCertStorage FCertificates;
  /**
   * Reused for every reply; each call to createNew starts a new message in it.
   */
  protected TElSignedCMSMessage FSigner = new TElSignedCMSMessage();
  protected byte[] FDefaultPolicy = SBUtils.bytesOfString("");

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElCustomTSPServer() {
  }

  public TElCustomTSPServer(TSBBaseObject owner) {
    super();
    this.FProduceTspTokenOnly = false;
  }

  /**
   * Builds a method pointer to the class method named below on the given class, copies it into a
   * fresh pointer and invokes it, so the class argument decides which factory runs.
   */
  public static TElCustomTSPServer create(Class classType) {
    CreateInstanceMethod method = new CreateInstanceMethod();
    new CreateInstanceMethod(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
        .fpcDeepCopy(method);
    return method.invoke();
  }

  public static TElCustomTSPServer create__fpcvirtualclassmethod__(Class classType) {
    return new TElCustomTSPServer();
  }

  /**
   * Frees the owned TSP info and signer, releases the byte buffers through one-element holder
   * arrays so the helpers can clear them, and only then runs the base class teardown.
   */
  @Override
  public void Destroy() {
    Object[] tspInfoRef = {FTSPInfo};
    SBUtils.freeAndNil(tspInfoRef);
    FTSPInfo = (TElServerTSPInfo) tspInfoRef[0];
    Object[] signerRef = {FSigner};
    SBUtils.freeAndNil(signerRef);
    FSigner = (TElSignedCMSMessage) signerRef[0];

    byte[][] messageImprintRef = new byte[1][];
    ArrayHelper.initByteArrays(messageImprintRef, 0);
    messageImprintRef[0] = FMessageImprint;
    byte[][] reqPolicyRef = new byte[1][];
    ArrayHelper.initByteArrays(reqPolicyRef, 0);
    reqPolicyRef[0] = FReqPolicy;
    byte[][] defaultPolicyRef = new byte[1][];
    ArrayHelper.initByteArrays(defaultPolicyRef, 0);
    defaultPolicyRef[0] = FDefaultPolicy;
    byte[][] authenticodeBinaryRef = new byte[1][];
    ArrayHelper.initByteArrays(authenticodeBinaryRef, 0);
    authenticodeBinaryRef[0] = FAuthenticodeBinary;
    SBUtils.releaseArrays(messageImprintRef, reqPolicyRef, defaultPolicyRef, authenticodeBinaryRef);
    FMessageImprint = messageImprintRef[0];
    FReqPolicy = reqPolicyRef[0];
    FDefaultPolicy = defaultPolicyRef[0];
    FAuthenticodeBinary = authenticodeBinaryRef[0];
    FCertificates = null;

    super.Destroy();
  }

  /**
   * Returns false, with replyContent left untouched, when no certificate in the storage has a
   * private key; otherwise it writes the encoded reply to replyContent[0] and returns true. status
   * and pKIFailureInfo are used only in the wrapped non-Authenticode reply.
   */
  public final boolean createReply(int status, int pKIFailureInfo, byte[][] replyContent) {
    byte[] cMSdata = new byte[0];
    byte[] tstInfo = new byte[0];
    byte[] signedInfo = new byte[0];

    try {

      // now find a suitable signing certificate
      int signCert = -1;
      // Picks the first certificate that has a private key; with a null or empty storage, signCert
      // stays -1.
      if (getCertificates() != null)
      {
        for (int i = 0, stop_2 = getCertificates().getCount() - 1; i <= stop_2; i++) {
          if (getCertificates().getCertificate(i).getPrivateKeyExists()) {
            signCert = i;
            break;
          } 
        } 
      } 
      if (signCert == -1) {
        // error
        return false;
      } 

      if (!FIsAuthenticode) {
        // create the TSTInfo structure
        tstInfo = createTSTInfo();

        // get cert and sign it

        cMSdata = new byte[0];
        replyContent[0] = new byte[0];
        // The TSTInfo DER becomes the encapsulated content; the content type is set to the TSTInfo
        // OID so verifiers recognise the token.
        FSigner.createNew(tstInfo, 0, (tstInfo != null) ? tstInfo.length : 0);        
        FSigner.setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_TSTINFO));
        FSigner.setUseUndefSize(false);

        TElCMSSignature sig = FSigner.getSignature(FSigner.addSignature());
        sig.setSigningTime(FTSPInfo.getTime());
        sig.setFingerprintAlgorithm(28932);
        // The base option set always inserts signing time, digests and content type; the block
        // below then adds or removes only the flag that embeds the certificate, depending on the
        // request.
        sig.setSigningOptions(SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests |
                              SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage |
                              SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage |
                              SBCMS.csoCompareRDNAsStrings | SBCMS.csoCheckATSHashIndexElements);

        TElCustomCertStorage embeddedStorage = null;
        // Without a certificate request, the embedded storage stays null, so sign receives no
        // extra certificates to include.
        if (!FCertReq) {
          sig.setSigningOptions(sig.getSigningOptions() & ~SBCMS.csoIncludeCertToMessage);
        }
        else {
          sig.setSigningOptions(sig.getSigningOptions() | SBCMS.csoIncludeCertToMessage);
          embeddedStorage = getCertificates();
        } 

        // deselect some internal algorithm identifiers
        if (FTSPInfo.FHashAlgorithm == 32767) {
          sig.setDigestAlgorithm(28929);
        } 
        else {
          sig.setDigestAlgorithm(FTSPInfo.FHashAlgorithm);
        }

        // java.util.Date counts years from 1900, so these bounds are 1 January 2050 and 1 January
        // 1950 in local time; a signing time outside that range forces GeneralizedTime for the
        // signing-time attribute.
        if (FTSPInfo.getTime().compareTo(
        	new Date(150, 0, 1)) >= 0 || FTSPInfo.getTime().compareTo(new Date(50, 0, 1)) < 0) {
          // either we're in 2050 already or before 1950!
          sig.setSigningOptions(sig.getSigningOptions() |
                                SBCMS.csoUseGeneralizedTimeFormat);
        } 

        TElMemoryStream ms = new TElMemoryStream();
        try {
          // Handlers run around the signing step: the before handler sees the configured but
          // unsigned message, and the after handler runs before the message is saved, so changes
          // made there still reach the output.
          doBeforeSign(FSigner);
          sig.sign(getCertificates().getCertificate(signCert), embeddedStorage);
          doAfterSign(FSigner);
          FSigner.save(ms);
          SBStreams.streamSetPosition(ms, 0);
          signedInfo = SBStreams.streamReadAll(ms);
        } 
        finally {
          Object[] msRef = {ms};
          SBUtils.freeAndNil(msRef);
          ms = (TElMemoryStream) msRef[0];
        }

        // The wrapped reply is SEQUENCE { SEQUENCE { INTEGER status, BIT STRING failure info },
        // token }. For example, status 0 with failure info 0 gives a status sequence holding
        // INTEGER 0 and a BIT STRING of the zero value's big-endian bytes.
        if (!FProduceTspTokenOnly) {
          TElByteArrayList subItems = new TElByteArrayList();
          try {
            subItems.add(SBASN1.writeInteger(status, (byte) 2));
            byte[] flags = SBBufferUtils.getByteArrayFromDWordBE(pKIFailureInfo);
            subItems.add(SBASN1.writeBitString(flags));
            // tstInfo is reused here to hold the status sequence, and after the second block it
            // holds the whole reply.
            tstInfo = SBASN1.writeListSequence(subItems);
          } 
          finally {
            Object[] subItemsRef = {subItems};
            SBUtils.freeAndNil(subItemsRef);
            subItems = (TElByteArrayList) subItemsRef[0];
          }
          subItems = new TElByteArrayList();
          try {
            subItems.add(tstInfo);
            subItems.add(signedInfo);
            tstInfo = SBASN1.writeListSequence(subItems);
          } 
          finally {
            Object[] subItemsRef = {subItems};
            SBUtils.freeAndNil(subItemsRef);
            subItems = (TElByteArrayList) subItemsRef[0];
          }

          // The reply gets its own copy, independent of the temporary arrays released in the
          // finally block.
          replyContent[0] = SBUtils.cloneArray(tstInfo);
        } else
        { // ProduceTSPTokenOnly == TRUE
          replyContent[0] = SBUtils.cloneArray(signedInfo);
        } 
      } 
      else
      { // =FIsAuthenticode
        // sign the binary
        FSigner.setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
        FSigner.createNew(FAuthenticodeBinary, 0,
                          (FAuthenticodeBinary != null) ? FAuthenticodeBinary.length : 0); 
        TElSignedCMSMessage ECS = FSigner;
        TElCMSSignature sig = ECS.getSignature(ECS.addSignature());
        sig.setSigningTime(FTSPInfo.getTime());
        sig.setFingerprintAlgorithm(28932);
        sig.setSigningOptions(sig.getSigningOptions() | SBCMS.csoIncludeCertToMessage);
        doBeforeSign(FSigner);
        sig.sign(getCertificates().getCertificate(signCert), getCertificates());
        doAfterSign(FSigner);

        TElMemoryStream ms = new TElMemoryStream();
        try {
          FSigner.save(ms);
          SBStreams.streamSetPosition(ms, 0);
          replyContent[0] = SBStreams.streamReadAll(ms);
        } 
        finally {
          Object[] msRef = {ms};
          SBUtils.freeAndNil(msRef);
          ms = (TElMemoryStream) msRef[0];
        }
        // A non-empty signed message is turned into base64 text followed by CRLF; an empty result
        // is left as it is.
        if (((replyContent[0] != null) ? replyContent[0].length : 0) > 0) {
          //authenticode - base64 encode and append CRLF
          String[] s = new String[1];
          ArrayHelper.initStrings(s, 0);
          s[0] = "";
          ArrayHelper.concatStrings(s, SBEncoding.base64EncodeString(SBUtils.stringOfBytes(replyContent[0]), true), "\r\n");
          replyContent[0] = SBUtils.bytesOfString(s[0]);
        } 
      } 
    } 
    finally {
      // Runs on both the success path and the early false return, releasing only the local
      // temporaries; replyContent is not affected.
      byte[][] cMSdataRef = new byte[1][];
      ArrayHelper.initByteArrays(cMSdataRef, 0);
      cMSdataRef[0] = cMSdata;
      byte[][] tstInfoRef = new byte[1][];
      ArrayHelper.initByteArrays(tstInfoRef, 0);
      tstInfoRef[0] = tstInfo;
      byte[][] signedInfoRef = new byte[1][];
      ArrayHelper.initByteArrays(signedInfoRef, 0);
      signedInfoRef[0] = signedInfo;
      SBUtils.releaseArrays(cMSdataRef, tstInfoRef, signedInfoRef);
    }

    return true;
  }

  /**
   * Builds the TSTInfo sequence in this fixed order: version 1, policy, message imprint, serial
   * number, generation time, optional accuracy, optional nonce and optional TSA name. Any
   * reordering would change the encoded structure that clients decode.
   */
  public final byte[] createTSTInfo() {
    byte[] byteSeq =  new byte[0];
    // Accuracy is encoded up front as SEQUENCE { INTEGER seconds, [0] millis, [1] micros }, with
    // the two implicit context tags 0x80 and 0x81, and appended later only when it is set.
    if (FTSPInfo.getAccuracySet()) {
      TElByteArrayList subItems = new TElByteArrayList();
      subItems.add(SBASN1.writeInteger(FTSPInfo.getAccuracySec(), (byte) 2));
      byte tag = (byte) 0x80;
      subItems.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMilli(), tag));
      tag = (byte) 0x81;
      subItems.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMicro(), tag));
      byteSeq = SBASN1.writeListSequence(subItems);
      Object[] subItemsRef = {subItems};
      SBUtils.freeAndNil(subItemsRef);
      subItems = (TElByteArrayList) subItemsRef[0];
    } 
    TElByteArrayList subItems = new TElByteArrayList();
    subItems.add(SBASN1.writeInteger(1, (byte) 2)); // version

    byte[] reqPolicy = FReqPolicy;
    // An empty or null requested policy falls back to the default policy bytes, wrapped as a
    // primitive OID (tag 6). A requested policy is already DER-encoded, so it is added as it is.
    if ((reqPolicy != null ? reqPolicy.length : 0) <= 0) {
      subItems.add(SBASN1.writePrimitive((byte) 6,
      	(byte[]) FDefaultPolicy));
    } 
    else {
      subItems.add(reqPolicy);
    }

    subItems.add(FMessageImprint);
    subItems.add(SBASN1.writeInteger(FTSPInfo.getSerialNumber(), (byte) 2));
    subItems.add(SBASN1.writeGeneralizedTime(FTSPInfo.getTime()));
    if (FTSPInfo.getAccuracySet()) {
      subItems.add(byteSeq);
    }

    if (FIncludeNonce) {
      // The nonce is written from the raw INTEGER content copied from the request, so it is echoed
      // byte for byte.
      subItems.add(SBASN1.writePrimitive((byte) 2, FTSPInfo.getNonce()));
    } 

    // The TSA name is written only when it is present and flagged as set. It is saved to a tag,
    // serialized with the two-pass buffer call below, and wrapped in an explicit [0] (0xA0).
    if ((FTSPInfo.getTSAName() != null) && FTSPInfo.getTSANameSet()) {
      TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
      FTSPInfo.getTSAName().saveToTag(tag);
      // byteSeq is only a starting buffer here; s is resized to an empty array, so the accuracy
      // sequence already added to subItems is not affected.
      byte[] s = (byte[]) ArrayHelper.resizeArray(byteSeq, new byte[0], false, true);
      byte[][] ptr = new byte[1][];
      ArrayHelper.initByteArrays(ptr, 0);
      ptr[0] = s;
      int[] sz = new int[1];
      int[] needed = {0};
      // first call only reports the required size
      tag.saveToBuffer(ptr, needed);
      s = ptr[0];
      ptr = new byte[1][];
      ArrayHelper.initByteArrays(ptr, 0);
      ptr[0] = s;
      SBUtils.releaseArray(ptr);
      s = ptr[0];
      sz[0] = needed[0];
      s = (byte[]) ArrayHelper.resizeArray(s, new byte[needed[0]], false, true);
      ptr = new byte[1][];
      ArrayHelper.initByteArrays(ptr, 0);
      ptr[0] = s;
      tag.saveToBuffer(ptr, sz);
      // The second pass may write fewer bytes than the first pass reported, so the buffer is
      // trimmed to the size actually written.
      s = (byte[]) ArrayHelper.resizeArray(ptr[0], new byte[sz[0]], false, true);
      byte[] tsaName = SBASN1.writePrimitive((byte) 0xA0, s);
      ptr = new byte[1][];
      ArrayHelper.initByteArrays(ptr, 0);
      ptr[0] = s;
      SBUtils.releaseArray(ptr);

      subItems.add(tsaName);
      ptr = new byte[1][];
      ArrayHelper.initByteArrays(ptr, 0);
      ptr[0] = tsaName;
      SBUtils.releaseArray(ptr);
      Object[] tagRef = {tag};
      SBUtils.freeAndNil(tagRef);
      tag = (TElASN1SimpleTag) tagRef[0];
    } 

    byte[] result = SBASN1.writeListSequence(subItems);
    Object[] subItemsRef = {subItems};
    SBUtils.freeAndNil(subItemsRef);
    subItems = (TElByteArrayList) subItemsRef[0];
    return result;
  }

  /**
   * Runs the after-sign handler only when a method is assigned, so an unset event is a no-op.
   */
  public final void doAfterSign(TElSignedCMSMessage message) {
    if (FOnAfterSign.method.method != null) {
      FOnAfterSign.invoke(this, message);
    } 
  }

  /**
   * Runs the before-sign handler only when a method is assigned, so an unset event is a no-op.
   */
  public final void doBeforeSign(TElSignedCMSMessage message) {
    if (FOnBeforeSign.method.method != null) {
      FOnBeforeSign.invoke(this, message);
    } 
  }

  public TElCustomCertStorage getCertificates() {
    return FCertificates;
  }

  public byte[] getDefaultPolicy() {
    return FDefaultPolicy;
  }

  public boolean getIsAuthenticode() {
    return FIsAuthenticode;
  }

  public byte[] getMessageImprint() {
    return FMessageImprint;
  }

  /**
   * Returns a copy of the handler, so changing the returned object does not change what this
   * server runs; use setOnAfterSign to replace it.
   */
  public TSBTSPServerAfterSignEvent getOnAfterSign() {
    TSBTSPServerAfterSignEvent result = new TSBTSPServerAfterSignEvent();
    FOnAfterSign.fpcDeepCopy(result);
    return result;
  }

  /**
   * Returns a copy of the handler, so changing the returned object does not change what this
   * server runs; use setOnBeforeSign to replace it.
   */
  public TSBTSPServerBeforeSignEvent getOnBeforeSign() {
    TSBTSPServerBeforeSignEvent result = new TSBTSPServerBeforeSignEvent();
    FOnBeforeSign.fpcDeepCopy(result);
    return result;
  }

  public boolean getProduceTspTokenOnly() {
    return FProduceTspTokenOnly;
  }

  public TElServerTSPInfo getTSPInfo() {
    return FTSPInfo;
  }

  /**
   * Returns 0 when the request was understood and -1 when its structure did not match. The parsed
   * values are left in the fields that createReply reads, so this must run first. Exceptions that
   * defaultExceptionHandler marks for rethrow propagate; any other exception counts as a parse
   * error.
   */
  public final int processRequest(byte[] requestContent) {
    byte[] localRequest =  new byte[0];

    // The license check runs before any parsing and throws, rather than returning -1, when the
    // required package is not licensed.
    SBUtils.checkLicenseKey();

    if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))) {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }

    SBRandom.sbRndSeed(SBUtils.emptyArray());
    try {
      // The UTF-16 base64 form is tested before plain base64. The buffer starts at the input
      // length, which bounds the decoded size, and is then trimmed to the length the decoder
      // reports in tempSz.
      if (SBPEM.isBase64UnicodeSequence((byte[])requestContent, 0,
                                           requestContent != null ? requestContent.length : 0)) {
        localRequest = (byte[]) ArrayHelper.resizeArray(localRequest, new byte[requestContent!= null ? requestContent.length : 0], false, true);
        byte[][] pLocalRequest = new byte[1][];
        ArrayHelper.initByteArrays(pLocalRequest, 0);
        pLocalRequest[0] = localRequest;
        int[] tempSz = new int[1];
        tempSz[0] = (requestContent != null) ? requestContent.length : 0;
        SBEncoding.base64UnicodeDecode((byte[])requestContent, pLocalRequest, tempSz);
        localRequest = pLocalRequest[0];
        localRequest = (byte[]) ArrayHelper.resizeArray(localRequest, new byte[tempSz[0]], false, true);
      } 
      else if (SBPEM.isBase64Sequence((byte[])requestContent, 0, 
                                         (requestContent != null) ? requestContent.length : 0)) {
        localRequest = (byte[]) ArrayHelper.resizeArray(localRequest, new byte[requestContent!= null ? requestContent.length : 0], false, true);
        byte[][] pLocalRequest = new byte[1][];
        ArrayHelper.initByteArrays(pLocalRequest, 0);
        pLocalRequest[0] = localRequest;
        int[] tempSz = new int[1];
        tempSz[0] = (requestContent != null) ? requestContent.length : 0;
        SBEncoding.base64Decode(requestContent, pLocalRequest, tempSz);
        localRequest = pLocalRequest[0];
        localRequest = (byte[]) ArrayHelper.resizeArray(localRequest, new byte[tempSz[0]], false, true);
      } 
      else {
        localRequest = SBUtils.cloneArray(requestContent);
      }

      int status = 0;
      // Flags from a previous request are cleared so that a request without a nonce or certificate
      // request does not inherit them.
      FCertReq = false;
      FIncludeNonce = false;
      boolean errorOccured = false;

      try {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
          int loadResult;
          try {
            // A parse exception is turned into the same -1 result as a failed load, unless the
            // default handler asks for it to be rethrown.
            loadResult = tag.loadFromBufferSingle(localRequest);
          }
          catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
            loadResult = -1;
          }
          if (loadResult == -1) {
            errorOccured = true;
          } 
          else {
            if (tag.getCount() == 0) {
              errorOccured = true;
            } 
            else {
              TElASN1ConstrainedTag inst = (TElASN1ConstrainedTag) (tag.getField(0));
              // The request's outer element must be a constructed tag with at least two children;
              // both the standard and the Authenticode layouts need a second child.
              if ((inst == null) || (!inst.getIsConstrained()) || (inst.getCount() < 2)) {
                errorOccured = true;
              } 
              else {
                FIsAuthenticode = false;
                TElASN1SimpleTag tmp = (TElASN1SimpleTag) (inst.getField(0));
                // An OID first child equal to the Authenticode timestamp OID switches to the
                // Authenticode layout; any other first child is parsed as a standard request.
                if ((tmp != null) && (!tmp.getIsConstrained()) &&
                     (((int)tmp.getTagId() & 0xff) == 6) &&
                     (SBUtils.compareContent(tmp.getContent(), TByteArrayConst.assign_2(SBTSPCommon.SB_TSP_OID_AUTHENTICODE_TIMESTAMP)))) {
                  FIsAuthenticode = true;
                } 

                // we have at least two elements, so skip the checking of proper index
                if (!FIsAuthenticode) {
                  // A standard request must start with INTEGER version 1, followed by a
                  // constructed MessageImprint.
                  if ((tmp != null) && (!tmp.getIsConstrained()) &&
                       ((tmp.getTagId() & (int) 0xff) == 2) &&
                       (SBASN1Tree.asn1ReadInteger(tmp) == 1)) {
                    TElASN1ConstrainedTag imprintTag = (TElASN1ConstrainedTag) inst.getField(1);
                    if ((imprintTag != null) && (imprintTag.getIsConstrained())) {
                      FMessageImprint = (byte[]) ArrayHelper.resizeArray(FMessageImprint, new byte[0], false, true);
                      byte[][] pmi = new byte[1][];
                      ArrayHelper.initByteArrays(pmi, 0);
                      pmi[0] = FMessageImprint;
                      int[] sz = new int[1];
                      int[] needed = {0};
                      // first call only reports the required size
                      imprintTag.saveToBuffer(pmi, needed);
                      FMessageImprint = pmi[0];
                      sz[0] = needed[0];
                      // The first pass reported the size through needed; the buffer is sized to
                      // it, filled by the second pass, and trimmed to the size actually written.
                      FMessageImprint = (byte[]) ArrayHelper.resizeArray(FMessageImprint, new byte[needed[0]], false, true);
                      pmi = new byte[1][];
                      ArrayHelper.initByteArrays(pmi, 0);
                      pmi[0] = FMessageImprint;
                      imprintTag.saveToBuffer(pmi, sz);
                      FMessageImprint = pmi[0];
                      FMessageImprint = (byte[]) ArrayHelper.resizeArray(FMessageImprint, new byte[sz[0]], false, true);
                      // Inside the imprint, the first child must be a constructed algorithm
                      // identifier whose first child is an OID. That OID is mapped to a hash
                      // algorithm, and the value 65535 is treated as unrecognized.
                      TElASN1ConstrainedTag MITag = (TElASN1ConstrainedTag) imprintTag.getField(0);
                      if ((MITag == null) || (!MITag.getIsConstrained())) {
                        errorOccured = true;
                      } 
                      else {
                        TElASN1SimpleTag hashOID = (TElASN1SimpleTag) (MITag.getField(0));
                        if ((hashOID == null) || (hashOID.getIsConstrained()) ||
                             ((hashOID.getTagId() & (int) 0xff) != 6)) {
                          errorOccured = true;
                        } 
                        else {
                          FTSPInfo.FHashAlgorithm = SBConstants.getHashAlgorithmByOID(hashOID.getContent());
                          if (FTSPInfo.FHashAlgorithm == 65535) {
                            errorOccured = true;
                          }
                          else {
                            // The optional fields are read in order: policy OID, then nonce
                            // INTEGER, then BOOLEAN certificate request. For example, with no
                            // policy, field 2 is tested as a nonce and field 3 as the boolean;
                            // with a policy, the same checks shift to fields 3 and 4.
                            FReqPolicy = new byte[0];
                            TElASN1SimpleTag reqIndex = (TElASN1SimpleTag) inst.getField(2);
                            int nextIndex = 2;
                            if ((reqIndex != null) && (!reqIndex.getIsConstrained()) &&
                                 ((reqIndex.getTagId() & (int) 0xff) == 6)) {
                              FReqPolicy = SBASN1.writePrimitive((byte) 6,
                                                                 reqIndex.getContent());
                              reqIndex = (TElASN1SimpleTag) (inst.getField(3));
                              nextIndex = 3;
                            } 

                            if ((reqIndex != null) && (!reqIndex.getIsConstrained()) &&
                                 ((reqIndex.getTagId() & (int) 0xff) == 2)) {
                              FTSPInfo.setNonce(reqIndex.getContent());
                              FIncludeNonce = true;
                              reqIndex = (TElASN1SimpleTag) (inst.getField(nextIndex + 1));
                            } 

                            FCertReq = false;
                            if ((reqIndex != null) && (!reqIndex.getIsConstrained()) &&
                                 ((reqIndex.getTagId() & (int) 0xff) == 1)) {
                              Object objectRef = reqIndex;
                              // The boolean is read as an integer, and only a positive value turns
                              // FCertReq on.
                              if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (objectRef)) <= 0) {
                                FCertReq = false;
                              } 
                              else {
                                FCertReq = true;
                              } 
                            } 
                          } 
                        } 
                      } 
                    } 
                    else {
                      errorOccured = true;
                    } 
                  } 
                  else
                  {
                    errorOccured = true;
                  } 
                } 
                else
                { // FIsAuthenticode = TRUE
                  // The Authenticode layout is a second child whose first element is the PKCS7
                  // data OID and whose next element holds an OCTET STRING (tag 4); that string's
                  // content becomes the binary to sign.
                  inst = (TElASN1ConstrainedTag) inst.getField(1);
                  if ((inst == null) || (!inst.getIsConstrained())) {
                    errorOccured = true;
                  } 
                  else {
                    tmp = (TElASN1SimpleTag) (inst.getField(0));
                    if ((tmp == null) || (tmp.getIsConstrained()) ||
                         ((tmp.getTagId() & (int)0xff) != 6) ||
                         (!SBUtils.compareContent(tmp.getContent(), TByteArrayConst.assign_2(SBTSPCommon.SB_TSP_OID_PKCS7_DATA)))) {
                      errorOccured = true;
                    } 
                    else {
                      inst = (TElASN1ConstrainedTag) inst.getField(1);
                      if (inst == null) {
                        errorOccured = true;
                      } 
                      else {
                        tmp = (TElASN1SimpleTag) (inst.getField(0));
                        if ((tmp == null) || (tmp.getIsConstrained()) ||
                             ((tmp.getTagId() & (int) 0xff) != 4)) {
                          errorOccured = true;
                        } 
                        else {
                          FAuthenticodeBinary = tmp.getContent();
                        } 
                      } 
                    } 
                  } 
                } 

              } 
            } 
          } 
        } 
        finally {
          Object[] tagRef = {tag};
          SBUtils.freeAndNil(tagRef);
          tag = (TElASN1ConstrainedTag) tagRef[0];
        }
      } 
      catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
        errorOccured = true;
      } 

      // Every structural mismatch only sets the flag, so one -1 result covers all parse failures,
      // and the parsed fields may be partly updated.
      if (errorOccured) {
        status = -1;
      } 

      return status;
    } 
    finally {
      // The local request buffer is released on every exit, including when an exception is
      // rethrown.
      byte[][] localRequestRef = new byte[1][];
      ArrayHelper.initByteArrays(localRequestRef, 0);
      localRequestRef[0] = localRequest;
      SBUtils.releaseArray(localRequestRef);
    }
  }

  /**
   * Stores the reference without copying it, so later changes to the storage are seen by
   * createReply.
   */
  public final void setCertificates(TElCustomCertStorage value) {
    if (FCertificates != value) {
      FCertificates = value;
    } 
  }

  public final void setDefaultPolicy(byte[] value) {
    // Stores a copy, so later changes to the caller's array do not alter the default policy;
    // getDefaultPolicy, however, returns the stored array itself.
    FDefaultPolicy = SBUtils.cloneArray(value);
  }

  public void setOnAfterSign(TSBTSPServerAfterSignEvent value) {
    // Copies the given handler into the held event rather than keeping the caller's object.
    value.fpcDeepCopy(FOnAfterSign);
  }

  public void setOnBeforeSign(TSBTSPServerBeforeSignEvent value) {
    value.fpcDeepCopy(FOnBeforeSign);
  }

  public void setProduceTspTokenOnly(boolean value) {
    FProduceTspTokenOnly = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * Method pointer whose invoke casts the function's result to the server type; create uses it to
   * call the class factory chosen by its class argument.
   */
  public static final class CreateInstanceMethod extends MethodPointer {
    public CreateInstanceMethod() {
    }
    public CreateInstanceMethod(Object target, String methodName, Class[] params) {
      super(target, methodName, params);
    }
    public CreateInstanceMethod(ClassTypeDescriptor classType) {
      super(classType);
    }

    public final TElCustomTSPServer invoke() {
      return (TElCustomTSPServer) invokeObjectFunc(new Object[]{});
    }
  }
}
