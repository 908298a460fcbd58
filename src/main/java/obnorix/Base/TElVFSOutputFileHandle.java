/*
 * Holds a single public handle object, with no logic of its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElVFSOutputFileHandle extends DestructibleObject
{
	public DestructibleObject Handle;
	
	public TElVFSOutputFileHandle()
	{
		super();
	}
}
