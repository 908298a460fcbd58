package obnorix;

/**
 * The event fired when a SupercoreIntercept occurs.
 */
public class MessageEncryptorSupercoreInterceptEvent extends java.util.EventObject {
	/**
	 * The fields start at zero or null and are filled before the listener is called.
	 */
	public int opId;
	public String id;
	public Object obj;
	public MessageEncryptorSupercoreInterceptEvent(Object source) {
		super(source);
		opId = 0;
		id = null;
		obj = null;
	}
}
