/*
 * Wraps the handler consulted before the SFTP server creates a directory, given the sender, the
 * path, the requested TElSftpFileAttributes and a TSBInteger error code. The four values go in
 * that order through invoke into the inherited invokeObjectFunc, or a Callback implementation is
 * bound by naming its method and listing the same four classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCreateDirectoryEvent extends VirtualClassMethodInvoker {

	
	public TElSFTPServerBeforeCreateDirectoryEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, TElSftpFileAttributes Attributes, TSBInteger errorCode) 
	{
		invokeObjectFunc(new Object[] { sender, path, Attributes, errorCode } );
	}

	
	public TElSFTPServerBeforeCreateDirectoryEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBeforeCreateDirectoryEventCallback(DestructibleObject sender,String path,TElSftpFileAttributes Attributes,TSBInteger errorCode);
    }

    public TElSFTPServerBeforeCreateDirectoryEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeCreateDirectoryEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		TElSftpFileAttributes.class,
        		TSBInteger.class
        });
        // The proxy is not kept; only the effect of the fpcDeepCopy call made with this instance's
        // inherited method record remains.
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerBeforeCreateDirectoryEvent() {}
	
}
