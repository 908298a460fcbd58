/*
 * Wraps an HttpExchangeRecord and exposes its request header values through getters and setters
 * that read and write the record's fields directly, holding no copy of its own. Date headers pass
 * through ValueUtils: they are parsed on set and formatted on get. The HTTP version maps between
 * the int codes chvHTTP10 and chvHTTP11 and TSBHTTPVersion values. Setters turn OperationException
 * into ObnoRixException, except setHTTPVersion, which declares no exceptions and throws through
 * rethrow instead. clone gives a wrapper over a separately built record, while getParams hands out
 * the live one.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.HttpExchangeRecord;
import app.signing.OperationException;
import app.signing.ValueUtils;

import obnorix.Base.TSBHTTPVersion;

/**
 * This type lists various parameters (HTTP request and response headers) of an HTTP request.
 */
public class HTTPRequestParameters implements Cloneable {
	/**
	 * The backing record that every getter and setter uses; it is shared with whoever supplied it
	 * or fetched it through getParams.
	 */
	private HttpExchangeRecord params = null;

	/**
	 * Starts from a new HttpExchangeRecord in its default state.
	 */
	public HTTPRequestParameters() {
		params = new HttpExchangeRecord();
	}

	/**
	 * Wraps the given record without copying it, so changes made through this wrapper show in the
	 * caller's record and the reverse; a null record makes every accessor fail with
	 * NullPointerException.
	 */
	public HTTPRequestParameters(HttpExchangeRecord params) {
		this.params = params;
	}

	@Override
	public Object clone() {
		// newInstance gives a state object of the same kind, and copyFrom fills it from params;
		// the cast below relies on newInstance returning an HttpExchangeRecord, and otherwise
		// throws ClassCastException.
		CloneableState copy = params.newInstance();
		copy.copyFrom(params);
		return new HTTPRequestParameters((HttpExchangeRecord) copy);
	}

	public String getAccept() {
		return params.accept;
	}

	public String getAcceptCharset() {
		return params.acceptCharset;
	}

	public String getAcceptLanguage() {
		return params.acceptLanguage;
	}

	public long getAcceptRangeEnd() {
		return params.acceptRangeEnd;
	}

	public long getAcceptRangeStart() {
		return params.acceptRangeStart;
	}

	public String getAuthorization() {
		return params.authorization;
	}

	public String getConnection() {
		return params.connection;
	}

	public long getContentLength() {
		return params.contentLength;
	}

	public long getContentRangeEnd() {
		return params.contentRangeEnd;
	}

	public long getContentRangeFullSize() {
		return params.contentRangeFullSize;
	}

	public long getContentRangeStart() {
		return params.contentRangeStart;
	}

	public String getContentType() {
		return params.contentType;
	}

	public String getCookie() {
		return params.cookie;
	}

	public String getCustomHeaders() {
		return params.customHeaders;
	}

	/**
	 * Dates are stored in parsed form, so the string returned is whatever
	 * ValueUtils.formatDateTime produces, not necessarily the exact text that was passed to
	 * setDate.
	 */
	public String getDate() {
		return ValueUtils.formatDateTime(params.date);
	}

	public String getFrom() {
		return params.from;
	}

	/**
	 * Returns 1 (chvHTTP11) only when the version is hvHTTP11, and 0 otherwise, including when it
	 * is hvHTTP10 or null; for example, setHTTPVersion(1) followed by getHTTPVersion() gives 1.
	 */
	public int getHTTPVersion() {
		return params.version == TSBHTTPVersion.hvHTTP11 ? 1 : 0;
	}

	public String getHost() {
		return params.host;
	}

	public String getIfMatch() {
		return params.ifMatch;
	}

	public String getIfModifiedSince() {
		return ValueUtils.formatDateTime(params.ifModifiedSince);
	}

	public String getIfNoneMatch() {
		return params.ifNoneMatch;
	}

	public String getIfUnmodifiedSince() {
		return ValueUtils.formatDateTime(params.ifUnmodifiedSince);
	}

	public String getPassword() {
		return params.password;
	}

	public String getReferer() {
		return params.referer;
	}

	public String getUserAgent() {
		return params.userAgent;
	}

	public String getUsername() {
		return params.username;
	}

