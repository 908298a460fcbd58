/*
 * Mutable holder of one public int, UniqueId, which starts at 0.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class OpenTypeFontCreateTrueTypeFontFrame extends Copyable
{
    public int UniqueId;

    public OpenTypeFontCreateTrueTypeFontFrame()
    {
    }
}
