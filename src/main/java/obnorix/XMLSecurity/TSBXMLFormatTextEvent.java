/*
 * Lets a caller pass a sender, a value string, a short node type, int options and an indentDelta
 * string to a bound method and get back a String. Binding is by name and types, by descriptor or
 * by Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXMLFormatTextEvent extends MethodPointer {

  public TSBXMLFormatTextEvent() {}
  public TSBXMLFormatTextEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLFormatTextEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXMLFormatTextEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlFormatTextEventCallback", new Class[] { EventSender.class, String.class, short.class, int.class, String.class } ).method.fpcDeepCopy( method );
  }

  /**
   * nodeType and options are boxed, and the String cast returns null as null and throws
   * ClassCastException for other types.
   */
  public final String invoke(EventSender sender, String value, short nodeType, int options, String indentDelta) {
    return (String) invokeObjectFunc( new Object[] { sender, value, nodeType, options, indentDelta });
  }

  public interface Callback {
    String tsbxmlFormatTextEventCallback(EventSender sender, String value, short nodeType, int options, String indentDelta);
  }

}
