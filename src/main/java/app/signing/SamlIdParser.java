/*
 * Resets the target identifier, then fills it from a semicolon-separated list of Key=Value parts.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public abstract class SamlIdParser extends BaseHelper {
	public static void parseNameId(String data, SamlIdentifierData idData) {
		idData.reset();
		String[] values = ValueUtils.splitChar(data, ';', true);
		// When splitting yields nothing, the whole input becomes the value and the unspecified
		// name-id format is used.
		if (values == null || values.length == 0) {
			idData.value = data;
			idData.format = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
		} else {
			String[] pair;
			pair = ValueUtils.resizeStrings(null, 2);
			for (String value : values) {
				// Each part splits at its first "=". A part with no "=" counts as the value, so
				// "Format=x;alice" sets format x and value alice. A repeated key overwrites the
				// earlier one, and an unknown key throws, keeping the fields already set.
				int sep = ValueUtils.indexOfString(value, "=");
				if (sep >= 0) {
					pair[0] = ValueUtils.substringRange(0, sep, value);
					pair[1] = ValueUtils.substringFrom(sep + 1, value);
				} else {
					pair[0] = "Value";
					pair[1] = value;
				}
				if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "Format")) {
					idData.format = pair[1];
				} else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "NameQualifier")) {
					idData.nameQualifier = pair[1];
				} else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "IDType")) {
					idData.idType = pair[1];
				} else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "SPNameQualifier")) {
					idData.spNameQualifier = pair[1];
				} else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "SPProvidedID")) {
					idData.spProvidedId = pair[1];
				} else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "Value")) {
					idData.value = pair[1];
				} else {
					throw new OperationException(1048580, "Invalid SAML ID format", null);
				}
			}
		}
	}
}
