/*
 * Passes four byte arrays and an OCSP check-parameters object from a sender to a bound handler,
 * and returns nothing. The Callback constructor names byte[] through Class.forName, which declares
 * a checked exception, so a private helper rethrows any failure unchecked.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateOCSPCheckEvent extends VirtualClassMethodInvoker
{

	public TSBCertificateOCSPCheckEvent()
	{
	}

	public interface Callback
	{
		public void tsbCertificateOCSPCheckEventCallback(DestructibleObject sender, byte[] ChainHandles, 
            byte[] CertHandles, byte[] IssuerCertHandles, byte[] MessageHandles, 
            TElCertificateOCSPCheckParams CheckParams);
	}
	
	public TSBCertificateOCSPCheckEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCertificateOCSPCheckEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCertificateOCSPCheckEvent(Callback defaultCallback)
	{
		try
		{
			// "[B" is the JVM name for byte[], so each of these lookups yields the same Class as
			// byte[].class.
			VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbCertificateOCSPCheckEventCallback", 
					new Class[]{DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), TElCertificateOCSPCheckParams.class});
			mi.method.fpcDeepCopy(method);
		}
		catch (java.lang.Throwable e) { throw sneakyThrow(e); }
	}
	
	public final void invoke(DestructibleObject sender, byte[] ChainHandles, 
            byte[] CertHandles, byte[] IssuerCertHandles, byte[] MessageHandles, 
            TElCertificateOCSPCheckParams CheckParams)
	{
		invokeObjectFunc(new Object[]{sender, ChainHandles, CertHandles, IssuerCertHandles, MessageHandles, CheckParams});
	}

	
    /*
     *  rethrows any throwable without declaring it
     */
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T
    {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed, and
        // the erased cast rethrows ex unchanged. The return type exists only so the caller can
        // write throw sneakyThrow(e).
        throw (T) (Throwable) ex;
    }


}
