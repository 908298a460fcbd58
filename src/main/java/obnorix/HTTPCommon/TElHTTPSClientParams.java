/*
 * Carries the state of one client request as it moves through redirects and reconnects. This
 * includes the current, relocation and new URLs, the redirection and reconnect flags, the request
 * method, the server status code, the content type and length, and two stream lists. Each value is
 * read and written through a plain getter and setter pair with no checks. No constructor or
 * initializer sets anything, so strings and lists start as null, flags as false, and numbers as 0.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.TSBObjectList;

public class TElHTTPSClientParams extends EventSender {

    protected boolean FAllowRedirection;
    protected long FContentLength;
    protected String FContentType;
    /**
     * The list passed to the setter is kept by reference, not copied.
     */
    protected TSBObjectList FDataStreams;
    protected boolean FDoReconnect;
    protected boolean FIntoDataRedirection;
    protected String FNewURL;
    protected String FRelocationURL;
    protected int FRequestMethod;
    /**
     * Like the data stream list, this list is shared with whoever passed it in.
     */
    protected TSBObjectList FSentStreams;
    /**
     * Stays 0 until a caller stores a status code.
     */
    protected int FServerStatusCode;
    protected String FURL;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public boolean getAllowRedirection() {
        return FAllowRedirection;
    }

    public void setAllowRedirection(boolean value) {
        FAllowRedirection = value;
    }

    public long getContentLength() {
        return FContentLength;
    }

    public void setContentLength(long value) {
        FContentLength = value;
    }

    public String getContentType() {
        return FContentType;
    }

    public void setContentType(String value) {
        FContentType = value;
    }

    public TSBObjectList getDataStreams() {
        return FDataStreams;
    }

    public void setDataStreams(TSBObjectList value) {
        FDataStreams = value;
    }

    public boolean getDoReconnect() {
        return FDoReconnect;
    }

    public void setDoReconnect(boolean value) {
        FDoReconnect = value;
    }

    public boolean getIntoDataRedirection() {
        return FIntoDataRedirection;
    }

    public void setIntoDataRedirection(boolean value) {
        FIntoDataRedirection = value;
    }

    public String getNewURL() {
        return FNewURL;
    }

    public void setNewURL(String value) {
        FNewURL = value;
    }

    public String getRelocationURL() {
        return FRelocationURL;
    }

    public void setRelocationURL(String value) {
        FRelocationURL = value;
    }

    public int getRequestMethod() {
        return FRequestMethod;
    }

    public void setRequestMethod(int value) {
        FRequestMethod = value;
    }

    public TSBObjectList getSentStreams() {
        return FSentStreams;
    }

    public void setSentStreams(TSBObjectList value) {
        FSentStreams = value;
    }

    public int getServerStatusCode() {
        return FServerStatusCode;
    }

    public void setServerStatusCode(int value) {
        FServerStatusCode = value;
    }

    public String getURL() {
        return FURL;
    }

    public void setURL(String value) {
        FURL = value;
    }
}
