/*
 * Static helpers that read facts from an office document wrapper as strings or small integer
 * codes. getProperty answers named queries about OpenXML signature lines, optionally addressed by
 * index. getDocumentTypeName names the document kind from whichever inner document is present.
 * documentFormatCode and validationStatusCode map library enum values to integers. No state is
 * shared; each call reads only its arguments.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Office.SBOffice;
import obnorix.Office.TElOfficeDocument;
import obnorix.Office.TElOfficeOpenXMLSignatureLine;
import obnorix.Office.TSBOfficeBinarySignatureValidationStatus;
import obnorix.Office.TSBOfficeDocumentFormat;

public abstract class OfficeDocs {
  /**
   * A null document, or one with no OpenXML part, yields "0" for SignatureLineCount and an empty
   * string for every other name.
   */
  public static String getProperty(TElOfficeDocument msoDoc, String propName) {
    int index = 0;
    long result = 0;
    String part1 = null;
    String tmpS = null;
    try {
      if (SBStrUtils.stringEquals(propName, ("SignatureLineCount"), true)) {
        if (msoDoc == null || msoDoc.getOpenXMLDocument() == null) {
          result = 0;
        }
        else {
          result = msoDoc.getOpenXMLDocument().getSignatureLineCount();
        }
        tmpS = Long.toString(result);
      }
      else {
        if (msoDoc == null || msoDoc.getOpenXMLDocument() == null) {
          return ("");
        }
        part1 = null;
        // When ValueUtils.hasBrackets accepts the name, stripBrackets supplies the base name and
        // parseBracketIndex the line index; otherwise the whole name is used with index 0.
        if (ValueUtils.hasBrackets(propName)) {
          part1 = ValueUtils.stripBrackets(propName);
          index = ValueUtils.parseBracketIndex(propName);
        }
        else {
          part1 = propName;
          index = 0;
        }
        // The index must run from 0 to count minus one; with two signature lines, 0 and 1 pass and
        // 2 reports error 0x100004.
        if (index < 0 || index >= msoDoc.getOpenXMLDocument().getSignatureLineCount()) {
          ValueUtils.throwHexError(0x100004, ("Property index out of bound"));
          return ("");
        }
        TElOfficeOpenXMLSignatureLine signatureLine = msoDoc.getOpenXMLDocument().getSignatureLine(index);
        if (SBStrUtils.stringEquals(part1, ("SignatureLineAllowComments"), true)) {
          if (signatureLine.getAllowComments()) {
            tmpS = ("True");
          }
          else {
            tmpS = ("False");
          }
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineAdditionalSignatureInfo"), true)) {
          tmpS = signatureLine.getAdditionalSignatureInfo();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineID"), true)) {
          tmpS = signatureLine.getID();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineImageData"), true)) {
          byte[] imageData = signatureLine.getImageData();
          // A null image is passed with length 0, so reading its length never touches null.
          tmpS = ValueUtils.toHex(imageData, imageData != null ? imageData.length : 0);
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSignatureProviderId"), true)) {
          tmpS = signatureLine.getSignatureProviderId();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSignatureProviderUrl"), true)) {
          tmpS = signatureLine.getSignatureProviderUrl();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineShowSignDate"), true)) {
          if (signatureLine.getShowSignDate()) {
            tmpS = ("True");
          }
          else {
            tmpS = ("False");
          }
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSigningInstructions"), true)) {
          tmpS = signatureLine.getSigningInstructions();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSuggestedSigner"), true)) {
          tmpS = signatureLine.getSuggestedSigner();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSuggestedSigner2"), true)) {
          tmpS = signatureLine.getSuggestedSigner2();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSuggestedSignerEmail"), true)) {
          tmpS = signatureLine.getSuggestedSignerEmail();
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSigned"), true)) {
          // A line counts as signed when a signature handler is attached to it.
          if (signatureLine.getSignatureHandler() == null) {
            tmpS = ("False");
          }
          else {
            tmpS = ("True");
          }
        }
        else if (SBStrUtils.stringEquals(part1, ("SignatureLineSignatureIndex"), true)) {
          // Finds where the line's handler sits in the document's handler list, comparing by
          // reference. The result stays -1 when the line is unsigned or its handler is not in the
          // list. For example, if it is the second handler listed, the result is "1".
          result = -1;
          if (signatureLine.getSignatureHandler() != null) {
            for (int i = 0, count = msoDoc.getOpenXMLDocument().getSignatureHandlerCount(); (i < count); i++) {
              if (msoDoc.getOpenXMLDocument().getSignatureHandlers(i) == signatureLine.getSignatureHandler()) {
                result = i;
                break;
              }
            }
          }
          tmpS = Long.toString(result);
        }
        else {
          // Reached for any name not matched above, including an indexed name whose base name is
          // unknown.
          ValueUtils.throwError(propName != null ? "Unknown config property name: ".concat(propName) : "Unknown config property name: ");
          return ("");
        }
      }
    }
    catch (OperationException operationException) {
      throw operationException;
    }
    catch (Exception e) {
      CodeUtils.throwError(0x100004, ("Invalid value"), e);
      return ("");
    }
    return tmpS;
  }

  /**
   * Checks the binary, OpenXML, OpenDocument and XPS parts in that order and names the first one
   * present. A null document, or one with none of them, gives "Unknown".
   */
  public static String getDocumentTypeName(TElOfficeDocument msoDoc) {
    String docTypeStr = ("Unknown");
    if (msoDoc != null) {
      if (msoDoc.getBinaryDocument() != null) {
        docTypeStr = SBOffice.binaryDocumentTypeToString(msoDoc.getBinaryDocument().getDocumentType());
      }
      else if (msoDoc.getOpenXMLDocument() != null) {
        docTypeStr = SBOffice.openXMLDocumentTypeToString(msoDoc.getOpenXMLDocument().getDocumentType());
      }
      else if (msoDoc.getOpenDocument() != null) {
        docTypeStr = SBOffice.openDocumentTypeToString(msoDoc.getOpenDocument().getDocumentType());
      }
      else if (msoDoc.getOpenXPSDocument() != null) {
        docTypeStr = ("XPS");
      }
      else {
        docTypeStr = ("Unknown");
      }
    }
    return docTypeStr;
  }

  /**
   * Maps the format to 1 for binary, 2 for OpenXML, 3 for XPS and 4 for OpenDocument; a null
   * document or any other format gives 0.
   */
  public static int documentFormatCode(TElOfficeDocument doc) {
    int res = 0;
    if (doc != null) {
      if (doc.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary) {
        res = 1;
      }
      else if (doc.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML) {
        res = 2;
      }
      else if (doc.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXPS) {
        res = 3;
      }
      else if (doc.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument) {
        res = 4;
      }
    }
    return res;
  }

  /**
   * Returns 0 for a valid signature, 2 for the five listed signature or digest failures, 3 when
   * there is no certificate, and 4 for null or any other status.
   */
  public static int validationStatusCode(TSBOfficeBinarySignatureValidationStatus stat) {
    if (stat != null) {
      if (stat == TSBOfficeBinarySignatureValidationStatus.bsvsValid) {
        return 0;
      }
      else {
        if (stat == TSBOfficeBinarySignatureValidationStatus.bsvsValidButNotEntries || stat == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature || stat == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest || stat == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidApplicationObjectReferenceDigest || stat == TSBOfficeBinarySignatureValidationStatus.bsvsInvalidReferenceDigest) {
          return 2;
        }
        else if (stat == TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate) {
          return 3;
        }
      }
    }
    return 4;
  }
}
