/*
 * Event object telling a client listener bytesNeeded, which defaults to zero.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientDynamicDataNeededEvent extends EventObject
{

	public int bytesNeeded = 0;

	public RESTClientDynamicDataNeededEvent(Object source)
	{
		super(source);
	}

}
