/*
 * Wraps a state-change callback, which takes a sender and a short state, as a method pointer whose
 * invoke passes both values on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPSAMLStateChanged extends MethodPointer
{
    public interface Callback
    {
        public void tsbhttpsamlStateChangedCallback(EventSender sender, short newState);
    }

    public TSBHTTPSAMLStateChanged()
    {
    }

    public TSBHTTPSAMLStateChanged(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBHTTPSAMLStateChanged(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBHTTPSAMLStateChanged(Callback callback)
    {
        super(callback, "tsbhttpsamlStateChangedCallback",
            new Class[] {
                EventSender.class, 
                Short.TYPE});
    }

    public final void invoke(EventSender sender, short newState)
    {
        // The short is boxed into a Short because the array holds objects; the constructor lists
        // Short.TYPE, the primitive short class, to match the callback's short parameter.
        invokeObjectFunc(new Object[] {
                sender, 
                new Short(newState)});
    }
}
