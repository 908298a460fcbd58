package app.signing;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBTSPClient;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.PDF.AdES.SBPAdES;
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PDF.SBPDF;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PKI.TSBAuthenticodeValidity;
import obnorix.SMIME.SBSMIMECore;

/**
 * Every member is static, so the class is used only through its name, never through an instance.
 */
public abstract class ObnoRixHelper {

    /**
     * Set to true only after every initialize call in the matching init method has returned, and
     * nothing in this class resets it.
     */
    public static boolean mimeInitialized;
    public static boolean pdfInitialized;

    /**
     * Codes come from OperationException.code or EObnoRixError.getErrorCode(). Any other
     * exception, or null, gives 0. describeError treats 0 as "no code" and then leaves out the
     * "(code/0x…)" suffix.
     */
    public static int errorCodeOf(Exception throwable) {
        if (throwable instanceof OperationException) {
            return ((OperationException) throwable).code;
        }
        if (throwable instanceof EObnoRixError) {
            return ((EObnoRixError) throwable).getErrorCode();
        }
        return 0;
    }

    public static void initMimeOnce() {
        // This unlocked check skips the lock once initialization has finished; the check inside
        // the lock stops two threads from both running initialize.
        if (mimeInitialized) return;
        // checked again under the library's global lock
        SBUtils.acquireGlobalLock();
        try {
            if (!mimeInitialized) {
                SBMIME.initialize();
                SBSMIMECore.initialize();
                // The flag is set last, so if either initialize call throws, the flag stays false
                // and the next call tries again.
                mimeInitialized = true;
            }
        } finally {
            SBUtils.releaseGlobalLock();
        }
    }

    public static String stripAngleBrackets(String value) {
        // Strings shorter than two characters are returned as they are, so a lone "<" survives.
        // For "<abc>" (length 5) the call is substringRange(1, 3), which gives "abc".
        if (value == null || value.length() < 2) return value;
        if (value.charAt(0) == '<' && value.charAt(value.length() - 1) == '>') return ValueUtils.substringRange(1, value.length() - 2, value);
        return value;
    }

    public static int authenticodeValidityCode(TSBAuthenticodeValidity validity) {
        // A null validity and any value not listed below both map to 1. Invalid and file-changed
        // share code 2.
        if (validity == null) return 1;
        if (validity == TSBAuthenticodeValidity.acvValid) return 0;
        if (validity == TSBAuthenticodeValidity.acvInvalid || validity == TSBAuthenticodeValidity.acvFileChanged) return 2;
        if (validity == TSBAuthenticodeValidity.acvNoSigner) return 3;
        if (validity == TSBAuthenticodeValidity.acvCorrupted) return 4;
        return 1;
    }

    public static String transferEncodingName(int encoding) {
        switch (encoding) {
            case 2:
                return "base64";
            case 3:
                return "quoted-printable";
            case 1:
                return "8bit";
            default:
                // Any other value, including 0, gives an empty name rather than an error.
                return "";
        }
    }

    public static String stripQuotes(String value) {
        // Same trimming as stripAngleBrackets, applied to one pair of surrounding double quotes.
        if (value == null || value.length() < 2) return value;
        if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') return ValueUtils.substringRange(1, value.length() - 2, value);
        return value;
    }

