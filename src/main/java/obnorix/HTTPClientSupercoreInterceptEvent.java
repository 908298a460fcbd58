package obnorix;

/**
 * A diagnostic event.
 */
public class HTTPClientSupercoreInterceptEvent extends java.util.EventObject {
	/**
	 * An operation id.
	 */
	public String id;
	/**
	 * Reserved.
	 */
	public int opId;
	/**
	 * Reserved.
	 */
	public Object obj;

	/**
	 * The source must be non-null, since EventObject throws IllegalArgumentException for a null
	 * source.
	 */
	public HTTPClientSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
