/*
 * Represents a plain-text MIME body part that holds its content either in a byte array (FData with
 * FDataSize) or as a reference to a caller's stream. The constructors fix the type to text/plain,
 * and the charset is read and written as a parameter of the Content-Type header field. Text and
 * data reads go through internalGetData, while getDataSize and parse run getConvertedData over the
 * body to measure or convert it. Instances built through create are dispatched by class to a
 * create__fpcvirtualclassmethod__ factory through a VirtualClassMethodInvoker.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElPlainTextPart extends TElMultiPartList 
{
	public static TElPlainTextPart create(Class cls) 
	{
		// dispatched through the virtual class method so that subclasses create their own instances
		CreateNoArgsInvoker invoker = new CreateNoArgsInvoker();
		// Builds an invoker bound to the static create__fpcvirtualclassmethod__ of cls and copies
		// it into the empty invoker, which is then called with no arguments.
		new CreateNoArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public String getCharset() 
	{
		TElMessageHeaderField Field;
		
		if (fHeader != null)
		{
			// Only the first Content-Type field is consulted, and a missing header or field gives
			// the empty string rather than null.
			Field = fHeader.getField(SBMIME.cwsContentType, 0);
			if (Field != null)
				return Field.getParamValue(SBMIME.cwsCharset);
		}
		return "";
		
	}
	
	public void setCharset(String value) 
	{
		TElMessageHeaderField Field;
		
		// An existing charset parameter is deleted before the new one is added, so only one
		// remains. With no Content-Type field, a text/plain field is added first, and the method
		// returns silently if that add yields null.
		Field = fHeader.getField(SBMIME.cwsContentType, 0);
		if (Field == null) 
		{
			Field = fHeader.addField(SBMIME.cwsContentType, SBMIME.cwsTextPlain, false);
			if (Field == null) return;
		}
		else
			Field.deleteParam(SBMIME.cwsCharset);
		
        Field.addParam(SBMIME.cwsCharset, value);
	}
	
	
	public void setText(String value) 
	{
		
		// Setting text drops any stream kept by setData(stream, size, false), so later reads use
		// the array. FDataSize follows the array length, or 0 for null.
		FData = SBUtils.wideBytesOf(value);
		FDataSize = (FData != null) ? FData.length : 0;
        fDataStream = null;
	}
	
    public int getText(TSBString SourceText)
    {
        TSBString.assign("").fpcDeepCopy(SourceText);
        // The one-element arrays act as out-parameters. This call passes the text slot second with
        // true, while getData passes its destination first with false.
        String[] ts = new String[]{SourceText.value}, tss = new String[]{""};
        int result = internalGetData(tss, ts, true);
        SourceText.value = ts[0];
        return result;
    }
	
	
	public int getDataSize(TSBInteger Param) 
	{
		int result = 0;
		
		// A negative FDataSize or delayed data means the size is unknown. The body is then
		// converted into a null stream, and the byte count it received becomes the size; for
		// example, 120 bytes written gives FDataSize 120. Otherwise the array length is reported
		// directly.
		if ((FDataSize < 0) || (fDelayedData))
		{
			TElStream stream = null;
			TNullMIMEStream nullStream = new TNullMIMEStream((long)0);
			try	
			{
				stream = this.fStream;
				if (stream == null) 
				{
					TElMemoryMIMEStream memoryStream = new TElMemoryMIMEStream();
					stream = memoryStream;
					memoryStream.write(FData, 0, FData != null ? FData.length : 0);
				}
				
                String[] tss = new String[]{""}, ts = new String[]{""};
				result = getConvertedData(this.fHeader, stream, this.fStreamPosBegin, this.fBodyLen, nullStream, tss, ts, false, false, (FDataSize < 0) || (fDelayedData));
				FDataSize = (int)nullStream.getSize();
				TSBInteger.assign(FDataSize).fpcDeepCopy(Param);
				
			}
			finally
			{
				Object[] os = new Object[]{nullStream};
				SBUtils.freeAndNil(os);
				nullStream = (TNullMIMEStream)os[0];
				// only a temporary stream created above is released here
				if (this.fStream == null) 
				{
					Object[] os1 = new Object[]{stream};
					SBUtils.freeAndNil(os1);
				}
			}
		}
		else
			TSBInteger.assign((FData != null) ? FData.length : 0).fpcDeepCopy(Param);
		
		// In the else branch result stays 0, so fParsingResult is returned unchanged there.
		if (this.fParsingResult == 0) this.fParsingResult = result;
		return this.fParsingResult;
		
	}
	
	public int getData(TSBString DestText)
	
	{
		
		TSBString.assign("").fpcDeepCopy(DestText);
		
	    String[] ts = new String[]{DestText.value}, tss = new String[]{""};
		int result = internalGetData(ts, tss, false);
        DestText.value = ts[0];
		
		return result;
	}
	
	public void setData(String value) 
	{
		// Each setData overload sets the 2 flag in fOptions.
		fOptions = (short)(fOptions | 2);
		FData = SBUtils.wideBytesOf(value);
		FDataSize = (FData != null) ? FData.length : 0;
	}
	
 public void setData(TElStream Stream, int Size, boolean AutoReleaseStream) 
 {
	FData = new byte[0];
	FDataSize = 0;
	fOptions = (short)(fOptions | 2);
	
	if (Stream != null)
	{
		// With AutoReleaseStream false, the stream is only referenced and Size is taken as given.
		// With true, the bytes are read into FData at once, and FDataSize is the count actually
		// read, measured by the change in position. For example, position 10 before and 50 after
		// gives 40, which can be less than Size.
		if (!AutoReleaseStream)
		{
			this.fDataStream = Stream;
			FDataSize = Size;
		}
		else
		if ((SBStreams.streamSize(Stream) > 0) && (Size > 0))
		{
			FData = (byte[])ArrayHelper.resizeArray(FData, new byte[Size], false, true);
			FDataSize = (int)Stream.getPosition();
			Stream.read(FData, 0, Size);
			FDataSize = (int)(Stream.getPosition() - FDataSize);
		}

	}
}
 
	public void setData(byte[] ByteArray, int StartIndex, int Size) 
	{
		
		fOptions = (short)(fOptions | 2);
		FData = new byte[0];
		FDataSize = 0;
		// A zero Size, or a range past the end of ByteArray, leaves the part empty; for example,
		// length 10, StartIndex 8 and Size 4 gives 12 > 10. A range covering the whole array keeps
		// the caller's array itself rather than a copy.
		if ((Size == 0) || ((ByteArray != null ? ByteArray.length : 0) < (StartIndex + Size)))return;
		if ((StartIndex == 0) && ((ByteArray != null ? ByteArray.length : 0) == Size))
			FData = ByteArray;
		else
			FData = SBStrUtils.copy(ByteArray, StartIndex, Size);
		
		FDataSize = (FData != null) ? FData.length : 0;
	}

	
	public TElPlainTextPart() 
	{
		super();
		// Both calls pass true, setting the type and subtype to text/plain for a new part.
		setContentType(SBMIME.cwsText, true);
		setContentSubtype(SBMIME.cwsPlain, true);
	}
	
	public boolean isText() 
	{
		return true;
	}
	
	public boolean isTextPlain() 
	{
		boolean Result = isText();
		if (Result)
		{
			String ContentSubtype = getContentSubtype();
			// Only a non-empty subtype that matches plain under wideSameText counts.
			Result = (ContentSubtype != null) && (ContentSubtype.length() != 0) && SBMIME.wideSameText(ContentSubtype, SBMIME.cwsPlain);
			SBUtils.releaseString(new String[]{ContentSubtype});
		}
		return Result;
	}
	
	
	public boolean isImage() 
	{
		return false;
	}
	
	
	public boolean isAudio() 
	{
		return false;
	}
	
	
	public boolean isVideo() 
	{
		return false;
	}
	
	
	public boolean isMessage() 
	{
		return false;
	}
	
	
	public boolean isMultipart() 
	{
		return false;
	}
	
 public boolean isAttachment() 
 {
	boolean result = false;
	TElMessageHeaderField field = null;
	
	if (this.fHeader != null)
	{
		field = this.fHeader.getField(SBMIME.cwsContentDisposition, 0);
		if (field != null)
		{
			if (!SBMIME.wideSameText(field.getValue(), SBMIME.cwsAttachment))
			{
				// A Content-Disposition of attachment counts. An empty disposition also counts
				// when the parent's content type is multipart/related. Any other value, or no
				// field, gives false.
				if (((field.getValue() == null) || ((field.getValue() != null) && (field.getValue().length() == 0))) && (getParent() != null) && SBMIME.wideSameText(TElMessagePart.getContentTypeForPart(getParent()), SBMIME.cwsMultipartRelated)) 
					result = true;
			}
			else
				result = true;
			
		}
	}
	return result;
}
	
	
 public int assemble(TElStream mimestream, String boundmark, TElHeaderEncoding headerencoding, String hostname, String charset, boolean lastpart) 
 {
	// lastpart is wrapped in a TSBBoolean, and an empty string and true fill the extra positions.
	return this.internalAssemble(mimestream, boundmark, headerencoding, hostname, charset, "", TSBBoolean.assign(true), TSBBoolean.assign(lastpart));
}
	
 public int parse(TElMessageHeader header, TElStream mimestream, String boundmark, String charset, String headerCharset, short options, boolean ignoreHeaderCharset, boolean ignoreBodyCharset, boolean activateHandlers) 
 {
	// State is cleared and the options are set before parsing. If a body was read and the part is
	// not an attachment, it is converted again and the text is discarded. fParsingResult takes
	// that conversion result, or the parse result when the conversion gives zero, while the parse
	// result is what is returned.
	clear();
	setOptions(options);
	String[] tss = new String[]{""};
	int result = internalParse(header, mimestream, boundmark, charset, headerCharset, fOptions, ignoreHeaderCharset, ignoreBodyCharset, tss, false, activateHandlers);
	if (this.fParsingResult == 0) this.fParsingResult = result;
	if ((FDataSize > 0) && !isAttachment())
	{
		String[] ts = new String[]{""}, convertedText = new String[]{""};
		this.fParsingResult = getConvertedData(this.fHeader, null, this.fStreamPosBegin, this.fBodyLen, null, ts, convertedText, true, true, fDelayedData);
		SBUtils.releaseString(new String[]{convertedText[0]});
		if (this.fParsingResult == 0) this.fParsingResult = result;
	}
	return result;
}
 
 public TElPlainTextPart(TElMessage message, TElMessagePart parentPart) 
 {
	super(message, parentPart);
	this.setContentType(SBMIME.cwsText, true);
	setContentSubtype(SBMIME.cwsPlain, true);
}

	
	
 public static TElPlainTextPart create(Class cls, TElMessage message, TElMessagePart parentPart) 
 {
	CreateWithArgsInvoker invoker = new CreateWithArgsInvoker();
	new CreateWithArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElMessage.class, TElMessagePart.class}).fpcDeepCopy(invoker);
	return invoker.invoke(message, parentPart);
}
	
	
	public String getContentSubtype() 
	{
		return super.getContentSubtype();
	}
	
	
	public String getContentType() 
	{
	  
		// An empty type from the base class falls back to text.
		String contentTypeForPart = super.getContentType();
		if (SBStrUtils.stringIsEmpty(contentTypeForPart))
			contentTypeForPart = SBMIME.cwsText;
		return contentTypeForPart;
	}
	
 public TElMessagePart getAttachment(int Index) 
 {
	// A plain part can only be its own attachment: index 0 returns this when isAttachment holds,
	// and any other index returns null.
	if ((Index < 0) || (this.getAttachmentsCount() <= Index))
		return null;
	else
		return this;
}
	
	
 public int getAttachmentsCount() 
 {
	int result = 0;
	if (this.isAttachment())
	{
		result = 1;
	}
	return result;
}
	
	
 public TElMessagePart clone() 
 {
	TElPlainTextPart dstPart = new TElPlainTextPart(fMessage, fParent);
	TElMessagePart result;
	
	result = dstPart;
	// The copy shares this part's message and parent. If copyParam fails, the copy is freed and
	// result takes whatever freeAndNil leaves in the array.
	if (!this.copyParam(dstPart))
	{
		
		Object[] os = new Object[]{result};
		SBUtils.freeAndNil(os);
		result = (TElMessagePart)os[0];
	}
	return result;
}

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

@Override
public void assign(TElMessagePart source) {
	// Another plain-text part is copied by clearing this one and letting the source copy its
	// parameters into it. Any other source is handed to the base class.
	if (source instanceof TElPlainTextPart)  
	{
		clear();
		((TElPlainTextPart)source).copyParam(this);
	} else 
		super.assign(source);
}

public static TElPlainTextPart create__fpcvirtualclassmethod__(Class cls) 
{
	TElPlainTextPart data = new TElPlainTextPart(); 
	return data;
}
public static final class CreateNoArgsInvoker extends VirtualClassMethodInvoker
{
	public CreateNoArgsInvoker(MethodRecord m)
	{
		super(m);
	}
	
	public CreateNoArgsInvoker(Object o, String methodName, Class[] paramTypes)
	{
		super(o, methodName,paramTypes);
	}
	
	public CreateNoArgsInvoker()
	{
	}
	
	/**
	 * Calls the bound factory with an empty argument array and casts its result.
	 */
	public final TElPlainTextPart invoke()
	{
		Object result = invokeObjectFunc(new Object[0]);
		return (TElPlainTextPart)result;
	}
}

