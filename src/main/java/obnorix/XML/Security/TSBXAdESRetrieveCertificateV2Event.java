package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when a certificate referenced by a V2 certificate ID needs to be retrieved from the given
 * download URL.
 */
public final class TSBXAdESRetrieveCertificateV2Event extends VirtualClassMethodInvoker {
  public TSBXAdESRetrieveCertificateV2Event(MethodRecord method) {
    super(method);
  }

  /**
   * Differs from the non-V2 retrieve event only in taking TElXMLCertIDV2 as Reference. The
   * arguments are passed by position.
   */
  public final void invoke(DestructibleObject Sender, String DownloadUrl, TElXMLCertIDV2 Reference,
      TElXAdESRetrieveCertificateEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, DownloadUrl, Reference, EventParams });
  }

  public TSBXAdESRetrieveCertificateV2Event(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string must carry the V2 suffix and the class list must name TElXMLCertIDV2, matching
   * the Callback method exactly.
   */
  public TSBXAdESRetrieveCertificateV2Event(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESRetrieveCertificateV2EventCallback", new Class[] { DestructibleObject.class,
        String.class, TElXMLCertIDV2.class, TElXAdESRetrieveCertificateEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESRetrieveCertificateV2Event() {}

  /**
   * Handler for the V2 certificate retrieval event.
   */
  public static interface Callback {
    public void tsbxAdESRetrieveCertificateV2EventCallback(DestructibleObject Sender,
        String DownloadUrl, TElXMLCertIDV2 Reference,
        TElXAdESRetrieveCertificateEventParams EventParams);
  }
}
