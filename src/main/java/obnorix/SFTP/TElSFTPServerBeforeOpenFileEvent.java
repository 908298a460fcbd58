/*
 * Wraps the handler consulted before the SFTP server opens a file, with eight arguments: the
 * sender, the path, three ints (access, flags, attributeCodes), the file attributes, a TSBObject
 * for user data and a TSBInteger error code. invoke forwards them in that order to the inherited
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public final class TElSFTPServerBeforeOpenFileEvent extends VirtualClassMethodInvoker {
	
	public TElSFTPServerBeforeOpenFileEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String path, int access, int flags, int attributeCodes, TElSftpFileAttributes Attributes, TSBObject userData, TSBInteger errorCode) 
	{
		// The three ints are autoboxed to Integer. Swapping access and flags here would still
		// compile but hand the handler the wrong values, because all three share a type.
		invokeObjectFunc(new Object[] { sender, path, access, flags, attributeCodes, Attributes, userData,  errorCode } );
	}
		
	public TElSFTPServerBeforeOpenFileEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerBeforeOpenFileEventCallback(DestructibleObject Sender, String path,int access,int flags,int attributeCodes,TElSftpFileAttributes Attributes,TSBObject userData,TSBInteger errorCode);
    }

    public TElSFTPServerBeforeOpenFileEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeOpenFileEventCallback",
        		new Class[] { 
        		DestructibleObject.class, 
        		String.class, int.class, int.class, int.class, 
        		TElSftpFileAttributes.class, 
        		TSBObject.class, 
        		TSBInteger.class 
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerBeforeOpenFileEvent() {}

}
