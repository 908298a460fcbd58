/*
 * A typed event delegate for a hook that receives a sender and an HTTPS client. It can be bound
 * from a method record, from an object with a method name and parameter types, or from a Callback
 * implementation. invoke() passes the two arguments to the bound method.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.HTTP.Client.TElHTTPSClient;

public final class TSBAWSS3BeforeRequestSigningEvent extends VirtualClassMethodInvoker {
    public TSBAWSS3BeforeRequestSigningEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject Sender, TElHTTPSClient Client)
    {
        // The arguments go in the order Sender, Client, which must match the bound method's
        // parameters.
        invokeObjectFunc(new Object[]{Sender, Client});
    }

    public TSBAWSS3BeforeRequestSigningEvent(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
    {
        super(vmiSelf, vmiMethodName, vmiParameterTypes);
    }

    public interface Callback {
        void tsbawss3BeforeRequestSigningEventCallback(DestructibleObject Sender, TElHTTPSClient Client);
    }


    /**
     * Builds a temporary invoker that finds the interface method on vmiSelf by its exact name and
     * parameter types, then copies that method record into this object.
     */
    public TSBAWSS3BeforeRequestSigningEvent(Callback vmiSelf)
    {
        new VirtualClassMethodInvoker(vmiSelf, "tsbawss3BeforeRequestSigningEventCallback",
                new Class[]{DestructibleObject.class, TElHTTPSClient.class}).method.fpcDeepCopy(method);
    }

    public TSBAWSS3BeforeRequestSigningEvent()
    {
    }
}
