/*
 * Wraps the handler consulted before the SFTP server renames a file, given the sender, the old and
 * new paths, an int of flags and a TSBInteger error code. invoke forwards the five values in that
 * order to the inherited invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRenameFileEvent extends VirtualClassMethodInvoker {
	
	
	public TElSFTPServerBeforeRenameFileEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, String oldPath, String newPath, int flags, TSBInteger errorCode) 
	{
		invokeObjectFunc(new Object[] { sender, oldPath, newPath, flags, errorCode } );
	}
	

	public TElSFTPServerBeforeRenameFileEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
 
    public static interface Callback { 
        void tElSFTPServerBeforeRenameFileEventCallback(DestructibleObject sender, String oldPath, String newPath, int flags, TSBInteger errorCode);
    }

    public TElSFTPServerBeforeRenameFileEvent(Callback callback)
    {
        // oldPath and newPath share the String type, so the class list cannot catch them being
        // swapped in invoke; only the shared order keeps them apart.
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerBeforeRenameFileEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		String.class,
        		String.class,
        		int.class,
        		TSBInteger.class
        });
        proxy.method.fpcDeepCopy(method);
    }		 

    public TElSFTPServerBeforeRenameFileEvent() {}

}
