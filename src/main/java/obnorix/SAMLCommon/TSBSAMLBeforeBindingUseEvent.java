/*
 * Wraps a callback that runs before a SAML binding is used, as a method pointer. The callback gets
 * the sender, the binding and a binding mode, and invoke passes all three on to invokeObjectFunc
 * in that order.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLBeforeBindingUseEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlBeforeBindingUseEventCallback(EventSender sender, TElSAMLBinding binding, TSBSAMLBindingMode mode);
    }

    public TSBSAMLBeforeBindingUseEvent()
    {
    }

    public TSBSAMLBeforeBindingUseEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLBeforeBindingUseEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLBeforeBindingUseEvent(Callback callback)
    {
        // The class list follows the order of the callback's parameters, which is also the order
        // in which invoke packs its arguments.
        super(callback, "tsbsamlBeforeBindingUseEventCallback",
            new Class[] {
                EventSender.class, 
                TElSAMLBinding.class, 
                TSBSAMLBindingMode.class});
    }

    public final void invoke(EventSender sender, TElSAMLBinding binding, TSBSAMLBindingMode mode)
    {
        invokeObjectFunc(new Object[] {
                sender, 
                binding,
                mode});
    }
}
