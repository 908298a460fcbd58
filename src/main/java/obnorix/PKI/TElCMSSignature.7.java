package obnorix.PKI;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElRevocationItem;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public class TElCMSSignature extends DestructibleObject {

	protected TElPKCS7Signer FPKCS7Signer;
	protected int FSigningOptions;
	protected boolean FPreserveUnsignedAttributes;

  /* Feeds the DER encoding of an attribute's OID and of its value set into the imprint hash */
  public static final void $calculateValidationTimestampImprint$2476$hashAttribute($SBCMS$$_fpc_nestedvars$877 v,
      TElCMSProperty Attribute, byte[] Value, byte[] buggyValue, String name, TElHashFunction hashFunc,
      boolean processBuggy) {
    byte[] buffer = new byte[0];
    TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
    try {
      // With no attribute, Value supplies the OID bytes and buggyValue the value-set bytes.
      if (Attribute == null) {
        tag.setContent(Value);
      }
      else {
        tag.setContent(Attribute.getObjectID());
      }
      // OBJECT IDENTIFIER
      tag.setTagId((byte) 6);
      byte[][] x = new byte[1][];
      ArrayHelper.initArrayElement(x, 0);
      x[0] = buffer;
      int[] y = {0};
      // This first save starts from an empty buffer and a zero size and only serves to report the
      // length. The buffer is then sized to it and saved again.
      tag.saveToBuffer(x, y);
      buffer = x[0];
      int size = y[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      byte[][] temp7 = new byte[1][];
      ArrayHelper.initArrayElement(temp7, 0);
      temp7[0] = buffer;
      int[] temp8 = {size};
      tag.saveToBuffer(temp7, temp8);
      buffer = temp7[0];
      size = temp8[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      // A null hashFunc falls back to the shared v.Func, so the OID and the SET both go into the
      // same running hash.
      if (hashFunc == null) {
        v.Func.update(buffer, 0, size);
      }
      else {
        hashFunc.update(buffer, 0, size);
      }

      if (Attribute == null) {
        tag.setContent(SBBufferUtils.cloneArray(buggyValue));
      }
      else {
        tag.setContent(Attribute.getValue());
      }

      // SET
      tag.setTagId((byte) 49);

      byte[][] b1 = new byte[1][];
      ArrayHelper.initArrayElement(b1, 0);
      b1[0] = buffer;
      int[] i1 = {0};
      tag.saveToBuffer(b1, i1);
      buffer = b1[0];
      size = i1[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      byte[][] b2 = new byte[1][];
      ArrayHelper.initArrayElement(b2, 0);
      b2[0] = buffer;
      int[] i2 = {size};
      tag.saveToBuffer(b2, i2);
      buffer = b2[0];
      size = i2[0];

      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[size], false, true);

      if (hashFunc == null) {
        v.Func.update(buffer, 0, size);
      }
      else {
        hashFunc.update(buffer, 0, size);
      }

      // The second hash gets only the SET content, without its tag and length. It runs only when
      // both the shared flag and processBuggy are set.
      if (v.CalcBuggyValue && processBuggy) {
        TElHashFunction buggyFunc = v.BuggyFunc;
        byte[] content = tag.getContent();
        byte[] contentForLength = tag.getContent();
        buggyFunc.update(content, 0, contentForLength != null ? contentForLength.length : 0);
      }
    }
    finally {
      // Released in finally, so the tag and buffer are freed even when encoding or hashing throws.
      Object[] objs = {tag};
      SBUtils.freeAndNil(objs);
      tag = (TElASN1SimpleTag)objs[0];

      byte[][] arr = new byte[1][];
      ArrayHelper.initArrayElement(arr, 0);
      arr[0] = buffer;
      SBUtils.releaseArray(arr);
    }
  }

  /**
   * One-shot hash over cnt bytes starting at index. The hash object is freed even if update
   * throws.
   */
  public static final byte[] $calculateValidationTimestampImprint$2476$hashBuffer($SBCMS$$_fpc_nestedvars$877 v,
      byte[] buffer, int index, int cnt, int algorithm) {
    TElHashFunction hash = new TElHashFunction(algorithm, (TElCustomCryptoProvider) null);
    try {
      hash.update(buffer, index, cnt);
      return hash.finish();
    }
    finally {
      hash.Free();
    }
  }

  /* Builds the ATS hash index: hashes of the certificates, of the CRLs and OCSP responses, and of the unsigned attributes */
  public static final byte[] $calculateValidationTimestampImprint$2476$prepareATSHashIndex($SBCMS$$_fpc_nestedvars$877 v,
      TElSignedCMSMessage SignedCMS, TElPKCS7Signer Signer) {
    TSBInteger size = new TSBInteger();
    byte[] output = new byte[0];
    byte[] buffer = new byte[0];
    TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
    try {
      // Field order is fixed: algorithm identifier, certificate hashes, revocation hashes,
      // attribute hashes. Reordering changes the encoded index and every hash taken over it.
      root.setTagId((byte) 48);
      SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) root.getField(root.addField(true)),
          SBConstants.getOIDByAlgorithm(v.HashAlgorithm), SBUtils.emptyArray(), (byte) 0, false);

      // Certificate hashes
      TElASN1ConstrainedTag certHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      certHashes.setTagId((byte) 48);
      int lastCert = SignedCMS.getCertificates().getCount() - 1;
      for (int i = 0; i <= lastCert; i++) {
        // size is reset to zero on each pass, so the first save only reports the encoding length
        // used to size the buffer for the second save.
        TSBInteger.assign(0).fpcDeepCopy(size);
        SignedCMS.getCertificates().getCertificate(i).saveToBuffer(buffer, size);
        byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
        SignedCMS.getCertificates().getCertificate(i).saveToBuffer(sized, size);
        byte[] encoded = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
        byte[] hash = $calculateValidationTimestampImprint$2476$hashBuffer(v, encoded, 0,
            TSBInteger.assign(size), v.HashAlgorithm);
        byte[][] encodedRef = new byte[1][];
        ArrayHelper.initArrayElement(encodedRef, 0);
        encodedRef[0] = encoded;
        SBUtils.releaseArray(encodedRef);
        buffer = encodedRef[0];
        TElASN1SimpleTag hashTag = (TElASN1SimpleTag) certHashes.getField(certHashes.addField(false));
        hashTag.setTagId((byte) 4);
        hashTag.setContent(hash);
        byte[][] hashRef = new byte[1][];
        ArrayHelper.initArrayElement(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
      }

      // CRL hashes
      TElASN1ConstrainedTag revocationHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      revocationHashes.setTagId((byte) 48);
      int lastCRL = SignedCMS.getCRLs().getCount() - 1;
      for (int i = 0; i <= lastCRL; i++) {
        TSBInteger.assign(0).fpcDeepCopy(size);
        SignedCMS.getCRLs().getCRL(i).saveToBuffer(buffer, size);
        byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
        SignedCMS.getCRLs().getCRL(i).saveToBuffer(sized, size);
        byte[] encoded = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
        byte[] hash = $calculateValidationTimestampImprint$2476$hashBuffer(v, encoded, 0,
            TSBInteger.assign(size), v.HashAlgorithm);
        byte[][] encodedRef = new byte[1][];
        ArrayHelper.initArrayElement(encodedRef, 0);
        encodedRef[0] = encoded;
        SBUtils.releaseArray(encodedRef);
        buffer = encodedRef[0];
        TElASN1SimpleTag hashTag = (TElASN1SimpleTag) revocationHashes.getField(revocationHashes.addField(false));
        hashTag.setTagId((byte) 4);
        hashTag.setContent(hash);
        byte[][] hashRef = new byte[1][];
        ArrayHelper.initArrayElement(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
      }

      // OCSP responses, each wrapped as other revocation info, go to the same sequence as the CRLs
      TElASN1ConstrainedTag Wrapper = new TElASN1ConstrainedTag();
      try {
        // As a byte, -95 is 0xA1, the constructed context tag [1]. Each OCSP hash covers this
        // wrapper holding the OID and the response.
        Wrapper.setTagId((byte) -95);
        // The wrapper is built once and reused; only the response content changes on each pass.
        TElASN1SimpleTag oidTag = (TElASN1SimpleTag) Wrapper.getField(Wrapper.addField(false));
        oidTag.setTagId((byte) 6);
        oidTag.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
        TElASN1SimpleTag Attr = (TElASN1SimpleTag) Wrapper.getField(Wrapper.addField(false));
        // With no header, the response bytes follow the OID as-is instead of being wrapped in
        // another tag.
        Attr.setWriteHeader(false);
        int lastResponse = SignedCMS.getOCSPResponses().getCount() - 1;
        for (int i = 0; i <= lastResponse; i++) {
          TSBInteger.assign(0).fpcDeepCopy(size);
          SignedCMS.getOCSPResponses().getResponse(i).save(buffer, 0, size);
          byte[] sized = (byte[]) ArrayHelper.resizeArray(buffer, new byte[TSBInteger.assign(size)], false, true);
          SignedCMS.getOCSPResponses().getResponse(i).save(sized, 0, size);
          byte[] response = (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
          Attr.setContent(response);
          byte[][] responseRef = new byte[1][];
          ArrayHelper.initArrayElement(responseRef, 0);
          responseRef[0] = response;
          SBUtils.releaseArray(responseRef);
          byte[] block = responseRef[0];
          TSBInteger.assign(0).fpcDeepCopy(size);
          Wrapper.saveToBuffer(block, size);
          byte[] sizedBlock = (byte[]) ArrayHelper.resizeArray(block, new byte[TSBInteger.assign(size)], false, true);
          Wrapper.saveToBuffer(sizedBlock, size);
          byte[] encoded = (byte[]) ArrayHelper.resizeArray(sizedBlock, new byte[TSBInteger.assign(size)], false, true);
          byte[] hash = $calculateValidationTimestampImprint$2476$hashBuffer(v, encoded, 0,
              TSBInteger.assign(size), v.HashAlgorithm);
          byte[][] encodedRef = new byte[1][];
          ArrayHelper.initArrayElement(encodedRef, 0);
          encodedRef[0] = encoded;
          SBUtils.releaseArray(encodedRef);
          buffer = encodedRef[0];
          TElASN1SimpleTag hashTag = (TElASN1SimpleTag) revocationHashes.getField(revocationHashes.addField(false));
          hashTag.setTagId((byte) 4);
          hashTag.setContent(hash);
          byte[][] hashRef = new byte[1][];
          ArrayHelper.initArrayElement(hashRef, 0);
          hashRef[0] = hash;
          SBUtils.releaseArray(hashRef);
        }
      } finally {
        Object[] objs = {Wrapper};
        SBUtils.freeAndNil(objs);
        Wrapper = (TElASN1ConstrainedTag)objs[0];
      }

      // Unsigned attribute hashes
      TElASN1ConstrainedTag attrHashes = (TElASN1ConstrainedTag) root.getField(root.addField(true));
      attrHashes.setTagId((byte) 48);
      TElPKCS7Attributes attributes = v.TmpAttrs = new TElPKCS7Attributes();
      try {
        TElCMSSignature signature = v.$self;
        // Unless preservation is on, the attributes are regenerated from this signature's current
        // state. Otherwise, the signer's existing unauthenticated attributes are copied unchanged.
        if (!signature.FPreserveUnsignedAttributes) {
          signature.saveUnsignedAttributes(attributes);
        }
        else {
          signature.FPKCS7Signer.getUnauthenticatedAttributes().copy(v.TmpAttrs);
        }
        if ((v.$self.getSigningOptions() & SBCMS.csoUseATSHashIndexV3) != 0) {
          // One hash per attribute value, over the OID encoding followed by the value
          int lastAttr = v.TmpAttrs.getCount() - 1;
          for (int i = 0; i <= lastAttr; i++) {
            // An attribute with several values yields several hashes, one per value.
            int lastValue = v.TmpAttrs.getValue(i).getCount() - 1;
            for (int j = 0; j <= lastValue; j++) {
              byte[] attrOid = v.TmpAttrs.getAttribute(i);
              // Each input is the OID tag and length, then the OID bytes, then the encoded value.
              // For example, a 9-byte OID gives 06 09, then the 9 bytes, then the value. A null
              // OID is written with length 0.
              byte[] data = SBBufferUtils.sbConcatArrays(SBASN1Tree.asn1WriteTagAndLength(6,
                  attrOid != null ? attrOid.length : 0), v.TmpAttrs.getAttribute(i),
                  v.TmpAttrs.getValue(i).getItem(j));
              byte[] hash = $calculateValidationTimestampImprint$2476$hashBuffer(v, data, 0,
                  data != null ? data.length : 0, v.HashAlgorithm);
              TElASN1SimpleTag hashTag = (TElASN1SimpleTag) attrHashes.getField(attrHashes.addField(false));
              hashTag.setTagId((byte) 4);
              hashTag.setContent(hash);
              byte[][] hashRef = new byte[1][];
              ArrayHelper.initArrayElement(hashRef, 0);
              hashRef[0] = hash;
              SBUtils.releaseArray(hashRef);
            }
          }
        }
        else {
          // One hash per whole raw attribute sequence
          v.TmpAttrs.recalculateRawAttributeSequences();
          int lastAttr = v.TmpAttrs.getCount() - 1;
          for (int i = 0; i <= lastAttr; i++) {
            byte[] rawAttributeSequence = v.TmpAttrs.getRawAttributeSequence(i);
            byte[] hash = $calculateValidationTimestampImprint$2476$hashBuffer(v, rawAttributeSequence,
                0, rawAttributeSequence != null ? rawAttributeSequence.length : 0, v.HashAlgorithm);
            TElASN1SimpleTag hashTag = (TElASN1SimpleTag) attrHashes.getField(attrHashes.addField(false));
            hashTag.setTagId((byte) 4);
            hashTag.setContent(hash);
            byte[][] hashRef = new byte[1][];
            ArrayHelper.initArrayElement(hashRef, 0);
            hashRef[0] = hash;
            SBUtils.releaseArray(hashRef);
          }
        }
      } finally {
        // TmpAttrs is freed and cleared in the shared record even when hashing throws.
        Object[] objs = {v.TmpAttrs};
        SBUtils.freeAndNil(objs);
        v.TmpAttrs = (TElPKCS7Attributes)objs[0];
      }

      // The root uses the same two-pass encoding: measure, size the buffer, save, then trim to the
      // written length.
      TSBInteger.assign(0).fpcDeepCopy(size);
      root.saveToBuffer(output, size);
      byte[] sized = (byte[]) ArrayHelper.resizeArray(output, new byte[TSBInteger.assign(size)], false, true);
      root.saveToBuffer(sized, size);
      return (byte[]) ArrayHelper.resizeArray(sized, new byte[TSBInteger.assign(size)], false, true);
    } finally {
      Object[] objs = {root};
      SBUtils.freeAndNil(objs);
      root = (TElASN1ConstrainedTag)objs[0];
    }
  }

  /**
   * Returns the first certificate in store that matches the signer's issuer identifier. Returns
   * null when store is null or nothing matches.
   */
  public static final TElX509Certificate $findSigningCertificate$2652$findCertInStorage($SBCMS$$_fpc_nestedvars$932 v,
      TElCustomCertStorage store) {
    TElX509Certificate result = null;
    TElCertificateLookup lookup;

    if (store != null) {
      lookup = new TElCertificateLookup(null);
      try {

    	lookup.setOptions((short) 2);
        TElCMSSignature owner = v.$self;
        // RDN string comparison is added only when that signing option is set; the base option
        // always applies.
        if (SBCMS.csoCompareRDNAsStrings == (owner.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) {
          lookup.setOptions((short)(lookup.getOptions() | 4));
        }
        // A non-zero issuer type means the signer is identified by subject key identifier;
        // otherwise it is identified by issuer name plus serial number.
        if (v.$self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
          lookup.setCriteria(128);
          lookup.setSubjectKeyIdentifier(v.$self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else {
          lookup.getIssuerRDN().assign(v.$self.FPKCS7Signer.getIssuer().getIssuer());
          lookup.setSerialNumber(v.$self.FPKCS7Signer.getIssuer().getSerialNumber());
          lookup.setCriteria(1025);
        }

        int idx = store.findFirst(lookup);
        if (idx >= 0) {
          result = store.getCertificate(idx);
        }
      }
      finally {
        // The lookup is freed whether or not the search throws.
        Object[] objs = {lookup};
        SBUtils.freeAndNil(objs);
        lookup = (TElCertificateLookup)objs[0];
      }
    }

    return result;
  }

  /**
   * Returns true only when the CRL passes the issuer checks and does not list the certificate.
   * minCRLTime is a one-slot in/out value carried between calls.
   */
  public static final boolean $internalValidate$2434$checkCertAgainstCRL($SBCMS$$_fpc_nestedvars$870 v,
      TElX509Certificate cert, TElX509Certificate issuerCert, TElAbstractCRL CRL, Date[] minCRLTime,
      TSBBoolean tcertRevoked) {
    boolean result = false;
    TSBBoolean tissuerOK = new TSBBoolean();
    TElRevocationItem item;

    // Reset first, so the flag stays false whenever the issuer check rejects the CRL.
    TSBBoolean.assign(false).fpcDeepCopy(tcertRevoked);

    TSBBoolean.assign(CRL.validate(issuerCert) == 0).fpcDeepCopy(tissuerOK);
    // With option bit 4, the CRL must also be issued strictly inside the issuer certificate's
    // validity period; equal instants fail.
    if (TSBBoolean.assign(tissuerOK) && (short) (v.Options & 4) == 4) {
      TSBBoolean.assign(CRL.getThisUpdate().compareTo(issuerCert.getValidFrom()) > 0 && CRL.getThisUpdate().compareTo(issuerCert.getValidTo()) < 0).fpcDeepCopy(tissuerOK);
    }

    // The CRL is reported with its issuer verdict before the certificate is looked up, so a
    // rejected CRL is still passed on.
    $internalValidate$2434$doValidateItem(v, TSBCMSItemType.citCRL, CRL, tissuerOK);
    if (TSBBoolean.assign(tissuerOK)) {
      item = CRL.getCertItem(cert);
      // The thisUpdate comparison is evaluated before the option test, so minCRLTime[0] must be
      // non-null whenever the issuer check passes. Without option bit 4, any CRL that does not
      // list the certificate is accepted, with no freshness requirement.
      if ((CRL.getThisUpdate().compareTo(minCRLTime[0]) > 0 || (short) (v.Options & 4) == 0)
            && item == null) {
        minCRLTime[0] = CRL.getThisUpdate();
        result = true;
      }
      if (item != null) {
        // Revocation is judged against the previous minCRLTime, which is read before it is
        // overwritten below. A revocation date equal to it counts as revoked.
        TSBBoolean.assign(item.getRevocationDate().compareTo(minCRLTime[0]) <= 0).fpcDeepCopy(tcertRevoked);
        minCRLTime[0] = CRL.getThisUpdate();
        Object[] objs = {item};
        SBUtils.freeAndNil(objs);
        item = (TElRevocationItem)objs[0];
      }
    }

    return result;
  }
}
