/*
 * Event object giving client progress as current and total longs, with a cancel flag starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientProgressEvent extends EventObject
{

	public long total = 0;
	public long current = 0;
	public boolean cancel = false;

	public RESTClientProgressEvent(Object source)
	{
		super(source);
	}

}
