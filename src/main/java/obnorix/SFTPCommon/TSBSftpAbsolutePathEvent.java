package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TSBSftpAbsolutePathEvent extends e_2
{
	public TSBSftpAbsolutePathEvent()
	{
		super();
		
	}
	
	public TSBSftpAbsolutePathEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpAbsolutePathEvent(t rtti)
	{
		super(rtti);
		
	}
	
	/**
	 * The method name and class list repeat the Callback method below. They must change together
	 * with its name and parameter types.
	 */
	public TSBSftpAbsolutePathEvent(Callback cb) 
	{
		  new e_2(cb, "tsbSftpAbsolutePathEventCallback", new Class<?>[] { u.class, String.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpAbsolutePathEventCallback(
			u sender, String OriginalPath
		);
		
	}
	
	public final void invoke(
		u sender, String OriginalPath
	)
	{
		invokeObjectFunc(new Object[] {sender, OriginalPath });
	}
	
}
