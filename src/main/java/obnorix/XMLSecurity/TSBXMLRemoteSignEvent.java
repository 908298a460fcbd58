/*
 * Lets a caller hand a byte array to a bound method and get a byte array back. The binding is made
 * by object and method name, by a descriptor, or by a Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXMLRemoteSignEvent extends MethodPointer {

  public TSBXMLRemoteSignEvent() {}
  public TSBXMLRemoteSignEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLRemoteSignEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXMLRemoteSignEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlRemoteSignEventCallback", new Class[] { EventSender.class, byte[].class } ).method.fpcDeepCopy( method );
  }

  /**
   * The result is cast to byte[], so null passes through and any other type throws
   * ClassCastException.
   */
  public final byte[] invoke(EventSender sender, byte[] dataHash) {
    return (byte[]) invokeObjectFunc( new Object[] { sender, dataHash });
  }

  public interface Callback {
    byte[] tsbxmlRemoteSignEventCallback(EventSender sender, byte[] dataHash);
  }

}
