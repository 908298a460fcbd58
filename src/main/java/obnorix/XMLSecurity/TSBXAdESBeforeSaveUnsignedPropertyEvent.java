/*
 * Lets a caller fire an event that hands a sender and one TElXMLAdESElement to a bound method,
 * where the binding comes from object and method name, a descriptor, or a Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXAdESBeforeSaveUnsignedPropertyEvent extends MethodPointer {

  public TSBXAdESBeforeSaveUnsignedPropertyEvent() {}
  public TSBXAdESBeforeSaveUnsignedPropertyEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESBeforeSaveUnsignedPropertyEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The two Class entries mirror the Callback parameter types and have to change with them.
   */
  public TSBXAdESBeforeSaveUnsignedPropertyEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESBeforeSaveUnsignedPropertyEventCallback", new Class[] { EventSender.class, TElXMLAdESElement.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Any result of invokeObjectFunc is discarded.
   */
  public final void invoke(EventSender sender, TElXMLAdESElement prop) {
    invokeObjectFunc( new Object[] { sender, prop } );
  }

  public interface Callback {
    void tsbxAdESBeforeSaveUnsignedPropertyEventCallback(EventSender sender, TElXMLAdESElement prop);
  }

}
