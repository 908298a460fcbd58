package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.BooleanAssignHelper;

public class TElMessagePartHandler extends TSBBaseObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElMessagePartHandler create(Class aclass, DestructibleObject anowner) {
        // The implementation is looked up on aclass by the name and parameter types given here. A
        // subclass that wants its own construction must declare a static method with this exact
        // name and the signature (Class, DestructibleObject).
        final __fpc_virtualclassmethod_pv_t1096 localcall = new __fpc_virtualclassmethod_pv_t1096();
        // The invoker built for aclass is deep-copied into localcall, and the call is made through
        // the copy.
        new __fpc_virtualclassmethod_pv_t1096(aclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, DestructibleObject.class}).fpcDeepCopy(localcall);
        return localcall.invoke(anowner);
    }

    public static TElMessagePartHandler create__fpcvirtualclassmethod__(Class aclass, DestructibleObject anowner) {
        // The base version ignores aclass and always builds a base handler.
        return new TElMessagePartHandler(anowner);
    }

    public TElMessagePartHandler() {
    }

    /**
     * The owner is not stored by this class.
     */
    public TElMessagePartHandler(DestructibleObject anowner) {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Describes message part handler
     */
    public static String getDescription(Class aclass) {
        final __fpc_virtualclassmethod_pv_t998 localcall = new __fpc_virtualclassmethod_pv_t998();
        // Dispatch works as in create, so renaming the target method or changing its parameter
        // list breaks the lookup.
        new __fpc_virtualclassmethod_pv_t998(aclass, "getDescription__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(localcall);
        return localcall.invoke();
    }

    /**
     * Describes message part handler
     */
    public static String getDescription__fpcvirtualclassmethod__(Class aclass) {
        // getPartHandlerDescription treats this exact value as meaning no description, so a
        // subclass that also returns "Unknown" is shown by its class name.
        return "Unknown";
    }

    /**
     * Returns "true" if the given message part handler can be used for handling the message parts with the given Content-Type, returns "false" otherwise
     */
    public static boolean isSupportedThisContentType(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        // The content-type predicates below all dispatch the same way. The base versions answer
        // false, so a part is never classified by this class alone.
        final __fpc_virtualclassmethod_pv_t1006 localcall = new __fpc_virtualclassmethod_pv_t1006();
        // The parameter type array must match the target's declared parameters exactly, including
        // the leading Class.
        new __fpc_virtualclassmethod_pv_t1006(aclass, "isSupportedThisContentType__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part handler can be used for handling the message parts with the given Content-Type, returns "false" otherwise
     */
    public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part handler can use this message part to decode its body, returns "false" otherwise
     * 
     * @param messagePart TElMessagePart - Specifies the handled message part
     * @param messagePartHandler receives an object for the message part, or null
     */
    public static boolean isSupportedThisBody(Class aclass, TElMessagePart messagePart, DestructibleObject[] messagePartHandler) {
        final __fpc_virtualclassmethod_pv_t1014 localcall = new __fpc_virtualclassmethod_pv_t1014();
        new __fpc_virtualclassmethod_pv_t1014(aclass, "isSupportedThisBody__fpcvirtualclassmethod__", new Class[]{Class.class, TElMessagePart.class, DestructibleObject[].class}).fpcDeepCopy(localcall);
        // The handler reference travels through a one-element array so the invoked method can
        // replace it. The caller's array must have at least one element, and the value is written
        // back even when the result is false.
        DestructibleObject[] handlerRef = {messagePartHandler[0]};
        boolean result = localcall.invoke(messagePart, handlerRef);
        messagePartHandler[0] = handlerRef[0];
        return result;
    }

    /**
     * Returns "true" if the given message part handler can use this message part to decode its body, returns "false" otherwise
     * 
     * @param messagePart TElMessagePart - Specifies the handled message part
     * @param messagePartHandler receives an object for the message part, or null
     */
    public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class aclass, TElMessagePart messagePart, DestructibleObject[] messagePartHandler) {
        // The base class never supplies a handler object and always clears the caller's slot.
        messagePartHandler[0] = null;
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an attachment according to the current message part handler, returns "false" otherwise
     */
    public static boolean isAttachment(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1078 localcall = new __fpc_virtualclassmethod_pv_t1078();
        new __fpc_virtualclassmethod_pv_t1078(aclass, "isAttachment__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an attachment according to the current message part handler, returns "false" otherwise
     */
    public static boolean isAttachment__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an inline part according to the current message part handler, returns "false" otherwise
     */
    public static boolean isInline(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1086 localcall = new __fpc_virtualclassmethod_pv_t1086();
        new __fpc_virtualclassmethod_pv_t1086(aclass, "isInline__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an inline part according to the current message part handler, returns "false" otherwise
     */
    public static boolean isInline__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an audio by current message part handler, returns "false" otherwise
     */
    public static boolean isAudio(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1054 localcall = new __fpc_virtualclassmethod_pv_t1054();
        new __fpc_virtualclassmethod_pv_t1054(aclass, "isAudio__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an audio by current message part handler, returns "false" otherwise
     */
    public static boolean isAudio__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an image by current message part handler, returns "false" otherwise
     */
    public static boolean isImage(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1046 localcall = new __fpc_virtualclassmethod_pv_t1046();
        new __fpc_virtualclassmethod_pv_t1046(aclass, "isImage__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as an image by current message part handler, returns "false" otherwise
     */
    public static boolean isImage__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as a video by current message part handler, returns "false" otherwise
     */
    public static boolean isVideo(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1062 localcall = new __fpc_virtualclassmethod_pv_t1062();
        new __fpc_virtualclassmethod_pv_t1062(aclass, "isVideo__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as a video by current message part handler, returns "false" otherwise
     */
    public static boolean isVideo__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as text by current message part handler, returns "false" otherwise
     */
    public static boolean isText(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1022 localcall = new __fpc_virtualclassmethod_pv_t1022();
        new __fpc_virtualclassmethod_pv_t1022(aclass, "isText__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as text by current message part handler, returns "false" otherwise
     */
    public static boolean isText__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as text/plain by current message part handler, returns "false" otherwise
     */
    public static boolean isTextPlain(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1030 localcall = new __fpc_virtualclassmethod_pv_t1030();
        new __fpc_virtualclassmethod_pv_t1030(aclass, "isTextPlain__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as text/plain by current message part handler, returns "false" otherwise
     */
    public static boolean isTextPlain__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as a nested message by current message part handler, returns "false" otherwise
     */
    public static boolean isMessage(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1038 localcall = new __fpc_virtualclassmethod_pv_t1038();
        new __fpc_virtualclassmethod_pv_t1038(aclass, "isMessage__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as a nested message by current message part handler, returns "false" otherwise
     */
    public static boolean isMessage__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as multipart by current message part handler, returns "false" otherwise
     */
    public static boolean isMultipart(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        final __fpc_virtualclassmethod_pv_t1070 localcall = new __fpc_virtualclassmethod_pv_t1070();
        new __fpc_virtualclassmethod_pv_t1070(aclass, "isMultipart__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class}).fpcDeepCopy(localcall);
        return localcall.invoke(contentType, contentTypeField, header);
    }

    /**
     * Returns "true" if the given message part with Content-Type "contentType" should be treated as multipart by current message part handler, returns "false" otherwise
     */
    public static boolean isMultipart__fpcvirtualclassmethod__(Class aclass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
        return false;
    }

    /**
     * Only the error flag, result code and error text are reset; the error code and decoded part
     * stay as they are.
     */
    public void clear() {
        fIsError = false;
        fResultCode = 0;
        fErrorText = "";
    }

    public TElMessagePart getDecodedPart() {
        return fDecodedPart;
    }

    public int getErrorCode() {
        return fErrorCode;
    }

    public String getErrorText() {
        return fErrorText;
    }

    public final boolean getIsDecoderActivated() {
        // Without an attached part the decoder always counts as not activated.
        return fElMessagePart != null && fElMessagePart.fIsActivatedMessagePartHandler;
    }

    public boolean getIsError() {
        return fIsError;
    }

    public int getResultCode() {
        return fResultCode;
    }

    public final boolean isBody() {
        if (fElMessagePart == null) {
            return false;
        }
        byte[] data = fElMessagePart.getData();
        // && binds tighter than ||. A non-empty data array is enough, otherwise there must be a
        // stream and a body length of zero or more. An empty array with no stream gives false.
        return data != null && data.length > 0 || fElMessagePart.getStream() != null && fElMessagePart.getBodyLen() >= 0;
    }

    /**
     * Returns the handler description, or the class name when the handler has no own description
     */
    public final String getPartHandlerDescription() {
        String description;
        try {
            // The description is resolved on the runtime class, so a subclass's own getDescription
            // method is used when it has one.
            description = getDescription(getClass());
            if (SBStrUtils.stringIsEmpty(description)
                    || description.equals(getDescription__fpcvirtualclassmethod__(TElMessagePartHandler.class))) {
                description = getClass().getName();
            }
        } catch (final Exception e) {
            // Any other exception is swallowed and the class name is used, so this method returns
            // a value whenever the handler does not ask for a rethrow.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
            description = getClass().getName();
        }
        return description;
    }

    /**
     * Whether the message part handler must keep the source data of multipart subparts
     */
    public boolean mustStoreMultiPartSourceData() {
        // Base handlers never ask for multipart source data to be kept.
        return false;
    }

    /**
     * Function for message part parsing by message part handler
     * 
     * @param sourceData TElStream - Specifies the stream with message part source data
     * @param partName String - Specifies the name of parsed part
     * @param headerNativeCharset String - Specifies the charset for non-encoded fields in the message header being decoded.
     * @param bodyNativeCharset String - Specifies the native charset of textual data in message part body being decoded.
     * @param options Mail handling options
     * @param onParseState TElOnParseState - current parsing state
     * @param currentMultipartIndex Integer - current multi-part index or -1
     * @return result of part parsing
     */
    public int onParse(TElStream sourceData, String partName, String headerNativeCharset, String bodyNativeCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean fNeedUpdateMessagePartHandlerData, TElOnParseState onParseState, int currentMultipartIndex, TSBBoolean additionalParserConfigOptions, TSBBoolean parsedEntityIsLarge0) {
        // The base parser does no work. It clears additionalParserConfigOptions only when
        // parsedEntityIsLarge0 is false and always reports success with 0.
        if (!TSBBoolean.assign(parsedEntityIsLarge0)) {
            TSBBoolean.assign(false).fpcDeepCopy(additionalParserConfigOptions);
        }
        return 0;
    }

    /**
     * Appends the part handler internal error description to the error text
     */
    public void setError() {
        final String objectClassName = getPartHandlerDescription();
        String[] errorText = new String[1];
        ArrayHelper.initStrings(errorText, 0);
        // The new text is appended to the existing error text, not substituted for it. When called
        // from onParseSafe the existing text is empty, so the result is just the generated
        // message.
        errorText[0] = fErrorText;
        String[] messageParts = new String[3];
        ArrayHelper.initStrings(messageParts, 0);
        messageParts[0] = "MessagePartHandler \"";
        messageParts[1] = objectClassName;
        messageParts[2] = "\" internal error";
        ArrayHelper.concatStrings(errorText, messageParts);
        fErrorText = errorText[0];
        String[] releasedName = new String[1];
        ArrayHelper.initStrings(releasedName, 0);
        // The local copy of the description is handed to releaseString once it has been used.
        releasedName[0] = objectClassName;
        SBUtils.releaseString(releasedName);
    }

    /**
     * Decodes the message part
     * 
     * @return the parse result code
     */
    public int decode(boolean isRootCall) {
        TSBBoolean lregenerateFileName = new TSBBoolean();
        TSBBoolean largeEntity = new TSBBoolean();
        // Error state is reset here, but a part that is already activated still returns the cached
        // fResultCode from onParseSafe.
        fIsError = false;
        fErrorText = SBStrUtils.EmptyString;
        fResultCode = 0;
        // Both flags start false, and onParseSafe clears the first one again before parsing.
        BooleanAssignHelper.assignBooleans(false, lregenerateFileName, false, largeEntity);
        // Charsets, options and ignore flags are read from the attached part, so a part must be
        // attached before this call. There is no destination stream, the part name is empty, and
        // the multipart index is -1. isRootCall is passed as the needUpdateMessagePartHandlerData
        // argument.
        return onParseSafe(null, "", fElMessagePart.fHeaderCharset, fElMessagePart.fBodyCharset, fElMessagePart.fOptions, fElMessagePart.fIgnoreHeaderNativeCharset, fElMessagePart.fIgnoreBodyNativeCharset, isRootCall, TElOnParseState.pstDecode, -1, lregenerateFileName, largeEntity);
    }

    /**
     * Decodes the message part once and, if requested, the handler of the decoded part
     * 
     * @return the parse result code
     */
    public final int decode(TElStream destStream, String partName, String headerNativeCharset, String bodyNativeCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean decodeNested, TSBBoolean additionalParserConfigOptions, TSBBoolean parsedEntityIsLarge0) {
        // 1 is returned without parsing when no part is attached or the part is already activated.
        int result = 1;
        if (fElMessagePart != null && !fElMessagePart.fIsActivatedMessagePartHandler) {
            // Both out flags are reset so a previous call's values do not leak into this one.
            BooleanAssignHelper.assignBooleans(false, additionalParserConfigOptions, false, parsedEntityIsLarge0);
            result = onParseSafe(destStream, partName, headerNativeCharset, bodyNativeCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, false, TElOnParseState.pstDecode, -1, additionalParserConfigOptions, parsedEntityIsLarge0);
            // only result codes 0 and 1 mark the handler as activated
            if (result >= 0 && result < 2) {
                fElMessagePart.fIsActivatedMessagePartHandler = true;
                // Activation is set before descending, so if the chain of decoded parts leads back
                // to this handler, the nested call returns 1 at once instead of parsing again.
                // With decodeNested the result becomes that of the deepest decode reached.
                if (decodeNested && fDecodedPart != null && fDecodedPart.fMessagePartHandler != null) {
                    result = fDecodedPart.fMessagePartHandler.decode(destStream, partName, headerNativeCharset, bodyNativeCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, true, additionalParserConfigOptions, parsedEntityIsLarge0);
                }
            }
        }
        return result;
    }

    /**
     * Function for message parts assembling by message part handler
     * 
     * @param destStream TAnsiStringMIMEStream - Specifies the stream for assembling message part source data
     * @param partName String - Specifies the name of parsed part
     * @param headerDataEncoding TElHeaderEncoding - Specifies the encoding for non-encoded fields in the message header.
     * @param onAssembleState TElOnAssembleState - current assembling state
     * @param currentMultipartIndex Integer - current multi-part index or -1
     * @return result of part writing
     */
    public int onAssemble(TAnsiStringMIMEStream destStream, String partName, TElHeaderEncoding headerDataEncoding, String lineEndPrefix, String nativeCodePage, TElOnAssembleState onAssembleState, int currentMultipartIndex, String parserConfigurationOptions, TSBBoolean additionalHeaders, TSBBoolean partWasSelected) {
        // The base assembler writes nothing. When partWasSelected is false it clears both flags,
        // and it always returns 0.
        if (!TSBBoolean.assign(partWasSelected)) {
            BooleanAssignHelper.assignBooleans(false, additionalHeaders, false, partWasSelected);
        }
        return 0;
    }

    /**
     * Function for safe message part parsing by message part handler
     * 
     * @param destStream TElStream - Specifies the stream with message part source data
     * @param partName String - Specifies the name of parsed part
     * @param headerNativeCharset String - Specifies the charset for non-encoded fields in the message header being decoded.
     * @param bodyNativeCharset String - Specifies the native charset of textual data in message part body being decoded.
     * @param options Mail handling options
     * @param onParseState TElOnParseState - current parsing state
     * @param currentMultipartIndex Integer - current multi-part index or -1
     * @return result of part parsing
     */
    public final int onParseSafe(TElStream destStream, String partName, String headerNativeCharset, String bodyNativeCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean needUpdateMessagePartHandlerData, TElOnParseState onParseState, int currentMultipartIndex, TSBBoolean additionalParserConfigOptions, TSBBoolean parsedEntityIsLarge0) {
        // Code 9 is returned only when no message part is attached. That early return leaves
        // fResultCode, fIsError and the stored result untouched; only fErrorText is overwritten.
        int result = 9;
        // additionalParserConfigOptions is cleared before any early return, so every exit leaves
        // it false unless onParse itself sets it.
        TSBBoolean.assign(false).fpcDeepCopy(additionalParserConfigOptions);
        if (fElMessagePart == null) {
            fErrorText = "Message part for message part handler was not specified";
            return result;
        }
        // the parse state with ordinal 15 is handled even after an error
        if (fElMessagePart.fIsActivatedMessagePartHandler || (fIsError && onParseState.fpcOrdinal() != 15)) {
            return fResultCode;
        }
        try {
            int parseResult = onParse(destStream, partName, headerNativeCharset, bodyNativeCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, needUpdateMessagePartHandlerData, onParseState, currentMultipartIndex, additionalParserConfigOptions, parsedEntityIsLarge0);
            // fResultCode always mirrors the last onParse return value, whatever its sign.
            fResultCode = parseResult;
            // 0 is success, 1 records error text but leaves fIsError false, and anything above 1
            // is an error. Negative codes set neither flag nor text and are passed through
            // unchanged.
            if (parseResult >= 1) {
                if (parseResult > 1) {
                    fIsError = true;
                } else {
                    fIsError = false;
                }
                // Text already supplied by onParse is kept; the generic message is only added when
                // none exists. For example, a return of 3 with empty text gives fIsError true and
                // the text MessagePartHandler "X" internal error.
                if ((fErrorText == null) || (fErrorText.length() == 0)) {
                    setError();
                }
            }
            result = parseResult;
        } catch (final Exception e) {
            // If the default handler asks for a rethrow, it happens before any handler state
            // changes.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
            // On this path result stays 9, while fErrorText takes the exception message, which may
            // be null.
            fIsError = true;
            fErrorText = e.getMessage();
            if (e instanceof EObnoRixError) {
                // An error code of 0 falls back to the supplementary code. Exceptions that are not
                // EObnoRixError leave fResultCode at its previous value.
                fResultCode = ((EObnoRixError)e).getErrorCode();
                if (fResultCode == 0) {
                    fResultCode = ((EObnoRixError)e).getSupplErrorCode();
                }
            }
            // option bit 8 makes decoding exceptions propagate
            if (((short)(fElMessagePart.fOptions & 8)) == 8) {
                throw e;
            }
        }
        return result;
    }

    public void setDecodedPart(TElMessagePart value) {
        fDecodedPart = value;
    }

    @Override
    public void Destroy() {
        // The decoded part is owned by this handler. It is freed and the field is left null before
        // the base teardown runs.
        Object[] decodedPartRef = {fDecodedPart};
        SBUtils.freeAndNil(decodedPartRef);
        fDecodedPart = (TElMessagePart)decodedPartRef[0];
        super.Destroy();
    }

    public TElMessagePartHandler clone_2() {
        // The copy has no owner and carries none of this handler's state.
        return new TElMessagePartHandler(null);
    }

    /**
     * Owned by the handler and freed in Destroy.
     */
    protected TElMessagePart fDecodedPart;

    /**
     * The part being handled; its charsets, options and activation flag drive decoding.
     */
    protected TElMessagePart fElMessagePart;

    protected boolean fIsError;

    /**
     * Last onParse result, or the code taken from a caught EObnoRixError.
     */
    protected int fResultCode;

    protected int fErrorCode;

    protected String fErrorText;

    public static final class __fpc_virtualclassmethod_pv_t998 extends VirtualClassMethodInvoker {

        public final String invoke() {
            return ((String)this.invokeObjectFunc(new Object[]{}));
        }

        public __fpc_virtualclassmethod_pv_t998(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t998(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t998() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1006 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            // The result is unboxed, so a target that returns null instead of a Boolean raises a
            // NullPointerException here.
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1006(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1006(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1006() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1014 extends VirtualClassMethodInvoker {

        public final boolean invoke(TElMessagePart messagePart, DestructibleObject[] messagePartHandler) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{messagePart, messagePartHandler})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1014(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1014(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1014() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1022 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1022(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1022(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1022() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1030 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1030(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1030(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1030() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1038 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1038(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1038(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1038() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1046 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1046(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1046(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1046() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1054 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1054(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1054(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1054() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1062 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1062(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1062(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1062() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1070 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1070(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1070(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1070() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1078 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1078(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1078(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1078() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1086 extends VirtualClassMethodInvoker {

        public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader header) {
            return ((Boolean)this.invokeObjectFunc(new Object[]{contentType, contentTypeField, header})).booleanValue();
        }

        public __fpc_virtualclassmethod_pv_t1086(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1086(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1086() {
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t1096 extends VirtualClassMethodInvoker {

        public final TElMessagePartHandler invoke(DestructibleObject anowner) {
            return ((TElMessagePartHandler)this.invokeObjectFunc(new Object[]{anowner}));
        }

        public __fpc_virtualclassmethod_pv_t1096(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t1096(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1096() {
        }
    }
}
