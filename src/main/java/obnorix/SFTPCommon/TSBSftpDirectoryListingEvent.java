package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;
import m.y;

public final class TSBSftpDirectoryListingEvent extends e_2
{
	public TSBSftpDirectoryListingEvent()
	{
		super();
		
	}
	
	public TSBSftpDirectoryListingEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpDirectoryListingEvent(t rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpDirectoryListingEvent(Callback cb) 
	{
		  // TElSftpFileInfo[].class must match the array parameter of the Callback method.
		  new e_2(cb, "tsbSftpDirectoryListingEventCallback", new Class<?>[] { u.class, TElSftpFileInfo[].class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpDirectoryListingEventCallback(
			u sender, TElSftpFileInfo[] Entries
		);
		
	}
	
	public final void invoke(
		u sender, TElSftpFileInfo[] Entries
	)
	{
		// Handlers get EntriesCopy, a new array of the same length, rather than Entries itself. A
		// null Entries becomes an empty array.
		TElSftpFileInfo[] EntriesCopy = new TElSftpFileInfo[Entries != null ? Entries.length : 0];
		y.a(Entries, EntriesCopy);
		invokeObjectFunc(new Object[] {sender, EntriesCopy });
	}
	
}
