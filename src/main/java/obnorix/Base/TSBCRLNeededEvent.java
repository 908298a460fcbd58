/*
 * Asks a bound handler for CRL storage for a certificate and its issuer, passing in the current
 * storage, and returns the storage the handler gives back.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCRLNeededEvent extends VirtualClassMethodInvoker
{

	public TSBCRLNeededEvent()
	{
	}

	public interface Callback
	{
		public TElCustomCRLStorage tsbcrlNeededEventCallback(DestructibleObject sender, 
            TElX509Certificate certificate, TElX509Certificate issuer, TElCustomCRLStorage storage);
	}
	
	public TSBCRLNeededEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCRLNeededEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCRLNeededEvent(Callback defaultCallback)
	{
		// Certificate and issuer share one type, so the lookup cannot tell them apart. invoke must
		// keep certificate before issuer to match the Callback order.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbcrlNeededEventCallback", 
				new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElCustomCRLStorage.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final TElCustomCRLStorage invoke(DestructibleObject sender, 
            TElX509Certificate certificate, TElX509Certificate issuer, TElCustomCRLStorage storage)
	{
		// The cast turns the handler's Object result back into storage; a null result passes
		// through.
		return (TElCustomCRLStorage) invokeObjectFunc(new Object[]{sender, certificate, issuer, storage});
	}

}
