/*
 * Declares a charset contract: identity strings, a conversion buffer set through setBuffer, reset,
 * and conversions between bytes or a stream and UCS-4 or UTF-16. It also covers a default
 * character and writers for a file header, lines and strings. Array parameters such as ucs4, p and
 * surr_state are mutable, so an implementation can hand values back through them.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;

public interface IPlCharset {
    String getCategory();
    String getName();
    String getDescription();
    String getAliases();
    void setBuffer(IPlConvBuffer buffer);
    void reset();
    int convertToUCS(TElStream stream, int[] ucs4);
    int convertFromUCS(int ucs);
    int getDefaultChar();
    boolean canConvert(int ucs4);
    int writeDefaultChar();
    int convertBufferToUCS(byte[] buffer,
                           int bufSize,
                           int fmode,
                           boolean force_eof,
                           int char_pos,
                           int[] surr_state);
    int convertBufferToUTF16(byte[] buffer,
                                    int bufSize,
                                    int fmode,
                                    boolean force_eof,
                                    int char_pos,
                                    char[][] p,
                                    int p_pos,
                                    int[] surr_state);
    int writeFileHeader();
    int writeLineBegin();
    int writeString(AnsiString s);
    int writeLineEnd();
}
