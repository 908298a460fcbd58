/*
 * Extends the HTTPS client with REST helpers that write a JSON entity or XML document into a
 * temporary memory stream, default the request Content-Type, and send it through the inherited
 * stream-based post or put. Each response body lands in FOutputStream, which initiateRequest
 * empties or creates before every request. The getResponse methods then rewind that stream and
 * read the whole body as text, JSON or XML. The response Content-Type header drives both
 * getResponseType and the charset that decodeText converts from.
 */
package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;

public class TElRESTClient extends TElHTTPSClient 
{
	public TElRESTClient()
	{
		super();
		// Defaults are canonicalization method 0, UTF-8 XML output and a zero indent char, which
		// makes JSON bodies compact.
		FXMLCanonicalizationMethod = 0;
		FXMLCharset = "utf-8";
		FJSONIndentChar = (char)(0);
		FJSONCharsPerIndentLevel = 0;
		FOutputStream = new TElMemoryStream();
	}
	
	public final String decodeText()
	{
		String result = "";
		byte[] buffer;
		buffer = new byte[0];
		// The charset comes from the response Content-Type; when there is no charset= parameter it
		// is utf-8, so an unlabelled body is read as UTF-8 bytes.
		result = extractEncoding();
		// Reads start at the current position, so the stream is rewound to take the whole body.
		FOutputStream.setPosition(0);
		// The comparison is lower-cased, so a label of "UTF-8" also skips conversion.
		if (SBStrUtils.stringToLower(result).equals("utf-8"))
		{
			buffer = (byte[]) (ArrayHelper.resizeArray(buffer, new byte[(int) SBStreams.streamSize(FOutputStream)], false, true));
			FOutputStream.read(buffer, 0, ((buffer == null) ? 0 : buffer.length));
		}
		else
		{
			// Convert the response from its charset to UTF-8 first
			TPlConverter Converter = new TPlConverter();
			TElMemoryStream InputStream = new TElMemoryStream();
			try
			{
				Converter.setSrcCharsetName(result);
				Converter.setDstCharsetName("utf-8");
				// The converter reads FOutputStream from position 0 and writes UTF-8 bytes into
				// InputStream, which must be rewound before it is read back.
				Converter.convert(FOutputStream, InputStream, (short)(0), 0);
				InputStream.setPosition(0);
				buffer = (byte[]) (ArrayHelper.resizeArray(buffer, new byte[(int) SBStreams.streamSize(InputStream)], false, true));
				InputStream.read(buffer, 0, ((buffer == null) ? 0 : buffer.length));
			}
			finally
			{
				// freeAndNil gets the reference through a one-element array and clears that slot,
				// which stands in for a by-reference parameter; the cleared value is copied back
				// to the local.
				Object[] tempArray0 = new Object[1];
				tempArray0[0] = InputStream;
				SBUtils.freeAndNil(tempArray0);
				InputStream = (TElMemoryStream)tempArray0[0];

				Object[] tempArray1 = new Object[1];
				tempArray1[0] = Converter;
				SBUtils.freeAndNil(tempArray1);
				Converter = (TPlConverter)tempArray1[0];
			}
		}
		// Both branches leave UTF-8 bytes in buffer, so one decode serves either path; the buffer
		// is released afterwards.
		result = SBStrUtils.utf8ToStr(buffer);
		byte[][] tempArray2 = new byte[1][];
		ArrayHelper.initArrays(tempArray2, 0);
		tempArray2[0] = buffer;
		SBUtils.releaseArray(tempArray2);
		return result;
	}
	
	public final String extractEncoding()
	{
		String result = "";
		String s = getHeaderByName(this.getResponseHeaders(), "Content-Type");
		int eqpos;
		// The arithmetic below treats eqpos as a 1-based position, and a value below 1 means no
		// charset parameter.
		eqpos = SBStrUtils.stringIndexOf(s, "charset=");
		if (eqpos >= 1)
		{
			int len;
			if (s == null)
			{
				len = 0;
			}
			else
			{
				len = s.length();
			}
			result = "";
			// If "charset=" ends the header, this check fails and the result stays empty rather
			// than utf-8.
			if (len >= eqpos + 8)
			{
				// For "text/html; charset=utf-8" eqpos is 12 and len 24; after += 7 it is 19, and
				// the first pass reads charAt(19) = 'u'. The loop stops after charAt(23) = '8',
				// giving "utf-8".
				eqpos += 7;
				// Copies the rest of the header after "charset=", leaving out ';' characters
				do 
					{
						eqpos ++;
						if (s.charAt(eqpos - 1) != ';')
						{
							String[] tempArray3 = new String[1];
							ArrayHelper.initStrings(tempArray3, 0);
							tempArray3[0] = result;
							char[] tempArray4 = new char[1];
							tempArray4[0] = s.charAt(eqpos - 1);
							ArrayHelper.concat(result, new String(tempArray4), tempArray3);
							result = tempArray3[0];
						}
					}
					while (!(len <= eqpos));
			}
		}
		else
		{
			result = "utf-8";
		}
		return result;
	}
	
