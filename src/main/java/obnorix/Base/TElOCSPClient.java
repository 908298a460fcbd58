/*
 * Builds OCSP requests for every certificate in the cert storage, can sign them with a certificate
 * from the signing storage, and decodes and checks the replies. createRequest puts together the
 * request body from writeRequestorName, writeRequestList and writeExtensions, then adds the output
 * of doSignRequest when signing is on. processReply unwraps an OCSPResponse, which may be Base64,
 * down to its basic response, and collects the embedded certificates. It then calls
 * parseResponseData to fill status, time and reason arrays indexed like the cert storage, and
 * validateResponseSignature to check the responder's signature. The per-index getters read those
 * arrays, so they show the result of the most recent processReply call.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

/**
 * FRequestorName, FOnCertificateNeeded, FIncludeCertificates and getSigningCertStorage are used
 * but not declared here, so they come from the superclass chain.
 */
public class TElOCSPClient extends TElOCSPClass { 

	/**
	 * Returns false for any argument.
	 */
	public boolean supportsLocation(String param0)  {
		return false;    
	}

	/**
	 * Does no transport: the reply is set to an empty array and 0 is returned.
	 */
	public int performRequest(TElOCSPServerResultWithReply result)  {
		int Result = 0;    
		
		result.Reply = new byte[0];    
		return Result;    
	}
    
	/**
	 * Created by both constructors; processReply loads the whole decoded reply into it once the
	 * inner response bytes parse.
	 */
	protected TElOCSPResponse FResponse;
  
	protected String FURL;
  
	/**
	 * Filled by parseResponseData when the responder identifies itself by name rather than by key
	 * hash.
	 */
	protected TElRelativeDistinguishedName FServerName = new TElRelativeDistinguishedName();
  
	/**
	 * Holds the responder key hash from a by-key responder ID; parseResponseData empties it when
	 * the responder is identified by name.
	 */
	protected byte[] FServerCertKeyHash;
  
	/**
	 * The producedAt time of the last reply that parseResponseData got far enough to read.
	 */
	protected Date FReplyProducedAt;
  
	protected int FParseState;
  
	protected int FParseState2;
  
	protected int FNesting;
  
	/**
	 * FThisUpdate, FNextUpdate, FRevocationTime, FRevocationReason and FCertStatus are parallel
	 * arrays indexed by position in FCertStorage; processReply resizes them all to the storage
	 * count before parsing.
	 */
	protected Date[] FThisUpdate;
  
	protected Date[] FNextUpdate;
  
	protected Date[] FRevocationTime;
  
	protected int[] FRevocationReason;
  
	/**
	 * Per certificate: 0 for a good status tag, 1 for revoked, and 2 for the unknown tag, for a
	 * certificate no single response matched, or when no reply has been parsed.
	 */
	protected short[] FCertStatus;
  
	/**
	 * The first content byte of the reply's responseStatus; processReply sets it to 2 before
	 * parsing.
	 */
	protected short FRespStatus;
  
	/**
	 * Referenced, not owned: Destroy clears this reference and FCertStorage without freeing the
	 * storages.
	 */
	protected TElCustomCertStorage FIssuerCertStorage;
  
	protected TElCustomCertStorage FCertStorage;
  
	/**
	 * Owned by the client; processReply clears it each time and fills it only when
	 * parseResponseData succeeds; Destroy frees it.
	 */
	protected TElCustomCertStorage FReplyCertificates = new TElMemoryCertStorage(null);
  
	/**
	 * When non-empty, createRequest reserves a third slot and writeExtensions adds a nonce
	 * extension.
	 */
	protected byte[] FNonce;
  
	/**
	 * Copied from the nonce extension of the last parsed reply; it keeps its old value when a
	 * reply carries no nonce.
	 */
	protected byte[] FReplyNonce;
  
	/**
	 * Defaults to 32767, which adjustSignatureAlgorithm replaces with a value chosen from the
	 * signer's key type.
	 */
	protected int FSignatureAlgorithm;
  
	/**
	 * Bit mask tested against SBOCSPClient.ocoIncludeVersion and
	 * SBOCSPClient.ocoIncludeSupportedResponseTypes when the request is built.
	 */
	protected int FOptions;
  
	protected boolean FIncludeSignature = false;
  
	/**
	 * Used for the CertID hashes in writeRequestList and, for RSA signers, when the signature
	 * algorithm is chosen automatically.
	 */
	protected int FHashAlgorithm;
  
	protected int FParseCert;
  
	/**
	 * Asked for the responder certificate in parseResponseData when neither the reply's
	 * certificates nor the issuer storage contain it; the accessors deep-copy into and out of this
	 * holder.
	 */
	protected TSBCMSCertificateNeededEvent FOnCertificateNeededEx = new TSBCMSCertificateNeededEvent();
  
