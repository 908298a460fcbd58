/*
 * Mutable holder that pairs an obnorix.Base.ArrayList, ar, not java.util's, with a TElStream, f;
 * both start null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;

final class PdfCoreWriteXrefTableFrame extends Copyable
{
    public ArrayList ar;
    public TElStream f;

    public PdfCoreWriteXrefTableFrame()
    {
    }
}
