/*
 * Wraps a handler that takes a sender, DataHash, Location, ObjectType, Action and a TSBBoolean
 * result, so it can be stored as a MethodPointer and fired through invoke.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInDestroyActionEvent extends MethodPointer
{
    public static interface Callback
    {
        public void tsbkmipBuiltInDestroyActionEventCallback(EventSender Sender, long DataHash, String Location, int ObjectType, int Action, TSBBoolean Result);
    }
    
    public TSBKMIPBuiltInDestroyActionEvent() { super(); }
    public TSBKMIPBuiltInDestroyActionEvent(Object target, String method, Class[] argClasses)
    {
        super(target, method, argClasses);
    }
    
    public TSBKMIPBuiltInDestroyActionEvent(ClassTypeDescriptor info)
    {
        super(info);
    }
    
    public TSBKMIPBuiltInDestroyActionEvent(Callback externalCallback)
    {
        // Resolves the Callback method by its exact name and its six parameter classes, then
        // deep-copies that binding into this object's method; the name and classes must both match
        // the interface signature.
        new MethodPointer
        (
            externalCallback, 
            "tsbkmipBuiltInDestroyActionEventCallback", 
            new Class[] {EventSender.class, long.class, String.class, int.class, int.class, TSBBoolean.class}
        ).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender Sender, long DataHash, String Location, int ObjectType, int Action, TSBBoolean Result)
    {
        // ObjectType and Action are autoboxed to Integer and DataHash to Long, in the same order
        // as the Class array.
        invokeObjectFunc(new Object[] {Sender, DataHash, Location, ObjectType, Action, Result});
    }
}
