/*
 * Wraps a callback that receives the sender and a prepared TElSAMLMetadata as a method pointer,
 * and invoke passes both on to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLMetadataPreparedEvent extends MethodPointer
{
    public interface Callback
    {
        public void tsbsamlMetadataPreparedEventCallback(EventSender sender, TElSAMLMetadata metadata);
    }

    public TSBSAMLMetadataPreparedEvent()
    {
    }

    public TSBSAMLMetadataPreparedEvent(Object object, String methodName, Class[] argTypes)
    {
        super(object, methodName, argTypes);
    }

    public TSBSAMLMetadataPreparedEvent(ClassTypeDescriptor info)
    {
        super(info);
    }

    public TSBSAMLMetadataPreparedEvent(Callback callback)
    {
        super(callback, "tsbsamlMetadataPreparedEventCallback",
            new Class[] {
                EventSender.class, 
                TElSAMLMetadata.class});
    }

    public final void invoke(EventSender sender, TElSAMLMetadata metadata)
    {
        // The metadata object goes in as given, after the sender, matching the two classes listed
        // in the Callback constructor.
        invokeObjectFunc(new Object[] {
                sender, 
                metadata});
    }
}
