/*
 * Event object carrying a client error's numeric code and text description.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientErrorEvent extends EventObject
{

	public int errorCode = 0;
	public String description = null;

	public RESTClientErrorEvent(Object source)
	{
		super(source);
	}

}
