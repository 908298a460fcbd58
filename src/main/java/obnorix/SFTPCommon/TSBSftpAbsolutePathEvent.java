/*
 * Wraps a handler for an absolute-path event that receives the sender and the original path. The
 * Callback constructor builds a temporary MethodPointer on the interface method, named and typed
 * exactly as declared, and passes this object's method to fpcDeepCopy on it. invoke packs the
 * sender and the path, in that order, into the array given to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSftpAbsolutePathEvent extends MethodPointer
{
	public TSBSftpAbsolutePathEvent()
	{
		super();
		
	}
	
	public TSBSftpAbsolutePathEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpAbsolutePathEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpAbsolutePathEvent(Callback cb) 
	{
		  new MethodPointer(cb, "tsbSftpAbsolutePathEventCallback", new Class<?>[] { EventSender.class, String.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpAbsolutePathEventCallback(
			EventSender sender, String OriginalPath
		);
		
	}
	
	public final void invoke(
		EventSender sender, String OriginalPath
	)
	{
		invokeObjectFunc(new Object[] {sender, OriginalPath });
	}
	
}
