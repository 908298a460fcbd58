package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TSBSftpFileAttributesEvent extends e_2
{
	public TSBSftpFileAttributesEvent()
	{
		super();
		
	}
	
	public TSBSftpFileAttributesEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpFileAttributesEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpFileAttributesEvent(Callback cb) 
	{
		  // The name and class list repeat the Callback method; change them together with its name
		  // or parameters.
		  new e_2(cb, "tsbSftpFileAttributesEventCallback", new Class<?>[] { u.class, TElSftpFileAttributes.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpFileAttributesEventCallback(
			u sender, TElSftpFileAttributes Attributes
		);
		
	}
	
	public final void invoke(
		u sender, TElSftpFileAttributes Attributes
	)
	{
		// Arguments go in the declared order.
		invokeObjectFunc(new Object[] {sender, Attributes });
	}
	
}
