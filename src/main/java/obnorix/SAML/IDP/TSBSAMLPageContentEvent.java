/*
 * Binds a handler taking a sender, HTTP server request and response parameter objects, a byte
 * array and a TSBInteger. invoke forwards those five values to invokeObjectFunc as one Object
 * array.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public final class TSBSAMLPageContentEvent extends VirtualClassMethodInvoker {
   public TSBSAMLPageContentEvent(MethodRecord record) {
      super(record);
   }

   /**
    * content sits in the Object array as a single element, so the byte array reaches the handler
    * whole rather than spread into separate arguments.
    */
   public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams request, TElHTTPServerResponseParams response, byte[] content, TSBInteger value) {
      this.invokeObjectFunc(new Object[]{sender, request, response, content, value});
   }

   public TSBSAMLPageContentEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBSAMLPageContentEvent(TSBSAMLPageContentEvent.Callback callback) throws ClassNotFoundException {
      // "[B" is the JVM binary name for byte[] and gives the same Class as byte[].class; this
      // lookup is why the constructor declares ClassNotFoundException.
      Class byteArrayClass = Class.forName("[B");
      (new VirtualClassMethodInvoker(callback, "tsbsamlPageContentEventCallback", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, byteArrayClass, TSBInteger.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLPageContentEvent() {
   }

   public interface Callback {
      void tsbsamlPageContentEventCallback(DestructibleObject sender, TElHTTPServerRequestParams request, TElHTTPServerResponseParams response, byte[] content, TSBInteger value);
   }
}
