package obnorix.KMIP;

import support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

public final class SBKMIPEncodingCommon 
{
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK = new TByteArrayConst();

	public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();

	
	/**
	 * Renders a mask as names joined by separator, each followed by separator until the trailing
	 * one is cut. A value of zero or below returns "" without checking the tag, so a negative int
	 * keeps none of its lower bits. An unknown tag throws only when value is positive.
	 */
	public static final String getMaskAsText(byte[] tag, int value, String separator)
	{
		String result;
		result = "";
		boolean b;
		if (value > 0)
		{
			b = SBBufferUtils.compareContent(tag, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
			if (b)
			{
				// Output order is not bit order: Verify (0x2) comes before Sign (0x1) and Decrypt
				// (0x8) before Encrypt (0x4), then ascending bits. For example, 0x3 with ", "
				// yields the Verify name, ", ", then the Sign name.
				if ((value & 0x0002) != 0)
				{
					// This first flag starts from "" rather than result, which is still "" at this
					// point. Moving another check above it would discard that earlier text.
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = "";
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = "";
					parts[1] = camelCase("Verify");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0001) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0008) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Decrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0004) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Encrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0010) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Wrap Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0020) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Unwrap Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0040) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Export");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0080) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("MAC Generate");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0100) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("MAC Verify");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0200) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Derive Key");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0400) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Content Commitment (Non Repudiation)");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x0800) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Key Agreement");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x1000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Certificate Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x2000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("CRL Sign");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x4000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Generate Cryptogram");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x8000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Validate Cryptogram");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x10000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Encrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x20000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Decrypt");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				if ((value & 0x40000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Wrap");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				// 0x80000 is the highest bit checked. Higher bits are dropped silently, so text
				// from this method cannot carry them back through getMaskValue.
				if ((value & 0x80000) != 0)
				{
					String[] target = new String[1];
					ArrayHelper.initializeStrings(target, 0);
					target[0] = result;
					String[] parts = new String[3];
					ArrayHelper.initializeStrings(parts, 0);
					parts[0] = result;
					parts[1] = camelCase("Translate Unwrap");
					parts[2] = separator;
					ArrayHelper.concatMulti(target, parts);
					result = target[0];
				}
												
				// drop the trailing separator
				result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((separator == null ? 0 : separator.length()) - 1));
			}
			else
			{
				b = SBBufferUtils.compareContent(tag, SB_KMIP_TAG_STORAGE_STATUS_MASK);
				if (b)
				{
					// Only bits 0x1 and 0x2 count for storage status. Any other bits add no text.
					if ((value & 0x0001) != 0)
					{
						String[] target = new String[1];
						ArrayHelper.initializeStrings(target, 0);
						target[0] = "";
						String[] parts = new String[3];
						ArrayHelper.initializeStrings(parts, 0);
						parts[0] = "";
						parts[1] = camelCase("On-line storage");
						parts[2] = separator;
						ArrayHelper.concatMulti(target, parts);
						result = target[0];
					}
					
					if ((value & 0x0002) != 0)
					{
						String[] target = new String[1];
						ArrayHelper.initializeStrings(target, 0);
						target[0] = result;
						String[] parts = new String[3];
						ArrayHelper.initializeStrings(parts, 0);
						parts[0] = result;
						parts[1] = camelCase("Archival storage");
						parts[2] = separator;
						ArrayHelper.concatMulti(target, parts);
						result = target[0];
					}
					
					// drop the trailing separator
					result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((separator == null ? 0 : separator.length()) - 1));
				}
				else
				{
					throw new EElKMIPError("Unknown Enumeration");
				}
			}
			
		}
		
		return result;
	}

	
	/**
	 * Parses delimiter-separated names or hex literals and ORs them into one mask. Empty input, or
	 * input holding only delimiters, gives 0.
	 */
	public static final int getMaskValue(byte[] tag, String value, String delimiters)
	{
		int result;
		TElStringList list = null;
		TElStringTokenizer tokenizer = new TElStringTokenizer();
		byte[] arr = new byte[0];
		
		result = 0;
		
		try
		{
			// Empty tokens are skipped, so doubled or trailing delimiters such as "Sign,,Encrypt,"
			// are accepted.
			tokenizer.setReturnEmptyTokens(false);
			tokenizer.setDelimiters(delimiters);
			tokenizer.setSourceString(value);
			list = tokenizer.getAll();
			int cnt = list.getCount() - 1;
			int i;
			if (cnt >= 0)
			{
				i = -1;
				do {
					i++;
					value = list.getString(i);
					// Tokens beginning with the 0x prefix go to the hex branch. Every other token
					// goes to the name lookup for the tag.
					if (SBStrUtils.stringIndexOf(value, "0x") != 1)
					{
						int maskValue;
						// The tag is checked per named token only. With an unknown tag, input made
						// only of hex tokens does not throw.
						if (SBBufferUtils.compareContent(tag, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))
						{
							maskValue = cryptographicUsageMaskValue(value);
						}
						else
						{
							if (SBBufferUtils.compareContent(tag, SB_KMIP_TAG_STORAGE_STATUS_MASK))
							{
								maskValue = storageStatusMaskValue(value);
							}
							else
							{
								throw new EElKMIPError("Unknown Enumeration");
							}
						}
						// Bits are ORed, so repeated names are harmless, and names and hex can
						// mix. For example, Sign plus 0x00000004 gives 0x5.
						result |= maskValue;
					}
					else
					{
						// hex literal: must decode to exactly four bytes, big-endian
						java.lang.String stmp = SBStrUtils.stringRemove(value, 1, 2);
						int[] szArr = new int[1];
						int[] szHex = {0};
						// The first pass decodes into the still-empty arr with a size of 0, which
						// fills in only the byte count needed.
						SBBufferUtils.stringToBinary(stmp, arr, szHex);
						int needed = szHex[0];
						szArr[0] = needed;
						// The second pass decodes into a buffer of that size. arr is reused across
						// tokens and resized each time.
						arr = (byte[])ArrayHelper.resizeArray(arr, new byte[needed], false, true);
						SBBufferUtils.stringToBinary(stmp, arr, szArr);
						int size = szArr[0];
						arr = (byte[])ArrayHelper.resizeArray(arr, new byte[size], false, true);
						// Exactly four bytes are required, so a short form like 0x0C throws
						// instead of being widened.
						if (size == 4)
						{
							// Bytes are combined big-endian, with arr[0] as the high byte. For
							// example, 0x0000000C gives 12 and 0x00010000 gives 65536.
							result |= ((int)(arr[1] & 0xFF) << 16) | ((int)(arr[0] & 0xFF) << 24) | ((int)(arr[2] & 0xFF) << 8) | ((int)(arr[3] & 0xFF));
						}
						else
						{
							throw new EElKMIPError("Invalid integer value");
						}
					}
					
				}
				 while (!(cnt <= i));
			}
		}
		finally
		{
			// Runs on every exit, including the throws for an unknown tag or a bad hex length, so
			// the tokenizer and list are always released.
			Object[] tokenizerRef = {tokenizer};
			SBUtils.freeAndNil(tokenizerRef);
			tokenizer = (TElStringTokenizer)tokenizerRef[0];
			Object[] listRef = {list};
			SBUtils.freeAndNil(listRef);
			list = (TElStringList)listRef[0];
		}
		return result;
	}

	
}
