package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

import obnorix.Base.TSBBoolean;

public final class TSBSftpFileHashEvent extends e_2
{
	public TSBSftpFileHashEvent()
	{
		super();
		
	}
	
	public TSBSftpFileHashEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpFileHashEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpFileHashEvent(Callback cb) 
	{
		  // Handled is a TSBBoolean object, not a primitive, so TSBBoolean.class is listed. Keep
		  // the name and classes in step with the Callback method.
		  new e_2(cb, "tsbSftpFileHashEventCallback", new Class<?>[] { u.class, TElSftpCheckFileReply.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpFileHashEventCallback(
			u sender, TElSftpCheckFileReply Reply, TSBBoolean Handled
		);
		
	}
	
	public final void invoke(
		u sender, TElSftpCheckFileReply Reply, TSBBoolean Handled
	)
	{
		invokeObjectFunc(new Object[] {sender, Reply, Handled });
	}
	
}
