/*
 * Mutable holder for one TElPDFStream reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreGetFirstDecompressedBytesFrame extends Copyable
{
    public TElPDFStream owner;

    public PdfCoreGetFirstDecompressedBytesFrame()
    {
    }
}
