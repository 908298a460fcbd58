/*
 * Models one MIME body part: a header plus a body that lives as a start position and length in a
 * source stream, as cached decoded bytes in FData, or in a separate data stream. internalParse
 * records the body window, using findBoundaryValue to find where the body ends, then lets
 * registered handlers claim the body and decodes it through getConvertedData. getData and
 * getDataSize can later decode from that same window when nothing is cached. internalAssemble
 * writes the header and then the body into a temporary buffer through assembleHeader and
 * assembleBody, and writes the header again when the body step changes the transfer encoding or
 * charset. The fOptions bits decide which of the stream, the decoded bytes and the size survive
 * these calls, and attached handlers get before and after callbacks during both parsing and
 * assembly, where they can stop the work.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

public class TElMessagePart extends TSBBaseObject {
   /**
    * Fallback body charset. getConvertedData uses it when the Content-Type header has no charset
    * parameter or is told to ignore it; us-ascii is used when this is empty too.
    */
   protected String fBodyCharset;
   /**
    * Set from internalParse's arguments and reset by clear; no code shown here reads it.
    */
   protected boolean fIgnoreHeaderNativeCharset;
   /**
    * When true, getConvertedData skips the charset parameter of Content-Type and goes straight to
    * fBodyCharset or us-ascii.
    */
   protected boolean fIgnoreBodyNativeCharset;
   /**
    * First non-zero status seen. Later decode calls write it only while it is still 0, so an
    * earlier failure code is never overwritten.
    */
   protected int fParsingResult = 0;
   protected String fHeaderCharset;
   protected TElMessageHeader fHeader = new TElMessageHeader();
   /**
    * Source stream that fStreamPosBegin and fBodyLen point into. Whether clear frees it depends on
    * FDisposeStream, and parsing drops it unless option bit 1 is set.
    */
   protected TElStream fStream = null;
   /**
    * Offset of the body in fStream; -1 means no window is recorded.
    */
   protected int fStreamPosBegin = -1;
   /**
    * Length in bytes of the raw, still-encoded body window; -1 when unknown.
    */
   protected int fBodyLen = -1;
   /**
    * Bit flags. 1 keeps fStream, 2 keeps decoded FData, 4 keeps or measures FDataSize, 8 turns
    * swallowed errors into exceptions, and 16 keeps the body raw (delayed) during parsing.
    */
   protected short fOptions = 0;
   /**
    * Decoded size, or -1 for unknown, which makes getDataSize measure it by decoding. A value of 0
    * makes both internalGetData versions return empty without decoding.
    */
   protected int FDataSize = -1;
   /**
    * Cached body bytes. They are decoded bytes except in delayed mode, where they are the raw
    * encoded bytes.
    */
   protected byte[] FData = new byte[0];
   /**
    * True while FData holds raw, not-yet-decoded bytes. A decode without RawOnly in
    * getConvertedData clears it.
    */
   protected boolean fDelayedData;
   /**
    * Reset by clear and copied by copyParam; not otherwise used here.
    */
   protected int fConvertResult;
   protected TElMessage fMessage;
   protected TElMessagePart fParent;
   /**
    * Ownership flag for fStream. clear and copyParam free the stream only when it is true.
    */
   protected boolean FDisposeStream;
   protected TElMessagePartHandler fMessagePartHandler;
   protected boolean fIsActivatedMessagePartHandler;
   /**
    * External body source set by setData(stream, size, false). internalGetData and assembleBody
    * read the body from it instead of FData.
    */
   protected TElStream fDataStream = null;
   /**
    * Ownership flag for fDataStream. clear frees the stream only when it is true; otherwise the
    * reference stays.
    */
   protected boolean FDisposeDataStream;
   /**
    * Handler picked per body by getMessageHandlerForBody during internalParse. It gets
    * pstBodyBefore during parsing and astBodyAfter during assembly.
    */
   protected TElMessagePartHandler fMessageBodyPartHandler;
   /**
    * Receives the Content-Transfer-Encoding value that getConvertedData read during internalParse.
    */
   protected String fDataEncoding;

   static {
      // Runs the typed-constant initialiser once when the class loads; the helper below has an
      // empty body.
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Frees the installed body handler first, then installs value and points its fElMessagePart
    * back at this part. A null value leaves the part with no body handler. The old reference
    * passes through a one-element array so freeAndNil can replace it, and the field takes whatever
    * freeAndNil leaves there.
    */
   public final void setMessageBodyPartHandler(TElMessagePartHandler value) {
      Object[] oldHandler = new Object[]{this.fMessageBodyPartHandler};
      SBUtils.freeAndNil(oldHandler);
      this.fMessageBodyPartHandler = (TElMessagePartHandler)oldHandler[0];
      if (value != null) {
         this.fMessageBodyPartHandler = value;
         value.fElMessagePart = this;
      }

   }

   /**
    * Same replace-and-link scheme as setMessageBodyPartHandler, but for the handler that gets the
    * before and after callbacks of parsing and assembly. The constructors call it with null so a
    * part starts with no handler.
    */
   public final void setMessagePartHandler(TElMessagePartHandler value) {
      Object[] oldHandler = new Object[]{this.fMessagePartHandler};
      SBUtils.freeAndNil(oldHandler);
      this.fMessagePartHandler = (TElMessagePartHandler)oldHandler[0];
      if (value != null) {
         this.fMessagePartHandler = value;
         value.fElMessagePart = this;
      }

   }

   public TElMessagePartHandler getMessageBodyPartHandler() {
      return this.fMessageBodyPartHandler;
   }

   public TElMessagePartHandler getMessagePartHandler() {
      return this.fMessagePartHandler;
   }

   public void setText(String value) {
   }

   public boolean getDisposeStream() {
      return this.FDisposeStream;
   }

   public void setDisposeStream(boolean value) {
      this.FDisposeStream = value;
   }

   public TElMessage getParentMessage() {
      return this.fMessage;
   }

   public short getOptions() {
      return this.fOptions;
   }

   /**
    * Turning a bit off drops the matching cached state at once. Bit 1 clears the fStream reference
    * without freeing it, bit 2 empties FData and bit 4 resets FDataSize to unknown. Example:
    * setOptions(3) keeps the stream and the bytes but sets the size back to -1.
    */
   public void setOptions(short value) {
      this.fOptions = value;
      if ((short)(this.fOptions & 1) == 0) {
         this.fStream = null;
      }

      if ((short)(this.fOptions & 2) == 0) {
         this.FData = new byte[0];
      }

      if ((short)(this.fOptions & 4) == 0) {
         this.FDataSize = -1;
      }

   }

   public TElStream getStream() {
      return this.fStream;
   }

   public int getStreamPosBegin() {
      return this.fStreamPosBegin;
   }

   public int getBodyLen() {
      return this.fBodyLen;
   }

   public void setDataSize(int value) {
      this.FDataSize = value;
   }

   /**
    * Decodes or fetches the body through getData(TByteArrayConst, TSBInteger) and returns the
    * bytes; the status code is dropped.
    */
   public final byte[] getDataPrp() {
      TByteArrayConst data = new TByteArrayConst();
      TSBInteger size = new TSBInteger();
      TSBInteger.assign(0).fpcDeepCopy(size);
      this.getData(data, size);
      return TByteArrayConst.assign_2(data);
   }

   /**
    * Returns the decoded size from getDataSize, which may decode the whole body to count it; the
    * status code is dropped.
    */
   public final int getDataSizePrp() {
      TSBInteger size = new TSBInteger();
      this.getDataSize(size);
      return TSBInteger.assign(size);
   }

   /**
    * A null array counts as length 0, which ends up as empty data of size 0.
    */
   public final void setDataPrp(byte[] value) {
      this.setData(value, 0, value != null ? value.length : 0);
   }

   public final byte[] getData() {
      return this.getDataPrp();
   }

   public final int getDataSize() {
      return this.getDataSizePrp();
   }

   public TElStream getDataStream() {
      return this.fDataStream;
   }

   public void setDataStream(TElStream value) {
      this.fDataStream = value;
   }

   public boolean getDisposeDataStream() {
      return this.FDisposeDataStream;
   }

   public void setDisposeDataStream(boolean value) {
      this.FDisposeDataStream = value;
   }

   public String getHeaderCharset() {
      return this.fHeaderCharset;
   }

   public boolean getIsActivatedMessagePartHandler() {
      return this.fIsActivatedMessagePartHandler;
   }

   /**
    * Looks up the static create__fpcvirtualclassmethod__(Class) on itemClass by name and parameter
    * types and invokes it, so the class passed in decides which part type is built.
    */
   public static TElMessagePart create(Class itemClass) {
      __fpc_virtualclassmethod_pv_t750 invoker = new __fpc_virtualclassmethod_pv_t750();
      (new __fpc_virtualclassmethod_pv_t750(itemClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
      return invoker.invoke();
   }

   /**
    * Factory that create(Class) finds when itemClass is this class; it ignores itemClass and
    * builds a plain part.
    */
   public static TElMessagePart create__fpcvirtualclassmethod__(Class itemClass) {
      return new TElMessagePart();
   }

   /**
    * Same lookup as create(Class), using the three-argument factory so message and parent reach
    * the new part's constructor.
    */
   public static TElMessagePart create(Class itemClass, TElMessage message, TElMessagePart parent) {
      __fpc_virtualclassmethod_pv_t760 invoker = new __fpc_virtualclassmethod_pv_t760();
      (new __fpc_virtualclassmethod_pv_t760(itemClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElMessage.class, TElMessagePart.class})).fpcDeepCopy(invoker);
      return invoker.invoke(message, parent);
   }

   public static TElMessagePart create__fpcvirtualclassmethod__(Class itemClass, TElMessage message, TElMessagePart parent) {
      return new TElMessagePart(message, parent);
   }

   /**
    * clear runs first so owned streams are freed while their references still exist. Then both
    * handlers, the header and the FData array are released before the base destructor runs.
    */
   @Override
   public void Destroy() {
      this.clear();
      Object[] partHandler = new Object[]{this.fMessagePartHandler};
      SBUtils.freeAndNil(partHandler);
      this.fMessagePartHandler = (TElMessagePartHandler)partHandler[0];
      Object[] bodyHandler = new Object[]{this.fMessageBodyPartHandler};
      SBUtils.freeAndNil(bodyHandler);
      this.fMessageBodyPartHandler = (TElMessagePartHandler)bodyHandler[0];
      Object[] header = new Object[]{this.fHeader};
      SBUtils.freeAndNil(header);
      this.fHeader = (TElMessageHeader)header[0];
      byte[][] data = new byte[][]{this.FData};
      SBUtils.releaseArray(data);
      this.FData = data[0];
      super.Destroy();
   }

   /**
    * Copies extended option bits of the message into the header. Bit 2 allows long header lines
    * and bit 4 turns on combining of parameters. Nothing is changed when msg or the header is
    * null.
    */
   public final void initMessageAndParent(TElMessage msg, TElMessagePart parent) {
      this.fMessage = msg;
      this.fParent = parent;
      if (msg != null && this.fHeader != null) {
         this.fHeader.setAllowLongLines((short)(msg.FExtendedOptions & 2) == 2);
         this.fHeader.setCombineParameters((short)(this.fMessage.FExtendedOptions & 4) == 4);
      }

   }

   /**
    * Returns null when copyParam fails, for example when cloning the header gives null; the
    * half-built copy is freed first.
    */
   public TElMessagePart clone_2() {
      TElMessagePart copy = new TElMessagePart(this.fMessage, this.fParent);
      if (!this.copyParam(copy)) {
         Object[] copyRef = new Object[]{copy};
         SBUtils.freeAndNil(copyRef);
         copy = (TElMessagePart)copyRef[0];
      }

      return copy;
   }

   /**
    * Gives destinationPart a cloned header and this part's body state. The stream, the FData array
    * and the window are shared by reference, not duplicated, while both handlers are cloned and
    * pointed back at the destination. Returns false for a null destination or when the header
    * clone is null. The destination's FDisposeStream flag is left as it was.
    */
   public final boolean copyParam(TElMessagePart destinationPart) {
      if (destinationPart != null) {
         TElMessageHeader oldHeader = destinationPart.fHeader;
         destinationPart.fHeader = null;
         Object[] oldHeaderRef = new Object[]{oldHeader};
         SBUtils.freeAndNil(oldHeaderRef);
         // When this part has no header, the destination's header stays null and copying
         // continues; otherwise a failed clone makes the method return false.
         if (this.fHeader == null || (destinationPart.fHeader = this.fHeader.clone_2()) != null) {
            // The destination's current stream is freed only when the destination owns it; after
            // that it points at this part's stream.
            if (destinationPart.FDisposeStream) {
               TElStream oldStream = destinationPart.fStream;
               destinationPart.fStream = null;
               Object[] oldStreamRef = new Object[]{oldStream};
               SBUtils.freeAndNil(oldStreamRef);
            }

            destinationPart.fStream = this.fStream;
            destinationPart.fStreamPosBegin = this.fStreamPosBegin;
            destinationPart.fBodyLen = this.fBodyLen;
            destinationPart.FDataSize = this.FDataSize;
            destinationPart.FData = this.FData;
            destinationPart.fDelayedData = this.fDelayedData;
            destinationPart.fOptions = this.fOptions;
            destinationPart.fConvertResult = this.fConvertResult;
            destinationPart.fParsingResult = this.fParsingResult;
            if (this.fMessagePartHandler != null) {
               destinationPart.fMessagePartHandler = this.fMessagePartHandler.clone_2();
               destinationPart.fMessagePartHandler.fElMessagePart = destinationPart;
            }

            if (this.fMessageBodyPartHandler != null) {
               destinationPart.fMessageBodyPartHandler = this.fMessageBodyPartHandler.clone_2();
               destinationPart.fMessageBodyPartHandler.fElMessagePart = destinationPart;
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Puts the part back into the unparsed state: no window, unknown size, empty data and options
    * 0.
    */
   public void clear() {
      this.fConvertResult = 0;
      if (this.fHeader != null) {
         this.fHeader.clear();
      }

      // fStream is freed only when owned, but the reference is dropped either way and ownership is
      // reset to false.
      if (this.FDisposeStream) {
         Object[] streamRef = new Object[]{this.fStream};
         SBUtils.freeAndNil(streamRef);
         this.fStream = (TElStream)streamRef[0];
      }

      this.fStream = null;
      this.FDisposeStream = false;
      this.fStreamPosBegin = -1;
      this.fBodyLen = -1;
      this.fOptions = 0;
      this.FDataSize = -1;
      this.FData = new byte[0];
      this.fParsingResult = 0;
      // fDataStream is freed only when owned; a stream that is not owned keeps its reference
      // across clear.
      if (this.FDisposeDataStream) {
         Object[] dataStreamRef = new Object[]{this.fDataStream};
         SBUtils.freeAndNil(dataStreamRef);
         this.fDataStream = (TElStream)dataStreamRef[0];
      }

      this.fHeaderCharset = SBStrUtils.EmptyString;
      this.fBodyCharset = SBStrUtils.EmptyString;
      this.fIgnoreHeaderNativeCharset = false;
      this.fIgnoreBodyNativeCharset = false;
   }

   /**
    * Chooses the part class for a parsed header and attaches any registered handler that claims
    * the Content-Type. Returns null instead of throwing when creation fails, unless the default
    * exception handler or option bit 8 on the parent or the message asks for the exception.
    */
   public static TElMessagePart createPartForHeader(TElMessageHeader header, TElMessage message, TElMessagePart parent) {
      try {
         TElMessagePart result = null;
         TElMessagePartHandler handler = null;

         try {
            TElMessageHeaderField cellField = header.getField(SBMIME.cwsContentType, 0);
            // Without a Content-Type field the choice follows the message's default content type,
            // or cwsDefaultContentType when there is no message. An attachment header always gets
            // a plain TElMessagePart here.
            if (cellField == null) {
               String defaultContentType = message == null ? SBMIME.cwsDefaultContentType : message.FDefaultContentType;
               if (SBMIME.isAttachmentHeader(header)) {
                  result = new TElMessagePart(message, parent);
               } else if (SBMIME.wideSameText(defaultContentType, SBMIME.cwsTextPlain)) {
                  result = new TElPlainTextPart(message, parent);
               } else if (!SBMIME.wideSameText(defaultContentType, SBMIME.cwsTextXml) && !SBMIME.wideSameText(defaultContentType, SBMIME.cwsApplicationXml) && !SBMIME.wideSameText(defaultContentType, SBMIME.cwsTextExternalXml) && !SBMIME.wideSameText(defaultContentType, SBMIME.cwsApplicationExternalXml)) {
                  result = new TElMessagePart(message, parent);
               } else {
                  result = new TElXmlPart(message, parent);
               }
            } else {
               // The first registered handler class that accepts the content type wins, and an
               // instance is created at once. Its own answers then decide between a multipart
               // list, a plain-text part and a generic part.
               String contentType = cellField.getValue();
               Class handlerClass = null;
               int lastIndex = SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1;

               for(int index = 0; index <= lastIndex; ++index) {
                  Class candidate = SBMIME.RegisteredMessagePartHandlers.getHandlerClass(index);
                  if (TElMessagePartHandler.isSupportedThisContentType(candidate, contentType, cellField, header)) {
                     handlerClass = candidate;
                     handler = TElMessagePartHandler.create(candidate, null);
                     break;
                  }
               }

               if (handlerClass != null) {
                  if (TElMessagePartHandler.isMultipart(handlerClass, contentType, cellField, header)) {
                     result = new TElMultiPartList(message, parent);
                  } else if (!TElMessagePartHandler.isTextPlain(handlerClass, contentType, cellField, header) || SBMIME.isAttachmentHeader(header)) {
                     result = new TElMessagePart(message, parent);
                  } else {
                     result = new TElPlainTextPart(message, parent);
                  }

                  handler.fElMessagePart = result;
               }

               // No handler matched, so the choice falls back to the major type. Example: a
               // multipart Content-Type whose header has no boundary parameter becomes a generic
               // TElMessagePart, because without a boundary the children cannot be split.
               if (result == null) {
                  String typePart = SBMIME.getContentTypePart(cellField.getValue());
                  if (SBMIME.wideSameText(typePart, SBMIME.cwsMultipart)) {
                     String boundary = SBMIME.getBoundaryFromHeader(header);
                     if (boundary == null || boundary.length() == 0) {
                        result = new TElMessagePart(message, parent);
                     } else {
                        result = new TElMultiPartList(message, parent);
                     }
                  } else if (SBMIME.isAttachmentHeader(header)) {
                     result = new TElMessagePart(message, parent);
                  } else if (!SBMIME.wideSameText(cellField.getValue(), SBMIME.cwsTextXml) && !SBMIME.wideSameText(cellField.getValue(), SBMIME.cwsApplicationXml) && !SBMIME.wideSameText(cellField.getValue(), SBMIME.cwsTextExternalXml) && !SBMIME.wideSameText(cellField.getValue(), SBMIME.cwsApplicationExternalXml)) {
                     if (SBMIME.wideSameText(typePart, SBMIME.cwsText)) {
                        result = new TElPlainTextPart(message, parent);
                     } else {
                        result = new TElMessagePart(message, parent);
                     }
                  } else {
                     result = new TElXmlPart(message, parent);
                  }
               }

               if (handler != null) {
                  // ownership of the handler passes to the new part
                  result.fMessagePartHandler = handler;
                  handler = null;
               }
            }

            return result;
         } catch (Exception e) {
            // A true answer from defaultExceptionHandler rethrows at once; otherwise the handler
            // is freed and option bit 8 on the parent or the message decides whether to rethrow or
            // return null.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
               throw e;
            }

            Object[] handlerRef = new Object[]{handler};
            SBUtils.freeAndNil(handlerRef);
            handler = (TElMessagePartHandler)handlerRef[0];
            if (parent != null && (short)(parent.fOptions & 8) == 8) {
               throw e;
            }

            if (message != null && (short)(message.fOptions & 8) == 8) {
               throw e;
            }

            return null;
         }
      } catch (Throwable undeclared$) {
         // Passes any Throwable through unchanged; rethrow$ lets a checked exception leave without
         // a throws clause.
         throw rethrow$(undeclared$);
      }
   }

   /**
    * Text form of getData: clears value, then fills it from internalGetData with a throwaway
    * charset holder and no 7-bit check.
    */
   public int getData(TSBString value) {
      TSBString.assign("").fpcDeepCopy(value);
      String[] text = new String[]{value.value};
      int result = this.internalGetData(text, new String[]{""}, false);
      value.value = text[0];
      return result;
   }

   /**
    * Byte form of getData. Copies the holder contents into one-element arrays, calls
    * internalGetData and writes the results back.
    */
   public int getData(TByteArrayConst data, TSBInteger size) {
      byte[][] dataRef = new byte[][]{data.Data};
      int[] sizeRef = new int[]{size.value};
      int result = this.internalGetData(dataRef, sizeRef, new String[]{""}, false);
      data.Data = dataRef[0];
      size.value = sizeRef[0];
      return result;
   }

   /**
    * Returns the decoded size in size and fParsingResult as status. When the size is unknown or
    * the bytes are still raw, the whole body is decoded into a TNullMIMEStream and only its length
    * is kept.
    */
   public int getDataSize(TSBInteger size) {
      int dataSize = this.FDataSize;
      int converted = 0;
      if (dataSize < 0 || this.fDelayedData) {
         // decode into a null stream only to measure the decoded size
         TNullMIMEStream nullStream = new TNullMIMEStream(0L);
         TElStream source = null;
         boolean delayed = this.fDelayedData;

         try {
            // The source is the recorded stream window, or a temporary memory stream filled from
            // FData when no stream is kept.
            source = this.fStream;
            if (source == null) {
               source = new TElMemoryMIMEStream();
               SBStreams.streamWrite(source, this.FData);
            }

            // The decoded output is thrown away; only the byte count that the null stream reports
            // is kept in FDataSize.
            converted = this.getConvertedData(this.fHeader, source, this.fStreamPosBegin, this.fBodyLen, nullStream, new String[]{""}, new String[]{""}, false, false, false);
            this.FDataSize = (int)nullStream.getSize();
            TSBInteger.assign(this.FDataSize).fpcDeepCopy(size);
         } finally {
            Object[] nullStreamRef = new Object[]{nullStream};
            SBUtils.freeAndNil(nullStreamRef);
            // getConvertedData clears fDelayedData when it decodes, so the previous value is
            // restored; measuring must not change whether FData is raw.
            this.fDelayedData = delayed;
            // The source is freed only when it was the temporary memory stream built above, never
            // the part's own fStream.
            if (this.fStream == null) {
               Object[] sourceRef = new Object[]{source};
               SBUtils.freeAndNil(sourceRef);
            }

         }
      } else {
         TSBInteger.assign(dataSize).fpcDeepCopy(size);
      }

      // The conversion status is stored only if no earlier status exists; a known size leaves
      // converted at 0, which changes nothing.
      if (this.fParsingResult == 0) {
         this.fParsingResult = converted;
      }

      return this.fParsingResult;
   }

   /**
    * Fills text[0] with the decoded body and returns fParsingResult. CharSet[0] receives the
    * UTF-16 text that getConvertedData makes for text parts under Check7Bit, or a copy of text[0]
    * when cached bytes are used with Check7Bit.
    */
   public final int internalGetData(String[] text, String[] CharSet, boolean Check7Bit) {
      text[0] = "";
      CharSet[0] = "";
      TElMemoryMIMEStream decoded = null;

      try {
         int converted = 0;
         boolean copyText = Check7Bit;
         // Decoding runs only when the size is not known to be 0 and either no bytes are cached,
         // the cached bytes are raw, or a 7-bit check is asked for on an attachment.
         if (this.FDataSize != 0 && (this.FData == null || this.FData.length == 0 || this.fDelayedData || Check7Bit && this.isAttachment())) {
            decoded = new TElMemoryMIMEStream();
            TElStream source = this.fStream;

            try {
               if (source == null) {
                  source = new TElMemoryMIMEStream();
                  if (this.FData != null && this.FData.length > 0) {
                     SBStreams.streamWrite(source, this.FData);
                  }
               }

               String[] charSetRef = new String[]{CharSet[0]};
               converted = this.getConvertedData(this.fHeader, source, this.fStreamPosBegin, this.fBodyLen, decoded, charSetRef, new String[]{""}, Check7Bit, false, false);
               CharSet[0] = charSetRef[0];
            } finally {
               if (this.fStream == null) {
                  Object[] sourceRef = new Object[]{source};
                  SBUtils.freeAndNil(sourceRef);
               }

            }

            // FData is replaced only when decoding produced bytes; an empty result leaves
            // FDataSize at 0 and the old FData.
            if ((this.FDataSize = (int)decoded.getSize()) > 0) {
               decoded.squeeze();
               this.FData = decoded.getMemory();
            }

            // After a fresh decode, CharSet already holds what getConvertedData put there, so the
            // copy below is skipped.
            copyText = false;
         }

         // The cached bytes are turned into a string with wideStringOf; nothing is produced for
         // size 0 or an empty array.
         if (this.FDataSize > 0 && this.FData != null && this.FData.length > 0) {
            String value = text[0] = SBUtils.wideStringOf(this.FData);
            if (copyText) {
               CharSet[0] = value;
            }
         }

         if (this.fParsingResult == 0) {
            this.fParsingResult = converted;
         }
      } finally {
         Object[] decodedRef = new Object[]{decoded};
         SBUtils.freeAndNil(decodedRef);
         // Without option bit 2 the decoded bytes are not kept, so each later call decodes again.
         if ((short)(this.fOptions & 2) == 0) {
            this.FData = new byte[0];
         }

      }

      return this.fParsingResult;
   }

   /**
    * Returns the body bytes in data[0], their count in size[0] and fParsingResult as status. A
    * known size of 0 returns 0 at once with empty data, whatever fParsingResult holds.
    */
   public final int internalGetData(byte[][] data, int[] size, String[] CharSet, boolean Check7Bit) {
      data[0] = new byte[0];
      size[0] = 0;
      if (this.FDataSize == 0) {
         return 0;
      } else {
         // Decoding from the window or FData happens only when there is no data stream and no
         // usable decoded cache.
         if ((this.FData == null || this.FData.length == 0 || this.fDelayedData) && this.fDataStream == null) {
            TElMemoryMIMEStream decoded = new TElMemoryMIMEStream();

            try {
               TElStream source = this.fStream;
               if (source == null) {
                  source = new TElMemoryMIMEStream();
                  if (this.FData != null && this.FData.length > 0) {
                     SBStreams.streamWrite(source, this.FData);
                  }
               }

               int converted;
               try {
                  String[] charSetRef = new String[]{CharSet[0]};
                  converted = this.getConvertedData(this.fHeader, source, this.fStreamPosBegin, this.fBodyLen, decoded, charSetRef, new String[]{""}, Check7Bit, false, false);
                  CharSet[0] = charSetRef[0];
               } finally {
                  if (this.fStream == null) {
                     Object[] sourceRef = new Object[]{source};
                     SBUtils.freeAndNil(sourceRef);
                  }

               }

               if (this.fParsingResult == 0) {
                  this.fParsingResult = converted;
               }

               // data[0] stays empty when decoding produced nothing; otherwise it and FData point
               // at the decoded stream's memory.
               if ((this.FDataSize = (int)decoded.getSize()) > 0) {
                  decoded.squeeze();
                  this.FData = data[0] = decoded.getMemory();
               }
            } finally {
               Object[] decodedRef = new Object[]{decoded};
               SBUtils.freeAndNil(decodedRef);
            }
         } else if (this.fDataStream == null) {
            data[0] = this.FData;
         } else if (this.fDataStream instanceof TElCustomMemoryMIMEStream) {
            data[0] = ((TElCustomMemoryMIMEStream)this.fDataStream).getMemory();
         } else {
            // Any other data stream is read in full from position 0 into a new array sized to the
            // stream, and is left positioned after what was read.
            data[0] = (byte[])ArrayHelper.resizeArray(data[0], new byte[(int)SBStreams.streamSize(this.fDataStream)], false, true);
            this.fDataStream.setPosition(0L);
            this.fDataStream.read(data[0], 0, (int)SBStreams.streamSize(this.fDataStream));
         }

         byte[] result = data[0];
         // size[0] is the returned array's length, so it can differ from FDataSize.
         size[0] = result != null ? result.length : 0;
         // The cache is dropped after the result has been captured, so data[0] still holds the
         // bytes.
         if ((short)(this.fOptions & 2) == 0) {
            this.FData = new byte[0];
         }

         return this.fParsingResult;
      }
   }

   /**
    * Starts with no handler and with ownership of any data stream given later.
    */
   public TElMessagePart() {
      this.setMessagePartHandler(null);
      this.FDisposeDataStream = true;
   }

   /**
    * Links the part to its message and parent, then sets Content-Type to application/octet-stream.
    * The first call creates the field with octet-stream as default subtype and the second rewrites
    * it with params cleared.
    */
   public TElMessagePart(TElMessage message, TElMessagePart parent) {
      this.setMessagePartHandler(null);
      this.FDisposeDataStream = true;
      this.initMessageAndParent(message, parent);
      this.setContentType(SBMIME.cwsApplication, true);
      this.setContentSubtype(SBMIME.cwsOctetStream, true);
   }

   /**
    * Appends part at the end (index -1) without the flag.
    */
   public final void addPart(TElMessagePart part) {
      this.addPart(part, false, -1);
   }

   /**
    * This part keeps no children, so adding returns null; the list queries further down likewise
    * report none.
    */
   public TElMessagePart addPart(TElMessagePart part, boolean z, int index) {
      return null;
   }

   public String getBodyCharset() {
      return this.fBodyCharset;
   }

   /**
    * The given part is made a child of this one: its fParent becomes this part and it takes this
    * part's message. A null argument changes nothing.
    */
   public final void setParent(TElMessagePart parent) {
      if (parent != null) {
         parent.fParent = this;
         parent.fMessage = this.fMessage;
      }

   }

   public TElMessagePart getParent() {
      return this.fParent;
   }

   /**
    * Major type from the Content-Type value, such as "text" out of "text/plain"; empty when there
    * is no header or field.
    */
   public String getContentType() {
      return SBMIME.getContentTypePart(getContentTypeForPart(this));
   }

   public String getContentSubtype() {
      return SBMIME.getContentSubTypePart(getContentTypeForPart(this));
   }

   /**
    * Same value as getBodyCharset; the charset parameter in the header is read by
    * getCharsetContentTypeField instead.
    */
   public String getCharset() {
      return this.fBodyCharset;
   }

   public void setCharset(String value) {
      this.fBodyCharset = value;
   }

   /**
    * Changes only the major type. A missing field is created with octet-stream as subtype, while
    * an existing field keeps its subtype. Example: value "image" on an existing "text/html" gives
    * "image/html". clearParams acts only on an existing field, and the method needs a non-null
    * header.
    */
   public final void setContentType(String value, boolean clearParams) {
      TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentType, 0);
      String[] joined = new String[]{""};
      if (field == null) {
         ArrayHelper.concat(joined, new String[]{value, "/", SBMIME.cwsOctetStream});
         this.fHeader.setField(SBMIME.cwsContentType, joined[0], 0, false);
      } else {
         ArrayHelper.concat(joined, new String[]{value, "/", this.getContentSubtype()});
         field.setValue(joined[0]);
         if (clearParams) {
            field.clearParams();
         }
      }

   }

   /**
    * Changes only the subtype; a missing field gets application as major type. Example: value
    * "xml" on "text/plain" gives "text/xml". clearParams acts only on an existing field.
    */
   public final void setContentSubtype(String value, boolean clearParams) {
      TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentType, 0);
      String[] joined = new String[]{""};
      if (field == null) {
         ArrayHelper.concat(joined, new String[]{SBMIME.cwsApplication, "/", value});
         this.fHeader.setField(SBMIME.cwsContentType, joined[0], 0, false);
      } else {
         ArrayHelper.concat(joined, new String[]{this.getContentType(), "/", value});
         field.setValue(joined[0]);
         if (clearParams) {
            field.clearParams();
         }
      }

   }

   /**
    * Replaces the charset parameter with the trimmed value. Does nothing when there is no
    * Content-Type field, so no field is created.
    */
   public final void setCharsetContentTypeField(String value) {
      TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentType, 0);
      if (field != null) {
         field.deleteParam(SBMIME.cwsCharset);
         String trimmed = SBStrUtils.stringTrim(value);
         field.addParam(SBMIME.cwsCharset, trimmed);
      }

   }

   /**
    * Charset parameter of Content-Type; an empty string when the header or the field is missing.
    */
   public final String getCharsetContentTypeField() {
      if (this.fHeader != null) {
         TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentType, 0);
         if (field != null) {
            return field.getParamValue(SBMIME.cwsCharset);
         }
      }

      return "";
   }

   public final String getContentDisposition() {
      return this.getFieldValue(SBMIME.cwsContentDisposition);
   }

   public final void setContentDisposition(String value, boolean clearParams) {
      this.setFieldValue(SBMIME.cwsContentDisposition, value, clearParams);
   }

   /**
    * Tries four places in order: the filename parameter of Content-Disposition, the name parameter
    * of Content-Type, the last segment of Content-Location, and then Content-Description. An empty
    * candidate falls through to the next place.
    */
   public final String getFileName() {
      String fileName;
      if (this.fHeader == null) {
         return "";
      } else {
         TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentDisposition, 0);
         if (field != null) {
            fileName = field.getParamValue(SBMIME.cwsFileName);
            if (fileName != null && fileName.length() != 0) {
               return fileName;
            }
         }

         field = this.fHeader.getField(SBMIME.cwsContentType, 0);
         if (field != null) {
            fileName = field.getParamValue(SBMIME.cwsName);
            if (fileName != null && fileName.length() != 0) {
               return fileName;
            }
         }

         field = this.getHeaderContentLocationField();
         if (field != null) {
            fileName = field.getValue();
            if (fileName != null && fileName.length() != 0) {
               // keep only the last path segment of the location, without the query
               int separatorPos = SBStrUtils.widePosLast("/", fileName);
               int backslashPos = SBStrUtils.widePosLast("\\", fileName);
               if (backslashPos > separatorPos) {
                  separatorPos = backslashPos;
               }

               if (separatorPos < 1) {
                  separatorPos = 1;
               }

               // A separator at position 1, or none at all, leaves the name as it is; so does a
               // separator in the last position, since nothing follows it.
               if (separatorPos > 1 && fileName != null && fileName.length() > separatorPos) {
                  fileName = SBStrUtils.stringSubstring(fileName, separatorPos + 1, fileName.length() - separatorPos);
               }

               // A '?' at position 1 is not cut off, so a name that is only a query is kept whole.
               int queryPos = SBStrUtils.widePosEx("?", fileName, 1, -1);
               if (queryPos > 1) {
                  fileName = SBStrUtils.stringSubstring(fileName, 1, queryPos - 1);
               }

               return fileName;
            }
         }

         fileName = this.getContentDescription();
         return fileName;
      }
   }

   /**
    * Stores the name as the filename parameter of Content-Disposition, creating an "attachment"
    * disposition when the field is missing. An empty name with no field makes no change, and
    * nothing happens without a header.
    */
   public final void setFileName(String value) {
      if (this.fHeader != null) {
         TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentDisposition, 0);
         if (field == null) {
            if (SBStrUtils.stringIsEmpty(value)) {
               return;
            }

            field = this.fHeader.setField(SBMIME.cwsContentDisposition, SBMIME.cwsAttachment, 0, false);
         } else {
            field.deleteParam(SBMIME.cwsFileName);
         }

         field.addParam(SBMIME.cwsFileName, value);
      }

   }

   public final String getContentDescription() {
      return this.getFieldValue(SBMIME.cwsContentDescription);
   }

   public final void setContentDescription(String value, boolean clearParams) {
      this.setFieldValue(SBMIME.cwsContentDescription, value, clearParams);
   }

   /**
    * Value of Content-ID with the surrounding brackets removed by deleteParentheses.
    */
   public final String getContentID() {
      String[] contentId = new String[]{this.getFieldValue(SBMIME.cwsContentID)};
      SBMIME.deleteParentheses(contentId);
      return contentId[0];
   }

   /**
    * Wraps the value in angle brackets unless isInParentheses already accepts it. Example: "abc"
    * is stored as "<abc>".
    */
   public final void setContentID(String value, boolean clearParams) {
      String fieldName;
      if (!SBMIME.isInParentheses(value)) {
         fieldName = SBMIME.cwsContentID;
         String[] joined = new String[]{""};
         ArrayHelper.concat(joined, new String[]{"<", value, ">"});
         value = joined[0];
      } else {
         fieldName = SBMIME.cwsContentID;
      }

      this.setFieldValue(fieldName, value, clearParams);
   }

   public final String getContentTransferEncoding() {
      return this.getFieldValue(SBMIME.cwsContentTransferEncoding);
   }

   public final void setContentTransferEncoding(String value, boolean clearParams) {
      this.setFieldValue(SBMIME.cwsContentTransferEncoding, value, clearParams);
   }

   /**
    * This part has no text form, so value is emptied and the status is 0.
    */
   public int getText(TSBString value) {
      TSBString.assign("").fpcDeepCopy(value);
      return 0;
   }

   public final void setData(byte[] value) {
      this.setDataPrp(value);
   }

   /**
    * Takes data from a stream. A negative size means everything from the current position to the
    * end, and option bit 2 is set so the data stays cached. When extractData is false the stream
    * is only referenced through fDataStream with FDataSize as length; ownership then follows
    * FDisposeDataStream.
    */
   public void setData(TElStream stream, int size, boolean extractData) {
      this.FData = new byte[0];
      this.FDataSize = 0;
      this.fDelayedData = false;
      this.fOptions = (short)(this.fOptions | 2);
      if (stream != null) {
         int length;
         if (size < 0) {
            long position = SBStreams.streamPosition(stream);
            length = (int)(SBStreams.streamSize(stream) - position);
         } else {
            length = size;
         }

         if (!extractData) {
            this.fDataStream = stream;
            this.FDataSize = length;
         } else if (length > 0) {
            this.FData = (byte[])ArrayHelper.resizeArray(this.FData, new byte[length], false, true);
            this.FDataSize = (int)stream.getPosition();
            stream.read(this.FData, 0, length);
            this.FDataSize = (int)(stream.getPosition() - (long)this.FDataSize);
         }
      }

   }

   /**
    * Stores the text as bytes from wideBytesOf, with bit 2 set so it stays cached; a null result
    * gives size 0.
    */
   public void setData(String text) {
      this.fOptions = (short)(this.fOptions | 2);
      byte[] bytes = SBUtils.wideBytesOf(text);
      this.FData = bytes;
      this.FDataSize = bytes != null ? bytes.length : 0;
      this.fDelayedData = false;
   }

   /**
    * Stores length bytes from offset. A range that runs past the array leaves the data empty with
    * size 0, and no error is raised. Example: a 10-byte array with offset 0 and length 10 is kept
    * as the same array, while offset 2 and length 5 stores a 5-byte copy.
    */
   public void setData(byte[] value, int offset, int length) {
      this.fOptions = (short)(this.fOptions | 2);
      this.FData = new byte[0];
      this.FDataSize = 0;
      this.fDelayedData = false;
      if (length != 0) {
         if ((value != null ? value.length : 0) >= offset + length) {
            if (offset != 0 || (value != null ? value.length : 0) != length) {
               this.FData = SBStrUtils.copy(value, offset, length);
            } else {
               this.FData = value;
            }

            this.FDataSize = this.FData != null ? this.FData.length : 0;
         }
      }

   }

   /**
    * True when Content-Disposition equals "attachment", or when its value is empty and the
    * parent's full Content-Type value equals multipart/related. A part with no disposition field
    * is not an attachment.
    */
   public boolean isAttachment() {
      boolean result = false;
      if (this.fHeader != null) {
         TElMessageHeaderField field = this.fHeader.getField(SBMIME.cwsContentDisposition, 0);
         if (field != null) {
            if (SBMIME.wideSameText(field.getValue(), SBMIME.cwsAttachment)) {
               result = true;
            } else {
               // an empty disposition inside multipart/related is treated as an attachment
               String disposition = field.getValue();
               if ((disposition == null || disposition.length() == 0) && this.getParent() != null && SBMIME.wideSameText(getContentTypeForPart(this.getParent()), SBMIME.cwsMultipartRelated)) {
                  result = true;
               }
            }
         }
      }

      return result;
   }

   public boolean isInline() {
      return !this.isAttachment();
   }

   /**
    * A part with no content type also counts as a message.
    */
   public boolean isMessage() {
      String contentType = this.getContentType();
      return contentType == null || contentType.length() == 0 || SBMIME.wideSameText(contentType, SBMIME.cwsMessage);
   }

   /**
    * Multipart parts never count, whatever their header says.
    */
   public boolean isApplication() {
      boolean result = false;
      if (!this.isMultipart()) {
         String contentType = this.getContentType();
         result = contentType != null && contentType.length() > 0 && SBMIME.wideSameText(contentType, SBMIME.cwsApplication);
      }

      return result;
   }

   public boolean isImage() {
      String contentType = this.getContentType();
      return contentType != null && contentType.length() != 0 && SBMIME.wideSameText(contentType, SBMIME.cwsImage);
   }

   public boolean isVideo() {
      String contentType = this.getContentType();
      return contentType != null && contentType.length() != 0 && SBMIME.wideSameText(contentType, SBMIME.cwsVideo);
   }

   public boolean isAudio() {
      String contentType = this.getContentType();
      return contentType != null && contentType.length() != 0 && SBMIME.wideSameText(contentType, SBMIME.cwsAudio);
   }

   /**
    * Checks the major type first. If that fails, the installed handler's class gets to say whether
    * the Content-Type value is text, so a handler can make a non-"text/" type count as text.
    */
   public boolean isText() {
      boolean result = false;
      if (!this.isMultipart()) {
         String contentType = this.getContentType();
         if (contentType != null && contentType.length() != 0 && SBMIME.wideSameText(contentType, SBMIME.cwsText)) {
            result = true;
         }

         if (!result && this.getMessagePartHandler() != null) {
            TElMessageHeaderField field = this.getHeader().getField(SBMIME.cwsContentType, 0);
            if (field != null && TElMessagePartHandler.isText(this.getMessagePartHandler().getClass(), field.getValue(), field, this.getHeader())) {
               result = true;
            }
         }
      }

      return result;
   }

   /**
    * True only for text parts whose subtype equals cwsPlain; an empty subtype gives false.
    */
   public boolean isTextPlain() {
      boolean result = false;
      if (!this.isMultipart()) {
         result = this.isText();
         if (result) {
            String subtype = this.getContentSubtype();
            result = subtype != null && subtype.length() != 0 && SBMIME.wideSameText(subtype, SBMIME.cwsPlain);
         }
      }

      return result;
   }

   /**
    * Same as isTextPlain, but matches the cwsHtml subtype.
    */
   public boolean isTextHtml() {
      boolean result = false;
      if (!this.isMultipart()) {
         result = this.isText();
         if (result) {
            String subtype = this.getContentSubtype();
            result = subtype != null && subtype.length() != 0 && SBMIME.wideSameText(subtype, SBMIME.cwsHtml);
         }
      }

      return result;
   }

   /**
    * This part is never multipart; only code that returns true here gets the multipart handling in
    * createPartForHeader's results.
    */
   public boolean isMultipart() {
      return false;
   }

   public TElMessageHeader getHeader() {
      return this.fHeader;
   }

   public TElMessagePart getAttachment(int index) {
      return null;
   }

   public int getAttachmentsCount() {
      return 0;
   }

   public TElMessagePart getPart(int index) {
      return null;
   }

   public int getPartsCount() {
      return 0;
   }

   public void deletePart(TElMessagePart part, boolean deleteAttachedDocument) {
   }

   public void deletePart(int index, boolean deleteAttachedDocument) {
   }

   // Scans the stream for the next boundary line and leaves the stream right after it;
   // lnDelimLen receives the length of the delimiter line.
   public static boolean findBoundaryValue(TElStream sm, String boundary, boolean isBinary, int[] lnDelimLen) {
      // Returns true only when the matched delimiter is followed by two dashes; a normal delimiter
      // line still sets lnDelimLen and the stream position but returns false. A boundary of 4
      // characters or fewer is not searched: the stream is moved to its end.
      boolean found = false;
      byte[] buf = new byte[0];
      lnDelimLen[0] = 0;
      lnDelimLen[0] = 0;
      if (boundary != null && boundary.length() > 4) {
         // The search pattern is the boundary minus its first character, and its byte length is
         // the starting value of lnDelimLen.
         String val_str2 = SBStrUtils.stringSubstring(boundary, 2);
         byte[] val_arr2 = SBUtils.bytesOfString(val_str2);
         lnDelimLen[0] = val_arr2 != null ? val_arr2.length : 0;
         buf = (byte[])ArrayHelper.resizeArray(buf, new byte[65536], false, true);
         // The buffer starts with CR LF and the search starts at index 1, so a delimiter at the
         // very start of the stream is matched as if a line break came before it.
         buf[0] = 13;
         buf[1] = 10;
         boolean hadDashes = false;
         int buflen = 2;
         int bufpos = 1;

         while(true) {
            // Reads fill the buffer after the bytes kept so far; a read of 0 bytes ends the scan.
            int read = sm.read(buf, buflen, 65536 - buflen);
            if (read == 0) {
               break;
            }

            buflen += read;

            // Keeps searching while at least a full pattern length is left after bufpos.
            while(buflen - lnDelimLen[0] > bufpos) {
               bufpos = SBMIME.arrayIndexOf(buf, val_arr2, bufpos, buflen - bufpos, isBinary);
               if (bufpos < 0) {
                  // No match in the buffered bytes: bufpos moves to one past the last place a
                  // pattern could start, which ends this inner loop until more data is read.
                  bufpos = buflen - lnDelimLen[0] + 1;
                  found = false;
                  continue;
               }

               int scanPos = lnDelimLen[0] + bufpos;
               if (scanPos + 1 < buflen) {
                  if ((buf[scanPos] & 255) == 45) {
                     if (scanPos + 1 >= buflen) {
                        found = false;
                        break;
                     }

                     if ((buf[scanPos + 1] & 255) == 45) {
                        scanPos += 2;
                        found = true;
                        hadDashes = true;
                     } else {
                        found = false;
                     }
                  } else {
                     found = false;
                  }

                  // Spaces and tabs after the delimiter are skipped before looking for the line
                  // ending.
                  while(scanPos < buflen) {
                     int c = buf[scanPos] & 255;
                     if (c != 9 && c != 32) {
                        break;
                     }

                     ++scanPos;
                  }

                  if (!found || scanPos != buflen) {
                     int remaining = buflen - scanPos;
                     if (remaining >= 1) {
                        int c = buf[scanPos] & 255;
                        // An LF ends the delimiter line. With an 8-byte pattern and no padding,
                        // lnDelimLen is 9, and the stream moves back so the next read starts right
                        // after that LF.
                        if (c == 10) {
                           lnDelimLen[0] = scanPos - bufpos + 1;
                           sm.seek(-(remaining - 1), TSBSeekOrigin.soFromCurrent);
                           SBUtils.releaseArray(new byte[][]{buf});
                           SBUtils.releaseArray(new byte[][]{val_arr2});
                           return found;
                        }

                        // A CR needs the following byte buffered; if it is not there yet, the
                        // inner loop ends and more data is read.
                        if (c == 13) {
                           if (remaining < 2) {
                              break;
                           }

                           if ((buf[scanPos + 1] & 255) == 10) {
                              // CR LF ending: with an 8-byte pattern and no padding, lnDelimLen is
                              // 8 + 3 = 11, and the stream is left right after the LF.
                              lnDelimLen[0] = scanPos - bufpos + 3;
                              sm.seek(-(remaining - 2), TSBSeekOrigin.soFromCurrent);
                              SBUtils.releaseArray(new byte[][]{buf});
                              SBUtils.releaseArray(new byte[][]{val_arr2});
                              return found;
                           }
                        }

                        // Any other byte after the pattern means this was not a delimiter line, so
                        // the search goes on from the next byte.
                        ++bufpos;
                        continue;
                     }
                  } else {
                     // A closing delimiter that ends exactly at the end of the buffered data: its
                     // length counts the pattern, the dashes and any padding, plus one more when a
                     // CR comes right before the match.
                     int delimLen = scanPos - bufpos;
                     lnDelimLen[0] = delimLen;
                     if (bufpos > 0 && (buf[bufpos - 1] & 255) == 13) {
                        lnDelimLen[0] = delimLen + 1;
                     }
                  }

                  break;
               }

               found = false;
               break;
            }

            // Compacts when less than 6553 bytes of the 65536-byte buffer are free, that is when
            // more than 58983 bytes are buffered.
            if (65536 - buflen < 6553) {
               // keep the unscanned tail at the start of the buffer
               int tail = lnDelimLen[0];
               SBBufferUtils.sbMove(buf, buflen - tail, buf, 0, tail);
               buflen = lnDelimLen[0];
               bufpos = 0;
            }
         }

         // When the stream ran out without a match, lnDelimLen becomes 0; a closing delimiter
         // found at the end gets 2 more for its dashes.
         if (!found) {
            lnDelimLen[0] = 0;
         } else if (hadDashes) {
            lnDelimLen[0] += 2;
         }

         SBUtils.releaseArray(new byte[][]{buf});
         SBUtils.releaseArray(new byte[][]{val_arr2});
         return found;
      } else {
         SBMIMEStream.seekStreamToEnd(sm);
         return found;
      }
   }

   /**
    * subno is not used, and defaultCharset serves as both header and body charset. There is no
    * 7-bit check, and the converted text goes into a local holder that is thrown away.
    */
   public int parse(TElMessageHeader aHeader, TElStream aStream, String boundary, String subno, String defaultCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean allowEmbedded) {
      String[] charSet = new String[]{""};
      return this.internalParse(aHeader, aStream, boundary, defaultCharset, defaultCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, charSet, false, allowEmbedded);
   }

   /**
    * Records the body window of this part in aStream, lets handlers claim or decode the body, and
    * leaves aStream at the end of the body. The part takes over aHeader and the stream reference.
    * Returns the conversion status, or the result of the handler's decode when allowEmbedded is
    * set.
    */
   public final int internalParse(TElMessageHeader aHeader, TElStream aStream, String boundary, String defaultCharset, String defaultBodyCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, String[] charSet, boolean checkSevenBit, boolean allowEmbedded) {
      try {
         TSBBoolean handled = new TSBBoolean();
         TSBBoolean stop = new TSBBoolean();
         // clear and setOptions run before the header is freed, because the part is about to take
         // aHeader as its header.
         this.clear();
         this.setOptions(options);
         Object[] oldHeader = new Object[]{this.fHeader};
         SBUtils.freeAndNil(oldHeader);
         this.fHeader = (TElMessageHeader)oldHeader[0];
         this.fHeaderCharset = defaultCharset;
         this.fBodyCharset = defaultBodyCharset;
         this.fIgnoreHeaderNativeCharset = ignoreHeaderNativeCharset;
         this.fIgnoreBodyNativeCharset = ignoreBodyNativeCharset;
         TSBBoolean.assign(false).fpcDeepCopy(stop);
         int result = 0;
         boolean notifyAfter = false;
         if (this.getMessagePartHandler() != null) {
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            this.getMessagePartHandler().onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstBefore, -1, handled, stop);
            // A stop at pstBefore returns 0 at once; nothing is recorded and no pstAfter callback
            // follows.
            if (TSBBoolean.assign(stop)) {
               return result;
            }

            notifyAfter = true;
         }

         boolean stopped = false;

         try {
            this.fHeader = aHeader;
            long aStreamPos = aStream.getPosition();
            this.fStream = aStream;
            // The body starts at the stream's current position, which is expected to be just after
            // the header.
            int streamPosBegin = (int)aStreamPos;
            this.fStreamPosBegin = streamPosBegin;
            this.fBodyLen = 0;
            long br;
            if (boundary != null && boundary.length() != 0) {
               // Extended option bit 8 of the message is passed to findBoundaryValue as its
               // isBinary flag for the pattern search.
               boolean allowMixedMode = this.fMessage != null && (short)(this.fMessage.getExtendedOptions() & 8) == 8;
               int[] val_arr = new int[1];
               findBoundaryValue(aStream, boundary, allowMixedMode, val_arr);
               int lnDelimLen = val_arr[0];
               // Moving back by the delimiter length leaves the delimiter line out of the body;
               // with no delimiter found the length is 0 and the body runs to the end of the
               // stream.
               aStream.setPosition((int)aStream.getPosition() - lnDelimLen);
               br = aStream.getPosition() - aStreamPos;
            } else {
               // Without a boundary the body runs to the end of the stream, and fBodyLen briefly
               // holds the start offset. Example: a start at 200 in a 1200-byte stream gives a
               // body length of 1000.
               this.fBodyLen = (int)aStream.getPosition();
               SBMIMEStream.seekStreamToEnd(aStream);
               br = aStream.getPosition() - (long)this.fBodyLen;
            }

            this.fBodyLen = (int)br;
            TSBBoolean.assign(false).fpcDeepCopy(handled);

            parseBody: {
               if (this.getMessagePartHandler() != null) {
                  this.getMessagePartHandler().onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstBodyBefore, -1, handled, stop);
                  // A stop before the body skips decoding but still sends pstAfter; the method
                  // then returns 0.
                  if (TSBBoolean.assign(stop)) {
                     result = 0;
                     stopped = true;
                     break parseBody;
                  }
               }

               TSBBoolean.assign(false).fpcDeepCopy(handled);
               TElMessagePartHandler bodyHandler = this.getMessageHandlerForBody(null);

               boolean data_parsed;
               // Each candidate body handler gets pstBodyBefore with the stream at the body start,
               // and the position is restored afterwards. A candidate whose callback leaves
               // fMessageBodyPartHandler null is dropped, and the search goes on with the
               // registered handlers after its class.
               while(true) {
                  this.setMessageBodyPartHandler(bodyHandler);
                  if (this.fMessageBodyPartHandler != null) {
                     Class handlerClass = this.fMessageBodyPartHandler.getClass();
                     long curPos = this.fStream.getPosition();
                     this.fStream.setPosition(aStreamPos);
                     this.fMessageBodyPartHandler.onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstBodyBefore, -1, handled, stop);
                     this.fStream.setPosition(curPos);
                     if (this.fMessageBodyPartHandler == null) {
                        // the handler gave up on this body, try the next registered one
                        bodyHandler = this.getMessageHandlerForBody(handlerClass);
                        continue;
                     }
                  }

                  // The body is decoded into FData when a handler says it handled it or when
                  // option bit 2 asks to keep the data.
                  data_parsed = TSBBoolean.or(handled, (short)(this.fOptions & 2) == 2);
                  break;
               }

               if (data_parsed) {
                  if (TSBBoolean.assign(handled)) {
                     this.fOptions = (short)(this.fOptions | 2);
                  }

                  TElMemoryMIMEStream decoded = new TElMemoryMIMEStream();

                  try {
                     // Option bit 16 makes getConvertedData copy the raw bytes, which leaves FData
                     // encoded and fDelayedData true.
                     if ((short)(this.fOptions & 16) != 16) {
                        this.fDelayedData = false;
                     } else {
                        this.fDelayedData = true;
                     }

                     // A known FDataSize means a handler already put data in FData, so that is
                     // decoded instead of the stream window. The memory growth step is capped at
                     // 1024000 bytes.
                     if (this.FDataSize < 0) {
                        decoded.setMemoryDelta(this.fBodyLen > 1024000 ? 1024000 : this.fBodyLen);
                        String[] charSetRef = new String[]{charSet[0]};
                        String[] encodingRef = new String[]{this.fDataEncoding};
                        result = this.getConvertedData(this.getHeader(), aStream, streamPosBegin, this.fBodyLen, decoded, charSetRef, encodingRef, checkSevenBit, false, this.fDelayedData);
                        charSet[0] = charSetRef[0];
                        this.fDataEncoding = encodingRef[0];
                     } else {
                        decoded.setMemoryDelta(this.FData != null && this.FData.length > 1024000 ? 1024000 : (this.FData != null ? this.FData.length : 0));
                        TElMemoryMIMEStream tmpMS = new TElMemoryMIMEStream();

                        try {
                           tmpMS.setMemory(this.FData);
                           String[] charSetRef = new String[]{charSet[0]};
                           String[] encodingRef = new String[]{this.fDataEncoding};
                           result = this.getConvertedData(this.getHeader(), tmpMS, 0, (int)tmpMS.getSize(), decoded, charSetRef, encodingRef, checkSevenBit, false, this.fDelayedData);
                           charSet[0] = charSetRef[0];
                           this.fDataEncoding = encodingRef[0];
                        } finally {
                           Object[] tmpRef = new Object[]{tmpMS};
                           SBUtils.freeAndNil(tmpRef);
                        }
                     }

                     // FData becomes the trimmed memory of the decode stream and FDataSize its
                     // length.
                     decoded.squeeze();
                     this.FData = decoded.getMemory();
                     this.FDataSize = (int)decoded.getSize();
                  } finally {
                     Object[] decodedRef = new Object[]{decoded};
                     SBUtils.freeAndNil(decodedRef);
                  }
               } else {
                  short currentOptions = this.fOptions;
                  // Data is not kept here, so option bit 2 is off. The decoded size is measured
                  // only when bit 4 asks for it; otherwise the status is 0 and FDataSize stays
                  // unknown.
                  if ((short)(currentOptions & 4) != 4 || (short)(currentOptions & 2) != 0 && (short)(currentOptions & 16) != 16) {
                     result = 0;
                  } else {
                     // only the decoded size is needed here
                     TNullMIMEStream nullStream = new TNullMIMEStream(0L);

                     try {
                        String[] charSetRef = new String[]{charSet[0]};
                        result = this.getConvertedData(this.getHeader(), aStream, streamPosBegin, this.fBodyLen, nullStream, charSetRef, new String[]{""}, false, false, this.fDelayedData);
                        charSet[0] = charSetRef[0];
                        this.FDataSize = (int)nullStream.getSize();
                     } finally {
                        Object[] nullStreamRef = new Object[]{nullStream};
                        SBUtils.freeAndNil(nullStreamRef);
                     }
                  }
               }

               // The stream is placed at the end of the body however far decoding read, so the
               // caller can go on from there.
               aStream.setPosition(aStreamPos + (long)this.fBodyLen);
               if (this.fParsingResult == 0) {
                  this.fParsingResult = result;
               }

               if (this.getMessagePartHandler() != null) {
                  TSBBoolean.assign(false).fpcDeepCopy(handled);
                  this.getMessagePartHandler().onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstBodyAfter, -1, handled, stop);
               }
            }
         } catch (Throwable e) {
            if (notifyAfter) {
               TSBBoolean.assign(false).fpcDeepCopy(handled);
               this.getMessagePartHandler().onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstAfter, -1, handled, stop);
            }

            throw e;
         }

         if (notifyAfter) {
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            this.getMessagePartHandler().onParseSafe(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, TElOnParseState.pstAfter, -1, handled, stop);
         }

         // After a stop, neither the embedded decode nor dropping the stream below happens.
         if (stopped) {
            return result;
         }

         // With allowEmbedded, the handler's decode result replaces the conversion status.
         if (this.getMessagePartHandler() != null && allowEmbedded) {
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            result = this.getMessagePartHandler().decode(aStream, boundary, defaultCharset, defaultBodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, allowEmbedded, handled, stop);
         }

         // Without option bit 1 the window is forgotten (not freed), so later reads rely on FData
         // alone.
         if ((short)(this.fOptions & 1) != 0) {
            return result;
         }

         this.fStream = null;
         this.fStreamPosBegin = -1;
         return result;
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * subno becomes the charset when the part has none. There is no extra text, the data is not
    * treated as text, and fromSource picks the raw-copy mode.
    */
   public int assemble(TElStream stream, String subno, TElHeaderEncoding headerEncoding, String bodyEncoding, String attachEncoding, boolean fromSource) {
      return this.internalAssemble(stream, subno, headerEncoding, bodyEncoding, attachEncoding, "", TSBBoolean.assign(false), TSBBoolean.assign(fromSource));
   }

   /**
    * Serializes this part into stream. frame holds the state that assembleHeader and assembleBody
    * share, such as the encodings, the charset, flags and the temporary output buffer. Output goes
    * into the buffer first and reaches stream only when the whole assembly succeeds with a
    * non-empty result. AText and bDataIsText let text stand in for the binary data.
    */
   public final int internalAssemble(TElStream stream, String subno, TElHeaderEncoding headerEncoding, String bodyEncoding, String attachEncoding, String AText, TSBBoolean bDataIsText, TSBBoolean AssembleSource) {
      try {
         TSBBoolean failed = new TSBBoolean();
         MIMEInternalAssembleNestedVars frame = new MIMEInternalAssembleNestedVars();
         TSBBoolean dataIsText = new TSBBoolean();
         bDataIsText.fpcDeepCopy(dataIsText);
         TSBBoolean assembleSource = new TSBBoolean();
         AssembleSource.fpcDeepCopy(assembleSource);
         frame.$hiddensTmp = null;
         frame.$hiddensEncoding = "";
         frame.$hiddenorigEncoding = "";
         frame.$hiddenwStr = "";
         frame.$hiddenActualCharset = "";
         frame.$hiddensmMimeEnc = null;
         frame.$hiddensmInp = null;
         frame.$hiddensmOut = null;
         frame.$hiddenrefDataStream = null;
         frame.$hiddeniDataLen = 0;
         frame.$hiddeniPos = 0;
         frame.$hiddeniAssembleLevel = 0;
         frame.$hiddenConv = null;
         frame.$hiddenDataEnc = TElDataEnc.de7Bit;
         frame.$hiddenrTmp = 0;
         frame.$hiddensmDestination = null;
         frame.AText = AText;
         dataIsText.fpcDeepCopy(frame.bDataIsText);
         assembleSource.fpcDeepCopy(frame.bAssembleSource);
         frame.AttachEncoding = attachEncoding;
         frame.BodyEncoding = bodyEncoding;
         frame.HeaderEncoding = headerEncoding;
         frame.$self = this;
         int result = 0;

         try {
            // In source mode, the original header bytes followed by the body bytes are copied
            // unchanged, and the result is 0.
            if (TSBBoolean.assign(frame.bAssembleSource)) {
               // copy the original header and body bytes unchanged
               TElMessagePart part = frame.$self;
               TElStream source = part.fStream;
               if (source != null) {
                  TElMessageHeader header = part.fHeader;
                  int headerPos;
                  long start;
                  long length;
                  // Example: a header at 100 with length 50 and a body of 300 bytes copies 350
                  // bytes from offset 100, which assumes the body follows the header directly.
                  // Without a header position, only the body is copied, starting at its own
                  // offset.
                  if (header != null && (headerPos = header.fStreamPosBegin) >= 0) {
                     length = (long)header.fBodyLen;
                     start = (long)headerPos;
                  } else {
                     start = -1L;
                     length = 0L;
                  }

                  if (start < 0L) {
                     start = (long)part.fStreamPosBegin;
                  }

                  long total = length + (long)part.fBodyLen;
                  if (start >= 0L && total > 0L) {
                     source.setPosition(start);
                     SBStreams.copyStream(frame.$self.fStream, stream, start, total, true);
                  }
               }

               return 0;
            }

            frame.sTmp = SBUtils.emptyAnsiString();
            TSBBoolean.assign(false).fpcDeepCopy(failed);
            TSBBoolean.assign(false).fpcDeepCopy(frame.bStopAssemble);
            TSBBoolean.assign(false).fpcDeepCopy(frame.bHeaderChanged);
            // The part's own charset wins; subno is the fallback.
            if (!SBStrUtils.stringIsEmpty(frame.$self.getCharset())) {
               frame.ActualCharset = frame.$self.getCharset();
            } else {
               frame.ActualCharset = subno;
            }

            // All output is collected here, so nothing half-written reaches the caller's stream if
            // a handler fails or throws.
            frame.smDestination = new TAnsiStringMIMEStream();

            try {
               try {
                  assembleParts: {
                     if (frame.$self.fMessagePartHandler != null) {
                        TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
                        result = frame.$self.fMessagePartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astBefore, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
                        if (TSBBoolean.assign(frame.bStopAssemble)) {
                           break assembleParts;
                        }
                     }

                     // Level 0 means there is body data to encode (cached bytes, supplied text or
                     // a sized data stream). Level 1 means nothing is held, so the original
                     // transfer encoding is noted and the body is later read again from the
                     // source.
                     if (frame.$self.FData != null && frame.$self.FData.length > 0) {
                        frame.iAssembleLevel = 0;
                     } else if (frame.AText != null && frame.AText.length() > 0) {
                        frame.iAssembleLevel = 0;
                     } else if (frame.$self.fDataStream != null && frame.$self.FDataSize > 0) {
                        frame.iAssembleLevel = 0;
                     } else {
                        frame.iAssembleLevel = 1;
                        frame.origEncoding = frame.$self.getContentTransferEncoding();
                     }

                     int[] headerResult = new int[]{result};
                     assembleHeader(frame, headerResult);
                     result = headerResult[0];
                     if (!TSBBoolean.assign(frame.bStopAssemble)) {
                        int[] bodyResult = new int[]{result};
                        assembleBody(frame, bodyResult);
                        result = bodyResult[0];
                        TSBBoolean.assign(frame.bStopAssemble);
                     }
                  }
               } catch (Throwable e) {
                  // On an exception, astAfter is still sent with handled and stop both set; a
                  // handler result above 1 keeps the failure mark, and the exception is thrown
                  // again.
                  TSBBoolean.assign(true).fpcDeepCopy(failed);
                  if (frame.$self.fMessagePartHandler != null) {
                     TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
                     if (TSBBoolean.assign(failed)) {
                        TSBBoolean.assign(true).fpcDeepCopy(frame.bIsHandled);
                        TSBBoolean.assign(true).fpcDeepCopy(frame.bStopAssemble);
                     }

                     boolean afterFailed;
                     try {
                        afterFailed = frame.$self.fMessagePartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astAfter, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble) > 1;
                     } catch (Exception e2) {
                        TSBBoolean.assign(true).fpcDeepCopy(failed);
                        throw e2;
                     }

                     TSBBoolean.assign(afterFailed).fpcDeepCopy(failed);
                  }

                  throw e;
               }

               // After a normal run the handler's astAfter result becomes the return value, and a
               // value above 1 marks the assembly as failed.
               if (frame.$self.fMessagePartHandler != null) {
                  TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
                  if (TSBBoolean.assign(failed)) {
                     TSBBoolean.assign(true).fpcDeepCopy(frame.bIsHandled);
                     TSBBoolean.assign(true).fpcDeepCopy(frame.bStopAssemble);
                  }

                  boolean afterFailed;
                  try {
                     result = frame.$self.fMessagePartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astAfter, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
                     afterFailed = result > 1;
                  } catch (Exception e2) {
                     TSBBoolean.assign(true).fpcDeepCopy(failed);
                     throw e2;
                  }

                  TSBBoolean.assign(afterFailed).fpcDeepCopy(failed);
               }
            } finally {
               // Failed or empty output is not written. On failure, a handler with no error text
               // is told to set its error.
               if (!TSBBoolean.not(failed) || frame.smDestination.getSize() <= 0L) {
                  if (TSBBoolean.and(failed, frame.$self.fMessagePartHandler != null)) {
                     String errorText = frame.$self.fMessagePartHandler.fErrorText;
                     if (errorText == null || errorText.length() == 0) {
                        frame.$self.fMessagePartHandler.setError();
                     }
                  }
               } else {
                  stream.write(frame.smDestination.getMemory(), 0, (int)frame.smDestination.getSize());
               }

               Object[] destinationRef = new Object[]{frame.smDestination};
               SBUtils.freeAndNil(destinationRef);
               frame.smDestination = (TAnsiStringMIMEStream)destinationRef[0];
            }
         } finally {
            AnsiString[] tmpRef = new AnsiString[]{frame.sTmp};
            SBUtils.releaseString(tmpRef);
            frame.sTmp = tmpRef[0];
            String[] encodingRef = new String[]{frame.sEncoding};
            SBUtils.releaseString(encodingRef);
            frame.sEncoding = encodingRef[0];
            String[] origEncodingRef = new String[]{frame.origEncoding};
            SBUtils.releaseString(origEncodingRef);
            frame.origEncoding = origEncodingRef[0];
            String[] wStrRef = new String[]{frame.wStr};
            SBUtils.releaseString(wStrRef);
            frame.wStr = wStrRef[0];
         }

         return result;
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * Writes the header into frame.smDestination, between astHeaderBefore and astHeaderAfter
    * callbacks. A stop at astHeaderBefore returns before anything is written and before
    * astHeaderAfter. A handler that marks the header as handled skips the default writing.
    */
   public static final void assembleHeader(MIMEInternalAssembleNestedVars frame, int[] result) {
      TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
      TElMessagePartHandler partHandler = frame.$self.fMessagePartHandler;
      if (partHandler != null) {
         result[0] = partHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astHeaderBefore, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
         if (TSBBoolean.assign(frame.bStopAssemble)) {
            return;
         }
      }

      if (TSBBoolean.not(frame.bIsHandled)) {
         // On a second pass (bHeaderChanged), assembleBody has already set the charset and the
         // encoding, so this selection is skipped.
         if (TSBBoolean.not(frame.bHeaderChanged)) {
            String actualCharset = frame.ActualCharset;
            if (actualCharset != null && actualCharset.length() > 0 && TSBBoolean.not(frame.bAssembleSource)) {
               TElMessageHeaderField field = frame.$self.getHeader().getField(SBMIME.cwsContentType, 0);
               if (field != null) {
                  // The charset parameter is set for inline parts and removed for attachments, but
                  // only when a charset is known and the mode is not source copy.
                  if (!frame.$self.isAttachment()) {
                     field.setParamValue("charset", frame.ActualCharset);
                  } else {
                     field.deleteParam("charset");
                  }
               }
            }

            // A missing transfer encoding is filled in from the caller's choices: the body
            // encoding for inline text or message parts, the attachment encoding otherwise.
            if (SBStrUtils.stringIsEmpty(frame.sEncoding = frame.$self.getContentTransferEncoding())) {
               frame.sEncoding = frame.BodyEncoding;
               if (frame.$self.isAttachment() || !frame.$self.isText() && !frame.$self.isMessage()) {
                  frame.sEncoding = frame.AttachEncoding;
               }

               if (!SBStrUtils.stringIsEmpty(frame.sEncoding)) {
                  frame.$self.setContentTransferEncoding(frame.sEncoding, false);
               }
            }
         }

         frame.sTmp = SBUtils.emptyAnsiString();
         AnsiString[] headerText = new AnsiString[]{frame.sTmp};
         int assembled = frame.$self.fHeader.assemble(headerText, frame.ActualCharset, frame.HeaderEncoding, frame.$self.fMessagePartHandler);
         AnsiString assembledText = headerText[0];
         frame.sTmp = assembledText;
         frame.rTmp = assembled;
         // The header's status is kept only when no earlier callback returned a non-zero value.
         if (result[0] == 0) {
            result[0] = assembled;
         }

         // Non-empty header text ends with CRLF; empty header text gets nothing at this step.
         if (assembledText != null && assembledText.length() > 0) {
            frame.sTmp = SBStrUtils.sbConcatAnsiStrings(frame.sTmp, AnsiString.fromString("\r\n"));
         }

         // the header block must end with an empty line
         if (frame.iAssembleLevel != 0 && !SBBufferUtils.arrayEndsWith(SBUtils.bytesOfAnsiString(frame.sTmp), TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray))) {
            frame.sTmp = SBStrUtils.sbConcatAnsiStrings(frame.sTmp, AnsiString.fromString("\r\n"));
         }

         SBMIMEStream.writeStringToStream(frame.sTmp, frame.smDestination, 1L, -1L);
         AnsiString[] releaseRef = new AnsiString[]{frame.sTmp};
         SBUtils.releaseString(releaseRef);
         frame.sTmp = releaseRef[0];
      }

      if (frame.$self.fMessagePartHandler != null) {
         TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
         result[0] = frame.$self.fMessagePartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astHeaderAfter, -1, "", frame.bIsHandled, frame.bStopAssemble);
      }

   }

   /**
    * Writes the encoded body into frame.smDestination, between astBodyBefore and astBodyAfter
    * callbacks. It may rewrite the header when the encoding or charset it picks differs from the
    * header. The data comes from the original source window, cached bytes, a data stream or
    * supplied text.
    */
   public static final void assembleBody(MIMEInternalAssembleNestedVars frame, int[] result) {
      TSBString text = new TSBString();
      byte[] data = new byte[0];

      try {
         TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
         TElMessagePartHandler partHandler = frame.$self.fMessagePartHandler;
         if (partHandler != null) {
            result[0] = partHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astBodyBefore, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
            if (TSBBoolean.assign(frame.bStopAssemble)) {
               return;
            }
         }

         if (TSBBoolean.not(frame.bIsHandled)) {
            writeBody: {
               // The transfer encoding is chosen by the same rule as in assembleHeader, in case
               // the header step was handled by a handler.
               if (SBStrUtils.stringIsEmpty(frame.sEncoding = frame.$self.getContentTransferEncoding())) {
                  frame.sEncoding = frame.BodyEncoding;
                  if (frame.$self.isAttachment() || !frame.$self.isText() && !frame.$self.isMessage()) {
                     frame.sEncoding = frame.AttachEncoding;
                  }

                  if (!SBStrUtils.stringIsEmpty(frame.sEncoding)) {
                     frame.$self.setContentTransferEncoding(frame.sEncoding, false);
                  }
               }

               // Level 1 with no encoding to apply copies the raw body window as it is; nothing is
               // copied when there is no stream or the window is empty.
               if (frame.iAssembleLevel != 0 && (frame.sEncoding == null || frame.sEncoding.length() <= 0)) {
                  // no encoding to apply: copy the original body bytes
                  TElMessagePart part = frame.$self;
                  if (part.fStream != null) {
                     part.fStream.setPosition((long)part.fStreamPosBegin);
                     if (part.fBodyLen > 0) {
                        long position = part.fStream.getPosition();
                        if (SBStreams.streamSize(part.fStream) - position > 0L) {
                           SBMIMEStream.writeStreamToStream(part.fStream, frame.smDestination, part.fBodyLen);
                        }
                     }
                  }

                  break writeBody;
               }

               if (frame.iAssembleLevel != 1) {
                  data = frame.$self.FData;
               } else {
                  frame.$self.setContentTransferEncoding(frame.origEncoding, false);
                  if (!frame.$self.isText()) {
                     data = frame.$self.getData();
                  } else {
                     TSBString.assign("").fpcDeepCopy(text);
                     result[0] = frame.$self.getText(text);
                     data = SBUtils.wideBytesOf(TSBString.assign(text));
                  }

                  frame.$self.setContentTransferEncoding(frame.sEncoding, false);
               }

               TElMessagePart part = frame.$self;
               // Delayed data is still in its original encoded form, so it is written as it is,
               // without encoding it again.
               if (part.fDelayedData) {
                  byte[] rawData = part.FData;
                  frame.smDestination.write(rawData, 0, rawData != null ? rawData.length : 0);
                  break writeBody;
               }

               frame.smMimeEnc = null;
               frame.Conv = null;
               frame.smOut = null;
               frame.iDataLen = 0;
               frame.smInp = new TAnsiStringMIMEStream();
               boolean stopped;

               try {
                  // Unless the caller marked the data as text and the size is known, the input is
                  // either the binary data (cached bytes, or a copy of the data stream with its
                  // position restored) or, when AText is given, the text written as a wide string.
                  if (!TSBBoolean.and(frame.bDataIsText, frame.$self.FDataSize >= 0)) {
                     String aText = frame.AText;
                     if (aText == null || aText.length() <= 0) {
                        TElMessagePart source = frame.$self;
                        if (source.FDataSize > 0) {
                           if (data != null && data.length > 0) {
                              frame.smInp.setMemory(data);
                              frame.iDataLen = frame.$self.FDataSize;
                           } else {
                              frame.iPos = (int)source.fDataStream.getPosition();

                              try {
                                 frame.smInp.setCapacity(frame.$self.FDataSize);
                                 TElMessagePart owner = frame.$self;
                                 int dataSize = owner.FDataSize;
                                 if (dataSize > 0) {
                                    SBMIMEStream.writeStreamToStream(owner.fDataStream, frame.smInp, dataSize);
                                 }

                                 frame.smInp.setPosition(0L);
                                 frame.iDataLen = (int)frame.smInp.getSize();
                              } finally {
                                 frame.$self.fDataStream.setPosition((long)frame.iPos);
                              }
                           }
                        } else {
                           frame.iDataLen = 0;
                        }

                        TSBBoolean.assign(false).fpcDeepCopy(frame.bDataIsText);
                     } else {
                        TSBBoolean.assign(true).fpcDeepCopy(frame.bDataIsText);
                        frame.smInp.setCapacity((frame.AText == null ? 0 : frame.AText.length()) << 1);
                        SBMIMEStream.writeWideStringToStream(frame.AText, frame.smInp);
                        frame.smInp.setPosition(0L);
                     }
                  } else {
                     // Data marked as text by the caller is used as it is and stays flagged as
                     // text, so it goes through the charset conversion below.
                     frame.smInp.setMemory(data);
                     frame.iDataLen = frame.$self.FDataSize;
                  }

                  String charset;
                  // Binary input keeps its bytes; a text part records its Content-Type charset so
                  // the header check below keeps it unchanged.
                  if (!TSBBoolean.assign(frame.bDataIsText)) {
                     if (!frame.$self.isText()) {
                        charset = "";
                     } else {
                        charset = frame.$self.getCharsetContentTypeField();
                     }

                     frame.refDataStream = frame.smInp;
                  } else {
                     // text is held as UTF-16 and must be converted to the target charset
                     if (!SBStrUtils.stringIsEmpty(frame.ActualCharset)) {
                        charset = frame.ActualCharset;
                     } else {
                        charset = "us-ascii";
                     }

                     // Text input is converted from UTF-16 to the target charset, or to us-ascii
                     // when none is known. A failed conversion sets the result to 1, and the
                     // output stream starts at half the input size.
                     frame.Conv = new TElConverter("utf-16", charset);

                     try {
                        TAnsiStringMIMEStream converted = frame.smOut = new TAnsiStringMIMEStream(frame.smInp.getSize() / 2L);
                        if (!frame.Conv.tryConvert(frame.smInp, converted, (short)0, 0)) {
                           result[0] = 1;
                        }
                     } finally {
                        Object[] convRef = new Object[]{frame.Conv};
                        SBUtils.freeAndNil(convRef);
                        frame.Conv = (TElConverter)convRef[0];
                     }

                     frame.iDataLen = (int)frame.smOut.getSize();
                     frame.smOut.setPosition(0L);
                     frame.refDataStream = frame.smOut;
                  }

                  // No encoding named: text is autodetected and anything else gets base64. A name
                  // that is not recognized is also autodetected.
                  if (frame.sEncoding == null || frame.sEncoding.length() == 0) {
                     if (frame.$self.isText() || SBStrUtils.sameText(frame.$self.getContentType(), SBMIME.cwsText)) {
                        frame.DataEnc = SBMIME.autodetectEnc(frame.refDataStream.getMemory(), frame.iDataLen);
                     } else {
                        frame.DataEnc = TElDataEnc.deBase64;
                     }
                  } else if (SBStrUtils.compareText(frame.sEncoding, "base64") == 0) {
                     frame.DataEnc = TElDataEnc.deBase64;
                  } else if (SBStrUtils.compareText(frame.sEncoding, "quoted-printable") == 0) {
                     frame.DataEnc = TElDataEnc.deQuotedPrintable;
                  } else if (SBStrUtils.compareText(frame.sEncoding, "8bit") == 0) {
                     frame.DataEnc = TElDataEnc.de8Bit;
                  } else if (SBStrUtils.compareText(frame.sEncoding, "7bit") == 0) {
                     frame.DataEnc = TElDataEnc.de7Bit;
                  } else {
                     frame.DataEnc = SBMIME.autodetectEnc(frame.refDataStream.getMemory(), frame.iDataLen);
                  }

                  frame.wStr = "";

                  // Encoder by ordinal: 0 is 7-bit, 1 is 8-bit, 2 is base64, and anything else is
                  // quoted-printable. The 7-bit encoder passes bytes through when extended option
                  // bit 1 of the message is set.
                  switch (frame.DataEnc.fpcOrdinal()) {
                     case 0:
                        TEl7BitStream sevenBitStream = new TEl7BitStream(frame.smDestination, -1, 0);
                        frame.smMimeEnc = sevenBitStream;
                        TElMessage message = frame.$self.fMessage;
                        if (message != null) {
                           sevenBitStream.setPassthrough((short)(message.FExtendedOptions & 1) == 1);
                        }
                        break;
                     case 1:
                        frame.smMimeEnc = new TEl8BitStream(frame.smDestination, -1, 0);
                        break;
                     case 2:
                        frame.smMimeEnc = new TElBase64Stream(frame.smDestination, -1, 0);
                        break;
                     default:
                        frame.smMimeEnc = new TElQuotedPrintableStream(frame.smDestination, -1, 0);
                        break;
                  }

                  boolean headerStopped;
                  try {
                     // The encoder's own name becomes the header's transfer encoding when the two
                     // differ, and the header is then marked as changed.
                     if (!SBStrUtils.stringEquals(frame.sEncoding = SBStrUtils.stringToLower(TElMimeEncodingStream.getEncodingName(frame.smMimeEnc.getClass())), frame.$self.getContentTransferEncoding(), true)) {
                        frame.$self.setContentTransferEncoding(frame.sEncoding, false);
                        TSBBoolean.assign(true).fpcDeepCopy(frame.bHeaderChanged);
                     }

                     // For text parts, a header charset that differs from the one used for
                     // conversion is replaced, which also marks the header as changed.
                     if (frame.$self.isText() && ArrayHelper.compareStrings(frame.$self.getCharsetContentTypeField(), charset) != 0) {
                        frame.$self.setCharsetContentTypeField(charset);
                        TSBBoolean.assign(true).fpcDeepCopy(frame.bHeaderChanged);
                     }

                     if (TSBBoolean.assign(frame.bHeaderChanged)) {
                        // the header changed, so the already written header is replaced
                        frame.smDestination.clear(frame.smDestination.getCapacity());
                        int[] headerResult = new int[]{result[0]};
                        assembleHeader(frame, headerResult);
                        result[0] = headerResult[0];
                        // A stop while the header is rewritten skips the body and returns before
                        // either astBodyAfter callback.
                        if (TSBBoolean.assign(frame.bStopAssemble)) {
                           headerStopped = true;
                        } else {
                           SBStreams.streamWrite(frame.smMimeEnc, frame.refDataStream.getMemory(), 0, (int)frame.refDataStream.getSize());
                           frame.smMimeEnc.flush();
                           headerStopped = false;
                        }
                     } else {
                        SBStreams.streamWrite(frame.smMimeEnc, frame.refDataStream.getMemory(), 0, (int)frame.refDataStream.getSize());
                        frame.smMimeEnc.flush();
                        headerStopped = false;
                     }
                  } finally {
                     Object[] encoderRef = new Object[]{frame.smMimeEnc};
                     SBUtils.freeAndNil(encoderRef);
                     frame.smMimeEnc = (TElMimeEncodingStream)encoderRef[0];
                  }

                  // Base64 output gets a closing CRLF after the encoded data.
                  if (!headerStopped && frame.DataEnc.fpcOrdinal() == 2) {
                     SBMIMEStream.writeStringToStream(AnsiString.fromString("\r\n"), frame.smDestination, 1L, -1L);
                  }

                  stopped = headerStopped;
               } finally {
                  Object[] inputRef = new Object[]{frame.smInp};
                  SBUtils.freeAndNil(inputRef);
                  frame.smInp = (TAnsiStringMIMEStream)inputRef[0];
                  Object[] outputRef = new Object[]{frame.smOut};
                  SBUtils.freeAndNil(outputRef);
                  frame.smOut = (TAnsiStringMIMEStream)outputRef[0];
                  Object[] convRef = new Object[]{frame.Conv};
                  SBUtils.freeAndNil(convRef);
                  frame.Conv = (TElConverter)convRef[0];
                  Object[] encoderRef = new Object[]{frame.smMimeEnc};
                  SBUtils.freeAndNil(encoderRef);
                  frame.smMimeEnc = (TElMimeEncodingStream)encoderRef[0];
               }

               if (stopped) {
                  return;
               }
            }

            // The body handler gets astBodyAfter first, then the part handler below gets it too,
            // even when the body step was handled.
            if (frame.$self.fMessageBodyPartHandler != null) {
               TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
               result[0] = frame.$self.fMessageBodyPartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astBodyAfter, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
            }
         }

         if (frame.$self.fMessagePartHandler != null) {
            TSBBoolean.assign(false).fpcDeepCopy(frame.bIsHandled);
            result[0] = frame.$self.fMessagePartHandler.onAssemble(frame.smDestination, frame.ActualCharset, frame.HeaderEncoding, frame.BodyEncoding, frame.AttachEncoding, TElOnAssembleState.astBodyAfter, -1, SBStrUtils.EmptyString, frame.bIsHandled, frame.bStopAssemble);
         }
      } finally {
         SBUtils.releaseArray(new byte[][]{data});
      }

   }

   /**
    * Maps a transfer encoding to its decoder class. Empty, 8-bit and unrecognized values such as
    * "x-custom" all get the 8-bit stream.
    */
   public Class getEncodingStreamClass(String encoding) {
      Class result = TEl8BitStream.class;
      if (encoding != null && encoding.length() > 0 && !SBMIME.wideSameText(encoding, SBMIME.cws8Bit)) {
         if (SBMIME.wideSameText(encoding, SBMIME.cwsbase64)) {
            result = TElBase64Stream.class;
         } else if (SBMIME.wideSameText(encoding, SBMIME.cwsQuotedPrintable)) {
            result = TElQuotedPrintableStream.class;
         } else if (SBMIME.wideSameText(encoding, SBMIME.cws7Bit)) {
            result = TEl7BitStream.class;
         } else if (SBMIME.wideSameText(encoding, SBMIME.cwsBinary)) {
            result = TElBinaryStream.class;
         }
      }

      return result;
   }

   /**
    * Full Content-Type value, including the subtype, of the given part; empty when the part, its
    * header or the field is missing.
    */
   public static String getContentTypeForPart(TElMessagePart elMessagePart) {
      if (elMessagePart != null && elMessagePart.getHeader() != null) {
         TElMessageHeaderField field = elMessagePart.getHeader().getField(SBMIME.cwsContentType, 0);
         if (field != null) {
            return field.getValue();
         }
      }

      return "";
   }

   /**
    * First field with that name, or null when there is no header.
    */
   public final TElMessageHeaderField getHeaderField(String name) {
      return this.fHeader == null ? null : this.fHeader.getField(name, 0);
   }

   /**
    * Returns the same single field as getHeaderField.
    */
   public final TElMessageHeaderField getHeaderFields(String name) {
      return this.getHeaderField(name);
   }

   public final TElMessageHeaderField getHeaderContentTypeField() {
      return this.getHeaderFields(SBMIME.cwsContentType);
   }

   public final TElMessageHeaderField getHeaderContentTransferEncodingField() {
      return this.getHeaderFields(SBMIME.cwsContentTransferEncoding);
   }

   public final TElMessageHeaderField getHeaderContentDispositionField() {
      return this.getHeaderFields(SBMIME.cwsContentDisposition);
   }

   public final TElMessageHeaderField getHeaderContentLocationField() {
      return this.getHeaderFields(SBMIME.cwsContentLocation);
   }

   /**
    * Value of the first field with that name; empty when the header or the field is missing.
    */
   public final String getFieldValue(String aFieldName) {
      if (this.fHeader != null) {
         TElMessageHeaderField field = this.fHeader.getField(aFieldName, 0);
         if (field != null) {
            return field.getValue();
         }
      }

      return "";
   }

   /**
    * A missing field is created with the value; clearParams affects only a field that already
    * exists. The header must not be null.
    */
   public final void setFieldValue(String aFieldName, String aValue, boolean clearParams) {
      TElMessageHeaderField field = this.fHeader.getField(aFieldName, 0);
      if (field == null) {
         this.fHeader.setField(aFieldName, aValue, 0, false);
      } else {
         field.setValue(aValue);
         if (clearParams) {
            field.clearParams();
         }
      }

   }

   /**
    * Writes the body bytes into dataStream, decoded unless RawOnly is set, and for text parts
    * converts the result to UTF-16. converterIndex[0] receives the Content-Transfer-Encoding
    * value. charSet[0] receives the converted text when CheckSevenBit or SaveFullData asks for it.
    * Returns 0 on every path that completes.
    */
   public final int getConvertedData(TElMessageHeader aHeader, TElStream aStream, int aStreamPos, int aBodyLen, TElCustomMIMEStream dataStream, String[] charSet, String[] converterIndex, boolean CheckSevenBit, boolean SaveFullData, boolean RawOnly) {
      String bodyCharset = "";
      String encoding;
      if (aStream != null) {
         aStream.setPosition((long)aStreamPos);
         if (aHeader != null) {
            TElMessageHeaderField field = aHeader.getField(SBMIME.cwsContentTransferEncoding, 0);
            if (field != null) {
               encoding = field.getValue();
            } else {
               encoding = "";
            }
         } else {
            encoding = "";
         }
      } else {
         encoding = "";
      }

      converterIndex[0] = encoding;
      // Without a target, output goes into a temporary stream that is freed at the end, so only
      // the side effects (charSet, FData, fDelayedData) remain.
      boolean ownsTarget = dataStream == null;
      TElCustomMIMEStream target;
      if (ownsTarget) {
         target = new TAnsiStringMIMEStream();
      } else {
         target = dataStream;
      }

      try {
         // The start offset in the target marks where this call's bytes begin, so the conversion
         // below covers only them.
         int startPos = (int)target.getPosition();
         if (aStream == null) {
            // Without a source stream, the cached FData is copied in as it is.
            byte[] data = this.FData;
            target.reserve(data != null ? data.length : 0);
            SBStreams.streamWrite(target, this.FData);
         } else if (!RawOnly) {
            TElMimeEncodingStream decoder = TElMimeEncodingStream.create(this.getEncodingStreamClass(encoding), aStream, aBodyLen, 0);

            try {
               if (decoder instanceof TEl7BitStream) {
                  TElMessage message = this.fMessage;
                  if (message != null) {
                     ((TEl7BitStream)decoder).setPassthrough((short)(message.FExtendedOptions & 1) == 1);
                  }
               }

               // Space is reserved from the decoder's estimate of the decoded size of aBodyLen
               // encoded bytes.
               if (aBodyLen > 0) {
                  target.reserve(decoder.getDecodedSize(aBodyLen));
               }

               decoder._CopyTo(target, 0L);
            } finally {
               Object[] decoderRef = new Object[]{decoder};
               SBUtils.freeAndNil(decoderRef);
            }
         } else {
            // Raw mode copies aBodyLen bytes from the stream's current position without decoding.
            target.copyFrom(aStream, aBodyLen);
         }

         if (!RawOnly) {
            this.fDelayedData = false;
            if ((CheckSevenBit || SaveFullData) && (this.isText() || SBMIME.wideSameText(this.getContentType(), SBMIME.cwsText))) {
               charSet[0] = "";
               // Charset order: the Content-Type charset parameter (unless ignored), then
               // fBodyCharset, then us-ascii.
               if (!this.fIgnoreBodyNativeCharset) {
                  TElMessageHeader header = this.fHeader;
                  if (header != null) {
                     TElMessageHeaderField field = header.getField(SBMIME.cwsContentType, 0);
                     if (field != null) {
                        bodyCharset = SBStrUtils.stringTrim(field.getParamValue(SBMIME.cwsCharset));
                     }
                  }
               }

               if (bodyCharset == null || bodyCharset.length() == 0) {
                  if (this.fBodyCharset != null && this.fBodyCharset.length() > 0) {
                     bodyCharset = this.fBodyCharset;
                  } else {
                     bodyCharset = "us-ascii";
                  }
               }

               TElConverter converter = new TElConverter(bodyCharset, "utf-16");
               TWideStringMIMEStream wideStream = null;

               try {
                  int savedPos = (int)target.getPosition();
                  target.setPosition((long)startPos);
                  long position = target.getPosition();
                  // Capacity for the UTF-16 output is twice the bytes written plus one. Example:
                  // 10 decoded bytes give 22.
                  long capacity = target.getSize() - position + 1L << 1;
                  wideStream = new TWideStringMIMEStream(capacity);
                  converter.tryConvert(target, wideStream, (short)0, 0);
                  target.setPosition((long)savedPos);
                  charSet[0] = wideStream.getWideData();
                  // SaveFullData replaces FData with the UTF-16 bytes, so FData then holds text in
                  // that form instead of the original charset.
                  if (SaveFullData) {
                     wideStream.squeeze();
                     byte[] memory = wideStream.getMemory();
                     this.FData = memory;
                     this.FDataSize = memory != null ? memory.length : 0;
                  }
               } finally {
                  Object[] converterRef = new Object[]{converter};
                  SBUtils.freeAndNil(converterRef);
                  Object[] wideRef = new Object[]{wideStream};
                  SBUtils.freeAndNil(wideRef);
               }
            }

            if (this.fParsingResult == 0) {
               this.fParsingResult = 0;
            }
         }
      } finally {
         if (ownsTarget) {
            Object[] targetRef = new Object[]{target};
            SBUtils.freeAndNil(targetRef);
         }

      }

      return 0;
   }

   /**
    * Returns a new instance of the first registered handler class, at or after the one following
    * previousHandlerClass, that accepts this part's body; returns null when none does. If
    * previousHandlerClass is not registered, the search starts past the end and finds nothing.
    */
   public final TElMessagePartHandler getMessageHandlerForBody(Class<? extends TElMessagePartHandler> previousHandlerClass) {
      try {
         long aStreamPos = this.fStream.getPosition();
         TElMessagePartHandler handler = null;

         try {
            // continue the search after the previously used handler, if any
            int handlerIndex;
            if (previousHandlerClass != null) {
               handlerIndex = SBMIME.RegisteredMessagePartHandlers.getHandlersCount();
               int lastIndex = handlerIndex - 1;

               for(int index = 0; index <= lastIndex; ++index) {
                  if (previousHandlerClass == SBMIME.RegisteredMessagePartHandlers.getHandlerClass(index)) {
                     handlerIndex = index + 1;
                     break;
                  }
               }
            } else {
               handlerIndex = 0;
            }

            int lastIndex = SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1;
            DestructibleObject bodyData = null;

            for(int index = handlerIndex; index <= lastIndex; ++index) {
               Class handlerClass = SBMIME.RegisteredMessagePartHandlers.getHandlerClass(index);
               // Each probe starts with the stream at the body start. Data kept from the last
               // failed probe is freed before the next probe.
               this.fStream.setPosition(aStreamPos);
               if (bodyData != null) {
                  Object[] bodyDataRef = new Object[]{bodyData};
                  SBUtils.freeAndNil(bodyDataRef);
                  bodyData = (DestructibleObject)bodyDataRef[0];
               }

               try {
                  DestructibleObject[] bodyDataOut = new DestructibleObject[]{bodyData};
                  boolean supported = TElMessagePartHandler.isSupportedThisBody(handlerClass, this, bodyDataOut);
                  bodyData = bodyDataOut[0];
                  if (supported) {
                     handler = TElMessagePartHandler.create(handlerClass, bodyData);
                     handler.fElMessagePart = this;
                     break;
                  }
               } catch (Exception e) {
                  // A failing probe is skipped unless defaultExceptionHandler rethrows or option
                  // bit 8 is set. Under bit 8 the error is wrapped in ElMimePartHandlerException,
                  // naming the handler's description, or its class name when the description is
                  // empty, the base one, or fails.
                  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                     throw e;
                  }

                  if ((short)(this.fOptions & 8) == 8) {
                     String descs;
                     try {
                        descs = TElMessagePartHandler.getDescription(handlerClass);
                        if (SBStrUtils.stringIsEmpty(descs) || descs.equals(TElMessagePartHandler.getDescription__fpcvirtualclassmethod__(TElMessagePartHandler.class))) {
                           descs = handlerClass.getName();
                        }
                     } catch (Throwable descriptionError) {
                        descs = handlerClass.getName();
                     }

                     String[] message = new String[]{""};
                     ArrayHelper.concat(message, new String[]{"MessagePartHandler \"", descs, "\" error: ", e.getMessage()});
                     throw new ElMimePartHandlerException(message[0]);
                  }
               }
            }

            return handler;
         } finally {
            // With no handler found, the stream goes back to the body start; a found handler
            // leaves it wherever its probe left it.
            if (handler == null) {
               this.fStream.setPosition(aStreamPos);
            }

         }
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * Resets this part, then copies elMessagePart's header, body state and cloned handlers into it
    * through copyParam.
    */
   public void assign(TElMessagePart elMessagePart) {
      this.clear();
      elMessagePart.copyParam(this);
   }

   /**
    * Returns 3 for a null stream, 1 when the bytes written differ from what getData returned, and
    * the getData status otherwise.
    */
   public int saveDataToStream(TElStream destStream) {
      // size is reused: first for getData's output, then for the start position, then for the
      // number of bytes written.
      TSBInteger size = new TSBInteger();
      TByteArrayConst data = new TByteArrayConst();
      int result;

      try {
         if (destStream == null) {
            result = 3;
         } else {
            short options = this.fOptions;
            result = 1;
            boolean isDataObtained = (short)(options & 2) == 2;
            // Bit 2 is forced on while getData runs, so FData stays cached. If it was off before,
            // it is cleared again afterwards and the cached bytes are dropped.
            this.fOptions = (short)(options | 2);

            try {
               TSBInteger.assign(0).fpcDeepCopy(size);
               int status = this.getData(data, size);
               // Only non-empty data with status 0 is written. Example: 500 bytes written from
               // position 1000 end at 1500, a difference of 500 that matches the length, so the
               // status is returned; any other difference leaves the result at 1.
               if (status == 0 && data.Data != null && data.Data.length > 0) {
                  TSBInteger.assign((int)destStream.getPosition()).fpcDeepCopy(size);
                  byte[] content = data.Data;
                  destStream.write(content, 0, content != null ? content.length : 0);
                  TSBInteger.minus((int)destStream.getPosition(), size).fpcDeepCopy(size);
                  byte[] written = data.Data;
                  if (!TSBInteger.not_equal(TSBInteger.assign(written != null ? written.length : 0), size)) {
                     result = status;
                  }
               } else {
                  result = status;
               }
            } finally {
               if (!isDataObtained) {
                  this.fOptions &= ~2;
                  this.FData = new byte[0];
               }

            }
         }
      } finally {
         TByteArrayConst.assign((byte[])null).fpcDeepCopy(data);
      }

      return result;
   }

   /**
    * Writes the body bytes to the named file, opened in "rw" mode. An empty name, or a file that
    * cannot be opened, gives 4 unless the exception handler or option bit 8 rethrows. The file
    * stream is freed after writing.
    */
   public int saveDataToFile(String fileName) {
      if (fileName != null && fileName.length() != 0) {
         TElFileStream fileStream;
         try {
            fileStream = new TElFileStream(fileName, "rw", false);
         } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
               throw e;
            }

            if ((short)(this.fOptions & 8) == 8) {
               throw e;
            }

            return 4;
         }

         try {
            return this.saveDataToStream(fileStream);
         } finally {
            Object[] fileStreamRef = new Object[]{fileStream};
            SBUtils.freeAndNil(fileStreamRef);
         }
      } else {
         return 4;
      }
   }

   /**
    * Generic cast that lets a checked Throwable be thrown without declaring it. The cast is
    * erased, so the original exception leaves unchanged.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Typed invoker for the zero-argument factory; the result of invokeObjectFunc is cast to
    * TElMessagePart.
    */
   public static final class __fpc_virtualclassmethod_pv_t750 extends VirtualClassMethodInvoker {
      public __fpc_virtualclassmethod_pv_t750(MethodRecord method) {
         super(method);
      }

      public __fpc_virtualclassmethod_pv_t750(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public __fpc_virtualclassmethod_pv_t750() {
      }

      public final TElMessagePart invoke() {
         return (TElMessagePart)this.invokeObjectFunc(new Object[0]);
      }
   }

   /**
    * Typed invoker for the message-and-parent factory; it passes both values as the call's
    * arguments and casts the result.
    */
   public static final class __fpc_virtualclassmethod_pv_t760 extends VirtualClassMethodInvoker {
      public __fpc_virtualclassmethod_pv_t760(MethodRecord method) {
         super(method);
      }

      public __fpc_virtualclassmethod_pv_t760(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public __fpc_virtualclassmethod_pv_t760() {
      }

      public final TElMessagePart invoke(TElMessage message, TElMessagePart parent) {
         return (TElMessagePart)this.invokeObjectFunc(new Object[]{message, parent});
      }
   }
}
