/*
 * Wraps a handler that takes a sender, DataHash, a DataUID string and a TElPublicKeyMaterial as a
 * MethodPointer fired through invoke. It has no result argument.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElPublicKeyMaterial;

public final class TSBKMIPBuiltInAfterGenerateKeyEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInAfterGenerateKeyEventCallback(EventSender Sender, long DataHash, String DataUID, TElPublicKeyMaterial Key);
    }
    
    public TSBKMIPBuiltInAfterGenerateKeyEvent() { super(); }
    /**
     * argClasses must follow the order that invoke uses: EventSender, long, String,
     * TElPublicKeyMaterial.
     */
    public TSBKMIPBuiltInAfterGenerateKeyEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInAfterGenerateKeyEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInAfterGenerateKeyEvent(Callback externalCallback)
    {
        // Resolves the Callback method on a temporary pointer and deep-copies it into this
        // object's method; the name and classes must match the interface.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInAfterGenerateKeyEventCallback", 
            new Class[] {EventSender.class, long.class, String.class, TElPublicKeyMaterial.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, String DataUID, TElPublicKeyMaterial Key)
    {
        invokeObjectFunc(new Object[] {Sender, DataHash, DataUID, Key});
    }
}
