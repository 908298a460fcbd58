/*
 * Mutable holder for an owner, byte buffers with header positions, a table record, two streams, a
 * glyph list and hidden-prefixed copies of three fields.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;

final class OpenTypeFontWriteFontSubsetFrame extends Copyable
{
    public TElOTFFileInfoInternal owner;
    public byte[] Buf;
    public int HeaderPos;
    public byte[] HeaderBuf;
    /**
     * Unlike the other reference fields, which start null, this one gets a fresh record in every
     * new frame.
     */
    public TElOTFTableRecord NewTableEntry = new TElOTFTableRecord();
    public TElStream FontStream;
    public TElStream DestStream;
    public ArrayList GlyphList;
    public byte[] hiddenBuf;
    public int hiddenHeaderPos;
    public byte[] hiddenHeaderBuf;

    public OpenTypeFontWriteFontSubsetFrame()
    {
    }
}
