/*
 * Wraps a handler told about a prepared block transfer: the file offset, the transfer size, the
 * direction, whether offset adjustment is requested, and two TSBInteger objects for the adjusted
 * block and request sizes. invoke passes all seven arguments in declaration order to
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBSftpBlockTransferPreparedEvent extends MethodPointer
{
	public TSBSftpBlockTransferPreparedEvent()
	{
		super();
		
	}
	
	public TSBSftpBlockTransferPreparedEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpBlockTransferPreparedEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpBlockTransferPreparedEvent(Callback cb) 
	{
		  // Primitive parameters are described with Long.TYPE and Boolean.TYPE, not the wrapper
		  // classes, so the type list matches the long and boolean parameters of the Callback
		  // method.
		  new MethodPointer(cb, "tsbSftpBlockTransferPreparedEventCallback", new Class<?>[] { EventSender.class, Long.TYPE, Long.TYPE, TSBSftpTransferDirection.class, Boolean.TYPE, TSBInteger.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpBlockTransferPreparedEventCallback(
			EventSender sender, long FileOffset, long TransferSize, TSBSftpTransferDirection Direction, boolean RequestOffsetAdjustment, TSBInteger AdjustedBlockSize, TSBInteger AdjustedRequestSize
		);
		
	}
	
	public final void invoke(
		EventSender sender, long FileOffset, long TransferSize, TSBSftpTransferDirection Direction, boolean RequestOffsetAdjustment, TSBInteger AdjustedBlockSize, TSBInteger AdjustedRequestSize
	)
	{
		// The longs and the boolean are boxed into the array, while the two TSBInteger arguments
		// are passed as references, so the handler gets the same instances the caller holds.
		invokeObjectFunc(new Object[] {sender, FileOffset, TransferSize, Direction, RequestOffsetAdjustment, AdjustedBlockSize, AdjustedRequestSize });
	}
	
}
