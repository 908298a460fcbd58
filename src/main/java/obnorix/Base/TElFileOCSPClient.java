/*
 * Runs an OCSP exchange without contacting a server itself. The request is built, then handed to
 * the FOnOCSPValidationNeeded handler, which decides whether to go on and supplies the reply
 * bytes. A non-empty reply is parsed by processReply, whose code becomes the result and whose
 * error value is stored in outResult.Result. Fixed codes report a missing handler, a refusal or an
 * empty reply, and supportsLocation claims no location.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElFileOCSPClient extends TElOCSPClient {
    TSBOCSPValidationNeededEvent FOnOCSPValidationNeeded = new TSBOCSPValidationNeededEvent();

    @Override
    public int performRequest(TElOCSPServerResultWithReply outResult) {
        int result = 0;
        TSBBoolean allow = new TSBBoolean();
        {
            // no handler assigned
            if (FOnOCSPValidationNeeded.method.method == null) {
                // Returned before any stream is created, so there is nothing to free.
                return 79877;
            }
            TElStream stream = new TElMemoryStream();
            TElStream response = new TElMemoryStream();
            try {
                TElOCSPClientRequest request = new TElOCSPClientRequest();
                createRequest(request);
                SBStreams.streamWrite(stream, request.Value, 0, (request.Value != null ? request.Value.length : 0));
                stream.setPosition(0);
                TSBBoolean.assign(true).fpcDeepCopy(allow);
                {
                    // The handler receives the URL, the encoded request and outResult.Reply, and
                    // its boolean decides whether to continue.
                    TSBBoolean value = TSBBoolean.assign(FOnOCSPValidationNeeded.invoke(this, getURL(), request.Value, outResult.Reply));
                    value.fpcDeepCopy(allow);
                }
                // the handler refused the request
                if (TSBBoolean.not(allow)) {
                    return 79878;
                }
                // Copies the reply through a memory stream: the bytes are written, Reply is
                // resized to the stream size, and the bytes are read back from position 0. A
                // 300-byte reply yields a 300-byte array.
                SBStreams.streamWrite(response, outResult.Reply, 0, (outResult.Reply != null ? outResult.Reply.length : 0));
                outResult.Reply = (byte[]) ArrayHelper.setLength(outResult.Reply, new byte[(int) SBStreams.streamSize(response)], false, true);
                if ((outResult.Reply != null) && (outResult.Reply.length != 0)) {
                    response.setPosition(0);
                    byte[][] replyHolder = new byte[1][];
                    ArrayHelper.initByteArrays(replyHolder, 0);
                    byte[] reply = outResult.Reply;
                    replyHolder[0] = reply;
                    SBStreams.streamRead(response, replyHolder, 0, (reply != null ? reply.length : 0));
                    outResult.Reply = replyHolder[0];
                    // param is freed in the finally block even when processReply throws.
                    TElOCSPServerErrorParam param = new TElOCSPServerErrorParam();
                    try {
                        result = processReply(outResult.Reply, param);
                        outResult.Result = param.Value;
                    } finally {
                        Object[] paramHolder = {param};
                        SBUtils.freeAndNil(paramHolder);
                        param = ((TElOCSPServerErrorParam) paramHolder[0]);
                    }
                } else {
                    // empty response
                    return 79875;
                }
            } finally {
                // Both streams are freed on every path after creation, including the early returns
                // for refusal and an empty reply.
                Object[] streamHolder = {stream};
                SBUtils.freeAndNil(streamHolder);
                stream = ((TElMemoryStream) streamHolder[0]);
                {
                    Object[] responseHolder = {response};
                    SBUtils.freeAndNil(responseHolder);
                    response = ((TElMemoryStream) responseHolder[0]);
                }
            }
        }
        return result;
    }

    @Override
    public boolean supportsLocation(String Value) {
        return false;
    }

    public TElFileOCSPClient() {
    }

    public TElFileOCSPClient(TSBBaseObject der_owner) {
        super(der_owner);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns a deep copy of the held event.
     */
    public TSBOCSPValidationNeededEvent getOnOCSPValidationNeeded() {
        TSBOCSPValidationNeededEvent result = new TSBOCSPValidationNeededEvent();
        FOnOCSPValidationNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies value into the held event rather than keeping a reference to it.
     */
    public void setOnOCSPValidationNeeded(TSBOCSPValidationNeededEvent value) {
        value.fpcDeepCopy(FOnOCSPValidationNeeded);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