public static final class CreateWithArgsInvoker extends VirtualClassMethodInvoker
{
	public CreateWithArgsInvoker(MethodRecord m)
	{
		super(m);
	}
	
	public CreateWithArgsInvoker(Object o, String methodName, Class[] paramTypes)
	{
		super(o, methodName,paramTypes);
	}
	
	public CreateWithArgsInvoker()
	{
	}
	
	public final TElPlainTextPart invoke(TElMessage message, TElMessagePart parentPart)
	{
		// Passes message and parentPart in the order the three-argument factory declares after its
		// Class parameter.
		Object result = invokeObjectFunc(new Object[]{message, parentPart});
		return (TElPlainTextPart)result;
	}
}


public static TElPlainTextPart create__fpcvirtualclassmethod__(Class cls, TElMessage message, TElMessagePart parentPart) 
{
	TElPlainTextPart data = new TElPlainTextPart(message, parentPart); 
	return data;
}

public int getData(TByteArrayConst SourceArray, TSBInteger iSourceArray) 
{
	// The array and index are boxed so that internalGetData can replace them, and both are written
	// back to the holders afterwards.
	byte[][] bta = new byte[][]{SourceArray.Data};
    int[] tiSourceArray = new int[]{iSourceArray.value};
	String[] tss = new String[]{""};
	int result = internalGetData(bta, tiSourceArray, tss, false);
    SourceArray.Data = bta[0];
    iSourceArray.value = tiSourceArray[0];
	return result;
}


}
