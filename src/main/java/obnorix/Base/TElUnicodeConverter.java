/*
 * String converter whose default charset starts as "utf-8" and which holds four TPlConverter
 * instances, each paired with its own critical section, converting between the default charset and
 * "utf8" or "unicode". setDefCharset repoints the default-charset side of all four converters. The
 * four overridden conversion methods do not use these converters; they call the SBUtils UTF-8 and
 * UTF-16LE helpers directly.
 */
package obnorix.Base;

public class TElUnicodeConverter extends TElStringConverter {

    protected TElCriticalSection FLock;

    protected TElCriticalSection FAnsiToUtf8Lock;

    protected TPlConverter FAnsiToUtf8;

    protected TElCriticalSection FUtf8ToAnsiLock;

    protected TPlConverter FUtf8ToAnsi;

    protected TElCriticalSection FAnsiToUnicodeLock;

    protected TPlConverter FAnsiToUnicode;

    protected TElCriticalSection FUnicodeToAnsiLock;

    protected TPlConverter FUnicodeToAnsi;

    public TElUnicodeConverter() {
        super();

        // Must be set before the converters below, which read it as their default-charset side.
        FDefCharset = "utf-8";

        FAnsiToUtf8Lock = new TElCriticalSection();
        FAnsiToUtf8 = new TPlConverter();
        FAnsiToUtf8.setSrcCharsetName(FDefCharset);
        FAnsiToUtf8.setDstCharsetName("utf8");

        FUtf8ToAnsiLock = new TElCriticalSection();
        FUtf8ToAnsi = new TPlConverter();
        FUtf8ToAnsi.setSrcCharsetName("utf8");
        FUtf8ToAnsi.setDstCharsetName(FDefCharset);

        FAnsiToUnicodeLock = new TElCriticalSection();
        FAnsiToUnicode = new TPlConverter();
        FAnsiToUnicode.setSrcCharsetName(FDefCharset);
        FAnsiToUnicode.setDstCharsetName("unicode");

        FUnicodeToAnsiLock = new TElCriticalSection();
        FUnicodeToAnsi = new TPlConverter();
        FUnicodeToAnsi.setSrcCharsetName("unicode");
        FUnicodeToAnsi.setDstCharsetName(FDefCharset);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void setDefCharset(String value) {
        // Only the default-charset side of each converter changes; the fixed "utf8" and "unicode"
        // sides stay as the constructor set them.
        FDefCharset = value;

        this.FAnsiToUtf8.setSrcCharsetName(FDefCharset);
        this.FUtf8ToAnsi.setDstCharsetName(FDefCharset);
        this.FAnsiToUnicode.setSrcCharsetName(FDefCharset);
        this.FUnicodeToAnsi.setDstCharsetName(FDefCharset);
    }

    @Override
    public byte[] strToUtf8(String s) {
        return SBUtils.getBytesUTF8Str(s);
    }

    @Override
    public byte[] strToWideStr(String s) {
        // Encodes as UTF-16 little-endian, so "A" becomes the two bytes 0x41 0x00.
        return SBUtils.getBytesUTF16LEStr(s);
    }

    @Override
    public String utf8ToStr(byte[] s) {
        // A null array is passed with length 0 rather than dereferenced here.
        return SBUtils.getStringUTF8(s, 0, s != null ? s.length : 0);
    }

    @Override
    public String wideStrToStr(byte[] s) {
        // Decodes as UTF-16 little-endian, the inverse of strToWideStr; null gives length 0.
        return SBUtils.getStringUTF16LE(s, 0, s != null ? s.length : 0);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
