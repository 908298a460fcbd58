/*
 * Wraps a handler that receives the sender and a TElSftpFileAttributes object. The Callback
 * constructor binds the handler by its method name and its two parameter types, and invoke
 * forwards both arguments, in order, to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSftpFileAttributesEvent extends MethodPointer
{
	public TSBSftpFileAttributesEvent()
	{
		super();
		
	}
	
	public TSBSftpFileAttributesEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpFileAttributesEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpFileAttributesEvent(Callback cb) 
	{
		  new MethodPointer(cb, "tsbSftpFileAttributesEventCallback", new Class<?>[] { EventSender.class, TElSftpFileAttributes.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpFileAttributesEventCallback(
			EventSender sender, TElSftpFileAttributes Attributes
		);
		
	}
	
	public final void invoke(
		EventSender sender, TElSftpFileAttributes Attributes
	)
	{
		invokeObjectFunc(new Object[] {sender, Attributes });
	}
	
}
