package obnorix;

/**
 * A common class for dealing with the contents of NameId Mapping Request.
 */
public class SAMLNameIDMappingRequest implements Cloneable {

	private app.signing.SettingsHolder data = null;

	public SAMLNameIDMappingRequest() {
		// A new request starts with its own holder.
		data = new app.signing.SettingsHolder();
	}
	
	@Override
	public Object clone() {
		app.signing.SettingsHolder src = data;
		// The clone receives a new holder with copied state rather than this one.
		app.signing.CloneableState dst = src.newInstance();
		dst.copyFrom(src);
	
		return new SAMLNameIDMappingRequest( (app.signing.SettingsHolder) dst );
	}
	
	/**
	* ID of the subject whose ID is being mapped.
	*/
	public String getNameID() {
		// The subject ID is stored parsed, and its string form is returned.
		return data.nested.toString();
	}
	
	/**
	* Indicates whether the IdP is allowed to create a new identifier for the principal.
	*/
	public boolean getNameIDPolicyAllowCreate() {
		// AllowCreate and UseAllowCreate are independent fields. Setting one never changes the
		// other.
		return data.required;
	}
	
	/**
	* Requested format of person name identifiers to be returned in the response.
	*/
	public String getNameIDPolicyFormat() {
		return data.title;
	}
	
	/**
	* Specifies the name of an entity or domain name, represented as string data, for which
			an identifier is being requested.
	*/
	public String getNameIDPolicySPNameQualifier() {
		return data.subject;
	}
	
	/**
	* Specifies whether ID should be created.
	*/
	public boolean getNameIDPolicyUseAllowCreate() {
		// Separate from getNameIDPolicyAllowCreate. Both values need to be set deliberately.
		return data.enabled;
	}
	
	/**
	* ID of the subject whose ID is being mapped.
	*/
	public void setNameID(String value) throws ObnoRixException {
		try {
			// Parses into the existing nested object. A parse failure is rethrown as
			// ObnoRixException.
			app.signing.SamlIdParser.parseNameId(value, data.nested);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Indicates whether the IdP is allowed to create a new identifier for the principal.
	*/
	public void setNameIDPolicyAllowCreate(boolean value) throws ObnoRixException {
		try {
			data.required = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Requested format of person name identifiers to be returned in the response.
	*/
	public void setNameIDPolicyFormat(String value) throws ObnoRixException {
		try {
			data.title = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Specifies the name of an entity or domain name, represented as string data, for which
			an identifier is being requested.
	*/
	public void setNameIDPolicySPNameQualifier(String value) throws ObnoRixException {
		try {
			// Stored as given, with no parsing, unlike the name ID.
			data.subject = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Specifies whether ID should be created.
	*/
	public void setNameIDPolicyUseAllowCreate(boolean value) throws ObnoRixException {
		try {
			// Writes only this flag. The AllowCreate value is kept as it was.
			data.enabled = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	@SuppressWarnings("all") 
	public SAMLNameIDMappingRequest(app.signing.SettingsHolder data) {
		this.data = data;
	}
	
	/*
	Internal method, access to the underlying data object.
	*/
	@SuppressWarnings("all") 
	public app.signing.SettingsHolder getData() { return data; }
}
