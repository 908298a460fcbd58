package obnorix.Base;

/**
 * The output stream the LZMA encoder writes through: its Write hands each block to FileWrite.
 */
public class TElFileOutStream extends ISeqOutStream {
    public TSBLzmaOutputFunc FileWrite = new TSBLzmaOutputFunc();
}
