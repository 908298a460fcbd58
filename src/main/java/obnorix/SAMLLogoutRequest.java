package obnorix;

/**
 * Provides access to logout information.
 */
public class SAMLLogoutRequest implements Cloneable {

	/**
	 * Every property reads or writes this holder directly. A request built from an existing holder
	 * shares it.
	 */
	private app.signing.LogoutInfo data = null;

	public SAMLLogoutRequest() {
		data = new app.signing.LogoutInfo();
	}
	
	@Override
	public Object clone() {
		app.signing.LogoutInfo src = data;
		// The clone gets a new holder of the same kind with this one's state copied in, so the two
		// requests no longer point at the same holder.
		app.signing.CloneableState dst = src.newInstance();
		dst.copyFrom(src);
	
		return new SAMLLogoutRequest( (app.signing.LogoutInfo) dst );
	}
	
	/**
	* ID of the person whose session is being closed.
	*/
	public String getNameID() {
		// The name ID is stored in parsed form, so reading it renders the parsed object back to a
		// string.
		return data.nameId.toString();
	}
	
	/**
	* Time instant from which the request is no longer valid.
	*/
	public String getNotOnOrAfter() {
		return data.notOnOrAfter;
	}
	
	/**
	* Reason why the logout happened.
	*/
	public String getReason() {
		return data.reason;
	}
	
	/**
	* Session indices of the sessions being closed.
	*/
	public String getSessionIndexes() {
		return data.sessionIndexes;
	}
	
	/**
	* ID of the person whose session is being closed.
	*/
	public void setNameID(String value) throws ObnoRixException {
		try {
			// Parses into the existing nameId object rather than replacing it. A parse error is
			// rethrown as ObnoRixException.
			app.signing.SamlIdParser.parseNameId(value, data.nameId);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Time instant from which the request is no longer valid.
	*/
	public void setNotOnOrAfter(String value) throws ObnoRixException {
		try {
			data.notOnOrAfter = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Reason why the logout happened.
	*/
	public void setReason(String value) throws ObnoRixException {
		try {
			data.reason = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Session indices of the sessions being closed.
	*/
	public void setSessionIndexes(String value) throws ObnoRixException {
		try {
			data.sessionIndexes = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	@SuppressWarnings("all") 
	public SAMLLogoutRequest(app.signing.LogoutInfo data) {
		this.data = data;
	}
	
	/*
	Internal method, access to the underlying data object.
	*/
	@SuppressWarnings("all") 
	public app.signing.LogoutInfo getData() { return data; }
}
