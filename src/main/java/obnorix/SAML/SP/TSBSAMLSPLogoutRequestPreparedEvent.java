/*
 * Lets a caller fire a handler once a SAML logout request has been prepared, passing the sender,
 * the request element, the endpoint and a TSBString holding the XML. invoke packs these into an
 * Object array for the inherited invokeObjectFunc, while the Callback constructor binds an
 * interface implementation by method name and parameter classes.
 */
package obnorix.SAML.SP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLLogoutRequestElement;

public final class TSBSAMLSPLogoutRequestPreparedEvent extends VirtualClassMethodInvoker {

	
	public TSBSAMLSPLogoutRequestPreparedEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, TElSAMLLogoutRequestElement logoutRequest, TElSAMLEndpoint endpoint, TSBString xml)   
	{
		invokeObjectFunc(new Object[] { sender, logoutRequest, endpoint, xml } );
	}

	
	/**
	 * Binds directly by receiver, method name and parameter classes, the same three things the
	 * Callback constructor builds for its proxy.
	 */
	public TSBSAMLSPLogoutRequestPreparedEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tsbsamlspLogoutRequestPreparedEventCallback(DestructibleObject sender, TElSAMLLogoutRequestElement logoutRequest, TElSAMLEndpoint endpoint, TSBString xml);
    }

    public TSBSAMLSPLogoutRequestPreparedEvent(Callback callback)
    {
        // The name string and class list must repeat the Callback method exactly and in the same
        // order, since that pairing is all that ties the proxy to the implementation.
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tsbsamlspLogoutRequestPreparedEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		TElSAMLLogoutRequestElement.class,
        		TElSAMLEndpoint.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TSBSAMLSPLogoutRequestPreparedEvent() {}

}
