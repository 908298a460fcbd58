/*
 * Lets a caller pass a sender, a TElHashFunction and a short algorithm code to a bound method and
 * get back a boolean. Binding is by name and types, by descriptor or by Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElHashFunction;

public final class TSBXMLReferenceProcessDataEvent extends MethodPointer {

  public TSBXMLReferenceProcessDataEvent() {}
  public TSBXMLReferenceProcessDataEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLReferenceProcessDataEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * short.class matches the primitive hashAlgorithm parameter of the Callback.
   */
  public TSBXMLReferenceProcessDataEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlReferenceProcessDataEventCallback", new Class[] { EventSender.class, TElHashFunction.class, short.class } ).method.fpcDeepCopy( method );
  }

  /**
   * The Object result is cast to Boolean and unboxed, so a null result throws NullPointerException
   * rather than yielding false.
   */
  public final boolean invoke(EventSender sender, TElHashFunction hashFunction, short hashAlgorithm) {
    return (Boolean) invokeObjectFunc( new Object[] { sender, hashFunction, hashAlgorithm });
  }

  public interface Callback {
    boolean tsbxmlReferenceProcessDataEventCallback(EventSender sender, TElHashFunction hashFunction, short hashAlgorithm);
  }

}
