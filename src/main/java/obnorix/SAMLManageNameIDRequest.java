package obnorix;

/**
 * A common class for dealing with the contents of NameID management request.
 */
public class SAMLManageNameIDRequest implements Cloneable {

	private app.signing.NameIdRequestData data = null;

	public SAMLManageNameIDRequest() {
		// A new request starts with its own empty holder.
		data = new app.signing.NameIdRequestData();
	}
	
	@Override
	public Object clone() {
		app.signing.NameIdRequestData src = data;
		// The clone gets a new holder with copied state, so edits to the clone do not change this
		// request's holder.
		app.signing.CloneableState dst = src.newInstance();
		dst.copyFrom(src);
	
		return new SAMLManageNameIDRequest( (app.signing.NameIdRequestData) dst );
	}
	
	/**
	* ID of the subject whose ID is being managed.
	*/
	public String getNameID() {
		// The subject ID is kept parsed, so the getter returns the parsed object's string form.
		return data.nameId.toString();
	}
	
	/**
	* New encrypted ID to set for the remote side.
	*/
	public String getNewEncryptedID() {
		return data.newEncryptedId;
	}
	
	/**
	* New ID to set for the remote side.
	*/
	public String getNewID() {
		return data.newId;
	}
	
	/**
	* Information about the ID being removed from provider and altered to a particular value,
			or indicator of a command to completely remove all data about the linked subject.
	*/
	public String getTerminate() {
		// Terminate is held as a plain string beside newID and newEncryptedID. Setting it leaves
		// the other two as they were.
		return data.terminateId;
	}
	
	/**
	* ID of the subject whose ID is being managed.
	*/
	public void setNameID(String value) throws ObnoRixException {
		try {
			// Parses into the existing nameId object. Malformed input surfaces as
			// ObnoRixException carrying the parser's exception.
			app.signing.SamlIdParser.parseNameId(value, data.nameId);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* New encrypted ID to set for the remote side.
	*/
	public void setNewEncryptedID(String value) throws ObnoRixException {
		try {
			data.newEncryptedId = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* New ID to set for the remote side.
	*/
	public void setNewID(String value) throws ObnoRixException {
		try {
			data.newId = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Information about the ID being removed from provider and altered to a particular value,
			or indicator of a command to completely remove all data about the linked subject.
	*/
	public void setTerminate(String value) throws ObnoRixException {
		try {
			data.terminateId = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	@SuppressWarnings("all") 
	public SAMLManageNameIDRequest(app.signing.NameIdRequestData data) {
		this.data = data;
	}
	
	/*
	Internal method, access to the underlying data object.
	*/
	@SuppressWarnings("all") 
	public app.signing.NameIdRequestData getData() { return data; }
}
