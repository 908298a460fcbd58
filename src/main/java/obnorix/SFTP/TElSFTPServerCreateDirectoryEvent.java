/*
 * Wraps a handler for creating a directory on the SFTP server, given the sender, the path,
 * TElSftpFileAttributes, a TSBInteger error code and a TSBString memo. It carries the
 * before-create event's four values plus the memo, and invoke forwards all five in that order to
 * the inherited invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryEvent extends VirtualClassMethodInvoker {		
			
	public TElSFTPServerCreateDirectoryEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, TElSftpFileAttributes Attributes, TSBInteger errorCode,TSBString memo) 
	{
		invokeObjectFunc(new Object[] { sender, path, Attributes, errorCode, memo } );
	}
	
	public TElSFTPServerCreateDirectoryEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCreateDirectoryEventCallback(DestructibleObject sender, String path, TElSftpFileAttributes Attributes,TSBInteger errorCode,TSBString memo);
    }

    public TElSFTPServerCreateDirectoryEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCreateDirectoryEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		TElSftpFileAttributes.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }

    /**
     * Sets nothing itself and binds no handler; whatever the no-argument superclass constructor
     * does is all the setup.
     */
    public TElSFTPServerCreateDirectoryEvent() {}

}
