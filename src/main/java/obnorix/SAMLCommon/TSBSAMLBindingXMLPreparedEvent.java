/*
 * Wraps a callback that receives the sender and a prepared XML string as a method pointer, and
 * invoke passes both on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLBindingXMLPreparedEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlBindingXMLPreparedEventCallback(EventSender sender, String xml);
    }

    public TSBSAMLBindingXMLPreparedEvent()
    {
    }

    public TSBSAMLBindingXMLPreparedEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLBindingXMLPreparedEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLBindingXMLPreparedEvent(Callback callback)
    {
        // The name string and the two classes must match the Callback method, whose parameters are
        // EventSender and String, in that order.
        super(callback, "tsbsamlBindingXMLPreparedEventCallback",
            new Class[] {
                EventSender.class, 
                java.lang.String.class});
    }

    public final void invoke(EventSender sender, String xml)
    {
        // Both arguments are already objects, so nothing is boxed, and any return value is
        // dropped.
        invokeObjectFunc(new Object[] {
                sender, 
                xml});
    }
}
