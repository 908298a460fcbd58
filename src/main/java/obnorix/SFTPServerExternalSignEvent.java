package obnorix;

import java.util.EventObject;

public class SFTPServerExternalSignEvent extends EventObject {
	/**
	*    The ID of a connection for which the signing operation needs to be performed.
	*/
	public long connectionID;
	/**
	*    The ID of the operation.
	*/
	public String operationId;
	/**
	*    The preferred hash algorithm.
	*/
	public String hashAlgorithm;
	/**
	*    Additional parameters for signing algorithm.
	*/
	public String pars;
	/**
	*    The data to be signed.
	*/
	public String data;
	/**
	*    The signed data.
	*/
	public String signedData;

	/**
	 * This matches the client signing event plus connectionID, which names the session the
	 * signature is for. signedData starts null, like the other strings.
	 */
	public SFTPServerExternalSignEvent( Object source ) {
		super( source );
		connectionID = 0L;
		operationId = null;
		hashAlgorithm = null;
		pars = null;
		data = null;
		signedData = null;
	}
};
