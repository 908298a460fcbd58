package obnorix;

/**
 * The event fired when an error occurs.
 */
public class MessageEncryptorErrorEvent extends java.util.EventObject {
	/**
	 * errorCode stays 0 and description null until the firing code sets them.
	 */
	public int errorCode;
	public String description;
	public MessageEncryptorErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
