/*
 * Mutable holder for a document owner, a Changed flag and two obnorix.Base.ArrayList fields,
 * Processed and Removed, each with a hidden-prefixed copy; lists start null, flags false.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

final class PdfRemoveDeletedSignaturesFrame extends Copyable
{
    public TElPDFDocument owner;
    public boolean Changed;
    public boolean hiddenChanged;
    public ArrayList Processed;
    public ArrayList hiddenProcessed;
    public ArrayList Removed;
    public ArrayList hiddenRemoved;

    public PdfRemoveDeletedSignaturesFrame()
    {
    }
}
