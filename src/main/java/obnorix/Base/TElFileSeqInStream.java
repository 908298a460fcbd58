package obnorix.Base;

/**
 * The input stream the LZMA encoder reads from: its Read takes each block from FileRead.
 */
public class TElFileSeqInStream extends ISeqInStream {
    public TSBLzmaInputFunc FileRead = new TSBLzmaInputFunc();
}
