/*
 * Wraps the handler consulted before the SFTP server changes a file's attributes, given the
 * sender, the path, the new TElSftpFileAttributes and a TSBInteger error code. invoke forwards the
 * four values in this order to the inherited invokeObjectFunc, and the Callback constructor binds
 * an implementation by method name and the same four classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeSetAttributesEvent extends VirtualClassMethodInvoker {
	
	public TElSFTPServerBeforeSetAttributesEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, TElSftpFileAttributes attrs, TSBInteger errorCode) 
	{
		invokeObjectFunc(new Object[] { sender, path, attrs, errorCode } );
	}

	
	public TElSFTPServerBeforeSetAttributesEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBeforeSetAttributesEventCallback(DestructibleObject sender, String path, TElSftpFileAttributes attrs,TSBInteger errorCode);
    }

    public TElSFTPServerBeforeSetAttributesEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeSetAttributesEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		TElSftpFileAttributes.class,
        		TSBInteger.class
        });
        // The local proxy is dropped after this call, so only the fpcDeepCopy step links it to
        // this instance's method record.
        proxy.method.fpcDeepCopy(method);
    }

    public TElSFTPServerBeforeSetAttributesEvent() {}

}
