/*
 * Wraps one encoded PKI object (a certificate, a CRL or an OCSP response) as raw bytes plus
 * encoding and specRef strings. It converts them to and from a JSON object with the keys encoding,
 * specRef and val. Each kind's setter clears the object, then stores that kind's serialised bytes.
 * Each getter parses the stored bytes into a new object on every call; the caller owns it, and it
 * is freed if parsing throws. Nothing records which kind the bytes hold, so the caller must pick
 * the matching getter.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRL;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

public class TElJAdESPKIObject extends TElJAdESBaseObject {
  String FEncoding = SBStrUtils.EmptyString;

  String FSpecReference = SBStrUtils.EmptyString;
  /**
   * Raw encoded bytes; setValue and getValue hand over this array without copying.
   */
  byte[] FValue = SBUtils.emptyArray();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public TElJAdESPKIObject() {}

  @Override
  public void Destroy() {
    {
      String[] holder = new String[1];
      ArrayHelper.initString(holder, 0);
      holder[0] = FEncoding;
      SBUtils.releaseString(holder);
      FEncoding = holder[0];
    }
    {
      String[] holder = new String[1];
      ArrayHelper.initString(holder, 0);
      holder[0] = FSpecReference;
      SBUtils.releaseString(holder);
      FSpecReference = holder[0];
    }
    {
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArray(holder, 0);
      holder[0] = FValue;
      SBUtils.releaseArray(holder);
      FValue = holder[0];
    }
    super.Destroy();
  }

  @Override
  public void clear() {
    // Resets all three fields, so any set… method that calls clear also drops a previous encoding
    // and spec reference.
    FEncoding = FSpecReference = SBStrUtils.EmptyString;
    FValue = SBUtils.emptyArray();
  }

  public final TElAbstractCRL getCRL() {
    // Every call builds a fresh CRL object from the default factory, and the caller must free it.
    TElAbstractCRL result = SBCRL.crlObjectFactory().createDefaultCRLObject();
    try {
      result.loadFromBuffer(FValue);
    } catch (Throwable e) {
      // On a parse failure the half-loaded object is freed before the exception propagates, so
      // nothing is returned.
      Object[] holder = new Object[]{result};
      SBUtils.freeAndNil(holder);
      result = (TElAbstractCRL) holder[0];
      throw e;
    }
    return result;
  }

  public String getEncoding() {
    return FEncoding;
  }


  public final TElOCSPResponse getOCSPResponse() {
    TElOCSPResponse result = new TElOCSPResponse();
    try {
      // A null value is passed with length 0 rather than dereferenced.
      result.load(FValue, 0, FValue != null ? FValue.length : 0);
    } catch (Throwable e) {
      Object[] holder = new Object[]{result};
      SBUtils.freeAndNil(holder);
      result = (TElOCSPResponse) holder[0];
      throw e;
    }
    return result;
  }

  public String getSpecReference() {
    return FSpecReference;
  }

  public byte[] getValue() {
    return FValue;
  }

  public final TElX509Certificate getX509Certificate() {
    TElX509Certificate result = new TElX509Certificate(null);
    try {
      result.loadFromBuffer(FValue);
    } catch (Throwable e) {
      Object[] holder = new Object[]{result};
      SBUtils.freeAndNil(holder);
      result = (TElX509Certificate) holder[0];
      throw e;
    }
    return result;
  }

  @Override
  public boolean isEmpty() {
    // Emptiness depends only on the value bytes; encoding and specRef are ignored.
    return FValue == null || FValue.length==0;
  }

  @Override
  public void loadFromJSON(TElJsonObject aJSON, short aParsingOptions) {
    clear();
    if (aJSON == null) {
      throw new EElJAdESError(738565, "No JSON object available.");
    }
    else {
      FEncoding = SBJWCrypto.getJSONValueIfExists(aJSON, "encoding", SBStrUtils.EmptyString);
      FSpecReference = SBJWCrypto.getJSONValueIfExists(aJSON, "specRef", SBStrUtils.EmptyString);
      // Keys missing from the JSON leave the fields empty, since clear ran first.
      FValue = SBJWCrypto.getJSONByteArrayUrl(aJSON, "val", true);
    }
  }

  @Override
  public TElJsonObject saveToJSON(short aFormattingOptions) {
    TElJsonObject result = new TElJsonObject();
    // All three keys are always written, even when a string or the value is empty.
    SBJWCrypto.saveStringToJSON(result, "encoding", FEncoding);
    SBJWCrypto.saveStringToJSON(result, "specRef", FSpecReference);
    SBJWCrypto.saveByteArrayToJSON(result, "val", FValue);
    return result;
  }

  public final void setCRL(TElAbstractCRL aCRL) {
    // Clearing first means a failed save leaves no earlier value behind.
    clear();

    try {
      // first call reports the needed size, second fills the buffer
      int[] len = {0};

      aCRL.saveToBuffer(FValue, len);

      // Sized to the length reported by the first call, then trimmed again after the second call
      // to the bytes actually written.
      FValue = (byte[]) ArrayHelper.resizeArray(FValue, new byte[len[0]], false, true);

      aCRL.saveToBuffer(FValue, len);

      FValue = (byte[]) ArrayHelper.resizeArray(FValue, new byte[len[0]], false, true);

    } catch (Throwable e) {
      {
        // On failure the partly written buffer is released before rethrowing.
        byte[][] holder = new byte[1][];
        ArrayHelper.initByteArray(holder, 0);
        holder[0] = FValue;
        SBUtils.releaseArray(holder);
        FValue = holder[0];
      }
      throw e;
    }
  }

  public void setEncoding(String Value) {
    FEncoding = Value;
  }

  public final void setOCSPResponse(TElOCSPResponse aOCSPResponse) {
    TSBInteger length = new TSBInteger();
    // aOCSPResponse is dereferenced without a null check, so it must be non-null.
    clear();
    try {
      TSBInteger.assign(0).fpcDeepCopy(length);

      // Same two-pass pattern as setCRL: the first save reports the size in length, the second
      // fills the resized buffer.
      aOCSPResponse.save(FValue, 0, length);

      FValue = (byte[]) ArrayHelper.resizeArray(FValue, new byte[TSBInteger.assign(length)], false, true);

      aOCSPResponse.save(FValue, 0, length);
      FValue = (byte[]) ArrayHelper.resizeArray(FValue, new byte[TSBInteger.assign(length)], false, true);
    } catch (Throwable e) {
      {
        byte[][] holder = new byte[1][];
        ArrayHelper.initByteArray(holder, 0);
        holder[0] = FValue;
        SBUtils.releaseArray(holder);
        FValue = holder[0];
      }
      throw e;
    }
  }

  public void setSpecReference(String Value) {
    FSpecReference = Value;
  }

  public void setValue(byte[] Value) {
    FValue = Value;
  }

  public final void setX509Certificate(TElX509Certificate aCertificate) {
    clear();
    // Stores a copy of the certificate's encoded bytes, so later changes to the certificate object
    // do not reach FValue.
    FValue = SBBufferUtils.cloneArray(aCertificate.getCertificateBinary());
  }
}
