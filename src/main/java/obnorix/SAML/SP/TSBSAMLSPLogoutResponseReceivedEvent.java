/*
 * Lets a caller fire a handler when a SAML logout response arrives, with the sender, the response
 * element, the relay state string and a TSBInteger action. Each constructor binds a target in its
 * own way, while invoke always forwards the same four-value array to the inherited
 * invokeObjectFunc.
 */
package obnorix.SAML.SP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.SAML.TElSAMLLogoutResponseElement;

public final class TSBSAMLSPLogoutResponseReceivedEvent extends VirtualClassMethodInvoker {
	
	public TSBSAMLSPLogoutResponseReceivedEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, TElSAMLLogoutResponseElement logoutResponse, String relayState, TSBInteger action)
	{
		// This order must match the Callback parameter list, or a bound handler receives values in
		// the wrong slots.
		invokeObjectFunc(new Object[] { sender, logoutResponse, relayState, action } );
	}

	
	public TSBSAMLSPLogoutResponseReceivedEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback {
        void tsbsamlspLogoutResponseReceivedEventCallback(DestructibleObject sender, TElSAMLLogoutResponseElement logoutResponse, String relayState, TSBInteger action);
    }

    public TSBSAMLSPLogoutResponseReceivedEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tsbsamlspLogoutResponseReceivedEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		TElSAMLLogoutResponseElement.class,
        		String.class,
        		TSBInteger.class
        });
        // The proxy stays local; what lasts is the result of the fpcDeepCopy call made with this
        // instance's inherited method record.
        proxy.method.fpcDeepCopy(method);
    }	 

    public TSBSAMLSPLogoutResponseReceivedEvent() {}
	
}