	public final int post(String url, TElJsonEntity json)
	{
		int result = 0;
		{
		String s = getRequestParameters().getContentType();
		// A Content-Type the caller already set is kept; only a null or empty one is replaced.
		if (s == null || s.length() == 0)
		{
			getRequestParameters().setContentType("application/json");
		}
		}
		TElStream InputStream = null;
		InputStream = new TElMemoryStream();
		try
		{
			// A non-zero indent char selects indented output using FJSONCharsPerIndentLevel
			// characters per level.
			if (FJSONIndentChar != (char)(0))
			{
				json.write(FJSONIndentChar, FJSONCharsPerIndentLevel, InputStream);
			}
			else
			{
				json.write(InputStream);
			}
			// Writing left the position at the end, so it is rewound so that the upload sends the
			// serialized bytes from the start.
			InputStream.setPosition(0);
			result = post(url, InputStream, false);
		}
		finally
		{
			// The temporary body stream is freed even if serialization or the request throws.
			Object[] tempArray5 = new Object[1];
			tempArray5[0] = InputStream;
			SBUtils.freeAndNil(tempArray5);
			InputStream = (TElMemoryStream)tempArray5[0];
		}
		return result;
	}
	
	public final int post(String url, TElXMLDOMDocument xml)
	{
		int result = 0;
		{
		String s = getRequestParameters().getContentType();
		if (s == null || s.length() == 0)
		{
			getRequestParameters().setContentType("application/xml");
		}
		}
		TElStream InputStream = null;
		InputStream = new TElMemoryStream();
		try
		{
			// The XML body is written using the configured canonicalization method and charset.
			xml.saveToStream(InputStream, FXMLCanonicalizationMethod, FXMLCharset);
			InputStream.setPosition(0);
			result = post(url, InputStream, false);
		}
		finally
		{
			Object[] tempArray6 = new Object[1];
			tempArray6[0] = InputStream;
			SBUtils.freeAndNil(tempArray6);
			InputStream = (TElMemoryStream)tempArray6[0];
		}
		return result;
	}
	
	/**
	 * Works like the JSON post, but the body is sent through the stream-based put.
	 */
	public final int put(String url, TElJsonEntity json)
	{
		int result = 0;
		{
		String s = getRequestParameters().getContentType();
		if (s == null || s.length() == 0)
		{
			getRequestParameters().setContentType("application/json");
		}
		}
		TElStream InputStream = null;
		InputStream = new TElMemoryStream();
		try
		{
			if (FJSONIndentChar != (char)(0))
			{
				json.write(FJSONIndentChar, FJSONCharsPerIndentLevel, InputStream);
			}
			else
			{
				json.write(InputStream);
			}
			InputStream.setPosition(0);
			result = put(url, InputStream, false);
		}
		finally
		{
			Object[] tempArray7 = new Object[1];
			tempArray7[0] = InputStream;
			SBUtils.freeAndNil(tempArray7);
			InputStream = (TElMemoryStream)tempArray7[0];
		}
		return result;
	}
	
	/**
	 * Works like the XML post, but the body is sent through the stream-based put.
	 */
	public final int put(String url, TElXMLDOMDocument xml)
	{
		int result = 0;
		{
		String s = getRequestParameters().getContentType();
		if (s == null || s.length() == 0)
		{
			getRequestParameters().setContentType("application/xml");
		}
		}
		TElStream InputStream = null;
		InputStream = new TElMemoryStream();
		try
		{
			xml.saveToStream(InputStream, FXMLCanonicalizationMethod, FXMLCharset);
			InputStream.setPosition(0);
			result = put(url, InputStream, false);
		}
		finally
		{
			Object[] tempArray8 = new Object[1];
			tempArray8[0] = InputStream;
			SBUtils.freeAndNil(tempArray8);
			InputStream = (TElMemoryStream)tempArray8[0];
		}
		return result;
	}
	
	/**
	 * Only calls super(), so the defaults set by the other constructor are not applied. A null
	 * output stream is still created by initiateRequest.
	 */
	public TElRESTClient(TSBBaseObject _Owner)
	{
		super();
	}
	
