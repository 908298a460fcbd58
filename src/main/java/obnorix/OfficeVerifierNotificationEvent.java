/*
 * Carries a string event identifier and its parameter to a listener; both fields stay null until
 * the firer sets them.
 */
package obnorix;

public class OfficeVerifierNotificationEvent extends java.util.EventObject {
	/**
	 * The event identifier.
	 */
	public String eventID;
	/**
	 * The event parameter.
	 */
	public String eventParam;

	public OfficeVerifierNotificationEvent(Object source) {
		super(source);

		eventID = null;
		eventParam = null;
	}
}
