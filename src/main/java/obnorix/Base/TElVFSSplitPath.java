/*
 * Holds a directory name, a file name and a separator character in public fields, with no logic.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElVFSSplitPath extends DestructibleObject
{
	public String DirName;
	
	public char PathSeparator;
	
	public String FileName;
	
	public TElVFSSplitPath()
	{
		super();
	}
}
