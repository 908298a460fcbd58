package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when qualifying properties of an XAdES signature need to be retrieved from the given
 * download URL.
 */
public final class TSBXAdESRetrieveQualifyingPropertiesEvent extends VirtualClassMethodInvoker {
  public TSBXAdESRetrieveQualifyingPropertiesEvent(MethodRecord method) {
    super(method);
  }

  /**
   * Unlike the other retrieve events, this one has no Reference argument. Only Sender, DownloadUrl
   * and EventParams are passed, in that order.
   */
  public final void invoke(DestructibleObject Sender, String DownloadUrl,
      TElXAdESRetrieveQualifyingPropertiesEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, DownloadUrl, EventParams });
  }

  public TSBXAdESRetrieveQualifyingPropertiesEvent(Object methodthis, String methodname,
      Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The class list has three entries to match the three-parameter Callback method. Adding a
   * Reference on one side only breaks binding.
   */
  public TSBXAdESRetrieveQualifyingPropertiesEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESRetrieveQualifyingPropertiesEventCallback", new Class[] {
        DestructibleObject.class, String.class, TElXAdESRetrieveQualifyingPropertiesEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESRetrieveQualifyingPropertiesEvent() {}

  /**
   * Handler for the qualifying properties retrieval event.
   */
  public static interface Callback {
    public void tsbxAdESRetrieveQualifyingPropertiesEventCallback(DestructibleObject Sender,
        String DownloadUrl, TElXAdESRetrieveQualifyingPropertiesEventParams EventParams);
  }
}
