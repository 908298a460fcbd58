/*
 * Holds a single public TElStream field, with no logic of its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElVFSOutputFileStream extends DestructibleObject
{
	public TElStream Stream;
	
	public TElVFSOutputFileStream()
	{
		super();
	}
}
