package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Holds one value; UniqueId starts at 0 until assigned.
 */
final class OpenTypeFontFrame168 extends Copyable
{
    public int UniqueId;

    public OpenTypeFontFrame168()
    {
    }
}
