/*
 * Mutable holder for a TElPDFFile owner, a TElStream, a byte array c and an eof flag, with
 * hidden-prefixed copies of c and eof.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.TElStream;

final class PdfReadState extends Copyable
{
    public TElPDFFile owner;
    public TElStream f;
    public byte[] c;
    public byte[] hiddenc;
    public boolean eof;
    public boolean hiddeneof;

    public PdfReadState()
    {
    }
}
