/*
 * Event object for the optionsRequest callback, giving connection id and URI, with a handled flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerOptionsRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	public RESTServerOptionsRequestEvent(Object source)
	{
		super(source);
	}

}
