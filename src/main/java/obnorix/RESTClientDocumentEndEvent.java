/*
 * Event object for the client documentEnd callback, carrying only its source.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientDocumentEndEvent extends EventObject
{

	public RESTClientDocumentEndEvent(Object source)
	{
		super(source);
	}

}
