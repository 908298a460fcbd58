package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TSBSftpErrorEvent extends e_2
{
	public TSBSftpErrorEvent()
	{
		super();
		
	}
	
	public TSBSftpErrorEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpErrorEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpErrorEvent(Callback cb) 
	{
		  // Integer.TYPE matches the primitive int ErrorCode. Keep the name and classes in step
		  // with the Callback method.
		  new e_2(cb, "tsbSftpErrorEventCallback", new Class<?>[] { u.class, Integer.TYPE, String.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpErrorEventCallback(
			u sender, int ErrorCode, String ErrorMessage
		);
		
	}
	
	public final void invoke(
		u sender, int ErrorCode, String ErrorMessage
	)
	{
		// ErrorCode is boxed to Integer here.
		invokeObjectFunc(new Object[] {sender, ErrorCode, ErrorMessage });
	}
	
}
