package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TSBBaseObject;

/**
 * TElFileTSPClientExt class.
 */

class TElFileTSPClientExt extends TElFileTSPClient {
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates and initializes an instance of the TElFileTSPClientExt class.
     *
     * @param AOwner Owner
     */
    public TElFileTSPClientExt(TSBBaseObject AOwner) {
        super(AOwner);
    }


    /**
     * Creates and initializes an instance of the TElFileTSPClientExt class.
     */
    public TElFileTSPClientExt() {
    }

    /**
     * Processes the reply data with processReply and passes its output values back to the caller.
     *
     * @param SourceData     A buffer containing the reply data.
     * @param ParsingResult  Receives the parsing result.
     * @param BytesProcessed Receives the number of processed bytes.
     * @param TimestampToken Receives the timestamp token.
     * @param ErrorMessage   Receives the error message.
     */
    public final int processReplyExt(byte[] SourceData, int[] ParsingResult, int[] BytesProcessed, byte[][] TimestampToken, String[] ErrorMessage) {
        int result;
        result = 0;

        // The outputs are reset first, so they keep null/0 if processReply throws. Each output
        // array needs at least one element.
        TimestampToken[0] = null;
        ErrorMessage[0] = null;

        ParsingResult[0] = 0;
        BytesProcessed[0] = 0;
        // Separate holders are passed, so the caller's arrays are written only after processReply
        // returns normally.
        int[] parsingResultRef = new int[1];
        int[] bytesProcessedRef = new int[1];
        byte[][] timestampTokenRef = new byte[1][];
        ArrayHelper.initArray(timestampTokenRef, 0);
        String[] errorMessageRef = new String[1];
        ArrayHelper.initArray(errorMessageRef, 0);
        result = processReply(SourceData, parsingResultRef, bytesProcessedRef, timestampTokenRef, errorMessageRef);
        ParsingResult[0] = parsingResultRef[0];
        BytesProcessed[0] = bytesProcessedRef[0];
        TimestampToken[0] = timestampTokenRef[0];
        ErrorMessage[0] = errorMessageRef[0];
        return result;

    }


}
