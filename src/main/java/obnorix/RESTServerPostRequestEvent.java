/*
 * Event object for the postRequest callback, giving connection id and URI, with a handled flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerPostRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	public RESTServerPostRequestEvent(Object source)
	{
		super(source);
	}

}
