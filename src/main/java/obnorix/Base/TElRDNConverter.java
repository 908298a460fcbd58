/*
 * Converts between a relative distinguished name object and a text form such as
 * "/C=US/O=Org/CN=Bob", using two parallel lists that map attribute prefixes to OID byte arrays.
 * The constructor fills these lists through setupKnownOIDs, addPair can extend them, and both
 * conversion directions look names up in them, so a prefix and its OID must share an index.
 * loadFromDNString splits the text on the separator, unescapes each value and picks an ASN.1
 * string tag for it, while saveToDNString escapes values and joins the pairs with the same
 * separator. An attribute without a registered prefix is written as a dotted OID name with a
 * '#'-prefixed hex ASN.1 value, which loadFromDNString reads back.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElRDNConverter extends TSBBaseObject
{
	/**
	 * Prefix at index i names the OID at index i in FOIDs; the two lists are only changed together
	 * through addPair.
	 */
	protected TElStringList FPrefixes = new TElStringList();
	protected TElByteArrayList FOIDs = new TElByteArrayList();
	
	/**
	 * Used both to split input in loadFromDNString and to join pairs in saveToDNString.
	 */
	protected String FSeparator = "/";
	/**
	 * When true, saveToDNString starts its output with the separator; loadFromDNString skips the
	 * empty piece this leaves.
	 */
	protected boolean FInsertSeparatorPrefix = true;
	
	public final void loadFromDNString(TElRelativeDistinguishedName rdn, String dnString, boolean ignoreErrors)
	{
		String name;
		String value;
		
		char ch;
		String s;
		int i;
		String t;
		int highDigit;
		int lowDigit;
		byte[] binaryBuf;
		boolean containsMSB;
		boolean containsSpecialChars;
		int pos;
		int sepPos;
		int eqPos;
		String tmpString;
		int tmpInt;
		byte tmpByte;
		
		byte[] oid;
		binaryBuf = new byte[0];
		rdn.clear();
		tmpString = dnString;
		for (;;)
		{
			// find the next separator that is not escaped with a backslash
			sepPos = 1;
			for (;;)
			{
				// Indexes here are 1-based, and a result below 1 means no separator remains.
				sepPos = SBStrUtils.stringIndexOf(tmpString, FSeparator, sepPos);
				// A separator preceded by a backslash is part of a value: in "O=A\/B/CN=x" the '/'
				// at position 4 follows '\', so the search resumes at 5 and stops at the next '/'.
				if ((sepPos < 1) || ((sepPos == 1) || ((sepPos > 1) && (!(tmpString.charAt(sepPos - 1 - 1) == (char) '\\')))))
				{
					break;
				}
				sepPos++;
			}
			value = "";
			// With no separator left, the whole remainder is the last piece.
			if (sepPos < 1)
			{
				t = "";
			}
			else
			{
				// The piece before the separator is handled now and t keeps the rest; a leading
				// separator yields an empty piece, which the trim check below skips, so "/C=US"
				// parses like "C=US".
				s = SBStrUtils.stringSubstring(tmpString, 1, sepPos - 1);
				t = SBStrUtils.stringSubstring(tmpString, sepPos + 1);
				tmpString = s;
			}
			s = SBStrUtils.stringTrim(tmpString);
			if (s != null && s.length() > 0)
			{
				eqPos = SBStrUtils.stringIndexOf(s, (char) '=');
				if (eqPos >= 1)
				{
					name = SBStrUtils.stringSubstring(s, 1, eqPos - 1);
					s = SBStrUtils.stringSubstring(s, eqPos + 1);
					// Only registered prefixes get their value unescaped and tagged here; any
					// other name must parse as a dotted OID in the branches below.
					i = FPrefixes.indexOf(name);
					if (i >= 0)
					{
						containsMSB = false;
						containsSpecialChars = false;
						pos = 1;

						tmpString = s;
						tmpInt = (tmpString == null)? 0 : tmpString.length();
						
						// pos is a 1-based index into s; each branch appends one character and
						// advances pos by 1, 2 or 3.
						while (tmpInt >= pos)
						{
							if (!(s.charAt(pos - 1) == (char) '\\'))
							{
								
								tmpString = value;
								ch = s.charAt(pos - 1);
								String[] varCh = new String[1];
								ArrayHelper.fillEmptyStrings(varCh, 0);
								varCh[0] = tmpString;
								ArrayHelper.concatTo(tmpString, new String("" + ch), varCh);
								value = varCh[0];
								pos++;
							}
							else if ((s.length() >= pos + 1) && ((s.charAt(pos + 1 - 1) == (char) ',') || (s.charAt(pos + 1 - 1) == (char) '=')
									|| (s.charAt(pos + 1 - 1) == (char) '+') || (s.charAt(pos + 1 - 1) == (char) '<')
									|| (s.charAt(pos + 1 - 1) == (char) '>') || (s.charAt(pos + 1 - 1) == (char) '\\')
									|| (s.charAt(pos + 1 - 1) == (char) ';') || (s.charAt(pos + 1 - 1) == (char) '"')
									|| (s.charAt(pos + 1 - 1) == (char) '#') || (s.charAt(pos + 1 - 1) == (char) '/')))
							{
								
								// A backslash before one of the DN special characters yields that
								// character, so "\," gives ",".
								tmpString = value;
								ch = s.charAt(pos + 1 - 1);
								String[] varCh = new String[1];
								ArrayHelper.fillEmptyStrings(varCh, 0);
								varCh[0] = tmpString;
								ArrayHelper.concatTo(tmpString, new String("" + ch), varCh);
								value = varCh[0];
								pos += 2;
							}
							else
							{
								// escaped character given as two hex digits
								if ((s.length() >= pos + 1) && s.charAt(pos + 1 - 1) < 256)
								{
									// Characters at or above 256 are not passed to hexToDecDigit
									// and count as non-hex; a negative digit means the pair is not
									// hex.
									highDigit = SBMath.hexToDecDigit(s.charAt(pos + 1 - 1));
								}
								else
								{
									highDigit = -1;
								}
								lowDigit = -1;
								if ((s.length() >= pos + 2) && s.charAt(pos + 2 - 1) < 256)
								{
									lowDigit = SBMath.hexToDecDigit(s.charAt(pos + 2 - 1));
								}
								// When the two following characters are not both hex digits, the
								// backslash makes the next character literal, so "\q" gives "q". A
								// backslash at the very end of the value is kept as is.
								if ((highDigit < 0) || (lowDigit < 0))
								{
									if (pos + 1 > s.length())
									{
										
										tmpString = value;
										ch = s.charAt(pos - 1);
										String[] varCh = new String[1];
										ArrayHelper.fillEmptyStrings(varCh, 0);
										varCh[0] = tmpString;
										ArrayHelper.concatTo(tmpString, new String("" + ch), varCh);
										value = varCh[0];
										pos++;
									}
									else
									{
										
										tmpString = value;
										ch = s.charAt(pos + 1 - 1);
										String[] varCh = new String[1];
										ArrayHelper.fillEmptyStrings(varCh, 0);
										varCh[0] = tmpString;
										ArrayHelper.concatTo(tmpString, new String("" + ch), varCh);
										value = varCh[0];
										pos = pos + 2;
									}
								}
								else
								{
									
									tmpString = value;
									// Two hex digits give one character: "\41" has high 4 and low
									// 1, so 4*16+1 = 65, 'A'. Each pair makes its own character,
									// so "\C3\A9" yields two characters, both above 127.
									ch = (char) (lowDigit + (highDigit << 4));
									String[] varCh = new String[1];
									ArrayHelper.fillEmptyStrings(varCh, 0);
									varCh[0] = tmpString;
									ArrayHelper.concatTo(tmpString, new String("" + ch), varCh);
									value = varCh[0];
									pos = pos + 3;
								}
							}
							
							// ch is the character just appended; these flags decide the tag below.
							if (ch > 127)
							{
								containsMSB = true;
							}
							if ((ch < ' ') || ch == 127)
							{
								containsSpecialChars = true;
							}
						}
						oid = FOIDs.getItem(i);
						// Control characters or DEL store the raw bytes with tag 4 (OCTET STRING);
						// otherwise any character above 127 gives tag 12 (UTF8String) with UTF-8
						// bytes; plain text gets tag 19 (PrintableString).
						if (!containsSpecialChars)
						{
							if (!containsMSB)
							{
								rdn.add(oid, SBUtils.bytesOfString(value), (byte) 19);
							}
							else
							{
								rdn.add(oid, SBStrUtils.strToUTF8(value), (byte) 12);
							}
						}
						else
						{
							rdn.add(oid, SBUtils.bytesOfString(value), (byte) 4);
						}
					}
					else if (s == null || s.length() <= 0 || s.charAt(0) != (char) '#')
					{
						// An unregistered name whose value does not start with '#' is stored as
						// raw bytes with tag 0. Any exception goes to defaultExceptionHandler; it
						// is rethrown if the handler asks or ignoreErrors is false, otherwise the
						// entry is dropped and parsing goes on.
						try
						{
							rdn.add(SBStrUtils.strToOID(name), SBUtils.bytesOfString(s), (byte) 0);
						}
						catch (Exception e)
						{
							boolean raise = SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID());
							if (raise)
							{
								throw e;
							}
							else
							{
								if (!ignoreErrors)
								{
									throw e;
								}
							}
						}
					}
					else
					{
						// hex-encoded ASN.1 value
						value = SBStrUtils.stringRemove(s, 1, 1);
						// '#' form: the hex after '#' is decoded in two passes, the first with an
						// empty buffer only reporting the needed size, the second filling the
						// resized buffer, which is then trimmed to the length actually written.
						int[] sizeArg = new int[1];
						int[] sizeQuery = {0};
						SBBufferUtils.stringToBinary(value, binaryBuf, sizeQuery);
						tmpInt = sizeQuery[0];
						byte[] sizedBuf = new byte[tmpInt];
						sizeArg[0] = tmpInt;
						binaryBuf = (byte[]) ArrayHelper.copyArray(binaryBuf, sizedBuf, false, true);
						SBBufferUtils.stringToBinary(value, binaryBuf, sizeArg);
						tmpInt = sizeArg[0];
						binaryBuf = (byte[]) ArrayHelper.copyArray(binaryBuf, new byte[tmpInt], false, true);
						
						TElASN1ConstrainedTag tmpCTag = new TElASN1ConstrainedTag();
						try
						{
							// The bytes must parse as exactly one primitive ASN.1 element; its tag
							// id and content, not the whole encoding, are stored. Errors thrown
							// here are not passed to the handler, so ignoreErrors does not
							// suppress them.
							if (tmpCTag.loadFromBuffer(binaryBuf, 0, tmpInt))
							{
								if (tmpCTag.getCount() == 1 && !tmpCTag.getField(0).getIsConstrained())
								{
									TElASN1SimpleTag tmpSTag = (TElASN1SimpleTag) tmpCTag.getField(0);
									tmpByte = tmpSTag.getTagId();
									binaryBuf = tmpSTag.getContent();
								}
								else
								{
									throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
								}
							}
							else
							{
								throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
							}
						}
						finally
						{
							// Runs on both success and error, so the temporary parser is always
							// released.
							Object[] tmpVar = {tmpCTag};
							SBUtils.freeAndNil(tmpVar);
							tmpCTag = (TElASN1ConstrainedTag) tmpVar[0];
						}
						rdn.add(SBStrUtils.strToOID(name), binaryBuf, (byte) (tmpByte & 0xff));
					}
				}
			}
			// Stops after the piece that had no separator after it; otherwise parsing continues
			// with the text after the separator.
			if (sepPos < 1)
			{
				break;
			}
			tmpString = t;
		}
	}

	public final String saveToDNString(TElRelativeDistinguishedName rdn)
	{
		String s;
		String name;
		String value;
		String result;
		String pair;
		String t;
		TElASN1SimpleTag tag;
		byte[] valueBuf;

		int pos;
		int valueLength;
		int startSpacePos;
		int curSpacePos;
		int upperBound;
		int resultIndex;
		int index;
		int markerIndex;

		if (!FInsertSeparatorPrefix)
			result = "";
		else
			result = FSeparator;
		// An empty rdn gives upperBound -1, so the loop is skipped and only the optional leading
		// separator is returned.
		upperBound = rdn.getCount() - 1;
		if (upperBound >= 0)
		{
			resultIndex = -1;
			t = "";
			pair = "";
			s = "";
			do
			{
				resultIndex++;
				// A registered OID is written with its prefix; any other as a dotted OID string.
				index = FOIDs.indexOf(rdn.getOID(resultIndex));
				if (index < 0)
					name = SBStrUtils.oidToStr(rdn.getOID(resultIndex));
				else
					name = FPrefixes.getString(index);
				valueBuf = rdn.getValue(resultIndex);
				if (index < 0)
				{
					// Since the tag is not "known", we store the ASN.1-encoded value passed to us.
					tag = new TElASN1SimpleTag();
					try
					{
						tag.setTagId((byte) (rdn.getTag(resultIndex) & 0xff));
						tag.setContent(valueBuf);
						byte[] tmpBuf = new byte[0];
						byte[][] bufArg = new byte[1][];
						ArrayHelper.fillEmptyByteArrays(bufArg, 0);
						bufArg[0] = tmpBuf;
						int[] sizeArg = new int[1];
						int[] sizeQuery = {0};
						// saveToBuffer is called twice: first to learn the size, then to fill a
						// buffer of that size, which is trimmed to the length reported.
						tag.saveToBuffer(bufArg, 0, sizeQuery);
						tmpBuf = bufArg[0];
						int size = sizeQuery[0];
						byte[] sizedBuf = new byte[size];
						sizeArg[0] = size;
						tmpBuf = (byte[]) ArrayHelper.copyArray(tmpBuf, sizedBuf, false, true);
						byte[][] outArg = new byte[1][];
						ArrayHelper.fillEmptyByteArrays(outArg, 0);
						outArg[0] = tmpBuf;
						tag.saveToBuffer(outArg, 0, sizeArg);
						tmpBuf = (byte[]) ArrayHelper.copyArray(outArg[0], new byte[sizeArg[0]], false, true);
						String[] str1 = new String[1];
						ArrayHelper.fillEmptyStrings(str1, 0);
						str1[0] = t;
						ArrayHelper.concatTo("#", SBBufferUtils.binaryToString(tmpBuf), str1);
						value = str1[0];
					}
					finally
					{
						Object[] tmpVar = {tag};
						SBUtils.freeAndNil(tmpVar);
						tag = (TElASN1SimpleTag) tmpVar[0];
					}
				}
				else
				{
					// Decodes the stored bytes as text according to the stored tag.
					s = SBASN1Tree.asn1ReadString(valueBuf, rdn.getTag(resultIndex) & 0xff);
					
					// count leading whitespace
					valueLength = (s == null)? 0 : s.length();
					// Counts characters with code 32 or less from the start; for " a " this gives
					// 1.
					startSpacePos = 0;
					if (valueLength >= 1)
					{
						pos = 0;
						do
						{
							if (((int) s.charAt(pos) <= (int) ' '))
							{
								startSpacePos++;
								pos++;
							}
							else
							{
								break;
							}
						}
						while (!(valueLength <= pos));
					}
					
					// count trailing whitespace
					valueLength = (s == null)? 0 : s.length();
					curSpacePos = 0;
					if (valueLength >= 1)
					{
						// pos starts one past the end so charAt(pos - 2) reads the last character
						// first; for " a " the trailing count is 1. An all-whitespace value makes
						// both counts equal its length.
						pos = valueLength + 1;
						do
						{
							if (((int) s.charAt(pos - 1 - 1) <= (int) ' '))
							{
								curSpacePos++;
								pos--;
							}
							else
							{
								break;
							}
						}
						while (!(pos <= 1));
					}
					
					valueLength = (s == null)? 0 : s.length();
					value = "";
					if (valueLength >= 1)
					{
						pos = 0;
						do
						{
							markerIndex = pos;
							pos = pos + 1;
							// Leading and trailing whitespace and control characters become a
							// backslash plus two hex digits, so " a " is written "\20a\20"; the
							// trim in loadFromDNString would otherwise drop the trailing space,
							// and its hex branch restores both.
							if ((markerIndex < startSpacePos) || ((((s == null)? 0 : s.length()) - pos) < curSpacePos) || (s.charAt(pos - 1) < ' '))
							{
								
								String[] str2 = new String[1];
								ArrayHelper.fillEmptyStrings(str2, 0);
								str2[0] = value;
								String[] str1 = new String[3];
								ArrayHelper.fillEmptyStrings(str1, 0);
								str1[0] = value;
								str1[1] = "\\";
								str1[2] = SBUtils.intToHex((int) s.charAt(pos - 1), 2);
								ArrayHelper.concatAllTo(str2, str1);
								value = str2[0];
							}
							else if (pos == 1 && s.charAt(pos - 1) == (char) '#')
							{
								
								// A leading '#' marks the hex form, so a literal one is escaped.
								String[] str2 = new String[1];
								ArrayHelper.fillEmptyStrings(str2, 0);
								str2[0] = value;
								String[] str1 = new String[3];
								ArrayHelper.fillEmptyStrings(str1, 0);
								str1[0] = value;
								str1[1] = "\\";
								str1[2] = new String("" + s.charAt(pos - 1));
								ArrayHelper.concatAllTo(str2, str1);
								value = str2[0];
							}
							else if ((s.charAt(pos - 1) == (char) ',') || s.charAt(pos - 1) == (char) '=' || (s.charAt(pos - 1) == (char) '+')
									|| ((s.charAt(pos - 1) == (char) '<') || (s.charAt(pos - 1) == (char) '>'))
									|| ((s.charAt(pos - 1) == (char) '\\') || (s.charAt(pos - 1) == (char) ';'))
									|| ((s.charAt(pos - 1) == (char) '"')) || (s.charAt(pos - 1) == (char) '/'))
							{
								
								// DN special characters get a backslash. '/' is escaped whatever
								// FSeparator is, which keeps it from splitting the value on reload
								// with the default separator.
								String[] str2 = new String[1];
								ArrayHelper.fillEmptyStrings(str2, 0);
								str2[0] = value;
								String[] str1 = new String[3];
								ArrayHelper.fillEmptyStrings(str1, 0);
								str1[0] = value;
								str1[1] = "\\";
								str1[2] = new String("" + s.charAt(pos - 1));
								ArrayHelper.concatAllTo(str2, str1);
								value = str2[0];
							}
							else
							{
								
								String[] str2 = new String[1];
								ArrayHelper.fillEmptyStrings(str2, 0);
								str2[0] = value;
								ArrayHelper.concatTo(value, new String("" + s.charAt(pos - 1)), str2);
								value = str2[0];
							}
						}
						while (!(valueLength <= pos));
					}
				}
				
				// pair is rebuilt for each entry as name=value.
				String[] pairArg = new String[1];
				ArrayHelper.fillEmptyStrings(pairArg, 0);
				pairArg[0] = pair;
				String[] pairParts = new String[3];
				ArrayHelper.fillEmptyStrings(pairParts, 0);
				pairParts[0] = name;
				pairParts[1] = "=";
				pairParts[2] = value;
				ArrayHelper.concatAllTo(pairArg, pairParts);
				pair = pairArg[0];
				
				String[] releaseArg = new String[1];
				ArrayHelper.fillEmptyStrings(releaseArg, 0);
				releaseArg[0] = s;
				SBUtils.releaseString(releaseArg);
				s = releaseArg[0];
				
				String[] releaseValueArg = new String[1];
				ArrayHelper.fillEmptyStrings(releaseValueArg, 0);
				releaseValueArg[0] = value;
				SBUtils.releaseString(releaseValueArg);
				t = releaseValueArg[0];
				// The separator goes between entries, not after the last.
				if ((rdn.getCount() - 1) != resultIndex)
				{
					String[] sepArg = new String[1];
					ArrayHelper.fillEmptyStrings(sepArg, 0);
					sepArg[0] = pair;
					ArrayHelper.concatTo(pair, FSeparator, sepArg);
					pair = sepArg[0];
				}
				String[] resultArg = new String[1];
				ArrayHelper.fillEmptyStrings(resultArg, 0);
				resultArg[0] = result;
				// Entries are appended in rdn order, so two entries with C=US and CN=Bob give
				// "/C=US/CN=Bob" with the default settings.
				ArrayHelper.concatTo(result, pair, resultArg);
				result = resultArg[0];
			}
			while (!(upperBound <= resultIndex));
		}
		return result;
	}
	
	/**
	 * Registers the default prefixes so a new converter handles common attributes at once.
	 */
	public TElRDNConverter()
	{
		super();
		
		setupKnownOIDs();
	}
	
	/**
	 * Releases both lookup lists before the base class cleanup.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] objArg = {FPrefixes};
			SBUtils.freeAndNil(objArg);
			FPrefixes = (TElStringList)objArg[0];
		}
		{
			Object[] objArg = {FOIDs};
			SBUtils.freeAndNil(objArg);
			FOIDs = (TElByteArrayList)objArg[0];
		}
	  
		super.Destroy();
	}
	
	/**
	 * Appends to both lists at once to keep their indexes aligned; duplicate prefixes or OIDs are
	 * not checked.
	 */
	public final void addPair(String prefix, byte[] oid)
	{
		FPrefixes.add(prefix);
		FOIDs.add(oid);
	}
  
	public boolean getInsertSeparatorPrefix()
	{
		return FInsertSeparatorPrefix;
	}

	/**
	 * Returns an empty array when the prefix is not registered.
	 */
	public final byte[] getKnownOIDByName(String prefix)
	{
		int index;

		index = FPrefixes.indexOf(prefix);
		if (index < 0)
		{
			return (SBUtils.emptyArray());
		}
		else
		{
			return FOIDs.getItem(index);
		}
	}

	/**
	 * Returns an empty string when the OID is not registered.
	 */
	public final String getNameByKnownOID(byte[] oid)
	{
		int index;
		index = FOIDs.indexOf(oid);
		if (index < 0)
		{
			return "";
		}
		else
		{
			return FPrefixes.getString(index);
		}
	}
	
	public String getSeparator()
	{
		return FSeparator;
	}
	
	public void setInsertSeparatorPrefix(boolean newValue)
	{
		FInsertSeparatorPrefix = newValue;
	}
	
	/**
	 * Changing the separator affects both directions, so text should be read with the separator it
	 * was written with.
	 */
	public void setSeparator(String newValue)
	{
		FSeparator = newValue;
	}
	
	/**
	 * Each call appends to the lists without clearing them. Several names share one OID (E, Email
	 * and emailAddress; SN and serialNumber), so loading accepts any of them while saving writes
	 * one name per OID.
	 */
	public final void setupKnownOIDs()
	{
		addPair("C", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
		addPair("ST", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
		addPair("L", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY));
		addPair("O", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION));
		addPair("OU", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
		addPair("CN", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
		addPair("N", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_NAME));
		addPair("G", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_GIVEN_NAME));
		addPair("S", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_SURNAME));
		addPair("I", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_INITIALS));
		addPair("T", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_TITLE));
		addPair("E", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
		addPair("Email", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
		addPair("emailAddress", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
		addPair("SN", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
		addPair("serialNumber", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
		addPair("DC", TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT));
	}
	
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Has an empty body, so the static block that calls it on class load does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{

	}
}
