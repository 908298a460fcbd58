/*
 * Empty Copyable subclass with no fields, only a public no-argument constructor.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreProcessCrossRefStreamFrame extends Copyable
{
    public PdfCoreProcessCrossRefStreamFrame()
    {
    }
}
