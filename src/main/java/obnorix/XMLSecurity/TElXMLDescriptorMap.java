/*
 * Keeps a two-way table of attribute OIDs and short descriptor names, plus a separate list of OIDs
 * by position, and uses them to turn a distinguished-name string into the entries of a
 * TElRelativeDistinguishedName and back. FOIDs and FDescriptors are parallel lists that add,
 * removeAt and the clear methods edit together, while FOrders changes only through setOrder and
 * clearOrders. loadFromDNString resolves names with findOID. saveToDNString sorts entries with
 * getOrder and names them with findDescriptor. Every editing call switches the mode to Custom, and
 * setCompatibilityMode refills both tables for a preset and stores its mode last.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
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

public class TElXMLDescriptorMap extends EventSender
{
	/**
	 * Parallel to FDescriptors: entry i of each forms one mapping, and one OID may appear several
	 * times with different descriptors.
	 */
	protected TElByteArrayList FOIDs;
	/**
	 * OIDs by output position; a slot may hold an empty array as padding left by setOrder, and
	 * getOrder reports the slot index as the position.
	 */
	protected TElByteArrayList FOrders;
	protected TElStringList FDescriptors;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Any direct edit of the tables resets this to Custom, so it names a preset only while the
	 * tables are exactly as setCompatibilityMode built them.
	 */
	protected TElXMLRDNCompatibilityMode FCompatibilityMode;
	/**
	 * When true, loadFromDNString reverses the parsed entries and saveToDNString emits entries
	 * that have no order slot from last to first.
	 */
	protected boolean FReverseOrder;
	/**
	 * Used between components by saveToDNString only; loadFromDNString always splits on a comma
	 * whatever this holds.
	 */
	protected String FSeparator;
	public TElXMLDescriptorMap()
	{
		super();
		this.FOIDs = new TElByteArrayList();
		this.FOrders = new TElByteArrayList();
		this.FDescriptors = new TElStringList();
		// Without a non-null starting mode, the ordinal comparison in setCompatibilityMode would
		// be made on a null field.
		this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		this.setCompatibilityMode(TElXMLRDNCompatibilityMode.RFC);
		this.FReverseOrder = true;
		this.FSeparator = ", ";
	}

	@Override
	public void Destroy()
	{
		{Object[] holder = new Object[1]; holder[0] = this.FOIDs; SBUtils.freeAndNil(holder); this.FOIDs = (TElByteArrayList)holder[0];}

		{Object[] holder = new Object[1]; holder[0] = this.FOrders; SBUtils.freeAndNil(holder); this.FOrders = (TElByteArrayList)holder[0];}

		{Object[] holder = new Object[1]; holder[0] = this.FDescriptors; SBUtils.freeAndNil(holder); this.FDescriptors = (TElStringList)holder[0];}

		{String[] holder = new String[1]; 
		ArrayHelper.initElement(holder, 0);
		holder[0] = this.FSeparator; 
		SBUtils.releaseString(holder); 
		this.FSeparator = 	(String) holder[0];
}

		super.Destroy();
	}

	/**
	 * Null or empty OIDs are ignored. The OID is cloned before storage, so later changes to the
	 * caller's array do not reach the table; duplicates are kept, which lets one OID carry several
	 * descriptors.
	 */
	public final void add(byte[] OID, String Descriptor)
	{
		if ((OID != null ? OID.length : 0) != 0)
		{
			this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			this.FOIDs.add(SBUtils.cloneArray(OID));
			this.FDescriptors.add(Descriptor);
		}
	}

	/**
	 * Walks from the end so that removeAt shifting later items never skips an unvisited entry;
	 * every mapping whose OID content matches is removed, while FOrders is left as it is.
	 */
	public final void clearOID(byte[] OID)
	{
		this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		for (int i = this.FOIDs.getCount() - 1; i >= 0; i--)
		{
			if (SBUtils.compareContent(this.FOIDs.getItem(i), OID))
			{
				this.removeAt(i);
			}
		}
	}

	public final void clearOIDs()
	{
		this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		this.FOIDs.clear();
		this.FDescriptors.clear();
	}

	public final void clearOrders()
	{
		this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
		this.FOrders.clear();
	}

	/**
	 * Returns the descriptor at the position FOIDs.indexOf reports, or the empty XML string when
	 * the OID is absent, which saveToDNString reads as no descriptor. With several names for one
	 * OID, such as E, EMAIL and EMAILADDRESS, only the name at that one position is returned.
	 */
	public final String findDescriptor(byte[] OID)
	{
		int i;
		i = this.FOIDs.indexOf(OID);
		if (i < 0)
		{
			return SBXMLDefs.EmptyXMLString;
		}
		else
		{
			return FDescriptors.getString(i);
		}
	}

	/**
	 * Reverse lookup by descriptor; an absent name yields an empty array, which loadFromDNString
	 * takes as the cue to parse the name as a dotted OID.
	 */
	public final byte[] findOID(String Descriptor)
	{
		int i;
		i = this.FDescriptors.indexOf(Descriptor);
		if (i < 0)
		{
			return SBUtils.emptyArray();
		}
		else
		{
			return this.FOIDs.getItem(i);
		}
	}

	public TElXMLRDNCompatibilityMode getCompatibilityMode()
	{
		TElXMLRDNCompatibilityMode result = TElXMLRDNCompatibilityMode.RFC;
		result = this.FCompatibilityMode;
		return result;
	}

	public final int getCount()
	{
		int result = 0;
		result = this.FOIDs.getCount();
		return result;
	}

	/**
	 * Throws EElXMLError with code 724995 for a negative index or one at or past the count.
	 */
	public final String getDescriptor(int Index)
	{
		String result = null;
		if ((Index < 0) || (this.FDescriptors.getCount() <= Index))
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).",
                Index);
		}
		result = this.FDescriptors.getString(Index);
		return result;
	}

	/**
	 * Same bounds rule as getDescriptor, checked against FOIDs.
	 */
	public final byte[] getOID(int Index)
	{
		byte[] result = null;
		if ((Index < 0) || (this.FOIDs.getCount() <= Index))
		{
			throw new EElXMLError(724995, "Index out of bounds (%d).",
                Index);
		}
		result = this.FOIDs.getItem(Index);
		return result;
	}

	/**
	 * Linear scan comparing content: returns the first slot of FOrders holding OID, or -1 when
	 * none does or the list is empty.
	 */
	public final int getOrder(byte[] OID)
	{
		int result = 0;
		int i;
		int last = this.FOrders.getCount() - 1;
		i = -1;
		if (0 <= last)
		{
			last++;
			do
			{
				i++;
				if (SBUtils.compareContent(this.FOrders.getItem(i), OID))
				{
					result = i;
					return result;
				}
			}
			while (!(last - 1 <= i));
		}
		result = -1;
		return result;
	}

	public boolean getReverseOrder()
	{
		boolean result = false;
		result = this.FReverseOrder;
		return result;
	}

	public String getSeparator()
	{
		String result = null;
		result = this.FSeparator;
		return result;
	}

	/**
	 * Parses Value component by component and appends one entry per accepted component to RDN;
	 * entries already in RDN are kept. Components with an empty name or value, a name that is
	 * neither a known descriptor nor a parsable OID, or no name/value split are dropped without
	 * error.
	 */
	public final void loadFromDNString(TElRelativeDistinguishedName RDN, String Value)
	{
		int j;
		byte[] OID = null;
		byte[] Val = null;
		String S = "";
		String T = "";
		String U = "";
		String V = "";
		try
		{
			OID = new byte[0];
			Val = new byte[0];
			V = "";
			U = "";
			T = "";
			S = Value;
			while (true)
			{
				if ((S == null ? 0 : S.length()) <= 0)
				{
					// Reversal covers the whole RDN, including entries it held before this call,
					// swapping OID, value and tag of pair i and count-1-i; with 3 entries only
					// indexes 0 and 2 swap.
					if (this.getReverseOrder())
					{
						for (int i = 0; i <= ((RDN.getCount() >>> 1) - 1); i++)
						{
							j = RDN.getCount() - i - 1;
							OID = RDN.getOID(i);
							RDN.setOID(i, RDN.getOID(j));
							RDN.setOID(j, OID);
							Val = RDN.getValue(i);
							RDN.setValue(i, RDN.getValue(j));
							RDN.setValue(j, Val);

							byte savedTag = RDN.getTag(i);
							RDN.setTag(i, (byte)(RDN.getTag(j) & 0xFF));
							RDN.setTag(j, (byte)(savedTag & 0xFF));
						}
					}
					break;
				}
				// stringIndexOf and stringSubstring count from 1 here: a result below 1 means no
				// comma, and the text before the comma is the first j-1 characters.
				j = SBStrUtils.stringIndexOf(S, ',');
				if (j < 1)
				{
					{String[] holder = new String[1]; 
					ArrayHelper.initElement(holder, 0);
					holder[0] = V; 
					ArrayHelper.concat(holder, V, S); 
					V = 	(String) holder[0];
}

					S = "";
				}
				else
				{
					{String[] holder = new String[1]; 
					ArrayHelper.initElement(holder, 0);
					holder[0] = V; 
					ArrayHelper.concat(holder, V, SBStrUtils.stringSubstring(S, 1, j - 1)); 
					V = 	(String) holder[0];
}

					S = SBStrUtils.stringSubstring(S, j + 1);
				}
				// an escaped comma belongs to the value, keep collecting
				if (((V == null ? 0 : V.length()) > 0) && (V.charAt((V == null ? 0 : V.length()) - 1) == '\\'))
				{
					{String[] holder = new String[1]; 
					ArrayHelper.initElement(holder, 0);
					holder[0] = V; 
					ArrayHelper.concat(holder, V, ","); 
					V = 	(String) holder[0];
}

					// Example: CN=a\,b first yields V as CN=a\, gains the comma here, then the
					// next pass appends b, giving CN=a\,b for the escape step below. With S
					// exhausted the pending text is processed as it stands.
					if ((S == null ? 0 : S.length()) > 0)
					{
						continue;
					}
				}
				String[] partU = new String[1];
				ArrayHelper.initElement(partU, 0);
				String[] partT = new String[1];
				ArrayHelper.initElement(partT, 0);
				// Splits V into the attribute part U and the value part T; a false result drops
				// the component.
				boolean split = SBStrUtils.stringSplitPV(V, partU, partT);
				U = partU[0];
				T = partT[0];
				if (!split)
				{
					V = "";
					continue;
				}
				U = SBStrUtils.stringTrim(U);
				V = SBStrUtils.stringTrim(T);
				if (((U == null ? 0 : U.length()) <= 0) || ((V == null ? 0 : V.length()) <= 0))
				{
					V = "";
					continue;
				}
				// Descriptor names are tried first; otherwise a name like OID.1.2.3 is lowercased,
				// loses its four-character oid. prefix, and is parsed as a dotted OID when its
				// first character code is at most 57, the digit 9.
				OID = this.findOID(U);
				if ((OID != null ? OID.length : 0) == 0)
				{
					U = SBStrUtils.stringToLowerInvariant(U);
					if ((U == null ? 0 : U.length()) >= 4)
					{
						if (ArrayHelper.compare(SBStrUtils.stringSubstring(U, 1, 4), "oid.") == 0)
						{
							U = SBStrUtils.stringRemove(U, 1, 4);
						}
					}
					if (!SBStrUtils.stringIsEmpty(U) && (((U).charAt(0) & 0xFF) <= 57))
					{
						try
						{
							OID = SBStrUtils.strToOID(U);
						}
						catch (java.lang.Exception e)
						{
							// defaultExceptionHandler decides whether the error propagates; when
							// it does not, the component is skipped.
							if (SBBaseClasses.defaultExceptionHandler(e))
							{
								throw sneakyThrow(e);
							}
							V = "";
							continue;
						}
					}
					else
					{
						V = "";
						continue;
					}
				}
				// a value starting with '#' carries hex-encoded BER data
				if (V.charAt(0) == '#')
				{
					// T is V without the leading '#' (1-based start 2); an odd digit count gets a
					// leading zero, so #ABC is read as the bytes 0A BC.
					T = SBStrUtils.stringSubstring(V, 2);

					try
					{
						if (((T == null ? 0 : T.length()) & 1) > 0)
						{
							{
								String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = T; 
								ArrayHelper.concat(holder, "0", T); 
								T = 	(String) holder[0];
}

						}
						// Two hex digits per byte, high digit first; any character above 255 or
						// not a hex digit throws error 724993, which lands in the catch below.
						Val = (byte[])ArrayHelper.copyArray(Val, new byte[(T == null ? 0 : T.length()) >>> 1], false, true);
						for (int i = 0; i <= ((Val != null ? Val.length : 0) - 1); i++)
						{
							char hiChar = T.charAt(i * 2 + 0);
							char loChar = T.charAt(i * 2 + 1);
							int hi;
							int lo;
							if (!((hiChar <= 255) && (loChar <= 255)))
							{
								throw new EObnoRixError(724993,
                                    "Internal error");
							}
							hi = (int)SBMath.hexToDecDigit(hiChar);
							lo = (int)SBMath.hexToDecDigit(loChar);
							if (!((hi >= 0) && (lo >= 0)))
							{
								throw new EObnoRixError(724993,
                                    "Internal error");
							}
							(Val)[i] = (byte)((lo + (hi << 4)) & 0xFF);
						}
						// The decoded bytes must form exactly one primitive ASN.1 element, whose
						// content and tag id are stored as they are; #0C0161 gives tag 12 with the
						// single content byte 0x61.
						TElASN1ConstrainedTag Attrs = new TElASN1ConstrainedTag();
						byte tagId;

						try
						{
							if (!Attrs.loadFromBuffer(Val, 0, (Val != null ? Val.length : 0)))
							{
								throw new EObnoRixError("Wrong RDN value format");
							}
							if ((Attrs.getCount() != 1) || Attrs.getField(0).getIsConstrained())
							{
								throw new EObnoRixError("Wrong RDN value format");
							}
							TElASN1SimpleTag Attr = (TElASN1SimpleTag)Attrs.getField(0);
							Val = Attr.getContent();

							tagId = Attr.getTagId();
						}
						finally
						{
							{Object[] holder = new Object[1]; holder[0] = Attrs; SBUtils.freeAndNil(holder); Attrs = (TElASN1ConstrainedTag)holder[0];}

						}
						RDN.add(OID, Val, (byte)(tagId & 0xFF));
						V = "";
						continue;
					}
					catch (java.lang.Exception e)
					{
						// If the handler swallows the failure, V still starts with '#' and falls
						// through to be stored as ordinary text.
						if (SBBaseClasses.defaultExceptionHandler(e))
						{
							throw sneakyThrow(e);
						}
					}
				}

				// A missing closing quote means the comma split cut the value, so the comma is
				// restored and text is pulled from S up to and including the next quote. For
				// CN="a,b" the split leaves V as "a and S as b", and this rebuilds "a,b" with its
				// quotes.
				if (V.charAt(0) == '"')
				{
					if (V.charAt(V.length() - 1) != '"')
					{
						{String[] holder = new String[1]; 
						ArrayHelper.initElement(holder, 0);
						holder[0] = V; 
						ArrayHelper.concat(holder, V, ","); 
						V = 	(String) holder[0];
}

						while ((S == null ? 0 : S.length()) > 0)
						{
							j = SBStrUtils.stringIndexOf(S, '\"');
							if (j < 1)
							{
								{String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = V; 
								ArrayHelper.concat(holder, V, S); 
								V = 	(String) holder[0];
}

								S = "";
							}
							else
							{
								{String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = V; 
								ArrayHelper.concat(holder, V, SBStrUtils.stringSubstring(S, 1, j)); 
								V = 	(String) holder[0];
}

								S = SBStrUtils.stringSubstring(S, j + 1);
							}
							if (V.charAt((V == null ? 0 : V.length()) - 1) != '\\')
							{
								break;
							}
						}
					}
					// Strips the opening quote and, when present, the closing one: for the
					// 5-character quoted a,b, j is 2 and the 3 characters from position 2 remain.
					j = (((V).charAt((V == null ? 0 : V.length()) - 1) != '\"')) ? 1 : 2;
					V = SBStrUtils.stringSubstring(V, 2, V.length() - j);
				}
				// resolve backslash escapes and escaped hex pairs
				T = "";
				// j is a 1-based cursor into V, so charAt(j - 1) is the current character and
				// charAt(j) the next one.
				j = 1;
				try
				{
					while ((V == null ? 0 : V.length()) >= j)
					{
						if ((V).charAt(j - 1) == '\\')
						{
							// A backslash before one of the special characters yields that
							// character, and both are skipped.
							if ((V.length() >= (j + 1)) && ((V).charAt(j) == ',' || (V).charAt(j) == '=' || (V).charAt(j) == '+' || (V).charAt(j) == '<' || (V).charAt(j) == '>' || (V).charAt(j) == '\\' || (V).charAt(j) == ';' || (V).charAt(j) == '\"' || (V).charAt(j) == '#'))
							{
								{String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = T; 
								ArrayHelper.concat(holder, T, ArrayHelper.charToString((V).charAt(j))); 
								T = 	(String) holder[0];
}

								j = j + 2;
								continue;
							}
							// Otherwise the two following characters are read as a hex pair: a\2Cb
							// yields a, the character with code 0x2C, then b, since j advances by
							// two here and by one more at the loop end.
							int h1;
							if (((j + 1) <= V.length()) && ((V).charAt(j) <= 255))
							{
								h1 = (int)SBMath.hexToDecDigit((V).charAt(j));
							}
							else
							{
								h1 = -1;
							}

							int h2;
							if (((j + 2) <= V.length()) && ((V).charAt(j + 1) <= 255))
							{
								h2 = (int)SBMath.hexToDecDigit((V).charAt(j + 1));
							}
							else
							{
								h2 = -1;
							}

							if ((h1 >= 0) || (h2 >= 0))
							{
								{String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = T; 
								ArrayHelper.concat(holder, T, ArrayHelper.charToString((char)(h2 + (h1 << 4)))); 
								T = 	(String) holder[0];
}

								j = j + 2;
							}
							else
							{
								// A backslash followed by neither a special character nor hex
								// digits is kept at the end of V; elsewhere it is dropped and the
								// next character copied.
								if (((j + 1) > V.length()))
								{
									{String[] holder = new String[1]; 
									ArrayHelper.initElement(holder, 0);
									holder[0] = T; 
									ArrayHelper.concat(holder, T, ArrayHelper.charToString((V).charAt(j - 1))); 
									T = 	(String) holder[0];
}

								}
								else
								{
									{String[] holder = new String[1]; 
									ArrayHelper.initElement(holder, 0);
									holder[0] = T; 
									ArrayHelper.concat(holder, T, ArrayHelper.charToString((V).charAt(j))); 
									T = 	(String) holder[0];
}

									j++;
								}
							}
						}
						else
						{
							{String[] holder = new String[1]; 
							ArrayHelper.initElement(holder, 0);
							holder[0] = T; 
							ArrayHelper.concat(holder, T, ArrayHelper.charToString((V).charAt(j - 1))); 
							T = 	(String) holder[0];
}

						}
						j++;
					}
					V = T;
				}
				catch (java.lang.Exception e)
				{
					// When the handler swallows a failure, V keeps its unresolved escapes.
					if (SBBaseClasses.defaultExceptionHandler(e))
					{
						throw sneakyThrow(e);
					}
				}
				// 12 is the UTF8String tag
				RDN.add(OID, SBStrUtils.strToUTF8(V), (byte)12);
				V = "";
			}
		}
		finally
		{
			{byte[][] holder = new byte[1][]; ArrayHelper.initArrayElement(holder, 0); holder[0] = OID; SBUtils.releaseArray(holder);}

			{byte[][] holder = new byte[1][]; ArrayHelper.initArrayElement(holder, 0); holder[0] = Val; SBUtils.releaseArray(holder);}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = T; 
			SBUtils.releaseString(holder); 
			T = 	(String) holder[0];
}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = U; 
			SBUtils.releaseString(holder); 
			U = 	(String) holder[0];
}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = V; 
			SBUtils.releaseString(holder); 
			V = 	(String) holder[0];
}

		}
	}

	/**
	 * Negative indexes are ignored. FOrders is not touched, so an OID keeps its order slot after
	 * losing its descriptor.
	 */
	public final void removeAt(int Index)
	{
		if (Index >= 0)
		{
			this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			this.FOIDs.delete(Index);
			this.FDescriptors.removeAt(Index);
		}
	}

	/**
	 * Orders the entries, names each one, then escapes or encodes its value; an empty RDN gives an
	 * empty string.
	 */
	public final String saveToDNString(TElRelativeDistinguishedName RDN)
	{
		String result = null;
		int[] idx = null;
		int[] idx2 = null;
		int i;
		int j;
		int k;
		int Min;
		int Max;
		String T = "";
		String V = "";
		String U = "";
		String ResStr = "";
		try
		{
			idx = new int[0];
			idx2 = new int[0];
			// idx receives the output sequence of RDN indexes, idx2 each entry's order slot or -1.
			idx = (int[])ArrayHelper.copyArray(idx, new int[RDN.getCount()], false, true);
			idx2 = (int[])ArrayHelper.copyArray(idx2, new int[RDN.getCount()], false, true);
			k = 0;
			Min = Integer.MAX_VALUE;
			Max = 0;
			for (i = 0; i <= ((idx != null ? idx.length : 0) - 1); i++)
			{
				j = this.getOrder(RDN.getOID(i));
				idx2[i] = j;
				if ((j >= 0) && (j < Min))
				{
					Min = j;
				}
				if (j > Max)
				{
					Max = j;
				}
			}
			// Skipped when no entry has a slot, since Min stays at Integer.MAX_VALUE and Max at 0.
			// Otherwise slots are walked from Min to Max and ties keep RDN order. With the preset
			// order E, CN, OU, O, L, ST, C, entries C, CN, DC give idx2 as 6, 1, -1, so idx
			// becomes 1, 0, 2 and the output reads CN, C, DC.
			if (Max >= Min)
			{
				j = Min - 1;
				do
				{
					j++;
					for (int m = 0; m <= ((idx2 != null ? idx2.length : 0) - 1); m++)
					{
						if (idx2[m] == j)
						{
							idx[k] = m;
							k++;
						}
					}
				}
				while (!(Max <= j));
			}
			// Entries without a slot always follow the ordered ones; ReverseOrder only flips their
			// sequence.
			if (!this.getReverseOrder())
			{
	for (int m = 0; m <= ((idx2 != null ? idx2.length : 0) - 1); m++)
			{
				if (idx2[m] == -1)
				{
					idx[k] = m;
					k++;
				}
			}
			}
			else
			{
	for (int m = (idx2 != null ? idx2.length : 0) - 1; m >= 0; m--)
			{
				if (idx2[m] == -1)
				{
					idx[k] = m;
					k++;
				}
			}
			}
			for (i = 0; i <= ((idx != null ? idx.length : 0) - 1); i++)
			{
				k = idx[i];
				T = this.findDescriptor(RDN.getOID(k));
				boolean TranslToDescriptor = (T == null ? 0 : T.length()) > 0;
				// Without a descriptor the OID is written in dotted form; an entry for which that
				// too is empty is dropped, with no separator added.
				if ((T == null ? 0 : T.length()) == 0)
				{
					T = SBStrUtils.oidToStr(RDN.getOID(k));
				}
				if ((T == null ? 0 : T.length()) <= 0)
				{
					continue;
				}
				// The separator goes before every written component except the first.
				if ((U == null ? 0 : U.length()) > 0)
				{
					{String[] holder = new String[1]; 
					ArrayHelper.initElement(holder, 0);
					holder[0] = U; 
					ArrayHelper.concat(holder, U, this.getSeparator()); 
					U = 	(String) holder[0];
}

				}
				if (TranslToDescriptor)
				{
					V = SBRDN.getRDNStringValue(RDN, idx[i]);
					int SkipLen;
					int TrailLen;
					int TrailCount;
					// Leading and trailing characters up to space, and any control character,
					// become a backslash plus two hex digits; special characters and a leading '#'
					// get a backslash. The value " a,b" becomes \20a\,b.
					ResStr = V;
					SkipLen = 0;
					while ((SkipLen < (ResStr == null ? 0 : ResStr.length())) && (ResStr.charAt(SkipLen) <= ' '))
					{
						SkipLen++;
					}
					TrailLen = (ResStr == null ? 0 : ResStr.length());
					TrailCount = 0;
					while ((TrailCount < TrailLen) && (ResStr.charAt(TrailLen - TrailCount - 1) <= ' '))
					{
						TrailCount++;
					}
					V = "";
					// leading/trailing blanks and control characters are hex-escaped
					for (int pos = 0; pos <= (ResStr == null ? 0 : ResStr.length()) - 1; pos++)
					{
						if ((pos >= SkipLen) && ((ResStr == null ? 0 : ResStr.length()) - pos - 1 >= TrailCount) && (ResStr.charAt(pos) >= ' '))
						{
							// A '#' is escaped only at position 0, where loadFromDNString would
							// read it as encoded data.
							if ((pos != 0) || (ResStr.charAt(pos) != '#'))
							{
								if ((ResStr.charAt(pos) == ',') || (ResStr.charAt(pos) == '=') || (ResStr.charAt(pos) == '+') || (ResStr.charAt(pos) == '<') || (ResStr.charAt(pos) == '>') || (ResStr.charAt(pos) == '\\') || (ResStr.charAt(pos) == ';') || (ResStr.charAt(pos) == '\"'))
								{
									{String[] holder = new String[1]; 
									ArrayHelper.initElement(holder, 0);
									holder[0] = V; 
									String[] parts = new String[3];
									ArrayHelper.initElement(parts, 0);
									parts[0] = V;
									parts[1] = "\\";
									parts[2] = ArrayHelper.charToString(ResStr.charAt(pos));
									ArrayHelper.concatAll(holder, parts); 
									V = 	(String) holder[0];
}

								}
								else
								{
									{String[] holder = new String[1]; 
									ArrayHelper.initElement(holder, 0);
									holder[0] = V; 
									ArrayHelper.concat(holder, V, ArrayHelper.charToString(ResStr.charAt(pos))); 
									V = 	(String) holder[0];
}

								}
							}
							else
							{
								{String[] holder = new String[1]; 
								ArrayHelper.initElement(holder, 0);
								holder[0] = V; 
								String[] parts = new String[3];
								ArrayHelper.initElement(parts, 0);
								parts[0] = V;
								parts[1] = "\\";
								parts[2] = ArrayHelper.charToString(ResStr.charAt(pos));
								ArrayHelper.concatAll(holder, parts); 
								V = 	(String) holder[0];
}

							}
						}
						else
						{
							{String[] holder = new String[1]; 
							ArrayHelper.initElement(holder, 0);
							holder[0] = V; 
							String[] parts = new String[3];
							ArrayHelper.initElement(parts, 0);
							parts[0] = V;
							parts[1] = "\\";
							parts[2] = SBUtils.intToHex((int)((ResStr).charAt(pos)), 2);
							ArrayHelper.concatAll(holder, parts); 
							V = 	(String) holder[0];
}

						}
					}
				}
				else
				{
					// For an OID with no descriptor, the value is written as its BER element with
					// the stored tag, after a '#', as binaryToString renders the bytes.
					TElASN1SimpleTag Attr = new TElASN1SimpleTag();
					try
					{
						Attr.setTagId((byte)(RDN.getTag(idx[i]) & 0xFF));
						Attr.setContent(RDN.getValue(idx[i]));
						byte[] buffer = new byte[0];
						int[] size = new int[1];
						size[0] = 0;
						// first call reports the required size, second one fills the buffer
						{byte[][] bufferRef = new byte[1][];
						ArrayHelper.initArrayElement(bufferRef, 0);
						bufferRef[0] = buffer;
						Attr.saveToBuffer(bufferRef, 0, size);
						buffer = bufferRef[0];}
						buffer = (byte[])ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
						{byte[][] bufferRef = new byte[1][];
						ArrayHelper.initArrayElement(bufferRef, 0);
						bufferRef[0] = buffer;
						Attr.saveToBuffer(bufferRef, 0, size);
						buffer = bufferRef[0];}
						// Trims the buffer to the size the second call reports.
						buffer = (byte[])ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
						{String[] holder = new String[1]; 
						ArrayHelper.initElement(holder, 0);
						holder[0] = V; 
						ArrayHelper.concat(holder, "#", SBUtils.binaryToString(buffer)); 
						V = 	(String) holder[0];
}

					}
					finally
					{
						{Object[] holder = new Object[1]; holder[0] = Attr; SBUtils.freeAndNil(holder); Attr = (TElASN1SimpleTag)holder[0];}

					}
				}
				{String[] holder = new String[1]; 
				ArrayHelper.initElement(holder, 0);
				holder[0] = U; 
				String[] parts = new String[4];
				ArrayHelper.initElement(parts, 0);
				parts[0] = U;
				parts[1] = T;
				parts[2] = "=";
				parts[3] = V;
				ArrayHelper.concatAll(holder, parts); 
				U = 	(String) holder[0];
}

			}
			result = U;
		}
		finally
		{
			{int[][] holder = new int[1][]; ArrayHelper.initArrayElement(holder, 0); holder[0] = idx; SBUtils.releaseArray(holder);}

			{int[][] holder = new int[1][]; ArrayHelper.initArrayElement(holder, 0); holder[0] = idx2; SBUtils.releaseArray(holder);}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = T; 
			SBUtils.releaseString(holder); 
			T = 	(String) holder[0];
}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = ResStr; 
			SBUtils.releaseString(holder); 
			ResStr = 	(String) holder[0];
}

			{String[] holder = new String[1]; 
			ArrayHelper.initElement(holder, 0);
			holder[0] = V; 
			SBUtils.releaseString(holder); 
			V = 	(String) holder[0];
}

		}
		return result;
	}

	public final void setCompatibilityMode(TElXMLRDNCompatibilityMode newCompatibilityMode)
	{
		// Only a change of mode refills the tables; setting the current mode again keeps custom
		// entries. Both presets add the same 13 mappings, but only ordinal 1 also fills seven
		// order slots, and the two list S and ST in opposite order, which can change the name
		// findDescriptor returns for that OID. Other ordinals leave both tables empty.
		if (newCompatibilityMode.fpcOrdinal() != this.FCompatibilityMode.fpcOrdinal())
		{
			this.clearOIDs();
			this.clearOrders();
			switch (newCompatibilityMode.fpcOrdinal())
			{
				case 1 :
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), "CN");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "C");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION), "O");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT), "OU");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "E");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAIL");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAILADDRESS");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY), "L");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "S");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_USER_ID), "UID");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT), "DC");
					this.setOrder(0, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
					this.setOrder(1, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
					this.setOrder(2, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
					this.setOrder(3, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION));
					this.setOrder(4, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY));
					this.setOrder(5, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
					this.setOrder(6, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY));
					break;
				case 0 :
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), "CN");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY), "C");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION), "O");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT), "OU");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "E");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAIL");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), "EMAILADDRESS");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY), "L");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "S");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_USER_ID), "UID");
					this.add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT), "DC");
					break;
			}
			// Stored last, because add and setOrder above each reset the mode to Custom.
			this.FCompatibilityMode = newCompatibilityMode;
		}
	}

	/**
	 * Places OID at slot Index: a different non-empty occupant is pushed down by insertion, an
	 * empty padding slot is overwritten, and the same OID already there changes nothing. A
	 * negative Index appends, and empty OIDs are ignored.
	 */
	public final void setOrder(int Index, byte[] OID)
	{
		int i;
		if ((OID != null ? OID.length : 0) != 0)
		{
			this.FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
			if (Index >= 0)
			{
				if (this.FOrders.getCount() > Index)
				{
					if (!SBUtils.compareContent(this.FOrders.getItem(Index), OID))
					{
						if (!SBUtils.compareContent(this.FOrders.getItem(Index), SBUtils.emptyArray()))
						{
							this.FOrders.insert(Index, OID);
						}
						else
						{
							this.FOrders.setItem(Index, OID);
						}
					}
				}
				else
				{
					// pad the gap up to Index with empty entries
					if ((Index - this.FOrders.getCount()) < 256)
					{
						// Adds Index - count empty slots: with 2 entries and Index 5, slots 2 to 4
						// are padded and OID lands at 5. With a gap of 256 or more no padding is
						// added, so OID lands at the end rather than at Index.
						int last = Index - this.FOrders.getCount() - 1;
						i = -1;
						if (0 <= last)
						{
							last++;
							do
							{
								i++;
								this.FOrders.add(SBUtils.emptyArray());
							}
							while (!(last - 1 <= i));
						}
					}
					this.FOrders.add(OID);
				}
			}
			else
			{
				Index = this.FOrders.getCount();
				this.FOrders.add(OID);
			}
			// drop duplicates of OID placed after Index
			int pos = this.FOrders.getCount() - 1;
			// Scans from the end down to Index + 1 so deletions do not shift unscanned slots. With
			// [CN, O], setOrder(0, O) first gives [O, CN, O], then the trailing O is removed;
			// copies before Index are kept.
			i = Index + 1;
			if (i <= pos)
			{
				pos++;
				do
				{
					pos--;
					if (SBUtils.compareContent(this.FOrders.getItem(pos), OID))
					{
						this.FOrders.delete(pos);
					}
				}
				while (!(i >= pos));
			}
		}
	}

	public void setReverseOrder(boolean newReverseOrder)
	{
		this.FReverseOrder = newReverseOrder;
	}

	public void setSeparator(String newSeparator)
	{
		this.FSeparator = newSeparator;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
	{
		// The declared return type lets callers write throw sneakyThrow(e), so the compiler sees
		// that branch end.
		throw (E) thrown;
	}

}
