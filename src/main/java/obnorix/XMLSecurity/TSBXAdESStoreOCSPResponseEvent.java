/*
 * Lets a caller pass a sender and a TElOCSPResponse to a bound method and get back a String. The
 * binding is made by object and method name, by a descriptor, or by a Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElOCSPResponse;

public final class TSBXAdESStoreOCSPResponseEvent extends MethodPointer {

  public TSBXAdESStoreOCSPResponseEvent() {}
  public TSBXAdESStoreOCSPResponseEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESStoreOCSPResponseEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXAdESStoreOCSPResponseEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESStoreOCSPResponseEventCallback", new Class[] { EventSender.class, TElOCSPResponse.class } ).method.fpcDeepCopy( method );
  }

  /**
   * invokeObjectFunc yields an Object, and the String cast returns null as null and rejects other
   * types with ClassCastException.
   */
  public final String invoke(EventSender sender, TElOCSPResponse resp) {
    return (String) invokeObjectFunc( new Object[] { sender, resp });
  }

  public interface Callback {
    String tsbxAdESStoreOCSPResponseEventCallback(EventSender sender, TElOCSPResponse resp);
  }

}
