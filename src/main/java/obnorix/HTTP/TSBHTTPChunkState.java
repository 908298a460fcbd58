package obnorix.HTTP;

/**
 * State of the chunked-coding decoder: the size line (0), the chunk data (2), the CRLF after the
 * data or the trailer (3). The decoder never enters ordinal 1; the slot keeps the numbering its
 * switch uses.
 */
public enum TSBHTTPChunkState {
  chSize, chReserved, chData, chHeader;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
