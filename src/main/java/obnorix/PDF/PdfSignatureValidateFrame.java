/*
 * Mutable holder for one TElPDFSignature reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfSignatureValidateFrame extends Copyable
{
    public TElPDFSignature owner;

    public PdfSignatureValidateFrame()
    {
    }
}
