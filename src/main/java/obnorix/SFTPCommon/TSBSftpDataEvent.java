package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TSBSftpDataEvent extends e_2
{
	public TSBSftpDataEvent()
	{
		super();
		
	}
	
	public TSBSftpDataEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpDataEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpDataEvent(Callback cb) throws ClassNotFoundException 
	{
		  // "[B" is the JVM name of byte[]. Class.forName is why this constructor declares
		  // ClassNotFoundException.
		  new e_2(cb, "tsbSftpDataEventCallback", new Class<?>[] { u.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpDataEventCallback(
			u sender, byte[] Data
		);
		
	}
	
	/**
	 * The name and parameter list must stay in step with the Callback method.
	 */
	public final void invoke(
		u sender, byte[] Data
	)
	{
		invokeObjectFunc(new Object[] {sender, Data });
	}
	
}
