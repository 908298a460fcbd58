/*
 * Wraps a handler for the result of closing a handle on the SFTP server, given the sender, the
 * path, an int operation, the handle, a TSBInteger error code and a TSBString error text. invoke
 * forwards the six values in that order to the inherited invokeObjectFunc, and the Callback
 * constructor binds an implementation by method name and matching classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleResultEvent extends VirtualClassMethodInvoker {			

	public TElSFTPServerCloseHandleResultEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, int operation, DestructibleObject handle, TSBInteger errorCode,TSBString errorStr) 
	{
		// operation is autoboxed to an Integer in the array, to line up with int.class in the
		// Callback binding.
		invokeObjectFunc(new Object[] { sender, path, operation, handle, errorCode, errorStr } );
	}
	
	public TElSFTPServerCloseHandleResultEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCloseHandleResultEventCallback(DestructibleObject sender, String path,int operation, DestructibleObject handle,TSBInteger errorCode,TSBString errorStr);
    }

    public TElSFTPServerCloseHandleResultEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCloseHandleResultEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		int.class,
        		DestructibleObject.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }

    public TElSFTPServerCloseHandleResultEvent() {}

}
