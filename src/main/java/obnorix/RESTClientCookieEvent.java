/*
 * Event object carrying a client cookie as text in cookieText.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientCookieEvent extends EventObject
{

	public String cookieText = null;

	public RESTClientCookieEvent(Object source)
	{
		super(source);
	}

}
