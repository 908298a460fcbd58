/*
 * Event object that passes a sender and an XML DOM document on to a bound method. It can be bound
 * from a MethodRecord, from an instance with a method name and parameter types, or from a Callback
 * implementation.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.TElXMLDOMDocument;

public final class TSBASiCManifestPreparedEvent extends VirtualClassMethodInvoker {
  public  TSBASiCManifestPreparedEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * The two arguments are passed as an Object array in this order, which matches the Callback
  * method.
  */
 public final void invoke(DestructibleObject Sender, TElXMLDOMDocument Document)
   { invokeObjectFunc(new Object[]{Sender, Document}); }
  public  TSBASiCManifestPreparedEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The name string and the Class array below must stay in step with the Callback method if it is
   * renamed or its parameters change.
   */
  public  TSBASiCManifestPreparedEvent (final TSBASiCManifestPreparedEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCManifestPreparedEventCallback",
      new Class[]{DestructibleObject.class, TElXMLDOMDocument.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCManifestPreparedEvent(){}
  public static interface Callback {
    public void tsbaSiCManifestPreparedEventCallback(DestructibleObject Sender, TElXMLDOMDocument Document);
  }
}
