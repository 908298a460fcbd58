package obnorix;

import app.signing.CloneableState;
import app.signing.HTTPResponseParametersData;
import app.signing.OperationException;
import app.signing.ValueUtils;

/**
 * This type lists various parameters (HTTP request and response headers) of an HTTP response.
 */
public class HTTPResponseParameters implements Cloneable {

	public HTTPResponseParameters() {
		params = new HTTPResponseParametersData();
	}

	/**
	 * Wraps the given record as it is, so later changes show on both sides.
	 */
	public HTTPResponseParameters(HTTPResponseParametersData params) {
		this.params = params;
	}

	/**
	 * The clone gets its own HTTPResponseParametersData through newInstance and copyFrom instead of sharing
	 * params.
	 */
	@Override
	public Object clone() {
		CloneableState copy = params.newInstance();
		copy.copyFrom(params);
		return new HTTPResponseParameters((HTTPResponseParametersData) copy);
	}

	/**
	 * Response values live in a HTTPResponseParametersData: the content length in size, the date in modifiedDate,
	 * the reason phrase in name and the status code in flags.
	 */
	public long getContentLength() {
		return params.size;
	}

	public String getDate() {
		return ValueUtils.formatDateTime(params.modifiedDate);
	}

	public String getReasonPhrase() {
		return params.name;
	}

	public int getStatusCode() {
		return params.flags;
	}

	public void setContentLength(long contentLength)
			throws ObnoRixException {
		try {
			params.size = contentLength;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDate(String date)
			throws obnorix.ObnoRixException {
		try {
			params.modifiedDate = ValueUtils.parseDateTime(date);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setReasonPhrase(String reasonPhrase)
			throws obnorix.ObnoRixException {
		try {
			params.name = reasonPhrase;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setStatusCode(int statusCode)
			throws obnorix.ObnoRixException {
		try {
			params.flags = statusCode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public HTTPResponseParametersData getParams() {
		return params;
	}

	private HTTPResponseParametersData params = null;
}
