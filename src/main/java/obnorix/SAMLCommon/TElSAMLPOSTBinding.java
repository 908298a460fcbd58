/*
 * Implements the SAML HTTP POST binding: it turns a SAML XML document into either an
 * auto-submitting HTML form or a name=value parameter string, and it pulls the message, target URL
 * and relay state back out of such input. load and save pair up by mode. In mode ordinal 1, load
 * reads name=value parameters and save writes the HTML form. In any other mode, load scans an HTML
 * form (or hands it to a registered parse handler) and save writes parameters built from FBody.
 * FURL, FRelayState and FBody are shared state: load writes them, save and the getters read them.
 * The static detect reuses load to classify raw bytes and report the message's root element name.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLPOSTBinding extends TElSAMLBinding {
    /**
     * Holder for the optional form-parsing handler; load uses its own HTML scanner only while
     * method.method is null.
     */
    TSBSAMLPOSTBindingParseForm FOnParseForm;
    /**
     * Form action URL; load fills it from the form's action attribute (and clears it in parameter
     * mode), and save writes it, attribute-encoded, into %URL%.
     */
    String FURL;
    String FRelayState;
    String FFormTemplate;
    /**
     * Message value exactly as found in the form input, still URL/Base64-encoded; in parameter
     * output save sends this, not the document.
     */
    String FBody;
    TSBSAMLPOSTBindingMode FMode;

    public TElSAMLPOSTBinding() {
        FOnParseForm = new TSBSAMLPOSTBindingParseForm();
        FURL = SBStrUtils.EmptyString;
        FRelayState = SBStrUtils.EmptyString;
        // The onload handler calls a fresh form element's submit method on the form with id sbb,
        // so the page posts itself once loaded; save fills the four %...% placeholders.
        FFormTemplate = "<html><head></head><body onload=\"document.createElement('form').submit.call(document.getElementById('sbb'))\"><form id=\"sbb\" name=\"sbb\" action=\"%URL%\" method=\"post\"><input type=\"hidden\" name=\"RelayState\" value=\"%RelayState%\"/><input type=\"hidden\" name=\"%SAMLType%\" value=\"%SAML%\"/><input type=\"submit\" value=\"Continue\"/></form></body></html>";
        FBody = SBStrUtils.EmptyString;
        FMode = TSBSAMLPOSTBindingMode.spmClient;
    }

    /**
     * Each string field is passed through a one-element array so releaseString can replace the
     * reference, and the field is then reassigned from buf[0]; the handler and the mode are left
     * as they are.
     */
    @Override
    public void Destroy() {
        String[] buf;
        buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = FURL;
        SBUtils.releaseString(buf);
        FURL = buf[0];
        buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = FRelayState;
        SBUtils.releaseString(buf);
        FRelayState = buf[0];
        buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = FFormTemplate;
        SBUtils.releaseString(buf);
        FFormTemplate = buf[0];
        buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = FBody;
        SBUtils.releaseString(buf);
        FBody = buf[0];
    }

    /**
     * save puts this into the RelayState form input, or appends it as &RelayState= in parameter
     * output only when it is non-empty.
     */
    public final void setRelayState(String value) {
        FRelayState = value;
    }

    /**
     * Returns the decoded message text and updates FURL, FRelayState and FBody as side effects;
     * qsPar names the parameter or input that carries the message. A missing structure or value
     * throws EElSAMLError instead of returning an empty result.
     */
    public final String load(String data, String qsPar) {
        String Result;
        TSBString URL;
        TSBString Body;
        TSBString RelayState;
        TElStringList ParamList = null;
        String S = null;
        String Input = null;
        String Value = null;
        int P = 0;
        int FP = 0;
        int FL = 0;
        int IP = 0;
        int VP = 0;
        int I = 0;
        int VL = 0;
        String s = SBStrUtils.EmptyString;
        URL = new TSBString();
        Body = new TSBString();
        RelayState = new TSBString();
        {
            TElDumper dumper = SBDumper.Dumper;
            // Log text is built only when a dumper exists and its level ordinal is non-zero; the
            // whole input string is logged.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper selfDumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = "";
                ArrayHelper.concat(buf, "Input: ", data);
                selfDumper.writeString(ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load",
                        buf[0]);
                TElDumper selfDumper1 = SBDumper.Dumper;
                String[] buf1;
                buf1 = new String[1];
                ArrayHelper.initStrings(buf1, 0);
                buf1[0] = "";
                ArrayHelper.concat(buf1, "QS: ", qsPar);
                selfDumper1.writeString(ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load",
                        buf1[0]);
            }
        }

        if (FMode.fpcOrdinal() == 1) {
            // Parameter data carries no action URL, so any URL left by an earlier load is cleared.
            FURL = SBStrUtils.EmptyString;
            ParamList = new TElStringList();
            try {
                SBXMLSAMLBind.parseHTTPParameters(data, ParamList);
                S = ParamList.value(qsPar);
                // An absent or empty parameter throws here rather than decoding empty text.
                if (SBStrUtils.stringIsEmpty(S))
                    throw new EElSAMLError("Wrong redirect data format");
                // URL-decoded first, then Base64-decoded; FBody is not updated in this branch and
                // keeps its previous value.
                Result = SBEncoding.base64DecodeString(SBEncoding.urlDecode(S, false));
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = S;
                SBUtils.releaseString(buf);
                FRelayState = SBEncoding.urlDecode(ParamList.value("RelayState"), false);
            } finally {
                // ParamList is freed whether parsing succeeded or threw.
                Object[] Tmpobj = {ParamList};
                ParamList = null;
                SBUtils.freeAndNil(Tmpobj);
            }

        } else {
            if (FOnParseForm.method.method == null) {
                // Positions from stringIndexOf are treated as 1-based with 0 meaning not found,
                // hence the P < 1 tests; only the all-lower and all-upper tag spellings are
                // recognized.
                P = SBStrUtils.stringIndexOf(data, "<form ");
                if (P < 1)
                    P = SBStrUtils.stringIndexOf(data, "<FORM ");
                if (P < 1)
                    throw new EElSAMLError("Wrong HTML form format");
                // The closing tag is searched from the start of data, so a close tag before the
                // open tag is caught by the P >= FL check.
                FL = SBStrUtils.stringIndexOf(data, "</form>");
                if (FL < 1)
                    FL = SBStrUtils.stringIndexOf(data, "</FORM>");
                if (FL < 1)
                    throw new EElSAMLError("Wrong HTML form format");

                if (P >= FL)
                    throw new EElSAMLError("Wrong HTML form format");

                // S runs from the opening form tag up to, but not including, the closing tag.
                S = SBStrUtils.stringSubstring(data, P, FL - P);
                FP = SBStrUtils.stringIndexOf(S, "action=\"");
                if (FP < 1)
                    FP = SBStrUtils.stringIndexOf(S, "ACTION=\"");
                if (FP < 1)
                    throw new EElSAMLError("Wrong HTML form format");

                // Obtain Form's action
                s = SBStrUtils.EmptyString;
                // Skips the 8 characters of action=" so charAt(FP - 1) is the first character of
                // the value. Example: for S starting <form action="/acs", the match is at 7, FP
                // becomes 15, and characters 15 to 18 give /acs.
                FP += 8;
                while (!(S.charAt(FP - 1) == '\"') && (FL > FP)) {
                    String[] buf;
                    buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = s;
                    ArrayHelper.concat(buf, s, ArrayHelper.charToString(S.charAt(FP - 1)));
                    s = buf[0];
                    ++FP;
                }

                // The raw attribute text is passed through decodeParam before being stored.
                FURL = SBXMLSAMLBind.decodeParam(s);

                // Obtain RelayState and the SAML message
                FBody = SBStrUtils.EmptyString;
                // Each pass handles one input tag; FP carries the search position forward so no
                // tag is read twice.
                do {
                    IP = SBStrUtils.stringIndexOf(S, "<input ", FP);
                    if (IP < 1)
                        IP = SBStrUtils.stringIndexOf(S, "<INPUT ", FP);
                    if (IP >= 1) {
                        // FP moves to the tag's closing >, which both ends Input (the > itself is
                        // excluded) and becomes the start of the next search.
                        FP = SBStrUtils.stringIndexOf(S, '>', IP + 7);
                        if (FP < 1)
                            throw new EElSAMLError("Wrong HTML form format");
                        Input = SBStrUtils.stringSubstring(S, IP, FP - IP);

                        // The test is on the whole tag text, not only the name attribute, and
                        // qsPar is tried first, so a tag mentioning both counts as the message.
                        // Tags matching neither hit continue, which in a do-while re-checks IP >=
                        // 1 and scans on from FP.
                        if (SBStrUtils.stringIndexOf(Input, qsPar) > 1)
                            I = 1;

                        else if (SBStrUtils.stringIndexOf(Input, "RelayState") > 1)
                            I = 0;

                        else
                            continue;

                        // A matched input without a value attribute aborts the whole load.
                        VP = SBStrUtils.stringIndexOf(Input, "value=\"");
                        if (VP < 1)
                            VP = SBStrUtils.stringIndexOf(Input, "VALUE=\"");
                        if (VP < 1)
                            throw new EElSAMLError("Wrong HTML form format");

                        Value = SBStrUtils.EmptyString;
                        // Skips the 7 characters of value=". Example: for Input <input
                        // name="RelayState" value="r1"/, reading starts at the r and stops at the
                        // next quote, giving r1.
                        VP += 7;
                        // The length guard ends the copy at the end of the tag text if no closing
                        // quote follows.
                        while ((!(Input.charAt(VP - 1) == '\"')) && (Input.length() > VP)) {
                            String[] buf;
                            buf = new String[1];
                            ArrayHelper.initStrings(buf, 0);
                            buf[0] = Value;
                            ArrayHelper.concat(buf, Value, ArrayHelper.charToString(Input.charAt(VP - 1)));
                            Value = buf[0];
                            ++VP;
                        }

                        // A later matching input overwrites an earlier one. FBody is cleared
                        // before the scan, so if no message input appears the load fails.
                        if (I == 0)
                            FRelayState = Value;
                        else
                            FBody = Value;

                        // This runs only after the RelayState input.
                        VL = (I != 0 || FRelayState == null) ? 0 : FRelayState.length();
                        // Only a non-empty RelayState is decoded; the message value is stored
                        // undecoded in FBody.
                        if (VL > 0)
                            FRelayState = SBXMLSAMLBind.decodeParam(FRelayState);

                        String[] buf;
                        buf = new String[1];
                        ArrayHelper.initStrings(buf, 0);
                        buf[0] = Input;
                        SBUtils.releaseString(buf);
                    }
                } while (IP >= 1);
                if (SBStrUtils.stringIsEmpty(FBody))
                    throw new EElSAMLError("Wrong HTML form format");

                // The returned text is the URL- and Base64-decoded form of FBody, while FBody
                // itself keeps the encoded value.
                Result = SBEncoding.base64DecodeString(SBEncoding.urlDecode(FBody, false));
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = S;
                SBUtils.releaseString(buf);
            } else {
                // The current field values are copied into holders, which the handler receives and
                // may change.
                TSBString.assign(FURL).fpcDeepCopy(URL);
                TSBString.assign(FBody).fpcDeepCopy(Body);
                TSBString.assign(FRelayState).fpcDeepCopy(RelayState);
                FOnParseForm.invoke(this, data, qsPar, URL, Body, RelayState);
                FURL = TSBString.assign(URL);
                FBody = TSBString.assign(Body);
                FRelayState = TSBString.assign(RelayState);

                // Both URL and body must be non-empty after the handler. The result is the body as
                // the handler left it, with no URL or Base64 decoding applied here.
                if ((FURL == null ? 0 : FURL.length()) != 0 && (FBody == null ? 0 : FBody.length()) != 0)
                    Result = FBody;
                else
                    throw new EElSAMLError("Wrong HTML form format");
            }
        }

        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper selfDumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = "";
                ArrayHelper.concat(buf, "Result: ", Result);
                selfDumper.writeString(ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Load",
                        buf[0]);
            }
        }

        return Result;
    }


    /**
     * Returns a filled HTML page in mode ordinal 1 and a parameter string otherwise; qsPar is used
     * as the parameter name or as the %SAMLType% input name.
     */
    public final String save(TElXMLDOMDocument doc, String qsPar) {
        String Result;
        TElMemoryStream MS = null;
        TElStream MS64 = null;
        byte[] SS = new byte[0];
        String s = SBStrUtils.EmptyString;
        {
            TElDumper dumper = SBDumper.Dumper;
            // doc.getInnerXML is evaluated only when logging is enabled; the document is written
            // at trace level and qsPar at debug level.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper selfDumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = "";
                ArrayHelper.concat(buf, "Doc: ", doc.getInnerXML());
                selfDumper.writeString(ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save",
                        buf[0]);
                TElDumper selfDumper1 = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] buf1;
                buf1 = new String[1];
                ArrayHelper.initStrings(buf1, 0);
                buf1[0] = "";
                ArrayHelper.concat(buf1, "QS: ", qsPar);
                selfDumper1.writeString(ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save",
                        buf1[0]);
            }
        }

        // In parameter output, doc is used only for logging. Example: qsPar SAMLResponse, FBody
        // abc and FRelayState r1 give SAMLResponse=abc&RelayState=r1, with both values
        // URL-encoded.
        if (FMode.fpcOrdinal() != 1) {
            String[] buf;
            buf = new String[1];
            ArrayHelper.initStrings(buf, 0);
            buf[0] = "";
            String[] parts;
            parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = qsPar;
            parts[1] = "=";
            parts[2] = SBEncoding.urlEncode(FBody);
            ArrayHelper.concatAll(buf, parts);
            Result = buf[0];
            if ((FRelayState == null ? 0 : FRelayState.length()) > 0) {
                String[] buf1;
                buf1 = new String[1];
                ArrayHelper.initStrings(buf1, 0);
                buf1[0] = Result;
                String[] parts1;
                parts1 = new String[3];
                ArrayHelper.initStrings(parts1, 0);
                parts1[0] = Result;
                parts1[1] = "&RelayState=";
                parts1[2] = SBEncoding.urlEncode(FRelayState);
                ArrayHelper.concatAll(buf1, parts1);
                Result = buf1[0];
            }
        } else {
            MS = new TElMemoryStream();
            try {
                // The root element is serialized in canonical form and handed to doXMLPrepared
                // before being encoded.
                s = doc.getDocumentElement().getOuterXMLCanonical((short) 1);
                doXMLPrepared(s);
                SS = SBStrUtils.strToUTF8(s);
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = s;
                SBUtils.releaseString(buf);

                // The UTF-8 bytes are written to MS, then MS is rewound so base64EncodeStream
                // reads from its start.
                MS.write(SS, 0, SS != null ? SS.length : 0);
                byte[][] buf1;
                buf1 = new byte[1][];
                ArrayHelper.initArrays(buf1, 0);
                buf1[0] = SS;
                SBUtils.releaseArray(buf1);
                MS.setPosition(0);

                MS64 = new TElMemoryStream();
                try {
                    SBXMLSAMLBind.base64EncodeStream(MS, MS64);
                    // MS64 is rewound so streamToStr reads the encoded text from its start.
                    MS64.setPosition(0);
                    s = SBXMLSAMLCore.streamToStr(MS64);
                    // Placeholders are replaced one after another in this order. URL and
                    // RelayState go through htmlAttributeEncode; qsPar and the Base64 text are
                    // inserted as they are, since the Base64 alphabet has no characters that need
                    // escaping in an attribute.
                    Result = SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(SBStrUtils.stringReplace(FFormTemplate, "%URL%", htmlAttributeEncode(FURL)), "%RelayState%", htmlAttributeEncode(FRelayState)), "%SAMLType%", qsPar), "%SAML%", s);
                    String[] buf2;
                    buf2 = new String[1];
                    ArrayHelper.initStrings(buf2, 0);
                    buf2[0] = s;
                    SBUtils.releaseString(buf2);
                } finally {
                    // The inner finally frees MS64 before the outer one frees MS, even when
                    // encoding throws.
                    Object[] Tmpobj64 = {MS64};
                    MS64 = null;
                    SBUtils.freeAndNil(Tmpobj64);
                }

            } finally {
                Object[] TmpobjMS = {MS};
                MS = null;
                SBUtils.freeAndNil(TmpobjMS);
            }
        }

        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper selfDumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] buf;
                buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = "";
                ArrayHelper.concat(buf, "Result: ", Result);
                selfDumper.writeString(ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Save",
                        buf[0]);
            }
        }

        return Result;
    }

    /**
     * A null value is returned unchanged. Each character is escaped on its own, so output is never
     * escaped twice. Example: a"&b becomes a&quot;&amp;b.
     */
    private static String htmlAttributeEncode(String value) {
        if (value == null)
            return value;
        // The builder starts at the input length and grows as entities expand the text.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // The apostrophe is escaped too, so the result also fits inside a single-quoted
                // attribute.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String loadRequest(String data) {
        // Both load wrappers only fix the name of the parameter or input that carries the message.
        return load(data, "SAMLRequest");
    }

    @Override
    public String loadResponse(String data) {
        return load(data, "SAMLResponse");
    }

    @Override
    public String saveRequest(TElXMLDOMDocument doc) {
        // The save wrappers use the same name as the parameter name or as the form input name.
        return save(doc, "SAMLRequest");
    }

    @Override
    public String saveResponse(TElXMLDOMDocument doc) {
        return save(doc, "SAMLResponse");
    }

    @Override
    public String getName() {
        // Fixed binding name reported to callers.
        return "POST";
    }

    public String getURL() {
        return FURL;
    }

    /**
     * save writes this into the form's action after attribute encoding; load overwrites it.
     */
    public void setURL(String value) {
        FURL = value;
    }

    public String getRelayState() {
        return FRelayState;
    }

    /**
     * After a form load, this is the message still in its encoded form, not the decoded text that
     * load returns.
     */
    public String getBody() {
        return FBody;
    }

    /**
     * In parameter output, save sends this value instead of serializing the document.
     */
    public void setBody(String value) {
        FBody = value;
    }

    public String getFormTemplate() {
        return FFormTemplate;
    }

    /**
     * save substitutes %URL%, %RelayState%, %SAMLType% and %SAML% in this text, so a custom
     * template needs those markers where the values belong.
     */
    public void setFormTemplate(String value) {
        FFormTemplate = value;
    }

    public TSBSAMLPOSTBindingMode getMode() {
        return FMode;
    }

    /**
     * Selects which input format load expects and which output format save produces.
     */
    public void setMode(TSBSAMLPOSTBindingMode value) {
        FMode = value;
    }

    /**
     * Returns a new holder filled from the field via fpcDeepCopy, not the field itself.
     */
    public TSBSAMLPOSTBindingParseForm getOnParseForm() {
        TSBSAMLPOSTBindingParseForm OnParseForm;
        OnParseForm = new TSBSAMLPOSTBindingParseForm();
        FOnParseForm.fpcDeepCopy(OnParseForm);
        return OnParseForm;
    }

    public void setOnParseForm(TSBSAMLPOSTBindingParseForm value) {
        // The value's contents are written into the existing field through fpcDeepCopy; a null
        // value throws NullPointerException.
        value.fpcDeepCopy(FOnParseForm);
    }

    /**
     * Classifies raw bytes as a request, a response or neither. When an HTML form holds a message,
     * it also writes the message root's local name into parsedRootName.
     */
    public static TSBSAMLDataType detect(byte[] data, TSBString parsedRootName) {
        TSBSAMLDataType Result;
        int P = 0;
        int FL = 0;

        // Reset first, so parsedRootName stays empty on every path that does not reach the name
        // assignment.
        parsedRootName.fpcInitializeRec();
        TElXMLDOMDocument doc = null;
        TElXMLDOMElement elem = null;
        TElMemoryStream MS = null;
        Result = TSBSAMLDataType.sdtNone;

        // Here sbPos results below 0 mean not found, unlike the 1-based stringIndexOf used in
        // load.
        P = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_START_L), data, 0);
        if (P < 0)
            P = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_START_H), data, 0);

        if (P >= 0) {// Suspected HTML form
            FL = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_END_L), data, 0);
            if (FL < 0)
                FL = SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_FORM_END_H), data, 0);
            // Without an end marker after the start marker, the result stays sdtNone.
            if ((FL >= 0) && (P < FL)) {
                byte[] SS = SBStrUtils.sbCopy(data, P, FL - P);
                // The response marker is checked before the request marker, so a form containing
                // both is classed as a response; a match at offset 0 of SS is not counted.
                if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_RESP), SS, 0) > 0)
                    Result = TSBSAMLDataType.sdtResponse;
                else if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_REQ), SS, 0) > 0)
                    Result = TSBSAMLDataType.sdtRequest;
                byte[][] buf;
                buf = new byte[1][];
                ArrayHelper.initArrays(buf, 0);
                buf[0] = SS;
                SBUtils.releaseArray(buf);

                if (Result.fpcOrdinal() != 0) {
                    // Verify SB-style serialization
                    TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
                    try {
                        String S = SBUtils.stringOfBytes(data);
                        // Ordinal 1 goes to loadRequest and any other kind to loadResponse; an
                        // exception from load is not caught here and leaves detect after the
                        // binding is freed.
                        if (Result.fpcOrdinal() != 1)
                            binding.loadResponse(S);
                        else
                            binding.loadRequest(S);
                        String[] buf1;
                        buf1 = new String[1];
                        ArrayHelper.initStrings(buf1, 0);
                        buf1[0] = S;
                        SBUtils.releaseString(buf1);
                        doc = new TElXMLDOMDocument();
                        try {
                            try {
                                MS = new TElMemoryStream();
                                try {
                                    // The body is Base64-decoded to bytes without URL decoding and
                                    // then loaded as a whole document.
                                    SS = SBEncoding.base64DecodeArray(binding.getBody());
                                    MS.write(SS, 0, SS != null ? SS.length : 0);
                                    byte[][] buf2;
                                    buf2 = new byte[1][];
                                    ArrayHelper.initArrays(buf2, 0);
                                    buf2[0] = SS;
                                    SBUtils.releaseArray(buf2);
                                    MS.setPosition(0);
                                    doc.loadFromStream(MS);
                                    // elem is also null when the stream loads but yields no
                                    // document element, which sends that case to the string
                                    // fallback as well.
                                    elem = doc.getDocumentElement();
                                } finally {
                                    Object[] Tmpobj = {MS};
                                    MS = null;
                                    SBUtils.freeAndNil(Tmpobj);
                                }

                            } catch (Exception err) {
                                {
                                    TElDumper dumper = SBDumper.Dumper;
                                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon",
                                                "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect", err);
                                    }
                                }

                                // Any load or parse failure is logged and turned into a null
                                // element, so the string fallback below gets a try.
                                elem = null;

                            }

                            assignName: {
                                // Fallback that decodes the body to a string and parses just the
                                // element.
                                if (elem == null) {
                                    try {
                                        S = SBEncoding.base64DecodeString(binding.getBody());
                                        elem = SBXMLUtils.parseElementFromXMLString(S, doc);
                                        String[] buf6;
                                        buf6 = new String[1];
                                        ArrayHelper.initStrings(buf6, 0);
                                        buf6[0] = S;
                                        SBUtils.releaseString(buf6);
                                    } catch (Exception err) {
                                        {
                                            TElDumper dumper = SBDumper.Dumper;
                                            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                        "SAMLCommon", "SBXMLSAMLBind", "TElSAMLPOSTBinding", "Detect",
                                                        err);
                                            }
                                        }
                                        // Leaving the block skips the name assignment; the
                                        // detected kind is still returned.
                                        break assignName;
                                    }

                                }

                                // Only the local name is reported, without any namespace prefix.
                                TSBString.assign(elem.getLocalName()).fpcDeepCopy(parsedRootName);
                            }

                        } finally {
                            // The document is freed whether parsing succeeded or not.
                            Object[] Tmpobj = {doc};
                            doc = null;
                            SBUtils.freeAndNil(Tmpobj);
                        }

                    } finally {
                        Object[] Tmpobj = {binding};
                        binding = null;
                        SBUtils.freeAndNil(Tmpobj);
                    }

                }

            }

        } else {
            // No form: look for the SAML parameters in the raw data
            if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_RESP_P), data, 0) >= 0)
                Result = TSBSAMLDataType.sdtResponse;
            else if (SBStrUtils.sbPos(TByteArrayConst.assign(SBXMLSAMLBind.SB_SAML_REQ_P), data, 0) >= 0)
                Result = TSBSAMLDataType.sdtRequest;
        }

        // A kind can be returned with an empty parsedRootName when no form was found or when both
        // parsing attempts failed.
        return Result;
    }

    static {
        // The helper it calls has an empty body, so loading the class performs no setup here.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
