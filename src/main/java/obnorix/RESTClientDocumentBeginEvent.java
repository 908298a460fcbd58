/*
 * Event object for the client documentBegin callback, carrying only its source.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientDocumentBeginEvent extends EventObject
{

	public RESTClientDocumentBeginEvent(Object source)
	{
		super(source);
	}

}
