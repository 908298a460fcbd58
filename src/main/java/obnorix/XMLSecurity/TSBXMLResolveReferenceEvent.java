/*
 * Lets a caller fire an event carrying a sender, a URI string and a TElXMLReference to a bound
 * method. The binding is made by object and method name, by a descriptor, or by a Callback
 * implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXMLResolveReferenceEvent extends MethodPointer {

  public TSBXMLResolveReferenceEvent() {}
  public TSBXMLResolveReferenceEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLResolveReferenceEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The three Class entries repeat the Callback parameter types in order.
   */
  public TSBXMLResolveReferenceEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlResolveReferenceEventCallback", new Class[] { EventSender.class, String.class, TElXMLReference.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Returns nothing, and the arguments keep Callback order.
   */
  public final void invoke(EventSender sender, String uri, TElXMLReference ref) {
    invokeObjectFunc( new Object[] { sender, uri, ref } );
  }

  public interface Callback {
    void tsbxmlResolveReferenceEventCallback(EventSender sender, String uri, TElXMLReference ref);
  }

}
