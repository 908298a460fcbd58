/*
 * Wraps the handler for closing a handle on the SFTP server, given the sender, the handle as a
 * DestructibleObject, a TSBInteger error code and a TSBString memo. invoke forwards the four
 * values in that order to the inherited invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleEvent extends VirtualClassMethodInvoker {		
	
	public TElSFTPServerCloseHandleEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, DestructibleObject handle, TSBInteger errorCode,TSBString memo) 
	{
		invokeObjectFunc(new Object[] { sender, handle, errorCode, memo } );
	}
	
	public TElSFTPServerCloseHandleEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCloseHandleEventCallback(DestructibleObject sender, DestructibleObject handle,TSBInteger errorCode,TSBString memo);
    }

    public TElSFTPServerCloseHandleEvent(Callback callback)
    {
        // sender and handle are both listed as DestructibleObject.class, so the class list alone
        // cannot tell them apart, and the order must match the Callback method.
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCloseHandleEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		DestructibleObject.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerCloseHandleEvent() {}
	 
}