	/**
	 * Returns FSignatureAlgorithm unchanged unless it is 32767; in that case the value depends on
	 * the key class. RSA gives 11 when the key format ordinal is 2. Otherwise RSA gives 3 when the
	 * hash is 28929, or the algorithm paired with 29697 and the configured hash. DSA gives 5,
	 * ElGamal 14, EC 15, and any other key type keeps 32767. For example, a DSA signer with the
	 * default setting yields 5.
	 */
	public static final int adjustSignatureAlgorithm(DoSignRequestVars _v)  {
		int Result = 0;
    int SignatureAlgorithm = 0;
    
		SignatureAlgorithm = _v.self.FSignatureAlgorithm;
    if (SignatureAlgorithm == 32767) {
      // The else branches after this RSA test belong to the outer instanceof chain, so a non-RSA
      // key falls through to the DSA, ElGamal and EC checks.
      if (_v.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial)
        if (((TElRSAKeyMaterial)(_v.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2)
          if (_v.self.FHashAlgorithm != 28929) SignatureAlgorithm = (SBConstants.getCertAlgorithmFromNormalizedAlgorithms(29697, _v.self.FHashAlgorithm)); else SignatureAlgorithm = 3; else SignatureAlgorithm = 11;
      else if (_v.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial) SignatureAlgorithm = 5; else if (_v.Cert.getKeyMaterial() instanceof TElElGamalKeyMaterial) SignatureAlgorithm = 14; else if (_v.Cert.getKeyMaterial() instanceof TElECKeyMaterial) SignatureAlgorithm = 15; else SignatureAlgorithm = 32767;
    };
    Result = SignatureAlgorithm;
		return Result;
	}

  /**
   * Carries the client and the chosen signing certificate from doSignRequest into
   * adjustSignatureAlgorithm.
   */
  static final class DoSignRequestVars { 
    TElOCSPClient self = null;
    TElX509Certificate Cert = null;
  }

  /**
   * Signs the encoded tbsRequest and returns the DER bytes of a [0]-tagged Signature sequence:
   * algorithm identifier, BIT STRING signature and, when enabled, a [0] list of certificates.
   * Returns an empty array when no certificate in the signing storage has a private key.
   */
  public final byte[] doSignRequest(byte[] tbsRequest)  {
		byte[] Result = new byte[0];
    DoSignRequestVars _v = new DoSignRequestVars();
    TElASN1ConstrainedTag r = null;
    TElASN1ConstrainedTag seq = null;
    TElASN1ConstrainedTag algId = null;
    byte[] sig = new byte[0];
    byte[] parameters = new byte[0];
    byte[] enc = new byte[0];
    byte[] buf = new byte[0];
    int A = 0;
    int I = 0;
    byte[][] _parameters2 = new byte[0][];
    byte[][] _enc1;
    int[] _size2;
    _v.self = this;
    _v.Cert = null;
    // The first certificate in storage order that reports a private key becomes the signer; later
    // ones are ignored for signing.
    for (I = 0; I <= getSigningCertStorage().getCount() - 1; I++) {
      if (_v.self.getSigningCertStorage().getCertificate(I).getPrivateKeyExists()) {
        _v.Cert = _v.self.getSigningCertStorage().getCertificate(I);
        break;
      };
    }
    if (_v.Cert == null) //means Cert not found in SignerStorage
    {
      Result = SBUtils.emptyArray();
      return Result;
    };
    r = TElASN1ConstrainedTag.createInstance();
    try {
      // 160 is the context-specific constructed tag [0], which wraps the Signature sequence in the
      // OCSPRequest.
      r.setTagId((byte) 160);
      seq = (TElASN1ConstrainedTag)(r.getField(r.addField(true)));
      seq.setTagId((byte) 48);
      algId = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
      A = adjustSignatureAlgorithm(_v);
      // DSA signers get their p, q and g written as a SEQUENCE of three INTEGERs as algorithm
      // parameters. For other keys the parameters are empty, except for algorithm 11, which gets
      // the RSA key's PSS settings.
      if (!(_v.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
        if (A != 11) parameters = SBUtils.emptyArray(); else parameters = TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, ((TElRSAKeyMaterial)(_v.Cert.getKeyMaterial())).getHashAlgorithm(), ((TElRSAKeyMaterial)(_v.Cert.getKeyMaterial())).getSaltSize(), ((TElRSAKeyMaterial)(_v.Cert.getKeyMaterial())).getMGFAlgorithm(), ((TElRSAKeyMaterial)(_v.Cert.getKeyMaterial())).getTrailerField());
      } else {
        _parameters2 = new byte[3][];
        _parameters2[0] = SBASN1.writeInteger(((TElDSAKeyMaterial)(_v.Cert.getKeyMaterial())).getP(), (byte) 2);
        _parameters2[1] = SBASN1.writeInteger(((TElDSAKeyMaterial)(_v.Cert.getKeyMaterial())).getQ(), (byte) 2);
        _parameters2[2] = SBASN1.writeInteger(((TElDSAKeyMaterial)(_v.Cert.getKeyMaterial())).getG(), (byte) 2);
        parameters = SBASN1.writeArraySequence(_parameters2);
        byte[][] _parP = new byte[][] { _parameters2[0] };
        byte[][] _parQ = new byte[][] { _parameters2[1] };
        byte[][] _parG = new byte[][] { _parameters2[2] };
        SBUtils.releaseArrays(_parP, _parQ, _parG);
        _parameters2[0] = _parP[0];
        _parameters2[1] = _parQ[0];
        _parameters2[2] = _parG[0];
      };
      SBPKCS7Utils.saveAlgorithmIdentifier(algId, SBConstants.getOIDByAlgorithm(A), parameters, (byte) 0, true);
      // The leading 0 byte is the BIT STRING "unused bits" count, so the signature bytes follow it
      // directly.
      sig = SBBufferUtils.sbConcatArrays((byte) 0, SBOCSPClient.calculateSignature(tbsRequest, A, _v.Cert));
      TElASN1SimpleTag sigField = (TElASN1SimpleTag)(seq.getField(seq.addField(false)));
      sigField.setTagId((byte) 3);
      sigField.setContent(sig);
      // Every certificate in the signing storage is embedded, not only the signer. _v.Cert is
      // reused as the loop variable here because the signature is already computed.
      if (_v.self.getIncludeCertificates()) {
        TElASN1ConstrainedTag certsTag = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
        certsTag.setTagId((byte) 160);
        TElASN1ConstrainedTag certList = (TElASN1ConstrainedTag)(certsTag.getField(certsTag.addField(true)));
        certList.setTagId((byte) 48);
        for (I = 0; I <= _v.self.getSigningCertStorage().getCount() - 1; I++) {
          _v.Cert = _v.self.getSigningCertStorage().getCertificate(I);
          TElASN1SimpleTag tag = (TElASN1SimpleTag)(certList.getField(certList.addField(false)));
          // The content is already a complete DER certificate, so the tag must not add its own
          // header around it.
          tag.setWriteHeader(false);
          // the first call only reports the required size
          _enc1 = new byte[][] { enc };
          _size2 = new int[] { 0 };
          _v.Cert.saveToBuffer(_enc1, _size2);
          enc = (byte[]) ArrayHelper.setLength(_enc1[0], new byte[_size2[0]], false, true);
          // The second call writes into a buffer of the size the first call reported, and the
          // result is then trimmed to the final size.
          _enc1 = new byte[][] { enc };
          _size2 = new int[] { _size2[0] };
          _v.Cert.saveToBuffer(_enc1, _size2);
          enc = (byte[]) ArrayHelper.setLength(_enc1[0], new byte[_size2[0]], false, true);
          tag.setContent(SBBufferUtils.cloneArray(enc));
        };
      };
      // The same two-pass pattern as for the certificates: first get the size of the whole [0]
      // structure, then encode it.
      _enc1 = new byte[][] { buf };
      _size2 = new int[] { 0 };
      r.saveToBuffer(_enc1, _size2);
      buf = (byte[]) ArrayHelper.setLength(_enc1[0], new byte[_size2[0]], false, true);
      _enc1 = new byte[][] { buf };
      _size2 = new int[] { _size2[0] };
      r.saveToBuffer(_enc1, _size2);
      Result = (byte[]) ArrayHelper.setLength(_enc1[0], new byte[_size2[0]], false, true);
    } finally {
      Object[] _r = { r };
      SBUtils.freeAndNil(_r);
    };
		return Result;
	}

	/**
	 * Fills Request.Value with the DER OCSPRequest and returns 0, or returns an error code from
	 * writeRequestList. Code 79873 is returned with an empty Value when the cert or issuer storage
	 * is missing or empty, or when a signature is wanted but there are no signing certificates.
	 */
	public final int createRequest(TElOCSPClientRequest Request)  {
		int Result = 0;
    
    int err = 0;
    byte[] tbsData = new byte[0];
    byte[][] _tbsRequest1 = new byte[0][];
    byte[][] _value2 = new byte[0][];
    byte[][] _signed3 = new byte[0][];
    if ((getCertStorage() == null) || (getCertStorage().getCount() == 0) || (getIssuerCertStorage() == null) || (getIssuerCertStorage().getCount() == 0) || (getIncludeSignature() && (getSigningCertStorage() == null || getSigningCertStorage().getCount() == 0))) {
      Request.Value = new byte[0];
      Result = 79873;
      return Result;
    };
    // Seeds the library's random generator, using an empty array as the seed input, before the
    // request is built.
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    // The TBSRequest slots are: version or requestor name, request list, and extensions. The third
    // slot is allocated only when a nonce is set or the supported-response-types option is on; for
    // example, a 16-byte nonce with FOptions 0 gives 3 slots.
    _value2 = new byte[((FNonce != null && FNonce.length > 0) || (SBOCSPClient.ocoIncludeSupportedResponseTypes & FOptions) == SBOCSPClient.ocoIncludeSupportedResponseTypes) ? 3 : 2][];
    ArrayHelper.initArrays(_value2, 0);
    // The explicit [0] version INTEGER 0 goes into slot 0; a non-empty requestor name then writes
    // slot 0 as well.
    if ((SBOCSPClient.ocoIncludeVersion & FOptions) == SBOCSPClient.ocoIncludeVersion) _value2[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0, (byte) 2));
    if (!FRequestorName.getIsEmpty()) _value2[0] = writeRequestorName();
    _tbsRequest1 = new byte[1][];
    _tbsRequest1[0] = tbsData;
    // writeRequestList returns its sequence through the one-element array; a non-zero code, such
    // as a missing issuer, stops the build before any further encoding.
    err = writeRequestList(_tbsRequest1);
    tbsData = _tbsRequest1[0];
    if (err != 0) {
      Result = err;
      return Result;
    };
    _value2[1] = tbsData;
    tbsData = writeExtensions();
    // 162 is the [2] tag that wraps requestExtensions; an empty extension list leaves slot 2 as
    // initialized.
    if ((tbsData != null) && (tbsData.length > 0)) _value2[2] = SBASN1.writePrimitive((byte) 162, tbsData);
    tbsData = SBASN1.writeArraySequence(_value2);
    // _value2 is reused for the outer OCSPRequest: slot 0 holds the TBSRequest, and slot 1 is
    // reserved for the optional signature only when signing is on and a signing storage exists.
    _signed3 = new byte[((getIncludeSignature() && (getSigningCertStorage() != null)) ? 2 : 1)][];
    ArrayHelper.initArrays(_signed3, 0);
    _value2 = (byte[][]) ArrayHelper.setLength(_value2, _signed3, false, true);
    _value2[0] = tbsData;
    if (getIncludeSignature() && (getSigningCertStorage() != null)) {
      // doSignRequest returns an empty array when no signer has a private key; slot 1 then stays
      // as initialized instead of taking the empty result.
      tbsData = doSignRequest(tbsData);
      if ((tbsData != null) && (tbsData.length > 0)) _value2[1] = tbsData;
    };
    Request.Value = SBASN1.writeArraySequence(_value2);
		return Result;
	}

	public TElCustomCertStorage getCertStorage()  {
		TElCustomCertStorage Result = null;
    
    Result = FCertStorage;    
		return Result;
	}

  /**
   * A negative index, an index past the array, or a call before any processReply returns 2.
   */
  public final short getCertStatus(int index)  {
		short Result = 0;
    if ((index < 0) || (index >= (FCertStatus != null ? FCertStatus.length : 0))) Result = 2; else Result = FCertStatus[index];
		return Result;
	}

  /**
   * The stored reason is read only when the status is 1 (revoked); every other status, including
   * an out-of-range index, returns 1.
   */
  public final int getRevocationReason(int index)  {
		int Result = 0;
    if (getCertStatus(index) == 1) Result = (FRevocationReason[index]); else Result = 1;
		return Result;
	}

	/**
	 * Parses the encoded ResponseData produced by processReply. It stores producedAt, the
	 * responder ID and nonce, and the per-certificate status, times and reason, and puts the
	 * responder certificate into certificates[0]. It returns true only when the structure is
	 * complete and any extensions field holds exactly one SEQUENCE. A malformed [1] wrapper leaves
	 * the internal result at 2 and gives false.
	 */
	public final boolean parseResponseData(byte[] data, TElCustomCertStorage storage, TElX509Certificate[] certificates)  {
		int Result = 2;
    byte[] extOid = new byte[0];
    byte[] extValue = new byte[0];
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    try {
      boolean loaded;
      try {
        loaded = tag.loadFromBuffer(data);
      } catch (Exception e) {
        // defaultExceptionHandler decides whether a parse exception is rethrown; when it is not,
        // the data is treated as invalid.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
        return false;
      }
      if (!loaded || tag.getCount() == 0) return false;
      // Field 0 of the loaded tree is the ResponseData SEQUENCE itself.
      TElASN1ConstrainedTag respData = (TElASN1ConstrainedTag)(tag.getField(0));
      if (respData.getCount() < 1) return false;
      // the explicitly tagged version field is optional
      int idx;
      // idx is the position of responderID; later fields are read at idx+1 (producedAt), idx+2
      // (responses) and idx+3 (extensions). For example, with a version present, the responses are
      // field 3.
      if (!respData.getField(0).checkType((byte) 160, true)) {
        idx = 0;
      } else {
        TElASN1ConstrainedTag version = (TElASN1ConstrainedTag)(respData.getField(0));
        // A version, when present, must be a single INTEGER equal to 0.
        if ((version.getCount() != 1) || !version.getField(0).checkType((byte) 2, false) || (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(version.getField(0))) != 0)) return false;
        idx = 1;
      };
      if (respData.getCount() <= idx) return false;
      TElASN1ConstrainedTag responderId = (TElASN1ConstrainedTag)(respData.getField(idx));
      if (responderId.getCount() < 1) return false;
      TElCertificateLookup lookup = new TElCertificateLookup(null);
      try {
        TElASN1CustomTag id = responderId.getField(0);
        // A primitive responder ID is the key hash (byKey): the certificate is then looked up by
        // public key hash with hash algorithm 28929 and criteria 2048. A constructed one is a name
        // (byName), looked up by subject RDN with criteria 2.
        if (!id.getIsConstrained()) {
          FServerCertKeyHash = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(id)).getContent());
          lookup.setPublicKeyHash(FServerCertKeyHash);
          lookup.setPublicKeyHashAlgorithm(28929);
          lookup.setCriteria(2048);
        } else {
          FServerCertKeyHash = SBUtils.emptyArray();
          TElASN1ConstrainedTag nameTag = (TElASN1ConstrainedTag)(id);
          if (!nameTag.getIsConstrained()) return false;
          FServerName.loadFromTag(nameTag, false);
          lookup.getSubjectRDN().assign(FServerName);
          lookup.setCriteria(2);
        };
        lookup.setOptions((short) 3);
        // Search order for the responder certificate: certificates embedded in the reply, then the
        // issuer storage, then the FOnCertificateNeededEx handler.
        int found = storage.findFirst(lookup);
        if (found == -1) {
          found = getIssuerCertStorage().findFirst(lookup);
          if (found != -1) certificates[0] = getIssuerCertStorage().getCertificate(found);
        } else {
          certificates[0] = storage.getCertificate(found);
        };
        if (certificates[0] == null) {
          TSBCMSCertificateNeededEvent event = FOnCertificateNeededEx;
          if (event.method.method != null) certificates[0] = event.invoke(this, lookup);
        };
      } finally {
        Object[] _lookup = { lookup };
        SBUtils.freeAndNil(_lookup);
      };
      // producedAt must be a GeneralizedTime (tag 24) directly after the responder ID.
      if (!((respData.getCount() > idx + 1) && respData.getField(idx + 1).checkType((byte) 24, false))) return false;
      FReplyProducedAt = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(respData.getField(idx + 1))).getContent()));
      if (!((respData.getCount() > idx + 2) && respData.getField(idx + 2).checkType((byte) 48, true))) return false;
      TElASN1ConstrainedTag responses = (TElASN1ConstrainedTag)(respData.getField(idx + 2));
      // Every status is set to 2 first, so a certificate that no single response matches reads as
      // 2 afterwards.
      for (int k = 0; k <= FCertStorage.getCount() - 1; k++) FCertStatus[k] = 2;
      for (int j = 0; j <= responses.getCount() - 1; j++) {
        TElASN1ConstrainedTag single = (TElASN1ConstrainedTag)(responses.getField(j));
        if ((single == null) || !single.getIsConstrained()) return false;
        if (single.getCount() < 3) return false;
        TElASN1ConstrainedTag certId = (TElASN1ConstrainedTag)(single.getField(0));
        if ((certId == null) || !certId.getIsConstrained() || (certId.getCount() < 4)) return false;
        TElASN1ConstrainedTag hashAlg = (TElASN1ConstrainedTag)(certId.getField(0));
        if ((hashAlg == null) || !hashAlg.getIsConstrained() || (hashAlg.getCount() < 1)) return false;
        byte[] hashAlgOid = ((TElASN1SimpleTag)(hashAlg.getField(0))).getContent();
        int certIndex = -1;
        // A single response is matched to a storage certificate by serial number and by the
        // issuer-name hash recomputed with the hash algorithm OID the responder used; the first
        // match wins.
        for (int k = 0; k <= FCertStorage.getCount() - 1; k++) {
          if (SBX509.serialNumberCorresponds(FCertStorage.getCertificate(k), ((TElASN1SimpleTag)(certId.getField(3))).getContent())
              && SBBufferUtils.compareMem(((TElASN1SimpleTag)(certId.getField(1))).getContent(), SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(k), hashAlgOid))) {
            certIndex = k;
            break;
          };
        }
        // Responses for certificates not in the storage are skipped without failing the whole
        // parse.
        if (certIndex == -1) {
          Result = 2;
          continue;
        };
        // A matched entry is reset to Date(0) times, reason 0 and status 0 before the status field
        // is read, so values from an earlier reply cannot remain.
        FThisUpdate[certIndex] = new Date(0L);
        FNextUpdate[certIndex] = new Date(0L);
        FRevocationTime[certIndex] = new Date(0L);
        FRevocationReason[certIndex] = 0;
        FCertStatus[certIndex] = 0;
        TElASN1CustomTag statusTag = single.getField(1);
        // The tag byte is masked to an unsigned value: 0x80 is primitive [0] good, 0x81 or 0xA1 is
        // [1] revoked, and 0x82 or 0xA2 is [2] unknown.
        int statusId = statusTag.getTagId() & 0xff;
        if (statusId == 0x80) {
          FCertStatus[certIndex] = 0;
        } else if ((statusId == 0x82) || (statusId == 0xA2)) {
          FCertStatus[certIndex] = 2;
        } else if ((statusId == 0x81) || (statusId == 0xA1)) {
          FCertStatus[certIndex] = 1;
          if (statusTag.getIsConstrained()) {
            TElASN1ConstrainedTag revoked = (TElASN1ConstrainedTag)(statusTag);
            // A constructed revoked status carries revocationTime first, stored only when it is a
            // GeneralizedTime.
            TElASN1SimpleTag timeTag = (TElASN1SimpleTag)(revoked.getField(0));
            if ((timeTag != null) && ((timeTag.getTagId() & 0xff) == 24)) FRevocationTime[certIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(timeTag.getContent()));
            // The optional revocation reason is an [0] wrapper holding exactly one ENUMERATED (tag
            // 10), converted with enumToReasonFlag before it is stored.
            if ((revoked.getCount() >= 2) && revoked.getField(1).checkType((byte) 160, true)
                && (((TElASN1ConstrainedTag)(revoked.getField(1))).getCount() == 1)
                && ((TElASN1ConstrainedTag)(revoked.getField(1))).getField(0).checkType((byte) 10, false)) {
              TElASN1SimpleTag reasonTag = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)(revoked.getField(1))).getField(0));
              if (reasonTag != null) {
                byte[] reason = reasonTag.getContent();
                if ((reason != null) && (reason.length > 0)) FRevocationReason[certIndex] = SBOCSPCommon.enumToReasonFlag(SBASN1Tree.asn1ReadInteger(reasonTag));
              };
            };
          };
        };
        Result = 2;
        TElASN1SimpleTag thisUpdate = (TElASN1SimpleTag)(single.getField(2));
        // thisUpdate is required for every matched response; a missing or non-GeneralizedTime
        // value rejects the whole reply.
        if ((thisUpdate == null) || ((thisUpdate.getTagId() & 0xff) != 24)) return false;
        FThisUpdate[certIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(thisUpdate.getContent()));
        // nextUpdate is optional and [0]-wrapped; when absent, getNextUpdate returns Date(0) for
        // that index.
        if (single.getCount() > 3) {
          TElASN1CustomTag nextUpdate = single.getField(3);
          if (nextUpdate.checkType((byte) 160, true) && (((TElASN1ConstrainedTag)(nextUpdate)).getCount() == 1)) {
            TElASN1CustomTag nextTime = ((TElASN1ConstrainedTag)(nextUpdate)).getField(0);
            if (nextTime.checkType((byte) 24, false)) FNextUpdate[certIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(nextTime)).getContent()));
          };
        };
      }
      // responseExtensions use tag [1] (161); when the field is absent, parsing succeeds.
      if ((respData.getCount() > idx + 3) && respData.getField(idx + 3).checkType((byte) 161, true)) {
        TElASN1ConstrainedTag extWrap = (TElASN1ConstrainedTag)(respData.getField(idx + 3));
        if ((extWrap.getCount() == 1) && extWrap.getField(0).checkType((byte) 48, true)) {
          TElASN1ConstrainedTag exts = (TElASN1ConstrainedTag)(extWrap.getField(0));
          for (int m = 0; m <= exts.getCount() - 1; m++) {
            if (exts.getField(m).checkType((byte) 48, true)) {
              TElASN1ConstrainedTag ext = (TElASN1ConstrainedTag)(exts.getField(m));
              int p = 0;
              // Within each Extension the extnID OID is read first, an optional BOOLEAN critical
              // flag is skipped, and the OCTET STRING value follows; p tracks the position of the
              // next field.
              if ((ext.getCount() > 0) && ext.getField(0).checkType((byte) 6, false)) {
                extOid = ((TElASN1SimpleTag)(ext.getField(0))).getContent();
                p = 1;
              };
              // skip the optional "critical" flag
              if ((ext.getCount() > p) && ext.getField(p).checkType((byte) 1, false)) p++;
              if ((ext.getCount() > p) && ext.getField(p).checkType((byte) 4, false)) extValue = ((TElASN1SimpleTag)(ext.getField(p))).getContent();
              // Only the nonce extension is kept, copied so the reply tree can be freed.
              if (SBBufferUtils.compareContent(extOid, SBOCSPCommon.SB_OCSP_OID_NONCE)) FReplyNonce = SBBufferUtils.cloneArray(extValue);
            };
          }
          Result = 0;
        };
      } else {
        Result = 0;
      };
    } finally {
      Object[] _tag = { tag };
      SBUtils.freeAndNil(_tag);
    };
		return Result == 0;
	}

 	/**
 	 * Decodes a raw or Base64 reply and returns 0 on success. It returns 79875 for empty or
 	 * malformed outer data, 79873 when the cert storage is empty, 79881 for a malformed or
 	 * unparsable basic response, and 79879 when the signature check fails. error.Value receives
 	 * the response status on success, or when a non-successful status comes without response
 	 * bytes.
 	 */
 	public final int processReply(byte[] data, TElOCSPServerErrorParam error)  {
		int Result = 0;
    byte[] fbuf = data;
    int flen = data != null ? data.length : 0;
    byte[] reply = new byte[0];
    byte[] sigalg = new byte[0];
    byte[] sigdata = new byte[0];
    byte[] sigparams = new byte[0];
    byte[] certdata = new byte[0];
    byte[][] _fbuf1 = new byte[0][];
    int[] _flen2 = new int[0];
    TElASN1ConstrainedTag r = null;
    TElASN1ConstrainedTag r1 = null;
    TElASN1ConstrainedTag r2 = null;
    TElMemoryCertStorage serverCertStore = null;
    TElASN1ConstrainedTag response = null;
    TElX509Certificate serverCert = null;
    int avail = 0;
    // Base64 in Unicode form is tested before plain Base64. The decode buffer has the input
    // length, flen passes that capacity in, and the buffer is then cut to the decoded length.
    if (SBPEM.isBase64UnicodeSequence(data, 0, data != null ? data.length : 0)) {
      _fbuf1 = new byte[][] { new byte[data != null ? data.length : 0] };
      _flen2 = new int[] { flen };
      SBEncoding.base64UnicodeDecode(data, _fbuf1, _flen2);
      fbuf = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
    } else if (SBPEM.isBase64Sequence(data, 0, data != null ? data.length : 0)) {
      _fbuf1 = new byte[][] { new byte[data != null ? data.length : 0] };
      _flen2 = new int[] { flen };
      SBEncoding.base64Decode(data, _fbuf1, _flen2);
      fbuf = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
    };
    Result = 79875;
    if ((fbuf == null) || (fbuf.length == 0)) {
      return Result;
    };
    // An empty storage sets code 79873 but does not stop processing, so the status arrays are
    // sized to 0 and the reply is still parsed.
    if (getCertStorage() != null && getCertStorage().getCount() != 0) {
      avail = getCertStorage().getCount();
    } else {
      Result = 79873;
      avail = 0;
    };
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    FReplyCertificates.clear();
    // The result arrays are resized to the storage count here, before parsing, so that indices in
    // parseResponseData line up with storage positions.
    FThisUpdate = (Date[]) ArrayHelper.setLength(FThisUpdate, new Date[avail], false, true);
    FNextUpdate = (Date[]) ArrayHelper.setLength(FNextUpdate, new Date[avail], false, true);
    FRevocationTime = (Date[]) ArrayHelper.setLength(FRevocationTime, new Date[avail], false, true);
    FRevocationReason = (int[]) ArrayHelper.setLength(FRevocationReason, new int[avail], false, true);
    FCertStatus = (short[]) ArrayHelper.setLength(FCertStatus, new short[avail], false, true);
    FRespStatus = 2;
    r = TElASN1ConstrainedTag.createInstance();
    try {
      int loaded;
      try {
        // loadFromBufferSingle returns -1 on failure; field 0 of the result is the OCSPResponse
        // SEQUENCE.
        loaded = r.loadFromBufferSingle(fbuf);
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
        return Result;
      }
      if ((loaded == -1) || (r.getCount() == 0)) {
        return Result;
      };
      response = (TElASN1ConstrainedTag)(r.getField(0));
      if (response == null || response.getCount() < 1) {
        return Result;
      };
      TElASN1SimpleTag statusTag = (TElASN1SimpleTag)(response.getField(0));
      if ((statusTag == null) || (statusTag.getContent() == null) || (statusTag.getContent().length == 0)) {
        return Result;
      };
      // Only the first content byte of responseStatus is kept, which covers the small enumerated
      // status values.
      FRespStatus = (short)(statusTag.getContent()[0] & 0xff);
      r1 = (TElASN1ConstrainedTag)(response.getField(1));
      if ((r1 == null) || (r1.getCount() < 1)) {
        // no response bytes: only a non-successful status can be reported
        if (FRespStatus != 0) {
          error.Value = FRespStatus;
          Result = 0;
        };
        return Result;
      };
      // ResponseBytes is accepted only when responseType is the basic OCSP response OID; its
      // response OCTET STRING content is copied before the tree is freed.
      r1 = (TElASN1ConstrainedTag)(r1.getField(0));
      if ((r1 == null) || (r1.getCount() < 1)) {
        return Result;
      };
      TElASN1SimpleTag typeTag = (TElASN1SimpleTag)(r1.getField(0));
      if ((typeTag == null) || (typeTag.getContent() == null) || (typeTag.getContent().length == 0) || !(SBBufferUtils.compareMem(typeTag.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data))) {
        return Result;
      };
      TElASN1SimpleTag bytesTag = (TElASN1SimpleTag)(r1.getField(1));
      if ((bytesTag == null) || (bytesTag.getContent() == null) || (bytesTag.getContent().length == 0)) {
        return Result;
      };
      reply = new byte[bytesTag.getContent().length];
      SBBufferUtils.sbMove(bytesTag.getContent(), 0, reply, 0, bytesTag.getContent().length);
    } finally {
      Object[] _r = { r };
      SBUtils.freeAndNil(_r);
    };
    // Temporary store for certificates embedded in the reply; they are exported to
    // FReplyCertificates only when parsing succeeds, and the store is always freed.
    serverCertStore = new TElMemoryCertStorage(null);
    try {
      r = TElASN1ConstrainedTag.createInstance();
      try {
        boolean loaded;
        try {
          loaded = r.loadFromBuffer(reply);
        } catch (Exception e) {
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
          loaded = false;
        }
        if (!loaded) {
          return Result;
        };
        // FResponse is loaded with the whole decoded reply only after the inner basic response
        // bytes parse.
        FResponse.load(fbuf, 0, fbuf != null ? fbuf.length : 0);
        if (r.getCount() == 0) {
          return Result;
        };
        // From here on, structural failures in the basic response report 79881 instead of 79875.
        Result = 79881;
        // The basic response fields are read in order: tbsResponseData, signatureAlgorithm,
        // signature BIT STRING, and optional [0] certificates.
        TElASN1ConstrainedTag basic = (TElASN1ConstrainedTag)(r.getField(0));
        if ((basic == null) || (basic.getCount() < 1) || !(basic.getField(0).checkType((byte) 48, true))) {
          return Result;
        };
        TElASN1CustomTag tbs = (TElASN1ConstrainedTag)(basic.getField(0));
        if (tbs == null) {
          return Result;
        };
        // tbsResponseData is encoded again with the two-pass size-then-write pattern; these bytes
        // are both what parseResponseData reads and what the signature is checked over.
        _fbuf1 = new byte[][] { new byte[0] };
        _flen2 = new int[] { 0 };
        tbs.saveToBuffer(_fbuf1, _flen2);
        reply = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
        _fbuf1 = new byte[][] { reply };
        _flen2 = new int[] { _flen2[0] };
        tbs.saveToBuffer(_fbuf1, _flen2);
        reply = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
        if (!(basic.getField(1).checkType((byte) 48, true))) {
          return Result;
        };
        r1 = (TElASN1ConstrainedTag)(basic.getField(1));
        if ((r1 == null) || (r1.getCount() < 1) || (r1.getField(0).getIsConstrained()))
        {
          return Result;
        };
        TElASN1SimpleTag algOid = (TElASN1SimpleTag)(r1.getField(0));
        if ((algOid == null) || (algOid.getContent() == null) || (algOid.getContent().length == 0)) {
          return Result;
        };
        sigalg = new byte[algOid.getContent().length];
        SBBufferUtils.sbMove(algOid.getContent(), 0, sigalg, 0, algOid.getContent().length);
        sigparams = (new byte[0]);
        // Primitive algorithm parameters are copied only when their content is non-empty, so an
        // empty primitive such as NULL leaves sigparams empty. Constructed parameters are encoded
        // again as a whole.
        if (r1.getCount() > 1) {
          if (!r1.getField(1).getIsConstrained()) {
            TElASN1SimpleTag paramTag = (TElASN1SimpleTag)(r1.getField(1));
            if ((paramTag != null) && (paramTag.getContent() != null) && (paramTag.getContent().length != 0)) {
              sigparams = new byte[paramTag.getContent().length];
              SBBufferUtils.sbMove(paramTag.getContent(), 0, sigparams, 0, paramTag.getContent().length);
            };
          } else {
            r2 = (TElASN1ConstrainedTag)(r1.getField(1));
            if ((r2 != null) && (r2.getCount() != 0)) {
              _fbuf1 = new byte[][] { sigparams };
              _flen2 = new int[] { 0 };
              r2.saveToBuffer(_fbuf1, _flen2);
              sigparams = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
              _fbuf1 = new byte[][] { sigparams };
              _flen2 = new int[] { _flen2[0] };
              r2.saveToBuffer(_fbuf1, _flen2);
              sigparams = _fbuf1[0];
            };
          };
        };
        if (!(basic.getField(2).checkType((byte) 3, false))) {
          return Result;
        };
        TElASN1SimpleTag sigTag = (TElASN1SimpleTag)(basic.getField(2));
        if ((sigTag == null) || (sigTag.getContent() == null) || (sigTag.getContent().length == 0)) {
          return Result;
        };
        // skip the leading "unused bits" byte of the BIT STRING
        sigdata = new byte[sigTag.getContent().length - 1];
        SBBufferUtils.sbMove(sigTag.getContent(), 1, sigdata, 0, sigTag.getContent().length - 1);
        // A fourth field must be a constructed wrapper holding a SEQUENCE of certificates; each
        // one is encoded again and loaded into one reusable certificate object before being added
        // to the store.
        if (basic.getCount() > 3) {
          if (!basic.getField(3).getIsConstrained()) {
            return Result;
          };
          r1 = (TElASN1ConstrainedTag)(basic.getField(3));
          if ((r1 == null) || (r1.getCount() < 1) || !(((TElASN1ConstrainedTag)(r1.getField(0))).checkType((byte) 48, true)))
          {
            return Result;
          };
          r1 = (TElASN1ConstrainedTag)(r1.getField(0));
          if ((r1 == null) || (r1.getCount() < 1)) {
            return Result;
          };
          TElX509Certificate cert = new TElX509Certificate(null);
          try {
            for (int i = 0; i <= r1.getCount() - 1; i++) {
              TElASN1CustomTag certTag = r1.getField(i);
              _fbuf1 = new byte[][] { new byte[0] };
              _flen2 = new int[] { 0 };
              certTag.saveToBuffer(_fbuf1, _flen2);
              certdata = (byte[]) ArrayHelper.setLength(_fbuf1[0], new byte[_flen2[0]], false, true);
              _fbuf1 = new byte[][] { certdata };
              _flen2 = new int[] { _flen2[0] };
              certTag.saveToBuffer(_fbuf1, _flen2);
              certdata = _fbuf1[0];
              cert.loadFromBuffer(certdata, 0, _flen2[0]);
              serverCertStore.add(cert, true);
            }
          } finally {
            Object[] _cert = { cert };
            SBUtils.freeAndNil(_cert);
          };
        };
      } finally {
        Object[] _r = { r };
        SBUtils.freeAndNil(_r);
      };
      TElX509Certificate[] _serverCert = new TElX509Certificate[] { null };
      // parseResponseData searches serverCertStore first for the responder certificate.
      boolean parsed = parseResponseData(reply, serverCertStore, _serverCert);
      serverCert = _serverCert[0];
      // When parsing fails, the result stays 79881 and error.Value is not set.
      if (parsed) {
        serverCertStore.exportTo(FReplyCertificates);
        error.Value = FRespStatus;
        if (!validateResponseSignature(reply, sigalg, sigparams, sigdata, serverCert)) Result = 79879; else Result = 0;
      };
    } finally {
      Object[] _store = { serverCertStore };
      SBUtils.freeAndNil(_store);
    };
		return Result;
	}

  /**
   * Builds one Request per certificate in FCertStorage, each a CertID of hash algorithm,
   * issuer-name hash, issuer-key hash and serial number. It returns the SEQUENCE through
   * request[0] and 0, or 79874 without touching request[0] when an issuer cannot be found.
   */
  public final int writeRequestList(byte[][] request)  {
		int Result = 0;
    int I = 0;
    TElCertificateLookup criteria;
    byte[] OID = new byte[0];
    byte[] s = new byte[0];
    byte[][] reqList = new byte[0][];
    byte[][] _value3 = new byte[0][];
    TElX509Certificate cert1 = null;
    boolean error = false;
    error = true;
    reqList = new byte[FCertStorage.getCount()][];
    criteria = new TElCertificateLookup(null);
    try {
      criteria.setCriteria(2);
      criteria.setOptions((short) 3);
      for (int index = 0; index <= FCertStorage.getCount() - 1; index++) {
        OID = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
        _value3 = new byte[4][];
        ArrayHelper.initArrays(_value3, 0);
        _value3[0] = SBOCSPClient.writeHashAlgorithm(OID);
        _value3[1] = SBASN1.writeOctetString(SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(index), OID));
        // Without the explicit-issuer setting, each certificate's issuer is found by subject RDN
        // equal to that certificate's issuer RDN. With it, and with a non-empty issuer storage,
        // the first issuer certificate is used for every request.
        if (!FExplicitIssuerCert || (FIssuerCertStorage.getCount() == 0)) {
          criteria.getSubjectRDN().assign(FCertStorage.getCertificate(index).getIssuerRDN());
          I = FIssuerCertStorage.findFirst(criteria);
          if (I == -1) {
            Result = 79874;
            return Result;
          };
          cert1 = FIssuerCertStorage.getCertificate(I);
        } else {
          cert1 = FIssuerCertStorage.getCertificate(0);
        };
        _value3[2] = SBASN1.writeOctetString(SBOCSPClient.publicKeyHash(cert1, OID));
        s = FCertStorage.getCertificate(index).getSerialNumber();
        // A certificate with an empty serial number leaves the serial slot as initialized.
        if ((s != null) && (s.length > 0)) {
          _value3[3] = FCertStorage.getCertificate(index).writeSerialNumber();
        };
        s = SBASN1.writeArraySequence(_value3);
        // The CertID is wrapped in a one-element SEQUENCE, giving a Request with no single-request
        // extensions.
        _value3 = new byte[1][];
        _value3[0] = s;
        reqList[index] = SBASN1.writeArraySequence(_value3);
      }
      Result = 0;
      error = false;
    } finally {
      Object[] _criteria = { criteria };
      SBUtils.freeAndNil(_criteria);
    };
    if (!error) request[0] = SBASN1.writeArraySequence(reqList);
		return Result;
	}

	/**
	 * Returns a deep copy of the superclass's handler, so changing the result does not change the
	 * registered handler.
	 */
	@Override
	public TSBOCSPCertificateNeededEvent getOnCertificateNeeded()  {
		TSBOCSPCertificateNeededEvent Result = new TSBOCSPCertificateNeededEvent();
    
    { (super.getOnCertificateNeeded()).fpcDeepCopy(Result); };
		return Result;
	}

	@Override
	public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent value)  {
		super.setOnCertificateNeeded(value);    
	}

 	public final void setCertStorage(TElCustomCertStorage value)  {
		FCertStorage = value;    
	}

	/**
	 * Returns the DER SEQUENCE of request extensions, or an empty array when neither is enabled.
	 * The nonce extension comes first when FNonce is non-empty, then the supported-response-types
	 * extension when its option bit is set. For example, a nonce with FOptions 0 gives a
	 * one-element sequence.
	 */
	public final byte[] writeExtensions()  {
		byte[] Result = new byte[0];
    byte[][] _Result1 = new byte[0][];
    int len = 0;
    if ((FNonce != null) && (FNonce.length > 0)) {
      Result = SBOCSPClient.writeExtension(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_NONCE), FNonce, 4);
      _Result1 = (byte[][]) ArrayHelper.setLength(_Result1, new byte[1][], false, true);
      _Result1[0] = Result;
    };
    if ((SBOCSPClient.ocoIncludeSupportedResponseTypes & FOptions) == SBOCSPClient.ocoIncludeSupportedResponseTypes) {
      // The supported-types value is a SEQUENCE holding only the basic response OID.
      Result = SBASN1.writeOID(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
      Result = SBASN1.writePrimitive((byte) 48, Result);
      Result = SBOCSPClient.writeExtension(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_OCSP_RESPONSE), Result, 0);
      len = _Result1.length;
      _Result1 = (byte[][]) ArrayHelper.setLength(_Result1, new byte[len + 1][], false, true);
      _Result1[len] = Result;
    };
    if (_Result1.length <= 0) Result = SBUtils.emptyArray(); else Result = SBASN1.writeArraySequence(_Result1);
		return Result;
	}

	public int getHashAlgorithm()  {
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int value)  {
		FHashAlgorithm = value;    
	}

	public boolean getIncludeSignature()  {
		return FIncludeSignature;
	}

	public void setIncludeSignature(boolean value)  {
		FIncludeSignature = value;    
	}

	public final void setIssuerCertStorage(TElCustomCertStorage value)  {
		FIssuerCertStorage = value;    
	}

 /**
  * Returns the stored array itself; setNonce stores the caller's array without copying, unlike
  * setReplyNonce and setServerCertKeyHash.
  */
 public byte[] getNonce()  {
		byte[] result;    
		
		result = FNonce;    
		return result;    
	}

 public void setNonce(byte[] value)  {
		FNonce = value;    
	}

	public TSBCMSCertificateNeededEvent getOnCertificateNeededEx()  {
		TSBCMSCertificateNeededEvent Result = new TSBCMSCertificateNeededEvent();
    
    FOnCertificateNeededEx.fpcDeepCopy(Result);    
		return Result;
	}

	/**
	 * Copies the handler into the existing holder, so the field object itself is never replaced.
	 */
	public void setOnCertificateNeededEx(TSBCMSCertificateNeededEvent value)  {
		value.fpcDeepCopy(FOnCertificateNeededEx);    
	}

	public int getOptions()  {
		int Result = 0;
    
    Result = FOptions;    
		return Result;
	}

	public void setOptions(int value)  {
		FOptions = value;    
	}

  public final void setReplyNonce(byte[] value)  {
		FReplyNonce = SBBufferUtils.cloneArray(value);    
	}

 	public TElCustomCertStorage getReplyCertificates()  {
		TElCustomCertStorage Result = null;
    
    Result = FReplyCertificates;    
		return Result;
	}

	public int getSignatureAlgorithm()  {
		int Result = 0;
    
    Result = FSignatureAlgorithm;    
		return Result;
	}

	public void setSignatureAlgorithm(int value)  {
		FSignatureAlgorithm = value;    
	}

	public TElCustomCertStorage getIssuerCertStorage()  {
		TElCustomCertStorage Result = null;
    
    Result = FIssuerCertStorage;    
		return Result;
	}

 	/**
 	 * Verifies a signature over data with the sender's public key. The second argument is the
 	 * signature algorithm OID, the third its encoded parameters, and the fourth the signature
 	 * bytes. It returns false when no sender certificate can be obtained, no crypto object exists
 	 * for the OID, or the parameters or key cannot be read, and otherwise returns the result of
 	 * verifyDetached.
 	 */
 	public final boolean validateResponseSignature(byte[] data, byte[] signature, byte[] signaturePar, byte[] signatureLen, TElX509Certificate sender)  {
		boolean Result = false;
    TElPublicKeyCrypto crypto = null;
    TSBInteger param_size = new TSBInteger();
    TSBInteger param_hashType = new TSBInteger();
    TSBInteger param_maskGenType = new TSBInteger();
    TSBInteger param_trailerField = new TSBInteger();
    TSBInteger sig_size = new TSBInteger();
    TSBInteger key_size = new TSBInteger();
    TElPublicKeyCryptoFactory factory = null;
    TElASN1ConstrainedTag seq = null;
    byte[] _parP = new byte[0];
    byte[] _parQ = new byte[0];
    byte[] _parG = new byte[0];
    byte[] _key = new byte[0];
    int err = 0;
    boolean keyImported = false;
    byte[][] _parP1 = new byte[0][];
    byte[][] _parQ2 = new byte[0][];
    byte[][] _parG3 = new byte[0][];
    byte[][] _key4 = new byte[0][];
    TSBInteger.assign(0).fpcDeepCopy(param_size);
    TSBInteger.assign(0).fpcDeepCopy(param_hashType);
    TSBInteger.assign(0).fpcDeepCopy(param_maskGenType);
    TSBInteger.assign(0).fpcDeepCopy(param_trailerField);
    TSBInteger.assign(0).fpcDeepCopy(sig_size);
    // When parseResponseData found no responder certificate, the FOnCertificateNeeded handler gets
    // one last chance to supply it.
    if ((sender == null) && (FOnCertificateNeeded.method.method != null)) sender = FOnCertificateNeeded.invoke(this);
    if (sender == null) {
      Result = false;
      return Result;
    };
    factory = new TElPublicKeyCryptoFactory(null);
    try {
      // The factory is freed right after creating the crypto object; only the crypto object lives
      // on and is freed at the end.
      crypto = factory.createInstance(signature);
    } finally {
      Object[] _factory = { factory };
      SBUtils.freeAndNil(_factory);
    };
    if (crypto == null) {
      Result = false;
      return Result;
    };
    try {
      crypto.setInputIsHash(false);
      // The hash comes from the OID; when that yields 32767, it is derived from the signature
      // algorithm instead.
      crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(signature));
      err = SBConstants.getAlgorithmByOID(signature, false);
      if (crypto.getHashAlgorithm() == 32767) crypto.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(err));
      err = SBConstants.getAlgorithmByOID(signature, false);
      if (crypto instanceof TElRSAPublicKeyCrypto) {
        ((TElRSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElRSAKeyMaterial)(sender.getKeyMaterial()));
        ((TElRSAPublicKeyCrypto)(crypto)).setUseAlgorithmPrefix(true);
        // Algorithm 11 needs the PSS parameters read from signaturePar; if they do not parse,
        // verification fails.
        if (err == 11) {
          if (!(TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, signaturePar, 0, signaturePar != null ? signaturePar.length : 0, param_size, param_hashType, param_maskGenType, param_trailerField, sig_size)))
          {
            Result = false;
            return Result;
          };
          ((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setSaltSize(TSBInteger.assign(param_hashType));
          ((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setHashAlgorithm(TSBInteger.assign(param_size));
          ((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setTrailerField(TSBInteger.assign(sig_size));
          ((TElRSAKeyMaterial)(((TElRSAPublicKeyCrypto)(crypto)).getKeyMaterial())).setMGFAlgorithm(TSBInteger.assign(param_maskGenType));
        }
      } else if (crypto instanceof TElDSAPublicKeyCrypto) {
        ((TElDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElDSAKeyMaterial)(sender.getKeyMaterial()));
        // DSA domain parameters come from the signature parameters, a SEQUENCE of exactly three
        // INTEGERs p, q and g, and the public value from the sender's key. All four are imported
        // into the verifier's key material.
        seq = TElASN1ConstrainedTag.createInstance();
        try {
          if (!(seq.loadFromBuffer(signaturePar)) || !(seq.getField(0).checkType((byte) 48, true))
           || (((TElASN1ConstrainedTag)(seq.getField(0))).getCount() != 3) ||
          !(((TElASN1ConstrainedTag)(seq.getField(0))).getField(0).checkType((byte) 2, false)) || !(((TElASN1ConstrainedTag)(seq.getField(0))).getField(1).checkType((byte) 2, false)) || !(((TElASN1ConstrainedTag)(seq.getField(0))).getField(2).checkType((byte) 2, false))) {
            Result = false;
            return Result;
          };
          _parP = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(0))).getContent());
          _parQ = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(1))).getContent());
          _parG = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(2))).getContent());
          TSBInteger.assign(0).fpcDeepCopy(key_size);
          // The first savePublic call gets the required size into key_size, and the second fills a
          // buffer of that size; the result must parse as a single INTEGER.
          sender.getKeyMaterial().savePublic(_key, 0, key_size);
          _key = (byte[]) ArrayHelper.setLength(_key, new byte[TSBInteger.assign(key_size)], false, true);
          sender.getKeyMaterial().savePublic(_key, 0, key_size);
          seq.clear();
          if (!(seq.loadFromBuffer(_key)) || !(seq.getField(0).checkType((byte) 2, false)))
          {
            Result = false;
            return Result;
          };
          _key = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)(seq.getField(0))).getContent());
          try {
            ((TElDSAKeyMaterial)(((TElDSAPublicKeyCrypto)(crypto)).getKeyMaterial())).importPublicKey(_parP, 0, _parP != null ? _parP.length : 0, _parQ, 0, _parQ != null ? _parQ.length : 0, _parG, 0, _parG != null ? _parG.length : 0, _key, 0, _key != null ? _key.length : 0);
            keyImported = true;
          } catch (java.lang.Exception __ex) { if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) throw __ex; }
        } finally {
          _parP1 = new byte[][] { _parP };
          SBUtils.releaseArray(_parP1);
          _parQ2 = new byte[][] { _parQ };
          SBUtils.releaseArray(_parQ2);
          _parG3 = new byte[][] { _parG };
          SBUtils.releaseArray(_parG3);
          _key4 = new byte[][] { _key };
          SBUtils.releaseArray(_key4);
          Object[] _seq = { seq };
          SBUtils.freeAndNil(_seq);
        };
        // An import that threw, with the exception handled and not rethrown, leaves keyImported
        // false and the method returns false.
        if (!keyImported) {
          Result = false;
          return Result;
        };
      } else if (crypto instanceof TElDHPublicKeyCrypto) ((TElDHPublicKeyCrypto)(crypto)).setKeyMaterial((TElDHKeyMaterial)(sender.getKeyMaterial())); else if (crypto instanceof TElECDSAPublicKeyCrypto) ((TElECDSAPublicKeyCrypto)(crypto)).setKeyMaterial((TElECKeyMaterial)(sender.getKeyMaterial())); else if (crypto instanceof TElSRPPublicKeyCrypto) ((TElSRPPublicKeyCrypto)(crypto)).setKeyMaterial((TElSRPKeyMaterial)(sender.getKeyMaterial())); else if (crypto instanceof TElElGamalPublicKeyCrypto) ((TElElGamalPublicKeyCrypto)(crypto)).setKeyMaterial((TElElGamalKeyMaterial)(sender.getKeyMaterial())); else crypto.setKeyMaterial(sender.getKeyMaterial());
      // Only ordinal 0 of the verification result counts as a valid signature.
      Result = (crypto.verifyDetached(data, 0, data != null ? data.length : 0, signatureLen, 0, signatureLen != null ? signatureLen.length : 0)).fpcOrdinal() == 0;
    } finally {
      Object[] _crypto = { crypto };
      SBUtils.freeAndNil(_crypto);
    };
		return Result;
	}

  /**
   * The time getters return emptyDateTime for an index out of range or before any processReply,
   * and Date(0) for a matched entry whose time was absent.
   */
  public final Date getThisUpdate(int index)  {
		Date result;    
		
		if ((index < 0) || (index >= (FThisUpdate != null ? FThisUpdate.length : 0))) result = SBDateUtils.emptyDateTime(); else result = FThisUpdate[index];    
		return result;    
	}

  public final Date getNextUpdate(int index)  {
		Date result;    
		
		if ((index < 0) || (index >= (FNextUpdate != null ? FNextUpdate.length : 0))) result = SBDateUtils.emptyDateTime(); else result = FNextUpdate[index];    
		return result;    
	}

  public final Date getRevocationTime(int index)  {
		Date result;    
		
		if ((index < 0) || (index >= (FRevocationTime != null ? FRevocationTime.length : 0))) result = SBDateUtils.emptyDateTime(); else result = FRevocationTime[index];    
		return result;    
	}

 	public TElRelativeDistinguishedName getServerName()  {
		TElRelativeDistinguishedName Result = null;
    
    Result = FServerName;    
		return Result;
	}

	public TElOCSPResponse getResponse()  {
		TElOCSPResponse Result = null;
    
    Result = FResponse;    
		return Result;
	}

	/**
	 * Encodes FRequestorName through a tag with the two-pass size-then-write pattern, trims the
	 * buffer to the reported size, and wraps it in the [1] (161) tag used for requestorName.
	 */
	public final byte[] writeRequestorName()  {
		byte[] Result = new byte[0];
    byte[] b = new byte[0];
    TElASN1SimpleTag tag = null;
    int capacity = 0;
    byte[][] _b1 = new byte[0][];
    int[] _b2 = new int[0];
    tag = TElASN1SimpleTag.createInstance();
    try {
      FRequestorName.saveToTag(tag);
      capacity = 0;
      _b1 = new byte[][] { b };
      _b2 = new int[] { capacity };
      tag.saveToBuffer(_b1, _b2);
      capacity = _b2[0];
      b = (byte[]) ArrayHelper.setLength(_b1[0], new byte[capacity], false, true);
      _b1 = new byte[][] { b };
      _b2 = new int[] { capacity };
      tag.saveToBuffer(_b1, _b2);
      b = _b1[0];
      capacity = _b2[0];
      if ((b != null ? b.length : 0) != capacity) b = (byte[]) ArrayHelper.setLength(b, new byte[capacity], false, true);
    } finally {
      Object[] _tag = { tag };
      SBUtils.freeAndNil(_tag);
    };
    Result = b;
    Result = SBASN1.writePrimitive((byte) 161, Result);
		return Result;
	}

	/**
	 * Returns the stored array itself, while the setter stores a copy.
	 */
	public byte[] getServerCertKeyHash()  {
		byte[] result;    
		
		result = FServerCertKeyHash;    
		return result;    
	}

  public final void setServerCertKeyHash(byte[] value)  {
		FServerCertKeyHash = SBBufferUtils.cloneArray(value);    
	}

	public byte[] getReplyNonce()  {
		byte[] result;    
		
		result = FReplyNonce;    
		return result;    
	}

	public Date getReplyProducedAt()  {
		Date result;    
		
		result = FReplyProducedAt;    
		return result;    
	}

 	public String getURL()  {
		String Result = "";
    
    Result = FURL;    
		return Result;
	}

	public void setURL(String value)  {
		FURL = value;    
	}

	/**
	 * Frees only the objects this client created (reply certificates, server name, response). It
	 * drops the external storages without freeing them and releases the nonce and key hash arrays
	 * before the superclass cleanup. Each holder array lets freeAndNil write back the value it
	 * leaves in the field.
	 */
	@Override
	public void Destroy()  {
		Object[] _gcroot = { FReplyCertificates };
		SBUtils.freeAndNil(_gcroot);
		FReplyCertificates = (TElCustomCertStorage) _gcroot[0];
		_gcroot = new Object[] { FServerName };
		SBUtils.freeAndNil(_gcroot);
		FServerName = (TElRelativeDistinguishedName) _gcroot[0];
		_gcroot = new Object[] { FResponse };
		SBUtils.freeAndNil(_gcroot);
		FResponse = (TElOCSPResponse) _gcroot[0];
    FCertStorage = null;
    FIssuerCertStorage = null;
    {
		byte[][] aa0 = new byte[][]{ FNonce };
		byte[][] aa1 = new byte[][]{ FReplyNonce };
		byte[][] aa2 = new byte[][]{ FServerCertKeyHash };
		SBUtils.releaseArrays(aa0, aa1, aa2);
		FNonce = aa0[0];
		FReplyNonce = aa1[0];
		FServerCertKeyHash = aa2[0];
	}
		super.Destroy();
	}

 	/**
 	 * The default hash is G_OCSPHashAlgorithm, unless it is 32767 or not a hash algorithm, in
 	 * which case 28929 is used; the signature algorithm starts at 32767 for automatic choice.
 	 */
 	public TElOCSPClient()  {
		FIncludeCertificates = true;    
		FResponse = new TElOCSPResponse();    
		FOptions = 0;    
		FSignatureAlgorithm = 32767;    
		if (SBOCSPClient.G_OCSPHashAlgorithm == 32767 || !(SBConstants.isHashAlgorithm(SBOCSPClient.G_OCSPHashAlgorithm))) FHashAlgorithm = 28929; else FHashAlgorithm = SBOCSPClient.G_OCSPHashAlgorithm;    
	}

 	/**
 	 * The owner argument is not stored; this constructor also sets FExplicitIssuerCert to false,
 	 * which is the field's default.
 	 */
 	public TElOCSPClient(TSBBaseObject AOwner)  {
		FIncludeCertificates = true;    
		FResponse = new TElOCSPResponse();    
		FOptions = 0;    
		FSignatureAlgorithm = 32767;    
		if (SBOCSPClient.G_OCSPHashAlgorithm == 32767 || !(SBConstants.isHashAlgorithm(SBOCSPClient.G_OCSPHashAlgorithm))) FHashAlgorithm = 28929; else FHashAlgorithm = SBOCSPClient.G_OCSPHashAlgorithm;    
		FExplicitIssuerCert = false;    
	}

  /**
   * When true and the issuer storage is non-empty, writeRequestList uses its first certificate as
   * the issuer of every certificate.
   */
  protected boolean FExplicitIssuerCert;
  public boolean getExplicitIssuerCert()  {
	return FExplicitIssuerCert;
  }

  public void setExplicitIssuerCert(boolean b)  {
	FExplicitIssuerCert = b;
  }

  /**
   * Called once from the static initializer when the class loads; its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {
	
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
