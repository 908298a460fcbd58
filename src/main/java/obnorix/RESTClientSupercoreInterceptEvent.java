/*
 * Event object holding an id string, any object and an int opId, all at Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientSupercoreInterceptEvent extends EventObject
{

	public String id;
	public Object obj;
	public int opId;

	public RESTClientSupercoreInterceptEvent(Object source)
	{
		super(source);
	}

}
