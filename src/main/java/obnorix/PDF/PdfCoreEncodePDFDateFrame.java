/*
 * Mutable holder for one java.util.Date, D, which starts as null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import java.util.Date;

final class PdfCoreEncodePDFDateFrame extends Copyable
{
    public Date D;

    public PdfCoreEncodePDFDateFrame()
    {
    }
}
