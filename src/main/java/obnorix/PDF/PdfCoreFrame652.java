package obnorix.PDF;

import app.crypto.support.Copyable;

import java.util.Date;

/**
 * D starts null, not the current time, until assigned.
 */
final class PdfCoreFrame652 extends Copyable
{
    public Date D;

    public PdfCoreFrame652()
    {
    }
}
