/*
 * Represents one timestamp token: three descriptive strings (type, encoding, specRef) plus the raw
 * token bytes, read from and written to a JSON object under those keys and val. A token whose
 * three strings are all empty counts as an RFC 3161 timestamp, and only then can getTimestampInfo
 * parse its bytes. clear resets all four fields to empty, and loadFromJSON calls it first, so a
 * reload keeps nothing from the previous values.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampToken extends TElJAdESBaseObject  {
  String FTokenType;
  String FEncoding;
  String FSpecReference;
  byte[] FValue = SBUtils.emptyArray();

    static {
        TElJAdESTimestampToken.fpc_init_typed_consts_helper();
    }
    public TElJAdESTimestampToken() {
        super();
        String localEmptyString = SBStrUtils.EmptyString;
        FSpecReference = localEmptyString;
        FEncoding = localEmptyString;
        FTokenType = localEmptyString;
    }
    
  @Override
  public void Destroy() {
    String[] tempVar1 = new String[1];
ArrayHelper.initStringElement(tempVar1, 0); tempVar1[0] = FTokenType; SBUtils.releaseString(tempVar1); FTokenType = tempVar1[0];
    String[] tempVar2 = new String[1];
ArrayHelper.initStringElement(tempVar2, 0); tempVar2[0] = FEncoding; SBUtils.releaseString(tempVar2); FEncoding = tempVar2[0];
    String[] tempVar3 = new String[1];
ArrayHelper.initStringElement(tempVar3, 0); tempVar3[0] = FSpecReference; SBUtils.releaseString(tempVar3); FSpecReference = tempVar3[0];
    byte[][] tempVar4 = new byte[1][];
ArrayHelper.initByteArrayElement(tempVar4, 0); tempVar4[0] = FValue; SBUtils.releaseArray(tempVar4); FValue = tempVar4[0];
    super.Destroy();
  }

  @Override
  public void clear() {
    String localEmptyString = SBStrUtils.EmptyString;
    FSpecReference = localEmptyString;
    FEncoding = localEmptyString;
    FTokenType = localEmptyString;
    FValue = SBUtils.emptyArray();
  }

  /**
   * <p> If the type, the encoding and the specification reference are all empty, the token
   * is treated as an IETF RFC 3161 timestamp. </p>
   */
  public String getTokenType() { return FTokenType; }

  public void setTokenType(String value) {
    FTokenType = value;
  }

  /**
   * <p> The encoding of the token, kept in the encoding element. </p>
   */
  public String getEncoding() { return FEncoding; }

  public void setEncoding(String value) {
    FEncoding = value;
  }

  public String getSpecReference() { return FSpecReference; }

  public void setSpecReference(String value) {
    FSpecReference = value;
  }

  public byte[] getValue() { return FValue; }

  public void setValue(byte[] value) {
    FValue = value;
  }

  public final TElClientTSPInfo getTimestampInfo() {
    TElClientTSPInfo result;
    // Throws when any of type, encoding or specRef is set; otherwise the raw value goes to
    // parseTimestampInfo.
    if (!(isRFC3161TimestampToken())) throw new EElJAdESError(738570, "Failed to parse timestamp token its not IETF RFC 3161");
    result = SBJAdESCore.parseTimestampInfo(FValue);
    return result;
  }

  @Override
  public boolean isEmpty() {
    // Emptiness depends only on the token bytes and ignores the strings, so a token with a type
    // but no val is still empty.
    return (FValue==null) || (FValue.length== 0);
  }

  public final boolean isRFC3161TimestampToken() {
    return (SBStrUtils.stringIsEmpty(FTokenType)) && (SBStrUtils.stringIsEmpty(FEncoding))
             && (SBStrUtils.stringIsEmpty(FSpecReference));
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObj, short signatureType) {
    // Clearing runs before the null check, so a null argument still leaves the token empty.
    clear();
    if (jsonObj == null) throw new EElJAdESError(738565, "No JSON object available.");
    // Missing string keys fall back to empty, so a JSON object holding only val loads as an RFC
    // 3161 token.
    FTokenType = SBJWCrypto.getJSONValueIfExists(jsonObj, "type", SBStrUtils.EmptyString);
    FEncoding = SBJWCrypto.getJSONValueIfExists(jsonObj, "encoding", SBStrUtils.EmptyString);
    FSpecReference = SBJWCrypto.getJSONValueIfExists(jsonObj, "specRef", SBStrUtils.EmptyString);
    FValue = SBJWCrypto.getJSONByteArrayUrl(jsonObj, "val", true);
  }

  @Override
  public TElJsonObject saveToJSON(short signatureType) {
    TElJsonObject result;
    result = new TElJsonObject();
    // All four keys are handed to the save helpers, matching the keys loadFromJSON reads.
    SBJWCrypto.saveStringToJSON(result, "type", FTokenType);
    SBJWCrypto.saveStringToJSON(result, "encoding", FEncoding);
    SBJWCrypto.saveStringToJSON(result, "specRef", FSpecReference);
    SBJWCrypto.saveByteArrayToJSON(result, "val", FValue);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
