package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TSBSftpAvailableSpaceEvent extends e_2
{
	public TSBSftpAvailableSpaceEvent()
	{
		super();
		
	}
	
	public TSBSftpAvailableSpaceEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpAvailableSpaceEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpAvailableSpaceEvent(Callback cb) 
	{
		  // The name and class list mirror tsbSftpAvailableSpaceEventCallback, so renaming it or
		  // changing its parameters means changing both here.
		  new e_2(cb, "tsbSftpAvailableSpaceEventCallback", new Class<?>[] { u.class, TElSftpSpaceAvailableReply.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpAvailableSpaceEventCallback(
			u sender, TElSftpSpaceAvailableReply Reply
		);
		
	}
	
	public final void invoke(
		u sender, TElSftpSpaceAvailableReply Reply
	)
	{
		// Arguments go in the declared parameter order.
		invokeObjectFunc(new Object[] {sender, Reply });
	}
	
}
