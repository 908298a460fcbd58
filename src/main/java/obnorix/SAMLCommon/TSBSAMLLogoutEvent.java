/*
 * Wraps a logout callback as a method pointer; the callback takes the sender, a TElSAMLSession and
 * a TElHTTPServerResponseParams. invoke passes all three on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final class TSBSAMLLogoutEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlLogoutEventCallback(EventSender sender, TElSAMLSession session, TElHTTPServerResponseParams httpParams);
    }

    public TSBSAMLLogoutEvent()
    {
    }

    public TSBSAMLLogoutEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLLogoutEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLLogoutEvent(Callback callback)
    {
        super(callback, "tsbsamlLogoutEventCallback",
            new Class[] {
                EventSender.class, 
                TElSAMLSession.class, 
                TElHTTPServerResponseParams.class});
    }

    public final void invoke(EventSender sender, TElSAMLSession session, TElHTTPServerResponseParams httpParams)
    {
        // The arguments are placed in the order of the constructor's class list: sender, session,
        // then httpParams.
        invokeObjectFunc(new Object[] {
                sender, 
                session,
                httpParams});
    }
}
