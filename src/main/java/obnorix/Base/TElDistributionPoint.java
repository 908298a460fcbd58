/*
 * Holds a distribution point's name and CRL-issuer general-name collections, a reason-flags
 * integer (default 1919) and an inclusion short (default 7). Destroy frees both collections and
 * nulls the fields before the base destruction, so the name getters return null after it. The
 * getters return the owned collections themselves, not copies.
 */
package obnorix.Base;

public class TElDistributionPoint extends TSBBaseObject {
  protected TElGeneralNames FName = new TElGeneralNames();
  protected TElGeneralNames FCRLIssuer = new TElGeneralNames();
  protected int FReasonFlags = 1919;
  protected short FIncluded = 7;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public void Destroy() {
    {
      Object tmpObject = FName;
      FName = null;
      SBUtils.freeAndNil(new Object[]{tmpObject});
    }
    {
      Object tmpObject = FCRLIssuer;
      FCRLIssuer = null;
      SBUtils.freeAndNil(new Object[]{tmpObject});
    }
    super.Destroy();
  }
  
  public TElGeneralNames getCRLIssuer() {
    return FCRLIssuer;
  }
  
  public short getIncluded() {
    return FIncluded;
  }
  
  public TElGeneralNames getName() {
    return FName;
  }
  
  public int getReasonFlags() {
    return FReasonFlags;
  }
  
  public void setIncluded(short value) {
    FIncluded = value;
  }
  
  public void setReasonFlags(int value) {
    FReasonFlags = value;
  }
}
