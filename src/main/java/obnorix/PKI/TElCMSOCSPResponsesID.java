/*
 * Pairs an OCSP identifier with a hash of an OCSP response, so a CMS structure can refer to that
 * response and check it later. import_ copies the responder ID and production time from a response
 * and hashes its basic encoding with the chosen algorithm. ocspResponseMatches repeats the same
 * encoding and hashing with the stored algorithm and compares the digests. loadFromTag and
 * saveToTag convert the pair to and from ASN.1, handing each half to TElCMSOCSPIdentifier and
 * TElCMSHash. Both import_ and the match method read and write the nested objects' fields directly
 * rather than through setters.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Objects;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

public class TElCMSOCSPResponsesID extends DestructibleObject {
  protected TElCMSOCSPIdentifier FOCSPIdentifier = new TElCMSOCSPIdentifier();
  protected TElCMSHash FOCSPHash = new TElCMSHash();

  public final void saveToTag(TElASN1ConstrainedTag tag) {
    TElASN1ConstrainedTag subTag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(tag, (byte) 48, true);
    FOCSPIdentifier.saveToTag(subTag);

    // The hash part is appended as a second constructed field after the identifier SEQUENCE.
    subTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
    FOCSPHash.saveToTag(subTag);
  }

  @Override
  public void Destroy() {
    Object[] aOCSPIdentifier = new Object[] {FOCSPIdentifier};
    SBUtils.freeAndNil(aOCSPIdentifier);
    FOCSPIdentifier = (TElCMSOCSPIdentifier) aOCSPIdentifier[0];
    Object[] aOCSPHash = new Object[] {FOCSPHash};
    SBUtils.freeAndNil(aOCSPHash);
    FOCSPHash = (TElCMSHash) aOCSPHash[0];
    super.Destroy();
  }

  public final void clear() {
    FOCSPIdentifier.clear();
    FOCSPHash.clear();
  }

  public TElCMSHash getOCSPHash() {
    return FOCSPHash;
  }

  public TElCMSOCSPIdentifier getOCSPIdentifier() {
    return FOCSPIdentifier;
  }

  public final void import_(TElOCSPResponse response, int hashAlg) {
    TElHashFunction hfunc;
    byte[] buf = new byte[0];
    TSBInteger size = new TSBInteger();
    try {
      // Fields are written directly. The key hash is cloned, while the producedAt Date is stored
      // as the same reference.
      FOCSPIdentifier.FResponderID.getName().assign(response.getResponderID().getName());
      FOCSPIdentifier.FResponderID.setSHA1KeyHash
        (SBBufferUtils.cloneArray(response.getResponderID().getSHA1KeyHash()));
      FOCSPIdentifier.FTime = response.getProducedAt();

      TSBInteger.assign(0).fpcDeepCopy(size);
      // The first call, with an empty buffer, reports the needed length in size; the buffer is
      // then resized to that length and the second call fills it.
      response.saveBasic(buf, 0, size);
      buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[TSBInteger.assign(size)], false, true);
      response.saveBasic(buf, 0, size);

      hfunc = new TElHashFunction(hashAlg, (TElCustomCryptoProvider) null);
      try {
        hfunc.update(buf, 0, TSBInteger.assign(size));
        // The digest covers only the bytes written by saveBasic, so a later match requires
        // saveBasic to produce the same bytes again.
        FOCSPHash.FHashValue = hfunc.finish();
      } finally {
        Object[] aHFunc = new Object[] {hfunc};
        SBUtils.freeAndNil(aHFunc);
        hfunc = (TElHashFunction) aHFunc[0];
      }

      FOCSPHash.FHashAlgorithm = hashAlg;

      // No algorithm parameters are recorded; FHashAlgorithm is what ocspResponseMatches uses to
      // rebuild the digest.
      FOCSPHash.FHashAlgorithmParams = SBUtils.emptyArray();
    } finally {
      // Runs even when encoding or hashing throws, releasing the encoded buffer.
      byte[][] aBuf = new byte[1][];
      ArrayHelper.initArrays(aBuf, 0);
      aBuf[0] = buf;
      SBUtils.releaseArray(aBuf);
    }
  }

  public final void loadFromTag(TElASN1ConstrainedTag tag) {
    TElASN1ConstrainedTag subTag;
    clear();
    // Accepts a SEQUENCE with one or two fields whose first field is a SEQUENCE. The hash part is
    // optional and, if absent, FOCSPHash stays cleared.
    if (((tag.getTagId() & 0xFF) == 48) && (tag.getCount() >= 1) &&
       (tag.getCount() <= 2) && tag.getField(0).checkType((byte) 48, true)) {
      subTag = (TElASN1ConstrainedTag) tag.getField(0);
      FOCSPIdentifier.loadFromTag(subTag);
      if ((tag.getCount() == 2) && tag.getField(1).checkType((byte) 48, true)) {
        subTag = (TElASN1ConstrainedTag) tag.getField(1);
        FOCSPHash.loadFromTag(subTag);
      } else if ((tag.getCount() == 2) && tag.getField(1).checkType((byte) 4, false)) {
        FOCSPHash.loadFromTag(tag.getField(1));
      }
    } else {
      throw new EElCMSError(9221, "Invalid OCSP responses ID");
    }
  }

  public final boolean ocspResponseMatches(TElOCSPResponse response) {
    byte[] buf = new byte[0];
    byte[] dgst = new byte[0];
    boolean result = false;
    TSBInteger size = new TSBInteger();
    // Responder name, key hash and producedAt are compared first, and any mismatch returns false
    // without encoding or hashing the response.
    if (!SBRDN.compareRDN(response.getResponderID().getName(),
         FOCSPIdentifier.FResponderID.getName()) ||
         !SBBufferUtils.compareContent(response.getResponderID().getSHA1KeyHash(),
           FOCSPIdentifier.FResponderID.getSHA1KeyHash()) ||
         !Objects.equals(response.getProducedAt(), FOCSPIdentifier.FTime)) {
      return result;
    }
    try {
      TSBInteger.assign(0).fpcDeepCopy(size);
      response.saveBasic(buf, 0, size);
      buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[TSBInteger.assign(size)], false, true);
      response.saveBasic(buf, 0, size);

      TElHashFunction hfunc = new TElHashFunction(FOCSPHash.FHashAlgorithm, (TElCustomCryptoProvider) null);
      try {
        hfunc.update(buf, 0, TSBInteger.assign(size));
        dgst = hfunc.finish();
      } finally {
        Object[] aHFunc = new Object[] {hfunc};
        SBUtils.freeAndNil(aHFunc);
        hfunc = (TElHashFunction) aHFunc[0];
      }

      // Digests are compared by content, so a response that encodes to different bytes than at
      // import_ time yields a different digest and false.
      result = SBBufferUtils.compareContent(FOCSPHash.FHashValue, dgst);
    } finally {
      byte[][] aBuf = new byte[1][];
      ArrayHelper.initArrays(aBuf, 0);
      aBuf[0] = buf;
      SBUtils.releaseArray(aBuf);
      byte[][] aDgst = new byte[1][];
      ArrayHelper.initArrays(aDgst, 0);
      aDgst[0] = dgst;
      SBUtils.releaseArray(aDgst);
    }
    return result;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
