/*
 * Wraps the handler consulted before the SFTP server copies a remote file, given the sender,
 * source and destination paths, a directory flag and a TSBInteger error code. invoke packs these
 * five into an Object array for the inherited invokeObjectFunc, and the Callback constructor binds
 * an implementation by method name and parameter classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCopyRemoteFileEvent extends VirtualClassMethodInvoker {	

	public TElSFTPServerBeforeCopyRemoteFileEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender,  String source,  String destination,  boolean isDir,  TSBInteger errorCode) 
	{
		// isDir becomes a Boolean in the array, while the binding lists boolean.class to match the
		// primitive parameter of the Callback method.
		invokeObjectFunc(new Object[] { sender, source, destination, isDir, errorCode } );
	}
		
	public TElSFTPServerBeforeCopyRemoteFileEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBeforeCopyRemoteFileEventCallback(DestructibleObject sender, String source, String destination, boolean isDir, TSBInteger errorCode);
    }

    public TElSFTPServerBeforeCopyRemoteFileEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeCopyRemoteFileEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		String.class,
        		boolean.class,
        		TSBInteger.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 	

    public TElSFTPServerBeforeCopyRemoteFileEvent() {}

}
