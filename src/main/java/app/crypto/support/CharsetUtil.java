package app.crypto.support;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.WeakHashMap;

public final class CharsetUtil {
    public static final DecoderCache decoderCache;
    public static final EncoderCache encoderCache;

    static {
        new CollatorCache();
        decoderCache = new DecoderCache();
        encoderCache = new EncoderCache();
        // Look up the code page of the platform's default charset, falling back to 20127
        String defaultCharsetName = Charset.defaultCharset().name();
        // Starts at -1 because the loop increments before reading. The table must hold at least
        // 155 entries.
        int p = -1;
        int code;
        while (true) {
            p++;
            LabelRecord[] codePages = ArrayHelper.codePages;
            if (codePages[p].label.equals(defaultCharsetName)) {
                code = codePages[p].code & 65535;
                break;
            }
            // Stops after index 154. No match leaves 65535 as a not-found marker.
            if (p >= 154) {
                code = 65535;
                break;
            }
        }
        ArrayHelper.defaultCodePage = (short) code;
        if ((ArrayHelper.defaultCodePage & 65535) == 65535) {
            ArrayHelper.defaultCodePage = 20127;
        }
        int codePage = ArrayHelper.systemCodePage;
    }

    private CharsetUtil() {
    }

    public static void decodeInto(byte[] input, short codePageId, String[] output, int inputBytes) {
        try {
            String[] tmp = new String[1];
            ArrayHelper.initStrings(tmp, 0);
            tmp[0] = output[0];
            CharsetDecoder decoder = (CharsetDecoder) ArrayHelper.getCoder((WeakHashMap) decoderCache.get(), (short) ((((short) (codePageId & 65535)) & 65535) & 65535), true);
            // The decoder is reused from the thread's cache, so state from its previous call is
            // cleared first.
            decoder.reset();
            // Malformed or unmappable bytes become replacement characters instead of throwing.
            decoder.onMalformedInput(CodingErrorAction.REPLACE);
            decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
            // Only the first inputBytes bytes are decoded. The result goes into output[0].
            String decoded = decoder.decode(ByteBuffer.wrap(input, 0, inputBytes)).toString();
            tmp[0] = decoded;
            output[0] = tmp[0];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void encodeInto(char[] chars, AnsiString[] bytes, short codePageId, int charsCount) {
        try {
            AnsiString[] tmp = new AnsiString[1];
            ArrayHelper.initObjects((Object[]) tmp, 0);
            tmp[0] = bytes[0];
            CharsetEncoder encoder = (CharsetEncoder) ArrayHelper.getCoder((WeakHashMap) encoderCache.get(), (short) ((((short) (codePageId & 65535)) & 65535) & 65535), false);
            // Cached per thread, so reset before each use. Bad input is replaced rather than
            // rejected.
            encoder.reset();
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
            ByteBuffer buff = encoder.encode(CharBuffer.wrap(chars, 0, charsCount));
            AnsiString[] tmp2 = new AnsiString[1];
            ArrayHelper.initObjects((Object[]) tmp2, 0);
            tmp2[0] = tmp[0];
            // limit() is the encoded byte count; the string is sized to it before the bytes are
            // copied in.
            ArrayHelper.setLength(tmp2, buff.limit());
            buff.get(tmp2[0].data, 0, buff.limit());
            tmp[0] = tmp2[0];
            AnsiString[] tmp3 = new AnsiString[1];
            ArrayHelper.initObjects((Object[]) tmp3, 0);
            tmp3[0] = tmp[0];
            // Tags the result with the code page it was encoded in.
            ArrayHelper.setCodePage(tmp3, (short) ((((short) (codePageId & 65535)) & 65535) & 65535), false);
            tmp[0] = tmp3[0];
            bytes[0] = tmp[0];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked coding exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
