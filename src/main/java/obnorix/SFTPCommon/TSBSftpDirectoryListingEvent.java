/*
 * Wraps a handler that receives the sender and an array of TElSftpFileInfo entries. The Callback
 * constructor binds the handler by its method name and parameter types.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

public final class TSBSftpDirectoryListingEvent extends MethodPointer
{
	public TSBSftpDirectoryListingEvent()
	{
		super();
		
	}
	
	public TSBSftpDirectoryListingEvent(Object aObject, String aMethodName, Class<?>[] argTypes)
	{
		super(aObject, aMethodName, argTypes);
		
	}
	
	public TSBSftpDirectoryListingEvent(ClassTypeDescriptor rtti)
	{
		super(rtti);
		
	}
	
	public TSBSftpDirectoryListingEvent(Callback cb) 
	{
		  new MethodPointer(cb, "tsbSftpDirectoryListingEventCallback", new Class<?>[] { EventSender.class, TElSftpFileInfo[].class}).method.fpcDeepCopy(method);
	}
	
	public static interface Callback
	{
		public abstract void tsbSftpDirectoryListingEventCallback(
			EventSender sender, TElSftpFileInfo[] Entries
		);
		
	}
	
	public final void invoke(
		EventSender sender, TElSftpFileInfo[] Entries
	)
	{
		// The handler gets EntriesCopy, a new array the length of Entries (empty when Entries is
		// null), after ArrayHelper.a has been called with both arrays; it is never given Entries
		// itself.
		TElSftpFileInfo[] EntriesCopy = new TElSftpFileInfo[Entries != null ? Entries.length : 0];
		ArrayHelper.a(Entries, EntriesCopy);
		invokeObjectFunc(new Object[] {sender, EntriesCopy });
	}
	
}
