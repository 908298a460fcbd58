/*
 * Declares reading of long, wide and byte values from a TElStream with an end flag passed as a
 * TSBBoolean, and several ways to return bytes. It also declares output methods that put bytes,
 * ranges and little-endian words, plus flush, restart and clear.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;

public interface IPlConvBuffer {
    // Source buffer access routines
    int getLong(TElStream stream,
                       TSBBoolean eof);
    short getWide(TElStream stream,
                     TSBBoolean eof);
    byte getByte(TElStream stream,
                    TSBBoolean eof);
    byte revokeByte();
    void returnByte();
    void returnBytes(int l);
    void returnByte(byte c);
    // Output buffer access routines
    boolean checkString(TElStream stream,
                               AnsiString s,
                               int requiredSpace);

    void put(byte[] b,
                  int startPos,
                  int endPos);

    void flush(TElStream stream);

    void putByte(byte c);

    void putWordLE(short w);

  void restart();
  void clear(boolean isSource);
}
