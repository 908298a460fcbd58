/*
 * Static helpers for the WebDAV client: an HTTP 2xx status test, a trailing-slash appender for
 * paths, a check of an error's code pair, a global tick counter, and collection of DAV:href texts
 * into a string list, optionally decoded through decodeXMLURL. The only shared state is the static
 * counter, which tickCounter advances with no bound check.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public final class SBWebDAVClient {
    public static final byte wdcOne = 1;
    public static final byte wdcTwo = 2;
    public static final byte wdcThree = 4;

    public static final String SHTTPSWebDAVClientNotSet = "You must set HTTPSWebDAVClient property first";
    public static final String SHTTPSWebDAVClientProtectedOrInheritedACE = "Protected and inherited ACEs can't be " +
            "used in ACL change request";
    public static final byte SB_WEBDAV_MULTI_STATUS_RESPONSE = -49;
    public static final byte SB_WEBDAV_NO_CONTENT_RESPONSE = -52;
    static int tickCounterMax = 24;
    static long G_TickCounter = 0;
    public static final String SHTTPSWebDAVClientPrecondFailed = "Precondition failed: %s: %s";

    /**
     * Inclusive range check: 200 and 299 pass, while 199 and 300 fail.
     */
    public static final boolean httpSuccess(int status) {
        return ((status >= 200) && (status <= 299));
    }

    /**
     * Null and empty input come back unchanged, as does a name already ending in '/'; otherwise
     * the concatenation with "/" is read back from a one-element box, so "docs" becomes "docs/".
     */
    public static final String addSlash(String fileName) {
        int len = (fileName == null) ? 0 : fileName.length();
        if ((len > 0) && (fileName.charAt(len - 1) != '/')) {
            String[] fileNameBox = new String[1];
            ArrayHelper.fillEmpty(fileNameBox, 0);
            fileNameBox[0] = fileName;
            ArrayHelper.concat(fileName, "/", fileNameBox);
            fileName = fileNameBox[0];
        }
        return fileName;
    }

    public static final void tickCounter() {
        G_TickCounter++;
    }

    /**
     * True only when both the main code and the supplementary code match exactly.
     */
    public static final boolean unauthorized(EObnoRixError e) {
        return ((e.getErrorCode() == 178441) && (e.getSupplErrorCode() == 401));
    }

    /**
     * Only D:href elements selected relative to multi match, with prefix D bound to "DAV:". Each
     * text is appended in node-set order, and no match leaves lst unchanged.
     */
    public static final void hrefsToList(TElXMLDOMElement multi, TElStringList lst, boolean Decode) {
        TElXMLNodeSet nodes = null;
        TElXMLNamespaceMap NSM = new TElXMLNamespaceMap();
        try {
            NSM.addNamespace("D", "DAV:");
            nodes = multi.selectNodes("D:href", NSM);
            int i = nodes.getCount() - 1;
            if (i >= 0)
                for (int cnt = 0; cnt <= i; cnt++) {
                    if (!Decode)
                        lst.add(((TElXMLDOMElement) nodes.getNode(cnt)).getTextContent());
                    else
                        lst.add(decodeXMLURL(((TElXMLDOMElement) nodes.getNode(cnt)).getTextContent()));
                }
        } finally {
            // This cleanup runs even if selection throws, so the node set (possibly still null)
            // and the namespace map are both released.
            Object[] t1 = {nodes};
            SBUtils.freeAndNil(t1);
            nodes = (TElXMLNodeSet) (t1[0]);
            Object[] t2 = {NSM};
            SBUtils.freeAndNil(t2);
            NSM = (TElXMLNamespaceMap) (t2[0]);
        }
    }

    public static final String decodeXMLURL(String href) {
        return SBEncoding.urlDecode(href, false);
    }

}
