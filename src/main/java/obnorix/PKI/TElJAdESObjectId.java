/*
 * Describes an object identifier: an id string, a description and a list of document references.
 * It converts them to and from a JSON object with the keys id, desc and docRefs. Only the id
 * decides emptiness, so a description or references without an id still count as empty. The
 * reference list is owned and freed in Destroy. getDocReferences returns the live list for callers
 * to read or fill.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;

public class TElJAdESObjectId extends TElJAdESBaseObject {
  String FId = SBStrUtils.EmptyString;
  String FDescription = SBStrUtils.EmptyString;
  /**
   * Created once and emptied in place by clear, so a list obtained from getDocReferences stays
   * valid until Destroy.
   */
  TElStringList FDocReferences = new TElStringList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public TElJAdESObjectId() {}

  @Override
  public void Destroy() {
    {
      String[] holder = new String[1];
      ArrayHelper.initString(holder, 0);
      holder[0] = FId;
      SBUtils.releaseString(holder);
      FId = holder[0];
    }
    {
      String[] holder = new String[1];
      ArrayHelper.initString(holder, 0);
      holder[0] = FDescription;
      SBUtils.releaseString(holder);
      FDescription = holder[0];
    }
    {
      Object[] holder = new Object[]{FDocReferences};
      SBUtils.freeAndNil(holder);
      FDocReferences = (TElStringList) holder[0];
    }
    super.Destroy();
  }

  @Override
  public void clear() {
    // The chained assignment resets the id and the description to the same empty string.
    FId = FDescription = SBStrUtils.EmptyString;
    FDocReferences.clear();
  }

  public String getDescription() {
    return FDescription;
  }

  public TElStringList getDocReferences() {
    return FDocReferences;
  }

  public String getId() {
    return FId;
  }

  @Override
  public boolean isEmpty() {
    return SBStrUtils.stringIsEmpty(FId);
  }

  @Override
  public void loadFromJSON(TElJsonObject aJSON, short aParsingOptions) {
    // Clearing first means keys missing from the JSON leave their fields empty rather than keeping
    // old values.
    clear();
    if (aJSON == null) {
      throw new EElJAdESError(738565, "No JSON object available.");
    } else {
      FId = SBJWCrypto.getJSONValueIfExists(aJSON, "id", SBStrUtils.EmptyString);
      FDescription = SBJWCrypto.getJSONValueIfExists(aJSON, "desc", SBStrUtils.EmptyString);

      // Entries from docRefs go into the list that clear just emptied.
      SBJWCrypto.parseJSONStringList(aJSON, "docRefs", FDocReferences, false);
    }
  }

  @Override
  public TElJsonObject saveToJSON(short aFormattingOptions) {
    TElJsonObject result = new TElJsonObject();
    // id and desc are always written, even when empty; docRefs only when the list has entries.
    SBJWCrypto.saveStringToJSON(result, "id", FId);
    SBJWCrypto.saveStringToJSON(result, "desc", FDescription);
    if (FDocReferences.getCount() > 0) {
      SBJWCrypto.saveStringListToJSON(result, "docRefs", FDocReferences);
    }
    return result;
  }

  public void setDescription(String Value) {
    FDescription = Value;
  }

  public void setId(String Value) {
    FId = Value;
  }
}
