package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * parent links to a PdfPreCalculateSignaturesFrame instance and starts null.
 */
final class PdfCreateSignatureWidgetAppearanceFrame extends Copyable
{
    public PdfPreCalculateSignaturesFrame parent;

    public PdfCreateSignatureWidgetAppearanceFrame()
    {
    }
}
