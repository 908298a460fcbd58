/*
 * Holds a handler that receives two byte arrays from a sender, one for the banner and one for the
 * language, and invoke packs them into an argument array for the bound method.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHBannerEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshBannerEventCallback(DestructibleObject sender, byte[] BannerBytes, byte[] LanguageBytes);
    }

    public TSSHBannerEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Arguments go into the array in Callback order: sender, banner bytes, then language bytes.
     */
    public final void invoke(DestructibleObject sender, byte[] BannerBytes, byte[] LanguageBytes) {
        invokeObjectFunc(new Object[]{sender,BannerBytes,LanguageBytes});
    }

    public TSSHBannerEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    public TSSHBannerEvent(Callback callbackProto) {
        // Class.forName("[B") names byte[] but declares a checked ClassNotFoundException, which is
        // why the binding is wrapped in try here.
        try {
            // bind the callback in a temporary invoker and copy its method record into this one
            new VirtualClassMethodInvoker(callbackProto,"tsshBannerEventCallback",new Class[]{DestructibleObject.class,Class.forName("[B"),Class.forName("[B")}).method.fpcDeepCopy(method);
        } catch (Throwable e) {
            // The type parameter of rethrow is inferred as unchecked at this call, so the original
            // exception leaves the constructor unwrapped and no throws clause is needed.
            throw rethrow(e);
        }
    }

    public TSSHBannerEvent() {
        super();
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
