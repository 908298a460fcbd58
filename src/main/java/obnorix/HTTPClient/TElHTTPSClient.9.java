package obnorix.HTTPClient;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.EElHTTPSError;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * HTTPS client whose multipart posts queue the request body as a list of data streams before the
 * request is performed.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient {

    // Boundary value announced in the Content-Type header
    private static final String DEFAULT_BOUNDARY = SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42);

    /**
     * Builds a multipart body from partsList and posts it to url, returning performRequest's
     * result. An empty or null partsList throws, but only after earlier body streams are dropped.
     */
    public final int postMultipart(String url, TSBHTTPMultipartMode multipartMode, String relatedStart, String relatedStartInfo, String relatedType, TElHTTPMultipartWriterList partsList, String charset) {
        PostMultipartVars m = new PostMultipartVars();
        m.Charset = charset;
        m.owner = this;
        m.MultipartMode = multipartMode;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "URL: " + url);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "MultipartMode: " + SBStrUtils.intToStr(m.MultipartMode.fpcOrdinal()));
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedStart: " + relatedStart);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedStartInfo: " + relatedStartInfo);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedType: " + relatedType);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "Charset: " + m.Charset);
        // Drops streams from an earlier request so the body holds only these parts, and resets the
        // length so an old value is not reused.
        m.owner.FDataStreams.clear();
        m.owner.FRequestParameters.setContentLength(-1L);

        if ((partsList == null) || (partsList.getCount() == 0)) {
            throw new EElHTTPSError("Invalid PartsList parameter");
        }
        String contentTypeStr;
        // Ordinal 1 always writes start, even when empty; start-info and type are added only when
        // non-empty.
        if (m.MultipartMode.fpcOrdinal() == 1) {
            contentTypeStr = "multipart/related; boundary=" + DEFAULT_BOUNDARY + "; start=\"" + relatedStart + '"';
            if ((relatedStartInfo == null ? 0 : relatedStartInfo.length()) > 0)
                contentTypeStr = contentTypeStr + "; start-info=\"" + relatedStartInfo + '"';
            if ((relatedType == null ? 0 : relatedType.length()) > 0)
                contentTypeStr = contentTypeStr + "; type=\"" + relatedType + '"';

            m.owner.FRequestParameters.setContentType(contentTypeStr);
        } else {
            // For ordinals other than 0 and 1 the content type set earlier is kept.
            if (m.MultipartMode.fpcOrdinal() == 0) {
                m.owner.FRequestParameters.setContentType("multipart/form-data; boundary=" + DEFAULT_BOUNDARY);
            }
            // contentTypeStr is reused below as the per-part header buffer.
            contentTypeStr = "";
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "PartsList:");
        int i = 0;
        int stop = partsList.getCount() - 1;
        if (stop >= 0) {
            // Runs i from 0 to stop inclusive; the check above guarantees at least one pass.
            do {
                TElHTTPMultipartWriterPart part = partsList.getPart(i);
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", formatPartHeaders(m, part));
                contentTypeStr = "-----------------------------114781935816962" + "\r\n" + formatPartHeaders(m, part) + "\r\n";
                // The CRLF before a delimiter belongs to the delimiter, so it is only added from
                // the second part on.
                if (i > 0)
                    contentTypeStr = "\r\n" + contentTypeStr;
                // A part without a stream is sent as one UTF-8 chunk with its field value appended
                // to its headers.
                if (part.getStream() == null) {
                    String info = contentTypeStr + part.getFieldValue();
                    byte[] b = SBStrUtils.strToUTF8(info);
                    m.owner.FDataStreams.add_2(new TElDataStream(b));
                } else {
                    byte[] b = SBStrUtils.strToUTF8(contentTypeStr);
                    m.owner.FDataStreams.add_2(new TElDataStream(b));
                    m.owner.FDataStreams.add_2(new TElDataStream(part.getStream(), part.getCloseStream()));
                }
                i++;
            } while (!(stop <= (i - 1)));
        }
        // The closing delimiter ends with "--", marking the last part.
        String str = "\r\n" + "-----------------------------114781935816962" + "--" + "\r\n";
        byte[] b = SBUtils.bytesOfString(str);
        m.owner.FDataStreams.add_2(new TElDataStream(b));

        SBUtils.releaseArray(new byte[][] { b });
        SBUtils.releaseString(new String[] { "-----------------------------114781935816962" });
        SBUtils.releaseString(new String[] { contentTypeStr });
        int result = m.owner.performRequest(2, url);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "Result: " + SBStrUtils.intToStr(result));
        return result;
    }

    public final int postMultipart(String url, TSBHTTPMultipartMode multipartMode, TElHTTPMultipartWriterList partsList) {
        int result = postMultipart(url, multipartMode, "", "", "", partsList);
        return result;
    }

    public final int postWebForm(
            String url, TElStringList textOnlyFormData, String controlName, String fileName, TElStream dataStream, String contentType, boolean closeDataStream) {
        int result = postWebForm(url, textOnlyFormData, controlName, fileName, dataStream, contentType, closeDataStream, "");
        return result;
    }

}
