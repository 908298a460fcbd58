/*
 * Keeps a configurable table linking OIDs to short descriptors such as CN, plus a list giving OIDs
 * a position, and uses both to turn the elements of an RDN into a distinguished-name string and
 * back. saveToDNString sorts elements by their position in the order list, then writes each one as
 * descriptor=escaped text or, lacking a descriptor, as dotted OID=# followed by the encoded ASN.1
 * element. loadFromDNString splits the text on commas, resolves each key through findOID or a
 * dotted OID, and decodes quoted, escaped or #-prefixed values. setCompatibilityMode refills both
 * tables from a preset, while the mutators that change the tables set the mode to Custom; the
 * ReverseOrder flag affects both directions.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBMath;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;

/**
 * Maps OIDs to descriptors and converts X.501 RelativeDistinguishedNames to and from strings.
 */
public class TElXMLDescriptorMap extends DestructibleObject
{
	/**
	 * OIDs and descriptors are parallel lists: entry i of FOIDs pairs with entry i of
	 * FDescriptors, and one OID may appear several times with different descriptors.
	 */
	protected TElByteArrayList FOIDs = new TElByteArrayList();
	/**
	 * Position in this list is the sort order used when writing; empty arrays act as placeholders
	 * for unused positions, and getOrder returns -1 for OIDs not listed.
	 */
	protected TElByteArrayList FOrders = new TElByteArrayList();
	protected TElStringList FDescriptors = new TElStringList();
	/**
	 * Starts as Custom so that the constructor's setCompatibilityMode call compares against Custom
	 * and loads a preset.
	 */
	protected TElXMLRDNCompatibilityMode FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
	/**
	 * When true, output puts unordered elements last in falling index order, and parsing reverses
	 * the whole RDN after reading.
	 */
	protected boolean FReverseOrder;
	/**
	 * Used between elements on output only; loadFromDNString always splits on commas.
	 */
	protected String FSeparator;
	/**
	 * Builds the DN text for rdn; elements whose OID has no descriptor still appear, keyed by
	 * their dotted OID.
	 */
	public final String saveToDNString(TElRelativeDistinguishedName rdn)
	{
		// cnt ends as the smallest non-negative order and maxord as the largest; if no element has
		// an order, cnt stays at Integer.MAX_VALUE and the sorting loop below does not run.
		int cnt = Integer.MAX_VALUE;
		int maxord = 0;
		int[] sortedrdn = null, order = null;
		int i = 0, relemcnt = 0, ordidx = 0;
		boolean hasDescriptor = false;
		String oidstr = "", strval = "", tmps2 = "", resstr = "";
		int prefix = 0, suffix = 0, totallen = 0;
		try
		{
			// sortedrdn is filled to its full length, because each element lands exactly once,
			// either in the ordered pass or in the unordered pass.
			sortedrdn = new int[rdn.getCount()];
			order = new int[rdn.getCount()];
			relemcnt = 0;
			{
				for (int __ind = 0, __upp = (sortedrdn == null ? -1 : sortedrdn.length - 1); __ind <= __upp; __ind++)
				{
					ordidx = getOrder(rdn.getOID(__ind));
					order[__ind] = ordidx;
					if ((ordidx < cnt) && (ordidx >= 0))
						cnt = ordidx;
					if (ordidx > maxord)
						maxord = ordidx;
				}
			}
			// Walks order values from cnt to maxord so elements appear by rising position; e.g.
			// orders {1, 6, -1} for elements 0, 1, 2 give sortedrdn 0, 1, then the unordered 2.
			for (i = cnt; i <= maxord; i++)
			{
				for (int __ind = 0, __upp = (order == null ? -1 : order.length - 1); __ind <= __upp; __ind++)
					if (order[__ind] == i)
					{
						sortedrdn[relemcnt] = __ind;
						relemcnt++;
					}
			}
			// elements without a configured order go last
			if (!getReverseOrder())
			{
				for (int __ind = 0, __upp = (order == null ? -1 : order.length - 1); __ind <= __upp; __ind++)
					if (order[__ind] == -1)
					{
						sortedrdn[relemcnt] = __ind;
						relemcnt++;
					}
			}
			else
			{
				// Reverse mode places unordered elements in descending index order.
				for (int __ind = (order == null ? -1 : order.length - 1); __ind >= 0; __ind--)
					if (order[__ind] == -1)
					{
						sortedrdn[relemcnt] = __ind;
						relemcnt++;
					}
			}
			tmps2 = "";
			resstr = "";
			strval = "";
			oidstr = "";
			{
				for (int __ind = 0, __upp = (sortedrdn == null ? -1 : sortedrdn.length - 1); __ind <= __upp; __ind++)
				{
					oidstr = findDescriptor(rdn.getOID(sortedrdn[__ind]));
					// Remembered before the fallback, since only descriptor keys get a text value;
					// dotted-OID keys get the # form below.
					hasDescriptor = (null != oidstr) && (oidstr.length() > 0);
					if ((null == oidstr) || (oidstr.length() == 0))
						oidstr = SBStrUtils.oidToStr(rdn.getOID(sortedrdn[__ind]));
					// An element whose OID yields no text at all is left out entirely, separator
					// included.
					if ((null != oidstr) && (oidstr.length() > 0))
					{
						if ((null != resstr) && (resstr.length() > 0))
							resstr = resstr + getSeparator();
						if (hasDescriptor)
						{
							strval = SBRDN.getRDNStringValue(rdn, sortedrdn[__ind]);
							totallen = (null == strval) ? 0 : strval.length();
							// leading and trailing blanks are written hex-escaped
							prefix = 0;
							// prefix counts leading characters at or below space and suffix counts
							// trailing ones; for an all-blank value both equal its length, so
							// every character is escaped.
							if (totallen >= 1)
							{
								do
								{
									if (strval.charAt(prefix) > ' ')
										break;
									prefix++;
								} while (!(totallen <= prefix));
							}
							suffix = 0;
							if (totallen >= 1)
							{
								do
								{
									if (strval.charAt(totallen - suffix - 1) > ' ')
										break;
									suffix++;
								} while (!(totallen <= suffix));
							}
							tmps2 = "";
							{
								for (int __ind2 = 0, __upp2 = totallen - 1; __ind2 <= __upp2; __ind2++)
								{
									char ch = strval.charAt(__ind2);
									// For the value " a#,b" the leading space is hex-escaped, the
									// # stays because it is not first, and the comma becomes "\,".
									if ((__ind2 < prefix) || (totallen - (__ind2 + 1) < suffix) || (ch < ' '))
									{
										tmps2 = tmps2 + "\\" + SBUtils.intToHex(ch, 2);
										continue;
									}
									// Only a leading # is escaped, because loadFromDNString reads
									// a value starting with # as encoded ASN.1.
									if ((__ind2 == 0) && (ch == '#'))
									{
										tmps2 = tmps2 + "\\" + ch;
										continue;
									}
									if ((ch == ',') || (ch == '=') || (ch == '+') || (ch == '<') || (ch == '>') || (ch == '\\') || (ch == ';') || (ch == '"'))
									{
										tmps2 = tmps2 + "\\" + ch;
										continue;
									}
									tmps2 = tmps2 + ch;
								}
							}
						}
						else
						{
							TElASN1SimpleTag tag = null;
							try
							{
								tag = new TElASN1SimpleTag();
								// Encodes the element's tag and raw value as one ASN.1 element, so
								// reading the text back restores both the tag and the bytes.
								tag.setTagId((byte)(rdn.getTag(sortedrdn[__ind]) & 255));
								tag.setContent(rdn.getValue(sortedrdn[__ind]));
								// the first call only reports the required size
								byte[][] arr = new byte[][]{new byte[0]};
								int[] size = new int[]{0};
								tag.saveToBuffer(arr, 0, size);
								arr[0] = (byte[])ArrayHelper.setLength(arr[0], new byte[size[0]], false, true);
								tag.saveToBuffer(arr, 0, size);
								// The size from the second call trims the buffer to the encoded
								// length.
								byte[] res = (byte[])ArrayHelper.setLength(arr[0], new byte[size[0]], false, true);
								tmps2 = "#" + SBBufferUtils.binaryToString(res);
							}
							finally
							{
								Object[] __tmpObj = new Object[]{tag};
								SBUtils.freeAndNil(__tmpObj);
								tag = (TElASN1SimpleTag)__tmpObj[0];
							}
						}
						resstr = resstr + oidstr + "=" + tmps2;
					}
				}
			}
		}
		finally
		{
			// Releases the working arrays and strings whether or not an exception occurs; resstr
			// is returned unreleased.
			SBUtils.releaseArray(new int[][]{sortedrdn});
			SBUtils.releaseArray(new int[][]{order});
			SBUtils.releaseString(new String[]{oidstr});
			SBUtils.releaseString(new String[]{strval});
			SBUtils.releaseString(new String[]{tmps2});
		}
		return resstr;
	}
	/**
	 * Loads the RFC preset, reverses element order by default, and separates output elements with
	 * a comma and a space.
	 */
	public TElXMLDescriptorMap()
	{
		super();
		setCompatibilityMode(TElXMLRDNCompatibilityMode.RFC);
		FReverseOrder = true;
		FSeparator = ", ";
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Frees the three lists and releases the separator before the base class cleanup runs.
	 */
	@Override
	public void Destroy()
	{
		Object[] __tmpObj = new Object[]{FOIDs};
		SBUtils.freeAndNil(__tmpObj);
		FOIDs = (TElByteArrayList)__tmpObj[0];
		__tmpObj = new Object[]{FOrders};
		SBUtils.freeAndNil(__tmpObj);
		FOrders = (TElByteArrayList)__tmpObj[0];
		__tmpObj = new Object[]{FDescriptors};
		SBUtils.freeAndNil(__tmpObj);
		FDescriptors = (TElStringList)__tmpObj[0];
		String[] __tmpStr = new String[]{FSeparator};
		SBUtils.releaseString(__tmpStr);
		FSeparator = __tmpStr[0];
		super.Destroy();
	}
	/**
	 * Ignores null or empty OIDs; stores a copy of oid and appends descriptor at the same index,
	 * with no check for duplicates.
	 */
	public final void add(byte[] oid, String descriptor)
	{
		if ((null != oid) && (oid.length != 0))
		{
			FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			FOIDs.add(SBBufferUtils.cloneArray(oid));
			FDescriptors.add(descriptor);
		}
	}
	/**
	 * Walks from the end so that removeAt does not shift entries still to be checked; every
	 * descriptor for oid is removed, while the order list is left as it is.
	 */
	public final void clearOID(byte[] oid)
	{
		FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		for (int __ind = FOIDs.getCount() - 1; __ind >= 0; __ind--)
			if (SBBufferUtils.compareContent(FOIDs.getItem(__ind), oid))
				removeAt(__ind);
	}
	/**
	 * Clears both parallel lists together to keep their indices paired; orders stay.
	 */
	public final void clearOIDs()
	{
		FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		FOIDs.clear();
		FDescriptors.clear();
	}
	public final void clearOrders()
	{
		FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		FOrders.clear();
	}
	/**
	 * Returns SBXMLDefs.EmptyXMLString rather than null when oid is absent; saveToDNString then
	 * falls back to the dotted OID.
	 */
	public final String findDescriptor(byte[] oid)
	{
		String result = null;
		int i = 0;
		i = FOIDs.indexOf(oid);
		if (i < 0)
			result = SBXMLDefs.EmptyXMLString;
		else
			result = FDescriptors.getString(i);
		return result;
	}
	/**
	 * Returns an empty array for an unknown descriptor, which loadFromDNString takes as the cue to
	 * try parsing the key as a dotted OID.
	 */
	public final byte[] findOID(String descriptor)
	{
		byte[] result = null;
		int i = 0;
		i = FDescriptors.indexOf(descriptor);
		if (i < 0)
			result = SBUtils.emptyArray();
		else
			result = FOIDs.getItem(i);
		return result;
	}
	public TElXMLRDNCompatibilityMode getCompatibilityMode()
	{
		TElXMLRDNCompatibilityMode result = TElXMLRDNCompatibilityMode.RFC;
		return FCompatibilityMode;
	}
	public final int getCount()
	{
		return FOIDs.getCount();
	}
	/**
	 * Throws EElXMLError for an index outside the descriptor list; getOID does the same for the
	 * OID list.
	 */
	public final String getDescriptor(int index)
	{
		String result = null;
		if ((index < 0) || (FDescriptors.getCount() <= index))
		{
			throw new EElXMLError((int)724995, (String)"Index out of bounds (%d).", (int)index);
		}
		result = FDescriptors.getString(index);
		return result;
	}
	public final byte[] getOID(int index)
	{
		byte[] result = null;
		if ((index < 0) || (FOIDs.getCount() <= index))
		{
			throw new EElXMLError((int)724995, (String)"Index out of bounds (%d).", (int)index);
		}
		result = FOIDs.getItem(index);
		return result;
	}
	/**
	 * Linear search returning the position of the first matching OID in the order list, or -1 when
	 * none matches.
	 */
	public final int getOrder(byte[] oid)
	{
		int result = 0;
		result = -1;
		for (int __ind = 0, __upp = FOrders.getCount() - 1; __ind <= __upp; __ind++)
			if (SBBufferUtils.compareContent(FOrders.getItem(__ind), oid))
			{
				result = __ind;
				break;
			}
		return result;
	}
	public boolean getReverseOrder()
	{
		return FReverseOrder;
	}
	public String getSeparator()
	{
		return FSeparator;
	}
	/**
	 * Appends the elements parsed from dn to rdn; components that cannot be split or resolved are
	 * skipped, and exceptions are only rethrown when SBBaseClasses.defaultExceptionHandler asks
	 * for it.
	 */
	public final void loadFromDNString(TElRelativeDistinguishedName rdn, String dn)
	{
		byte[] bVal = new byte[0];
		byte[] bOID = new byte[0];
		String strKey = "";
		String strComponent = "";
		String strValue = "";
		String strVal = "";
		String tmps1 = "";
		String workDN = dn;
		try
		{
			while (workDN != null && workDN.length() > 0)
			{
				int k = 0;
				// The SBStrUtils calls here take 1-based positions, as the check on characters 1
				// to 4 for "oid." shows; k below 1 means no comma is left, so the rest forms the
				// last component.
				k = SBStrUtils.stringIndexOf(workDN, (char)44);
				if (k < 1)
				{
					strComponent = strValue + workDN;
					workDN = "";
				}
				else
				{
					strComponent = strValue + SBStrUtils.stringSubstring(workDN, 1, k - 1);
					workDN = SBStrUtils.stringSubstring(workDN, k + 1);
				}
				// strValue carries text gathered before an escaped comma; if the input ends right
				// after one, the gathered text is parsed as it stands.
				if ((null != strComponent) && (strComponent.length() > 0) && (strComponent.charAt((null == strComponent ? 0 : strComponent.length()) - 1) == '\\'))
				{
					// escaped comma: the component goes on after it
					strValue = strComponent + ",";
					if ((null != workDN) && (workDN.length() > 0))
						continue;
					strComponent = strValue;
				}
				strValue = "";
				String[] keyArr = new String[]{""};
				String[] valArr = new String[]{""};
				// Components without a key=value split are dropped.
				boolean split = SBStrUtils.stringSplitPV(strComponent, keyArr, valArr);
				strKey = keyArr[0];
				tmps1 = valArr[0];
				if (!split)
					continue;
				strKey = SBStrUtils.stringTrim(strKey);
				strVal = SBStrUtils.stringTrim(tmps1);
				if ((null == strKey) || (strKey.length() <= 0) || (null == strVal) || (strVal.length() <= 0))
					continue;
				// Descriptor lookup comes first; unknown keys may still be a number with an
				// optional "oid." prefix in any case, e.g. OID.1.2.3.
				bOID = findOID(strKey);
				if (null == bOID || bOID.length == 0)
				{
					strKey = SBStrUtils.stringToLowerInvariant(strKey);
					if ((null != strKey) && (strKey.length() >= 4) && (ArrayHelper.compareStrings(SBStrUtils.stringSubstring(strKey, 1, 4), "oid.") == 0))
						strKey = SBStrUtils.stringRemove(strKey, 1, 4);
					// A key whose first character code is above 57, the code of '9', cannot start
					// a dotted OID and is skipped; strToOID failures are skipped too unless the
					// handler rethrows.
					if (SBStrUtils.stringIsEmpty(strKey) || ((strKey.charAt(0) & 255) > 57))
					{
						continue;
					}
					try
					{
						bOID = SBStrUtils.strToOID(strKey);
					}
					catch (java.lang.Exception __exception)
					{
						if (SBBaseClasses.defaultExceptionHandler(__exception,""))
						{
							throw rethrow(__exception);
						}
						continue;
					}
				}
				// A #-value is hex text for one encoded ASN.1 element; an odd digit count gets a
				// leading 0, so #abc becomes the bytes 0x0a, 0xbc.
				if (strVal.charAt(0) == '#')
				{
					strKey = SBStrUtils.stringSubstring(strVal, 2);
					try
					{
						if ((((null == strKey) ? 0 : strKey.length()) & 1) > 0)
							strKey = "0" + strKey;
						bVal = (byte[])ArrayHelper.setLength(bVal, new byte[((null == strKey) ? 0 : strKey.length()) >>> 1], false, true);
						for (int __ind = 0, __upp = (null == bVal ? -1 : bVal.length - 1); __ind <= __upp; __ind++)
						{
							int i = __ind << 1;
							// A non-hex character throws, and the catch below then lets the value
							// fall through to plain-text handling, # included, unless the handler
							// rethrows.
							if ((strKey.charAt(i) <= 255) && (strKey.charAt(i + 1) <= 255))
							{
								int hex1 = SBMath.hexToDecDigit(strKey.charAt(i));
								int hex2 = SBMath.hexToDecDigit(strKey.charAt(i + 1));
								if ((hex1 >= 0) && (hex2 >= 0))
									bVal[__ind] = (byte)(((hex1 << 4) + hex2) & 255);
								else
									throw new EObnoRixError((int)724993, (String)"Internal error");
							}
							else
								throw new EObnoRixError((int)724993, (String)"Internal error");
						}
						TElASN1ConstrainedTag tag = null;
						byte tagId = 0;
						try
						{
							tag = new TElASN1ConstrainedTag();
							if (tag.loadFromBuffer(bVal, 0, (bVal == null ? 0 : bVal.length)))
							{
								// Exactly one primitive element is accepted; its content and tag
								// replace the raw bytes, so the stored value keeps the tag written
								// in the text.
								if ((tag.getCount() != 1) || tag.getField(0).getIsConstrained())
									throw new EObnoRixError((String)"Wrong RDN value format");
								bVal = ((TElASN1SimpleTag)tag.getField(0)).getContent();
								tagId = ((TElASN1SimpleTag)tag.getField(0)).getTagId();
							}
							else
								throw new EObnoRixError((String)"Wrong RDN value format");
						}
						finally
						{
							Object[] __tmpObj = new Object[]{tag};
							SBUtils.freeAndNil(__tmpObj);
							tag = (TElASN1ConstrainedTag)__tmpObj[0];
						}
						rdn.add(bOID, bVal, (byte)(tagId & 255));
						continue;
					}
					catch (java.lang.Exception __exception)
					{
						if (SBBaseClasses.defaultExceptionHandler(__exception,""))
						{
							throw rethrow(__exception);
						}
					}
				}
				// A quoted value cut short by the comma split is rebuilt: the comma is restored
				// and text up to the next double quote is pulled from workDN, continuing while
				// that piece ends in a backslash.
				if (strVal.charAt(0) == '"')
				{
					if (strVal.charAt(strVal.length() - 1) != '"')
					{
						strVal = strVal + ",";
						while ((null != workDN) && (workDN.length() > 0))
						{
							k = SBStrUtils.stringIndexOf(workDN, (char)34);
							if (k < 1)
							{
								strVal = strVal + workDN;
								workDN = "";
							}
							else
							{
								strVal = strVal + SBStrUtils.stringSubstring(workDN, 1, k);
								workDN = SBStrUtils.stringSubstring(workDN, k + 1);
							}
							if (strVal.charAt((null == strVal ? 0 : strVal.length()) - 1) != '\\')
								break;
						}
					}
					// Drops the opening quote and, when present, the closing one; e.g. a quoted
					// a,b that was split at its comma is rejoined and stored as a,b.
					strVal = SBStrUtils.stringSubstring(strVal, 2, strVal.length() - ((strVal.charAt((null == strVal ? 0 : strVal.length()) - 1) != '"') ? 1 : 2));
				}
				tmps1 = "";
				try
				{
					for (int __ind = 0; __ind <= (null == strVal ? 0 : strVal.length()) - 1; __ind++)
					{
						// A backslash before a special character keeps that character, before two
						// hex digits gives the character with that code (\41 gives A), before
						// anything else keeps the next character, and at the very end stays a
						// backslash.
						if (strVal.charAt(__ind) != '\\')
						{
							tmps1 = tmps1 + strVal.charAt(__ind);
							continue;
						}
						boolean hasNext = __ind + 1 < strVal.length();
						if (hasNext && ((strVal.charAt(__ind + 1) == ',') || (strVal.charAt(__ind + 1) == '=') || (strVal.charAt(__ind + 1) == '+') || (strVal.charAt(__ind + 1) == '<') || (strVal.charAt(__ind + 1) == '>') || (strVal.charAt(__ind + 1) == '\\') || (strVal.charAt(__ind + 1) == ';') || (strVal.charAt(__ind + 1) == '"') || (strVal.charAt(__ind + 1) == '#')))
						{
							tmps1 = tmps1 + strVal.charAt(__ind + 1);
							__ind++;
							continue;
						}
						int c1 = hasNext && (strVal.charAt(__ind + 1) < 256) ? SBMath.hexToDecDigit(strVal.charAt(__ind + 1)) : (-1);
						int c2 = (__ind + 2 < strVal.length()) && (strVal.charAt(__ind + 2) < 256) ? SBMath.hexToDecDigit(strVal.charAt(__ind + 2)) : (-1);
						if ((c1 >= 0) && (c2 >= 0))
						{
							tmps1 = tmps1 + (char)((c1 << 4) + c2);
							__ind += 2;
						}
						else if (!hasNext)
						{
							tmps1 = tmps1 + strVal.charAt(__ind);
						}
						else
						{
							tmps1 = tmps1 + strVal.charAt(__ind + 1);
							__ind++;
						}
					}
					strVal = tmps1;
				}
				catch (java.lang.Exception __exception)
				{
					if (SBBaseClasses.defaultExceptionHandler(__exception,""))
					{
						throw rethrow(__exception);
					}
				}
				// Text values are stored as UTF-8 with tag 12, the ASN.1 UTF8String tag, whatever
				// tag the element had when written.
				bVal = SBStrUtils.strToUTF8(strVal);
				rdn.add(bOID, bVal, (byte)12);
			}
			// Swaps OID, value and tag pairwise from both ends across all of rdn, including
			// elements it held before this call; the middle element of an odd count stays in
			// place.
			if (getReverseOrder())
			{
				// the string lists the elements in reverse order
				for (int __ind = 0, __upp = (rdn.getCount() >>> 1) - 1; __ind <= __upp; __ind++)
				{
					int j = rdn.getCount() - __ind - 1;
					bOID = rdn.getOID(__ind);
					rdn.setOID(__ind, rdn.getOID(j));
					rdn.setOID(j, bOID);
					bVal = rdn.getValue(__ind);
					rdn.setValue(__ind, rdn.getValue(j));
					rdn.setValue(j, bVal);
					int tagId = rdn.getTag(__ind) & 255;
					rdn.setTag(__ind, (byte)(rdn.getTag(j) & 255));
					rdn.setTag(j, (byte)tagId);
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{bVal});
			SBUtils.releaseArray(new byte[][]{bOID});
			SBUtils.releaseString(new String[]{strKey});
			SBUtils.releaseString(new String[]{strVal});
			SBUtils.releaseString(new String[]{tmps1});
		}
	}
	/**
	 * Negative indices are ignored; other indices are removed from both lists so they stay paired.
	 */
	public final void removeAt(int index)
	{
		if (index >= 0)
		{
			FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			FOIDs.delete(index);
			FDescriptors.removeAt(index);
		}
	}
	/**
	 * Does nothing if value equals the current mode; otherwise clears both tables, loads the
	 * preset for ordinal 0 or 1, with any other ordinal leaving them empty, and stores value last,
	 * overriding the Custom that clearOIDs and add set on the way.
	 */
	public final void setCompatibilityMode(TElXMLRDNCompatibilityMode value)
	{
		if (value.fpcOrdinal() != FCompatibilityMode.fpcOrdinal())
		{
			clearOIDs();
			clearOrders();
			switch (value.fpcOrdinal())
			{
				case 0:
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), "CN");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "C");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION), "O");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT), "OU");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "E");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAIL");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAILADDRESS");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY), "L");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "S");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_USER_ID), "UID");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT), "DC");
					break;
				// Same descriptors as the ordinal 0 table except that S precedes ST; only this
				// preset sets an order, so output lists email, common name, unit, organization,
				// locality, state, then country, with unordered elements after.
				case 1:
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), "CN");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "C");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION), "O");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT), "OU");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "E");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAIL");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAILADDRESS");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY), "L");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "S");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_USER_ID), "UID");
					add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT), "DC");
					setOrder(0, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
					setOrder(1, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
					setOrder(2, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
					setOrder(3, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION));
					setOrder(4, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY));
					setOrder(5, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
					setOrder(6, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
					break;
			}
			FCompatibilityMode = value;
		}
	}
	/**
	 * Places oid at position index: a different entry already there is pushed back by an insert,
	 * an empty placeholder is overwritten, and a negative index appends. Copies of oid after index
	 * are then removed, e.g. [CN, O, C] with setOrder(0, C) becomes [C, CN, O].
	 */
	public final void setOrder(int index, byte[] oid)
	{
		int o = 0;
		if ((null != oid) && (oid.length != 0))
		{
			FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			if (index >= 0)
			{
				if (FOrders.getCount() > index)
				{
					if (!SBBufferUtils.compareContent(FOrders.getItem(index), oid))
					{
						if (!SBBufferUtils.compareContent(FOrders.getItem(index), SBUtils.emptyArray()))
							FOrders.insert(index, oid);
						else
							FOrders.setItem(index, oid);
					}
				}
				else
				{
					// Pads with placeholders up to index; for a gap of 256 or more none are added,
					// so oid lands at the current end rather than at index.
					if (index - FOrders.getCount() < 256)
					{
						for (int __ind = 0, __upp = index - FOrders.getCount() - 1; __ind <= __upp; __ind++)
							FOrders.add(SBUtils.emptyArray());
					}
					FOrders.add(oid);
				}
			}
			else
			{
				index = FOrders.getCount();
				FOrders.add(oid);
			}
			o = FOrders.getCount() - 1;
			// Walks down from the end so that deletions do not disturb indices still to be
			// checked.
			for (int __ind = o; __ind >= index + 1; __ind--)
				if (SBBufferUtils.compareContent(FOrders.getItem(__ind), oid))
					FOrders.delete(__ind);
		}
	}
	public void setReverseOrder(boolean value)
	{
		FReverseOrder = value;
	}
	public void setSeparator(String value)
	{
		FSeparator = value;
	}
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the original throwable, checked or not, propagates
		// unchanged; the RuntimeException return type only lets callers write throw rethrow(e).
		throw (T)thrown;
	}
}
