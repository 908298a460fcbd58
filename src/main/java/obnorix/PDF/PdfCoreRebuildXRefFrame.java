/*
 * Mutable holder for a TElStream, f, and a long, LastPosition, which starts at 0.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.TElStream;

final class PdfCoreRebuildXRefFrame extends Copyable
{
    public TElStream f;
    public long LastPosition;

    public PdfCoreRebuildXRefFrame()
    {
    }
}
