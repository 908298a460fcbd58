package obnorix.KMIP;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

/*
 * KMIP encoding helpers: character lookup, optional camel-casing, cryptographic usage
 * mask values, dumping of KMIP node trees, and mapping of attribute codes to tag names.
 */
public final class SBKMIPEncodingCommon {

	// Returns true if the character occurs in the array; a null or empty array yields false.
	public static final boolean charPresentInArray(
                CamelCaseNestedVars nestedVars, char c, char[] array) 
	{
		boolean result = false;
		
			// Using -1 for a null array makes the do-while below skip a null array without a
			// separate branch.
			final int last = ((array != null ? (array.length) : 0) - 1);
			int i = -1;
			if(last >= 0)
			{
				do
				{
					i++;
					// The scan stops at the first match, so duplicates in the array do not change
					// the result.
					if (array[i] == c)
					{
						result = true;
						break;
					}
				}
				while(last > i);
			}
		
		return result;
	}

	/**
	 * When camel-casing is off, s is returned unchanged, including null.
	 */
	public static final String camelCaseIfNeed(String s, boolean useCamelCase) 
	{
		String result = "";
		if (useCamelCase)
		{
			result = camelCase(s);
		}
		else
		{
			result = s;
		}
		return result;
	}

	public static final int cryptographicUsageMaskValue(String s) 
	{
		int result = 0;
		// Each test compares against the camelCase form of the name, so the input must use that
		// form whatever the caller's casing setting. Each name maps to one bit, from 1 (bit 0) for
		// Sign to 524288 (bit 19) for Translate Unwrap. For example, "Encrypt" gives 4 = 1 << 2.
		if (SBStrUtils.stringEquals(s, camelCase("Sign")))
		{
			result = 1;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Verify")))
		{
			result = 2;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Encrypt")))
		{
			result = 4;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Decrypt")))
		{
			result = 8;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Wrap Key")))
		{
			result = 16;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Unwrap Key")))
		{
			result = 32;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Export")))
		{
			result = 64;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("MAC Generate")))
		{
			result = 128;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("MAC Verify")))
		{
			result = 256;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Derive Key")))
		{
			result = 512;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Content Commitment (Non Repudiation)")))
		{
			result = 1024;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Key Agreement")))
		{
			result = 2048;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Certificate Sign")))
		{
			result = 4096;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("CRL Sign")))
		{
			result = 8192;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Generate Cryptogram")))
		{
			result = 16384;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Validate Cryptogram")))
		{
			result = 32768;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Encrypt")))
		{
			result = 65536;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Decrypt")))
		{
			result = 131072;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Wrap")))
		{
			result = 262144;
		}
		else if (SBStrUtils.stringEquals(s, camelCase("Translate Unwrap")))
		{
			result = 524288;
		}
		// A name that matches nothing, including null, yields 0. Only one bit is returned per
		// call, so a caller combining usages must OR the results.
		return result;
	}

	private static final void finalizeImplicit() 
	{
	}

	/**
	 * Dumps the node's tag name, tag type and value, then its children depth-first. A parent is
	 * always written before its children, and children are written in index order.
	 */
	public static final void dumperKMIPNode(
		TSBDumperDetailLevel ddl, String file_name, String section_name, String unit_name, String function_name, String aux_info, TElKMIPNode node)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Returns before any formatting when there is no dumper or its level ordinal is 0, so
		// nodes are not converted to strings for nothing.
		if(dumper == null || dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		if(node == null)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Node: NULL");
			return;
		}
		
		SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Tag Name:");
		// A null tag name is written as a zero-length binary block rather than being skipped.
		SBDumper.Dumper.writeBinary(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getTagName(), 0, node.getTagName() != null ? node.getTagName().length : 0);
		
		SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Tag Type: " + SBStrUtils.intToStr(node.getTagType()));
		
		// tag type 9 holds a date-time value
		if(node.getTagType() != 9)
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Value: " + node.getValueAsString());
		else
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Value: " + SBDateUtils.dateTimeToString(node.getValueAsDateTime()));
		
		int tagType = node.getTagType();
		// Tag types 2 and 5 also carry an enumeration tag name, which is dumped after the value.
		if(tagType == 2 || tagType == 5)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "Enumeration Tag Name:");
			SBDumper.Dumper.writeBinary(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getEnumTagName(), 0, node.getEnumTagName() != null ? node.getEnumTagName().length : 0);
		}
		
		if(node.getChildNodesCount() > 0)
		{
			SBDumper.Dumper.writeString(ddl, file_name, section_name, unit_name, function_name, aux_info, "ChildNodes:");
			int lastIndex = node.getChildNodesCount() - 1;
		int i = -1;
			// This check repeats the count test above, so the do-while body always runs at least
			// once here.
			if(lastIndex >= 0)
			{
				do
				{
					i++;
					// Recursion depth equals the depth of the node tree.
					dumperKMIPNode(ddl, file_name, section_name, unit_name, function_name, aux_info, node.getChildNode(i));
				}
				while(lastIndex > i);
			}
		}
	}

	public static final String getAttributeTagName(int attribute) 
	{
		String result = "";
		
		// Codes zero and below return the empty string at once. Every code from 1 to 43 has a
		// name, and any larger code also returns the empty string.
		if(attribute <= 0)
			return result;
		
		// Each test checks the previous difference against 1, so "minusK == 1" holds exactly when
		// attribute equals K + 1. For example, 19 gives minus18 == 1 and returns "Cryptographic
		// Usage Mask".
		int minus1 = attribute - 1;
		if(attribute == 1)
		{
			result = "Unique Identifier";
			
			return result;
		}
		
		int minus2 = attribute - 2;
		if(minus1 == 1)
		{
			result = "Name";
			
			return result;
		}
		
		int minus3 = attribute - 3;
		if(minus2 == 1)
		{
			result = "Object Type";
			
			return result;
		}
		
		int minus4 = attribute - 4;
		if(minus3 == 1)
		{
			result = "Cryptographic Algorithm";
			
			return result;
		}
		
		int minus5 = attribute - 5;
		if(minus4 == 1)
		{
			result = "Cryptographic Length";
			
			return result;
		}
		
		int minus6 = attribute - 6;
		if(minus5 == 1)
		{
			result = "Cryptographic Parameters";
			
			return result;
		}
		
		int minus7 = attribute - 7;
		if(minus6 == 1)
		{
			result = "Cryptographic Domain Parameters";
			
			return result;
		}
		
		int minus8 = attribute - 8;
		if(minus7 == 1)
		{
			result = "Certificate Type";
			
			return result;
		}
		
		int minus9 = attribute - 9;
		if(minus8 == 1)
		{
			result = "Certificate Length";
			
			return result;
		}
		
		int minus10 = attribute - 10;
		if(minus9 == 1)
		{
			result = "X.509 Certificate Identifier";
			
			return result;
		}
		
		int minus11 = attribute - 11;
		if(minus10 == 1)
		{
			result = "X.509 Certificate Subject";
			
			return result;
		}
		
		int minus12 = attribute - 12;
		if(minus11 == 1)
		{
			result = "X.509 Certificate Issuer";
			
			return result;
		}
		
		int minus13 = attribute - 13;
		if(minus12 == 1)
		{
			result = "Certificate Identifier";
			
			return result;
		}
		
		int minus14 = attribute - 14;
		if(minus13 == 1)
		{
			result = "Certificate Subject";
			
			return result;
		}
		
		int minus15 = attribute - 15;
		if(minus14 == 1)
		{
			result = "Certificate Issuer";
			
			return result;
		}
		
		int minus16 = attribute - 16;
		if(minus15 == 1)
		{
			result = "Digital Signature Algorithm";
			
			return result;
		}
		
		int minus17 = attribute - 17;
		if(minus16 == 1)
		{
			result = "Digest";
			
			return result;
		}
		
		int minus18 = attribute - 18;
		if(minus17 == 1)
		{
			result = "Operation Policy Name";
			
			return result;
		}
		
		int minus19 = attribute - 19;
		if(minus18 == 1)
		{
			result = "Cryptographic Usage Mask";
			
			return result;
		}
		
		int minus20 = attribute - 20;
		if(minus19 == 1)
		{
			result = "Lease Time";
			
			return result;
		}
		
		int minus21 = attribute - 21;
		if(minus20 == 1)
		{
			result = "Usage Limits";
			
			return result;
		}
		
		int minus22 = attribute - 22;
		if(minus21 == 1)
		{
			result = "State";
			
			return result;
		}
		
		int minus23 = attribute - 23;
		if(minus22 == 1)
		{
			result = "Initial Date";
			
			return result;
		}
		
		int minus24 = attribute - 24;
		if(minus23 == 1)
		{
			result = "Activation Date";
			
			return result;
		}
		
		int minus25 = attribute - 25;
		if(minus24 == 1)
		{
			result = "Process Start Date";
			
			return result;
		}
		
		int minus26 = attribute - 26;
		if(minus25 == 1)
		{
			result = "Protect Stop Date";
			
			return result;
		}
		
		int minus27 = attribute - 27;
		if(minus26 == 1)
		{
			result = "Deactivation Date";
			
			return result;
		}
		
		int minus28 = attribute - 28;
		if(minus27 == 1)
		{
			result = "Destroy Date";
			
			return result;
		}
		
		int minus29 = attribute - 29;
		if(minus28 == 1)
		{
			result = "Compromise Occurrence Date";
			
			return result;
		}
		
		int minus30 = attribute - 30;
		if(minus29 == 1)
		{
			result = "Compromise  Date";
			
			return result;
		}
		
		int minus31 = attribute - 31;
		if(minus30 == 1)
		{
			result = "Revocation Reason";
			
			return result;
		}
		
		int minus32 = attribute - 32;
		if(minus31 == 1)
		{
			result = "Archive Date";
			
			return result;
		}
		
		int minus33 = attribute - 33;
		if(minus32 == 1)
		{
			result = "Object Group";
			
			return result;
		}
		
		int minus34 = attribute - 34;
		if(minus33 == 1)
		{
			result = "Fresh";
			
			return result;
		}
		
		int minus35 = attribute - 35;
		if(minus34 == 1)
		{
			result = "Link";
			
			return result;
		}
		
		int minus36 = attribute - 36;
		if(minus35 == 1)
		{
			result = "Application Specific Information";
			
			return result;
		}
		
		int minus37 = attribute - 37;
		if(minus36 == 1)
		{
			result = "Contact Information";
			
			return result;
		}
		
		int minus38 = attribute - 38;
		if(minus37 == 1)
		{
			result = "Last Change Date";
			
			return result;
		}
		
		int minus39 = attribute - 39;
		if(minus38 == 1)
		{
			result = "Alternative Name";
			
			return result;
		}
		
		int minus40 = attribute - 40;
		if(minus39 == 1)
		{
			result = "Key Value Present";
			
			return result;
		}
		
		int minus41 = attribute - 41;
		if(minus40 == 1)
		{
			result = "Key Value Location";
			
			return result;
		}
		
		int minus42 = attribute - 42;
		if(minus41 == 1)
		{
			result = "Original Creation Date";
			
			return result;
		}
		
		// The last named code: minus42 == 1 means attribute 43.
		if(minus42 == 1)
		{
			result = "Random Number Generator";
			
			return result;
		}

		return result;
	}
}
