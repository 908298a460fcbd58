package obnorix.XML;

import app.crypto.support.ArrayHelper;

import java.util.Calendar;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;

/**
 * 
 * <p>SBXMLUtils implements different XML utility functions. They are 
 * usually required by other components to perform common support tasks, 
 * such as element extraction, selection and insertion.</p>
 *
 **/
public final class SBXMLUtils
{
	static final String SXMLBadCanonicalizationMethod = "Bad canonicalization method.";
	
	static final String SXMLFailedBase64Decode = "Decode from Base64 failed.";
	
	static final String SXMLFailedBase64Encode = "Encode to Base64 failed.";
	
	static final String SXMLFailedIdExtract = "Failed to extract Id (bad local URI).";
	
	static final String SXMLUnsupportedDateTimeFormat = "Unsupported date time format";
	
	public static final short SB_XML_DATETIME_SKIP_TIMEZONE = (short) -1000;
	
	public static String dateTimeFormatToString(TSBXMLDateTimeFormat dateTimeFormat)
	{
		String result;
		switch (dateTimeFormat.fpcOrdinal())
		{
			case 0 :
				result = "YYYY";
				break;
			case 1 :
				result = "YYYY-MM";
				break;
			case 2 :
				result = "YYYY-MM-DD";
				break;
			case 3 :
				result = "YYYY-MM-DDThh:mmTZD";
				break;
			case 4 :
				result = "YYYY-MM-DDThh:mm:ssTZD";
				break;
			case 5 :
				result = "YYYY-MM-DDThh:mm:ss.sTZD";
				break;
			case 6 :
				result = "YYYY-MM-DDThh:mm:ss.sssTZD";
				break;
			default:
				throw new EElXMLError(725253, SBXMLUtils.SXMLUnsupportedDateTimeFormat);
		}
			
		return result;
	}
	
	public static boolean is_hexchar(char ch)
	{
		return ((ch >= '0') && (ch <= '9'))
				|| ((ch >= 'A') && (ch <= 'F'))
				|| ((ch >= 'a') && (ch <= 'f'));
	}
	
	public static boolean is_unreserved(char ch)
	{
		return (ch == '-')
			|| (ch == '.')
			|| ((ch >= '0') && (ch <= '9'))
			|| ((ch >= 'A') && (ch <= 'Z'))
			|| ((ch >= 'a') && (ch <= 'z'))
			|| (ch == '_')
			|| (ch == '~');
	}
	
	public static boolean is_gen_delims(char ch)
	{
		return (ch == ':')
			|| (ch == '/')
			|| (ch == '?')
			|| (ch == '#')
			|| (ch == '[')
			|| (ch == ']')
			|| (ch == '@');
	}
	
	public static boolean is_sub_delims(char ch)
	{
		return (ch == '!')
			|| (ch == '$')
			|| ((ch >= '&') && (ch <= ','))
			|| (ch == ';')
			|| (ch == '=');
	}
	
