/*
 * Wraps a handler that receives the sender and a TElSftpSpaceAvailableReply. The Callback
 * constructor binds the temporary MethodPointer by the interface method's name and its two
 * parameter types, which must match the declaration. invoke forwards both arguments, in order, as
 * one Object array to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSftpAvailableSpaceEvent extends MethodPointer
{
	public TSBSftpAvailableSpaceEvent()
	{
		super();
		
	}
	
	public TSBSftpAvailableSpaceEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpAvailableSpaceEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpAvailableSpaceEvent(Callback cb) 
	{
		  new MethodPointer(cb, "tsbSftpAvailableSpaceEventCallback", new Class<?>[] { EventSender.class, TElSftpSpaceAvailableReply.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpAvailableSpaceEventCallback(
			EventSender sender, TElSftpSpaceAvailableReply Reply
		);
		
	}
	
	public final void invoke(
		EventSender sender, TElSftpSpaceAvailableReply Reply
	)
	{
		invokeObjectFunc(new Object[] {sender, Reply });
	}
	
}
