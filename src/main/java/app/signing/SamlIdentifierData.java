/*
 * Holds the six parts of a SAML identifier as strings and converts between them, SAML ID elements
 * and a semicolon separated text form. loadFromSamlId fills the fields from an element, decrypting
 * an encrypted ID first with the given security handler, and saveToSamlId writes them back; base
 * ID elements carry only the two qualifiers. toString and buildString produce text such as
 * Value=alice;Format=f, and extractProperty reads one named part out of such text. Fields start as
 * empty strings, and reset, equals, isEmpty and copyFrom all cover the same six fields.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAML.TElSAMLBaseIDElement;
import obnorix.SAML.TElSAMLEncryptedIDElement;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLSecurityHandler;

public final class SamlIdentifierData extends CloneableState {

    public String format;
    public String spNameQualifier;
    public String spProvidedId;
    public String value;
    public String nameQualifier;
    /**
     * Local XML element name of the identifier, set by loadFromSamlId; toString writes it as
     * IDType.
     */
    public String idType;

    public SamlIdentifierData() {
        this.reset();
    }

    /**
     * True only when ValueUtils.isNullOrEmpty holds for all six fields; reset leaves every field
     * at an empty string.
     */
    public final boolean isEmpty() {
        return ValueUtils.isNullOrEmpty(this.value) && ValueUtils.isNullOrEmpty(this.nameQualifier) && ValueUtils.isNullOrEmpty(this.spNameQualifier) && ValueUtils.isNullOrEmpty(this.format) && ValueUtils.isNullOrEmpty(this.spProvidedId) && ValueUtils.isNullOrEmpty(this.idType);
    }

    /**
     * Appends each non-empty field as Name=value; in a fixed order, Value, NameQualifier,
     * SPNameQualifier, Format, SPProvidedID, IDType, whatever order they were set in.
     */
    @Override
    public final String toString() {
        String text = "";

        if (!ValueUtils.isNullOrEmpty(this.value)) {
            text = "" + "Value=" + this.value + ";";
        }

        if (!ValueUtils.isNullOrEmpty(this.nameQualifier)) {
            text = text + "NameQualifier=" + this.nameQualifier + ";";
        }

        if (!ValueUtils.isNullOrEmpty(this.spNameQualifier)) {
            text = text + "SPNameQualifier=" + this.spNameQualifier + ";";
        }

        if (!ValueUtils.isNullOrEmpty(this.format)) {
            text = text + "Format=" + this.format + ";";
        }

        if (!ValueUtils.isNullOrEmpty(this.spProvidedId)) {
            text = text + "SPProvidedID=" + this.spProvidedId + ";";
        }

        if (!ValueUtils.isNullOrEmpty(this.idType)) {
            text = text + "IDType=" + this.idType + ";";
        }

        // The last separator is removed: with value alice and format f the text
        // Value=alice;Format=f; becomes Value=alice;Format=f. With every field empty nothing was
        // appended and an empty string is returned.
        if (obnorix.Base.SBStrUtils.stringEndsWith(text, ";")) {
            int length = 0;
            if (text != null) {
                length = text.length();
            }

            text = ValueUtils.substringRange(0, length - 1, text);
        }

        return text;
    }

    /**
     * Sets all six fields to empty strings; the constructor and loadFromSamlId both start from
     * this state.
     */
    public final void reset() {
        this.value = "";
        this.nameQualifier = "";
        this.spNameQualifier = "";
        this.format = "";
        this.spProvidedId = "";
        this.idType = "";
    }

    /**
     * Equal only to another SamlIdentifierData whose six fields all match under
     * SBStrUtils.stringEquals; any other type or null gives false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SamlIdentifierData)) {
            return false;
        } else {
            SamlIdentifierData other = (SamlIdentifierData) obj;
            return obnorix.Base.SBStrUtils.stringEquals(this.value, other.value) && obnorix.Base.SBStrUtils.stringEquals(this.nameQualifier, other.nameQualifier) && obnorix.Base.SBStrUtils.stringEquals(this.spNameQualifier, other.spNameQualifier) && obnorix.Base.SBStrUtils.stringEquals(this.format, other.format) && obnorix.Base.SBStrUtils.stringEquals(this.spProvidedId, other.spProvidedId) && obnorix.Base.SBStrUtils.stringEquals(this.idType, other.idType);
        }
    }

    @Override
    public final CloneableState newInstance() {
        return new SamlIdentifierData();
    }

    /**
     * Copies all six fields from another SamlIdentifierData; any other type, null included, goes
     * to ValueUtils.throwInvalidObjectType and nothing is copied.
     */
    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof SamlIdentifierData)) {
            ValueUtils.throwInvalidObjectType();
        } else {
            this.format = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).format;
            this.spNameQualifier = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).spNameQualifier;
            this.spProvidedId = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).spProvidedId;
            this.value = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).value;
            this.nameQualifier = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).nameQualifier;
            this.idType = (source instanceof SamlIdentifierData ? (SamlIdentifierData) source : null).idType;
        }
    }

    public final void loadFromSamlId(TElSAMLID samlId, TElSAMLSecurityHandler handler) {
        // A null samlId fails this type check and goes to throwInvalidObjectType before any field
        // changes.
        if (!(samlId instanceof TElSAMLID)) {
            ValueUtils.throwInvalidObjectType();
        } else {
            // Fields are cleared first, so any part the element lacks ends up as an empty string.
            this.reset();
            // idType is read before decryption, so for an encrypted ID it names the encrypted
            // wrapper element, not the identifier inside.
            this.idType = samlId.getXMLElement().getLocalName();
            // An encrypted ID is decrypted with the given handler and samlId is replaced by the
            // identifier inside, which the branches below then read.
            if (samlId instanceof TElSAMLEncryptedIDElement) {
                (samlId instanceof TElSAMLEncryptedIDElement ? (TElSAMLEncryptedIDElement) samlId : null).getEncryptedElement().setHandler(handler);
                (samlId instanceof TElSAMLEncryptedIDElement ? (TElSAMLEncryptedIDElement) samlId : null).decrypt();
                samlId = (samlId instanceof TElSAMLEncryptedIDElement ? (TElSAMLEncryptedIDElement) samlId : null).getID();
            }

            // A base ID element supplies only the two qualifiers; value, format and SPProvidedID
            // stay empty.
            if (samlId instanceof TElSAMLBaseIDElement) {
                this.nameQualifier = (samlId instanceof TElSAMLBaseIDElement ? (TElSAMLBaseIDElement) samlId : null).getNameQualifier();
                this.spNameQualifier = (samlId instanceof TElSAMLBaseIDElement ? (TElSAMLBaseIDElement) samlId : null).getSPNameQualifier();
            } else {
                // Any element that is neither a base ID, a name ID nor an issuer goes to
                // throwInvalidObjectType and returns, leaving only idType set.
                if (!(samlId instanceof TElSAMLNameIDElement) && !(samlId instanceof TElSAMLIssuerElement)) {
                    ValueUtils.throwInvalidObjectType();
                    return;
                }

                this.value = (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).getValue();
                this.nameQualifier = (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).getNameQualifier();
                this.spNameQualifier = (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).getSPNameQualifier();
                this.format = (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).getFormat();
                this.spProvidedId = (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).getSPProvidedID();
            }
        }
    }

    /**
     * Writes the fields into an existing element: a base ID takes just the two qualifiers, a name
     * ID or issuer takes five fields, and idType is never written.
     */
    public final void saveToSamlId(TElSAMLID samlId) {
        if (samlId instanceof TElSAMLBaseIDElement) {
            (samlId instanceof TElSAMLBaseIDElement ? (TElSAMLBaseIDElement) samlId : null).setNameQualifier(this.nameQualifier);
            (samlId instanceof TElSAMLBaseIDElement ? (TElSAMLBaseIDElement) samlId : null).setSPNameQualifier(this.spNameQualifier);
        } else {
            // Null or any other element type goes to throwInvalidObjectType.
            if (!(samlId instanceof TElSAMLNameIDElement) && !(samlId instanceof TElSAMLIssuerElement)) {
                ValueUtils.throwInvalidObjectType();
            } else {
                (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).setValue(this.value);
                (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).setNameQualifier(this.nameQualifier);
                (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).setSPNameQualifier(this.spNameQualifier);
                (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).setFormat(this.format);
                (samlId instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlId : null).setSPProvidedID(this.spProvidedId);
            }
        }
    }

    /**
     * Builds the text form through a temporary instance, so the arguments follow the same
     * skip-empty rule and field order as toString.
     */
    public static String buildString(String value, String idType, String format, String nameQualifier, String spNameQualifier, String spProvidedId) {
        SamlIdentifierData data = new SamlIdentifierData();
        data.value = value;
        data.idType = idType;
        data.format = format;
        data.nameQualifier = nameQualifier;
        data.spNameQualifier = spNameQualifier;
        data.spProvidedId = spProvidedId;
        return data.toString();
    }

    /**
     * Property names are matched case-insensitively against the six names toString writes; any
     * other name throws OperationException before the text is read.
     */
    public static String extractProperty(String text, String propertyName) {
        if (!SBStrUtils.stringEqualsIgnoreCase(propertyName, "Format")
                && !SBStrUtils.stringEqualsIgnoreCase(propertyName, "NameQualifier")
                && !SBStrUtils.stringEqualsIgnoreCase(propertyName, "IDType")
                && !SBStrUtils.stringEqualsIgnoreCase(propertyName, "SPNameQualifier")
                && !SBStrUtils.stringEqualsIgnoreCase(propertyName, "SPProvidedID")
                && !SBStrUtils.stringEqualsIgnoreCase(propertyName, "Value")) {
            throw new OperationException(1048580, "Invalid property name", (Throwable) null);
        }

        // Splits the text into semicolon separated entries, then each entry on the equals sign.
        String[] pairs = ValueUtils.splitChar(text, ';', true);
        if (pairs != null && pairs.length != 0) {
            for (int i = 0; i < pairs.length; i++) {
                String[] parts = ValueUtils.splitChar(pairs[i], '=', true);
                // Only an entry that splits into two or more parts can match a named property; its
                // value is everything after the first "=", and the first match wins. Any other
                // entry can only come back, whole, as Value. For
                // example, "alice;Format=f" with "Value" gives "alice".
                if (parts != null && parts.length >= 2) {
                    if (SBStrUtils.stringEqualsIgnoreCase(propertyName, parts[0])) {
                        return pairs[i].substring(pairs[i].indexOf('=') + 1);
                    }
                } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "Value")) {
                    // an entry without "name=" is the bare value
                    return pairs[i];
                }
            }
        }

        // Reached when no entry matches or splitting yields no entries, so a missing property and
        // an empty one both give an empty string.
        return "";
    }
}
