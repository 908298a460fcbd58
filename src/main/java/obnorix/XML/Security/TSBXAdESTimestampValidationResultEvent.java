/*
 * Adapts a handler that is told the outcome of a timestamp check: the sender, the timestamp info,
 * its integer position, an unsigned flag, the certificate validity and an integer result. invoke
 * packs all six arguments into one array in declared order and forwards them to invokeObjectFunc,
 * ignoring its return.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCertificateValidity;

/**
 * Fires when a timestamp validation is finished.
 */
public final class TSBXAdESTimestampValidationResultEvent extends VirtualClassMethodInvoker {
  public TSBXAdESTimestampValidationResultEvent(MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, TElClientTSPInfo Timestamp,
      int TimestampPosition, boolean Unsigned, TSBCertificateValidity CertificateValidity,
      int ResultValidity) {
    // TimestampPosition and ResultValidity box to Integer and Unsigned boxes to Boolean here,
    // while the Callback constructor's type list keeps them as int.class and boolean.class,
    // matching the primitive parameters of Callback.
    invokeObjectFunc(new Object[] { Sender, Timestamp, TimestampPosition, Unsigned,
        CertificateValidity, ResultValidity });
  }

  public TSBXAdESTimestampValidationResultEvent(Object methodthis, String methodname,
      Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  public TSBXAdESTimestampValidationResultEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESTimestampValidationResultEventCallback", new Class[] {
        DestructibleObject.class, TElClientTSPInfo.class, int.class, boolean.class,
        TSBCertificateValidity.class, int.class }).method.fpcDeepCopy(method);
  }

  public TSBXAdESTimestampValidationResultEvent() {}

  /**
   * Handler for the timestamp validation result event.
   */
  public static interface Callback {
    public void tsbxAdESTimestampValidationResultEventCallback(DestructibleObject Sender,
        TElClientTSPInfo Timestamp, int TimestampPosition, boolean Unsigned,
        TSBCertificateValidity CertificateValidity, int ResultValidity);
  }
}
