/*
 * Extends the HTTPS client for REST use. Each request starts by emptying FOutputStream, which this
 * class owns and frees. The response body collected there is read back as text, JSON or XML,
 * depending on which accessor is called. Text decoding takes the charset from the Content-Type
 * header, defaults to UTF-8, and converts any other charset to UTF-8 before building the string.
 * The post and put overloads write an XML document or JSON entity into a temporary memory stream
 * and send that stream. They fill in a matching content type only when none is set.
 */
package obnorix.HTTPClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConverter;
import obnorix.XML.TElXMLDOMDocument;

public class TElRESTClient extends TElHTTPSClient
{
	public TElRESTClient()
	{
		super();
		
		// The buffer is created up front; initiateRequest later only truncates it.
		FOutputStream = new TElMemoryStream();
		FXMLCanonicalizationMethod = 0;
		FXMLCharset = "utf-8";
		// A zero indent character selects compact JSON output in post and put. The per-level count
		// is used only when the indent character is non-zero.
		FJSONIndentChar = (char) 0x0;
		FJSONCharsPerIndentLevel = 0;
	}
	
	protected short FXMLCanonicalizationMethod;

	protected String FXMLCharset;

	protected char FJSONIndentChar;

	protected int FJSONCharsPerIndentLevel;

	public final String extractEncoding()
	{
		String result = "";
		String value = "";
		int pos = 0;
		int cp = 0;
		int len = 0;

		value = this.getHeaderByName(this.getResponseHeaders(), "Content-Type");
		// stringIndexOf is 1-based, and a value below 1 means not found. For "text/plain;
		// charset=iso-8859-1; x=y" the match is at 13, pos becomes 21, and characters are copied
		// up to the next ';', giving iso-8859-1.
		pos = SBStrUtils.stringIndexOf(value, "charset=");
		if (pos < 1)
			result = "utf-8";
		else
		{
			len = (value == null ? 0 : value.length());
			pos += 8;
			// copy the charset value up to the next parameter separator
			while (len >= pos)
			{
				// pos is 1-based, hence the -1 when indexing the Java string.
				cp = value.charAt(pos - 1);
				if ((char) cp == (char) 0x3B)
					break; 
				String[] resultHolder = new String[1];
				ArrayHelper.initStringElement(resultHolder, 0);
				resultHolder[0] = result;
				ArrayHelper.append(resultHolder, result, ArrayHelper.charToString((char) cp));
				result = resultHolder[0];
				pos++;
			}
		}
		return result;
	}

	/**
	 * Expects FOutputStream to be non-null; getResponseText checks this before calling.
	 */
	public final String decodeText()
	{
		byte[] buf = new byte[0];
		String srcEncoding = "";
		TElMemoryStream tmpStream = null;
		TPlConverter converter = null;
		boolean utf8 = false;
		srcEncoding = extractEncoding();
	
		FOutputStream.setPosition(0);
		// Only the exact name utf-8, in any letter case, skips conversion. A name such as utf8
		// goes through the converter.
		utf8 = (ArrayHelper.compare(SBStrUtils.stringToLower(srcEncoding), "utf-8") == 0);

		if (utf8)
		{
			buf = (byte[]) ArrayHelper.resize(buf, new byte[(int)(FOutputStream.getLength())], false, true); 
			FOutputStream.read(buf, 0, (buf != null ? buf.length : 0));
		}
		else
			try
		{
				converter = new TPlConverter();
				tmpStream = new TElMemoryStream();
		
				converter.setSrcCharsetName(srcEncoding);
				converter.setDstCharsetName("utf-8");
				// Converts the whole response into UTF-8 bytes in tmpStream, which is then read
				// back from its start.
				converter.convert(FOutputStream, tmpStream, (short) 0, 0);
				tmpStream.setPosition(0);
				buf = (byte[]) ArrayHelper.resize(buf, new byte[(int)(tmpStream.getLength())], false, true); 
				tmpStream.read(buf, 0, (buf != null ? buf.length : 0));
    		}
            finally
            {
                // Both helpers are freed even when conversion throws. On the UTF-8 path they are
                // still null.
                SBUtils.freeAndNil(new Object[] { tmpStream });
                SBUtils.freeAndNil(new Object[] { converter });
            }

		String result = SBStrUtils.utf8ToStr(buf);
        SBUtils.releaseArray(new byte[][] { buf } );
		return result;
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
		byte[] b = new byte[0];

		TElJsonEntity result = null;
		// A missing or empty buffer yields null instead of an attempt to parse zero bytes.
		if ((this.FOutputStream == null) || (this.FOutputStream.getLength() <= 0))
			result = null;
		else
		{
			b =  (byte[]) ArrayHelper.resize(b, new byte[(int)(FOutputStream.getLength())], false, true); 
			FOutputStream.setPosition(0);
			FOutputStream.read(b, 0, (b != null ? b.length : 0));
			result = TElJsonEntity.read(b);
		}
		
		
        SBUtils.releaseArray(new byte[][] { b } );
		return result;
	}

	public final String getResponseText()
	{
		String result = SBStrUtils.EmptyString;

		if ((this.FOutputStream == null) || (this.FOutputStream.getLength() <= 0))
			result = SBStrUtils.EmptyString;
		else
			result = this.decodeText();
		return result;
	}

