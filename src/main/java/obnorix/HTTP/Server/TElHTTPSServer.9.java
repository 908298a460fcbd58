package obnorix.HTTP.Server;

import support.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

/**
 * This component implements a HTTPS server.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected boolean FCollectReceivedData;
    protected byte[] FCollectedData;

    protected TElHTTPServerRequestParams FCurrentRequestParams;

    protected TSBDataEvent FOnData = new TSBDataEvent();

    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();

    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();

    protected TElSSLServer FServer;

    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    protected int FLoginRequestSizeLimit;

    public final byte[] composeResponseHeader(TElHTTPServerResponseParams Params) {
        ComposeHeaderVars _v = new ComposeHeaderVars();
        _v.self = this;
        TElStringList tmpHdrs = new TElStringList();
        byte[] result = null;
        try
        {
            String tmpReasonPhrase = Params.getReasonPhrase();
            // A null or empty reason phrase falls back to the default phrase for the status code.
            if ((tmpReasonPhrase == null) || (tmpReasonPhrase.length() == 0))
                tmpReasonPhrase = SBHTTPSServer.getDefaultReasonPhrase(Params.getStatusCode());
            String[] tmpStatusLine = new String[1];
            ArrayHelper.initialize(tmpStatusLine, 0);
            tmpStatusLine[0] = "";
            String[] tmpStatusParts = new String[5];
            ArrayHelper.initialize(tmpStatusParts, 0);
            // The status line is version, space, code, space, phrase, e.g. a version string
            // followed by " 404 Not Found".
            tmpStatusParts[0] = SBHTTPSConstants.HTTPVersionStrings[Params.FHTTPVersion.fpcOrdinal()];
            tmpStatusParts[1] = " ";
            tmpStatusParts[2] = SBStrUtils.intToStr(Params.getStatusCode());
            tmpStatusParts[3] = " ";
            tmpStatusParts[4] = tmpReasonPhrase;
            ArrayHelper.concatAll(tmpStatusLine, tmpStatusParts);
            tmpHdrs.add(tmpStatusLine[0]);
            // A WebSocket response always gets the Upgrade headers, whatever the keep-alive
            // setting.
            if (!Params.getWebSocketResponse())
            {
                if (!Params.FRealKeepAlive)
                {
                    // For the version with ordinal 0, no Connection header is written when the
                    // connection is not kept alive.
                    if (Params.FHTTPVersion.fpcOrdinal() != 0)
                        tmpHdrs.add("Connection: close");
                }
                else
                    tmpHdrs.add("Connection: keep-alive");
            }
            else
            {
                tmpHdrs.add("Connection: Upgrade");
                tmpHdrs.add("Upgrade: websocket");
            }

            if ((Params.getLocation() != null) && (Params.getLocation().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Location: ", Params.getLocation(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if ((Params.getServer() != null) && (Params.getServer().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Server: ", Params.getServer(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // A date equal to new Date(0) counts as unset and leaves its header out; the same rule
            // applies to Last-Modified and Expires.
            if (!(Params.getDate().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Date: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getDate()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if (!(Params.getLastModified().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Last-Modified: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getLastModified()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if (!(Params.getExpires().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Expires: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getExpires()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            if ((Params.getContentType() != null) && (Params.getContentType().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Content-Type: ", Params.getContentType(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // Content-Length is left out when it is negative or the body is chunked; a length of 0
            // is still written.
            if ((Params.getContentLength() >= 0) && !Params.FRealChunked)
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Content-Length: ", SBStrUtils.intToStr(Params.getContentLength()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // Accept-Ranges is always sent, as either "none" or "bytes".
            if (!Params.getAcceptRanges())
                tmpHdrs.add("Accept-Ranges: none");
            else
                tmpHdrs.add("Accept-Ranges: bytes");

            if (Params.FRealChunked)
                tmpHdrs.add("Transfer-Encoding: chunked");

            // gzip if gzipped && either deflated && prefer gzip, or not deflated
            if (Params.FRealCompressed)
            {
                // Deflate is chosen when the body is not gzipped, or when it is both gzipped and
                // deflated without a gzip preference.
                if ((!Params.FGZipped || (Params.FGZipped && (Params.FDeflated && !Params.FPreferGzip))))
                    tmpHdrs.add("Content-Encoding: deflate");
                else
                    tmpHdrs.add("Content-Encoding: gzip");
            }

            if ((Params.getContentRangeStart() >= 0) && (Params.getContentRangeEnd() > 0))
            {
                String[] tmpRangeStart = new String[1];
                ArrayHelper.initialize(tmpRangeStart, 0);
                tmpRangeStart[0] = "";
                String[] tmpRangeParts = new String[5];
                ArrayHelper.initialize(tmpRangeParts, 0);
                tmpRangeParts[0] = "Content-Range: bytes ";
                tmpRangeParts[1] = SBStrUtils.intToStr(Params.getContentRangeStart());
                tmpRangeParts[2] = "-";
                tmpRangeParts[3] = SBStrUtils.intToStr(Params.getContentRangeEnd());
                tmpRangeParts[4] = "/";
                ArrayHelper.concatAll(tmpRangeStart, tmpRangeParts);
                String tmpHeader = tmpRangeStart[0];
                String[] tmpRange = new String[1];
                ArrayHelper.initialize(tmpRange, 0);
                tmpRange[0] = tmpHeader;
                if (Params.getContentRangeFullSize() != -1)
                    ArrayHelper.concat(tmpHeader, SBStrUtils.intToStr(Params.getContentRangeFullSize()), tmpRange);
                else
                    ArrayHelper.concat(tmpHeader, "*", tmpRange);
                tmpHdrs.add(tmpRange[0]);
            }

            String tmpResponseCookies = getResponseCookies(_v);
            if ((tmpResponseCookies != null) && (tmpResponseCookies.length() > 0))
                tmpHdrs.insert(1, tmpResponseCookies);

            // Custom headers follow the built-in ones and are not checked for duplicates, so both
            // copies are sent.
            for (int i = 0; i <= Params.getCustomHeaders().getCount() - 1; i++)
                tmpHdrs.add(Params.getCustomHeaders().getString(i));

            // The handler receives the live list and may add, remove or edit lines before they are
            // serialized. If the default handler declines to rethrow its exception, composition
            // goes on with the list as the handler left it.
            if (_v.self.FOnPreparedHeaders.method.handler != null)
            {
                try
                {
                    _v.self.FOnPreparedHeaders.invoke(_v.self, tmpHdrs);
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, _v.self.getInternalObjectID()))
                        throw e;
                }
            }

            // Each line ends in CRLF and one more CRLF closes the header block, e.g. the lines
            // "HTTP/1.1 200 OK" and "Connection: close" become "HTTP/1.1 200 OK\r\nConnection:
            // close\r\n\r\n".
            byte[] tmpSRaw = SBUtils.emptyArray();
            for (int i = 0; i <= tmpHdrs.getCount() - 1; i++)
                tmpSRaw = SBBufferUtils.sbConcatArrays(tmpSRaw, SBStrUtils.strToUTF8(tmpHdrs.getString(i)), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
            result = SBBufferUtils.sbConcatArrays(tmpSRaw, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));

        }
        finally
        {
            // The list is freed even when composing throws; freeAndNil takes an array slot so the
            // local reference is cleared too.
            Object[] t0 = new Object[]{tmpHdrs};
            SBUtils.freeAndNil(t0);
            tmpHdrs = (TElStringList) t0[0];
        }

        // The body processors are reset only after the header was built; an exception above skips
        // the reset.
        _v.self.FRespCompressedProcessor.initialize(true);
        _v.self.FRespChunkedProcessor.initialize(true);

        TElDumper dumper = SBDumper.Dumper;
        // Tracing runs only when a dumper exists and its level ordinal is not 0.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
            SBDumper.Dumper.writeString(ddlTrace, _v.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "ComposeResponseHeader", "Result:");
            SBDumper.Dumper.writeBinary(ddlTrace, _v.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "ComposeResponseHeader", result, 0, (result != null) ? (result.length) : (0));
        }

        return result;
    }

    public final void configureTLS(TSBSSLPredefinedConfiguration preset) {
        FServer.configure(preset);
    }

    @Override
    public void dataAvailable() {
        FServer.dataAvailable();
    }

    public final void doData(byte[] Buffer) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
            SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", "Buffer:");
            SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
        }

        // Data is collected only while the running total stays within FLoginRequestSizeLimit. A
        // buffer that would exceed it is dropped whole, but a later smaller buffer can still be
        // appended.
        if (FCollectReceivedData)
            if (((Buffer != null) ? (Buffer.length): (0)) + ((FCollectedData != null) ? (FCollectedData.length) : (0)) <= FLoginRequestSizeLimit)
                FCollectedData = SBBufferUtils.sbConcatArrays(FCollectedData, Buffer);

        // Subscribers get every buffer, whether or not it was collected.
        if (FOnData.method.handler != null)
        FOnData.invoke(this, Buffer);
    }

    /**
     * Asks the OnGetUserDigestAuthInfo handler for the user's password and acceptance, passing the
     * current request's parameters. Throws EElHTTPSServerError when no handler is assigned.
     */
    public void doGetUserDigestAuthInfo(String AUserName, boolean SendToClient, TSBString APassword, TSBBoolean Accept) {
        if (getOnGetUserDigestAuthInfo().method.handler != null)
            FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, AUserName, SendToClient, APassword, Accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] tmpCredentials = new String[1];
            ArrayHelper.initialize(tmpCredentials, 0);
            tmpCredentials[0] = "";
            String[] tmpCredentialParts = new String[4];
            ArrayHelper.initialize(tmpCredentialParts, 0);
            tmpCredentialParts[0] = "Username: ";
            // Only lengths reach the log, e.g. user "bob" is written as "***".
            tmpCredentialParts[1] = SBUtils.stringOfChar('*', (AUserName == null) ? 0 : AUserName.length());
            tmpCredentialParts[2] = ", Password: ";
            // The password is read after the handler ran, so the logged length is that of the
            // value the handler supplied.
            String tmpPassword = APassword.value;
            tmpCredentialParts[3] = SBUtils.stringOfChar('*', (tmpPassword == null) ? 0 : tmpPassword.length());
            ArrayHelper.concatAll(tmpCredentials, tmpCredentialParts);
            SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer","DoGetUserPassword", tmpCredentials[0]);
            String[] tmpAccept = new String[1];
            ArrayHelper.initialize(tmpAccept, 0);
            tmpAccept[0] = "";
            ArrayHelper.concat("Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)), tmpAccept);
            SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoGetUserPassword", tmpAccept[0]);
        }
    }
}
