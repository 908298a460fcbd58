/*
 * Mutable holder for a document owner, a TElPDFDictionary, and an obnorix.Base.ArrayList named
 * Processed with a hidden-prefixed copy; all of them start null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

final class PdfExtractSignatureInformationFrame extends Copyable
{
    public TElPDFDocument owner;
    public ArrayList Processed;
    public TElPDFDictionary Dictionary;
    public ArrayList hiddenProcessed;

    public PdfExtractSignatureInformationFrame()
    {
    }
}
