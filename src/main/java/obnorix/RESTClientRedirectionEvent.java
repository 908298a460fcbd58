/*
 * Event object giving a client redirect's old and new URLs, plus an allowRedirection flag starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientRedirectionEvent extends EventObject
{

	public String oldURL = null;
	public String newURL = null;
	public boolean allowRedirection = false;

	public RESTClientRedirectionEvent(Object source)
	{
		super(source);
	}

}
