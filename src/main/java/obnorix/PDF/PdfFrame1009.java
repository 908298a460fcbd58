package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Carries only an owner reference, which stays null until assigned.
 */
final class PdfFrame1009 extends Copyable
{
    public TElPDFSignature owner;

    public PdfFrame1009()
    {
    }
}
