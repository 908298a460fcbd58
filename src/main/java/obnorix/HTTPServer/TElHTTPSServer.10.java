package obnorix.HTTPServer;

import helpers.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

/**
 * HTTPS server control. The parse methods write into FCurrentRequestParams, so it must be set
 * before they run; decoded request body data is handed to doData.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    /**
     * Used only when the current request is gzipped or deflated.
     */
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    protected TElHTTPSession FCurrentSession;

    protected String FAuthAllowURL;

    protected String FAuthDenyURL;

    protected String FConfirmPageTemplate;

    public final boolean parseHeaderContentRange(String HeaderValue)
    {
        boolean result;
        TElDumper dumper = SBDumper.Dumper;
        // The message is built only when a dumper exists and its level ordinal is nonzero, so
        // nothing is formatted otherwise.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "RangeValue: ", HeaderValue);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", temp[0]);
        }

        // Uppercased so the prefix check ignores case; the numbers are unaffected.
        String UpperValue = SBStrUtils.upperCase(HeaderValue);
        boolean isByteRange = SBStrUtils.stringStartsWith(UpperValue, "BYTES ");
        if (isByteRange)
        {
            TElStringTokenizer Tokenizer = new TElStringTokenizer();
            try
            {
                // The index is 1-based, so 7 skips the 6-character "BYTES " prefix. For "bytes
                // 0-499/1234" the tokens are "0", "499", "1234": start 0, end 499, full size 1234.
                Tokenizer.setSourceString(SBStrUtils.stringSubstring(UpperValue, 7));
                Tokenizer.setReturnEmptyTokens(false);
                Tokenizer.setDelimiters("-/");
                TElStringList Parts = Tokenizer.getAll();
                boolean hasAllParts = Parts.getCount() >= 3;
                if (hasAllParts)
                {
                    try
                    {
                        FCurrentRequestParams.setContentRangeStart(SBStrUtils.strToInt64(Parts.getString(0)));
                        FCurrentRequestParams.setContentRangeEnd(SBStrUtils.strToInt64(Parts.getString(1)));
                        // A full size that is not a number, such as "*", becomes -2 instead of
                        // failing.
                        FCurrentRequestParams.setContentRangeFullSize(SBStrUtils.strToInt64Def(Parts.getString(2), -2L));
                        result = true;
                    }
                    catch (Exception e)
                    {
                        // When the handler returns true the exception propagates; otherwise the
                        // header counts as unparsable. A start stored before a failing end is
                        // kept.
                        if (SBBaseClasses.defaultExceptionHandler(e))
                        {
                            throw e;
                        }

                        result = false;
                    }

                }
                else
                {
                    result = false;
                }

                Object[] tmpObjArrayVar0 = {Parts};
                // The one-element array lets freeAndNil free the object and clear this variable as
                // well.
                SBUtils.freeAndNil(tmpObjArrayVar0);
                Parts = (TElStringList) tmpObjArrayVar0[0];
            }
            finally
            {
                Object[] tmpObjArrayVar0 = {Tokenizer};
                SBUtils.freeAndNil(tmpObjArrayVar0);
                Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
            }

        }
        else
        {
            result = false;
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "Result: ", SBUtils.sbBoolToStr(result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", temp[0]);
        }

        return result;
    }

    public final void parseHeaderCookie(String HeaderValue)
    {
        TElStringTokenizer Tokenizer;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "HeaderValue: ", HeaderValue);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderCookie", temp[0]);
        }

        Tokenizer = new TElStringTokenizer();
        try
        {
            Tokenizer.setReturnEmptyTokens(false);
            Tokenizer.setDelimiters(";");
            Tokenizer.setSourceString(HeaderValue);
            Tokenizer.setTrimSpaces(true);
            // Each cookie goes into the request's cookie list with spaces trimmed. For "a=1; b=2"
            // the list gets "a=1" and "b=2".
            Tokenizer.getAll(FCurrentRequestParams.getCookies());
        }
        finally
        {
            Object[] tmpObjArrayVar0 = {Tokenizer};
            SBUtils.freeAndNil(tmpObjArrayVar0);
            Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
        }
    }

    public final boolean parseHeaderRange(String RangeValue)
    {
        try
        {
            boolean result;
            TElStringTokenizer Tokenizer = null;
            TElStringList ranges = null;
            String S = "";
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "RangeValue: ", RangeValue);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", temp[0]);
            }

            try
            {
                S = SBStrUtils.stringToUpper(RangeValue);
                boolean isByteRange = SBStrUtils.stringStartsWith(S, "BYTES=");
                if (isByteRange)
                {
                    Tokenizer = new TElStringTokenizer();
                    try
                    {
                        Tokenizer.setReturnEmptyTokens(false);
                        Tokenizer.setDelimiters(",");
                        // 1-based index; 7 skips the 6-character "BYTES=" prefix.
                        Tokenizer.setSourceString(SBStrUtils.stringSubstring(S, 7));
                        Tokenizer.setTrimSpaces(true);
                        ranges = Tokenizer.getAll();
                        // The count covers every comma token, including any that are skipped
                        // below.
                        FCurrentRequestParams.getAcceptRanges().setRangeCount(ranges.getCount());
                        for (int i = 0; i <= ranges.getCount() - 1; i++)
                        {
                            S = ranges.getString(i);
                            int p = SBStrUtils.stringIndexOf(S, '-');
                            // A token whose dash index is below 1 is skipped, so its start and end
                            // are not written.
                            if (p >= 1)
                            {
                                long rs;
                                long re;
                                // A dash at position 1 is a suffix range: "-500" gives start -2
                                // and end 500.
                                if (p <= 1)
                                {
                                    rs = -2;
                                }
                                else
                                {
                                    // The substring takes p - 1 characters from position 1. "0-99"
                                    // has p = 2, so the start is "0".
                                    rs = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(S, 1, p - 1), -2);
                                }

                                re = -2;
                                // A dash at the end leaves the end at -2. "200-" has p = 4 and
                                // length 4, so it gives start 200 and end -2.
                                if ((S == null ? 0 : S.length()) > p)
                                {
                                    re = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(S, p + 1), -2);
                                }

                                FCurrentRequestParams.getAcceptRanges().setRangeStart(i, rs);
                                FCurrentRequestParams.getAcceptRanges().setRangeEnd(i, re);
                            }

                        }

                        Object[] tmpObjArrayVar2 = {ranges};
                        SBUtils.freeAndNil(tmpObjArrayVar2);
                        ranges = (TElStringList) tmpObjArrayVar2[0];
                    }
                    finally
                    {
                        Object[] tmpObjArrayVar0 = {Tokenizer};
                        SBUtils.freeAndNil(tmpObjArrayVar0);
                        Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
                        String[] tmpObjArrayVar1 = new String[1];
                        ArrayHelper.initStringElement(tmpObjArrayVar1, 0);
                        tmpObjArrayVar1[0] = S;
                        SBUtils.releaseString(tmpObjArrayVar1);
                        S = tmpObjArrayVar1[0];
                    }

                }

                // a value without the "bytes=" prefix is accepted as well
                result = true;
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                {
                    throw e;
                }

                result = false;
            }

            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", temp[0]);
            }

            return result;
        }
        catch (Throwable undeclared)
        {
            // Lets any exception from the body leave a method that declares none.
            throw rethrow$(undeclared);
        }
    }

    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Stream)
    {
        byte[] Buffer = new byte[0];
        // The whole stream size is buffered in memory at once before parsing.
        Buffer = (byte[]) ArrayHelper.resizeArray(Buffer, new byte[(int) Stream.getSize()], false, true);
        Stream.read(Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        TElHTTPMultipartReaderList result = parseMultipartFormData(ContentType, Buffer);
        {
            byte[][] temp = new byte[1][];
            ArrayHelper.initByteArrayElement(temp, 0);
            temp[0] = Buffer;
            SBUtils.releaseArray(temp);
            Buffer = temp[0];
        }

        return result;
    }

    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Stream, boolean addBuffers)
    {
        TElHTTPMultipartReaderList result = null;
        // Without addBuffers the list parses the stream directly. With it, the body is first
        // copied into one byte array.
        if (!addBuffers)
        {
            result = new TElHTTPMultipartReaderList();
            try
            {
                result.parseStream(ContentType, Stream);
            }
            catch (Throwable e)
            {
                // A failed parse frees the partly built list, so a caller never receives it.
                Object[] tmpObjArrayVar0 = {result};
                SBUtils.freeAndNil(tmpObjArrayVar0);
                result = (TElHTTPMultipartReaderList) tmpObjArrayVar0[0];
                throw e;
            }

        }
        else
        {
            result = parseMultipartFormData(ContentType, Stream);
        }

        return result;
    }

    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte[] Buffer)
    {
        TElHTTPMultipartReaderList result = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "ContentType: ", ContentType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", temp[0]);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        }

        // On success the caller owns the returned list.
        result = new TElHTTPMultipartReaderList();
        try
        {
            result.parse(ContentType, Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        }
        catch (Throwable e)
        {
            Object[] tmpObjArrayVar0 = {result};
            SBUtils.freeAndNil(tmpObjArrayVar0);
            result = (TElHTTPMultipartReaderList) tmpObjArrayVar0[0];
            throw e;
        }

        return result;
    }

    public final byte[] prepareConfirmationPage(String AppName, String Scope)
    {
        byte[] result = new byte[0];
        String TmpStr;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "AppName: ", AppName);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", temp[0]);
            }

            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "Scope: ", Scope);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", temp[0]);
            }

        }

        // Only the application name and scope are HTML-encoded. The URLs below are inserted as
        // given.
        TmpStr = SBStrUtils.stringReplace(FConfirmPageTemplate, "%APPNAME%", htmlEncodeText(AppName));
        TmpStr = SBStrUtils.stringReplace(TmpStr, "%SCOPE%", htmlEncodeText(Scope));
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            // The session's confirm postfix is appended to the deny URL, and to the allow URL
            // below, before substitution.
            ArrayHelper.concatInto(temp, FAuthDenyURL, FCurrentSession.getConfirmPostfix());
            TmpStr = SBStrUtils.stringReplace(TmpStr, "%DENY_URL%", temp[0]);
        }

        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, FAuthAllowURL, FCurrentSession.getConfirmPostfix());
            TmpStr = SBStrUtils.stringReplace(TmpStr, "%ALLOW_URL%", temp[0]);
        }

        // The page is returned as UTF-8 bytes.
        result = SBStrUtils.strToUTF8(TmpStr);
        {
            String[] tmpObjArrayVar0 = new String[1];
            ArrayHelper.initStringElement(tmpObjArrayVar0, 0);
            tmpObjArrayVar0[0] = TmpStr;
            SBUtils.releaseString(tmpObjArrayVar0);
            TmpStr = tmpObjArrayVar0[0];
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", result, 0, (int)(result != null ?result.length : 0));
        }

        return result;
    }

    /**
     * Null is returned as null. Five characters are escaped: "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;".
     */
    private static String htmlEncodeText(String S)
    {
        if (S == null)
        {
            return S;
        }

        // The capacity is only a starting size; the builder grows when entities are added.
        StringBuilder sb = new StringBuilder(S.length());
        for (int i = 0; i < S.length(); i++)
        {
            char c = S.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }

        return sb.toString();
    }

    /**
     * Returns how many input bytes were consumed from InBuffer starting at Offset.
     */
    public final int processContentEncodedData(byte[] InBuffer, int Offset, int InSize)
    {
        int result = 0;
        TSBBoolean lastBlock = new TSBBoolean();
        byte[] OutBuffer = new byte[0];
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", InBuffer, Offset, InSize);
        }

        TSBBoolean.assign(false).fpcDeepCopy(lastBlock);
        if (FCurrentRequestParams.FGZipped || FCurrentRequestParams.FDeflated)
        {
            {
                int[] temp = new int[]{0};
                // The decoder reports consumed input through temp. That count can differ from the
                // number of output bytes.
                OutBuffer = FReqCompressedProcessor.decodeData(InBuffer, Offset, InSize, temp, lastBlock);
                result = temp[0];
            }

            // The decoder may produce no output for a block, and doData is skipped then.
            boolean hasOutput = (OutBuffer != null ?OutBuffer.length : 0) > 0;
            if (hasOutput)
            {
                doData(OutBuffer);
            }

        }
        else
        {
            // doData always gets an array holding exactly the data. A copy is made only when the
            // slice is not the whole array. For example, Offset 10 and InSize 100 copy 100 bytes,
            // while Offset 0 with InSize equal to the array length passes InBuffer itself.
            boolean needsCopy = Offset != 0 || (InBuffer != null ?InBuffer.length : 0) != InSize;
            if (needsCopy)
            {
                OutBuffer = (byte[]) ArrayHelper.resizeArray(OutBuffer, new byte[InSize], false, true);
                SBUtils.sbMove(InBuffer, Offset, OutBuffer, 0, InSize);
                doData(OutBuffer);
            }
            else
            {
                doData(InBuffer);
            }

            // Uncompressed input is always consumed in full.
            result = InSize;
        }

        {
            byte[][] temp = new byte[1][];
            ArrayHelper.initByteArrayElement(temp, 0);
            temp[0] = OutBuffer;
            SBUtils.releaseArray(temp);
            OutBuffer = temp[0];
        }

        return result;
    }


}
