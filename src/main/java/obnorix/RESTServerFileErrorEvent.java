/*
 * Event object reporting a server file error by connection id, file name and numeric error code.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerFileErrorEvent extends EventObject
{

	public long connectionID = 0;
	public String fileName = null;
	public int errorCode = 0;

	public RESTServerFileErrorEvent(Object source)
	{
		super(source);
	}

}
