/*
 * Plain holder for a file's creation, last access and modification times in public fields, with no
 * logic.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElVFSFileTimes extends DestructibleObject
{
	public Date CreationTime;
	
	public Date LastAccessTime;
	
	public Date ModificationTime;
	
	public TElVFSFileTimes()
	{
		super();
	}
}
