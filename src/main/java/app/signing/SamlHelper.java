/*
 * Static converters used for SAML and XML signatures. They split text into lines, map digest names
 * to XML digest URIs, and convert validity values and binding types to and from integer codes. The
 * int-to-enum and int-to-flag pairs are inverses over their supported ranges. Outside those
 * ranges, the validity mapping falls back to unknown and the binding mapping throws.
 */
package app.signing;

import obnorix.Base.TElStringList;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;

/* 
 * Helper conversion methods for SAML and XML signature values */
public abstract class SamlHelper
{
	
	/* 
	 * Splits the text into an array of lines
	 * <results>Array filled by the split lines</results> */
	public static String[] splitLines
		(
		 String text)
	{
		String[] lines = null;
		// TElStringList.setText does the splitting, and the array is sized to exactly the number
		// of lines it produces.
		TElStringList list = new TElStringList();
		list.setText(text);
		lines = ValueUtils.resizeStrings((String[]) null, list.getCount());
		for (int i = 0, _end_ = list.getCount(); i < _end_; i++)
			lines[i] = list.getString(i);
		return lines;
	}
	
	/* 
	 * Translates digest algorithm name to the XML digest algorithm URI
	 * <params name="value">Digest algorithm</params>
	 * <results>Digest algorithm URI</results>
	 */
	public static String digestAlgorithmUri
		(
		 String value)
	{
		// Matching ignores case, so "sha256" gives the xmlenc#sha256 URI. A name not in the list,
		// such as "SHA-256" with a hyphen, is returned unchanged rather than rejected.
		if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA256"))
			value = "http://www.w3.org/2001/04/xmlenc#sha256";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "MD5"))
			value = "http://www.w3.org/2001/04/xmldsig-more#md5";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA1"))
			value = "http://www.w3.org/2000/09/xmldsig#sha1";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA224"))
			value = "http://www.w3.org/2001/04/xmldsig-more#sha224";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA384"))
			value = "http://www.w3.org/2001/04/xmldsig-more#sha384";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA512"))
			value = "http://www.w3.org/2001/04/xmlenc#sha512";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "RIPEMD160"))
			value = "http://www.w3.org/2001/04/xmlenc#ripemd160";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "WHIRLPOOL"))
			value = "http://www.w3.org/2007/05/xmldsig-more#whirlpool";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA3-224"))
			value = "http://www.w3.org/2007/05/xmldsig-more#sha3-224";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA3-256"))
			value = "http://www.w3.org/2007/05/xmldsig-more#sha3-256";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA3-384"))
			value = "http://www.w3.org/2007/05/xmldsig-more#sha3-384";
		else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA3-512"))
			value = "http://www.w3.org/2007/05/xmldsig-more#sha3-512";

		return value;
	}
	
	/* 
	 * Translates signature validity type to the validity code
	 * <params name="validity">Validity type</params>
	 * <results>Validity code</results>
	 */
	public static int validityToCode
		(
		 TSBSAMLXMLSignatureValidity validity)
	{
		// Null and any value not listed map to 1, the same code as ssvUnknown. Valid is 0, and the
		// failure kinds take codes 2 to 5.
		int result = 1;
		if (validity != null)
		{
			if (validity == TSBSAMLXMLSignatureValidity.ssvValid)
				result = 0;
			else if (validity == TSBSAMLXMLSignatureValidity.ssvCorrupted)
				result = 2;
			else if (validity == TSBSAMLXMLSignatureValidity.ssvSignerNotFound)
				result = 3;
			else if (validity == TSBSAMLXMLSignatureValidity.ssvFailure)
				result = 4;
			else if (validity == TSBSAMLXMLSignatureValidity.ssvUnknown)
				result = 1;
			else if (validity == TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted)
				result = 5;
		}
		return result;
	}

	/* 
	 * Translates signature validity code to the validity type
	 * <params name="validity">Validity code</params>
	 * <results>Validity type</results>
	 */
	public static TSBSAMLXMLSignatureValidity codeToValidity
		(
		 int validity)
	{
		// Codes outside 0 to 5 fall back to ssvUnknown, so code 9 becomes ssvUnknown and converts
		// back as 1, not 9.
		TSBSAMLXMLSignatureValidity result = TSBSAMLXMLSignatureValidity.ssvUnknown;
		switch (validity)
		{
			case 0:
				result = TSBSAMLXMLSignatureValidity.ssvValid;
				break;
			case 2:
				result = TSBSAMLXMLSignatureValidity.ssvCorrupted;
				break;
			case 3:
				result = TSBSAMLXMLSignatureValidity.ssvSignerNotFound;
				break;
			case 4:
				result = TSBSAMLXMLSignatureValidity.ssvFailure;
				break;
			case 1:
				result = TSBSAMLXMLSignatureValidity.ssvUnknown;
				break;
			case 5:
				result = TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted;
				break;
		}
		return result;
	}
	
	/* 
	 * Returns binding flag by the binding type
	 * <params name="type">Binding type constant</params>
	 * <results>Binding flag</results>
	 */
	public static short bindingToFlag
		(
		 int type)
	{
		// Binding type n from 0 to 5 becomes the bit flag 1 << n, for example 3 becomes 8. Any
		// other type raises error 30408706 with the number included in the message.
		int result = 1;
		switch (type)
		{
			case 1:
			{
				result = 2;
			}
			break;

			case 2:
			{
				result = 4;
			}
			break;

			case 3:
			{
				result = 8;
			}
			break;

			case 4:
			{
				result = 16;
			}
			break;

			case 5:
			{
				result = 32;
			}
			break;

			case 0:
			{
				result = 1;
			}
			break;

			default:
			{
				ValueUtils.throwHexError(30408706, "Invalid SAML binding type: ".concat(Integer.toString(type)));
			}
		}
		return (short)  result;
	}
	
	/* 
	 * Returns binding type by the binding flag
	 * <params name="flag">Binding flag</params>
	 * <results>Binding type constant</results>
	 */
	public static int flagToBinding
		(
		 short flag)
	{
		// Only single flags from 1 to 32 are accepted. A combined value such as 6 (2|4) raises
		// error 30408706 instead of being split. Flag 1 keeps the initial result of 0.
		int result = 0;
		switch (flag)
		{
			case 1:
			{
			}
			break;

			case 2:
			{
				result = 1;
			}
			break;

			case 4:
			{
				result = 2;
			}
			break;

			case 8:
			{
				result = 3;
			}
			break;

			case 16:
			{
				result = 4;
			}
			break;

			case 32:
			{
				result = 5;
			}
			break;

			default:
			{
				ValueUtils.throwHexError(30408706, "Invalid SAML binding type");
			}
		}
		return result;
	}

}
