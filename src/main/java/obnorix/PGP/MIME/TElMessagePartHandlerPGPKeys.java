/*
 * Handles MIME parts of type application/pgp-keys. When parsing, it copies the part's body bytes
 * into a memory stream and loads them into a PGP keyring. When assembling, it writes the keyring
 * back as the body under a rewritten Content-Type line. The keyring FKeys and the error bit set
 * FErrors are the shared state: onParse and onAssemble set bits, and setError turns the bits into
 * text. The static queries come in pairs: the plain version defers to TElMessagePartHandler, and
 * the __fpcvirtualclassmethod__ version gives this class's own answer, such as its description or
 * accepted content type.
 */
package obnorix.PGP.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElCustomMemoryMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;
import obnorix.PGP.TElPGPKeyring;

public class TElMessagePartHandlerPGPKeys extends TElMessagePartHandler
{
    /**
     * Holds error bits. Bit 2 (pkeKeysPartNotFound) is set when decodeKeys fails during parsing,
     * and bit 4 (pkeNoPublicKeys) is set when assembling with an empty keyring. The field is reset
     * by clear.
     */
    protected int FErrors;
    /**
     * This keyring is created in the constructor, emptied by clear, exported into clones and freed
     * in Destroy.
     */
    protected TElPGPKeyring FKeys;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElMessagePartHandlerPGPKeys(DestructibleObject owner)
    {
        super(owner);
        // The no-argument constructor does not run this line, so FKeys stays null for handlers
        // built that way.
        FKeys = new TElPGPKeyring(null);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class.
    public static TElMessagePartHandlerPGPKeys create(Class classType, DestructibleObject owner)
    {
        // A temporary invoker is built for the named method with parameter types (Class,
        // DestructibleObject), and its state is deep-copied into call. call then runs it with only
        // owner as the argument.
        ClassMethodCall248 call = new ClassMethodCall248();
        new ClassMethodCall248(classType, "create__fpcvirtualclassmethod__", new Class[] {
            Class.class, DestructibleObject.class
        }).fpcDeepCopy(call);
        return call.invoke(owner);
    }

    public static TElMessagePartHandlerPGPKeys create__fpcvirtualclassmethod__(Class classType, DestructibleObject owner)
    {
        return new TElMessagePartHandlerPGPKeys(owner);
    }

    public static boolean isSupportedThisBody(Class classType, TElMessagePart MessagePart, DestructibleObject[] Options)
    {
        // Options is a one-element in/out array. Its element is copied into a fresh array for the
        // base call, and whatever the base leaves there is written back. The array must be
        // non-null with at least one element.
        DestructibleObject[] RBOptions1 = new DestructibleObject[] { Options[0] };
        boolean Result = TElMessagePartHandler.isSupportedThisBody(classType, MessagePart, RBOptions1);
        Options[0] = RBOptions1[0];
        return Result;
    }

    public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class classType, TElMessagePart MessagePart, DestructibleObject[] Options)
    {
        DestructibleObject[] RBOptions1 = new DestructibleObject[] { Options[0] };
        boolean Result = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(classType, MessagePart, RBOptions1);
        Options[0] = RBOptions1[0];
        return Result;
    }

    public TElMessagePartHandlerPGPKeys()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static String getDescription(Class classType)
    {
        return TElMessagePartHandler.getDescription(classType);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class classType)
    {
        // This handler's own description, reached through the class method variant.
        return "PGP/Keys";
    }

    public static boolean isAttachment(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isAttachment(classType, ContentType, ContentID, Headers);
    }

    public static boolean isAttachment__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    public static boolean isAudio(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isAudio(classType, ContentType, ContentID, Headers);
    }

    public static boolean isAudio__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    public static boolean isImage(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isImage(classType, ContentType, ContentID, Headers);
    }

    public static boolean isImage__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    public static boolean isInline(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isInline(classType, ContentType, ContentID, Headers);
    }

    public static boolean isInline__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    public static boolean isMessage(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isMessage(classType, ContentType, ContentID, Headers);
    }

    public static boolean isMessage__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    public static boolean isMultipart(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isMultipart(classType, ContentType, ContentID, Headers);
    }

