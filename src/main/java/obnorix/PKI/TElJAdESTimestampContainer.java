/*
 * Keeps an ordered list of timestamp tokens together with an optional canonicalization algorithm
 * name, and reads and writes them as one JSON object with canonAlg and tstTokens keys. The
 * container owns its tokens: clear, delete and Destroy free them, and loadFromJSON creates new
 * ones. A token handed to add or insert is therefore freed later by the container. add and insert
 * ignore null, so the list holds no null entries between calls.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampContainer extends TElJAdESBaseObject  {
  String FCanonAlg;
  ArrayList FTokens;

    static {
        TElJAdESTimestampContainer.fpc_init_typed_consts_helper();
    }
    public TElJAdESTimestampContainer() {
        super();
        FCanonAlg = SBStrUtils.EmptyString;
        FTokens = new ArrayList();
    }
    
  @Override
  public void Destroy() {
    // clear frees every token before the list itself is freed.
    clear();
    Object[] tempVar1 = new Object[1];
tempVar1[0] = FTokens; SBUtils.freeAndNil(tempVar1); FTokens = (ArrayList)tempVar1[0];
    String[] tempVar2 = new String[1];
ArrayHelper.initStringElement(tempVar2, 0); tempVar2[0] = FCanonAlg; SBUtils.releaseString(tempVar2); FCanonAlg = tempVar2[0];
    super.Destroy();
  }

  @Override
  public void clear() {
    Object[] tempVar1;
    for (int lcv=0, stop=FTokens.getCount() - 1; lcv<=stop; lcv++) {
      TElJAdESTimestampToken temp = (TElJAdESTimestampToken)FTokens.getItem(lcv);
      // The slot is nulled before the token is freed, so the list never points at a destroyed
      // token.
      FTokens.setItem(lcv, null);
      tempVar1 = new Object[1];
tempVar1[0] = temp; SBUtils.freeAndNil(tempVar1); temp = (TElJAdESTimestampToken)tempVar1[0];
    }
    FTokens.clear();
    FCanonAlg = SBStrUtils.EmptyString;
  }

  /**
   * <p> The canonicalization algorithm used in the timestamped value representation, if any. </p>
   */
  public String getCanonicalizationAlgorithm() { return FCanonAlg; }

  public void setCanonicalizationAlgorithm(String value) {
    FCanonAlg = value;
  }

  /**
   * Returns the new index, or -1 when aTimestamp is null and nothing is added.
   */
  public final int add(TElJAdESTimestampToken aTimestamp) {
    int Result;
    Result = -1;
    if (aTimestamp != null) {
      Result = FTokens.add_2(aTimestamp);
    }
    return Result;
  }

   public final int getCount() {
    return FTokens.getCount();
  }

  public final TElJAdESTimestampToken getToken(int index) {
    if (index<0 || FTokens.getCount()<=index) throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    return (TElJAdESTimestampToken)FTokens.getItem(index);
  }

   public final void delete(int index) {
    Object[] tempVar3;
    if (index<0 || FTokens.getCount()<=index) throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    tempVar3 = new Object[1];
// The token is freed first and then its slot is removed, so later tokens shift down by one index.
tempVar3[0] = (TElJAdESTimestampToken)FTokens.getItem(index); SBUtils.freeAndNil(tempVar3); TElJAdESTimestampToken temp = (TElJAdESTimestampToken)tempVar3[0];
    FTokens.removeAt(index);
  }

  /**
   * A null value is skipped without error; index goes straight to the list's insert with no check
   * here.
   */
  public final void insert(int index, TElJAdESTimestampToken value) {
    if (value != null) {
      FTokens.insert(index, value);
    }
  }

  @Override
  public boolean isEmpty() {
    return FTokens.getCount() == 0;
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObj, short signatureType) {
    // clear runs before the null check, so a null argument still empties the container.
    clear();
    if (jsonObj == null) throw new EElJAdESError(738565, "No JSON object available.");
    FCanonAlg = SBJWCrypto.getJSONValueIfExists(jsonObj, "canonAlg", SBStrUtils.EmptyString);
    TElJsonArray arr = jsonObj.getArrayIfExists("tstTokens");
    if (arr != null) {
      for (int lcv=0, stop=arr.getLength() - 1; lcv<=stop; lcv++) {
        TElJAdESTimestampToken tempVar6 = new TElJAdESTimestampToken();
        // If a token fails to load, only that token is freed and the error propagates; tokens
        // appended earlier stay in the list.
        try {
          tempVar6.loadFromJSON(arr.getObject(lcv), signatureType);
          FTokens.add_2(tempVar6);
        } 
        catch (Throwable e) {
          {
            Object[] tempVar7 = new Object[1];
tempVar7[0] = tempVar6; SBUtils.freeAndNil(tempVar7); tempVar6 = (TElJAdESTimestampToken)tempVar7[0];
          }
          throw e;
        }
      }
    }
  }

  @Override
  public TElJsonObject saveToJSON(short signatureType) {
    TElJsonObject result;
    TElJsonArray tstArr;
    result = new TElJsonObject();
    SBJWCrypto.saveStringToJSON(result, "canonAlg", FCanonAlg);
    // tstTokens is written only when there is at least one token, while canonAlg is always handed
    // to saveStringToJSON.
    if (FTokens.getCount() > 0) {
      tstArr = new TElJsonArray();
      try {
        for (int lcv=0, stop=FTokens.getCount() - 1; lcv<=stop; lcv++) {
          tstArr.append(((TElJAdESTimestampToken)FTokens.getItem(lcv)).saveToJSON(signatureType));
        }
        result.setValue("tstTokens", tstArr);
      } 
      catch (Throwable e) {
        {
          Object[] tempVar8 = new Object[1];
tempVar8[0] = tstArr; SBUtils.freeAndNil(tempVar8); tstArr = (TElJsonArray)tempVar8[0];
        }
        throw e;
      }
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
