/*
 * Wraps a handler for custom XPath functions. invoke packs the sender, the function name and the
 * argument lists into an Object array for the base invoker. A handler can be bound by holder
 * object and method name, by a MethodRecord, or by a Callback.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;

public final class TSBXPathCustomFunctionEvent extends VirtualClassMethodInvoker
{


    public final void invoke(DestructibleObject Sender, String FunctionName, ArrayList[] Arguments)
    {
invokeObjectFunc(new Object[]{Sender, FunctionName, Arguments});
    }

    public interface Callback
    {
        void tsbxPathCustomFunctionEventCallback(DestructibleObject Sender, String FunctionName, ArrayList[] Arguments);
    }

    public TSBXPathCustomFunctionEvent(Object cbHolder, String cbFunctionName, Class[] cbArgTypes)
    {
        super(cbHolder, cbFunctionName, cbArgTypes);
    }

    public TSBXPathCustomFunctionEvent(MethodRecord  _method)
    {
        super(_method);
    }

    public TSBXPathCustomFunctionEvent(Callback callback) {
        // Builds a temporary invoker bound to the interface method, then deep-copies its method
        // record into this instance's method.
        new VirtualClassMethodInvoker(callback, "tsbxPathCustomFunctionEventCallback", new Class<?>[] {DestructibleObject.class, String.class, ArrayList[].class}).method.fpcDeepCopy(method);
    }


    public TSBXPathCustomFunctionEvent()
    {
    }

}
