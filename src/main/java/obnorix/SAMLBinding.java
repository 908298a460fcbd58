/*
 * Presents a SamlBindingInfo as binding properties, with each getter and setter reading or writing
 * one public field of the held data object directly. A SAMLBinding built from an existing data
 * object shares it, so changes on either side show on the other; clone gives an independent copy.
 * Integer constants, grouped by prefix, name codes: csbt from 0 to 5, svt from 0 to 5, and cspm 0
 * and 1.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.SamlBindingInfo;
import app.signing.OperationException;

/**
 * Wrapper over a SamlBindingInfo object. Each property reads or writes one of its fields under
 * a different name: the binding type is in timeoutSeconds, the relay state in host and the URL in
 * query. A getter and its setter must keep using the same field.
 */
public class SAMLBinding implements Cloneable {
	/**
	 * The new wrapper holds a fresh data object filled by copyFrom, so setters on the clone leave
	 * this binding unchanged.
	 */
	@Override
	public Object clone() {
		SamlBindingInfo data = getBindingData();
		CloneableState copy = data.newInstance();
		copy.copyFrom(data);
		return new SAMLBinding((SamlBindingInfo) copy);

	}

	public int getBindingType() {

		return bindingData.timeoutSeconds;
	}

	/**
	 * Body is stored in path, encoding in referer, forceSign in useProxy and formTemplate in
	 * userAgent.
	 */
	public String getBody() {

		return bindingData.path;
	}

	public String getEncoding() {

		return bindingData.referer;
	}

	public boolean getForceSign() {

		return bindingData.useProxy;
	}

	public String getFormTemplate() {

		return bindingData.userAgent;
	}

	/**
	 * POSTMode is stored in port, signatureAlgorithm in origin, signed in followRedirects and
	 * verifySignatures in keepAlive.
	 */
	public int getPOSTMode() {

		return bindingData.port;
	}

	public String getRelayState() {

		return bindingData.host;
	}

	public String getSignatureAlgorithm() {

		return bindingData.origin;
	}

	public int getSignatureValidationResult() {

		// Read from maxRetries; no setter in this class writes it, so it changes only through the
		// data object.
		return bindingData.maxRetries;
	}

	public boolean getSigned() {

		return bindingData.followRedirects;
	}

	public String getURL() {

		return bindingData.query;
	}

	public boolean getVerifySignatures() {

		return bindingData.keepAlive;
	}

	/**
	 * No range check: any int is stored, including values outside the csbt codes. Each setter
	 * turns an OperationException into an ObnoRixException.
	 */
	public void setBindingType(int newValue) throws ObnoRixException {
		try {

			bindingData.timeoutSeconds = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setBody(String newValue) throws ObnoRixException {
		try {

			bindingData.path = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setEncoding(String newValue) throws ObnoRixException {
		try {

			bindingData.referer = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setForceSign(boolean newValue) throws ObnoRixException {
		try {

			bindingData.useProxy = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setFormTemplate(String newValue) throws ObnoRixException {
		try {

			bindingData.userAgent = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setPOSTMode(int newValue) throws ObnoRixException {
		try {

			bindingData.port = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setRelayState(String newValue) throws ObnoRixException {
		try {

			bindingData.host = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setSignatureAlgorithm(String newValue)
			throws ObnoRixException {
		try {

			bindingData.origin = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setSigned(boolean newValue) throws ObnoRixException {
		try {

			bindingData.followRedirects = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setURL(String newValue) throws ObnoRixException {
		try {

			bindingData.query = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setVerifySignatures(boolean newValue)
			throws ObnoRixException {
		try {

			bindingData.keepAlive = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public SamlBindingInfo getBindingData() {
		return bindingData;
	}

	/**
	 * Keeps the given object itself, not a copy.
	 */
	public SAMLBinding(SamlBindingInfo data) {
		bindingData = data;

	}

	/**
	 * None of the csbt codes are checked by setBindingType.
	 */
	public static final int csbtNone = 0;

	public static final int csbtSOAP = 1;

	public static final int csbtPAOS = 2;

	public static final int csbtRedirect = 3;

	public static final int csbtPOST = 4;

	public static final int csbtArtifact = 5;

	/**
	 * Starts with a new SamlBindingInfo of its own, shared with no one.
	 */
	public SAMLBinding() {
		bindingData = new SamlBindingInfo();

	}

	public static final int svtValid = 0;

	public static final int svtUnknown = 1;

	public static final int svtCorrupted = 2;

	public static final int svtSignerNotFound = 3;

	public static final int svtFailure = 4;

	public static final int svtReferenceCorrupted = 5;

	private SamlBindingInfo bindingData;

	public static final int cspmClient = 0;
	public static final int cspmServer = 1;
}
