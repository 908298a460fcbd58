/*
 * Bundles the certificate values and revocation values attached to a timestamp; both are owned by
 * this object and freed in Destroy. loadFromJSON clears both, then fills them from an xVals array
 * and an rVals object when present. saveToJSON writes back only the parts that hold data. isEmpty
 * is true only when both parts are empty.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampValidationData extends TElJAdESBaseObject  {
  TElJAdESCertificateValues FCertificateValues = new TElJAdESCertificateValues();
  TElJAdESRevocationValues FRevocationValues = new TElJAdESRevocationValues();

    static {
        TElJAdESTimestampValidationData.fpc_init_typed_consts_helper();
    }
    public TElJAdESTimestampValidationData() {
        super();
    }
    
  @Override
  public void Destroy() {
    Object[] tempVar1 = new Object[1];
tempVar1[0] = FCertificateValues; SBUtils.freeAndNil(tempVar1); FCertificateValues = (TElJAdESCertificateValues)tempVar1[0];
    Object[] tempVar2 = new Object[1];
tempVar2[0] = FRevocationValues; SBUtils.freeAndNil(tempVar2); FRevocationValues = (TElJAdESRevocationValues)tempVar2[0];
    super.Destroy();
  }

  @Override
  public void clear() {
    FCertificateValues.clear();
    FRevocationValues.clear();
  }

  public TElJAdESCertificateValues getCertificateValues() { return FCertificateValues; }

  public TElJAdESRevocationValues getRevocationValues() { return FRevocationValues; }

  @Override
  public boolean isEmpty() {
    return (FCertificateValues.isEmpty()) && (FRevocationValues.isEmpty());
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObj, short signatureType) {
    TElJsonArray xValsArr;
    clear();
    // clear runs first, so a null argument leaves both parts empty before the error is thrown.
    if (jsonObj == null) throw new EElJAdESError(738565, "No JSON object available.");
    xValsArr = jsonObj.getArrayIfExists("xVals");
    if (xValsArr != null) {
      FCertificateValues.loadFromJSON(xValsArr, signatureType);
    }
    TElJsonObject rValsObject = jsonObj.getObjectIfExists("rVals");
    if (rValsObject != null) {
      FRevocationValues.loadFromJSON(rValsObject, signatureType);
    }
  }

  @Override
  public TElJsonObject saveToJSON(short signatureType) {
    TElJsonObject result;
    result = new TElJsonObject();
    // Empty parts are left out, so saving an empty instance yields a JSON object with no keys.
    if (!(FCertificateValues.isEmpty())) {
      result.setValue("xVals", FCertificateValues.saveToJSON(signatureType));
    }
    if (!(FRevocationValues.isEmpty())) {
      result.setValue("rVals", FRevocationValues.saveToJSON(signatureType));
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
