/*
 * Wraps a handler that receives the sender, a TElSftpCheckFileReply and a TSBBoolean named
 * Handled. invoke passes all three in declaration order to invokeObjectFunc. Handled is passed as
 * a reference, so the handler works on the same TSBBoolean instance the caller holds.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBSftpFileHashEvent extends MethodPointer
{
	public TSBSftpFileHashEvent()
	{
		super();
		
	}
	
	public TSBSftpFileHashEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpFileHashEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpFileHashEvent(Callback cb) 
	{
		  new MethodPointer(cb, "tsbSftpFileHashEventCallback", new Class<?>[] { EventSender.class, TElSftpCheckFileReply.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpFileHashEventCallback(
			EventSender sender, TElSftpCheckFileReply Reply, TSBBoolean Handled
		);
		
	}
	
	public final void invoke(
		EventSender sender, TElSftpCheckFileReply Reply, TSBBoolean Handled
	)
	{
		invokeObjectFunc(new Object[] {sender, Reply, Handled });
	}
	
}
