/*
 * Event object for the traceRequest callback, giving connection id and URI, with a handled flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTraceRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	public RESTServerTraceRequestEvent(Object source)
	{
		super(source);
	}

}
