/*
 * Holds a pend time and a pend token; the token passes through SBBufferUtils.cloneArray when set
 * and through SBUtils.releaseArray in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPendInfo extends DestructibleObject {
  static {
    fpc_init_typed_consts_helper();
  }

  protected java.util.Date FPendTime;
  protected byte[] FPendToken;

  @Override
  public void Destroy() {
    {
      byte[][] tempVar = new byte[1][];
      ArrayHelper.setLength(tempVar, 0);
      tempVar[0] = FPendToken;
      SBUtils.releaseArray(tempVar);
      FPendToken = tempVar[0];
    }
    super.Destroy();
  }

  public final java.util.Date getPendTime() {
    return FPendTime;
  }

  /**
   * Returns the stored array itself.
   */
  public final byte[] getPendToken() {
    return FPendToken;
  }

  /**
   * The Date is stored as the same reference, so later changes to the caller's Date show through
   * getPendTime.
   */
  public final void setPendTime(java.util.Date Value) {
    FPendTime = Value;
  }

  public final void setPendToken(byte[] Value) {
    FPendToken = SBBufferUtils.cloneArray(Value);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
