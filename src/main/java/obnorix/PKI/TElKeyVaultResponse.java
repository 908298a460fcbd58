/*
 * Holds one HTTP result from the vault: status code, reason text, an optional header list and a
 * parsed body. The header list is a new TElStringList filled by assign, so it is separate from the
 * caller's list instance. The body object is taken as given and freed in Destroy, so callers must
 * not free it themselves. Callers in this package free each response in a finally block once the
 * body has been read.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public  class TElKeyVaultResponse extends TSBBaseObject {
  protected int FStatus;
  protected String FReason;
  protected TElStringList FHeader;
  protected DestructibleObject FBody;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKeyVaultResponse(int AStatus, String AReason, TElStringList AHeader, DestructibleObject ABody) {
    super();
    FStatus = AStatus;
    FReason = AReason;
    if (AHeader != null) {
      FHeader = new TElStringList();
      FHeader.assign(AHeader);
    }
    else 
      FHeader = null;
    FBody = ABody;
  }

  public TElKeyVaultResponse(int AStatus, String AReason) {
    super();
    FStatus = AStatus;
    FReason = AReason;
    FHeader = null;
    FBody = null;
  }

  public TElKeyVaultResponse() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    Object[] bodyRef = new Object[]{FBody};
    SBUtils.freeAndNil(bodyRef);
    FBody = ((DestructibleObject) (bodyRef[0]));
    Object[] headerRef = new Object[]{FHeader};
    SBUtils.freeAndNil(headerRef);
    FHeader = ((TElStringList) (headerRef[0]));
    String[] reasonRef = new String[]{FReason};
    SBUtils.releaseString(reasonRef);
    FReason = reasonRef[0];
    super.Destroy();
  }

  public DestructibleObject getBody() {
    return FBody;
  }

  public TElStringList getHeader() {
    return FHeader;
  }

  public String getHttpReason() {
    return FReason;
  }

  public int getHttpStatus() {
    return FStatus;
  }

}
