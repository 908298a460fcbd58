/*
 * Binds a function-call handler and calls it: invoke packs sender, function name, dot source and
 * argument array into one array for invokeObjectFunc and returns whatever the bound method
 * returns.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElExprFunctionCallEvent extends VirtualClassMethodInvoker
{
    public interface Callback { public Object tElExprFunctionCallEventCallback(DestructibleObject Sender, String FuncName, String DotSource, Object[] Args); }


    public TElExprFunctionCallEvent(Callback callback)
    {
        super();
        // A temporary invoker resolves tElExprFunctionCallEventCallback on the callback by name
        // and parameter types, and fpcDeepCopy copies its method record into this object's method
        // field, so the temporary is not kept.
        new VirtualClassMethodInvoker(callback, "tElExprFunctionCallEventCallback", new Class[] {DestructibleObject.class, String.class, String.class, Object[].class}).method.fpcDeepCopy(method);
    }


    public TElExprFunctionCallEvent(MethodRecord method)
    {
        super(method);
    }


    public TElExprFunctionCallEvent(Object instance, String method, java.lang.Class[] paramklasses)
    {
        super(instance, method, paramklasses);
    }


    public TElExprFunctionCallEvent()
    {
        super();
    }


    public final Object invoke(DestructibleObject Sender, String FuncName, String DotSource, Object[] Args)
    {
        return invokeObjectFunc(new Object[]{Sender, FuncName, DotSource, Args});
    }

}
