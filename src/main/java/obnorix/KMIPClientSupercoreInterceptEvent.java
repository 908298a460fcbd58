/*
 * Event object with public id, operation number and an untyped object; none have initializers.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientSupercoreInterceptEvent extends EventObject
{
	public String id;
	public int opId;
	public Object obj;
	
	public KMIPClientSupercoreInterceptEvent(Object source)
	{
		super(source);
	}
	
}
