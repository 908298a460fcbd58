package obnorix;

/**
 * A common class for dealing with the contents of signed XML messages.
 */
public class SAMLMessage implements Cloneable {

	/**
	* Not a SAML message.
	*/
	public static final int cstyNone = 0;
	
	/**
	* Request to provide assertion IDs.
	*/
	public static final int cstyAssertionIDRequest = 1;
	
	/**
	* Request to provide assertion, authn statements, attrs or auth
			decision statements.
	*/
	public static final int cstySubjectQuery = 2;
	
	/**
	* Request to provide authentication statements only.
	*/
	public static final int cstyAuthnQuery = 3;
	
	/**
	* Request to provide attribute assertions only.
	*/
	public static final int cstyAttributeQuery = 4;
	
	/**
	* Request to provide authzn decision statements only.
	*/
	public static final int cstyAuthzDecisionQuery = 5;
	
	/**
	* Authentication request.
	*/
	public static final int cstyAuthnRequest = 6;
	
	/**
	* Request to manage name ID.
	*/
	public static final int cstyManageNameIDRequest = 7;
	
	/**
	* Request to log out a session.
	*/
	public static final int cstyLogoutRequest = 8;
	
	/**
	* Request to map name IDs.
	*/
	public static final int cstyNameIDMappingRequest = 9;
	
	/**
	* Request to resolve an artifact.
	*/
	public static final int cstyArtifactResolve = 10;
	
	/**
	* Response message.
	*/
	public static final int cstyResponse = 11;
	
	/**
	* Assertion.
	*/
	public static final int cstyAssertion = 12;
	
	/**
	* The signature is valid.
	*/
	public static final int svtValid = 0;
	
	/**
	* Signature validation result is unknown.
	*/
	public static final int svtUnknown = 1;
	
	/**
	* Signature is corrupted.
	*/
	public static final int svtCorrupted = 2;
	
	/**
	* Signer certificate is not found.
	*/
	public static final int svtSignerNotFound = 3;
	
	/**
	* Signature validation failed.
	*/
	public static final int svtFailure = 4;
	
	/**
	* A signature reference is corrupted.
	*/
	public static final int svtReferenceCorrupted = 5;
	
	/**
	* A URI identifying a subject's consent.
	*/
	public String getConsent() {
		return data.description;
	}
	
	/**
	* Type stored in contents.
	*/
	public int getContentType() {
		// There is no setter for the content type. It can only be read through this class.
		return data.level;
	}
	
	/**
	* Type stored in contents, as a string.
	*/
	public String getContentTypeString() {
		// Text form of the content type. It is stored separately from the int code and has no
		// setter here.
		return data.reference;
	}
	
	/**
	* Identifies the network location to which Response is to be sent.
	*/
	public String getDestination() {
		return data.policy;
	}
	
	/**
	* The SAML ID that is used to identify the element.
	*/
	public String getID() {
		return data.location;
	}
	
	/**
	* SAML identifier of the original Request.
	*/
	public String getInResponseTo() {
		return data.url;
	}
	
	/**
	* Date and time of creation.
	*/
	public String getIssueInstant() {
		return data.ownerName;
	}
	
	/**
	* Name or ID of the issuer.
	*/
	public String getIssuer() {
		// Issuer and subject are kept as parsed IDs, and the getters return their string form.
		return data.primaryList.toString();
	}
	
	/**
	* Result of the signature validation.
	*/
	public int getSignatureValidationResult() {
		// Read only. The value is one of the svt codes only if the underlying data is set that
		// way.
		return data.count;
	}
	
	/**
	* Indicates whether the message is signed.
	*/
	public boolean getSigned() {
		// The same field backs setSigned, so a value written there is what this reports.
		return data.critical;
	}
	
	/**
	* Name or ID of the message's subject.
	*/
	public String getSubject() {
		return data.secondaryList.toString();
	}
	
	/**
	* SAML version.
	*/
	public String getVersion() {
		return data.version;
	}
	
	/**
	* If True, then there was an XML header in the incoming data.
	*/
	public boolean getXMLHeader() {
		return data.flag;
	}
	
	/**
	* A URI identifying a subject's consent.
	*/
	public void setConsent(String value) throws ObnoRixException {
		try {
			data.description = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Identifies the network location to which Response is to be sent.
	*/
	public void setDestination(String value) throws ObnoRixException {
		try {
			data.policy = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* The SAML ID that is used to identify the element.
	*/
	public void setID(String value) throws ObnoRixException {
		try {
			data.location = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* SAML identifier of the original Request.
	*/
	public void setInResponseTo(String value) throws ObnoRixException {
		try {
			data.url = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Date and time of creation.
	*/
	public void setIssueInstant(String value) throws ObnoRixException {
		try {
			data.ownerName = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Name or ID of the issuer.
	*/
	public void setIssuer(String value) throws ObnoRixException {
		try {
			// Parses into the existing issuer object. A parse error is rethrown as
			// ObnoRixException.
			app.signing.SamlIdParser.parseNameId(value, data.primaryList);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Indicates whether the message should be signed or not.
	*/
	public void setSigned(boolean value) throws ObnoRixException {
		// This writes the same flag that getSigned reads, so the request to sign and the reported
		// signed state cannot differ.
		try {
			data.critical = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* Name or ID of the message's subject.
	*/
	public void setSubject(String value) throws ObnoRixException {
		try {
			// The subject is parsed into its own object, kept separate from the issuer's.
			app.signing.SamlIdParser.parseNameId(value, data.secondaryList);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* SAML version.
	*/
	public void setVersion(String value) throws ObnoRixException {
		try {
			data.version = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	* If True, then there was an XML header in the incoming data.
	*/
	public void setXMLHeader(boolean value) throws ObnoRixException {
		try {
			data.flag = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Declared after the accessors. This makes no difference, because each constructor assigns it
	 * after the null initializer runs.
	 */
	private app.signing.SignerSettings data = null;

	public SAMLMessage() {
		data = new app.signing.SignerSettings();
	}
	
	@Override
	public Object clone() {
		app.signing.SignerSettings src = data;
		app.signing.CloneableState dst = src.newInstance();
		// The clone owns a separate holder with copied state.
		dst.copyFrom(src);
	
		return new SAMLMessage( (app.signing.SignerSettings) dst );
	}
	
	@SuppressWarnings("all") 
	public SAMLMessage(app.signing.SignerSettings data) {
		this.data = data;
	}
	
	/*
	Internal method, access to the underlying data object.
	*/
	@SuppressWarnings("all") 
	public app.signing.SignerSettings getData() { return data; }
}
