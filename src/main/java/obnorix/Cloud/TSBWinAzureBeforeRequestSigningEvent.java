/*
 * Wraps a handler fired before a Windows Azure request is signed. It hands the handler the sender
 * and the TElHTTPSClient carrying the request. It can be bound from a MethodRecord, a target with
 * a method name and types, or a Callback, and invoke forwards both arguments through
 * invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.HTTP.Client.TElHTTPSClient;

public final class TSBWinAzureBeforeRequestSigningEvent extends VirtualClassMethodInvoker {
    public TSBWinAzureBeforeRequestSigningEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, TElHTTPSClient client) {
        // The client object itself goes into the array, so the handler works on the same client
        // the caller uses.
        invokeObjectFunc(new Object[]{destructibleObject, client});
    }

    public TSBWinAzureBeforeRequestSigningEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBWinAzureBeforeRequestSigningEvent(final Callback callback) {
        // The name string and the two-entry Class array must match the Callback method declared
        // below.
        new VirtualClassMethodInvoker(callback, "tsbWinAzureBeforeRequestSigningEventCallback", new Class[]{DestructibleObject.class, TElHTTPSClient.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbWinAzureBeforeRequestSigningEventCallback(DestructibleObject destructibleObject, TElHTTPSClient client);
    }

    public TSBWinAzureBeforeRequestSigningEvent() {
    }

}
