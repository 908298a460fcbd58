/*
 * Wraps a callback as a method pointer; the callback is given a TElSAMLEntityDescriptorElement and
 * a TSBBoolean named Accept. invoke passes the sender, the descriptor and Accept on to
 * invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLChooseMetadataDescriptorEvent extends MethodPointer
{
    public interface Callback
    {
        /**
         * Accept is typed TSBBoolean rather than boolean, so invoke does not box it, and the
         * constructor lists TSBBoolean.class.
         */
        public void tsbsamlChooseMetadataDescriptorEventCallback(EventSender sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean Accept);
    }

    public TSBSAMLChooseMetadataDescriptorEvent()
    {
    }

    public TSBSAMLChooseMetadataDescriptorEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLChooseMetadataDescriptorEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLChooseMetadataDescriptorEvent(Callback callback)
    {
        super(callback, "tsbsamlChooseMetadataDescriptorEventCallback",
            new Class[] {
                EventSender.class, 
                TElSAMLEntityDescriptorElement.class, 
                TSBBoolean.class});
    }

    public final void invoke(EventSender sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {
                sender, 
                descriptor,
                Accept});
    }
}
