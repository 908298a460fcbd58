/*
 * Binds and calls a two-argument handler taking a sender and a TElSAMLLogoutResponseElement;
 * invoke hands both to invokeObjectFunc as an Object array in that order.
 */
package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SAML.TElSAMLLogoutResponseElement;

public final class TSBSAMLIdPLogoutResponsePreparedEvent extends VirtualClassMethodInvoker {
   public TSBSAMLIdPLogoutResponsePreparedEvent(MethodRecord record) {
      super(record);
   }

   public final void invoke(DestructibleObject sender, TElSAMLLogoutResponseElement response) {
      this.invokeObjectFunc(new Object[]{sender, response});
   }

   public TSBSAMLIdPLogoutResponsePreparedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   /**
    * A temporary invoker finds the Callback method by name and Class array. Its method record's
    * fpcDeepCopy is then called with this.method, the only step that links the lookup to this
    * object.
    */
   public TSBSAMLIdPLogoutResponsePreparedEvent(TSBSAMLIdPLogoutResponsePreparedEvent.Callback callback) {
      (new VirtualClassMethodInvoker(callback, "tsbsamlIdPLogoutResponsePreparedEventCallback", new Class[]{DestructibleObject.class, TElSAMLLogoutResponseElement.class})).method.fpcDeepCopy(this.method);
   }

   public TSBSAMLIdPLogoutResponsePreparedEvent() {
   }

   public interface Callback {
      void tsbsamlIdPLogoutResponsePreparedEventCallback(DestructibleObject sender, TElSAMLLogoutResponseElement response);
   }
}
