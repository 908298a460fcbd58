/*
 * Wraps a handler that receives the sender, a file handle, a long offset, a long byte count, an
 * int written count, a TSBInteger error code and a TSBString error text. invoke forwards all seven
 * in that order to the inherited invokeObjectFunc, and the Callback constructor binds an
 * implementation by method name and matching classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerBlockEvent extends VirtualClassMethodInvoker {
			

	public TElSFTPServerBlockEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, DestructibleObject handle, long offset, long numBytes, int numWritten,TSBInteger errorCode,TSBString errorStr) 
	{
		// offset and numBytes become Long and numWritten becomes Integer in the array, matching
		// long.class, long.class and int.class in the Callback binding.
		invokeObjectFunc(new Object[] { sender, handle, offset, numBytes, numWritten, errorCode, errorStr } );
	}
	
	public TElSFTPServerBlockEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBlockEventCallback(DestructibleObject sender, DestructibleObject handle,long offset,long numBytes,int numWritten,TSBInteger errorCode,TSBString errorStr);
    }

    public TElSFTPServerBlockEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBlockEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		DestructibleObject.class,
        		long.class,
        		long.class,
        		int.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }

    public TElSFTPServerBlockEvent() {}
	 
}