	static {
		// Runs the empty helper once when the class loads.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}
	
	@Override
	public void Destroy()
	{
		// Frees the owned response stream and releases the charset string before the base class
		// tears down.
		if (FOutputStream != null)
		{
			Object[] tempArray9 = new Object[1];
			tempArray9[0] = FOutputStream;
			SBUtils.freeAndNil(tempArray9);
			FOutputStream = (TElStream)tempArray9[0];
		}
		String[] tempArray10 = new String[1];
		ArrayHelper.initStrings(tempArray10, 0);
		tempArray10[0] = FXMLCharset;
		SBUtils.releaseString(tempArray10);
		FXMLCharset = tempArray10[0];
		super.Destroy();
	}
	
	public int getJSONCharsPerIndentLevel()
	{
		return FJSONCharsPerIndentLevel;
	}
	
	public char getJSONIndentChar()
	{
		return FJSONIndentChar;
	}
	
	public final TElJsonEntity getResponseJSON()
	{
		TElJsonEntity result = null;
		byte[] buffer;
		buffer = new byte[0];
		// A missing or empty body yields null instead of a parse attempt.
		if ((FOutputStream != null) && (SBStreams.streamSize(FOutputStream) > 0))
		{
			buffer = (byte[]) (ArrayHelper.resizeArray(buffer, new byte[(int) SBStreams.streamSize(FOutputStream)], false, true));
			FOutputStream.setPosition(0);
			FOutputStream.read(buffer, 0, ((buffer == null) ? 0 : buffer.length));
			// The raw bytes are parsed without any charset conversion, unlike getResponseText.
			result = TElJsonEntity.read(buffer);
		}
		byte[][] tempArray11 = new byte[1][];
		ArrayHelper.initArrays(tempArray11, 0);
		tempArray11[0] = buffer;
		SBUtils.releaseArray(tempArray11);
		return result;
	}
	
	public final String getResponseText()
	{
		String result = "";
		// A missing or empty body gives the empty string without inspecting headers.
		if ((FOutputStream == null) || (SBStreams.streamSize(FOutputStream) <= 0))
		{
			result = SBStrUtils.EmptyString;
		}
		else
		{
			result = decodeText();
		}
		return result;
	}
	
	public final short getResponseType()
	{
		short result = 0;
		String s = getHeaderByName(this.getResponseHeaders(), "Content-Type");
		// XML types are checked first and map to 1, the JSON family maps to 2, and anything else,
		// including a missing header, maps to 0.
		if ((SBRESTClient.contains(s, "application/xml")) || (SBRESTClient.contains(s, "text/xml")))
		{
			result = (short)(1);
		}
		else
		if ((SBRESTClient.contains(s, "application/json")) || (SBRESTClient.contains(s, "application/x-javascript")) || (SBRESTClient.contains(s, "text/javascript")) || (SBRESTClient.contains(s, "text/x-javascript")) || (SBRESTClient.contains(s, "text/x-json")) || (SBRESTClient.contains(s, "text/json")))
		{
			result = (short)(2);
		}
		else
		{
			result = (short)(0);
		}
		return result;
	}
	
	public final TElXMLDOMDocument getResponseXML()
	{
		TElXMLDOMDocument result = null;
		// Returns null when there is no body. A document that fails to load is freed and the
		// exception is rethrown, so the caller gets either a loaded document or the error.
		if ((FOutputStream != null) && (SBStreams.streamSize(FOutputStream) > 0))
		{
			result = new TElXMLDOMDocument();
			try
			{
				FOutputStream.setPosition(0);
				result.loadFromStream(FOutputStream);
			}
			catch (Throwable e)
			{
				Object[] tempArray13 = new Object[1];
				tempArray13[0] = result;
				SBUtils.freeAndNil(tempArray13);
				throw e;
			}
		}
		return result;
	}
	
	public short getXMLCanonicalizationMethod()
	{
		return FXMLCanonicalizationMethod;
	}
	
	public String getXMLCharset()
	{
		return FXMLCharset;
	}
	
	@Override
	public void initiateRequest(int requestType, String url)
	{
		// Clearing the stream before each request keeps bytes from an earlier response from mixing
		// into the next one.
		if (FOutputStream != null)
		{
			FOutputStream.setSize(0);
		}
		else
		{
			setOutputStream(new TElMemoryStream());
		}
		super.initiateRequest(requestType, url);
	}
	
	public void setJSONCharsPerIndentLevel(int value)
	{
		FJSONCharsPerIndentLevel = value;
	}
	
	public void setJSONIndentChar(char value)
	{
		FJSONIndentChar = value;
	}
	
	@Override
	public void setOutputStream(TElStream value)
	{
		// The client owns its output stream: the previous one is freed here, and the new value
		// will be freed by the next call or by Destroy.
		if (FOutputStream != null)
		{
			Object[] tempArray12 = new Object[1];
			tempArray12[0] = FOutputStream;
			SBUtils.freeAndNil(tempArray12);
			FOutputStream = (TElStream)tempArray12[0];
		}
		FOutputStream = value;
	}
	
	public void setXMLCanonicalizationMethod(short value)
	{
		FXMLCanonicalizationMethod = value;
	}
	
	public void setXMLCharset(String value)
	{
		FXMLCharset = value;
	}

/**
 * The canonicalization method passed to saveToStream when XML bodies are written.
 */
protected short FXMLCanonicalizationMethod;
/**
 * The charset that outgoing XML bodies are saved in.
 */
protected String FXMLCharset;
/**
 * Zero means compact JSON; any other char is repeated for indentation.
 */
protected char FJSONIndentChar;
/**
 * The number of indent characters per nesting level, used only when FJSONIndentChar is non-zero.
 */
protected int FJSONCharsPerIndentLevel;
}
