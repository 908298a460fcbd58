/*
 * Wraps a handler that takes nine arguments: the sender, two byte arrays, a
 * TSBDCRequestedCertificatesOption, four TElRelativeDistinguishedName values and a TSBBoolean. The
 * Callback constructor binds the handler's method by name and by this exact list of parameter
 * types, and invoke packs its arguments into an Object array in the same order for
 * invokeObjectFunc.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDCBeforeSignRequestEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tsbdcBeforeSignRequestEventCallback(DestructibleObject sender, 
			byte[] batchID, byte[] reserved, obnorix.Base.TSBDCRequestedCertificatesOption reqdCertsOption, 
			obnorix.Base.TElRelativeDistinguishedName reqdCertsSubjectDN, obnorix.Base.TElRelativeDistinguishedName reqdCertsIssuerDN, 
			obnorix.Base.TElRelativeDistinguishedName reqdCertsRequesterDN, obnorix.Base.TElRelativeDistinguishedName reqdCertsSignerDN, 
			obnorix.Base.TSBBoolean frwd);
	}

    public TSBDCBeforeSignRequestEvent(Object receiver, String methodName, Class[] params)
{ super(receiver, methodName, params); }

    public TSBDCBeforeSignRequestEvent(Callback callback) throws ClassNotFoundException
    {
		super();

        // batchID and reserved are both byte[], so one Class object fills both slots; "[B" is the
        // JVM name for byte[].
        Class byteArrType;

        byteArrType = Class.forName("[B");
        byteArrType = Class.forName("[B");
        // The Class array lists the nine Callback parameter types in declaration order; the four
        // distinguished names share one type, so only their position tells subject, issuer,
        // requester and signer apart.
        new VirtualClassMethodInvoker(callback, "tsbdcBeforeSignRequestEventCallback",
                new Class[] { DestructibleObject.class, byteArrType, byteArrType, 
                	obnorix.Base.TSBDCRequestedCertificatesOption.class, obnorix.Base.TElRelativeDistinguishedName.class, 
                	obnorix.Base.TElRelativeDistinguishedName.class, obnorix.Base.TElRelativeDistinguishedName.class, 
                	obnorix.Base.TElRelativeDistinguishedName.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);
	}

    public TSBDCBeforeSignRequestEvent()
{ super(); }

    public TSBDCBeforeSignRequestEvent(MethodRecord aMethod)
{ super(aMethod); }
    /**
     * The Object array order must match the Class array used when binding.
     */
    public final void invoke(DestructibleObject sender, 
			byte[] batchID, byte[] reserved, obnorix.Base.TSBDCRequestedCertificatesOption reqdCertsOption, 
			obnorix.Base.TElRelativeDistinguishedName reqdCertsSubjectDN, obnorix.Base.TElRelativeDistinguishedName reqdCertsIssuerDN, 
			obnorix.Base.TElRelativeDistinguishedName reqdCertsRequesterDN, obnorix.Base.TElRelativeDistinguishedName reqdCertsSignerDN, 
			obnorix.Base.TSBBoolean frwd)
{ super.invokeObjectFunc(new Object [] {sender, batchID, reserved, reqdCertsOption, reqdCertsSubjectDN, reqdCertsIssuerDN, reqdCertsRequesterDN, reqdCertsSignerDN, frwd}); }
}
