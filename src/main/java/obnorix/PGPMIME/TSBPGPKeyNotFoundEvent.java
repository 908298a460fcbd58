package obnorix.PGPMIME;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.MIME.TElMailAddress;

/**
 * The event is fired when requested public key can't be located.
 *
 */
public final class TSBPGPKeyNotFoundEvent extends MethodPointer
{
    public TSBPGPKeyNotFoundEvent()
    {
    }

    public TSBPGPKeyNotFoundEvent(Object eventHandler, String methodAddress, Class[] parmtypes)
    {
        super(eventHandler, methodAddress, parmtypes);
    }

    public TSBPGPKeyNotFoundEvent(ClassTypeDescriptor descriptor)
    {
        super(descriptor);
    }

    /**
     * The method name and parameter types given here must match
     * Callback.tsbpgpKeyNotFoundEventCallback exactly, or the copied method will not resolve to
     * the handler.
     */
    public TSBPGPKeyNotFoundEvent(Callback cb)
    {
        // Builds a temporary pointer to the callback and copies its method into this instance
        new MethodPointer(cb, "tsbpgpKeyNotFoundEventCallback", new Class[] {EventSender.class, TElMailAddress.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    /**
     * Fires a tsbpgpKeyNotFound event.
     *
     * <p>
     * The event is fired when requested public key can't be located.
     * 
     */
    public final void invoke(EventSender sender, TElMailAddress signerInfo, TSBBoolean abort)
    {
        // The arguments must stay in the order of the callback's parameters. abort is passed as a
        // TSBBoolean object so the handler can change it and the caller can read the result.
        invokeObjectFunc(new Object[] { sender, signerInfo, abort });
    }

    public static interface Callback
    {
        /**
         * Fires a tsbpgpKeyNotFound event.
         *
         * <p>
         * The event is fired when requested public key can't be located.
         * 
         */
        public void tsbpgpKeyNotFoundEventCallback(EventSender sender, TElMailAddress signerInfo, TSBBoolean abort);
    }
}
