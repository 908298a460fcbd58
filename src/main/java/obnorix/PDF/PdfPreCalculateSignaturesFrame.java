/*
 * Mutable holder for a document owner plus a page, widget width, height and rotation, an AcroForm
 * object, encoding values and caption and info strings. Every field except owner has a
 * hidden-prefixed twin of the same type.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfPreCalculateSignaturesFrame extends Copyable
{
    public TElPDFDocument owner;
    public TElPDFObject Page;
    public double WidgetWidth;
    public double WidgetHeight;
    public int WidgetRotate;
    public TElPDFObject AcroForm;
    /**
     * Numbers start at 0, and arrays and strings start at null. Nothing in this class ties
     * EncodingCount to the length of EncodingDiff, so code that reads both cannot assume they
     * match.
     */
    public int EncodingCount;
    public int[] EncodingDiff;
    public int FirstChar;
    public String SignerCaption;
    public String AlgorithmCaption;
    public String[] SignerInfoLines;
    public String AlgorithmInfo;
    public String DateValue;
    public String Header;
    public TElPDFObject hiddenPage;
    public double hiddenWidgetWidth;
    public double hiddenWidgetHeight;
    public int hiddenWidgetRotate;
    public TElPDFObject hiddenAcroForm;
    public int hiddenEncodingCount;
    public int[] hiddenEncodingDiff;
    public int hiddenFirstChar;
    public String hiddenSignerCaption;
    public String hiddenAlgorithmCaption;
    public String hiddenAlgorithmInfo;
    public String hiddenDateValue;
    public String hiddenHeader;
    public String[] hiddenSignerInfoLines;

    public PdfPreCalculateSignaturesFrame()
    {
    }
}
