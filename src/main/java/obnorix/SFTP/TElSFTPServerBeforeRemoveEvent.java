/*
 * Wraps the handler consulted before the SFTP server removes a path, taking only the sender, the
 * path and a TSBInteger error code. invoke forwards these three to the inherited invokeObjectFunc,
 * and the Callback constructor binds an implementation by method name and the three matching
 * classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRemoveEvent extends VirtualClassMethodInvoker {

	public TElSFTPServerBeforeRemoveEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, TSBInteger errorCode) 
	{
		// The TSBInteger goes into the array as the same reference the caller passed, not a copy.
		invokeObjectFunc(new Object[] { sender, path, errorCode } );
	}

		
	public TElSFTPServerBeforeRemoveEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBeforeRemoveEventCallback(DestructibleObject sender,String path,TSBInteger errorCode);
    }

    public TElSFTPServerBeforeRemoveEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeRemoveEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		TSBInteger.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerBeforeRemoveEvent() {}

}
