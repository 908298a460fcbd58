package obnorix;

/**
 * Nothing is copied back to the engine; obj is passed through as given.
 */
public class PDFDecryptorSupercoreInterceptEvent extends java.util.EventObject {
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

	public PDFDecryptorSupercoreInterceptEvent(Object source) {
		super(source);

		opId = 0;
		id = null;
		obj = null;
	}
}
