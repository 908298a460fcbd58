/*
 * Holds the operation number, identifier and object that fireSupercoreIntercept passes to the
 * listener.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;
	public MessageTimestamperSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
