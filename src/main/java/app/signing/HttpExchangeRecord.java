/*
 * Holds the request and response details of one HTTP exchange as public fields: text headers, long
 * counters and timings, and three Date timestamps. The constructor starts every text field as an
 * empty string and the version as HTTP/1.1, leaving numbers at zero and dates null. copyFrom
 * overwrites every field from another record of the same class and passes any other type to
 * ValueUtils.throwInvalidObjectType.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TSBHTTPVersion;

public final class HttpExchangeRecord extends CloneableState {
    /**
     * host is the only field with a setter; every other field is read and written directly.
     */
    public final void setHost(String host) {
        this.host = host;
    }

    public String method;
    public long requestSize;
    public long responseSize;
    /**
     * statusCode is kept as a long, like the size, elapsed and byte counters.
     */
    public long statusCode;
    public long elapsed;
    public TSBHTTPVersion version;
    public String host;
    /**
     * requestTime, responseTime and expires stay null until set, because the constructor
     * initialises only the strings and the version.
     */
    public Date requestTime;
    public String path;
    public String query;
    public String contentType;
    public String userAgent;
    public String referer;
    public String cookies;
    public String accept;
    public String acceptLanguage;
    public String acceptEncoding;
    public String connection;
    public String cacheControl;
    public String authorization;
    public Date responseTime;
    public String server;
    public Date expires;
    public String location;
    public long bytesSent;
    public long bytesReceived;

    public HttpExchangeRecord() {
        this.version = TSBHTTPVersion.hvHTTP11;
        this.method = "";
        this.host = "";
        this.path = "";
        this.query = "";
        this.contentType = "";
        this.userAgent = "";
        this.referer = "";
        this.cookies = "";
        this.accept = "";
        this.acceptLanguage = "";
        this.acceptEncoding = "";
        this.connection = "";
        this.cacheControl = "";
        this.authorization = "";
        this.server = "";
        this.location = "";
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (source instanceof HttpExchangeRecord) {
            this.method = ((HttpExchangeRecord)source).method;
            this.requestSize = ((HttpExchangeRecord)source).requestSize;
            this.responseSize = ((HttpExchangeRecord)source).responseSize;
            this.statusCode = ((HttpExchangeRecord)source).statusCode;
            this.elapsed = ((HttpExchangeRecord)source).elapsed;
            this.version = ((HttpExchangeRecord)source).version;
            this.host = ((HttpExchangeRecord)source).host;
            // dates are copied through their text form
            this.requestTime = ValueUtils.parseDateTime(ValueUtils.formatDateTime(((HttpExchangeRecord)source).requestTime));
            this.path = ((HttpExchangeRecord)source).path;
            this.query = ((HttpExchangeRecord)source).query;
            this.contentType = ((HttpExchangeRecord)source).contentType;
            this.userAgent = ((HttpExchangeRecord)source).userAgent;
            this.referer = ((HttpExchangeRecord)source).referer;
            this.cookies = ((HttpExchangeRecord)source).cookies;
            this.accept = ((HttpExchangeRecord)source).accept;
            this.acceptLanguage = ((HttpExchangeRecord)source).acceptLanguage;
            this.acceptEncoding = ((HttpExchangeRecord)source).acceptEncoding;
            this.connection = ((HttpExchangeRecord)source).connection;
            this.cacheControl = ((HttpExchangeRecord)source).cacheControl;
            this.authorization = ((HttpExchangeRecord)source).authorization;
            this.responseTime = ValueUtils.parseDateTime(ValueUtils.formatDateTime(((HttpExchangeRecord)source).responseTime));
            this.server = ((HttpExchangeRecord)source).server;
            this.expires = ValueUtils.parseDateTime(ValueUtils.formatDateTime(((HttpExchangeRecord)source).expires));
            this.location = ((HttpExchangeRecord)source).location;
            this.bytesSent = ((HttpExchangeRecord)source).bytesSent;
            this.bytesReceived = ((HttpExchangeRecord)source).bytesReceived;
        } else {
            // Any other CloneableState subtype, and also null because instanceof is false for
            // null, goes to throwInvalidObjectType before any field of this record is assigned.
            ValueUtils.throwInvalidObjectType();
        }

    }
}
