/*
 * Wraps a handler given the sender, a reader handle with its long offset, a writer handle with its
 * long offset, a long byte count, a TSBInteger error code and a TSBString memo. invoke forwards
 * the eight values in that order to the inherited invokeObjectFunc, and the Callback constructor
 * binds an implementation by method name and matching classes.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteDataEvent extends VirtualClassMethodInvoker {		
	
	public TElSFTPServerCopyRemoteDataEvent(MethodRecord method) {
		super(method);		
	}

    public final void invoke(DestructibleObject sender, DestructibleObject readerHandle, long readerOffset, DestructibleObject writerHandle, long writerOffset,long numBytes,TSBInteger errorCode,TSBString memo) 
	{
		// readerOffset, writerOffset and numBytes all box to Long, so swapping any two still
		// compiles and still matches the binding; only the shared order keeps each value in its
		// slot.
		invokeObjectFunc(new Object[] { sender, readerHandle, readerOffset, writerHandle, writerOffset, numBytes, errorCode, memo } );
	}
	
	public TElSFTPServerCopyRemoteDataEvent(Object receiver, String method, Class[] paramTypes) {		
		super(receiver, method, paramTypes);		 
	}
	
    public static interface Callback { 
        void tElSFTPServerCopyRemoteDataEventCallback(DestructibleObject sender, DestructibleObject readerHandle, long readerOffset, DestructibleObject writerHandle, long writerOffset,long numBytes,TSBInteger errorCode,TSBString memo);
    }

    public TElSFTPServerCopyRemoteDataEvent(Callback callback)
    {
        VirtualClassMethodInvoker proxy = new VirtualClassMethodInvoker(callback, "tElSFTPServerCopyRemoteDataEventCallback", 
        		new Class[] { 
        		DestructibleObject.class,
        		DestructibleObject.class,
        		long.class,
        		DestructibleObject.class,
        		long.class,
        		long.class,
        		TSBInteger.class,
        		TSBString.class
        });
        proxy.method.fpcDeepCopy(method);
    }

    public TElSFTPServerCopyRemoteDataEvent() {}

}
