/*
 * Event object carrying an integer error code and a text description, which start as 0 and null
 * until set.
 */
package obnorix;

public class OfficeVerifierErrorEvent extends java.util.EventObject {
	/**
	 * Error code.
	 */
	public int errorCode;
	/**
	 * Error description.
	 */
	public String description;

	public OfficeVerifierErrorEvent(Object source) {
		super(source);

		errorCode = 0;
		description = null;
	}
}