	/**
	 * Each setter turns an OperationException into a ObnoRixException, so callers deal with
	 * one checked type.
	 */
	public void setAccept(String accept)
			throws obnorix.ObnoRixException {
		try {
			params.accept = accept;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAcceptCharset(String acceptCharset)
			throws obnorix.ObnoRixException {
		try {
			params.acceptCharset = acceptCharset;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAcceptLanguage(String acceptLanguage)
			throws obnorix.ObnoRixException {
		try {
			params.acceptLanguage = acceptLanguage;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAcceptRangeEnd(long acceptRangeEnd)
			throws obnorix.ObnoRixException {
		try {
			params.acceptRangeEnd = acceptRangeEnd;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAcceptRangeStart(long acceptRangeStart)
			throws obnorix.ObnoRixException {
		try {
			params.acceptRangeStart = acceptRangeStart;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAuthorization(String authorization)
			throws obnorix.ObnoRixException {
		try {
			params.authorization = authorization;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setConnection(String connection)
			throws obnorix.ObnoRixException {
		try {
			params.connection = connection;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setContentLength(long contentLength)
			throws obnorix.ObnoRixException {
		try {
			params.contentLength = contentLength;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setContentRangeEnd(long contentRangeEnd)
			throws obnorix.ObnoRixException {
		try {
			params.contentRangeEnd = contentRangeEnd;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setContentRangeFullSize(long contentRangeFullSize)
			throws obnorix.ObnoRixException {
		try {
			params.contentRangeFullSize = contentRangeFullSize;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setContentRangeStart(long contentRangeStart)
			throws obnorix.ObnoRixException {
		try {
			params.contentRangeStart = contentRangeStart;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setContentType(String contentType)
			throws ObnoRixException {
		try {
			// Unlike the other setters, this calls a method on the record instead of assigning a
			// field, so any handling of the content type happens inside
			// HttpExchangeRecord.setContentType.
			params.setContentType(contentType);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setCookie(String cookie)
			throws obnorix.ObnoRixException {
		try {
			params.cookie = cookie;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setCustomHeaders(String customHeaders)
			throws obnorix.ObnoRixException {
		try {
			params.customHeaders = customHeaders;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDate(String date)
			throws obnorix.ObnoRixException {
		try {
			// The text is parsed before the assignment, so if parsing throws OperationException,
			// date keeps its old value and the caller gets ObnoRixException.
			params.date = ValueUtils.parseDateTime(date);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFrom(String from)
			throws obnorix.ObnoRixException {
		try {
			params.from = from;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Only chvHTTP10 (0) and chvHTTP11 (1) are recognised; for example, 1 selects hvHTTP11. Any
	 * other value is passed to ValueUtils.throwHexError along with an error code and the text
	 * Unsupported HTTP version.
	 */
	public void setHTTPVersion(int hTTPVersion) {
		try {
			try {
				TSBHTTPVersion op = null;
				switch (hTTPVersion) {
					case chvHTTP10:
						op = TSBHTTPVersion.hvHTTP10;
						break;
					case chvHTTP11:
						op = TSBHTTPVersion.hvHTTP11;
						break;
					default:
						ValueUtils.throwHexError(0x100004,
							"Unsupported HTTP version");
				}
				params.version = op;
			} catch (OperationException ex) {
				// ObnoRixException is checked, but this method declares no exceptions, so the
				// outer catch receives it and passes it to rethrow.
				throw new ObnoRixException(ex);
			}
		} catch (Throwable undeclared) {
			// the method declares no exceptions, so checked ones are rethrown unchecked
			throw rethrow(undeclared);
		}
	}

	public void setHost(String host)
			throws obnorix.ObnoRixException {
		try {
			params.host = host;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setIfMatch(String ifMatch)
			throws obnorix.ObnoRixException {
		try {
			params.ifMatch = ifMatch;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setIfModifiedSince(String ifModifiedSince)
			throws obnorix.ObnoRixException {
		try {
			params.ifModifiedSince = ValueUtils.parseDateTime(ifModifiedSince);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setIfNoneMatch(String ifNoneMatch)
			throws obnorix.ObnoRixException {
		try {
			params.ifNoneMatch = ifNoneMatch;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setIfUnmodifiedSince(String ifUnmodifiedSince)
			throws obnorix.ObnoRixException {
		try {
			params.ifUnmodifiedSince = ValueUtils.parseDateTime(ifUnmodifiedSince);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPassword(String password)
			throws obnorix.ObnoRixException {
		try {
			params.password = password;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setReferer(String referer)
			throws obnorix.ObnoRixException {
		try {
			params.referer = referer;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setUserAgent(String userAgent)
			throws obnorix.ObnoRixException {
		try {
			params.userAgent = userAgent;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setUsername(String username)
			throws obnorix.ObnoRixException {
		try {
			params.username = username;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The int codes that setHTTPVersion accepts and getHTTPVersion returns.
	 */
	public static final int chvHTTP10 = 0;
	public static final int chvHTTP11 = 1;

	/**
	 * Returns the live record, not a copy; HTTPRequestParametersList stores this same object
	 * through unwrap.
	 */
	public HttpExchangeRecord getParams() {
		return params;
	}

	/**
	 * The cast to the type parameter T is unchecked and erased, so the original Throwable is
	 * thrown unchanged, and the caller needs no throws clause because T is inferred as
	 * RuntimeException there. The RuntimeException return type exists only so callers can write
	 * throw rethrow(x) to end the path; the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
