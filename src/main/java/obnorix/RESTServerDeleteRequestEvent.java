/*
 * Event object for the deleteRequest callback, giving connection id and URI, with a handled flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerDeleteRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	public RESTServerDeleteRequestEvent(Object source)
	{
		super(source);
	}

}
