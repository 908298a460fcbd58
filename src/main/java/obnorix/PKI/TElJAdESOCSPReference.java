/*
 * Holds a reference to an OCSP response: a digest algorithm code, a digest value and an OCSP
 * identifier. It converts that data to and from a JSON object with the keys ocspId, digAlg and
 * digVal. setOCSPResponse serialises a response, hashes the bytes with a caller-supplied hash
 * object, and fills the identifier from the response's production time and responder key hash.
 * isMatch later re-serialises a response, hashes it with the stored algorithm and compares the
 * result with the stored digest. clear and loadFromJSON reset the algorithm to its default code
 * and empty the digest and identifier.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

public class TElJAdESOCSPReference extends TElJAdESBaseObject {

  /**
   * Empty until it is set, loaded or computed; isEmpty treats null and zero length alike.
   */
  byte[] FDigestValue = SBUtils.emptyArray();
  /**
   * Default algorithm code, the same value that clear restores.
   */
  int FDigestAlgorithm = 28932;
  /**
   * Owned by this reference: clear empties it and Destroy frees it, and getOCSPId returns this
   * live object, so edits through the getter change this reference.
   */
  TElJAdESOCSPId FOCSPId = new TElJAdESOCSPId();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public TElJAdESOCSPReference() {}

  @Override
  public void Destroy() {
    {
      // Each holder array lets the SBUtils helper release the value and hand back a replacement,
      // which is written back into the field.
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArray(holder, 0);
      holder[0] = FDigestValue;
      SBUtils.releaseArray(holder);
      FDigestValue = holder[0];
    }
    {
      Object[] holder = new Object[]{FOCSPId};
      SBUtils.freeAndNil(holder);
      FOCSPId = (TElJAdESOCSPId) holder[0];
    }
    super.Destroy();
  }

  @Override
  public void clear() {
    FDigestValue = SBUtils.emptyArray();
    FDigestAlgorithm = 28932;
    FOCSPId.clear();
  }

  public int getDigestAlgorithm() {
    return FDigestAlgorithm;
  }

  public byte[] getDigestValue() {
    return FDigestValue;
  }

  public TElJAdESOCSPId getOCSPId() {
    return FOCSPId;
  }

  @Override
  public boolean isEmpty() {
    // Empty only when both the digest and the identifier are empty, so a reference carrying just
    // an identifier is not empty.
    return (FDigestValue == null || FDigestValue.length==0 || FDigestValue.length == 0) && FOCSPId.isEmpty();
  }

  /**
   * Returns false for a null response without touching anything else.
   */
  public final boolean isMatch(TElOCSPResponse aOCSPResponse) {
    TSBInteger length = new TSBInteger();
    byte[] hash = new byte[0];
    boolean result = false;
    if (aOCSPResponse != null) {
      try {
        TSBInteger.assign(0).fpcDeepCopy(length);

        // The first save into the empty buffer only reports the needed size in length. The buffer
        // is sized to that, filled by the second save, then trimmed to the length actually
        // written.
        aOCSPResponse.save(hash, 0, length);
        hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[TSBInteger.assign(length)], false, true);
        aOCSPResponse.save(hash, 0, length);
        hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[TSBInteger.assign(length)], false, true);
        // Uses the algorithm stored here, so the response matches only if it hashes under that
        // algorithm to exactly FDigestValue.
        hash = TElHashFunction.hash(TElHashFunction.class, getDigestAlgorithm(), hash);
        result = SBBufferUtils.compareMem(FDigestValue, hash);
      } finally {
        // Runs on success or on an exception, releasing the scratch buffer either way.
        byte[][] holder = new byte[1][];
        ArrayHelper.initByteArray(holder, 0);
        holder[0] = hash;
        SBUtils.releaseArray(holder);
      }
    }

    return result;
  }

  @Override
  public void loadFromJSON(TElJsonObject aJSON, short aParsingOptions) {
    // Clearing happens before the null check, so a null argument still leaves the reference
    // emptied when the error is thrown.
    clear();

    if (aJSON == null) {
      throw new EElJAdESError(738565, "No JSON object available.");
    }
    // ocspId is optional; when absent the identifier keeps its cleared state.
    TElJsonObject ocspId = aJSON.getObjectIfExists("ocspId");
    if (ocspId != null) {
      FOCSPId.loadFromJSON(ocspId, aParsingOptions);
    }
    FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(aJSON, "digAlg", SBStrUtils.EmptyString));
    FDigestValue = SBJWCrypto.getJSONByteArrayUrl(aJSON, "digVal", false);
  }

  @Override
  public TElJsonObject saveToJSON(short aFormattingOptions) {
    TElJsonObject result = new TElJsonObject();
    // An empty identifier is left out, so it reads back as absent; digAlg and digVal are always
    // written.
    if (!FOCSPId.isEmpty()) {
      result.setValue("ocspId", FOCSPId.saveToJSON(aFormattingOptions));
    }
    SBJWCrypto.saveStringToJSON(result, "digAlg", SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
    SBJWCrypto.saveByteArrayUrlToJSON(result, "digVal", FDigestValue);
    return result;
  }

  public void setDigestAlgorithm(int Value) {
    FDigestAlgorithm = Value;
  }

  public void setDigestValue(byte[] Value) {
    // Stores the caller's array itself, so later edits to that array show through getDigestValue.
    FDigestValue = Value;
  }

  /**
   * A null response changes nothing. aHash does the hashing, and only the code aHashAlgorithm is
   * recorded, so the two must describe the same algorithm for isMatch to succeed later.
   */
  public final void setOCSPResponse(TElOCSPResponse aOCSPResponse, boolean aUseOCSPResponderKeyHash,
      int aHashAlgorithm, TElHashFunction aHash) {
    TSBInteger length = new TSBInteger();
    byte[] hash = new byte[0];
    if (aOCSPResponse != null) {
      try {
        TSBInteger.assign(0).fpcDeepCopy(length);

        // Same two-pass sizing as in isMatch: size query, fill, trim to the written length.
        aOCSPResponse.save(hash, 0, length);
        hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[TSBInteger.assign(length)], false, true);
        aOCSPResponse.save(hash, 0, length);
        hash = (byte[]) ArrayHelper.resizeArray(hash, new byte[TSBInteger.assign(length)], false, true);
        FDigestAlgorithm = aHashAlgorithm;
        aHash.reset();
        aHash.update(hash, 0, TSBInteger.assign(length));
        FDigestValue = aHash.finish();

        // Set before any responder-id decision, so the early returns below still keep the
        // production time.
        getOCSPId().setProducedAt(aOCSPResponse.getProducedAt());

        // a responder known by name gets a key-hash id only when asked for and available
        if (aOCSPResponse.getResponderID().getName().getCount() > 0) {
          if (!aUseOCSPResponderKeyHash) {
            return;
          }
          byte[] keyHash = aOCSPResponse.getResponderID().getSHA1KeyHash();
          if (keyHash == null || keyHash.length == 0) {
            return;
          }
        }
        // Reached when the responder has no name, or has a name and a key hash was requested and
        // is present. Example: no name, flag false, key hash present gives a key-based id. No name
        // and no key hash sets nothing.
        if ((aOCSPResponse.getResponderID().getSHA1KeyHash() != null &&
            aOCSPResponse.getResponderID().getSHA1KeyHash().length > 0) &&
            (aUseOCSPResponderKeyHash || aOCSPResponse.getResponderID().getName().getCount() == 0)) {
          // A copy of the key hash is stored, so the identifier does not share the response's
          // array.
          getOCSPId().getResponderId().setByKey(SBBufferUtils.cloneArray(aOCSPResponse.getResponderID().getSHA1KeyHash()));
        }
      } finally {
        // Also runs on the early returns above, so the scratch buffer is released on every path.
        byte[][] holder = new byte[1][];
        ArrayHelper.initByteArray(holder, 0);
        holder[0] = hash;
        SBUtils.releaseArray(holder);
      }
    }
  }
}
