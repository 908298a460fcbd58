/*
 * Wraps a handler that takes a sender, DataHash and three TSBInteger values (Algorithm, Bits,
 * CurveId) as a MethodPointer fired through invoke.
 */
package obnorix.KMIPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInBeforeGenerateKeyEvent extends MethodPointer
{
    public static interface Callback
    {
        /**
         * The three values arrive as TSBInteger objects rather than ints, so a handler that
         * changes them changes objects the caller still holds.
         */
        public void tsbkmipBuiltInBeforeGenerateKeyEventCallback(EventSender Sender, long DataHash, TSBInteger Algorithm, TSBInteger Bits, TSBInteger CurveId);
    }
    
    public TSBKMIPBuiltInBeforeGenerateKeyEvent() { super(); }
    public TSBKMIPBuiltInBeforeGenerateKeyEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInBeforeGenerateKeyEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInBeforeGenerateKeyEvent(Callback externalCallback)
    {
        // A temporary pointer resolves the method by name and classes; its method is deep-copied
        // into this instance.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInBeforeGenerateKeyEventCallback", 
            new Class[] {EventSender.class, long.class, TSBInteger.class, TSBInteger.class, TSBInteger.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, TSBInteger Algorithm, TSBInteger Bits, TSBInteger CurveId)
    {
        invokeObjectFunc(new Object[] {Sender, DataHash, Algorithm, Bits, CurveId});
    }
}