    /**
     * Returns null when errorMessage is null, errorCode is 0 and throwable is null.
     */
    public static String describeError(int errorCode, String errorMessage, Exception throwable) {
        String message = errorMessage;
        // For errorMessage "Failed" and code 5, this produces "Failed (5/0x" plus the text that
        // ValueUtils.formatHex returns for width 8, then ")". A null message starts from " ("
        // instead.
        if (errorCode != 0) {
            if (message == null) message = " (";
            else message += " (";
            message += Integer.toString(errorCode);
            if (message != null) message += "/0x";
            else message = "/0x";
            String hexCode = ValueUtils.formatHex(errorCode, 8);
            if (hexCode != null) message += hexCode;
            if (message != null) message += ")";
            else message = ")";
        }
        if (throwable == null) return message;
        // A CRLF separates the code part from the exception part, but only when some text already
        // comes before it.
        if (!ValueUtils.isNullOrEmpty(message)) {
            if (message != null) message += "\r\n";
            else message = "\r\n";
        }
        // Library errors also get their own code appended after "[class] message". Here the hex
        // part uses width 5 instead of the 8 used for errorCode.
        if (throwable instanceof EObnoRixError) {
            EObnoRixError blackboxThrowable = (EObnoRixError) throwable;
            String exceptionName = blackboxThrowable.getClass().getCanonicalName();
            if (exceptionName != null) exceptionName = "[" + exceptionName;
            else exceptionName = "[";
            if (exceptionName != null) exceptionName += "] ";
            else exceptionName = "] ";
            if (blackboxThrowable.getMessage() != null) exceptionName += blackboxThrowable.getMessage();
            String details = message;
            if (exceptionName != null) details = details != null ? (details + exceptionName) : exceptionName;
            if (details != null) details += " (";
            else details = " (";
            details += Integer.toString(blackboxThrowable.getErrorCode());
            if (details != null) details += "/0x";
            else details = "/0x";
            String hexDetails = ValueUtils.formatHex(blackboxThrowable.getErrorCode(), 5);
            if (hexDetails != null) details += hexDetails;
            if (details != null) details += ")";
            else details = ")";
            message = details;
        } else {
            // getCanonicalName returns null for anonymous and local classes, so the bracket can be
            // empty, giving "[] message".
            String exceptionName = throwable.getClass().getCanonicalName();
            if (exceptionName != null) exceptionName = "[" + exceptionName;
            else exceptionName = "[";
            if (exceptionName != null) exceptionName += "] ";
            else exceptionName = "] ";
            if (throwable.getMessage() != null) exceptionName += throwable.getMessage();
            if (message != null) message += exceptionName;
            else message = exceptionName;
        }
        return message;
    }

