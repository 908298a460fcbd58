/*
 * Event object for the client headersPrepared callback, carrying only its source.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientHeadersPreparedEvent extends EventObject
{

	public RESTClientHeadersPreparedEvent(Object source)
	{
		super(source);
	}

}
