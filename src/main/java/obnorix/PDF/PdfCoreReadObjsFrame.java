/*
 * Mutable holder of two ints, a flag, two TElPDFReal values, an array, and a string with a byte
 * array; every field except mode and a has a hidden-prefixed copy.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class PdfCoreReadObjsFrame extends Copyable
{
    public int mode;
    public boolean value;
    public TElPDFReal n1;
    public TElPDFReal n2;
    public TElPDFArray a;
    public int n;
    public String di;
    public byte[] di_sp;
    public String hiddendi;
    public boolean hiddenvalue;
    public TElPDFReal hiddenn1;
    public TElPDFReal hiddenn2;
    public int hiddenn;
    public byte[] hiddendi_sp;

    public PdfCoreReadObjsFrame()
    {
    }
}
