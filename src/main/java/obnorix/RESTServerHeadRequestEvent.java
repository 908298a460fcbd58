/*
 * Event object for the headRequest callback, giving connection id and URI, with a handled flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerHeadRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	public RESTServerHeadRequestEvent(Object source)
	{
		super(source);
	}

}