    public static boolean isMultipart__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        // A key part is never reported as multipart, and it is also reported as neither text nor
        // plain text.
        return false;
    }

    public static boolean isSupportedThisContentType(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isSupportedThisContentType(classType, ContentType, ContentID, Headers);
    }

    public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        // Accepts only the content type application/pgp-keys, as compared by SBMIME.wideSameText.
        return SBMIME.wideSameText(ContentType, "application/pgp-keys");
    }

    public static boolean isText(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isText(classType, ContentType, ContentID, Headers);
    }

    public static boolean isTextPlain(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isTextPlain(classType, ContentType, ContentID, Headers);
    }

    public static boolean isTextPlain__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return false;
    }

    public static boolean isText__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return false;
    }

    public static boolean isVideo(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isVideo(classType, ContentType, ContentID, Headers);
    }

    public static boolean isVideo__fpcvirtualclassmethod__(Class classType, String ContentType, TElMessageHeaderField ContentID, TElMessageHeader Headers)
    {
        return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(classType, ContentType, ContentID, Headers);
    }

    @Override
    public void Destroy()
    {
        // FKeys is passed to freeAndNil in a one-element array, and the slot is read back so the
        // field takes whatever the helper leaves there. The keyring is released before the base
        // class is destroyed.
        Object[] keys = new Object[] {
            FKeys
        };
        SBUtils.freeAndNil(keys);
        FKeys = (TElPGPKeyring)keys[0];
        super.Destroy();
    }

    @Override
    public void clear()
    {
        // The same keyring object is kept and emptied rather than replaced, so references from
        // getKeys stay attached to this handler.
        super.clear();
        FErrors = 0;
        FKeys.clear();
    }

    @Override
    public TElMessagePartHandler clone_2()
    {
        // The clone gets a null owner and its own keyring, filled by exportTo. Only FErrors and
        // the keys are copied here.
        TElMessagePartHandlerPGPKeys result = new TElMessagePartHandlerPGPKeys(null);
        result.FErrors = FErrors;
        FKeys.exportTo(result.FKeys);
        return result;
    }

    public final boolean decodeKeys()
    {
        // Returns false without touching the keyring if the part is multipart, has no Content-Type
        // field, or its value is not application/pgp-keys. fElMessagePart must be set before this
        // is called.
        TElMessageHeaderField ContentTypeField = fElMessagePart.getHeader().getField("Content-Type", 0);
        if (fElMessagePart.isMultipart() || ContentTypeField == null || !SBMIME.wideSameText(ContentTypeField.getValue(), "application/pgp-keys"))
            return false;
        TElCustomMemoryMIMEStream MemoryStream = new TAnsiStringMIMEStream();
        try
        {
            // The source is moved to the body start and exactly getBodyLen bytes are copied. The
            // memory stream is rewound to 0 so that load reads from the start rather than from the
            // end of the copied data.
            fElMessagePart.getStream().setPosition(fElMessagePart.getStreamPosBegin());
            SBMIMEStream.writeStreamToStream(fElMessagePart.getStream(), MemoryStream, fElMessagePart.getBodyLen());
            MemoryStream.setPosition(0L);
            FKeys.load(MemoryStream, null, true);
        }
        finally
        {
            // The memory stream is freed even when load throws. In that case the exception
            // propagates and fDecodedPart is not updated.
            Object[] streams = new Object[] {
                MemoryStream
            };
            SBUtils.freeAndNil(streams);
            MemoryStream = (TAnsiStringMIMEStream)streams[0];
        }
        // The part is recorded as decoded only after the load has finished.
        fDecodedPart = fElMessagePart;
        return true;
    }

    public TElPGPKeyring getKeys()
    {
        return FKeys;
    }

    @Override
    public int onAssemble(TAnsiStringMIMEStream output, String eventType, TElHeaderEncoding HeaderEncoding, String iconv, String oconv, TElOnAssembleState state, int itemIndex, String eventArg, TSBBoolean processed, TSBBoolean noFurtherProcessing)
    {
        // This check comes first for every state. An empty keyring sets bit 4 and returns 9 before
        // processed is touched.
        if (FKeys.getPublicCount() == 0)
        {
            FErrors |= 4;
            return 9;
        }
        // processed starts each call as false and becomes true only in the header-field branch
        // below.
        TSBBoolean.assign(false).fpcDeepCopy(processed);
        // Returns 0 when noFurtherProcessing is set in state 1, so in that case neither the keys
        // nor the trailing CRLF are written.
        if (TSBBoolean.assign(noFurtherProcessing) && state.fpcOrdinal() == 1 ||
            state.fpcOrdinal() != 0 && FKeys.getPublicCount() == 0)
            return 0;
        switch (state.fpcOrdinal())
        {
            case 0:
                // State 0 guarantees that a Content-Type field exists, adding one with the value
                // "dummy" if needed, so that state 8 meets that field.
                if (fElMessagePart.getHeader().getField("Content-Type", 0) == null)
                    fElMessagePart.getHeader().setField("Content-Type", "dummy", 0, false);
                break;
            case 1:
                // The keys are saved only when neither flag is set, but the CRLF after the body is
                // written in every case that reaches this branch.
                if (!TSBBoolean.or(processed, noFurtherProcessing))
                    FKeys.save(output, null, true);
                SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), output, 0L, -1L);
                break;
            case 8:
                // State 8 is called for each header field by index. When the field is
                // Content-Type, a fixed application/pgp-keys line is written whatever the field's
                // value (for example "dummy"), and processed is set to true.
                TElMessageHeaderField Field = fElMessagePart.getHeader().getField(itemIndex);
                if (Field != null && SBMIME.wideSameText(Field.getName(), "Content-Type"))
                {
                    TSBBoolean.assign(true).fpcDeepCopy(processed);
                    byte[] buffer = SBUtils.bytesOfString("Content-Type: application/pgp-keys\r\n");
                    SBMIMEStream.writeStringToStream(buffer, output, 0L, -1L);
                    // The buffer is wrapped in a one-element array only so it can be released
                    // after it has been written.
                    byte[][] buffers = new byte[1][];
                    ArrayHelper.initByteArrays(buffers, 0);
                    buffers[0] = buffer;
                    SBUtils.releaseArray(buffers);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int onParse(TElStream input, String eventType, String iconv, String oconv, short unknownMIMEOptions, boolean decodeNonMIMEData, boolean sendParsingErrors, boolean closingEvent, TElOnParseState state, int itemIndex, TSBBoolean processed, TSBBoolean noFurtherProcessing)
    {
        // Keys are decoded in state 15 unless processed and noFurtherProcessing are both set. A
        // failed decode sets bit 2 and returns 9. A successful decode returns 1 if error bits were
        // already set, or 0 otherwise.
        if (state.fpcOrdinal() == 15 && !(TSBBoolean.and(processed, noFurtherProcessing)))
            if (!decodeKeys())
            {
                FErrors |= 2;
                return 9;
            } else
                if (FErrors != 0)
                    return 1;
        return 0;
    }

    @Override
    public void setError()
    {
        // The text is rebuilt from empty on each call, so repeated calls do not accumulate
        // messages.
        fErrorText = "";
        // Walks the error flags 4, 3, 2, 1 and appends the text of each one set.
        for (int I = 5; ; I--)
        {
            // The test passes when every bit of I-1 is set in FErrors. For example, with FErrors =
            // 6, the value 4 matches (6&4=4), 3 fails (6&3=2), 2 matches and 1 fails, giving the
            // text " No public keys. Keys not found.". The value 3 can match but has no case, so
            // it adds nothing.
            if ((I - 1) == (FErrors & (I - 1)) && (I - 1) >= 1)
            {
                String[] text;
                switch (I - 1)
                {
                    case 1:
                        text = new String[1];
                        ArrayHelper.initStrings(text, 0);
                        // text[0] is first set to the current text, then the concatenation is
                        // stored back into text[0] and copied into fErrorText.
                        ArrayHelper.concat(text[0] = fErrorText, " Unknown error.", text);
                        fErrorText = text[0];
                        break;

                    case 2:
                        text = new String[1];
                        ArrayHelper.initStrings(text, 0);
                        ArrayHelper.concat(text[0] = fErrorText, " Keys not found.", text);
                        fErrorText = text[0];
                        break;

                    case 4:
                        text = new String[1];
                        ArrayHelper.initStrings(text, 0);
                        ArrayHelper.concat(text[0] = fErrorText, " No public keys.", text);
                        fErrorText = text[0];
                        break;

                    default:
                        break;
                }
            }
            // The loop ends once the flag value 1 has been checked, after four passes.
            if ((I - 1) <= 1)
                return;
        }
    }

    /**
     * Wraps the class method invoker so that the object returned by the call is cast to
     * TElMessagePartHandlerPGPKeys.
     */
    public static final class ClassMethodCall248 extends VirtualClassMethodInvoker
    {
        public ClassMethodCall248(MethodRecord method)
        {
            super(method);
        }

        public final TElMessagePartHandlerPGPKeys invoke(DestructibleObject owner)
        {
            return (TElMessagePartHandlerPGPKeys)invokeObjectFunc(new Object[] {
                owner
            });
        }

        /**
         * create uses this constructor with the class object as the target.
         */
        public ClassMethodCall248(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public ClassMethodCall248()
        {
        }
    }

}
