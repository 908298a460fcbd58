/*
 * Wraps two objects by passing both unchanged to the HttpRequest constructor.
 */
package app.signing;

public final class ObjectPair extends HttpRequest {
   public ObjectPair(Object a, Object b) {
      super(a, b);
   }
}
