/*
 * Event object holding an id string, any object and an int opId, all at Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerSupercoreInterceptEvent extends EventObject
{

	public String id;
	public Object obj;
	public int opId;

	public RESTServerSupercoreInterceptEvent(Object source)
	{
		super(source);
	}

}
