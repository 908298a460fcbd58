package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElClientTSPInfo;

/**
 * Fires before a timestamp validation is started to allow setting different timestamp validation
 * behaviors.
 */
public final class TSBXAdESTimestampValidationStartEvent extends VirtualClassMethodInvoker {
  public TSBXAdESTimestampValidationStartEvent(MethodRecord method) {
    super(method);
  }

  /**
   * TimestampPosition is boxed to Integer while the binding declares int.class. The four arguments
   * must keep the order of the Callback constructor's class list.
   */
  public final void invoke(DestructibleObject Sender, TElClientTSPInfo Timestamp,
      int TimestampPosition, TElXAdESTimestampValidationStartEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, Timestamp, TimestampPosition, EventParams });
  }

  public TSBXAdESTimestampValidationStartEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and types must match the Callback method exactly. The params class here is the
   * start-event one, not any other event's params.
   */
  public TSBXAdESTimestampValidationStartEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESTimestampValidationStartEventCallback", new Class[] {
        DestructibleObject.class, TElClientTSPInfo.class, int.class,
        TElXAdESTimestampValidationStartEventParams.class }).method.fpcDeepCopy(method);
  }

  public TSBXAdESTimestampValidationStartEvent() {}

  /**
   * Handler for the timestamp validation start event.
   */
  public static interface Callback {
    public void tsbxAdESTimestampValidationStartEventCallback(DestructibleObject Sender,
        TElClientTSPInfo Timestamp, int TimestampPosition,
        TElXAdESTimestampValidationStartEventParams EventParams);
  }
}
