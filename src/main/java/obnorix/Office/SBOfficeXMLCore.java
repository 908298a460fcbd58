/*
 * Gathers the identifiers and string helpers used when reading and writing OpenDocument, Office
 * Open XML and XPS packages. It holds namespace, MIME type, content type and relationship type
 * constants. Its static routines map a main content type to a document-type enum, escape and
 * unescape XML names in the _xHHHH_ form, check, normalize, split and resolve part URIs and IRIs,
 * and build or parse logical item piece suffixes such as "[3].piece". The only mutable state is
 * three TElVersionURI fields: the static initializer creates them through initialize and
 * internalInitialize, and internalFinalize frees them. Relative resolution and IRI normalization
 * funnel through normalizePartURI, and the name, path and relationship helpers all derive from
 * partURILastSeparatorPosition.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.IntMath;
import obnorix.XML.SBXMLUtils;

/**
 * All members are static. String walks keep a 1-based position and read charAt(pos - 1), and the
 * SBStrUtils calls are given positions in the same 1-based form. Text is built by handing the
 * current value and a piece to ArrayHelper.concat and reading the joined string back from buf[0].
 */
final public class SBOfficeXMLCore {
/**
 * Set by initialize before internalInitialize runs, so the versioned URI objects are created at
 * most once. internalFinalize does not clear it, so a later initialize call does not rebuild them.
 */
static boolean Initialized;
/**
 * Each manifest algorithm identifier here is the manifest namespace URI followed by '#' and a
 * short fragment, so it equals odfManifestNamespace + "#" + fragment.
 */
public static final String odfDerivationMethodPBKDF2 = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + "#" + "pbkdf2";
public static final String odfDigestMethodSHA1 = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + "#" + "sha1";
public static final String odfDigestMethodSHA1_1K = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + "#" + "sha1-1k";
public static final String odfDigestMethodSHA256_1K = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + "#" + "sha256-1k";
public static final String odfEncryptionMethodBlowfish = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + "#" + "blowfish";
public static final String odfManifestNamespace = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
public static final String odfManifestPrefix = "manifest";
public static final String odfOpenDocumentChartMimeType = "application/vnd.oasis.opendocument.chart";
public static final String odfOpenDocumentChartTemplateMimeType = "application/vnd.oasis.opendocument.chart-template";
public static final String odfOpenDocumentDatabaseMimeType = "application/vnd.oasis.opendocument.base";
public static final String odfOpenDocumentDrawingMimeType = "application/vnd.oasis.opendocument.graphics";
public static final String odfOpenDocumentDrawingTemplateMimeType = "application/vnd.oasis.opendocument.graphic-template";
public static final String odfOpenDocumentFormulaMimeType = "application/vnd.oasis.opendocument.formula";
public static final String odfOpenDocumentFormulaTemplateMimeType = "application/vnd.oasis.opendocument.formula-template";
public static final String odfOpenDocumentImageMimeType = "application/vnd.oasis.opendocument.image";
public static final String odfOpenDocumentImageTemplateMimeType = "application/vnd.oasis.opendocument.image-template";
public static final String odfOpenDocumentPresentationMimeType = "application/vnd.oasis.opendocument.presentation";
public static final String odfOpenDocumentPresentationTemplateMimeType = "application/vnd.oasis.opendocument.presentation-template";
public static final String odfOpenDocumentSpreadsheetMimeType = "application/vnd.oasis.opendocument.spreadsheet";
public static final String odfOpenDocumentSpreadsheetTemplateMimeType = "application/vnd.oasis.opendocument.spreadsheet-template";
public static final String odfOpenDocumentTextMasterMimeType = "application/vnd.oasis.opendocument.text-master";
public static final String odfOpenDocumentTextMimeType = "application/vnd.oasis.opendocument.text";
public static final String odfOpenDocumentTextTemplateMimeType = "application/vnd.oasis.opendocument.text-template";
public static final String odfOpenDocumentTextWebMimeType = "application/vnd.oasis.opendocument.text-web";
/**
 * Ends with '#', unlike every other namespace constant in this class.
 */
public static final String odfPackageNamespace = "http://docs.oasis-open.org/ns/office/1.2/meta/pkg" + "#";
public static final String odfSignatureNamespace = "urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0";
public static final String ooxmlApplicationPropertiesContentType = "application/vnd.openxmlformats-officedocument.extended-properties+xml";
public static final String ooxmlApplicationPropertiesRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
public static final String ooxmlContentTypesNamespace = "http://schemas.openxmlformats.org/package/2006/content-types";
public static final String ooxmlCorePropertiesContentType = "application/vnd.openxmlformats-package.core-properties+xml";
public static final String ooxmlCorePropertiesNamespace = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";
public static final String ooxmlCorePropertiesRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
public static final String ooxmlCustomXMLPropertiesContentType = "application/vnd.openxmlformats-officedocument.customXmlProperties+xml";
public static final String ooxmlCustomXMLPropertiesRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps";
public static final String ooxmlCustomXMLRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml";
public static final String ooxmlDigitalSignatureCertificateContentType = "application/vnd.openxmlformats-package.digital-signature-certificate";
public static final String ooxmlDigitalSignatureCertificateRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate";
public static final String ooxmlDigitalSignatureNamespace = "http://schemas.openxmlformats.org/package/2006/digital-signature";
public static final String ooxmlDigitalSignatureOriginContentType = "application/vnd.openxmlformats-package.digital-signature-origin";
public static final String ooxmlDigitalSignatureOriginRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin";
public static final String ooxmlDigitalSignatureRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature";
public static final String ooxmlDigitalSignatureXMLSignatureContentType = "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml";
public static final String ooxmlDublinCoreNamespace = "http://purl.org/dc/elements/1.1/";
public static final String ooxmlDublinCorePrefix = "dc";
public static final String ooxmlDublinCoreTermsNamespace = "http://purl.org/dc/terms/";
public static final String ooxmlDublinCoreTermsPrefix = "dcterms";
public static final String ooxmlExcelAddInMacroEnabledContentType = "application/vnd.ms-excel.addin.macroEnabled.main+xml";
public static final String ooxmlExcelBinaryMacroEnabledContentType = "application/vnd.ms-excel.sheet.binary.macroEnabled.main";
public static final String ooxmlExcelMacroEnabledContentType = "application/vnd.ms-excel.sheet.macroEnabled.main+xml";
public static final String ooxmlExcelTemplateMacroEnabledContentType = "application/vnd.ms-excel.template.macroEnabled.main+xml";
public static final String ooxmlKeyEncryptorPasswordNamespace = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";
public static final byte ooxmlKeyEncryptorPasswordPrefix = (byte)112;
public static final String ooxmlMSOfficeExcelNamespace = "urn:schemas-microsoft-com:office:excel";
public static final String ooxmlMSOfficeNamespace = "urn:schemas-microsoft-com:office:office";
public static final String ooxmlMSOfficePowerpointNamespace = "urn:schemas-microsoft-com:office:powerpoint";
public static final String ooxmlMSOfficeSpreadSheetMLNamespace = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
public static final String ooxmlMSOfficeWordNamespace = "urn:schemas-microsoft-com:office:word";
public static final String ooxmlMSVMLNamespace = "urn:schemas-microsoft-com:vml";
public static final String ooxmlMarkupCompatibilityNamespace = "http://schemas.openxmlformats.org/markup-compatibility/2006";
public static final String ooxmlOfficeDigitalSignatureNamespace = "http://schemas.microsoft.com/office/2006/digsig";
public static final String ooxmlOfficeDocumentRelationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
public static final String ooxmlOfficeEncryptionNamespace = "http://schemas.microsoft.com/office/2006/encryption";
public static final String ooxmlOfficeRelationshipsNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
public static final String ooxmlPowerPointAddInMacroEnabledContentType = "application/vnd.ms-powerpoint.addin.macroEnabled.main+xml";
public static final String ooxmlPowerPointMacroEnabledContentType = "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml";
public static final String ooxmlPowerPointSlideshowMacroEnabledContentType = "application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml";
public static final String ooxmlPowerPointTemplateMacroEnabledContentType = "application/vnd.ms-powerpoint.template.macroEnabled.main+xml";
public static final String ooxmlPresentationMLContentType = "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml";
public static final String ooxmlPresentationMLSlideshowContentType = "application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml";
public static final String ooxmlPresentationMLTemplateContentType = "application/vnd.openxmlformats-officedocument.presentationml.template.main+xml";
public static final String ooxmlRelationshipsContentType = "application/vnd.openxmlformats-package.relationships+xml";
public static final String ooxmlRelationshipsNamespace = "http://schemas.openxmlformats.org/package/2006/relationships";
public static final String ooxmlSpreadsheetMLContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
public static final String ooxmlSpreadsheetMLTemplateContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml";
public static final String ooxmlSpreadsheetMLWorksheetContentType = "application/vnd.openxmlformatsofficedocument.spreadsheetml.worksheet+xml";
public static final String ooxmlThumbnailRelationshipType = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail";
/**
 * Null until internalInitialize builds it from the 2006 URI, with the 2005/06 URI listed as well;
 * internalFinalize releases it through SBUtils.freeAndNil.
 */
public static obnorix.XML.TElVersionURI ooxmlTransformRelationship;
public static final String ooxmlTransformRelationship_200506 = "http://schemas.openxmlformats.org/package/2005/06/RelationshipTransform";
public static final String ooxmlTransformRelationship_2006 = "http://schemas.openxmlformats.org/package/2006/RelationshipTransform";
/**
 * Points at the 2006 URI, the same value placed first when ooxmlTransformRelationship is built.
 */
public static final String ooxmlTransformRelationship_Latest = ooxmlTransformRelationship_2006;
public static final String ooxmlWordMacroEnabledContentType = "application/vnd.ms-word.document.macroEnabled.main+xml";
public static final String ooxmlWordTemplateMacroEnabledContentType = "application/vnd.ms-word.template.macroEnabledTemplate.main+xml";
public static final String ooxmlWordprocessingMLContentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
public static final String ooxmlWordprocessingMLTemplateContentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml";
public static final String oxJPEGImageContentType = "image/jpeg";
public static final String oxPNGImageContentType = "image/png";
public static final String oxTIFFImageContentType = "image/tiff";
public static final String oxpsDigitalSignatureDefinitionsRelationshipType = "http://schemas.microsoft.com/xps/2005/06/signature-definitions";
public static final String oxpsDiscardControlContentType = "application/vnd.ms-package.xps-discard-control+xml";
public static final String oxpsDiscardControlRelationshipType = "http://schemas.microsoft.com/xps/2005/06/discard-control";
public static final String oxpsDocumentStructureContentType = "application/vnd.ms-package.xpsdocumentstructure+xml";
public static final String oxpsDocumentStructureRelationshipType = "http://schemas.microsoft.com/xps/2005/06/documentstructure";
public static final String oxpsFixedDocumentContentType = "application/vnd.ms-package.xps-fixeddocument+xml";
public static final String oxpsFixedDocumentSequenceContentType = "application/vnd.ms-package.xpsfixeddocumentsequence+xml";
public static final String oxpsFixedPageContentType = "application/vnd.ms-package.xps-fixedpage+xml";
public static final String oxpsFontContentType = "application/vnd.ms-opentype";
public static final String oxpsICCProfileContentType = "application/vnd.ms-color.iccprofile";
/**
 * Built in internalInitialize with the 2005/06 URI first and the v1.0 URI as the alternative;
 * oxpsNamespace_Latest aliases the 2005/06 URI rather than oxpsNamespace_V1.
 */
public static obnorix.XML.TElVersionURI oxpsNamespace;
public static final String oxpsNamespace_200506 = "http://schemas.microsoft.com/xps/2005/06";
public static final String oxpsNamespace_Latest = oxpsNamespace_200506;
public static final String oxpsNamespace_V1 = "http://schemas.openxps.org/oxps/v1.0";
public static final String oxpsObfuscatedFontContentType = "application/vnd.ms-package.obfuscated-opentype";
public static final String oxpsPrintTicketContentType = "application/vnd.ms-printing.printticket+xml";
public static final String oxpsPrintTicketRelationshipType = "http://schemas.microsoft.com/xps/2005/06/printticket";
public static final String oxpsRequiredResourceRelationshipType = "http://schemas.microsoft.com/xps/2005/06/required-resource";
public static final String oxpsRestrictedFontRelationshipType = "http://schemas.microsoft.com/xps/2005/06/restricted-font";
public static final String oxpsSignatureDefinitionsContentType = "application/vnd.ms-package.xpssignaturedefinitions+xml";
/**
 * Built the same way as oxpsNamespace, from the 2005/06 signature-definitions URI and its v1.0
 * counterpart.
 */
public static obnorix.XML.TElVersionURI oxpsSignatureDefinitionsNamespace;
public static final String oxpsSignatureDefinitionsNamespace_200506 = "http://schemas.microsoft.com/xps/2005/06/signature-definitions";
public static final String oxpsSignatureDefinitionsNamespace_Latest = oxpsSignatureDefinitionsNamespace_200506;
public static final String oxpsSignatureDefinitionsNamespace_V1 = "http://schemas.openxps.org/oxps/v1.0/signature-definitions";
public static final String oxpsStartPartRelationshipType = "http://schemas.microsoft.com/xps/2005/06/fixedrepresentation";
public static final String oxpsStoryFragmentsContentType = "application/vnd.ms-package.xps-storyfragments+xml";
public static final String oxpsStoryFragmentsRelationshipType = "http://schemas.microsoft.com/xps/2005/06/storyfragments";

static {
    // Runs when the class is loaded, so the three TElVersionURI fields and the transform
    // registration exist before any static method here runs.
    initialize();
}

/**
 * Reverses encodeXMLNameSimple. Each "_x" followed by four hex digits and "_" becomes one UTF-16
 * unit, and "_x" with eight hex digits and "_" becomes two units, each taken from its own four
 * digits. Any other text, including an incomplete escape, is copied one character at a time. For
 * example "a_x0020_b" decodes to "a b", and "_xD83DDE00_" yields the units 0xD83D and 0xDE00 as a
 * surrogate pair. A null name gives an empty string.
 */
public static final String decodeXMLName(String name) {
    String result = "";
    String[] buf = new String[1];
    int pos = 1;
    while ((name == null ? 0 : name.length()) >= pos) {
        // The escape test needs at least seven characters from the '_' onward (name.length() >=
        // pos + 6, with pos 1-based), then '_', 'x' and four hex digits. A shorter tail, or a '_'
        // not followed by a complete escape, falls through to the literal copy.
        if ((name == null ? 0 : name.length()) >= pos + 6 && name.charAt(pos - 1) == '_' && name.charAt(pos) == 'x' && is_hexchar(name.charAt(pos + 1)) && is_hexchar(name.charAt(pos + 2)) && is_hexchar(name.charAt(pos + 3)) && is_hexchar(name.charAt(pos + 4))) {
            // "_xHHHH_" stands for one UTF-16 code unit
            if (name.charAt(pos + 5) == '_') {
                // The four hex digits are weighted by 12, 8, 4 and 0 bits: "0020" gives (0<<12) +
                // (0<<8) + (2<<4) + 0 = 32. The seven-character escape is then skipped with pos +=
                // 7.
                int ucs = IntMath.sumFour(SBMath.hexToDecDigit(name.charAt(pos + 1)) << 12, SBMath.hexToDecDigit(name.charAt(pos + 2)) << 8, SBMath.hexToDecDigit(name.charAt(pos + 3)) << 4, SBMath.hexToDecDigit(name.charAt(pos + 4)));
                buf[0] = result;
                ArrayHelper.concat(result, new String(new char[]{(char)(ucs)}), buf);
                result = buf[0];
                pos += 7;
                continue;
            }
            // "_xHHHHHHHH_" stands for two UTF-16 code units
            if (name.length() >= pos + 10 && is_hexchar(name.charAt(pos + 5)) && is_hexchar(name.charAt(pos + 6)) && is_hexchar(name.charAt(pos + 7)) && is_hexchar(name.charAt(pos + 8)) && name.charAt(pos + 9) == '_') {
                // The eight-digit form "_xHHHHLLLL_" spans eleven characters (length >= pos + 10).
                // The two four-digit groups are emitted as separate units rather than combined
                // into one code point, which matches how encodeXMLNameSimple writes a surrogate
                // pair.
                int ucs = IntMath.sumFour(SBMath.hexToDecDigit(name.charAt(pos + 1)) << 12, SBMath.hexToDecDigit(name.charAt(pos + 2)) << 8, SBMath.hexToDecDigit(name.charAt(pos + 3)) << 4, SBMath.hexToDecDigit(name.charAt(pos + 4)));
                buf[0] = result;
                ArrayHelper.concat(result, new String(new char[]{(char)(ucs)}), buf);
                result = buf[0];
                ucs = IntMath.sumFour(SBMath.hexToDecDigit(name.charAt(pos + 5)) << 12, SBMath.hexToDecDigit(name.charAt(pos + 6)) << 8, SBMath.hexToDecDigit(name.charAt(pos + 7)) << 4, SBMath.hexToDecDigit(name.charAt(pos + 8)));
                buf[0] = result;
                ArrayHelper.concat(result, new String(new char[]{(char)(ucs)}), buf);
                result = buf[0];
                pos += 11;
                continue;
            }
        }
        // No escape starts here, so the current character is appended unchanged and the walk moves
        // on by one.
        buf[0] = result;
        ArrayHelper.concat(result, new String(new char[]{(char)(name.charAt(pos - 1))}), buf);
        result = buf[0];
        pos++;
    }
    return result;
}
/**
 * Escapes a string into an XML-name-safe form. ASCII letters, digits and '-' pass through. Every
 * other UTF-16 unit, '_' included, becomes "_x" plus its code as four hex digits plus "_", so a
 * space becomes "_x0020_". Because '_' is always escaped, the output has no literal "_x" that
 * decodeXMLName could misread. A high surrogate directly followed by a low surrogate is written as
 * one eight-digit escape, and a lone surrogate gets a four-digit one. Null input gives an empty
 * string.
 */
public static final String encodeXMLNameSimple(String name) {
    String result = "";
    String[] buf = new String[1];
    int pos = 1;
    while ((name == null ? 0 : name.length()) >= pos) {
        char cc = name.charAt(pos - 1);
        if ((cc >= '0' && cc <= '9') || (cc >= 'A' && cc <= 'Z') || (cc >= 'a' && cc <= 'z') || cc == '-') {
            buf[0] = result;
            ArrayHelper.concat(result, new String(new char[]{(char)(cc)}), buf);
            result = buf[0];
        } else {
            buf[0] = result;
            ArrayHelper.concatAll(buf, new String[]{result, "_x", SBUtils.intToHex(cc, 4)});
            result = buf[0];
            // a surrogate pair goes into a single escape
            if (name.length() > pos) {
                // pos is moved onto the low surrogate here and past it by the loop's own
                // increment, so that unit is written only inside this escape.
                if (cc >= 0xD800 && cc <= 0xDBFF && name.charAt(pos) >= 0xDC00 && name.charAt(pos) <= 0xDFFF) {
                    pos++;
                    buf[0] = result;
                    ArrayHelper.concat(result, SBUtils.intToHex(name.charAt(pos - 1), 4), buf);
                    result = buf[0];
                }
            }
            buf[0] = result;
            ArrayHelper.concat(result, "_", buf);
            result = buf[0];
        }
        pos++;
    }
    return result;
}
/**
 * Maps an OpenDocument MIME type to TSBOpenOfficeDocumentType by exact, case-sensitive comparison
 * against the odf...MimeType constants. Any other string, including one with parameters or
 * different letter case, gives odtUnknown. mimeType must not be null, because equals is called on
 * it.
 */
public static final TSBOpenOfficeDocumentType getOpenDocumentTypeFromMimeType(String mimeType) {
    TSBOpenOfficeDocumentType result = TSBOpenOfficeDocumentType.odtUnknown;
    if (mimeType.equals(odfOpenDocumentTextMimeType)) {
        result = TSBOpenOfficeDocumentType.odtText;
    } else if (mimeType.equals(odfOpenDocumentTextTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtTextTemplate;
    } else if (mimeType.equals(odfOpenDocumentTextMasterMimeType)) {
        result = TSBOpenOfficeDocumentType.odtTextMaster;
    } else if (mimeType.equals(odfOpenDocumentTextWebMimeType)) {
        result = TSBOpenOfficeDocumentType.odtTextWeb;
    } else if (mimeType.equals(odfOpenDocumentSpreadsheetMimeType)) {
        result = TSBOpenOfficeDocumentType.odtSpreadsheet;
    } else if (mimeType.equals(odfOpenDocumentSpreadsheetTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtSpreadsheetTemplate;
    } else if (mimeType.equals(odfOpenDocumentDrawingMimeType)) {
        result = TSBOpenOfficeDocumentType.odtDrawing;
    } else if (mimeType.equals(odfOpenDocumentDrawingTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtDrawingTemplate;
    } else if (mimeType.equals(odfOpenDocumentPresentationMimeType)) {
        result = TSBOpenOfficeDocumentType.odtPresentation;
    } else if (mimeType.equals(odfOpenDocumentPresentationTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtPresentationTemplate;
    } else if (mimeType.equals(odfOpenDocumentChartMimeType)) {
        result = TSBOpenOfficeDocumentType.odtChart;
    } else if (mimeType.equals(odfOpenDocumentChartTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtChartTemplate;
    } else if (mimeType.equals(odfOpenDocumentImageMimeType)) {
        result = TSBOpenOfficeDocumentType.odtImage;
    } else if (mimeType.equals(odfOpenDocumentImageTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtImageTemplate;
    } else if (mimeType.equals(odfOpenDocumentFormulaMimeType)) {
        result = TSBOpenOfficeDocumentType.odtFormula;
    } else if (mimeType.equals(odfOpenDocumentFormulaTemplateMimeType)) {
        result = TSBOpenOfficeDocumentType.odtFormulaTemplate;
    } else if (mimeType.equals(odfOpenDocumentDatabaseMimeType)) {
        result = TSBOpenOfficeDocumentType.odtDatabase;
    }
    return result;
}
/**
 * Maps a main-part content type to TSBOfficeOpenXMLDocumentType. For documents, templates,
 * spreadsheets, spreadsheet templates, presentations, presentation templates and slideshows, the
 * plain and macro-enabled content types give the same value. Matching is exact and case-sensitive,
 * unmatched strings give xdtUnknown, and contentType must not be null.
 */
public static final TSBOfficeOpenXMLDocumentType getOpenXMLDocumentTypeFromContentType(String contentType) {
    TSBOfficeOpenXMLDocumentType result = TSBOfficeOpenXMLDocumentType.xdtUnknown;
    if ((contentType.equals(ooxmlWordprocessingMLContentType)) || (contentType.equals(ooxmlWordMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtDocument;
    } else if ((contentType.equals(ooxmlWordprocessingMLTemplateContentType)) || (contentType.equals(ooxmlWordTemplateMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtDocumentTemplate;
    } else if ((contentType.equals(ooxmlSpreadsheetMLContentType)) || (contentType.equals(ooxmlExcelMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheet;
    } else if ((contentType.equals(ooxmlSpreadsheetMLTemplateContentType)) || (contentType.equals(ooxmlExcelTemplateMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetTemplate;
    } else if (contentType.equals(ooxmlExcelBinaryMacroEnabledContentType)) {
        result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetBinary;
    } else if (contentType.equals(ooxmlExcelAddInMacroEnabledContentType)) {
        result = TSBOfficeOpenXMLDocumentType.xdtSpreadsheetAddIn;
    } else if ((contentType.equals(ooxmlPresentationMLContentType)) || (contentType.equals(ooxmlPowerPointMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtPresentation;
    } else if ((contentType.equals(ooxmlPresentationMLTemplateContentType)) || (contentType.equals(ooxmlPowerPointTemplateMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtPresentationTemplate;
    } else if ((contentType.equals(ooxmlPresentationMLSlideshowContentType)) || (contentType.equals(ooxmlPowerPointSlideshowMacroEnabledContentType))) {
        result = TSBOfficeOpenXMLDocumentType.xdtPresentationSlideshow;
    } else if (contentType.equals(ooxmlPowerPointAddInMacroEnabledContentType)) {
        result = TSBOfficeOpenXMLDocumentType.xdtPresentationAddIn;
    }
    return result;
}
/**
 * Tells whether name has the suffix form accepted by parseLogicalItemSuffixName: an optional '/',
 * then '[', a decimal number without leading zeros, and "].piece" or "].last.piece" in any letter
 * case. "[0].piece", "/[12].last.piece" and "[3].PIECE" pass, while "[01].piece" and "[x].piece"
 * fail. It returns false instead of throwing, so it can screen names before parsing.
 */
public static final boolean isLogicalItemSuffixName(String name) {
    boolean result = false;
    // The shortest accepted form, "[0].piece", is nine characters long, so shorter or null names
    // are rejected before any charAt call.
    boolean valid = name != null && name.length() >= 9;
    if (valid) {
        // pos is the 1-based position of the expected '['; a leading '/' moves it to 2.
        // name.charAt(pos) is then the character right after '['.
        int pos = (name.charAt(0) == '/') ? (1) + 1 : 1;
        if (name.charAt(pos - 1) != '[') {
            return result;
        }
        // A lone '0' is allowed, but only the closing text may follow it: "[00].piece" leaves
        // "0].piece" and fails the final check. A digit from 1 to 9 starts a run of further
        // digits, which the loop below consumes.
        if (name.charAt(pos) != '0') {
            if (name.charAt(pos) < '1' || name.charAt(pos) > '9') {
                return result;
            } else {
                pos += 2;
                while ((name == null ? 0 : name.length()) >= pos) {
                    if (name.charAt(pos - 1) < '0' || name.charAt(pos - 1) > '9') {
                        break;
                    }
                    pos++;
                }
            }
        } else {
            pos += 2;
        }
        // Whatever follows the number is lower-cased and must equal one of the two suffixes
        // exactly; pos is the 1-based position just after the last digit.
        String s = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringSubstring(name, pos));
        valid = (s.equals("].piece")) || (s.equals("].last.piece"));
        SBUtils.releaseString(new String[]{s});
    }
    result = valid;
    return result;
}
/**
 * Brings a part URI to a canonical form in two passes. The first pass copies characters into
 * segment: backslashes become '/', runs of separators collapse to one, '[', ']' and any character
 * that is not unreserved are percent-encoded, and escapes of unreserved characters are decoded.
 * The second pass splits on '/', drops "." pieces, applies ".." by blanking the nearest earlier
 * non-empty piece, strips one trailing dot from other pieces, and rejoins them with leading
 * slashes. For example "a\\b//./c/" gives "/a/b/c" and "/a/b/../c" gives "/a/c"; null or empty
 * input gives "/".
 */
public static final String normalizePartURI(String path) {
    String result = "";
    String[] segments = new String[0];
    String[] buf = new String[1];
    int slashCount = 0;
    String segment = "";
    int pos = 1;
    try {
        while ((path == null ? 0 : path.length()) >= pos) {
            char cc = path.charAt(pos - 1);
            switch (cc) {
                // '[' and ']' are written as '%' plus two hex digits of their code instead of
                // being kept.
                case '[':
                case ']':
                    buf[0] = segment;
                    ArrayHelper.concatAll(buf, new String[]{segment, "%", SBUtils.intToHex((cc), 2)});
                    segment = buf[0];
                    pos++;
                    break;
                case '%':
                    // A '%' with two hex digits after it (pos + 2 <= length, where pos is the
                    // position of the '%') is decoded. "%41" yields 'A', which is unreserved and
                    // stored as the plain letter, and a decoded '/' or '\\' is treated as a
                    // separator. Any other value, such as "%20", keeps its three original
                    // characters, digit case included. pos then skips all three.
                    if (pos + 2 <= path.length() && is_hexchar(path.charAt(pos)) && is_hexchar(path.charAt(pos + 1))) {
                        cc = (char)((SBMath.hexToDecDigit(path.charAt(pos)) << 4) + SBMath.hexToDecDigit(path.charAt(pos + 1)));
                        if (is_unreserved(cc)) {
                            buf[0] = segment;
                            ArrayHelper.concat(segment, new String(new char[]{(char)(cc)}), buf);
                            segment = buf[0];
                        } else if (cc == '/' || cc == '\\') {
                            if ((segment == null ? 0 : segment.length()) == 0 || segment.charAt((segment == null ? 0 : segment.length()) - 1) != '/') {
                                buf[0] = segment;
                                ArrayHelper.concat(segment, "/", buf);
                                segment = buf[0];
                                slashCount++;
                            }
                        } else {
                            // other escapes are kept as written
                            buf[0] = segment;
                            ArrayHelper.concatAll(buf, new String[]{segment, "%", new String(new char[]{(char)(path.charAt(pos))}), new String(new char[]{(char)(path.charAt(pos + 1))})});
                            segment = buf[0];
                        }
                        pos += 3;
                    } else {
                        // A '%' not followed by two hex digits is taken as a literal percent sign
                        // and written as "%25", so "%zz" becomes "%25zz".
                        buf[0] = segment;
                        ArrayHelper.concat(segment, "%25", buf);
                        segment = buf[0];
                        pos++;
                    }
                    break;
                case '\\':
                case '/':
                    // A separator is added only when segment does not already end in '/', so
                    // "a//b" and "a\\/b" both give "a/b". As a result, slashCount equals the
                    // number of '/' characters in segment.
                    if ((segment == null ? 0 : segment.length()) == 0 || segment.charAt((segment == null ? 0 : segment.length()) - 1) != '/') {
                        buf[0] = segment;
                        ArrayHelper.concat(segment, "/", buf);
                        segment = buf[0];
                        slashCount++;
                    }
                    pos++;
                    break;
                default:
                    // Unreserved ASCII characters are copied. Everything else, such as a space or
                    // ':', becomes '%' plus SBUtils.intToHex of its code with two digits.
                    if (is_unreserved(cc)) {
                        buf[0] = segment;
                        ArrayHelper.concat(segment, new String(new char[]{(char)(cc)}), buf);
                        segment = buf[0];
                    } else {
                        buf[0] = segment;
                        ArrayHelper.concatAll(buf, new String[]{segment, "%", SBUtils.intToHex((cc), 2)});
                        segment = buf[0];
                    }
                    pos++;
                    break;
            }
        }
        // Because slashCount equals the number of '/' in segment, slashCount + 1 slots hold every
        // piece the split below produces, so idx never runs past the end.
        String[] resized = new String[slashCount + 1];
        ArrayHelper.initStrings(resized, 0);
        segments = (String[]) ArrayHelper.resize(segments, resized, false, true);
        int idx = 0;
        pos = 1;
        int startpos = pos;
        // Each '/' closes the piece running from startpos up to it, so a leading '/' leaves an
        // empty first piece, which the join below skips.
        while ((segment == null ? 0 : segment.length()) >= pos) {
            if (segment.charAt(pos - 1) == '/') {
                segments[idx] = SBStrUtils.stringSubstring(segment, startpos, pos - startpos);
                idx++;
                startpos = pos + 1;
            }
            pos++;
        }
        // The text after the last '/' becomes the final piece; it is empty when segment ends with
        // '/'.
        segments[idx] = SBStrUtils.stringSubstring(segment, startpos);
        for (pos = 0; pos + 1 <= segments.length; pos++) {
            // Only pieces ending in '.' need work. A piece made only of dots is a dot segment, and
            // any other piece loses its final dot, one dot only, so "a.." becomes "a.".
            if (segments[pos] != null && segments[pos].length() > 0 && segments[pos].charAt((segments[pos] == null ? 0 : segments[pos].length()) - 1) == '.') {
                int d = 0;
                boolean dot = true;
                while ((segments[pos] == null ? 0 : segments[pos].length()) >= d + 1) {
                    if (segments[pos].charAt(d) != '.') {
                        segments[pos] = SBStrUtils.stringRemove(segments[pos], segments[pos] == null ? 0 : segments[pos].length(), 1);
                        dot = false;
                        break;
                    } else {
                        d++;
                    }
                }
                if (dot) {
                    // For ".." after index 0, the nearest earlier non-empty piece is blanked; the
                    // search stops at index 0 if none is found, so "/../a" still gives "/a". The
                    // ".." itself is blanked afterwards. Other all-dot pieces, such as "." or
                    // "...", are blanked without touching earlier ones.
                    if ((segments[pos] == null ? 0 : segments[pos].length()) == 2 && pos > 0) {
                        int relpos = pos - 1;
                        while (relpos > 0) {
                            if (!(segments[relpos] != null && segments[relpos].length() > 0)) {
                                relpos--;
                            } else {
                                break;
                            }
                        }
                        segments[relpos] = "";
                    }
                    segments[pos] = "";
                }
            }
        }
        // Rejoins the non-empty pieces, each prefixed by '/', so the result never contains "//" or
        // a trailing '/'.
        for (pos = 0; pos + 1 <= segments.length; pos++) {
            if (segments[pos] != null && segments[pos].length() > 0) {
                buf[0] = result;
                ArrayHelper.concatAll(buf, new String[]{result, "/", segments[pos]});
                result = buf[0];
            }
        }
        // When every piece was empty or removed, the root "/" is returned.
        if (result == null || result.length() == 0) {
            result = "/";
        }
    }
    finally {
        // Runs on every exit, including an exception from a helper call, releasing the working
        // array and string through SBUtils.
        SBUtils.releaseArray(new String[][]{segments});
        SBUtils.releaseString(new String[]{segment});
    }
    return result;
}
/**
 * Parses the same suffix form as isLogicalItemSuffixName. It returns the piece number and writes
 * into lastFlag whether the suffix was "].last.piece". Any mismatch raises EElOfficeXMLParseError
 * with code 734209 and the offending name. "/[12].piece" returns 12 with lastFlag false, and
 * "[7].Last.Piece" returns 7 with lastFlag true.
 */
public static final int parseLogicalItemSuffixName(String name, TSBBoolean lastFlag) {
    int result = 0;
    // lastFlag is cleared first by copying false into the caller's object, so it reads false
    // whenever an exception is thrown.
    TSBBoolean.assign(false).fpcDeepCopy(lastFlag);
    boolean valid = name != null && name.length() >= 9;
    if (!valid) {
        throw new obnorix.Office.EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", name);
    }
    int pos = (name.charAt(0) == '/') ? (1) + 1 : 1;
    if (name.charAt(pos - 1) != '[') {
        throw new obnorix.Office.EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", name);
    }
    if (name.charAt(pos) != '0') {
        if (name.charAt(pos) < '1' || name.charAt(pos) > '9') {
            throw new obnorix.Office.EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", name);
        } else {
            // Digits accumulate left to right: for "[12]" the result starts at 1, becomes 1 * 10 +
            // 2 = 12, and the loop stops at ']'.
            result = name.charAt(pos) - '0';
            pos += 2;
            while ((name == null ? 0 : name.length()) >= pos) {
                if (name.charAt(pos - 1) < '0' || name.charAt(pos - 1) > '9') {
                    break;
                }
                result = result * 10 + name.charAt(pos - 1) - '0';
                pos++;
            }
        }
    } else {
        result = 0;
        pos += 2;
    }
    String s = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringSubstring(name, pos));
    // Each branch releases the lowered copy s before returning or throwing.
    if (s.equals("].last.piece")) {
        TSBBoolean.assign(true).fpcDeepCopy(lastFlag);
        SBUtils.releaseString(new String[]{s});
    } else if (s.equals("].piece")) {
        SBUtils.releaseString(new String[]{s});
    } else {
        SBUtils.releaseString(new String[]{s});
        throw new obnorix.Office.EElOfficeXMLParseError(734209, "Invalid suffix name for a logical item (%s)", name);
    }
    return result;
}
private static final void finalizeCore() {
    internalFinalize();
}
/**
 * Uses String.compareToIgnoreCase, so part names that differ only in letter case compare as 0;
 * content1 must not be null.
 */
public static final int comparePartIRI(String content1, String content2) {
    return content1.compareToIgnoreCase(content2);
}
/**
 * Same case-insensitive ordering as comparePartIRI; getRelativePartURI uses it to match a base
 * folder prefix.
 */
public static final int comparePartURI(String content1, String content2) {
    return content1.compareToIgnoreCase(content2);
}
/**
 * IRI-to-URI conversion is left to SBXMLUtils; normalizePartIRI calls this, then normalizePartURI,
 * then convertPartURIToIRI.
 */
public static final String convertPartIRIToURI(String unicodeURI) {
    return SBXMLUtils.convertIRIToURI(unicodeURI);
}
public static final String convertPartURIToIRI(String uri) {
    return SBXMLUtils.convertURIToIRI(uri);
}
/**
 * Builds a logical item suffix for maxNumber. With isAbsolute false the text starts with "/", and
 * with true it does not; then come "[", the number and "]", followed by ".piece" or ".last.piece".
 * For example (5, true, false) gives "/[5].last.piece". Both forms, with and without the slash,
 * are accepted by isLogicalItemSuffixName and parseLogicalItemSuffixName.
 */
public static final String formatLogicalItemSuffixName(int maxNumber, boolean useLastMarker, boolean isAbsolute) {
    String result;
    String[] buf = new String[1];
    String prefix = (!isAbsolute) ? ("/") : ("");
    buf[0] = prefix;
    ArrayHelper.concatAll(buf, new String[]{prefix, "[", SBStrUtils.intToStr(maxNumber)});
    result = buf[0];
    if (!useLastMarker) {
        buf[0] = result;
        ArrayHelper.concat(result, "].piece", buf);
        result = buf[0];
    } else {
        buf[0] = result;
        ArrayHelper.concat(result, "].last.piece", buf);
        result = buf[0];
    }
    return result;
}
/**
 * Tries "idRel1", "idRel2" and so on, returning the first id for which
 * relationships.getRelationshipById returns null. relationships must not be null.
 */
public static final String generateUniqueIdForRelationship(obnorix.Office.TElOfficeOpenXMLRelationships relationships) {
    String result = "";
    String[] buf = new String[1];
    int idnum = 1;

    while (true) {
        buf[0] = "";
        ArrayHelper.concat("idRel", SBStrUtils.intToStr(idnum), buf);
        result = buf[0];
        if (relationships.getRelationshipById(result) == null) {
            buf[0] = "idRel";
            ArrayHelper.concat("idRel", SBStrUtils.intToStr(idnum), buf);
            result = buf[0];
            break;
        }
        idnum++;
    }
    return result;
}
/**
 * Reads the attribute in the manifest namespace first. When that is null or empty, it falls back
 * to getAttribStrings with the bare name.
 */
public static final String getManifestAttribute(obnorix.XML.TElXMLDOMElement xml, String name) {
    String result = xml.getAttributeNS(odfManifestNamespace, name);
    if (result == null || result.length() == 0) {
        result = xml.getAttribStrings(name);
    }
    return result;
}
/**
 * Returns the text after the last '.' of the final path segment, found by scanning backward from
 * the end and stopping at a '/' or at the first character. "/word/document.xml" gives "xml",
 * "/a.b/c" gives "" because the '/' is reached first, "/x." gives "", and null gives "".
 */
public static final String getPartURIExtension(String path) {
    String result = "";
    int pos = path == null ? 0 : path.length();
    if (pos >= 1) {
        pos++;
        while (true) {
            int lastpos = pos - 1;
            // pos - 2 is the 0-based index of the character being tested and lastpos is its
            // 1-based position, so stringSubstring(path, pos) starts just after the dot.
            if (path.charAt(pos - 2) == '.') {
                result = SBStrUtils.stringSubstring(path, pos);
                break;
            } else if (path.charAt(pos - 2) == '/' || lastpos <= 1) {
                break;
            }
            pos = lastpos;
        }
    }
    return result;
}
/**
 * Returns the text after the last '/': "/word/document.xml" gives "document.xml". A path with no
 * '/' is returned whole.
 */
public static final String getPartURIName(String path) {
    int pos = partURILastSeparatorPosition(path);
    String result = pos >= 1 ? SBStrUtils.stringSubstring(path, pos + 1) : path;
    return result;
}
/**
 * Returns everything before the last '/'. "/word/document.xml" gives "/word", and "/a.xml" gives
 * "" because its only '/' is at position 1; a path with no '/' also gives "". getRelativePartURI
 * relies on the "" case to end its upward walk.
 */
public static final String getPartURIPath(String path) {
    int pos = partURILastSeparatorPosition(path);
    String result = pos >= 1 ? SBStrUtils.stringSubstring(path, 1, pos - 1) : "";
    return result;
}
/**
 * Returns the text after the first '?', or "" when there is none or path is null; "/a?x=1" gives
 * "x=1".
 */
public static final String getPartURIQueryComponent(String path) {
    String result = "";
    int pos = 1;
    int len = path == null ? 0 : path.length();
    if (len >= pos) {
        do {
            if (path.charAt(pos - 1) == '?') {
                pos++;
                result = SBStrUtils.stringSubstring(path, pos);
                break;
            }
            pos++;
        } while (len >= pos);
    }
    return result;
}
/**
 * Builds the relationships part name as folder + "/_rels/" + part name + ".rels".
 * "/word/document.xml" maps to "/word/_rels/document.xml.rels", and the root "/" maps to
 * "/_rels/.rels".
 */
public static final String getRelationshipURI(String partURI) {
    String result;
    String[] buf = new String[1];
    buf[0] = "";
    ArrayHelper.concatAll(buf, new String[]{getPartURIPath(partURI), "/_rels/", getPartURIName(partURI), ".rels"});
    result = buf[0];
    return result;
}
/**
 * Expresses partURI relative to the folder basePartURI. After one trailing '/' is removed from the
 * base, the method checks whether partURI begins with base + "/", ignoring case, and if so returns
 * the rest. Otherwise it moves the base up one level and adds "../". With partURI
 * "/word/media/image1.png", base "/word" gives "media/image1.png", base "/word/theme" gives
 * "../media/image1.png", and base "/customXml" gives "../word/media/image1.png". An empty base
 * returns partURI without its leading '/'.
 */
public static final String getRelativePartURI(String partURI, String basePartURI) {
    String result = "";
    String[] buf = new String[1];
    try {
        if (basePartURI != null && basePartURI.length() > 0 && basePartURI.charAt((basePartURI == null ? 0 : basePartURI.length()) - 1) == '/') {
            basePartURI = SBStrUtils.stringRemove(basePartURI, basePartURI.length(), 1);
        }
        while (basePartURI != null && basePartURI.length() > 0) {
            // The length test keeps the prefix comparison within partURI; a base at least as long
            // as the part cannot be its folder.
            if ((basePartURI == null ? 0 : basePartURI.length()) < (partURI == null ? 0 : partURI.length())) {
                String substr = SBStrUtils.stringSubstring(partURI, 1, (basePartURI == null ? 0 : basePartURI.length()) + 1);
                buf[0] = "";
                ArrayHelper.concat(basePartURI, "/", buf);
                if (comparePartURI(substr, buf[0]) == 0) {
                    buf[0] = result;
                    ArrayHelper.concat(result, SBStrUtils.stringSubstring(partURI, (basePartURI == null ? 0 : basePartURI.length()) + 2), buf);
                    result = buf[0];
                    return result;
                }
            }
            // getPartURIPath drops the last segment of the base; for a one-segment base such as
            // "/word" it returns "", which ends the loop.
            basePartURI = getPartURIPath(basePartURI);
            buf[0] = result;
            ArrayHelper.concat(result, "../", buf);
            result = buf[0];
        }
        // Once the base is used up, the result has climbed to the root, so the full part path is
        // appended without its leading '/'.
        if (partURI != null && partURI.length() > 0 && partURI.charAt(0) == '/') {
            partURI = SBStrUtils.stringSubstring(partURI, 2);
        }
        buf[0] = result;
        ArrayHelper.concat(result, partURI, buf);
        result = buf[0];
    }
    finally {
        SBUtils.releaseString(new String[]{partURI});
    }
    return result;
}
/**
 * Looks up key in a query string of key=value pairs separated by '&'. The key matches only as
 * "key=" at the very start or as "&key=" elsewhere, so key "b" is not found in "ab=1". The value
 * runs to the next '&' or to the end. For "a=1&b=22&c=3" with key "b", "&b=" is found at position
 * 4, so the value starts at 4 + 3 = 7 and stops at the '&' at 9, giving "22". A missing key yields
 * "".
 */
public static final String getValueFromQueryComponent(String targetQuery, String key) {
    int pos;
    int startpos;
    int endpos;
    String result = "";
    String[] buf = new String[1];
    buf[0] = "";
    ArrayHelper.concat(key, "=", buf);
    String actualKey = buf[0];
    try {
        if (!SBStrUtils.stringStartsWith(targetQuery, actualKey)) {
            buf[0] = actualKey;
            ArrayHelper.concat("&", actualKey, buf);
            actualKey = buf[0];
            pos = SBStrUtils.stringIndexOf(targetQuery, actualKey);
        } else {
            pos = 1;
        }
        if (pos >= 1) {
            startpos = pos + (actualKey == null ? 0 : actualKey.length());
            endpos = startpos;
            // endpos advances while it stays inside the string and the character is not '&', so
            // the value excludes the separator; "b=&c=3" with key "b" gives "".
            while (((targetQuery == null ? 0 : targetQuery.length()) >= endpos) && (targetQuery.charAt(endpos - 1) != '&')) {
                endpos++;
            }
            result = SBStrUtils.stringSubstring(targetQuery, startpos, endpos - startpos);
        }
    }
    finally {
        SBUtils.releaseString(new String[]{actualKey});
    }
    return result;
}
/**
 * Called by the static initializer; the Initialized check makes repeated calls do nothing.
 */
public static final void initialize() {
    if(!Initialized) {
        Initialized = true;
        internalInitialize();
    }
}
/**
 * Releases the three TElVersionURI objects in the reverse order of their creation. Each one goes
 * through a one-element holder so SBUtils.freeAndNil can replace the reference, and holder[0] is
 * then copied back into the field.
 */
public static final void internalFinalize() {
    {
        Object[] holder = {oxpsSignatureDefinitionsNamespace};
        SBUtils.freeAndNil(holder);
        oxpsSignatureDefinitionsNamespace = (obnorix.XML.TElVersionURI)holder[0];
    }
    {
        Object[] holder = {oxpsNamespace};
        SBUtils.freeAndNil(holder);
        oxpsNamespace = (obnorix.XML.TElVersionURI)holder[0];
    }
    {
        Object[] holder = {ooxmlTransformRelationship};
        SBUtils.freeAndNil(holder);
        ooxmlTransformRelationship = (obnorix.XML.TElVersionURI)holder[0];
    }
}
/**
 * Creates the three versioned URI objects, each from its preferred URI given twice and an array
 * that lists that URI first and its alternative second. It then registers
 * TElOfficeOpenXMLRelationshipTransform with SBXMLTransform. Calling it directly again replaces
 * the fields and calls registerTransformClass again.
 */
public static final void internalInitialize() {
    ooxmlTransformRelationship = new obnorix.XML.TElVersionURI(ooxmlTransformRelationship_2006, ooxmlTransformRelationship_2006,
        new String[]{ooxmlTransformRelationship_2006, ooxmlTransformRelationship_200506});
    oxpsNamespace = new obnorix.XML.TElVersionURI(oxpsNamespace_200506, oxpsNamespace_200506,
        new String[]{oxpsNamespace_200506, oxpsNamespace_V1});
    oxpsSignatureDefinitionsNamespace = new obnorix.XML.TElVersionURI(oxpsSignatureDefinitionsNamespace_200506,
        oxpsSignatureDefinitionsNamespace_200506,
        new String[]{oxpsSignatureDefinitionsNamespace_200506, oxpsSignatureDefinitionsNamespace_V1});
    obnorix.XML.Security.SBXMLTransform.registerTransformClass(obnorix.Office.TElOfficeOpenXMLRelationshipTransform.class);
}
/**
 * Checks a part name given as an IRI: it must start with '/', must not end with '/', and may
 * contain no empty segment and no segment ending in '.'. Non-ASCII code points must satisfy
 * is_ucschar and ASCII ones is_pchar. Each '%' must be followed by two hex digits whose value is
 * neither '/' nor '\\', and is unreserved below 0x80 or a ucschar above. "/word/document.xml"
 * passes, while "/word//a", "/a./b" and "/a%2Fb" fail.
 */
public static final boolean isValidPartIRI(String path) {
    TSBInteger idx = new TSBInteger();
    boolean valid = path != null && path.length() > 0 && path.charAt(0) == '/' && path.charAt(path.length() - 1) != '/';
    boolean last = true;
    boolean dot = false;
    int pctremain = 0;
    int pctvalue = 0;
    // idx starts at 2 because the leading '/' was already checked, and last starts true as if a
    // separator had just been passed; utf16ToUCS advances idx itself, by one or two units per code
    // point.
    TSBInteger.assign(2).fpcDeepCopy(idx);
    while (valid && TSBInteger.lower_or_equal(idx, path == null ? 0 : path.length())) {
        int ucs = SBStrUtils.utf16ToUCS(path, idx);
        if (pctremain > 0) {
            if ((ucs >= 0) && (ucs < 0x80) && is_hexchar((char)(ucs))) {
                pctvalue = (pctvalue << 4) +
                           SBMath.hexToDecDigit((char)(ucs));
            } else {
                valid = false;
            }
            pctremain--;
            if (valid && pctremain == 0) {
                if (!(pctvalue == '/' || pctvalue == '\\') && (pctvalue >= 0x80 ? is_ucschar(pctvalue) : is_unreserved((char)(pctvalue)))) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
        } else {
            // A negative value from utf16ToUCS fails is_ucschar, so it makes the path invalid.
            if ((ucs < 0) || (ucs >= 0x80)) {
                valid = is_ucschar(ucs);
                last = false;
                dot = false;
            } else if ((char)(ucs) == '%') {
                pctremain = 2;
                pctvalue = 0;
                last = false;
                dot = false;
            } else if ((char)(ucs) == '/') {
                // A '/' right after another '/' (last) or after a '.' (dot) would close an empty
                // segment or one ending in '.', so either case is invalid.
                valid = !last && !dot;
                last = true;
                dot = false;
            } else if ((char)(ucs) == '.') {
                dot = true;
                last = false;
            } else {
                valid = is_pchar((char)(ucs));
                last = false;
                dot = false;
            }
        }
    }
    // Applies the segment rule to the final segment, so a name ending in '.', such as "/a.", is
    // rejected.
    if (valid && (last || dot)) {
        valid = false;
    }
    return valid;
}
/**
 * Makes the same checks as isValidPartIRI, but over raw UTF-16 units. Any unit at or above 0x80 is
 * invalid, so non-ASCII text must be percent-encoded, and a decoded escape of 0x80 or more is
 * accepted without a further range check. "/a%41" passes because the value is unreserved,
 * "/a%C3%A9" passes, and "/a b" fails because a space is not a pchar.
 */
public static final boolean isValidPartURI(String path) {
    boolean valid = path != null && path.length() > 0 && path.charAt(0) == '/' && path.charAt(path.length() - 1) != '/';
    boolean last = true;
    boolean dot = false;
    int pctremain = 0;
    int pctvalue = 0;
    int idx = 2;
    char cc;
    while (valid && (path == null ? 0 : path.length()) >= idx) {
        cc = path.charAt(idx - 1);
        idx++;
        if (pctremain > 0) {
            if (cc < 0x80 && is_hexchar(cc)) {
                pctvalue = (pctvalue << 4) + SBMath.hexToDecDigit(cc);
            } else {
                valid = false;
            }
            pctremain--;
            if (valid && pctremain == 0) {
                if (!(pctvalue == '/' || pctvalue=='\\')) {
                    valid = ((pctvalue >= 0x80) || is_unreserved(((char)(pctvalue))));
                } else {
                    valid = false;
                }
            }
        } else if (cc >= 0x80) {
            valid = false;
        } else {
            switch (cc) {
                case '%':
                    pctremain = 2;
                    pctvalue = 0;
                    last = false;
                    dot = false;
                    break;
                case '/':
                    valid = !last && !dot;
                    last = true;
                    dot = false;
                    break;
                case '.':
                    dot = true;
                    last = false;
                    break;
                default:
                    valid = is_pchar(cc);
                    last = false;
                    dot = false;
            }
        }
    }
    if (valid && (last || dot)) {
        valid = false;
    }
    return valid;
}
/**
 * Accepts ASCII hex digits in either case; every SBMath.hexToDecDigit call in this class is
 * preceded by this test.
 */
public static final boolean is_hexchar(char cc) {
    return (cc >= '0' && cc <= '9') ||
           (cc >= 'A' && cc <= 'F') ||
           (cc >= 'a' && cc <= 'f');
}
/**
 * A path character is unreserved, a sub-delimiter, ':' or '@'; the validators handle '%', '/' and
 * '.' before this test is reached.
 */
public static final boolean is_pchar(char cc) {
    return is_unreserved(cc) || is_sub_delims(cc) || cc == ':' ||
           cc == '@';
}
/**
 * The range from '&' to ',' covers & ' ( ) * + and , in ASCII order.
 */
public static final boolean is_sub_delims(char cc) {
    return cc == '!' || cc == '$' || (cc >= '&' && cc <= ',') ||
           cc == ';' || cc == '=';
}
/**
 * Accepts code points in the listed ranges. Values below 0xA0, 0xD800 to 0xF8FF, 0xFDD0 to 0xFDEF,
 * 0xFFF0 to 0xFFFF, the final 0xFFFE and 0xFFFF of each higher plane, 0xE0000 to 0xE0FFF, anything
 * above 0xEFFFD and negative input all return false.
 */
public static final boolean is_ucschar(int ccidx) {
    boolean result = ccidx >= 0xA0 && (
                         (ccidx >= 0xA0 && ccidx <= 0xD7FF) ||
                         (ccidx >= 0xF900 && ccidx <= 0xFDCF) ||
                         (ccidx >= 0xFDF0 && ccidx <= 0xFFEF) ||
                         (ccidx >= 0x10000 && ccidx <= 0x1FFFD) ||
                         (ccidx >= 0x20000 && ccidx <= 0x2FFFD) ||
                         (ccidx >= 0x30000 && ccidx <= 0x3FFFD) ||
                         (ccidx >= 0x40000 && ccidx <= 0x4FFFD) ||
                         (ccidx >= 0x50000 && ccidx <= 0x5FFFD) ||
                         (ccidx >= 0x60000 && ccidx <= 0x6FFFD) ||
                         (ccidx >= 0x70000 && ccidx <= 0x7FFFD) ||
                         (ccidx >= 0x80000 && ccidx <= 0x8FFFD) ||
                         (ccidx >= 0x90000 && ccidx <= 0x9FFFD) ||
                         (ccidx >= 0xA0000 && ccidx <= 0xAFFFD) ||
                         (ccidx >= 0xB0000 && ccidx <= 0xBFFFD) ||
                         (ccidx >= 0xC0000 && ccidx <= 0xCFFFD) ||
                         (ccidx >= 0xD0000 && ccidx <= 0xDFFFD) ||
                         (ccidx >= 0xE1000 && ccidx <= 0xEFFFD)
                     );
    return result;
}
/**
 * ASCII letters, digits and '-', '.', '_', '~'; normalizePartURI keeps these literally and decodes
 * escapes of them.
 */
public static final boolean is_unreserved(char cc) {
    return cc == '-' || cc == '.' ||
           (cc >= '0' && cc <= '9') ||
           (cc >= 'A' && cc <= 'Z') ||
           (cc >= 'a' && cc <= 'z') ||
           cc == '_' || cc == '~';
}
/**
 * Converts to URI form, normalizes, and converts back, so IRI input follows the same separator and
 * dot-segment rules as normalizePartURI.
 */
public static final String normalizePartIRI(String path) {
    return convertPartURIToIRI(normalizePartURI(convertPartIRIToURI(path)));
}
/**
 * Returns the 1-based position of the last '/', or 0 when there is none or path is null;
 * "/word/document.xml" gives 6. getPartURIName and getPartURIPath treat 0 as having no folder.
 */
public static final int partURILastSeparatorPosition(String path) {
    int result = 0;
    int pos = path == null ? 0 : path.length();
    if (pos >= 1) {
        pos++;
        while (true) {
            int lastpos = pos - 1;
            if (path.charAt(pos - 2) == '/') {
                result = lastpos;
                break;
            } else if (lastpos <= 1) {
                break;
            }
            pos = lastpos;
        }
    }
    return result;
}
/**
 * Returns path up to but not including the first '?', or the whole path when it has none; "/a?x"
 * gives "/a", and null gives "".
 */
public static final String removePartIRIQueryComponent(String path) {
    String result = "";
    int pos = 1;
    int len = path == null ? 0 : path.length();
    if (len >= pos) {
        result = path;
        do {
            if (path.charAt(pos - 1) == '?') {
                result = SBStrUtils.stringSubstring(path, 1, pos - 1);
                break;
            }
            pos++;
        } while (len >= pos);
    }
    return result;
}
/**
 * Drops the last '.' and what follows it within the final segment, scanning backward and stopping
 * at a '/' or at the first character. "/a/b.xml" gives "/a/b", "x.tar.gz" gives "x.tar", and
 * "/a.b/c" is unchanged.
 */
public static final String removePartURIExtension(String path) {
    String result;
    result = path;
    int pos = result == null ? 0 : result.length();
    if (pos >= 1) {
        pos++;
        while (true) {
            int lastpos = pos - 1;
            // pos is moved down to the 0-based index of the tested character, so
            // stringSubstring(result, 1, pos) keeps exactly the characters before the dot.
            pos -= 2;
            if (result.charAt(pos) == '.') {
                result = SBStrUtils.stringSubstring(result, 1, pos);
                break;
            } else if (result.charAt(pos) == '/' || lastpos <= 1) {
                break;
            }
            pos = lastpos;
        }
    }
    return result;
}
/**
 * Same as removePartIRIQueryComponent: the text before the first '?', the whole path when there is
 * none, and "" for null.
 */
public static final String removePartURIQueryComponent(String path) {
    String result = "";
    int pos = 1;
    int len = path == null ? 0 : path.length();
    if (len >= pos) {
        result = path;
        do {
            if (path.charAt(pos - 1) == '?') {
                result = SBStrUtils.stringSubstring(path, 1, pos - 1);
                break;
            }
            pos++;
        } while (len >= pos);
    }
    return result;
}
/**
 * Resolves relativePartIRI against partIRI, which is taken as a folder even when it names a part.
 * A reference not starting with '/' is appended after a single '/', and the whole is then
 * normalized with normalizePartIRI, so "/word" with "media/a.png" gives "/word/media/a.png". A
 * reference starting with '/', or an empty partIRI, is only normalized.
 */
public static final String resolveRelativePartIRI(String partIRI, String relativePartIRI) {
    String result;
    String[] buf = new String[1];
    result = relativePartIRI;
    if (result != null && result.length() > 0 && partIRI != null && partIRI.length() > 0) {
        if (result.charAt(0) != '/') {
            if (partIRI.charAt((partIRI == null ? 0 : partIRI.length()) - 1) != '/') {
                buf[0] = "";
                ArrayHelper.concatAll(buf, new String[]{partIRI, "/", result});
                result = buf[0];
            } else {
                buf[0] = "";
                ArrayHelper.concat(partIRI, result, buf);
                result = buf[0];
            }
        }
    }
    result = normalizePartIRI(result);
    return result;
}
/**
 * Resolves the same way for URIs, ending in normalizePartURI. "/word" with "../media/a.png" joins
 * to "/word/../media/a.png", where ".." cancels "word", giving "/media/a.png". A null or empty
 * reference normalizes to "/".
 */
public static final String resolveRelativePartURI(String partURI, String relativePartURI) {
    String result;
    String[] buf = new String[1];
    result = relativePartURI;
    if (result != null && result.length() > 0 && partURI != null && partURI.length() > 0) {
        if (result.charAt(0) != '/') {
            if (partURI.charAt((partURI == null ? 0 : partURI.length()) - 1) != '/') {
                buf[0] = "";
                ArrayHelper.concatAll(buf, new String[]{partURI, "/", result});
                result = buf[0];
            } else {
                buf[0] = "";
                ArrayHelper.concat(partURI, result, buf);
                result = buf[0];
            }
        }
    }
    result = normalizePartURI(result);
    return result;
}
/**
 * Orders two strings by UTF-16 unit values and returns exactly -1, 0 or 1. The first differing
 * unit decides; otherwise the shorter string is less, and null counts as empty. Unlike
 * comparePartURI it is case-sensitive, so "B" sorts before "a" (0x42 < 0x61) and "ab" before
 * "abc".
 */
public static final int wideCompareStrOrdinal(String str1, String str2) {
    int result = 0;
    int pos = 1;
    while ((str1 == null ? 0 : str1.length()) >= pos && (str2 == null ? 0 : str2.length()) >= pos) {
        if (str1.charAt(pos - 1) > str2.charAt(pos - 1)) {
            result = 1;
            return result;
        }
        if (str1.charAt(pos - 1) < str2.charAt(pos - 1)) {
            result = -1;
            return result;
        }
        pos++;
    }
    if ((str1 == null ? 0 : str1.length()) > (str2 == null ? 0 : str2.length())) {
        result = 1;
    } else if ((str1 == null ? 0 : str1.length()) < (str2 == null ? 0 : str2.length())) {
        result = -1;
    } else {
        result = 0;
    }
    return result;
}
}
