/*
 * Wraps a handler for the outcome of a remote file copy on the SFTP server, given the sender,
 * source and target paths, renameExisitingFile, a TSBInteger result and a TSBString memo. Its
 * shape matches the copy event, except that the fifth value is named result rather than errorCode.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileResultEvent extends VirtualClassMethodInvoker {


	public TElSFTPServerCopyRemoteFileResultEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String sourcePath, String targetPath,boolean renameExisitingFile,TSBInteger result,TSBString memo) 
	{
		// The TSBInteger and TSBString that go into the array are the same references the caller
		// passed, not copies, so anything the handler does to those objects is seen through the
		// caller's references.
		invokeObjectFunc(new Object[] { sender, sourcePath, targetPath, renameExisitingFile, result, memo } );
	}
	
	public TElSFTPServerCopyRemoteFileResultEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCopyRemoteFileResultEventCallback(DestructibleObject sender, String sourcePath, String targetPath,boolean renameExisitingFile,TSBInteger result,TSBString memo);
    }

    public TElSFTPServerCopyRemoteFileResultEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCopyRemoteFileResultEventCallback", 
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

    public TElSFTPServerCopyRemoteFileResultEvent() {}
	 
}
