package obnorix;

/**
 * <p>This event is fired for external signing needs.
 */
public class OAuthClientExternalSignEvent extends java.util.EventObject
{
	/**
	 * <p>Signing operation ID.
	 */
	public String operationId = null;

	/**
	 * <p>Hash algorithm, if applicable.
	 */
	public String hashAlgorithm = null;

	/**
	 * <p>Operation parameters.
	 */
	public String pars = null;

	/**
	 * <p>Contains contents of the request that must be signed.
	 */
	public String data = null;

	/**
	 * <p>On return from the event, set this parameter to signature value.
	 */
	public String signedData = null;

	/**
	 * <p>Creates a new instance of OAuthClientExternalSignEvent.
	 */
	public OAuthClientExternalSignEvent(Object source) {
		// All fields start null, so a handler that leaves signedData unset returns null.
		super(source);
	}


}