	private static TElXMLDOMNode searchElementById(IdHolder state, TElXMLDOMNode parent)
	{
		TElXMLDOMNode result = null;
		for (TElXMLDOMNode currNode = parent.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
		{
			if (currNode.getNodeType() == 1) // element node
			{
				TElXMLDOMElement elem = (TElXMLDOMElement) currNode;
				if (elem.getAttribStrings("Id").equals(state.ID) || elem.getAttribStrings("id").equals(state.ID) || elem.getAttribStrings("ID").equals(state.ID))
				{
					result = currNode;
					break;
				}
				result = searchElementById(state, currNode);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	private static boolean matchesElementId(IdNamespaceScope state, TElXMLDOMElement elem)
	{
		for (int i = 0, brk = elem.getAttributes().getCount() - 1; i <= brk; i++)
		{
			TElXMLDOMNode Attr = elem.getAttributes().getItem_2(i);
			if (Attr.getNodeType() == 2) // attribute node
			{
				if ((Attr.getLocalName().equals("Id") || Attr.getLocalName().equals("ID") || Attr.getLocalName().equals("id"))
					&& (Attr.getNamespaceURI().equals(state.IdAttrNamespaceURI) || state.IdAttrNamespaceURI.equals("*")) 
					&& Attr.getNodeValue().equals(state.ID))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private static TElXMLDOMNode searchElementById(IdNamespaceScope state, TElXMLDOMNode parent)
	{
		TElXMLDOMNode result = null;
		for (TElXMLDOMNode currNode = parent.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
		{
			if (currNode.getNodeType() == 1) // element node
			{
				if (matchesElementId(state, (TElXMLDOMElement) currNode))
				{
					result = currNode;
					break;
				}
				result = searchElementById(state, currNode);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	private static boolean matchesElementId(IdAttributeScope state, TElXMLDOMElement elem)
	{
		
		for (int i = 0, brk = elem.getAttributes().getCount() - 1; i <= brk; i++)
		{
			TElXMLDOMNode Attr = elem.getAttributes().getItem_2(i);
			if (Attr.getNodeType() == 2) // attribute node
			{
				if (((!SBStrUtils.stringIsEmpty(state.IdLocalAttrName)) && Attr.getLocalName().equals(state.IdLocalAttrName))
					|| ((SBStrUtils.stringIsEmpty(state.IdLocalAttrName) || SBStrUtils.stringEquals(state.IdLocalAttrName, "Id", true)) && (Attr.getLocalName().equals("Id") || Attr.getLocalName().equals("ID") || Attr.getLocalName().equals("id")))
				)
				{
					if ((Attr.getNamespaceURI().equals(state.IdAttrNamespaceURI) || state.IdAttrNamespaceURI.equals("*")) && Attr.getNodeValue().equals(state.ID))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private static TElXMLDOMNode searchElementById(IdAttributeScope state, TElXMLDOMNode parent)
	{
		TElXMLDOMNode result = null;
		for (TElXMLDOMNode currNode = parent.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
		{
			if (currNode.getNodeType() == 1) // element node
			{
				if (matchesElementId(state, (TElXMLDOMElement) currNode))
				{
					result = currNode;
					break;
				}
				result = searchElementById(state, currNode);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	private static TElXMLDOMNode searchElementByName(NameScope state, TElXMLDOMNode parent)
	{
		TElXMLDOMNode result = null;
		for (TElXMLDOMNode currNode = parent.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
		{
			if (currNode.getNodeType() == 1) // element node
			{
				if (currNode.getLocalName().equals(state.Name) && currNode.getNamespaceURI().equals(state.NamespaceURI))
				{
					result = currNode;
					break;
				}
				result = searchElementByName(state, currNode);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	/**
	 * Adds namespace declarations to an XML element.
	 * 
	 * <p><code>prefixList</code> is a list of namespace prefixes delimited with space characters. Each of the prefixes
	 * is declared on the element and bound to <code>namespace</code>. The special prefix <code>#default</code>
	 * declares the default namespace.</p>
	 * 
	 * @param element The XML element to process.
	 * 
	 * @param prefixList A space-delimited list of prefixes.
	 * 
	 * @param namespace The namespace URI the prefixes are bound to.
	 * 
	 **/
	public static void addPrefixes(TElXMLDOMElement element, String prefixList, String namespace)
	{
		if (element == null)
			throw new EElXMLError(725003, "No XML element available.");
		
		int ps;
		String s = "";
		String part = "";
		try
		{
			s = prefixList;
			while ((s != null) && (s.length() > 0))
			{
				// takes next part
				for (ps = 1; ps <= ((s == null) ? 0 : s.length()); ps++)
				{
					if (s.charAt(ps - 1) == ' ')
						break;
				}
				
				part = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, 1, ps - 1));
				
				// removes the part from the list
				s = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, ps + 1));
				
				if ((part != null) && (part.length() != 0))
				{
					String prefx;
					if (!part.equals("#default"))
					{
						String[] tempVar = new String[1];
						ArrayHelper.initStrings(tempVar, 0);
						tempVar[0] = "";
						ArrayHelper.concat("xmlns:", part, tempVar);
						prefx = tempVar[0];
					}
					else
						prefx = "xmlns";
					
					// adds namespace
					element.setAttributeNS("", prefx, namespace);
				}
			}
		}
		finally
		{
			String[] tempVar2 = new String[1];
			ArrayHelper.initStrings(tempVar2, 0);
			tempVar2[0] = s;
			SBUtils.releaseString(tempVar2);
			String[] tempVar3 = new String[1];
			ArrayHelper.initStrings(tempVar3, 0);
			tempVar3[0] = part;
			SBUtils.releaseString(tempVar3);
		}
	}
	
	/**
	 * Converts a string representation of a big integer into a binary format.
	 * 
	 * <p>
	 * This method converts a string of decimal digits, optionally preceded with a minus sign, into its binary
	 * representation. Redundant leading zero bytes are removed from the output.</p>
	 * 
	 * @param value The string containing the integer value to be converted.
	 * 
	 * @param netCompatible A Boolean flag specifying whether .NET compatibility should be taken into account.
	 * 
	 * <p>This method is the reverse of convertBinaryToBigInt.</p>
	 */
	public static byte[] convertBigIntToBinary(String value, boolean netCompatible)
	{
		byte[] result = new byte[0];
		byte[] resWithSign = new byte[0];
		TLInt strRes;
		TLInt current;
		TLInt digit;
		TLInt buf;
		boolean positive;
		
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		strRes = created[0];
		TLInt[] created1 = new TLInt[1];
		SBMath.lCreate(created1);
		current = created1[0];
		TLInt[] created2 = new TLInt[1];
		SBMath.lCreate(created2);
		digit = created2[0];
		TLInt[] created3 = new TLInt[1];
		SBMath.lCreate(created3);
		buf = created3[0];
		try
		{
			if ((value == null) || (value.length() == 0)
				|| ((netCompatible && (value.charAt(0) == (char) 0x30))))
			{
				TLInt[] tempVar = new TLInt[1];
				tempVar[0] = strRes;
				SBMath.lInit(tempVar, value);
				strRes = tempVar[0];
			}
			else
			{
				try
				{
					String strBuf = "";
					if (value.charAt(0) != (char) 0x2D)
					{
						positive = true;
						strBuf = value;
					}
					else
					{
						positive = false;
						strBuf = SBStrUtils.stringSubstring(value, 2);
					}
					TLInt[] tempVar2 = new TLInt[1];
					tempVar2[0] = strRes;
					SBMath.lZero(tempVar2);
					strRes = tempVar2[0];
					current.Length = 1;
					current.Digits[0] = 10;
					digit.Length = 1;
					for (int i = 0, brk = ((strBuf == null) ? 0 : strBuf.length()) - 1; i <= brk; i++)
					{
						TLInt[] tempVar3 = new TLInt[1];
						tempVar3[0] = buf;
						SBMath.lMult(strRes, current, tempVar3);
						buf = tempVar3[0];
						char[] tempVar4 = new char[1];
						tempVar4[0] = strBuf.charAt(i);
						digit.Digits[0] = SBStrUtils.strToInt(new String(tempVar4));
						TLInt[] tempVar5 = new TLInt[1];
						tempVar5[0] = strRes;
						SBMath.lAdd(buf, digit, tempVar5);
						strRes = tempVar5[0];
					}
					strRes.Sign = positive;
					String[] tempVar6 = new String[1];
					ArrayHelper.initStrings(tempVar6, 0);
					tempVar6[0] = strBuf;
					SBUtils.releaseString(tempVar6);
				}
				catch (java.lang.Exception e)
				{
					if (!netCompatible || SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					
					// something went 'really' wrong
					TLInt[] tempVar7 = new TLInt[1];
					tempVar7[0] = strRes;
					SBMath.lInit(tempVar7, value);
					strRes = tempVar7[0];
				}
			}
			
			// copying the result into a byte array
			byte[][] tempVar8 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar8, 0);
			tempVar8[0] = resWithSign;
			SBMath.lIntToPointer(strRes, tempVar8);
			resWithSign = tempVar8[0];
		}
		finally
		{
			TLInt[] tempVar11 = new TLInt[1];
			tempVar11[0] = buf;
			SBMath.lDestroy(tempVar11);
			TLInt[] tempVar12 = new TLInt[1];
			tempVar12[0] = digit;
			SBMath.lDestroy(tempVar12);
			TLInt[] tempVar13 = new TLInt[1];
			tempVar13[0] = current;
			SBMath.lDestroy(tempVar13);
			TLInt[] tempVar14 = new TLInt[1];
			tempVar14[0] = strRes;
			SBMath.lDestroy(tempVar14);
		}
		
		// removing zeros, keeping one where the next byte has its high bit set
		// == set beginning
		int beg = 0;
		while ((beg + 1 < ((resWithSign == null) ? 0 : resWithSign.length)) && ((resWithSign[beg] & 0xFF) == 0) && ((resWithSign[beg + 1] & 0xFF) < 128))
			beg++;
		
		// == copying
		if (beg > 0)
		{
			int pbaLen = ((resWithSign == null) ? 0 : resWithSign.length);
			result = (byte[]) ArrayHelper.resizeArray(result, new byte[pbaLen - beg], false, true);
			SBBufferUtils.sbMove(resWithSign, beg, result, 0, ((result == null) ? 0 : result.length));
		}
		else
			result = resWithSign;
		
		byte[][] tempVar9 = new byte[1][];
		ArrayHelper.initByteArrays(tempVar9, 0);
		tempVar9[0] = resWithSign;
		SBUtils.releaseArray(tempVar9);
		
		return result;
	}
	
	/**
	 * Converts a binary data array into a string representation of a big integer.
	 * 
	 * <p>This method converts binary-encoded big integer numeric data into a string of decimal digits. If 
	 * <i>isSigned</i> is <b>False</b> and the high bit of the first byte is set, the input is treated as 
	 * an unsigned integer.</p>
	 * 
	 * @param value A reference to a byte array containing the value to be converted.
	 * 
	 * @param isSigned A Boolean flag specifying whether the input data is to be interpreted as a signed integer.
	 * 
	 * @return The string representation of the binary value.
	 */
	public static String convertBinaryToBigInt(byte[] value, boolean isSigned)
	{
		String result = "";
		byte[] truncated = new byte[0];
		TLInt loaded;
		TLInt radix;
		TLInt buf;
		
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		loaded = created[0];
		TLInt[] created1 = new TLInt[1];
		SBMath.lCreate(created1);
		radix = created1[0];
		TLInt[] created2 = new TLInt[1];
		SBMath.lCreate(created2);
		buf = created2[0];
		
		try
		{
			// loading number
			if ((value != null) && (value.length > 0))
			{
				if ((isSigned) || ((value[0] & 0xFF) < 128))
				{
					TLInt[] tempVar = new TLInt[1];
					tempVar[0] = loaded;
					SBMath.pointerToLInt(tempVar, value);
					loaded = tempVar[0];
				}
				else
				{
					truncated = (byte[]) ArrayHelper.resizeArray(truncated, new byte[value.length + 1], false, true);
					truncated[0] = 0;
					SBBufferUtils.sbMove(value, 0, truncated, 1, value.length);
					TLInt[] tempVar4 = new TLInt[1];
					tempVar4[0] = loaded;
					SBMath.pointerToLInt(tempVar4, truncated);
					loaded = tempVar4[0];
					byte[][] tempVar5 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar5, 0);
					tempVar5[0] = truncated;
					SBUtils.releaseArray(tempVar5);
				}
			}
			
			radix.Length = 1;
			radix.Digits[0] = 10;
			
			while (!SBMath.lNull(loaded))
			{
				TLInt[] tempVar7 = new TLInt[1];
				tempVar7[0] = radix;
				TLInt[] tempVar8 = new TLInt[1];
				tempVar8[0] = buf;
				SBMath.lDivSh(loaded, 1000000000, tempVar7, tempVar8);
				radix = tempVar7[0];
				buf = tempVar8[0];
				TLInt[] tempVar9 = new TLInt[1];
				tempVar9[0] = loaded;
				SBMath.lCopy(tempVar9, radix);
				loaded = tempVar9[0];
				if (!SBMath.lNull(loaded))
				{
					int chunk = 0;
					if (buf.Length == 1)
						chunk = buf.Digits[0];
					String[] tempVar10 = new String[1];
					ArrayHelper.initStrings(tempVar10, 0);
					tempVar10[0] = result;
					String chnk = SBStrUtils.format("%09d", new Object[] {Integer.valueOf(chunk)});
					ArrayHelper.concat(chnk, result, tempVar10);
					result = tempVar10[0];
				}
				else if (buf.Length == 1)
				{
					String[] tempVar11 = new String[1];
					ArrayHelper.initStrings(tempVar11, 0);
					tempVar11[0] = result;
					ArrayHelper.concat(SBStrUtils.intToStr(buf.Digits[0] & 0xFFFFFFFFL), result, tempVar11);
					result = tempVar11[0];
				}
			}
			if (!loaded.Sign)
			{
				String[] tempVar12 = new String[1];
				ArrayHelper.initStrings(tempVar12, 0);
				tempVar12[0] = result;
				ArrayHelper.concat("-", result, tempVar12);
				result = tempVar12[0];
			}
			if (result == null || result.length() == 0)
				result = "0";
		}
		finally
		{
			TLInt[] tempVar13 = new TLInt[1];
			tempVar13[0] = buf;
			SBMath.lDestroy(tempVar13);
			TLInt[] tempVar14 = new TLInt[1];
			tempVar14[0] = radix;
			SBMath.lDestroy(tempVar14);
			TLInt[] tempVar15 = new TLInt[1];
			tempVar15[0] = loaded;
			SBMath.lDestroy(tempVar15);
		}
		
		return result;
	}
	
	public static String normalizeURI(String URI, boolean slashEscaped, boolean allowGenDelims, boolean allowSubDelims)
	{
		String result = "";
		
		int i = 1;
		char ch;
		while ((URI == null ? 0 : URI.length()) >= i)
		{
			ch = URI.charAt(i - 1);
			if (ch == '%')
			{
				if ((i + 2 <= URI.length()) && is_hexchar(URI.charAt(i)) && is_hexchar(URI.charAt(i + 1)))
				{
					char decoded = (char) (SBMath.hexToDecDigit(URI.charAt(i + 1)) + (SBMath.hexToDecDigit(URI.charAt(i)) << 4));
					if (slashEscaped && ((decoded == '/') || (decoded == '\\')))
					{
						if ((result == null) || (result.length() == 0) || (result.charAt((result == null) ? 0 : result.length() - 1) != '/'))
						{
							String[] tempVar = new String[1];
							ArrayHelper.initStrings(tempVar, 0);
							tempVar[0] = result;
							ArrayHelper.concat(result, "/", tempVar);
							result = tempVar[0];
						}
					}
					else if (!is_unreserved(decoded) && (allowGenDelims || !is_gen_delims(ch)) && (allowSubDelims || !is_sub_delims(ch)))
					{
						// keeps the escape sequence as it is
						String[] tempVar4 = new String[1];
						ArrayHelper.initStrings(tempVar4, 0);
						tempVar4[0] = result;
						String[] tempArgs5 = new String[4];
						ArrayHelper.initStrings(tempArgs5, 0);
						tempArgs5[0] = result;
						tempArgs5[1] = new String(new char[] {ch});
						tempArgs5[2] = new String(new char[] {URI.charAt(i)});
						tempArgs5[3] = new String(new char[] {URI.charAt(i + 1)});
						ArrayHelper.concatAll(tempVar4, tempArgs5);
						result = tempVar4[0];
					}
					else
					{
						char[] tempVar2 = new char[1];
						tempVar2[0] = decoded;
						String[] tempVar3 = new String[1];
						ArrayHelper.initStrings(tempVar3, 0);
						tempVar3[0] = result;
						ArrayHelper.concat(result, new String(tempVar2), tempVar3);
						result = tempVar3[0];
					}
					i += 2;
				}
				else
				{
					String[] tempVar6 = new String[1];
					ArrayHelper.initStrings(tempVar6, 0);
					tempVar6[0] = result;
					ArrayHelper.concat(result, "%25", tempVar6);
					result = tempVar6[0];
				}
			}
			else if (slashEscaped && ((ch == '/') || (ch == '\\')))
			{
				if ((result == null) || (result.length() == 0) || (result.charAt((result == null) ? 0 : result.length() - 1) != '/'))
				{
					String[] tempVar7 = new String[1];
					ArrayHelper.initStrings(tempVar7, 0);
					tempVar7[0] = result;
					ArrayHelper.concat(result, "/", tempVar7);
					result = tempVar7[0];
				}
			}
			else if (!is_unreserved(ch) && (allowGenDelims || !is_gen_delims(ch)) && (allowSubDelims || !is_sub_delims(ch)))
			{
				String[] tempVar8 = new String[1];
				ArrayHelper.initStrings(tempVar8, 0);
				tempVar8[0] = result;
				String[] tempArgs9 = new String[3];
				ArrayHelper.initStrings(tempArgs9, 0);
				tempArgs9[0] = result;
				tempArgs9[1] = "%";
				tempArgs9[2] = SBUtils.intToHex(ch, 2);
				ArrayHelper.concatAll(tempVar8, tempArgs9);
				result = tempVar8[0];
			}
			else
			{
				char[] tempVar10 = new char[1];
				tempVar10[0] = ch;
				String[] tempVar11 = new String[1];
				ArrayHelper.initStrings(tempVar11, 0);
				tempVar11[0] = result;
				ArrayHelper.concat(result, new String(tempVar10), tempVar11);
				result = tempVar11[0];
			}
			i++;
		}
		
		return result;
	}
	
	/**
	 * Converts an IRI into a URI by percent-encoding all non-ASCII bytes of its UTF-8 form.
	 * 
	 * @param iri The IRI to convert.
	 * 
	 * @return The resulting URI.
	 */
	public static final String convertIRIToURI(String iri)
	{
		byte[] utf8 = SBStrUtils.strToUTF8(iri);
		String result;
		try
		{
			result = "";
			for (int i = 0, brk = ((utf8 == null) ? 0 : utf8.length) - 1; i <= brk; i++)
			{
				int b = utf8[i] & 0xFF;
				if (b >= 128)
				{
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = result;
					String[] tempArgs = new String[3];
					ArrayHelper.initStrings(tempArgs, 0);
					tempArgs[0] = result;
					tempArgs[1] = "%";
					tempArgs[2] = SBUtils.intToHex(b, 2);
					ArrayHelper.concatAll(tempVar, tempArgs);
					result = tempVar[0];
				}
				else
				{
					String[] tempVar2 = new String[1];
					ArrayHelper.initStrings(tempVar2, 0);
					tempVar2[0] = result;
					ArrayHelper.concat(result, new String(new char[] {(char) b}), tempVar2);
					result = tempVar2[0];
				}
			}
		}
		finally
		{
			byte[][] tempVar3 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar3, 0);
			tempVar3[0] = utf8;
			SBUtils.releaseArray(tempVar3);
		}
		
		return result;
	}
	
	/**
	 * Converts a URI into an IRI by decoding the escape sequences that form valid UTF-8 characters.
	 * 
	 * @param uri The URI to convert.
	 * 
	 * @return The resulting IRI.
	 */
	public static final String convertURIToIRI(String uri)
	{
		String bytesStr = SBUtils.stringOfBytes(SBStrUtils.strToUTF8(uri));
		String result = "";
		String decoded = "";
		try
		{
			// decodes the escape sequences, keeping escaped the reserved ASCII characters
			int i = 1;
			while ((bytesStr == null ? 0 : bytesStr.length()) >= i)
			{
				char ch = bytesStr.charAt(i - 1);
				if (ch != '%')
				{
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = decoded;
					ArrayHelper.concat(decoded, new String(new char[] {ch}), tempVar);
					decoded = tempVar[0];
				}
				else if ((i + 2 <= bytesStr.length()) && is_hexchar(bytesStr.charAt(i)) && is_hexchar(bytesStr.charAt(i + 1)))
				{
					char c = (char) (SBMath.hexToDecDigit(bytesStr.charAt(i + 1)) + (SBMath.hexToDecDigit(bytesStr.charAt(i)) << 4));
					if (!is_unreserved(c) && (c < '\u0080') && (c != ' '))
					{
						String[] tempVar2 = new String[1];
						ArrayHelper.initStrings(tempVar2, 0);
						tempVar2[0] = decoded;
						String[] tempArgs2 = new String[4];
						ArrayHelper.initStrings(tempArgs2, 0);
						tempArgs2[0] = decoded;
						tempArgs2[1] = new String(new char[] {ch});
						tempArgs2[2] = new String(new char[] {bytesStr.charAt(i)});
						tempArgs2[3] = new String(new char[] {bytesStr.charAt(i + 1)});
						ArrayHelper.concatAll(tempVar2, tempArgs2);
						decoded = tempVar2[0];
					}
					else
					{
						String[] tempVar3 = new String[1];
						ArrayHelper.initStrings(tempVar3, 0);
						tempVar3[0] = decoded;
						ArrayHelper.concat(decoded, new String(new char[] {c}), tempVar3);
						decoded = tempVar3[0];
					}
					i += 2;
				}
				else
				{
					String[] tempVar4 = new String[1];
					ArrayHelper.initStrings(tempVar4, 0);
					tempVar4[0] = decoded;
					ArrayHelper.concat(decoded, "%25", tempVar4);
					decoded = tempVar4[0];
				}
				i++;
			}
			
			// re-escapes the bytes that are not part of valid UTF-8 sequences
			int j = 1;
			while ((decoded == null ? 0 : decoded.length()) >= j)
			{
				char ch = decoded.charAt(j - 1);
				if (ch < '\u0080')
				{
					String[] tempVar5 = new String[1];
					ArrayHelper.initStrings(tempVar5, 0);
					tempVar5[0] = result;
					ArrayHelper.concat(result, new String(new char[] {ch}), tempVar5);
					result = tempVar5[0];
				}
				else
				{
					if ((ch >= '\u00C2') && (ch <= '\u00DF'))
					{
						if ((j + 1 <= decoded.length()) && (decoded.charAt(j) >= '\u0080') && (decoded.charAt(j) <= '\u00BF'))
						{
							String[] tempVar6 = new String[1];
							ArrayHelper.initStrings(tempVar6, 0);
							tempVar6[0] = result;
							String[] tempArgs6 = new String[3];
							ArrayHelper.initStrings(tempArgs6, 0);
							tempArgs6[0] = result;
							tempArgs6[1] = new String(new char[] {ch});
							tempArgs6[2] = new String(new char[] {decoded.charAt(j)});
							ArrayHelper.concatAll(tempVar6, tempArgs6);
							result = tempVar6[0];
							j += 2;
							continue;
						}
					}
					else if ((ch >= '\u00E0') && (ch <= '\u00EF'))
					{
						if ((j + 2 <= decoded.length()) && (decoded.charAt(j) >= '\u0080') && (decoded.charAt(j) <= '\u00BF')
							&& (decoded.charAt(j + 1) >= '\u0080') && (decoded.charAt(j + 1) <= '\u00BF'))
						{
							String[] tempVar7 = new String[1];
							ArrayHelper.initStrings(tempVar7, 0);
							tempVar7[0] = result;
							String[] tempArgs7 = new String[4];
							ArrayHelper.initStrings(tempArgs7, 0);
							tempArgs7[0] = result;
							tempArgs7[1] = new String(new char[] {ch});
							tempArgs7[2] = new String(new char[] {decoded.charAt(j)});
							tempArgs7[3] = new String(new char[] {decoded.charAt(j + 1)});
							ArrayHelper.concatAll(tempVar7, tempArgs7);
							result = tempVar7[0];
							j += 3;
							continue;
						}
					}
					else if ((ch >= '\u00F0') && (ch <= '\u00F4') && (j + 3 <= decoded.length())
						&& (decoded.charAt(j) >= '\u0080') && (decoded.charAt(j) <= '\u00BF')
						&& (decoded.charAt(j + 1) >= '\u0080') && (decoded.charAt(j + 1) <= '\u00BF')
						&& (decoded.charAt(j + 2) >= '\u0080') && (decoded.charAt(j + 2) <= '\u00BF'))
					{
						String[] tempVar8 = new String[1];
						ArrayHelper.initStrings(tempVar8, 0);
						tempVar8[0] = result;
						String[] tempArgs8 = new String[5];
						ArrayHelper.initStrings(tempArgs8, 0);
						tempArgs8[0] = result;
						tempArgs8[1] = new String(new char[] {ch});
						tempArgs8[2] = new String(new char[] {decoded.charAt(j)});
						tempArgs8[3] = new String(new char[] {decoded.charAt(j + 1)});
						tempArgs8[4] = new String(new char[] {decoded.charAt(j + 2)});
						ArrayHelper.concatAll(tempVar8, tempArgs8);
						result = tempVar8[0];
						j += 4;
						continue;
					}
					String[] tempVar9 = new String[1];
					ArrayHelper.initStrings(tempVar9, 0);
					tempVar9[0] = result;
					String[] tempArgs9 = new String[3];
					ArrayHelper.initStrings(tempArgs9, 0);
					tempArgs9[0] = result;
					tempArgs9[1] = "%";
					tempArgs9[2] = SBUtils.intToHex(ch, 2);
					ArrayHelper.concatAll(tempVar9, tempArgs9);
					result = tempVar9[0];
				}
				j++;
			}
			
			return SBStrUtils.utf8ToStr(SBUtils.bytesOfString(result));
		}
		finally
		{
			String[] tempVar10 = new String[1];
			ArrayHelper.initStrings(tempVar10, 0);
			tempVar10[0] = decoded;
			SBUtils.releaseString(tempVar10);
			String[] tempVar11 = new String[1];
			ArrayHelper.initStrings(tempVar11, 0);
			tempVar11[0] = result;
			SBUtils.releaseString(tempVar11);
		}
	}
	
	/**
	 * Returns the given XML string.
	 * 
	 * @param val A String specifying an XML string.
	 * 
	 * @return Returns the same string.
	 *
	 */
	public static String xmlStringToString(String val)
	{
		return val;
	}
	
	/**
	 * Returns the given XML string, or a copy of it.
	 * 
	 * @param val A String specifying an XML string.
	 * @param makeCopy Whether a new copy of the string is returned.
	 * 
	 * @return Returns the string or its copy.
	 */
	public static final String xmlStringToString(String val, boolean makeCopy)
	{
		return makeCopy ? new StringBuilder(val).toString() : val;
	}
	
	/**
	 * Returns the given string for use as an XML string.
	 * 
	 * @param val A String describing a non-XML string.
	 * 
	 * @return Returns the same string.
	 * 
	 * @see #xmlStringToString
	 *
	 */
	public static String stringToXMLString(String val)
	{
		return val;
    }
	
	/**
	 * Decodes all XML character entities in a text string.
	 * 
	 * <p>The method allows to decode all XML char entities in a string. The predefined entities (i.e. lt, gt) and the symbols referenced by numeric codes are supported.</p>
	 * 
	 * @param text A String specifying the text to decode.
	 * 
	 * @return Returns the decoded text.
	 */
	public static String decodeXMLEntities(String text)
	{
		int storedAmpInd, i;
		String sym = "";
		
		int ln = (text == null) ? 0 : text.length();
		StringBuilder sb = new StringBuilder(ln);
		try
		{
			storedAmpInd = -1;
			i = 0;
			while (ln >= i + 1)
			{
				if (storedAmpInd >= 0)
				{
					if (text.charAt(i) == ';')
					{
						sym = SBStrUtils.stringSubstring(text, storedAmpInd + 1, i - storedAmpInd);
						if (sym.equals("apos"))
							sb.append('\'');
						else if (sym.equals("amp"))
							sb.append('&');
						else if (sym.equals("lt"))
							sb.append('<');
						else if (sym.equals("gt"))
							sb.append('>');
						else if (sym.equals("quot"))
							sb.append('\"');
						else
						{
							if ((sym.length() > 0) && (sym.charAt(0) == '#'))
							{
								int code = SBStrUtils.strToIntDef(SBStrUtils.stringReplace(SBStrUtils.stringSubstring(sym, 2), "x", "$"), -1);
								if (code >= 0)
								{
									sb.appendCodePoint(code);
								}
								else
								{
									sb.append('&');
									sb.append(sym);
									sb.append(';');
								}
							}
							else
							{
								sb.append('&');
								sb.append(sym);
								sb.append(';');
							}
						}
						storedAmpInd = -1;
					}
				}
				else if (text.charAt(i) == '&')
					storedAmpInd = i + 1;
				else
					sb.append(text.charAt(i));
				i++;
			}
			if (storedAmpInd >= 0)
				sb.append(SBStrUtils.stringSubstring(text, storedAmpInd));
			return sb.toString();
		}
		finally
		{
			String[] tempVar = new String[1];
			ArrayHelper.initStrings(tempVar, 0);
			tempVar[0] = sym;
			SBUtils.releaseString(tempVar);
		}
	}
	
	/**
	 * Escapes special XML characters in a text string.
	 * 
	 * <p>The method allows to encode all native XML characters as entities. All the special characters such as '&lt;', '&gt;', '&amp;' and '&quot;' will be represented as well as any possible control
	 * character with ASCII code less than 32.</p>
	 * 
	 * @param text A String specifying a native source string to be processed.
	 * 
	 * @return Returns a String containing the encoded result.
	 * 
	 * @see #decodeXMLEntities
	 */
	public static String encodeXMLEntities(String text)
	{
		char ch;
		String val;
		
		int ln = (text == null) ? 0 : text.length();
		StringBuilder sb = new StringBuilder(ln);
		for (int i = 0, brk = ln - 1; i <= brk; i++)
		{
			if (text.charAt(i) < (char) 32)
			{
				sb.append("&#x");
				sb.append(SBStrUtils.stringToUpperInvariant(SBUtils.intToHex(text.charAt(i), 0)));
				sb.append(';');
			}
			else
			{
				switch (text.charAt(i))
				{
					case '<':
						val = "&lt;";
						sb.append(val);
						break;
					case '>':
						val = "&gt;";
						sb.append(val);
						break;
					case '&':
						val = "&amp;";
						sb.append(val);
						break;
					case '"':
						val = "&quot;";
						sb.append(val);
						break;
					default:
						ch = text.charAt(i);
						sb.append(ch);
						break;
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Normalizes a URI path.
	 * 
	 * <p>The method processes a URI string to normalize escape sequences. Backslashes are converted to forward 
	 * slashes, repeated slashes are collapsed, and characters that need escaping are escaped with '%' followed by 
	 * their code written in hex.</p>
	 * 
	 * @param URI A String specifying a URI to process.
	 * 
	 * @return Returns the normalized URI.
	 */
	public static String normalizeURI(String URI)
	{
		return normalizeURI(URI, true, false, false);
	}
	
	/**
	 * Extract Id from the local URI.
	 * 
	 * <p>The method verifies if the string in <i>URI</i> has a valid local URI notation, and extracts Id from it
	 *  if the verification is a success. An exception is raised if the notation is not valid.</p>
	 * 
	 * @param URI A string to process.
	 * 
	 * @return An Id string, or an empty string if <i>URI</i> is empty.
	 */
	public static String extractIdFromLocalURI(String URI)
	{
		String result = "";
		
		if ((URI == null) || (URI.length() == 0))
			return result;
		if (URI.charAt(0) != '#')
			throw new EElXMLError(725251, SBXMLUtils.SXMLFailedIdExtract);
		result = SBStrUtils.stringSubstring(URI, 2);
		if (SBStrUtils.stringStartsWith(result, "xpointer(id("))
		{
			int ri = SBStrUtils.stringIndexOf(result, ')');
			if (ri < 1)
				throw new EElXMLError(725251, SBXMLUtils.SXMLFailedIdExtract);
			
			String tmp = SBStrUtils.stringSubstring(result, 13, ri - 13);
			if ((tmp == null) || (tmp.length() == 0))
				throw new EElXMLError(725251, SBXMLUtils.SXMLFailedIdExtract);
			
			// removes any quotes that may occur
			result = SBStrUtils.stringReplace(tmp, "'", "");
			result = SBStrUtils.stringReplace(result, "\\\"", "");
			result = SBStrUtils.stringReplace(result, "\"", "");
		}
		
		return result;
	}
	
	/**
	 * Extract Id from the local URI.
	 * 
	 * <p>The method verifies if the string in <i>URI</i> has a valid local URI notation, and extracts Id from it
	 *  if the verification is a success. If the URI has a valid notation, the function returns true and sets the
	 *  Id to the gotten value. Otherwise, the function returns false and sets the Id to an empty string.</p>
	 * 
	 * @param URI A string to process.
	 * @param id An output value receiving the Id.
	 * 
	 * @return A boolean value specifying whether the process finished successfully.
	 */
	public static boolean extractIdFromLocalURI(String URI, String[] id)
	{
		id[0] = null;
		
		id[0] = "";
		if ((URI == null) || (URI.length() == 0))
			return false;
		if (URI.charAt(0) != '#')
			return false;
		String result = SBStrUtils.stringSubstring(URI, 2);
		if (SBStrUtils.stringStartsWith(result, "xpointer(id("))
		{
			String tmp = SBStrUtils.stringSubstring(result, 13, SBStrUtils.stringIndexOf(result, ')') - 13);
			if ((tmp == null) || (tmp.length() == 0))
				return false;
			
			// removes any quotes that may occur
			result = SBStrUtils.stringReplace(tmp, "'", "");
			result = SBStrUtils.stringReplace(result, "\\\"", "");
			result = SBStrUtils.stringReplace(result, "\"", "");
		}
		
		id[0] = result;
		return true;
	}
	
	/**
	 * Rewrites an Id field for an XML element.
	 * 
	 * <p>The method sets an XML element Id. An existing 'Id', 'ID' or 'id' attribute without a namespace is 
	 * updated; otherwise an 'Id' attribute is added.</p>
	 * 
	 * @param elem An XML element to process.
	 * @param idVal A String specifying the Id attribute to set.
	 */
	public static void setElementId(TElXMLDOMElement elem, String idVal)
	{
		if (elem == null)
			throw new EElXMLError(725003, "No XML element available."); // no XML elem
		
		for (int i = 0, brk = elem.getAttributes().getCount() - 1; i <= brk; i++)
		{
			TElXMLDOMNode Attr = elem.getAttributes().getItem_2(i);
			if (Attr.getNodeType() == 2) // attribute node
			{
				if ((Attr.getLocalName().equals("Id") || Attr.getLocalName().equals("ID") || Attr.getLocalName().equals("id")) 
					&& SBStrUtils.stringIsEmpty(Attr.getNamespaceURI()))
				{
					Attr.setNodeValue(idVal);
					return;
				}
			}
		}
		
		elem.setAttribStrings("Id", idVal);
    }
	
	/**
	 * Returns an XML element Id.
	 * 
	 * <p>The method retrieves an Id of an XML element. The 'Id' attribute is checked first, then 'ID' and 'id'.</p>
	 * 
	 * @param elem An TElXMLDOMElement instance specifying the XML element to process.
	 * 
	 * @return A String containing the Id value of the given XML element.
	 * 
	 */
	public static String getElementId(TElXMLDOMElement elem)
	{
		String result = "";
		
		if (elem == null)
			throw new EElXMLError(725003, "No XML element available."); // no XML elem

		result = elem.getAttribStrings("Id");
		if ((result == null) || (result.length() == 0))
		{
			result = elem.getAttribStrings("ID");
			if ((result == null) || (result.length() == 0))
				result = elem.getAttribStrings("id");
		}
		
		return result;
	}
	
	/**
	 * Converts a binary string presented in a hexadecimal format into a binary format.
	 * 
	 * @param value A hexadecimal string to process.
	 * 
	 * @return Returns a buffer containing the string's binary representation.
	 */
	public static byte[] convertHexToBinary(String value)
	{
		byte[] result = new byte[0];
		TLInt mp;
		
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		mp = created[0];
		try
		{
			TLInt[] tempVar = new TLInt[1];
			tempVar[0] = mp;
			SBMath.lInit(tempVar, value);
			mp = tempVar[0];
			byte[][] tempVar2 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar2, 0);
			tempVar2[0] = result;
			SBMath.lIntToPointer(mp, tempVar2);
			result = tempVar2[0];
		}
		finally
		{
			TLInt[] tempVar3 = new TLInt[1];
			tempVar3[0] = mp;
			SBMath.lDestroy(tempVar3);
		}
		
		return result;
	}
	
	/**
	 * Converts a date and time data into the XML-compliant date and time description according to the given date/time format.
	 * 
	 * <p>This method encodes <i>date</i> into a string, in respect to the given <i>dateTimeFormat</i>, ready to be inserted into an XML document as an element value, or an XML attribute.</p>
	 * 
	 * @param date The date value to convert.
	 * 
	 * @param dateTimeFormat A TSBXMLDateTimeFormat value specifying the required date format.
	 * 
	 * @param timezoneHoursOffset The time zone offset, in minutes, between the resulting time and UTC, or SB_XML_DATETIME_SKIP_TIMEZONE meaning there is no explicit timezone specifier at all. If this argument is zero, the timezone specifier is 'Z'.
	 * 
	 * @return A string describing the given date and time value in the given format.
	 */
	public static String dateTimeToXMLString(Date date, TSBXMLDateTimeFormat dateTimeFormat, int timezoneHoursOffset)
	{
		String result = "";
		int year;
		int month;
		int day;
		int secs;
		String dts;
		String sign;
		
		if (!SBDateUtils.isEmptyDateTime(date))
		{
			year = ((date.getYear() + 1900) & 0xFFFF);
			month = ((date.getMonth() + 1) & 0xFFFF);
			month = (month % 100) & 0xFFFF;
			day = ((date.getDate()) & 0xFFFF);
			day = (day % 100) & 0xFFFF;
			
			// the date strings are reused for the timezone and the time parts
			String SYear = "";
			String SMonth = "";
			String SDay = "";
			String MSec = "";
			try
			{
				SYear = SBStrUtils.intToStr(year);
				SMonth = SBStrUtils.intToStr(month);
				SDay = SBStrUtils.intToStr(day);
				while ((SYear == null) || ((SYear.length()) < 4))
				{
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = SYear;
					ArrayHelper.concat("0", SYear, tempVar);
					SYear = tempVar[0];
				}
				if ((SMonth != null) && (SMonth.length() == 1))
				{
					String[] tempVar2 = new String[1];
					ArrayHelper.initStrings(tempVar2, 0);
					tempVar2[0] = SMonth;
					ArrayHelper.concat("0", SMonth, tempVar2);
					SMonth = tempVar2[0];
				}
				if ((SDay != null) && (SDay.length() == 1))
				{
					String[] tempVar3 = new String[1];
					ArrayHelper.initStrings(tempVar3, 0);
					tempVar3[0] = SDay;
					ArrayHelper.concat("0", SDay, tempVar3);
					SDay = tempVar3[0];
				}
				
				if (dateTimeFormat.fpcOrdinal() == 0)
					return SYear;
				
				if (dateTimeFormat.fpcOrdinal() == 1)
				{
					String[] tempVar4 = new String[1];
					ArrayHelper.initStrings(tempVar4, 0);
					tempVar4[0] = "";
					String[] tempArgs4 = new String[3];
					ArrayHelper.initStrings(tempArgs4, 0);
					tempArgs4[0] = SYear;
					tempArgs4[1] = "-";
					tempArgs4[2] = SMonth;
					ArrayHelper.concatAll(tempVar4, tempArgs4);
					return tempVar4[0];
				}
				
				String[] tempVar5 = new String[1];
				ArrayHelper.initStrings(tempVar5, 0);
				tempVar5[0] = "";
				String[] tempArgs6 = new String[5];
				ArrayHelper.initStrings(tempArgs6, 0);
				tempArgs6[0] = SYear;
				tempArgs6[1] = "-";
				tempArgs6[2] = SMonth;
				tempArgs6[3] = "-";
				tempArgs6[4] = SDay;
				ArrayHelper.concatAll(tempVar5, tempArgs6);
				dts = tempVar5[0];
				
				if (dateTimeFormat.fpcOrdinal() == 2)
					return dts;
				
				sign = "-";
				if (timezoneHoursOffset == 0)
				{
					sign = "Z";
				}
				else if (timezoneHoursOffset == SB_XML_DATETIME_SKIP_TIMEZONE)
				{
					sign = "";
				}
				else 
				{
					if (timezoneHoursOffset >= 0)
						sign = "+";
					else
						timezoneHoursOffset = -timezoneHoursOffset;
					SYear =  SBStrUtils.intToStr((timezoneHoursOffset / 60) % 24);
					SMonth = SBStrUtils.intToStr(timezoneHoursOffset % 60);
					if ((SYear != null) && (SYear.length() == 1))
					{
						String[] tempVar7 = new String[1];
						ArrayHelper.initStrings(tempVar7, 0);
						tempVar7[0] = SYear;
						ArrayHelper.concat("0", SYear, tempVar7);
						SYear = tempVar7[0];
					}
					if ((SMonth != null) && (SMonth.length() == 1))
					{
						String[] tempVar8 = new String[1];
						ArrayHelper.initStrings(tempVar8, 0);
						tempVar8[0] = SMonth;
						ArrayHelper.concat("0", SMonth, tempVar8);
						SMonth = tempVar8[0];
					}
				
					String[] tempVar9 = new String[1];
					ArrayHelper.initStrings(tempVar9, 0);
					tempVar9[0] = sign;
					String[] tempArgs10 = new String[4];
					ArrayHelper.initStrings(tempArgs10, 0);
					tempArgs10[0] = sign;
					tempArgs10[1] = SYear;
					tempArgs10[2] = ":";
					tempArgs10[3] = SMonth;
					ArrayHelper.concatAll(tempVar9, tempArgs10);
					sign = tempVar9[0];
				}
				
				secs = date.getSeconds();
				
				SYear = SBStrUtils.intToStr(date.getHours());
				SMonth = SBStrUtils.intToStr(date.getMinutes());
				SDay = SBStrUtils.intToStr((secs > 59) ? 59 : secs);
				MSec = SBStrUtils.intToStr(getMSec(date));
				
				if ((SYear != null) && (SYear.length() == 1))
				{
					String[] tempVar11 = new String[1];
					ArrayHelper.initStrings(tempVar11, 0);
					tempVar11[0] = SYear;
					ArrayHelper.concat("0", SYear, tempVar11);
					SYear = tempVar11[0];
				}
				if ((SMonth != null) && (SMonth.length() == 1))
				{
					String[] tempVar12 = new String[1];
					ArrayHelper.initStrings(tempVar12, 0);
					tempVar12[0] = SMonth;
					ArrayHelper.concat("0", SMonth, tempVar12);
					SMonth = tempVar12[0];
				}
				if ((SDay != null) && (SDay.length() == 1))
				{
					String[] tempVar13 = new String[1];
					ArrayHelper.initStrings(tempVar13, 0);
					tempVar13[0] = SDay;
					ArrayHelper.concat("0", SDay, tempVar13);
					SDay = tempVar13[0];
				}
				while ((MSec == null) || ((MSec.length()) < 3))
				{
					String[] tempVar14 = new String[1];
					ArrayHelper.initStrings(tempVar14, 0);
					tempVar14[0] = MSec;
					ArrayHelper.concat("0", MSec, tempVar14);
					MSec = tempVar14[0];
				}
				if (dateTimeFormat.fpcOrdinal() == 3)
				{
					String[] tempVar15 = new String[1];
					ArrayHelper.initStrings(tempVar15, 0);
					tempVar15[0] = dts;
					String[] tempArgs16 = new String[6];
					ArrayHelper.initStrings(tempArgs16, 0);
					tempArgs16[0] = dts;
					tempArgs16[1] = "T";
					tempArgs16[2] = SYear;
					tempArgs16[3] = ":";
					tempArgs16[4] = SMonth;
					tempArgs16[5] = sign;
					ArrayHelper.concatAll(tempVar15, tempArgs16);
					dts = tempVar15[0];
				}
				else if (dateTimeFormat.fpcOrdinal() == 4)
				{
					String[] tempVar17 = new String[1];
					ArrayHelper.initStrings(tempVar17, 0);
					tempVar17[0] = dts;
					String[] tempArgs18 = new String[8];
					ArrayHelper.initStrings(tempArgs18, 0);
					tempArgs18[0] = dts;
					tempArgs18[1] = "T";
					tempArgs18[2] = SYear;
					tempArgs18[3] = ":";
					tempArgs18[4] = SMonth;
					tempArgs18[5] = ":";
					tempArgs18[6] = SDay;
					tempArgs18[7] = sign;
					ArrayHelper.concatAll(tempVar17, tempArgs18);
					dts = tempVar17[0];
				}
				else
				{
					if (dateTimeFormat.fpcOrdinal() == 5)
					{
						MSec = SBStrUtils.stringSubstring(MSec, 1, 1); // short form keeps tenths only
					}
					String[] tempVar19 = new String[1];
					ArrayHelper.initStrings(tempVar19, 0);
					tempVar19[0] = dts;
					String[] tempArgs20 = new String[10];
					ArrayHelper.initStrings(tempArgs20, 0);
					tempArgs20[0] = dts;
					tempArgs20[1] = "T";
					tempArgs20[2] = SYear;
					tempArgs20[3] = ":";
					tempArgs20[4] = SMonth;
					tempArgs20[5] = ":";
					tempArgs20[6] = SDay;
					tempArgs20[7] = ".";
					tempArgs20[8] = MSec;
					tempArgs20[9] = sign;
					ArrayHelper.concatAll(tempVar19, tempArgs20);
					dts = tempVar19[0];
				}
				result = dts;
			}
			finally
			{
				String[] tempVar21 = new String[1];
				ArrayHelper.initStrings(tempVar21, 0);
				tempVar21[0] = SYear;
				SBUtils.releaseString(tempVar21);
				String[] tempVar22 = new String[1];
				ArrayHelper.initStrings(tempVar22, 0);
				tempVar22[0] = SMonth;
				SBUtils.releaseString(tempVar22);
				String[] tempVar23 = new String[1];
				ArrayHelper.initStrings(tempVar23, 0);
				tempVar23[0] = SDay;
				SBUtils.releaseString(tempVar23);
				String[] tempVar24 = new String[1];
				ArrayHelper.initStrings(tempVar24, 0);
				tempVar24[0] = MSec;
				SBUtils.releaseString(tempVar24);
			}
		}
		else
			result = SBXMLDefs.EmptyXMLString;
		
		return result;
	}
	
	/**
	 * Converts a date and time data into the XML-compliant date and time description according to the given date/time format.
	 * 
	 *  <p>This method encodes <i>date</i> into a string, in respect to the given <i>dateTimeFormat</i>, ready to be
	 *   inserted into an XML document as an element value, or an XML attribute. The time is marked as UTC ('Z').</p>
	 *
	 * @param date The date value to convert.
	 *
	 * @param dateTimeFormat A TSBXMLDateTimeFormat value specifying the required date format.
	 *
	 * @return A string describing the given date and time value in the given format.
	 */
	public static String dateTimeToXMLString(Date date, TSBXMLDateTimeFormat dateTimeFormat)
	{
		return dateTimeToXMLString(date, dateTimeFormat, 0);
	}
	
	/**
	 * Creates an XML element by parsing the given XML string.
	 * 
	 * <p>The method creates a new TElXMLDOMElement object from an XML string. The string must define a single element.</p>
	 * 
	 * @param xml An XML string to process.
	 * 
	 * @param doc The document used to create the element.
	 * 
	 * @return A TElXMLDOMElement instance if the string could be parsed as a single element, or null otherwise.
	 *
	 */
	public static TElXMLDOMElement parseElementFromXMLString(String xml, TElXMLDOMDocument doc)
	{
		TElXMLDOMElement result = null;
		
		TElXMLDOMElement element = doc.createElement(" ");
		try
		{
			element.setInnerXML(xml);
			if ((element.getFirstChild() == null) || (element.getFirstChild().getNextSibling() != null) || !(element.getFirstChild() instanceof TElXMLDOMElement))
				return result;
			result = (TElXMLDOMElement) element.getFirstChild().cloneNode(true);
		}
		finally
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = element;
			SBUtils.freeAndNil(tempVar);
			element = (TElXMLDOMElement) tempVar[0];
		}
		
		return result;
	}
	
	/**
	 * Creates an XML node list by parsing the given XML string.
	 * 
	 * <p>The method creates a new TElXMLDOMNodeList object from an XML string.</p>
	 * 
	 * @param xml An XML string to process.
	 * 
	 * @param doc The document used to create the nodes.
	 * 
	 * @return A TElXMLDOMNodeList instance if the string contains any nodes, or null otherwise.
	 *
	 */
	public static TElXMLDOMNodeList parseNodeListFromXMLString(String xml, TElXMLDOMDocument doc)
	{
		TElXMLDOMNodeList result = null;
		
		TElXMLDOMElement element = doc.createElement(" ");
		element.setInnerXML(xml);
		
		if (!element.hasChildNodes())
		{
			Object[] tempVar2 = new Object[1];
			tempVar2[0] = element;
			SBUtils.freeAndNil(tempVar2);
			element = (TElXMLDOMElement) tempVar2[0];
			return result;
		}
		
		return new TElXMLDOMNodeList(element, true);
	}
	
	/**
	 * Converts a canonicalization URI into an appropriate canonicalization algorithm ID.
	 * 
	 * <p>The method converts a canonicalization URI into a corresponding algorithm ID. An empty URI maps to the default 
	 * canonicalization. If the URI is not associated with any algorithm, it raises an exception.</p>
	 * 
	 * @param canonicalization A String containing the canonicalization method URI.
	 * 
	 * @return A short value containing a canonicalization method identifier.
	 */
	public static short uriToCanonicalizationMethod(String canonicalization)
	{
		short result = (short) 0;
		
		if ((canonicalization == null) || (canonicalization.length() == 0))
			result = (short) 1;
		else 
		{
			if (SBXMLDefs.xmlCanonicalization.isEqual(canonicalization))
				result = (short) 1;
			else if (SBXMLDefs.xmlCanonicalizationWithComments.isEqual(canonicalization))
				result = (short) 2;
			else if (SBXMLDefs.xmlCanonicalization_v1_1.isEqual(canonicalization))
				result = (short) 6;
			else if (SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(canonicalization))
				result = (short) 7;
			else if (canonicalization.equals("http://www.w3.org/2000/09/xmldsig#minimal"))
				result = (short) 5;
			else if (SBXMLDefs.xmlCanonicalizationExcl.isEqual(canonicalization))
				result = (short) 3;
			else if (SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(canonicalization))
				result = (short) 4;
			else
			{
				throw new EElXMLSecurityError(725057, SBXMLUtils.SXMLBadCanonicalizationMethod);
			}
		}
			
		return result;
	}
	
	/**
	 * Converts a canonicalization algorithm ID into a corresponding URI.
	 * 
	 * <p>The method converts a canonicalization algorithm ID into a corresponding URI. If the ID is not associated with any URI, it raises an exception.</p>
	 * 
	 * @param canonicalization A short value containing a canonicalization method identifier.
	 * 
	 * @return A String containing the canonicalization method URI.
	 */
	public static String canonicalizationMethodToURI(short canonicalization)
	{
		String result = "";
		
		TElVersionURI versionURI;
		if (canonicalization == 1)
		{
			versionURI = SBXMLDefs.xmlCanonicalization;
			result = versionURI.getDefaultVersion();
		}
		else if (canonicalization == 2)
		{
			versionURI = SBXMLDefs.xmlCanonicalizationWithComments;
			result = versionURI.getDefaultVersion();
		}
		else if (canonicalization == 3)
		{
			versionURI = SBXMLDefs.xmlCanonicalizationExcl;
			result = versionURI.getDefaultVersion();
		}
		else if (canonicalization == 4)
		{
			versionURI = SBXMLDefs.xmlCanonicalizationExclWithComments;
			result = versionURI.getDefaultVersion();
		}
		else if (canonicalization == 5)
		{
			result = "http://www.w3.org/2000/09/xmldsig#minimal";
		}
		else if (canonicalization == 6)
		{
			versionURI = SBXMLDefs.xmlCanonicalization_v1_1;
			result = versionURI.getDefaultVersion();
		}
		else if (canonicalization == 7)
		{
			versionURI = SBXMLDefs.xmlCanonicalizationWithComments_v1_1;
			result = versionURI.getDefaultVersion();
		}
		else {
			throw new EElXMLSecurityError(725057, SBXMLUtils.SXMLBadCanonicalizationMethod);
		}
		
		return result;
	}
	
	/**
	 * Encodes binary data into a Base64-encoded string.
	 * 
	 * @param data The data to encode.
	 * 
	 * @return The Base64 string, or an empty string if <i>data</i> is empty.
	 */
	public static String convertToBase64String(byte[] data)
	{
		String result = "";
		byte[] destBuffer = new byte[0];
		int destSize;

		if ((data == null) || (data.length == 0))
		{
			return result;
		}
		
		try
		{
			//detecting destination size
			destSize = 0;
			
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initByteArrays(tempVar, 0);
			tempVar[0] = destBuffer;
			int[] tempArgs = {destSize};
			SBEncoding.base64Encode(data, tempVar, tempArgs, false);
			destBuffer = tempVar[0];
			destSize = tempArgs[0];
			destBuffer = (byte[]) ArrayHelper.resizeArray(destBuffer, new byte[destSize], false, true);
			
			//starting conversion
			byte[][] tempVar4 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar4, 0);
			tempVar4[0] = destBuffer;
			int[] tempArgs5 = {destSize};
			boolean tempVar5 = SBEncoding.base64Encode(data, tempVar4, tempArgs5, false);
			destBuffer = tempVar4[0];
			destSize = tempArgs5[0];
			if (!tempVar5)
				throw new EElXMLError(725249, SBXMLUtils.SXMLFailedBase64Encode);
			destBuffer = (byte[]) ArrayHelper.resizeArray(destBuffer, new byte[destSize], false, true);
			result = SBUtils.stringOfBytes(destBuffer);
		}
		finally
		{
			byte[][] tempVar7 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar7, 0);
			tempVar7[0] = destBuffer;
			SBUtils.releaseArray(tempVar7);
		}
		
		return result;
	}
	
	/**
	 * Decodes a Base64-encoded string into a byte array.
	 * 
	 * <p>Characters with codes up to 32 (spaces, tabs, line breaks) are skipped.</p>
	 * 
	 * @param value The Base64 string to decode.
	 * 
	 * @return An array of bytes containing the decoded result.
	 * 
	 */
	public static byte[] convertFromBase64String(String value)
	{
		byte[] result = SBUtils.emptyArray();
		byte[] vlbb = new byte[0];
		byte[] dstr;
		int dstl;
		int vallenght;
		
		if (value == null || value.length() == 0)
			return result;
		
		// converting string into binary array
		vlbb = (byte[]) ArrayHelper.resizeArray(vlbb, new byte[((value == null) ? 0 : value.length())], false, true);
		try
		{
			vallenght = 0;
			for (int i = 0, brk2 = ((value == null) ? 0 : value.length()) - 1; i <= brk2; i++)
			{
				if ((value.charAt(i) & 0xFF) > 32) // stripping all spaces, tabs, eoln
				{
					vlbb[vallenght] = (byte)((value.charAt(i)) & 0xFF);
					vallenght++;
				}
			}
			vlbb = (byte[]) ArrayHelper.resizeArray(vlbb, new byte[vallenght], false, true);
			byte[][] tempVar4 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar4, 0);
			tempVar4[0] = result;
			int[] tempArgs3 = {0};
			SBEncoding.base64Decode(vlbb, tempVar4, tempArgs3);
			dstr = tempVar4[0];
			dstl = tempArgs3[0];
			dstr = (byte[]) ArrayHelper.resizeArray(dstr, new byte[dstl], false, true);
			byte[][] tempVar6 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar6, 0);
			tempVar6[0] = dstr;
			int[] tempArgs4 = {dstl};
			boolean tempVar7 = 0 != SBEncoding.base64Decode(vlbb, tempVar6, tempArgs4);
			dstr = tempVar6[0];
			dstl = tempArgs4[0];
			if (tempVar7)
				throw new EElXMLError(725250, SBXMLUtils.SXMLFailedBase64Decode); //decode error
			result = (byte[]) ArrayHelper.resizeArray(dstr, new byte[dstl], false, true); // assigning decoded stream
		}
		finally
		{
			byte[][] tempVar9 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar9, 0);
			tempVar9[0] = vlbb;
			SBUtils.releaseArray(tempVar9);
		}
		
		return result;
	}
	
	/**
	 * Extracts the signing certificate from the state of an asynchronous signing operation.
	 * 
	 * @param state The asynchronous state to process.
	 * 
	 * @return The signing certificate, or null if the state contains none.
	 */
	public static final TElX509Certificate extractSigningCertificateFromAsyncState(TElDCAsyncState state)
	{
		byte[] pbCert = new byte[0];
		TElX509Certificate result = null;
		if (state != null)
		{
			TElDCBaseMessage msg = state.findMessageByType(TElDCOperationResponseMessage.class);
			if (msg != null)
			{
				try
				{
					pbCert = ((TElDCOperationResponseMessage) msg).getKeysRDN()
						.getFirstValueByOID(TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
					if ((pbCert != null) && (pbCert.length != 0))
					{
						result = new TElX509Certificate(null);
						try
						{
							int ec = result.loadFromBufferAuto(pbCert, 0, ((pbCert == null) ? 0 : pbCert.length), ""); // loading certificate from binary format
							if (ec != 0)
								throw new EElXMLSecurityError(725790, ec, "Failed to load certificate from async state: %d", ec);
						}
						catch (Throwable e)
						{
							Object[] tempVar3 = new Object[1];
							tempVar3[0] = result;
							SBUtils.freeAndNil(tempVar3);
							result = (TElX509Certificate) tempVar3[0];
							throw e;
						}
					}
				}
				finally
				{
					byte[][] tempVar5 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar5, 0);
					tempVar5[0] = pbCert;
					SBUtils.releaseArray(tempVar5);
				}
			}
		}
		
		return result;
	}
	
	public static final TElXMLDOMElement findChildElementByLocalName(TElXMLDOMElement elem, String attrName)
	{
		TElXMLDOMElement result;
		
		result = null;
		if (elem != null)
			for (TElXMLDOMNode currNode = elem.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
				if (currNode.getNodeType() == 1) // element node
					if (currNode.getLocalName().equals(attrName))
					{
						result = (TElXMLDOMElement) currNode;
						break;
					}
					
							
		return result;
	}
	
	public static final TElXMLDOMElement findElementByName(TElXMLDOMElement elem, String name, String nsUri)
	{
		TElXMLDOMElement result;
		NameScope state;
		
		state = new NameScope();
		state.NamespaceURI = nsUri;
		state.Name = name;
		if ((elem == null) || (name == null) || (name.length() == 0))
		{
			result = null;
			return result;
		}
		
		if (elem.getLocalName().equals(state.Name) && elem.getNamespaceURI().equals(state.NamespaceURI))
			result = elem;
		else
			result = (TElXMLDOMElement) searchElementByName(state, elem);
			
		return result;
	}
	
	public static final TElXMLDOMElement findChildElement(TElXMLDOMElement elem, String localName, String nsUri)
	{		
		return findChildElement(elem, localName, nsUri, SBXMLDefs.EmptyXMLString);
	}
	
	public static final TElXMLDOMElement findChildElement(TElXMLDOMElement elem, String localName, String nsUri, String prefix)
	{
		TElXMLDOMElement result;
		String namespace;
		String lowerName;
		
		result = null;
		if (elem != null)
		{
			// seeking elements in real namespaces 
			namespace = elem.getCurrentNSURI(prefix);
			lowerName = SBStrUtils.stringToLowerInvariant(localName);
			
			try
			{
				for (TElXMLDOMNode currNode = elem.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
				{
					if (currNode.getNodeType() == 1) // element node
					{
						if (SBStrUtils.stringToLowerInvariant((currNode.getLocalName())).equals(lowerName))
							if ((currNode.getNamespaceURI().equals(nsUri)) || (((namespace == null) || (namespace.length() == 0)) && (currNode.getPrefix().equals(prefix))))
							{
								result = (TElXMLDOMElement) currNode;
								break;
							}
					}
				}
			}
			finally
			{
				String[] tempVar = new String[1];
				ArrayHelper.initStrings(tempVar, 0);
				tempVar[0] = namespace;
				SBUtils.releaseString(tempVar);
				String[] tempVar2 = new String[1];
				ArrayHelper.initStrings(tempVar2, 0);
				tempVar2[0] = lowerName;
				SBUtils.releaseString(tempVar2);
			}
		}
			
		return result;
    }
	
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement elem, String Id)
	{
		TElXMLDOMElement result;
		IdHolder state;
		
		state = new IdHolder();
		state.ID = Id;
		if ((elem == null) || (Id == null) || (Id.length() == 0))
		{
			result = null;
			return result;
		}
		
		if (elem.getAttribStrings("Id").equals(state.ID) || elem.getAttribStrings("id").equals(state.ID) || elem.getAttribStrings("ID").equals(state.ID))
			result = elem;
		else
			result = (TElXMLDOMElement) searchElementById(state, elem);
		
		return result;
	}
	
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement elem, String id, String idAttrNSUri)
	{
		TElXMLDOMElement result;
		IdNamespaceScope state;
		
		state = new IdNamespaceScope();
		state.ID = id;
		state.IdAttrNamespaceURI = idAttrNSUri;
		if ((elem == null) || (id == null) || (id.length() == 0))
		{
			result = null;
			return result;
		}
		
		if (matchesElementId(state, elem))
			result = elem;
		else
			result = (TElXMLDOMElement) searchElementById(state, elem);
		
		return result;
	}
	
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement elem, String Id, String idLocalAttrName, String idAttrNSUri)
	{
		TElXMLDOMElement result;
		IdAttributeScope state;
		
		state = new IdAttributeScope();
		state.ID = Id;
		state.IdAttrNamespaceURI = idAttrNSUri;
		if ((elem == null) || (Id == null) || (Id.length() == 0))
		{
			result = null;
			return result;
		}
		
		state.IdLocalAttrName = SBXMLCore.xmlGetLocalName(idLocalAttrName);
		if (matchesElementId(state, elem))
			result = elem;
		else
			result = (TElXMLDOMElement) searchElementById(state, elem);
		
		return result;
	}
	
	public static final void addTextToXMLElement(String val, TElXMLDOMElement elem)
	{
		TElXMLDOMDocument doc;
		String newVal = "";
		TElXMLDOMEntityReference entRef;
		
		if (elem == null)
			throw new EElXMLError(725003, "No XML element available.");
		
		doc = elem.getOwnerDocument();
		newVal = val;
		while ((newVal != null) && (newVal.length() > 0))
		{
			//if newVal has no entities, insert it as a single node
			int i = 0;
			for (i = 0; (newVal == null ? 0 : newVal.length()) > i ; i++)
			{
				if ((newVal.charAt(i) == '\u0000') || (newVal.charAt(i) == '<') || (newVal.charAt(i) == '&'))
					break;
			}
			if ((newVal == null ? 0 : newVal.length()) > i)
			{
			// newVal has entities
			if (i > 0)
				elem.appendChild(doc.createTextNode(SBStrUtils.stringSubstring(newVal, 1, i)));
			
			//inserting entity reference
			char ch = newVal.charAt(i);
			newVal = SBStrUtils.stringSubstring(newVal, i + 2);
			entRef = doc.createEntityReference(" ");
			String val1 = "";
			switch (ch)
			{
				case '<':
					val1 = "lt";
					break;
				case '&':
					val1 = "amp";
					break;
				default:
					val1 = SBStrUtils.intToStr(ch);
					break;
			}
			entRef.setNodeValue(val1);
			elem.appendChild(entRef);
			}
			else
			{
				elem.appendChild(doc.createTextNode(newVal));
				newVal = "";
			}
		}
	}
    
	/**
	 * Inserts text into an XML element before a specified child node.
	 * 
	 * <p>Plain text is inserted as text nodes; the characters '&lt;', '&amp;' and the null character are inserted as entity references.</p>
	 * 
	 * @param val A string to insert
	 * @param elem A parent element
	 * @param refElement The node before which the text is inserted
	 * 
	 */
	public static final void insertTextBeforeXMLElement(String val, TElXMLDOMElement elem, TElXMLDOMNode refElement)
	{
		TElXMLDOMDocument doc;
		String newVal = "";
		TElXMLDOMEntityReference entRef;
		
		if (elem == null)
			{
			// no XML elem
			throw new EElXMLError(725003, "No XML element available.");
			}
		
		doc = elem.getOwnerDocument();
		newVal = val;
		while ((newVal != null) && (newVal.length() > 0))
		{
			//if newVal has no entities, insert it as a single node
		  int i = 0;
		  for (i = 0; (newVal == null ? 0 : newVal.length()) > i ; i++)
		  {
		     if ((newVal.charAt(i) == '\u0000') || (newVal.charAt(i) == '<') || (newVal.charAt(i) == '&'))
		    	 break;
		  }
		  if ((newVal == null ? 0 : newVal.length()) > i)
		  {
		     // newVal has entities
		    if (i > 0)
		      elem.insertBefore(doc.createTextNode(SBStrUtils.stringSubstring(newVal, 1, i)), refElement);
		
		    //inserting entity reference
		    char ch = newVal.charAt(i);
		    newVal = SBStrUtils.stringSubstring(newVal, i + 2);
		    entRef = doc.createEntityReference(" ");
		    String val1 = "";
		    switch (ch)
		    {
		      case '<':
		        val1 = "lt";
		        break;
		      case '&':
		        val1 = "amp";
		        break;
		      default:
		        val1 = SBStrUtils.intToStr(ch);
		        break;
		    }
		    entRef.setNodeValue(val1);
		    elem.insertBefore(entRef, refElement);
		  }
		  else
		  {
		    elem.insertBefore(doc.createTextNode(newVal), refElement);
		    newVal = "";
		  }
		}
	}
	
	public static final String dateTimeToXMLString(Date val)
	{
		String result;
		int year;
		int month;
		int day;
		int secs;
		String dts;
		
		if (!SBDateUtils.isEmptyDateTime(val))
		{
			year = ((val.getYear() + 1900) & 0xFFFF);
			month = ((val.getMonth() + 1) & 0xFFFF);
			month = (month % 100) & 0xFFFF;
			day = ((val.getDate()) & 0xFFFF);
			day = (day % 100) & 0xFFFF;
			
			// the date strings are reused for the time part
			String SYear = "";
			String SMonth = "";
			String SDay = "";
			String MSec = "";
			try
			{
				SYear = SBStrUtils.intToStr(year);
				SMonth = SBStrUtils.intToStr(month);
				SDay = SBStrUtils.intToStr(day);
				while ((SYear == null) || ((SYear.length()) < 4))
				{
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = SYear;
					ArrayHelper.concat("0", SYear, tempVar);
					SYear = tempVar[0];
				}
				if ((SMonth != null) && (SMonth.length() == 1))
				{
					String[] tempVar2 = new String[1];
					ArrayHelper.initStrings(tempVar2, 0);
					tempVar2[0] = SMonth;
					ArrayHelper.concat("0", SMonth, tempVar2);
					SMonth = tempVar2[0];
				}
				if ((SDay != null) && (SDay.length() == 1))
				{
					String[] tempVar3 = new String[1];
					ArrayHelper.initStrings(tempVar3, 0);
					tempVar3[0] = SDay;
					ArrayHelper.concat("0", SDay, tempVar3);
					SDay = tempVar3[0];
				}
				
				String[] tempVar4 = new String[1];
				ArrayHelper.initStrings(tempVar4, 0);
				tempVar4[0] = "";
				String[] tempArgs4 = new String[5];
				ArrayHelper.initStrings(tempArgs4, 0);
				tempArgs4[0] = SYear;
				tempArgs4[1] = "-";
				tempArgs4[2] = SMonth;
				tempArgs4[3] = "-";
				tempArgs4[4] = SDay;
				ArrayHelper.concatAll(tempVar4, tempArgs4);
				dts = tempVar4[0];
				
				secs = val.getSeconds();
				SYear = SBStrUtils.intToStr(val.getHours());
				SMonth = SBStrUtils.intToStr(val.getMinutes());
				SDay = SBStrUtils.intToStr((secs > 59) ? 59 : secs);
				MSec = SBStrUtils.intToStr(getMSec(val));
				
				if ((SYear != null) && (SYear.length() == 1))
				{
					String[] tempVar5 = new String[1];
					ArrayHelper.initStrings(tempVar5, 0);
					tempVar5[0] = SYear;
					ArrayHelper.concat("0", SYear, tempVar5);
					SYear = tempVar5[0];
				}
				if ((SMonth != null) && (SMonth.length() == 1))
				{
					String[] tempVar6 = new String[1];
					ArrayHelper.initStrings(tempVar6, 0);
					tempVar6[0] = SMonth;
					ArrayHelper.concat("0", SMonth, tempVar6);
					SMonth = tempVar6[0];
				}
				if ((SDay != null) && (SDay.length() == 1))
				{
					String[] tempVar7 = new String[1];
					ArrayHelper.initStrings(tempVar7, 0);
					tempVar7[0] = SDay;
					ArrayHelper.concat("0", SDay, tempVar7);
					SDay = tempVar7[0];
				}
				while ((MSec == null) || ((MSec.length()) < 3))
				{
					String[] tempVar8 = new String[1];
					ArrayHelper.initStrings(tempVar8, 0);
					tempVar8[0] = MSec;
					ArrayHelper.concat("0", MSec, tempVar8);
					MSec = tempVar8[0];
				}
				
				String[] tempVar9 = new String[1];
				ArrayHelper.initStrings(tempVar9, 0);
				tempVar9[0] = dts;
				String[] tempArgs9 = new String[10];
				ArrayHelper.initStrings(tempArgs9, 0);
				tempArgs9[0] = dts;
				tempArgs9[1] = "T";
				tempArgs9[2] = SYear;
				tempArgs9[3] = ":";
				tempArgs9[4] = SMonth;
				tempArgs9[5] = ":";
				tempArgs9[6] = SDay;
				tempArgs9[7] = ".";
				tempArgs9[8] = MSec;
				tempArgs9[9] = "Z";
				ArrayHelper.concatAll(tempVar9, tempArgs9);
				result = tempVar9[0];
			}
			finally
			{
				String[] tempVar10 = new String[1];
				ArrayHelper.initStrings(tempVar10, 0);
				tempVar10[0] = SYear;
				SBUtils.releaseString(tempVar10);
				String[] tempVar11 = new String[1];
				ArrayHelper.initStrings(tempVar11, 0);
				tempVar11[0] = SMonth;
				SBUtils.releaseString(tempVar11);
				String[] tempVar12 = new String[1];
				ArrayHelper.initStrings(tempVar12, 0);
				tempVar12[0] = SDay;
				SBUtils.releaseString(tempVar12);
				String[] tempVar13 = new String[1];
				ArrayHelper.initStrings(tempVar13, 0);
				tempVar13[0] = MSec;
				SBUtils.releaseString(tempVar13);
			}
		}
		else
			result = SBXMLDefs.EmptyXMLString;
	    
	    return result;
	}
	
	public static final Date setMSec(Date date, int val)
	{
		Date result;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MILLISECOND, val);
		result = c.getTime();
			
		return result;
	}
	
	public static final int getMSec(Date val)
	{
		int result;
		Calendar c = Calendar.getInstance();
		c.setTime(val); 
		result = c.get(Calendar.MILLISECOND);
		
		return result;
	}
	
	public static final Date addHours(Date date, int val)
	{
		Date result;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR, val);
		result = c.getTime();
		
		return result;
	}
	
	public static final Date addMinutes(Date date, int val)
	{
		Date result;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MINUTE, val);
		result = c.getTime();
		return result;
	}
	
	public static final Date xmlStringToDateTime(String val)
	{
		Date result;
		String res = "";
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		int msec;
		int iminus;
		boolean sntoss1;
		String sntos = "";
		
		if ((val == null) || (val.length() == 0))
		{
			result = SBDateUtils.emptyDateTime(); // empty date
			return result;
		}
		
		try
		{
			iminus = 2;
			for ( ; (val == null ? 0 : val.length()) >= iminus; iminus++)
			{
				if (val.charAt(iminus - 1) == '-') {break; }
			}
			
			year = SBStrUtils.strToInt(SBStrUtils.stringSubstring(val, 1, iminus - 1)) & 0xFFFF;
			res = SBStrUtils.stringSubstring(val, iminus + 1);
			
			//searching for month
			if ((res != null) && (res.length() > 0))
			{
				iminus = 2;
				//this is required for strings like '2004-'
				for ( ; (res == null ? 0 : res.length()) >= iminus; iminus++)
				if (res.charAt(iminus - 1) == '-') {break; }
				month = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 1, iminus - 1)) & 0xFFFF;
				res = SBStrUtils.stringSubstring(res, iminus + 1);
			}
			else
				//default month is 1
				month = 1;
			
			//searching for day
			if ((res != null) && (res.length() > 0))
			{
				iminus = 1;
				//this is required for strings like '2004-01-'
				for ( ; (res == null ? 0 : res.length()) >= iminus; iminus++)
				if (res.charAt(iminus - 1) == 'T') {break; }
				if (iminus > 1)
				{
					day = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 1, iminus - 1)) & 0xFFFF;
					res = SBStrUtils.stringSubstring(res, iminus + 1);
				}
				else
					day = 1;
			}
			else
				//default day is 1
				day = 1;
			
			//searching for hour
			if ((res != null) && (res.length() > 0))
			{
				iminus = 2;
				//this is required for strings like '2004-01-01T'
				for ( ; (res == null ? 0 : res.length()) - 1 >= iminus; iminus++)
				if (res.charAt(iminus - 1) == ':') {break; }
				hour = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 1, iminus - 1)) & 0xFFFF;
				res = SBStrUtils.stringSubstring(res, iminus + 1);
			}
			else
				//default hour is 0
				hour = 0;
			
			//searching for minutes
			if ((res != null) && (res.length() > 0))
			{
				iminus = 2;
				//this is required for strings like '2004-01-01T01:'
				for ( ; (res == null ? 0 : res.length()) >= iminus ; iminus++)
				if ((res.charAt(iminus - 1) == ':') || (res.charAt(iminus - 1) == 'Z')
					|| (res.charAt(iminus - 1) == '+') || (res.charAt(iminus - 1) == '-')
					|| (res.charAt(iminus - 1) == '.') || (res.charAt(iminus - 1) == ',')) {break; }
				minute = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 1, iminus - 1)) & 0xFFFF;
				if ((res == null ? 0 : res.length()) < iminus)
					res = "";
				else
				{
					if (res.charAt(iminus - 1) == ':')
						res = SBStrUtils.stringSubstring(res, iminus + 1);
					else
						res = SBStrUtils.stringSubstring(res, iminus);
				}
			}
			else
				//default minutes is 0
				minute = 0;
			
			//searching for seconds
			if ((res != null) && (res.length() > 0))
			{
				iminus = 1;
				//this is required for strings like '2004-01-01T01:01:'
				for ( ; (res == null ? 0 : res.length()) >= iminus ; iminus++)
				if ((res.charAt(iminus - 1) == 'Z') || (res.charAt(iminus - 1) == '+') ||
				(res.charAt(iminus - 1) == '-') || (res.charAt(iminus - 1) == '.') ||
				(res.charAt(iminus - 1) == ',')) {break; }
				if (iminus > 1)
				{
					second = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 1, iminus - 1)) & 0xFFFF;
					res = SBStrUtils.stringSubstring(res, iminus);
				}
				else
					//default seconds is 0
					second = 0;
			}
			else
				second = 0;
			
			//searching for milliseconds
			//if the next symbol is a fraction separator
			sntoss1 = false;
			if ((res != null) && (res.length() > 0) && ((res.charAt(0) == '.') || (res.charAt(0) == ',')))
			{
				iminus = 2;
				//this is required for strings like '2004-01-01T01:01:01.'
				for ( ; res.length() >= iminus; iminus++)
				if ((res.charAt(iminus - 1) == 'Z') || (res.charAt(iminus - 1) == '+') ||
					(res.charAt(iminus - 1) == '-') || (res.charAt(iminus - 1) == '.') ||
					(res.charAt(iminus - 1) == ',')) {break; }
				sntoss1 = true;
				if (iminus > 2)
				{
					sntos = SBStrUtils.stringSubstring(res, 2, iminus - 2);
					res = SBStrUtils.stringSubstring(res, iminus);
				}
				else
					sntos = "";
			}
			
			if (sntoss1)
			{
				// pads the fraction with trailing zeros
				while ((sntos == null) || (sntos.length() < 3))
				{
					String[] tempVar12 = new String[1];
					ArrayHelper.initStrings(tempVar12, 0);
					tempVar12[0] = sntos;
					ArrayHelper.concat(sntos, "0", tempVar12);
					sntos = tempVar12[0];
				}
				if (sntos != null && sntos.length() > 3)
					sntos = SBStrUtils.stringSubstring(sntos, 1, 3);    //get 3 digits
				msec = SBStrUtils.strToInt(sntos) & 0xFFFF;
			}
			else
				//default milliseconds is 0
				msec = 0;
			
			year -= 1900;
			result = setMSec(new Date(year, month - 1, day, hour, minute, second), msec);
			
			if ((res != null) && (res.length() != 0))
				{
				//processing timezone offset
				if (res.charAt(0) == 'Z')
					{
					return result;
					}
				else
					{
					sntoss1 = (res.charAt(0) == '+');
					iminus = 3;
					for ( ; (res.length() >= iminus) && (res.charAt(iminus - 1) != ':') ; iminus++) { }
					
					//getting hours and minutes values
					hour = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, 2, iminus - 2)) & 0xFFFF;
					minute = SBStrUtils.strToInt(SBStrUtils.stringSubstring(res, iminus + 1)) & 0xFFFF;
					if (sntoss1)
						{
						//timezone subtraction to GMT
						result = addMinutes(addHours(result, -hour), -minute);
						}
					else
						{
						//timezone addition to GMT
						result = addMinutes(addHours(result, hour), minute);
						}
					}
				}
		}
		catch (Exception e)
		{
			String[] tempVar41 = new String[1];
			ArrayHelper.initStrings(tempVar41, 0);
			tempVar41[0] = "";
			ArrayHelper.concat("Failed to parse XML date time: ", val, tempVar41);
			throw new EElXMLError(725252, tempVar41[0]);
		}
		finally
		{
			String[] tempVar39 = new String[1];
			ArrayHelper.initStrings(tempVar39, 0);
			tempVar39[0] = res;
			SBUtils.releaseString(tempVar39);
			String[] tempVar40 = new String[1];
			ArrayHelper.initStrings(tempVar40, 0);
			tempVar40[0] = sntos;
			SBUtils.releaseString(tempVar40);
		}
		
		return result;
	}
	
	public static final String getStrictTextFromXMLElement(TElXMLDOMElement elem)
	{
		String result = "";
		
		if (elem == null)
			throw new EElXMLError(725003, "No XML element available.");
		
		result = "";
		String entRef = "";
		String prevEntRef = "";
		try
		{
			boolean currLoaded;
			TElXMLDOMNode currNode = elem.getFirstChild();
			while (currNode != null)
			{
				currLoaded = true;
				if ((currNode.getNodeType() == 3) || (currNode.getNodeType() == 4)) // text or CDATA section
				{
					if (!((TElXMLDOMCharacterData) currNode).getLoaded())
					{
						((TElXMLDOMCharacterData) currNode).reloadData(SBXMLCore.LoadAllData);
						currLoaded = false;
					}
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = result;
					ArrayHelper.concat(result, ((TElXMLDOMCharacterData) currNode).getData(), tempVar);
					result = tempVar[0];
					if (!currLoaded)
					{
						((TElXMLDOMCharacterData) currNode).unloadData(SBXMLCore.LoadAllData);
					}
				}
				else if (currNode.getNodeType() == 5) // entity reference
				{
					entRef = currNode.getNodeValue();
					if (entRef.equals("apos"))
						entRef = "'";
					else if (entRef.equals("amp"))
						entRef = "&";
					else if (entRef.equals("lt"))
						entRef = "<";
					else if (entRef.equals("gt"))
						entRef = ">";
					else if (entRef.equals("quot"))
						entRef = "\"";
					else if (SBStrUtils.strToIntDef(entRef, -1) < 0)
					{
						String[] tempVar2 = new String[1];
						ArrayHelper.initStrings(tempVar2, 0);
						tempVar2[0] = prevEntRef;
						String[] tempArgs3 = new String[3];
						ArrayHelper.initStrings(tempArgs3, 0);
						tempArgs3[0] = "&";
						tempArgs3[1] = entRef;
						tempArgs3[2] = ";";
						ArrayHelper.concatAll(tempVar2, tempArgs3);
				        		
						entRef = tempVar2[0];
					}
					else
					{
						entRef = new String(Character.toChars(SBStrUtils.strToInt(entRef)));
					}
					prevEntRef = entRef;
					String[] tempVar5 = new String[1];
					ArrayHelper.initStrings(tempVar5, 0);
					tempVar5[0] = result;
					ArrayHelper.concat(result, entRef, tempVar5);
					result = tempVar5[0];
				}
				else if (currNode.getNodeType() != 8) // anything but a comment
					throw new EElXMLError(725009, "Invalid XML element."); // invalid elem
				currNode = currNode.getNextSibling();
			}
		}
		finally
		{
			String[] tempVar7 = new String[1];
			ArrayHelper.initStrings(tempVar7, 0);
			tempVar7[0] = entRef;
			SBUtils.releaseString(tempVar7);
			String[] tempVar6 = new String[1];
			ArrayHelper.initStrings(tempVar6, 0);
			tempVar6[0] = prevEntRef;
			SBUtils.releaseString(tempVar6);
		}
		
		return result;
	}
	
	public static final String getTextFromXMLElement(TElXMLDOMElement elem)
	{
		String result;
		
		String entRef = "";
		String prevEntRef = "";
		
		
			result = "";
			if (elem == null)
				{
				result = "";
				return result;
				}
			
			
			try
			{
				boolean currLoaded;
				TElXMLDOMNode currNode;
				currNode = elem.getFirstChild();
				while (currNode != null)
				{
					currLoaded = true;
					if ((currNode.getNodeType() == 3) || (currNode.getNodeType() == 4)) // text or CDATA section
					{
						if (!((TElXMLDOMCharacterData) currNode).getLoaded())
							{
							((TElXMLDOMCharacterData) currNode).reloadData(SBXMLCore.LoadAllData);
							currLoaded = false;
							}
						String[] tempVar = new String[1];
						ArrayHelper.initStrings(tempVar, 0);
						tempVar[0] = result;
						ArrayHelper.concat(result, ((TElXMLDOMCharacterData) currNode).getData(), tempVar);
						result = tempVar[0];
						if (!currLoaded)
							{
							((TElXMLDOMCharacterData) currNode).unloadData(SBXMLCore.LoadAllData);
							}
						}
					else if (currNode.getNodeType() == 5) // entity reference
					{
						entRef = currNode.getNodeValue();
						if (entRef.equals("apos"))
							{
								entRef = "'";
							}
						else if (entRef.equals("amp"))
							{
								entRef = "&";
							}
						else if (entRef.equals("lt"))
							{
								entRef = "<";
							}
						else if (entRef.equals("gt"))
							{
								entRef = ">";
							}
						else if (entRef.equals("quot"))
							{
								entRef = "\"";
							}
						else if (SBStrUtils.strToIntDef(entRef, -1) < 0)
							{
							String[] tempVar2 = new String[1];
							ArrayHelper.initStrings(tempVar2, 0);
							tempVar2[0] = prevEntRef;
							String[] tempArgs3 = new String[3];
							ArrayHelper.initStrings(tempArgs3, 0);
							tempArgs3[0] = "&";
							tempArgs3[1] = entRef;
							tempArgs3[2] = ";";
							ArrayHelper.concatAll(tempVar2, tempArgs3);
					        		
							entRef = tempVar2[0];
							}
						else 
							{
							entRef = new String(Character.toChars(SBStrUtils.strToInt(entRef)));
							}
						prevEntRef = entRef;
						String[] tempVar5 = new String[1];
						ArrayHelper.initStrings(tempVar5, 0);
						tempVar5[0] = result;
						ArrayHelper.concat(result, entRef, tempVar5);
						result = tempVar5[0];
						}
					currNode = currNode.getNextSibling();
					}
				}
				finally
				{
				String[] tempVar6 = new String[1];
				ArrayHelper.initStrings(tempVar6, 0);
				tempVar6[0] = entRef;
				SBUtils.releaseString(tempVar6);
				String[] tempVar7 = new String[1];
				ArrayHelper.initStrings(tempVar7, 0);
				tempVar7[0] = prevEntRef;
				SBUtils.releaseString(tempVar7);
				}
			
			return result;
	}
}
