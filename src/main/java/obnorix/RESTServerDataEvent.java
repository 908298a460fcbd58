/*
 * Event object carrying a server connection's id and a byte buffer starting null.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerDataEvent extends EventObject
{

	public long connectionID = 0;
	public byte[] buffer = null;

	public RESTServerDataEvent(Object source)
	{
		super(source);
	}

}
