/*
 * Wraps a handler that receives the sender, an int error code and a message text. invoke passes
 * the three values, in that order, to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSftpErrorEvent extends MethodPointer
{
	public TSBSftpErrorEvent()
	{
		super();
		
	}
	
	public TSBSftpErrorEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpErrorEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpErrorEvent(Callback cb) 
	{
		  // Integer.TYPE stands for the primitive int parameter, so the type list matches the
		  // Callback method's signature.
		  new MethodPointer(cb, "tsbSftpErrorEventCallback", new Class<?>[] { EventSender.class, Integer.TYPE, String.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpErrorEventCallback(
			EventSender sender, int ErrorCode, String ErrorMessage
		);
		
	}
	
	public final void invoke(
		EventSender sender, int ErrorCode, String ErrorMessage
	)
	{
		invokeObjectFunc(new Object[] {sender, ErrorCode, ErrorMessage });
	}
	
}
