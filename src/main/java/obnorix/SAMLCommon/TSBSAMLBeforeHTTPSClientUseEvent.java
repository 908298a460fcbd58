/*
 * Wraps a callback that runs before an HTTPS client is used, as a method pointer. Both the sender
 * and the client are typed EventSender, and invoke passes them on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLBeforeHTTPSClientUseEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlBeforeHTTPSClientUseEventCallback(EventSender sender, EventSender client);
    }

    public TSBSAMLBeforeHTTPSClientUseEvent()
    {
    }

    public TSBSAMLBeforeHTTPSClientUseEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLBeforeHTTPSClientUseEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLBeforeHTTPSClientUseEvent(Callback callback)
    {
        super(callback, "tsbsamlBeforeHTTPSClientUseEventCallback",
            new Class[] {
                EventSender.class, 
                EventSender.class});
    }

    public final void invoke(EventSender sender, EventSender client)
    {
        // The sender goes first and the client second, matching the order of the class list in the
        // Callback constructor.
        invokeObjectFunc(new Object[] {
                sender, 
                client});
    }
}