    public static String textInParentheses(String text) {
        String result = "";
        // Any failure, including ")" coming before "(", is caught, and the method then returns "".
        try {
            int left = ValueUtils.indexOfString(text, "(");
            int right = ValueUtils.indexOfString(text, ")");
            // This uses the first "(" and the first ")". For "Error (42) x", left is 6 and right
            // is 9, so substringRange(7, 2) gives "42".
            if (left >= 0 && right >= 0) result = ValueUtils.substringRange(left + 1, right - left - 1, text);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static String formatMailAddress(TElMailAddress address) {
        // An address with neither alias nor address formats as "". This lets list formatting add
        // an empty entry without throwing.
        if (address == null || (ValueUtils.isNullOrEmpty(address.getAlias()) && ValueUtils.isNullOrEmpty(address.getAddress()))) return "";
        if (ValueUtils.isNullOrEmpty(address.getAlias())) return address.getAddress();
        // With alias Bob and address b@x the result is "\"Bob\" <b@x>". A null address gives empty
        // brackets.
        return (address.getAlias() != null ? "\"" + address.getAlias() : "\"") + "\" <" + (address.getAddress() != null ? address.getAddress() : "") + ">";
    }

    /**
     * Groups come first, then the ungrouped addresses, all joined with ", ". A group named Team
     * holding a@x and b@x, followed by c@x, gives "\"Team\": a@x, b@x;, c@x".
     */
    public static String formatMailAddressList(TElMailAddressList list) {
        if (list.getCount() == 0 && list.getGroupsCount() == 0) return "";
        String result = "";
        for (int i = 0; i < list.getGroupsCount(); i++) {
            String groupValue;
            TElMailAddressGroup group = list.getGroup(i);
            // A null group adds an empty value, but a ", " separator is still written before it
            // when result is non-empty.
            if (group == null) {
                groupValue = "";
            } else {
                // A null group name is written as an empty quoted name, "\"\": ".
                groupValue = group.getName() != null ? "\"" + group.getName() + "\": " : "\"\": ";
                String thisAddress = "";
                for (int j = 0; j < group.getAddressesCount(); j++) {
                    String thisAddressValue = formatMailAddress(group.getAddress(j));
                    // The separator depends on whether thisAddress is already non-empty, so an
                    // empty first address gets no leading comma.
                    if (!ValueUtils.isNullOrEmpty(thisAddress)) {
                        if (thisAddress != null) thisAddress += ", ";
                        else thisAddress = ", ";
                    }
                    if (thisAddress != null) thisAddress += thisAddressValue;
                    else thisAddress = thisAddressValue;
                }
                groupValue += thisAddress;
                groupValue += ";";
            }
            if (!ValueUtils.isNullOrEmpty(result)) {
                if (result != null) result += ", ";
                else result = ", ";
            }
            if (result != null) result += groupValue;
            else result = groupValue;
        }
        for (int i = 0; i < list.getCount(); i++) {
            String thisAddressValue = formatMailAddress(list.getAddress(i));
            if (!ValueUtils.isNullOrEmpty(result)) {
                if (result != null) result += ", ";
                else result = ", ";
            }
            if (result != null) result += thisAddressValue;
            else result = thisAddressValue;
        }
        return result;
    }

    /**
     * The field value comes first, then "; name=value" for each parameter. "text/plain" with
     * charset=utf-8 gives "text/plain; charset=utf-8".
     */
    public static String formatHeaderField(TElMessageHeaderField field) {
        String result = field.getValue();
        if (field.getParamsCount() == 0) return result;
        for (int i = 0; i < field.getParamsCount(); i++) {
            String thisName = field.getParamName(i);
            String thisValue = field.getParamValue(i);
            // When the value is null or empty, the first parameter gets no "; " before it.
            if (!ValueUtils.isNullOrEmpty(result)) {
                if (result != null) result += "; ";
                else result = "; ";
            }
            // A null name gives just "=value", and a null value leaves "name=" with nothing after
            // it.
            if (result == null) result = thisName;
            else if (thisName != null) result += thisName;
            if (result != null) result += "=";
            else result = "=";
            if (result == null) result = thisValue;
            else if (thisValue != null) result += thisValue;
        }
        return result;
    }

    public static void initPdfOnce() {
        // This uses the same locked double check as initMimeOnce. The flag is set only after all
        // three handler classes are registered again.
        if (pdfInitialized) return;
        // checked again under the library's global lock
        SBUtils.acquireGlobalLock();
        try {
            if (!pdfInitialized) {
                SBPDF.initialize();
                SBPDFSecurity.initialize();
                SBPAdES.initialize();
                // Unregister pass for the three handler classes. A failure here goes to
                // defaultExceptionHandler and is rethrown only when it returns true; otherwise the
                // register pass still runs.
                try {
                    new TElPDFPasswordSecurityHandler();
                    SBPDF.unregisterSecurityHandler(TElPDFPasswordSecurityHandler.class);
                    new TElPDFPublicKeySecurityHandler();
                    SBPDF.unregisterSecurityHandler(TElPDFPublicKeySecurityHandler.class);
                    new TElPDFAdvancedPublicKeySecurityHandler();
                    SBPDF.unregisterSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
                } catch (Exception exc) {
                    if (SBBaseClasses.defaultExceptionHandler(exc, "")) {
                        throw exc;
                    }
                }
                // Register pass, in the order advanced public key, password, public key. An
                // exception here propagates and leaves pdfInitialized false.
                new TElPDFAdvancedPublicKeySecurityHandler();
                SBPDF.registerSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
                new TElPDFPasswordSecurityHandler();
                SBPDF.registerSecurityHandler(TElPDFPasswordSecurityHandler.class);
                new TElPDFPublicKeySecurityHandler();
                SBPDF.registerSecurityHandler(TElPDFPublicKeySecurityHandler.class);
                pdfInitialized = true;
            }
        } finally {
            SBUtils.releaseGlobalLock();
        }
    }

    /**
     * entry.prefix is the type, entry.suffix the subtype, and entry.tag a file name used to guess
     * an image subtype.
     */
    public static void applyContentType(FileEntry entry, TElMessagePart part) {
        // A given subtype always wins. The type defaults to "image" when prefix is empty.
        if (!ValueUtils.isNullOrEmpty(entry.suffix)) {
            if (ValueUtils.isNullOrEmpty(entry.prefix)) {
                part.setContentType("image", false);
            } else {
                part.setContentType(entry.prefix, false);
            }
            part.setContentSubtype(entry.suffix, false);
            return;
        }
        // The subtype is derived from the tag's extension when prefix is empty, or when prefix is
        // "image" and a tag is present. "photo.jpg" yields image/jpeg.
        if (ValueUtils.isNullOrEmpty(entry.prefix) || (SBStrUtils.stringEquals(entry.prefix, "image", true) && !ValueUtils.isNullOrEmpty(entry.tag))) {
            String extension = SBStrUtils.extractWideFileExtension(entry.tag);
            // The dot is stripped only when present, so the extension ends the same whether or not
            // the library returns ".jpg".
            if (SBStrUtils.stringStartsWith(extension, ".")) {
                extension = ValueUtils.substringFrom(1, extension);
            }
            // With no usable extension the part becomes application/octet-stream instead of an
            // image.
            if (ValueUtils.isNullOrEmpty(extension)) {
                part.setContentType("application", false);
                part.setContentSubtype("octet-stream", false);
                return;
            }
            if (SBStrUtils.stringEquals(extension, "jpg")) extension = "jpeg";
            part.setContentType("image", false);
            part.setContentSubtype(extension, false);
            return;
        }
        // Only the type is set here; the part's subtype is left as it was.
        part.setContentType(entry.prefix, false);
    }

    public static void setExtensionFlag(TElCertificateExtensions extensions, int flag, boolean enabled) {
        // Only the bits in flag change. With Included 0x05 and flag 0x02 enabled, the result is
        // 0x07; disabling flag 0x04 on 0x05 gives 0x01.
        extensions.setIncluded(enabled ? (extensions.getIncluded() | flag) : (extensions.getIncluded() & ~flag));
    }

    public static void configureVirtualTimestamp(TElFileTSPClient client, String timestampUrl, boolean overrideHashAlgorithm) {
        if (!SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true)) {
            ValueUtils.throwHexError(0x00100008, "Unsupported timestamp type");
        }
        // Each key is looked up by name in the parsed query. A missing key leaves value as "",
        // which the checks below treat the same as an empty setting.
        UrlQuery query = new UrlQuery();
        query.parseQuery(timestampUrl);
        int index = query.names.indexOf("reqpolicy");
        String value = "";
        if (index >= 0) value = query.values.getString(index);
        // An empty or missing reqpolicy leaves the client's request policy unchanged.
        if (!ValueUtils.isNullOrEmpty(value)) {
            client.setReqPolicy(SBStrUtils.strToOID(value));
        }
        index = query.names.indexOf("halg");
        value = "";
        if (index >= 0) value = query.values.getString(index);
        if (!ValueUtils.isNullOrEmpty(value)) {
            int hashAlgorithm = CryptoMappings.hashIdFromName(value);
            // A different hash algorithm is applied only when the caller allows overriding. An
            // equal one needs no permission.
            if (client.getHashAlgorithm() != hashAlgorithm) {
                if (!overrideHashAlgorithm) {
                    ValueUtils.throwHexError(0x00100008, "Invalid virtual timestamp settings (failed to override hash algorithm)");
                }
                client.setHashAlgorithm(hashAlgorithm);
            }
        }
        index = query.names.indexOf("includecerts");
        value = "";
        if (index >= 0) value = query.values.getString(index);
        // Unlike reqpolicy and halg, this always overwrites the client's setting, so a missing key
        // sets it to false. hashonly below works the same way.
        client.setIncludeCertificates(SBStrUtils.stringEquals(value, "true", true));
        index = query.names.indexOf("hashonly");
        value = "";
        if (index >= 0) value = query.values.getString(index);
        client.setHashOnlyNeeded(SBStrUtils.stringEquals(value, "true", true));
        index = query.names.indexOf("ignorenonce");
        value = "";
        if (index >= 0) value = query.values.getString(index);
        // The ignore-bad-nonce option is only ever added here, never cleared, so an earlier
        // setting on the client remains.
        if (SBStrUtils.stringEquals(value, "true", true)) {
            client.setOptions(client.getOptions() | SBTSPClient.tsoIgnoreBadNonce);
        }
    }

    /**
     * For "Items[2]", leftIndex is 5 and rightIndex is 7, so the index text is substring(6, 1),
     * which is "2". It must then be below itemCount.
     */
    public static void parseIndexedProperty(TSBString propertyName, TSBInteger index, String fullName, int itemCount) {
        int leftIndex = SBStrUtils.stringIndexOf(fullName, '[');
        int rightIndex = SBStrUtils.stringIndexOf(fullName, ']');
        // A "[" at position 0, or a "]" that does not come after the "[", is rejected as an
        // invalid name.
        if (leftIndex < 1 || rightIndex < 1 || rightIndex <= leftIndex) {
            ValueUtils.throwHexError(0x00100004, "Invalid property name");
        }
        propertyName.value = SBStrUtils.stringRemove(fullName, leftIndex);
        try {
            // Text that does not parse becomes the same "Invalid property name" error. A value
            // beyond int range is narrowed by the cast to its low 32 bits before the bound check.
            index.value = (int) ValueUtils.parseLongValue(SBStrUtils.stringSubstring(fullName, leftIndex + 1, rightIndex - leftIndex - 1));
        } catch (Throwable e) {
            ValueUtils.throwHexError(0x00100004, "Invalid property name");
            return;
        }
        // Only the upper bound is compared against itemCount.
        if (index.value >= itemCount) {
            ValueUtils.throwHexError(0x00100004, "Property index out of bound");
        }
    }

    /**
     * Fills result with an algorithm number in startIndex and, where the name carries one, a key
     * length in bits in endIndex. Returns false for an unknown name.
     */
    public static boolean resolveCipherAlgorithm(String encryptionMethod, Range result) {
        // endIndex is reset first, so 3DES, DES and SEED come back with 0 while startIndex is set.
        // For an unknown name, startIndex is left untouched.
        result.endIndex = 0;
        // Each case accepts either the XML Encryption URI or a short name, compared ignoring case.
        // Numbers: 0 3DES, 3 DES, 1 AES-CBC, 2 Camellia, 4 RC4, 5 SEED, 6 AES-GCM.
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "3DES")) {
            result.startIndex = 0;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmlenc#des-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "DES")) {
            result.startIndex = 3;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmlenc#aes128-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES128")) {
            result.startIndex = 1;
            result.endIndex = 128;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmlenc#aes192-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES192")) {
            result.startIndex = 1;
            result.endIndex = 192;
            return true;
        }
        // A null or empty method also lands here, so it defaults to startIndex 1 with 256 bits.
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmlenc#aes256-cbc") ||
                (encryptionMethod == null || encryptionMethod.length() == 0) ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES256")) {
            result.startIndex = 1;
            result.endIndex = 256;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "Camellia128")) {
            result.startIndex = 2;
            result.endIndex = 128;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "Camellia192")) {
            result.startIndex = 2;
            result.endIndex = 192;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "Camellia256")) {
            result.startIndex = 2;
            result.endIndex = 256;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2001/04/xmldsig-more#arcfour") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "RC4")) {
            result.startIndex = 4;
            result.endIndex = 128;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2007/05/xmldsig-more#seed128-cbc") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "SEED")) {
            result.startIndex = 5;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2009/xmlenc11#aes128-gcm") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES128GCM")) {
            result.startIndex = 6;
            result.endIndex = 128;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2009/xmlenc11#aes192-gcm") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES192GCM")) {
            result.startIndex = 6;
            result.endIndex = 192;
            return true;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "http://www.w3.org/2009/xmlenc11#aes256-gcm") ||
                ValueUtils.equalsIgnoreCaseNullable(encryptionMethod, "AES256GCM")) {
            result.startIndex = 6;
            result.endIndex = 256;
            return true;
        }
        return false;
    }

    public static boolean checkPassphrase(TElPGPCustomSecretKey key, String passphrase) {
        // The key's current passphrase is saved so it can be put back in the finally block, even
        // when passphraseValid throws.
        final String currentPassphrase = key.getPassphrase();
        try {
            key.setPassphrase(passphrase);
            return key.passphraseValid();
        } finally {
            key.setPassphrase(currentPassphrase);
        }
    }

    // Maps between two bit layouts of the same option set.
    public static int toIntFlags(short flags) {
        // Only six bits are carried over; any other bit of flags is dropped. For example, 0x06 has
        // bits 0x04 and 0x02, which become 0x02 and 0x08, giving 0x0A.
        int result = 0;
        if ((flags & 0x01) != 0) result |= 0x01;
        if ((flags & 0x04) != 0) result |= 0x02;
        if ((flags & 0x10) != 0) result |= 0x04;
        if ((flags & 0x02) != 0) result |= 0x08;
        if ((flags & 0x40) != 0) result |= 0x10;
        if ((flags & 0x08) != 0) result |= 0x20;
        return result;
    }

    // Inverse of toIntFlags.
    public static short toShortFlags(int flags) {
        // toShortFlags(0x0A) gives back 0x06. Bits above 0x20 in flags are dropped.
        short result = 0;
        if ((flags & 0x01) != 0) result |= 0x01;
        if ((flags & 0x02) != 0) result |= 0x04;
        if ((flags & 0x04) != 0) result |= 0x10;
        if ((flags & 0x08) != 0) result |= 0x02;
        if ((flags & 0x10) != 0) result |= 0x40;
        if ((flags & 0x20) != 0) result |= 0x08;
        return result;
    }

    /**
     * Same check as hasAllFlags, with the same argument order.
     */
    public static boolean hasFlags(int requiredFlags, int value) {
        return hasAllFlags(requiredFlags, value);
    }

    public static boolean hasAllFlags(int requiredFlags, int value) {
        // A requiredFlags of 0 always returns true. Required 0x06 against value 0x07 is true;
        // against 0x05 it is false.
        return (value & requiredFlags) == requiredFlags;
    }

    public static boolean hasAnyFlag(int flags, int value) {
        // A flags of 0 always returns false. Flags 0x06 against value 0x04 is true.
        return (value & flags) != 0;
    }

    public static boolean isStandardHeaderName(String name) {
        // The array is rebuilt on every call. Names are compared ignoring case, so "message-id"
        // matches and "Content-Type" does not.
        String[] headerNames = new String[]{"Bcc", "Cc", "Comments", "Date", "From", "In-Reply-To", "Keywords", "Message-ID", "References", "Reply-To", "Return-Path", "Sender", "Subject", "To", "X-Mailer", "X-Priority"};
        for (String standardName : headerNames) {
            if (SBStrUtils.stringEqualsIgnoreCase(name, standardName)) {
                return true;
            }
        }
        return false;
    }

    public static String primaryText = "";
    public static String secondaryText = "";

    static {
        SBErrors.registerErrors(PkiErrorMessages.MESSAGES, 0x01B00001, 0x01B0001f);
        SBErrors.registerErrors(PgpErrorMessages.messages, 0x01A00001, 0x01A00006);
        SBErrors.registerErrors(ErrorMessages4.messages, 0x03300001, 0x03300001);
        SBErrors.registerErrors(PdfErrorMessages.messages, 0x01900001, 0x0190000c);
        SBErrors.registerErrors(SoapErrorMessages.ERROR_MESSAGES, 0x02000001, 0x02000006);
        SBErrors.registerErrors(SamlErrorMessages.ERROR_MESSAGES, 0x01D00001, 0x01D0000f);
        SBErrors.registerErrors(KmipMessages.kmipErrors, 0x01400001, 0x01400004);
        SBErrors.registerErrors(ErrorMessages.messages, 0x00100001, 0x00100009);
        SBErrors.registerErrors(RequestPolicyMessages.requestPolicyErrors, 0x01300001, 0x01300002);
        SBErrors.registerErrors(OtpErrorMessages.messages, 0x01800001, 0x01800001);
        SBErrors.registerErrors(SshErrorMessages.messages, 0x02100001, 0x02100005);
        SBErrors.registerErrors(OfficeErrorMessages.errorMessages, 0x01700001, 0x0170000a);
        SBErrors.registerErrors(FtpErrorMessages.messages, 0x01200001, 0x01200001);
        SBErrors.registerErrors(SignErrorMessages.messages, 0x01000001, 0x01000008);
        SBErrors.registerErrors(ArchiveErrors.messages, 0x02700001, 0x02700010);
        SBErrors.registerErrors(XmlErrorMessages.messages, 0x02600001, 0x02600009);
        SBErrors.registerErrors(SignErrorMessages.messages, 0x01000001, 0x01000008);
        SBErrors.registerErrors(MailErrorMessages.messages, 0x01500001, 0x01500003);
        SBErrors.registerErrors(SamlErrorMessages.ERROR_MESSAGES, 0x01D00001, 0x01D0000f);
    }

    /**
     * Index n is the name of ASN.1 universal tag n, with "" for indexes that have no name.
     * SEQUENCE and SET sit at 48 and 49 (0x30 and 0x31), their identifier octets with the
     * constructed bit set.
     */
    public static final String[] asn1TypeNames = {
            "",
            "BOOLEAN",
            "INTEGER",
            "BIT STRING",
            "OCTET STRING",
            "NULL",
            "OBJECT IDENTIFIER",
            "",
            "",
            "REAL",
            "ENUMERATED",
            "",
            "UTF8String",
            "",
            "",
            "",
            "",
            "",
            "NumericString",
            "PrintableString",
            "T61String",
            "VideotexString",
            "IA5String",
            "UTCTime",
            "GeneralizedTime",
            "GraphicString",
            "VisibleString",
            "GeneralString",
            "UniversalString",
            "",
            "BMPString",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "SEQUENCE",
            "SET"
    };

}
