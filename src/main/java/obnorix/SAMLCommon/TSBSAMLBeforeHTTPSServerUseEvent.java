/*
 * Wraps a callback that runs before an HTTPS server is used, as a method pointer. Both the sender
 * and the server are typed EventSender, and invoke passes them on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLBeforeHTTPSServerUseEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlBeforeHTTPSServerUseEventCallback(EventSender sender, EventSender server);
    }

    public TSBSAMLBeforeHTTPSServerUseEvent()
    {
    }

    public TSBSAMLBeforeHTTPSServerUseEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLBeforeHTTPSServerUseEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLBeforeHTTPSServerUseEvent(Callback callback)
    {
        super(callback, "tsbsamlBeforeHTTPSServerUseEventCallback",
            new Class[] {
                EventSender.class, 
                EventSender.class});
    }

    public final void invoke(EventSender sender, EventSender server)
    {
        // The sender goes first and the server second, matching the order of the class list in the
        // Callback constructor.
        invokeObjectFunc(new Object[] {
                sender, 
                server});
    }
}
