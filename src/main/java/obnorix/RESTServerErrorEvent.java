/*
 * Event object for a server error: connectionId, numeric code, description, and fatal and remote
 * flags starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerErrorEvent extends EventObject
{

	public long connectionId = 0;
	public int errorCode = 0;
	public boolean fatal = false;
	public boolean remote = false;
	public String description = null;

	public RESTServerErrorEvent(Object source)
	{
		super(source);
	}

}
