/*
 * A typed event delegate for an Azure file-service hook that receives a sender and an HTTPS
 * client. It is bound from a method record, from an object with a name and parameter types, or
 * from a Callback implementation. invoke() forwards both arguments.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.HTTP.Client.TElHTTPSClient;

public final class TSBAzureFileServiceBeforeRequestSigningEvent extends VirtualClassMethodInvoker {
    public TSBAzureFileServiceBeforeRequestSigningEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject Sender, TElHTTPSClient Client)
    {
        // The arguments are packed in the order Sender, Client to match the bound method's
        // parameter list.
        invokeObjectFunc(new Object[]{Sender, Client});
    }

    public TSBAzureFileServiceBeforeRequestSigningEvent(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
    {
        super(vmiSelf, vmiMethodName, vmiParameterTypes);
    }

    public interface Callback {
        void tsbAzureFileServiceBeforeRequestSigningEventCallback(DestructibleObject Sender, TElHTTPSClient Client);
    }


    /**
     * Finds the callback's method on vmiSelf by name and parameter types through a temporary
     * invoker, then copies the resulting method record into this object's method.
     */
    public TSBAzureFileServiceBeforeRequestSigningEvent(Callback vmiSelf)
    {
        new VirtualClassMethodInvoker(vmiSelf, "tsbAzureFileServiceBeforeRequestSigningEventCallback",
                new Class[]{DestructibleObject.class, TElHTTPSClient.class}).method.fpcDeepCopy(method);
    }

    public TSBAzureFileServiceBeforeRequestSigningEvent()
    {
    }
}
