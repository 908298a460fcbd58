/*
 * Wraps a bound method so it can be raised with a sender, a forwarded connection, two int arrays
 * and a TSBBoolean. The binding comes from a MethodRecord, from a target with a method name and
 * parameter types, or from a Callback implementation. invoke packs its arguments into an Object
 * array for invokeObjectFunc, copying the offered methods first.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBBoolean;

public final class TSBSSHSocksAuthMethodChooseEvent extends VirtualClassMethodInvoker
{
    public TSBSSHSocksAuthMethodChooseEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSSHForwardedConnection connection, int[] offeredMethods, int[] methods, TSBBoolean accept)
    {
    	// A null offeredMethods gives a zero-length array, so the handler gets a new array in
    	// either case; methods and accept are passed on as the caller's own objects.
    	int[] lOfferedMethods = new int[offeredMethods != null ? offeredMethods.length : 0];
    	ArrayHelper.copyArray(offeredMethods, lOfferedMethods);
        invokeObjectFunc(new Object[]{sender, connection, lOfferedMethods, methods, accept});
    }

    public TSBSSHSocksAuthMethodChooseEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    public TSBSSHSocksAuthMethodChooseEvent(Callback callback) throws ClassNotFoundException
    {
        // "[I" is the JVM name of int[], so both lookups match the callback's two int[]
        // parameters; forName is why this constructor declares ClassNotFoundException.
        Class lcls1 = Class.forName("[I");
        Class lcls2 = Class.forName("[I");
        // Binds the callback's method and copies that binding into this event
        new VirtualClassMethodInvoker(callback,
            "tsbsshSocksAuthMethodChooseEventCallback",
            new Class[]{DestructibleObject.class, TElSSHForwardedConnection.class, lcls1, lcls2, TSBBoolean.class})
            .method.fpcDeepCopy(method);
    }

    public TSBSSHSocksAuthMethodChooseEvent()
    {
    }

    /**
     * Binding is by the method name string given in the constructor, so renaming this method
     * breaks that lookup.
     */
    public interface Callback
    {
        void tsbsshSocksAuthMethodChooseEventCallback(DestructibleObject sender, TElSSHForwardedConnection connection,
                                                                            int[] offeredMethods, int[] methods, TSBBoolean accept);
    }

}
