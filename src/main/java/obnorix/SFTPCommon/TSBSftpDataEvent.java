/*
 * Wraps a handler that receives the sender and a byte array of data. invoke hands both, in order,
 * to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSftpDataEvent extends MethodPointer
{
	public TSBSftpDataEvent()
	{
		super();
		
	}
	
	public TSBSftpDataEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpDataEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpDataEvent(Callback cb) throws ClassNotFoundException 
	{
		  // Class.forName("[B") names the byte[] class, and that call is why this constructor
		  // declares ClassNotFoundException.
		  new MethodPointer(cb, "tsbSftpDataEventCallback", new Class<?>[] { EventSender.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpDataEventCallback(
			EventSender sender, byte[] Data
		);
		
	}
	
	public final void invoke(
		EventSender sender, byte[] Data
	)
	{
		invokeObjectFunc(new Object[] {sender, Data });
	}
	
}
