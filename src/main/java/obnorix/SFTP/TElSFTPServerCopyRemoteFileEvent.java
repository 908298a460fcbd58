/*
 * Wraps a handler for a remote file copy on the SFTP server, given the sender, source and target
 * paths, the boolean renameExisitingFile, a TSBInteger error code and a TSBString memo. invoke
 * forwards the six values in that order to the inherited invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileEvent extends VirtualClassMethodInvoker {	
	
	
	public TElSFTPServerCopyRemoteFileEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String sourcePath, String targetPath,boolean renameExisitingFile,TSBInteger errorCode,TSBString memo) 
	{
		invokeObjectFunc(new Object[] { sender, sourcePath, targetPath, renameExisitingFile, errorCode, memo } );
	}
		
	public TElSFTPServerCopyRemoteFileEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCopyRemoteFileEventCallback(DestructibleObject sender, String sourcePath, String targetPath,boolean renameExisitingFile,TSBInteger errorCode,TSBString memo);
    }

    public TElSFTPServerCopyRemoteFileEvent(Callback callback)
    {
        // The class list mirrors the Callback method: two String paths, boolean.class for the
        // primitive flag, then TSBInteger and TSBString. Any change to that method must be
        // repeated here.
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCopyRemoteFileEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		String.class,
        		boolean.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }

    public TElSFTPServerCopyRemoteFileEvent() {}

}
