package obnorix.DAV.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase{
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected int FSendBufferSize;

    public final void processAddressBookQueryReport(TSBWebDAVDepth depth, TElXMLDOMElement body) {
        // The depth and body arguments are ignored here; the request is always handled with a null
        // body, false and depth 1.
        processPropfindReq(null, false, 1);
    }

    public final void processBody(TElHTTPServerResponseParams []resp, TElStream body ) throws Exception
    {
        // The caller receives a clone through resp[0], so changes to it do not touch
        // FCurrentResponse.
        resp[0] = (TElHTTPServerResponseParams)FCurrentResponse.clone_2();
        if (SBStreams.streamSize(body) > 0L)
            {
                byte[] b = (byte[]) ArrayHelper.resize(new byte[] {}, new byte[FSendBufferSize], false, true);
                int read;
                try {
                    while (SBStreams.streamSize(body) > body.getPosition())
                    {
                        read = body.read( b, 0, b!= null ?  b.length : 0 );
                        // shrink the buffer to the number of bytes actually read
                        if ((b!= null ? b.length : 0) > read)
                            b = (byte[]) ArrayHelper.resize(b, new byte[read], false, true);
                        // Each chunk is passed on as soon as it is read, so a body may arrive in
                        // several calls.
                        intProcessBodyPart(b);
                    }
                } finally {
                    // The buffer is released even if a part handler throws.
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initByteArrays(holder, 0);
                    holder[0] = b;
                    SBUtils.releaseArray(holder);
                }
                // Runs only after the whole stream has been read, and only for a non-empty body.
                // An empty body never triggers it.
                intBodyReceived();
            }
    }

    public final void processCalendarQueryReport(TSBWebDAVDepth depth, TElXMLDOMElement body)
    {
        TElDumper dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0))
        {
            String id = this.getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal()), msg);
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);

            id = this.getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Base LocalName: ", body.getLocalName(), msg);
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);

            id = this.getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Base: ", body.getInnerXML(), msg);
            // The full inner XML is logged only at trace level.
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);
        }
        // Only "free-busy-query" gets its own handler. Every other report body goes to
        // processPropfindReq with depth 1, whatever depth was given.
        if (!SBStrUtils.stringEquals(body.getLocalName(), "free-busy-query"))
            this.processPropfindReq(body, true, 1);
        else
            this.processFreeBusyReport(body);
    }
}
