package obnorix;

/**
 * obj may be of any type, so a handler must check its type before casting.
 */
public class OfficeVerifierSupercoreInterceptEvent extends java.util.EventObject {
	/**
	 * Specifies the operation type.
	 */
	public int opId;
	/**
	 * Identifier passed with the interception.
	 */
	public String id;
	/**
	 * The object passed with the interception.
	 */
	public Object obj;

	public OfficeVerifierSupercoreInterceptEvent(Object source) {
		super(source);

		opId = 0;
		id = null;
		obj = null;
	}
}
