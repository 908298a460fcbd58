/*
 * Event object carrying only the connection id for the server headersPrepared callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerHeadersPreparedEvent extends EventObject
{

	public long connectionID = 0;

	public RESTServerHeadersPreparedEvent(Object source)
	{
		super(source);
	}

}
