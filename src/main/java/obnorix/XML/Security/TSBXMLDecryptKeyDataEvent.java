package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.XML.TElXMLDOMElement;

/**
 * Fires when key data is being decrypted.
 */
public final class TSBXMLDecryptKeyDataEvent extends VirtualClassMethodInvoker {
  public TSBXMLDecryptKeyDataEvent(MethodRecord method) {
    super(method);
  }

  /**
   * Name is an int boxed to Integer, and the binding declares int.class. All five arguments are
   * passed by position in the order of the Callback constructor's class list.
   */
  public final void invoke(DestructibleObject Sender, TElXMLDOMElement KeyInfo,
      TElXMLDecryptor Decryptor, int Name, TELXMLDecryptKeyDataEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, KeyInfo, Decryptor, Name, EventParams });
  }

  public TSBXMLDecryptKeyDataEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the five types must match the Callback method exactly, including
   * TELXMLDecryptKeyDataEventParams as spelled.
   */
  public TSBXMLDecryptKeyDataEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxmlDecryptKeyDataEventCallback", new Class[] { DestructibleObject.class, TElXMLDOMElement.class, TElXMLDecryptor.class, int.class, TELXMLDecryptKeyDataEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXMLDecryptKeyDataEvent() {}

  /**
   * Handler for the key data decryption event.
   */
  public static interface Callback {
    public void tsbxmlDecryptKeyDataEventCallback(DestructibleObject Sender,
        TElXMLDOMElement KeyInfo, TElXMLDecryptor Decryptor, int Name,
        TELXMLDecryptKeyDataEventParams EventParams);
  }
}
