package obnorix;

import java.util.EventObject;

public class SFTPClientExternalSignEvent extends EventObject {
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
	 * All five strings start null, including signedData. Data and result are carried as strings,
	 * not byte arrays.
	 */
	public SFTPClientExternalSignEvent( Object source ) {
		super( source );
		operationId = null;
		hashAlgorithm = null;
		pars = null;
		data = null;
		signedData = null;
	}
};
