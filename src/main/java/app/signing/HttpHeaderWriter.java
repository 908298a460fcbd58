/*
 * Fills a header list for an HTTPS session in two passes. The first pass adds the session's
 * request headers through HttpsClientSession.addHeaders. It then records tunnel response data and
 * connection details, copies the server certificates when chain checking is on, and fires the
 * headers prepared event. The list is then cleared and rebuilt from requestHeaders as text lines,
 * so whatever requestHeaders holds after the event is what the caller gets.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;

public final class HttpHeaderWriter implements StringListFiller {

    public final HttpsClientSession request;

	public HttpHeaderWriter( final HttpsClientSession request ){
		this.request = request;
	}
	

    @Override
    public final void fill(TElStringList headers) {
    		
    	final HttpsClientSession request = this.request;
    	
        HttpsClientSession.addHeaders(headers, request.requestHeaders, true);
        // Only when responseInfo.flags equals 3 are the tunnel's response headers text and body
        // copied into responseInfo.
        if (request.responseInfo.flags == 3) {
            request.responseInfo.algorithm = request.httpsClient.getWebTunnelResponseHeaders().getText();
            request.responseInfo.value = request.httpsClient.getWebTunnelResponseBody();
        }

        request.connectionData.loadFromConnection(request.httpsClient.getConnectionInfo());
        if (request.settings.verifyChain && request.httpsClient.getConnectionInfo().getSecureConnection()) {
            StorageCopyUtils.addCertificatesFrom(request.httpsClient.getConnectionInfo().getServerChain(), request.chainStorage, true, true);
        }

        HttpEventListener listener = request.eventListener;
        if (listener != null) {
            listener.fireHeadersPrepared();
        }

        // Clearing here drops the first-pass entries; a null or empty requestHeaders leaves the
        // list empty.
        headers.clear();
        LockableList requestHeaders = request.requestHeaders;
        if (requestHeaders != null) {
            int i = 0;
            int count = requestHeaders.items.size();
            if (count - 1 >= 0) {
                do {
                    String name = requestHeaders.getHeader(i).name;
                    if (name == null) {
                        name = "";
                    }
                    // a first header whose value starts with "//" is joined without a space
                    if (i == 0 && SBStrUtils.stringStartsWith(requestHeaders.getHeader(i).value, "//")) {
                        headers.add(name + ":" + requestHeaders.getHeader(i).value);
                    } else if (SBStrUtils.stringIsEmpty(requestHeaders.getHeader(i).value)) {
                        headers.add(requestHeaders.getHeader(i).name);
                    } else {
                        headers.add(name + ": " + requestHeaders.getHeader(i).value);
                    }
                } while (++i != count);
            }
        }


    }
}
