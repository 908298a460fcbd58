package obnorix;

/**
 * This event is fired when signing data with a certain algorithm is needed.
 */
public class HTTPServerExternalSignEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	/**
	 * This event's outputs:
	 */
	public String signedData = null;

	/**
	 * signedData starts null, and every string input may also be null before it is set.
	 */
	public HTTPServerExternalSignEvent(Object source) {
		super(source);
	}
}
