/*
 * Binds a variable lookup handler and calls it: invoke packs sender, name, dot source and argument
 * array into one array for invokeObjectFunc and returns the bound method's result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElExprGetVariableEvent extends VirtualClassMethodInvoker
{
    public interface Callback { public Object tElExprGetVariableEventCallback(DestructibleObject Sender, String Name, String DotSource, Object[] Args); }
    

    public TElExprGetVariableEvent(Callback callback)
    {
        super();
        // A temporary invoker finds tElExprGetVariableEventCallback on the callback by name and
        // parameter types, and fpcDeepCopy copies its method record into this object's method
        // field, leaving the temporary unused.
        new VirtualClassMethodInvoker(callback, "tElExprGetVariableEventCallback", new Class[] {DestructibleObject.class, String.class, String.class, Object[].class}).method.fpcDeepCopy(method);
    }


    public TElExprGetVariableEvent(MethodRecord method)
    {
        super(method);
    }


    public TElExprGetVariableEvent(Object instance, String method, java.lang.Class[] paramklasses)
    {
        super(instance, method, paramklasses);
    }


    public TElExprGetVariableEvent()
    {
        super();
    }


    public final Object invoke(DestructibleObject Sender, String Name, String DotSource, Object[] Args)
    {
        return invokeObjectFunc(new Object[]{Sender, Name, DotSource, Args});
    }

}