	public final short getResponseType()
	{
		short result = 0;
		String contentType = "";

		contentType = this.getHeaderByName(this.getResponseHeaders(), "Content-Type");
		// XML types are tested before the JSON family. The result is 1 for XML, 2 for JSON and 0
		// for anything else.
		if (SBRESTClient.contains(contentType, "application/xml") || SBRESTClient.contains(contentType, "text/xml"))
			result = 1;
		else
		if (SBRESTClient.contains(contentType, "application/json") || 
				    SBRESTClient.contains(contentType, "application/x-javascript") || 
				    SBRESTClient.contains(contentType, "text/javascript") || 
				    SBRESTClient.contains(contentType, "text/x-javascript") || 
				    SBRESTClient.contains(contentType, "text/x-json") || 
				    SBRESTClient.contains(contentType, "text/json")
				  )
			result = 2;
		else
			result = 0;
		return result;
	}

	public final TElXMLDOMDocument getResponseXML()
	{
		TElXMLDOMDocument result = null;
		if ((this.FOutputStream == null) || (this.FOutputStream.getLength() <= 0))
			result = null;
		else
		{
			// Builds a new document on every call. If loading throws, the document is freed before
			// the exception propagates, so the caller gets either a loaded document or the
			// exception.
			result = new TElXMLDOMDocument();
			try
			{
				this.FOutputStream.setPosition(0);
				result.loadFromStream(this.FOutputStream);
			}
			catch ( Throwable __Exception__ )
			{
				SBUtils.freeAndNil(new Object[] { result });
				throw __Exception__;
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

	@Override public void initiateRequest(int reqType, String url)
	{
		// Truncating instead of replacing keeps a stream the caller installed. A fresh stream is
		// created only if the stream was set to null.
		if (FOutputStream != null)
			FOutputStream.setSize(0);
		else
			this.setOutputStream(new TElMemoryStream());

		super.initiateRequest(reqType, url);
	}

	public final int post(String url, TElXMLDOMDocument requestBody)
	{
		int result = 0;
		String contentType = "";
		TElStream ms = null;

		contentType = this.getRequestParameters().getContentType();
		// A content type the caller already set wins; application/xml is only a fallback.
		if ((contentType == null ? 0 : contentType.length()) == 0)
			this.getRequestParameters().setContentType("application/xml");

		ms = new TElMemoryStream();
		try
		{
			// Writes the body using the configured canonicalization method and charset, then
			// rewinds so post reads it from the start.
			requestBody.saveToStream(ms, FXMLCanonicalizationMethod, FXMLCharset);
			ms.setPosition(0);
			result = this.post(url, ms, false);
		}
		finally
		{
			// The temporary body stream is freed whether or not the request succeeds.
			SBUtils.freeAndNil(new Object[] { ms });
		}
		return result;
	}

	public final int post(String url, TElJsonEntity requestBody)
	{
		int result = 0;
		String contentType = "";
		TElStream ms = null;
		contentType = this.getRequestParameters().getContentType();
		if ((contentType == null ? 0 : contentType.length()) == 0)
			this.getRequestParameters().setContentType("application/json");
		ms = new TElMemoryStream();
		try
		{
			if (FJSONIndentChar != (char) 0x0)
				requestBody.write(this.FJSONIndentChar, this.FJSONCharsPerIndentLevel, ms);
			else
				requestBody.write(ms);
			ms.setPosition(0);
			result = this.post(url, ms, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ms });
		}
		return result;
	}

	public final int put(String url, TElXMLDOMDocument requestBody)
	{
		int result = 0;
		String contentType = "";
		TElStream ms = null;
		contentType = this.getRequestParameters().getContentType();
		if ((contentType == null ? 0 : contentType.length()) == 0)
			this.getRequestParameters().setContentType("application/xml");
		ms = new TElMemoryStream();
		try
		{
			requestBody.saveToStream(ms, FXMLCanonicalizationMethod, FXMLCharset);
			ms.setPosition(0);
			result = this.put(url, ms, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ms });
		}
		return result;
	}

	public final int put(String url, TElJsonEntity requestBody)
	{
		int result = 0;
		String contentType = "";
		TElStream ms = null;
		contentType = this.getRequestParameters().getContentType();
		if ((contentType == null ? 0 : contentType.length()) == 0)
			this.getRequestParameters().setContentType("application/json");
		ms = new TElMemoryStream();
		try
		{
			if (FJSONIndentChar != (char) 0x0)
				requestBody.write(this.FJSONIndentChar, this.FJSONCharsPerIndentLevel, ms);
			else
				requestBody.write(ms);
			ms.setPosition(0);
			result = this.put(url, ms, false);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ms });
		}
		return result;
	}

	public void setJSONCharsPerIndentLevel(int newValue)
	{
		FJSONCharsPerIndentLevel = newValue;
	}

	public void setJSONIndentChar(char newValue)
	{
		FJSONIndentChar = newValue;
	}

	@Override public void setOutputStream(TElStream newValue)
	{
		// Frees the current stream before storing the new one. A stream passed in therefore
		// becomes owned by this client and is freed on the next replacement or in Destroy.
		if (FOutputStream != null)
		{
			Object[] streamHolder = { FOutputStream };
			SBUtils.freeAndNil(streamHolder);
			FOutputStream = (TElStream) streamHolder[0];
		}
		FOutputStream = newValue;
	}

	public void setXMLCanonicalizationMethod(short newValue)
	{
		FXMLCanonicalizationMethod = newValue;
	}

	public void setXMLCharset(String newValue)
	{
		FXMLCharset = newValue;
	}

	@Override public void Destroy()
	{
		if (FOutputStream != null)
		{
			Object[] streamHolder = { FOutputStream };
			SBUtils.freeAndNil(streamHolder);
			FOutputStream = (TElStream) streamHolder[0];
		}
		String[] charsetHolder = { FXMLCharset };
		SBUtils.releaseString(charsetHolder);
		FXMLCharset = charsetHolder[0];
		super.Destroy();
	}

	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
	
}
