package app.crypto.support;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The library's run-time helpers. A few behaviours serve many names, one per argument shape:
 * <ul>
 * <li>(holder[], i): give slot i its element type's empty value ("", an empty array, an empty
 * AnsiString);</li>
 * <li>(holder[], n) under a *Length name: set the length of holder[0], keeping its content;</li>
 * <li>(old, fresh, ...): SetLength of a dynamic array: the old content goes into the fresh
 * array, the rest is filled with empty values, and the fresh array is returned;</li>
 * <li>(a, b, dest[]) and (dest[], a, b): dest[0] = a + b; (dest[], parts[]): dest[0] = all
 * parts joined; (a, b): compare;</li>
 * <li>(s, array, count) and (count, s, array): load a typed constant packed two bytes a char,
 * high byte first;</li>
 * <li>(array, n, value): fill.</li>
 * </ul>
 * Strings are 1-based where the library's Pascal origin indexes them; a null string is empty.
 */
public class ArrayHelper {
    public static int state, charMode, flags, flag, mode, marker, switchState, defaultFlag, count;
    public static short defaultCodePage = 20127;
    public static short systemCodePage;
    private static final Random RANDOM = new Random();

    /**
     * Java charset names and the code page numbers that stand for them.
     */
    public static final LabelRecord[] codePages = codePageTable(new String[] {
        "UTF-8", "UTF-16LE", "UTF-16BE", "UTF-32LE", "UTF-32BE", "US-ASCII", "KOI8-R", "KOI8-U",
        "Big5", "GBK", "GB2312", "GB18030", "Shift_JIS", "windows-31j", "EUC-JP", "EUC-KR",
        "ISO-2022-JP", "ISO-2022-KR", "ISO-2022-CN", "x-EUC-TW", "x-Johab", "x-ISCII91",
        "TIS-620", "Big5-HKSCS", "x-MacRoman", "x-MacCyrillic", "x-MacGreek", "x-MacTurkish",
        "x-MacCentralEurope", "x-MacIceland", "x-MacCroatian", "x-MacRomania", "x-MacUkraine",
        "x-MacArabic", "x-MacHebrew", "x-MacThai", "x-MacSymbol", "x-MacDingbat", "ISO-8859-13",
        "ISO-8859-15", "ISO-8859-16", "x-mswin-936", "x-windows-874", "x-windows-949",
        "x-windows-950", "x-windows-50220", "x-windows-50221", "x-windows-iso2022jp",
        "x-IBM942", "UTF-16", "UTF-32", "IBM00858", "IBM01140", "IBM01141", "IBM01142",
        "IBM01143", "IBM01144", "IBM01145", "IBM01146", "IBM01147", "IBM01148", "IBM01149",
        "IBM037", "IBM1026", "IBM1047", "IBM273", "IBM277", "IBM278", "IBM280", "IBM284",
        "IBM285", "IBM290", "IBM297", "IBM420", "IBM424", "IBM437", "IBM500", "IBM775",
        "IBM850", "IBM852", "IBM855", "IBM857", "IBM860", "IBM861", "IBM862", "IBM863",
        "IBM864", "IBM865", "IBM866", "IBM868", "IBM869", "IBM870", "IBM871", "IBM918",
        "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6",
        "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "windows-1250", "windows-1251",
        "windows-1252", "windows-1253", "windows-1254", "windows-1255", "windows-1256",
        "windows-1257", "windows-1258", "x-IBM1006", "x-IBM1025", "x-IBM1046", "x-IBM1097",
        "x-IBM1098", "x-IBM1112", "x-IBM1122", "x-IBM1123", "x-IBM1124", "x-IBM1129",
        "x-IBM1166", "x-IBM1364", "x-IBM1381", "x-IBM1383", "x-IBM29626C", "x-IBM300",
        "x-IBM33722", "x-IBM737", "x-IBM833", "x-IBM834", "x-IBM856", "x-IBM874", "x-IBM875",
        "x-IBM921", "x-IBM922", "x-IBM930", "x-IBM933", "x-IBM935", "x-IBM937", "x-IBM939",
        "x-IBM942C", "x-IBM943", "x-IBM943C", "x-IBM948", "x-IBM949", "x-IBM949C", "x-IBM950",
        "x-IBM964", "x-IBM970", "IBM-Thai", "ISO-2022-JP-2", "X-UTF-32BE-BOM", "X-UTF-32LE-BOM",
        "x-UTF-16LE-BOM", "x-euc-jp-linux", "x-JISAutoDetect", "x-PCK", "x-ISO-2022-CN-GB",
        "x-ISO-2022-CN-CNS"
    }, new int[] {
        65001, 1200, 1201, 12000, 12001, 20127, 20866, 21866, 950, 936, 20936, 54936, 932, 932,
        51932, 51949, 50220, 50225, 50227, 51950, 1361, 57002, 28601, 951, 10000, 10007, 10006,
        10081, 10029, 10079, 10082, 10010, 10017, 10004, 10005, 10021, 10008, 10009, 28603,
        28605, 28606, 936, 874, 949, 950, 50220, 50221, 50222, 942, 1200, 12000, 858, 1140,
        1141, 1142, 1143, 1144, 1145, 1146, 1147, 1148, 1149, 37, 1026, 1047, 273, 277, 278,
        280, 284, 285, 290, 297, 420, 424, 437, 500, 775, 850, 852, 855, 857, 860, 861, 862,
        863, 864, 865, 866, 868, 869, 870, 871, 918, 28591, 28592, 28593, 28594, 28595, 28596,
        28597, 28598, 28599, 1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257, 1258, 1006, 1025,
        1046, 1097, 1098, 1112, 1122, 1123, 1124, 1129, 1166, 1364, 1381, 1383, 29626, 300,
        33722, 737, 833, 834, 856, 874, 875, 921, 922, 930, 933, 935, 937, 939, 942, 943, 943,
        948, 949, 949, 950, 964, 970, 20838, 50221, 12001, 12000, 1200, 20932, 50932, 932,
        50227, 50229
    });

    protected ArrayHelper() {
    }

    private static LabelRecord[] codePageTable(String[] names, int[] codes) {
        LabelRecord[] table = new LabelRecord[names.length];
        for (int i = 0; i < names.length; i++) {
            table[i] = new LabelRecord();
            table[i].label = names[i];
            table[i].code = (short) codes[i];
        }
        return table;
    }

    static Charset charsetOf(short codePage) {
        for (LabelRecord r : codePages) {
            if (r.code == codePage && Charset.isSupported(r.label)) {
                return Charset.forName(r.label);
            }
        }
        return Charset.defaultCharset();
    }

    /**
     * The cached decoder (or encoder) of a code page, made on first use.
     */
    public static Object getCoder(WeakHashMap cache, short codePage, boolean decoder) {
        Object coder = cache.get(codePage);
        if (coder == null) {
            Charset cs = charsetOf(codePage);
            coder = decoder ? cs.newDecoder() : cs.newEncoder();
            cache.put(codePage, coder);
        }
        return coder;
    }

    /**
     * Tags s[0] with a code page, first converting its bytes to it when convert is set.
     */
    public static void setCodePage(AnsiString[] s, short codePage, boolean convert) {
        AnsiString old = s[0] == null ? new AnsiString() : s[0];
        AnsiString result = new AnsiString(old.data);
        if (convert && old.codePage != codePage) {
            result.data = new String(old.data, charsetOf(old.codePage)).getBytes(charsetOf(codePage));
        }
        result.codePage = codePage;
        s[0] = result;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static Object emptyOf(Class<?> c) {
        if (c == String.class) {
            return "";
        }
        if (c == AnsiString.class) {
            return new AnsiString();
        }
        return c.isArray() ? Array.newInstance(c.getComponentType(), 0) : null;
    }

    public static void initElement(Object[] a, int i) {
        // the translated code also initialises a fresh zero-length array this way: nothing to do
        if (i < a.length)
            a[i] = emptyOf(a.getClass().getComponentType());
    }

    public static void fill(Object[] a, int i) {
        initElement(a, i);
    }

    /**
     * SetLength of ref[0] (a string, AnsiString or array): content kept, new room empty.
     */
    public static void setLength(Object[] ref, int n) {
        Object v = ref[0];
        Class<?> c = v != null ? v.getClass() : ref.getClass().getComponentType();
        if (c == String.class) {
            String s = str((String) v);
            ref[0] = n <= s.length() ? s.substring(0, n) : s + new String(new char[n - s.length()]);
        } else if (c == AnsiString.class) {
            AnsiString a = v == null ? new AnsiString() : (AnsiString) v;
            AnsiString r = new AnsiString(Arrays.copyOf(a.data, n));
            r.codePage = a.codePage;
            ref[0] = r;
        } else if (c.isArray()) {
            ref[0] = resizeArray(v, Array.newInstance(c.getComponentType(), n), false, true);
        }
    }

    public static Object setLength(Object old, Object fresh, boolean b1, boolean b2) {
        return resizeArray(old, fresh, b1, b2);
    }

    /**
     * SetLength of a dynamic array: old's content goes into fresh, fresh's other slots get
     * their element type's empty value, and fresh is returned.
     */
    public static Object resizeArray(Object old, Object fresh, boolean b1, boolean b2) {
        if (fresh == null) {
            return null;
        }
        int n = Array.getLength(fresh);
        int kept = old == null ? 0 : Math.min(Array.getLength(old), n);
        if (kept > 0 && old != fresh) {
            System.arraycopy(old, 0, fresh, 0, kept);
        }
        Class<?> c = fresh.getClass().getComponentType();
        if (!c.isPrimitive()) {
            for (int i = kept; i < n; i++) {
                if (Array.get(fresh, i) == null) {
                    Array.set(fresh, i, emptyOf(c));
                }
            }
        }
        return fresh;
    }

    public static Object resizeArray(Object old, Object fresh, boolean b1) {
        return resizeArray(old, fresh, b1, true);
    }

    /**
     * SetLength of a dims-dimensional array: each kept row of old goes into fresh's row.
     */
    public static Object resizeMultiArray(Object old, Object fresh, boolean b1, int dims, char kind) {
        if (dims <= 1 || old == null || fresh == null) {
            return resizeArray(old, fresh, b1, true);
        }
        int kept = Math.min(Array.getLength(old), Array.getLength(fresh));
        for (int i = 0; i < kept; i++) {
            Object row = Array.get(fresh, i);
            Array.set(fresh, i, row == null ? Array.get(old, i) : resizeMultiArray(Array.get(old, i), row, b1, dims - 1, kind));
        }
        return fresh;
    }

    /**
     * On a primitive array, fills its first n elements (FillChar); on an object array, fills
     * the slots from n on, each record getting its own copy of value.
     */
    public static void fill(Object array, int n, Object value) {
        if (array == null) {
            return;
        }
        int len = Array.getLength(array);
        if (array.getClass().getComponentType().isPrimitive()) {
            for (int i = 0; i < Math.min(n, len); i++) {
                Array.set(array, i, value);
            }
        } else {
            for (int i = n; i < len; i++) {
                Array.set(array, i, value instanceof Copyable ? ((Copyable) value).clone() : value);
            }
        }
    }

    /**
     * Copies as much of src as fits into dst.
     */
    public static void copy(Object src, Object dst) {
        if (src != null && dst != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(Array.getLength(src), Array.getLength(dst)));
        }
    }

    public static Object copy(Object old, Object fresh, boolean b1, boolean b2) {
        return resizeArray(old, fresh, b1, b2);
    }

    /**
     * Loads count elements of a typed constant from s, which packs two bytes a char, high byte
     * first; each element takes as many bytes as its type, most significant first.
     */
    public static void loadFromString(int count, String s, Object array) {
        Class<?> c = array.getClass().getComponentType();
        int width = c == long.class ? 8 : c == int.class ? 4 : c == short.class || c == char.class ? 2 : 1;
        int available = str(s).length() * 2 / width;
        for (int i = 0; i < Math.min(Math.min(count, available), Array.getLength(array)); i++) {
            long v = 0;
            for (int j = 0; j < width; j++) {
                int k = i * width + j;
                char ch = s.charAt(k >> 1);
                v = v << 8 | ((k & 1) == 0 ? ch >> 8 : ch & 255);
            }
            if (c == boolean.class) {
                Array.setBoolean(array, i, v != 0);
            } else if (c == char.class) {
                Array.setChar(array, i, (char) v);
            } else {
                Array.set(array, i, c == long.class ? (Object) v : c == int.class ? (Object) (int) v : c == short.class ? (Object) (short) v : (Object) (byte) v);
            }
        }
    }

    public static void concat(String a, String b, String[] dest) {
        dest[0] = str(a).concat(str(b));
    }

    public static void concat(String[] dest, String a, String b) {
        concat(a, b, dest);
    }

    public static void concat(String[] dest, String[] parts) {
        concatAll(dest, parts);
    }

    public static void concatAll(String[] dest, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(str(p));
        }
        dest[0] = sb.toString();
    }

    public static void concat(ShortString dest, ShortString a, ShortString b) {
        ShortString r = ShortString.fromString(String.valueOf(a).concat(String.valueOf(b)));
        dest.data = r.data;
        dest.length = r.length;
    }

    public static void concatShortStrings(ShortString dest, ShortString a, char c) {
        concat(dest, a, ShortString.fromString(String.valueOf(c)));
    }

    public static void concatAnsi(AnsiString[] dest, AnsiString a, AnsiString b) {
        byte[] x = a == null ? new byte[0] : a.data;
        byte[] y = b == null ? new byte[0] : b.data;
        AnsiString r = new AnsiString(Arrays.copyOf(x, x.length + y.length));
        System.arraycopy(y, 0, r.data, x.length, y.length);
        dest[0] = r;
    }

    public static int compareStrings(String a, String b) {
        return str(a).compareTo(str(b));
    }

    /**
     * Pos: the 1-based place of sub in s, 0 when absent or sub is empty.
     */
    public static int pos(String sub, String s) {
        return str(sub).isEmpty() ? 0 : str(s).indexOf(sub) + 1;
    }

    /**
     * s with its 1-based char pos replaced by c.
     */
    public static String withCharAt(String s, int pos, char c) {
        StringBuilder sb = new StringBuilder(str(s));
        sb.setCharAt(pos - 1, c);
        return sb.toString();
    }

    /**
     * Insert: c put before 1-based pos, which is clamped to the string.
     */
    public static String insertChar(String s, int pos, char c) {
        String t = str(s);
        return new StringBuilder(t).insert(Math.max(0, Math.min(pos - 1, t.length())), c).toString();
    }

    /**
     * s with its 1-based byte pos replaced by b; s itself is left unchanged.
     */
    public static AnsiString setByte(AnsiString s, int pos, byte b) {
        AnsiString r = new AnsiString(s == null ? new byte[0] : s.data.clone());
        if (s != null) {
            r.codePage = s.codePage;
        }
        r.data[pos - 1] = b;
        return r;
    }

    /**
     * Copy: count bytes of s from 1-based index, clamped to s.
     */
    public static AnsiString copy(AnsiString s, int index, int count) {
        byte[] d = s == null ? new byte[0] : s.data;
        int from = Math.max(0, Math.min(index - 1, d.length));
        return new AnsiString(Arrays.copyOfRange(d, from, from + Math.max(0, Math.min(count, d.length - from))));
    }

    /**
     * A set constant: bit i is bit 7 - i % 8 of byte i / 8 (highest bit first), two bytes a char,
     * high byte first.
     */
    public static ElAlgorithmBitSet toBitSet(String s) {
        ElAlgorithmBitSet set = new ElAlgorithmBitSet();
        String t = str(s);
        for (int i = 0; i < t.length() * 16; i++) {
            int b = (i & 8) == 0 ? t.charAt(i >> 4) >> 8 : t.charAt(i >> 4);
            if ((b >> (7 - (i & 7)) & 1) != 0) {
                set.set(i);
            }
        }
        return set;
    }

    /**
     * A set constant of element's enum type, laid out as in toBitSet.
     */
    public static <E extends Enum<E>> EnumSet<E> enumSetOf(E element, String bits) {
        EnumSet<E> set = EnumSet.noneOf(element.getDeclaringClass());
        E[] values = element.getDeclaringClass().getEnumConstants();
        ElAlgorithmBitSet b = toBitSet(bits);
        for (int i = b.nextSetBit(0); i >= 0 && i < values.length; i = b.nextSetBit(i + 1)) {
            set.add(values[i]);
        }
        return set;
    }

    public static void assign(EnumSet src, EnumSet dst) {
        dst.clear();
        dst.addAll(src);
    }

    public static Object assign(Object old, Object fresh, boolean b1, boolean b2) {
        return resizeArray(old, fresh, b1, b2);
    }

    /**
     * Val: the integer in s (decimal, or hex after $ or 0x); code[0] is 0, or the 1-based
     * place of the first bad char with 0 returned.
     */
    public static int stringToInt(String s, int[] code) {
        String t = str(s).trim();
        boolean hex = t.startsWith("$") || t.startsWith("0x") || t.startsWith("0X");
        try {
            code[0] = 0;
            return hex ? (int) Long.parseLong(t.substring(t.charAt(0) == '$' ? 1 : 2), 16) : Integer.parseInt(t);
        } catch (NumberFormatException e) {
            code[0] = Math.max(1, t.length());
            return 0;
        }
    }

    public static int parseIntOrFlag(String s, int[] code) {
        return stringToInt(s, code);
    }

    public static double parseDouble(String s, int[] code) {
        try {
            code[0] = 0;
            return Double.parseDouble(str(s).trim());
        } catch (NumberFormatException e) {
            code[0] = Math.max(1, str(s).length());
            return 0;
        }
    }

    /**
     * A run-time error of the original program, raised as an exception.
     */
    public static void raiseError(int code, int address) {
        throw new IllegalStateException("Runtime error " + code + " at " + address);
    }

    public static void throwError(int code, int address) {
        raiseError(code, address);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static long modulo(long a, long b) {
        return a % b;
    }

    /** The callers give the divisor first: dividend mod divisor, both unsigned. */
    public static long unsignedRemainder(long divisor, long dividend) {
        return Long.remainderUnsigned(dividend, divisor);
    }

    public static long divideUnsigned(long a, long b) {
        return Long.divideUnsigned(a, b);
    }

    /**
     * Round: to the nearest integer, halves to the even one.
     */
    public static long round(double d) {
        return (long) Math.rint(d);
    }

    public static long trunc(double d) {
        return (long) d;
    }

    public static long truncate(double d) {
        return (long) d;
    }

    public static long doubleToLong(double d) {
        return (long) d;
    }

    public static long scaleStep(double d) {
        return round(d);
    }

    public static int random(int n) {
        return RANDOM.nextInt(n);
    }

    // Other names of the behaviours above, grouped by name.
    public static void a(String[] dest, String a, String b) { concat(a, b, dest); }
    public static int a(String a, String b) { return compareStrings(a, b); }
    public static void a(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void a(Object array, int n, Object value) { fill(array, n, value); }
    public static Object a(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void addAll(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static Object adjustArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void allocate(Object[] a, int i) { initElement(a, i); }
    public static void allocateAt(Object[] a, int i) { initElement(a, i); }
    public static void allocateHolder(Object[] a, int i) { initElement(a, i); }
    public static AnsiString ansiChar(byte b) { return new AnsiString(new byte[] {b}); }
    public static AnsiString ansiStringOfByte(byte b) { return new AnsiString(new byte[] {b}); }
    public static String ansiToString(AnsiString s) { return s == null ? "" : s.toString(); }
    public static void append(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void append(String[] dest, String a, String b) { concat(a, b, dest); }
    public static Object append(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void appendAll(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void appendPart(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void appendPart(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void appendString(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void appendString(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void appendStrings(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void appendStrings(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void appendText(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void appendText(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void appendTo(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void appendTo(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void appendToElement(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void append_String(String[] dest, String a, String b) { concat(a, b, dest); }
    public static Object arrayApp(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object arrayOf(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object arrayOfByteFromBytes(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static String arraySetCharInUtf8String(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static Object arraySetLength(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void arraySetLengthTail(Object[] a, int i) { initElement(a, i); }
    public static Object arrcopy(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static String asString(ShortString s) { return String.valueOf(s); }
    public static String asString(AnsiString s) { return s == null ? "" : s.toString(); }
    public static Object assignArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void assignConcat(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void assignConcat(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void assignEnumSet(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static void assignParts(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void assignParts(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void assignSet(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static void b(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void b(Object[] a, int i) { initElement(a, i); }
    public static ElAlgorithmBitSet bitSetOf(String s) { return toBitSet(s); }
    public static void boxAt(Object[] a, int i) { initElement(a, i); }
    public static AnsiString byteToAnsi(byte b) { return new AnsiString(new byte[] {b}); }
    public static char byteToChar(byte b) { return (char) (b & 255); }
    public static String byteToStr(byte b) { return String.valueOf((char) (b & 255)); }
    public static String byteToString(byte b) { return String.valueOf((char) (b & 255)); }
    public static AnsiString bytesOf(String s) { return AnsiString.fromString(s); }
    public static void c(Object[] a, int i) { initElement(a, i); }
    public static String charOf(byte b) { return String.valueOf((char) (b & 255)); }
    public static byte charToByte(char c) { return (byte) c; }
    public static String charToStr(char c) { return String.valueOf(c); }
    public static String charToString(char c) { return String.valueOf(c); }
    public static String charToString(byte b) { return String.valueOf((char) (b & 255)); }
    public static void checkIndex(Object[] a, int i) { initElement(a, i); }
    public static String chr(byte b) { return String.valueOf((char) (b & 255)); }
    public static void clear(Object[] a, int i) { initElement(a, i); }
    public static void clearArray(Object[] a, int i) { initElement(a, i); }
    public static void clearArrayElement(Object[] a, int i) { initElement(a, i); }
    public static void clearArrayRef(Object[] a, int i) { initElement(a, i); }
    public static void clearArraySlot(Object[] a, int i) { initElement(a, i); }
    public static void clearAt(Object[] a, int i) { initElement(a, i); }
    public static void clearByteArrayRef(Object[] a, int i) { initElement(a, i); }
    public static void clearByteArraySlot(Object[] a, int i) { initElement(a, i); }
    public static void clearByteArrays(Object[] a, int i) { initElement(a, i); }
    public static void clearBytes(Object[] a, int i) { initElement(a, i); }
    public static void clearBytesAt(Object[] a, int i) { initElement(a, i); }
    public static void clearBytesSlot(Object[] a, int i) { initElement(a, i); }
    public static void clearElement(Object[] a, int i) { initElement(a, i); }
    public static void clearFrom(Object[] a, int i) { initElement(a, i); }
    public static void clearItem(Object[] a, int i) { initElement(a, i); }
    public static void clearObjects(Object[] a, int i) { initElement(a, i); }
    public static void clearRef(Object[] a, int i) { initElement(a, i); }
    public static void clearSlot(Object[] a, int i) { initElement(a, i); }
    public static void clearString(Object[] a, int i) { initElement(a, i); }
    public static void clearStringAt(Object[] a, int i) { initElement(a, i); }
    public static void clearStringElement(Object[] a, int i) { initElement(a, i); }
    public static void clearStringRef(Object[] a, int i) { initElement(a, i); }
    public static void clearStringSlot(Object[] a, int i) { initElement(a, i); }
    public static void clearStrings(Object[] a, int i) { initElement(a, i); }
    public static int compare(String a, String b) { return compareStrings(a, b); }
    public static int compareStr(String a, String b) { return compareStrings(a, b); }
    public static int compareString(String a, String b) { return compareStrings(a, b); }
    public static void concatAllInto(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatAllTo(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatArray(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatArrayTo(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatArrays(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static Object concatArrays(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void concatInto(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatInto(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void concatInto(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatMany(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatMulti(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatPair(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void concatPair(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatPairInto(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatParts(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatPartsInto(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatStringArray(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatStrings(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void concatStrings(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void concatStrings(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatTo(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void concatTo(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatTwo(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void concatenate(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void concatenate(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void copyArray(Object src, Object dst) { copy(src, dst); }
    public static Object copyArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object copyArray(Object old, Object fresh, boolean b1, int dims, char kind) { return resizeMultiArray(old, fresh, b1, dims, kind); }
    public static void copyBooleans(Object src, Object dst) { copy(src, dst); }
    public static void copyByteArray(Object src, Object dst) { copy(src, dst); }
    public static void copyBytes(Object src, Object dst) { copy(src, dst); }
    public static Object copyBytes(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void copyChars(Object src, Object dst) { copy(src, dst); }
    public static void copyIntArray(Object src, Object dst) { copy(src, dst); }
    public static Object copyInto(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void copyInts(Object src, Object dst) { copy(src, dst); }
    public static Object copyOf(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object copyOrGrow(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object copyResized(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void copySet(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static void copyStrings(Object src, Object dst) { copy(src, dst); }
    public static Object copyTo(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static <E extends Enum<E>> EnumSet<E> createSet(E element, String bits) { return enumSetOf(element, bits); }
    public static void decodeByteArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void decodeIntArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static <E extends Enum<E>> EnumSet<E> decodeSet(E element, String bits) { return enumSetOf(element, bits); }
    public static void dropLastChar(Object[] ref, int n) { setLength(ref, n); }
    public static void ensure(Object[] a, int i) { initElement(a, i); }
    public static Object ensureArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object ensureSize(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void ensureSlot(Object[] a, int i) { initElement(a, i); }
    public static void ensureStringSlots(Object[] a, int i) { initElement(a, i); }
    public static int enumSet(String a, String b) { return compareStrings(a, b); }
    public static int enumSetOf(String a, String b) { return compareStrings(a, b); }
    public static void fillArray(Object array, int n, Object value) { fill(array, n, value); }
    public static void fillArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void fillArray(Object[] a, int i) { initElement(a, i); }
    public static void fillArrays(Object[] a, int i) { initElement(a, i); }
    public static void fillBooleanArrays(Object[] a, int i) { initElement(a, i); }
    public static void fillByte(Object array, int n, Object value) { fill(array, n, value); }
    public static void fillByteArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void fillByteArrays(Object[] a, int i) { initElement(a, i); }
    public static void fillBytes(Object array, int n, Object value) { fill(array, n, value); }
    public static void fillBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void fillChar(Object array, int n, Object value) { fill(array, n, value); }
    public static void fillDefault(Object[] a, int i) { initElement(a, i); }
    public static void fillDefaults(Object[] a, int i) { initElement(a, i); }
    public static void fillEmpty(Object[] a, int i) { initElement(a, i); }
    public static void fillEmptyArrays(Object[] a, int i) { initElement(a, i); }
    public static void fillEmptyByteArrays(Object[] a, int i) { initElement(a, i); }
    public static void fillEmptyStrings(Object[] a, int i) { initElement(a, i); }
    public static void fillFromString(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void fillFromString(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void fillIntArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void fillInts(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void fillLongArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void fillNullAt(Object[] a, int i) { initElement(a, i); }
    public static void fillObjects(Object[] a, int i) { initElement(a, i); }
    public static void fillRecords(Object array, int n, Object value) { fill(array, n, value); }
    public static void fillStringArray(Object[] a, int i) { initElement(a, i); }
    public static void fillStrings(Object[] a, int i) { initElement(a, i); }
    public static void fillTable(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void fillWithEmpty(Object[] a, int i) { initElement(a, i); }
    public static void finalizeArray(Object[] a, int i) { initElement(a, i); }
    public static void format(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void fpcArrayInit(Object[] a, int i) { initElement(a, i); }
    public static Object fpcDynArrayAllocate(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object fpc_setlength_dynarr_generic(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object fromArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static ShortString fromByte(byte b) { return ShortString.fromString(String.valueOf((char) (b & 255))); }
    public static Object getOrCreate(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object growArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void holdRef(Object[] a, int i) { initElement(a, i); }
    public static void holdString(Object[] a, int i) { initElement(a, i); }
    public static void includeAll(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static void includeSet(EnumSet src, EnumSet dst) { assign(src, dst); }
    public static void init(Object[] a, int i) { initElement(a, i); }
    public static void initArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void initArray(Object[] a, int i) { initElement(a, i); }
    public static void initArrayElement(Object[] a, int i) { initElement(a, i); }
    public static void initArrayElements(Object[] a, int i) { initElement(a, i); }
    public static void initArrayOfArrays(Object[] a, int i) { initElement(a, i); }
    public static void initArrayRef(Object[] a, int i) { initElement(a, i); }
    public static void initArraySlot(Object[] a, int i) { initElement(a, i); }
    public static void initArrays(Object[] a, int i) { initElement(a, i); }
    public static void initAt(Object[] a, int i) { initElement(a, i); }
    public static void initByteArray(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrayArray(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrayElement(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrayElements(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrayItem(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrayRef(Object[] a, int i) { initElement(a, i); }
    public static void initByteArrays(Object[] a, int i) { initElement(a, i); }
    public static void initByteElement(Object[] a, int i) { initElement(a, i); }
    public static void initByteSlot(Object[] a, int i) { initElement(a, i); }
    public static void initBytes(Object array, int n, Object value) { fill(array, n, value); }
    public static void initBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void initBytes(Object[] a, int i) { initElement(a, i); }
    public static void initBytesAt(Object[] a, int i) { initElement(a, i); }
    public static void initBytesElement(Object[] a, int i) { initElement(a, i); }
    public static void initBytesFromString(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void initBytesRef(Object[] a, int i) { initElement(a, i); }
    public static void initBytesSlot(Object[] a, int i) { initElement(a, i); }
    public static void initCharArrays(Object[] a, int i) { initElement(a, i); }
    public static void initDateArray(Object[] a, int i) { initElement(a, i); }
    public static void initElement(Object array, int n, Object value) { fill(array, n, value); }
    public static void initElements(Object[] a, int i) { initElement(a, i); }
    public static void initEmpty(Object[] a, int i) { initElement(a, i); }
    public static void initEmptyArrays(Object[] a, int i) { initElement(a, i); }
    public static void initEmptyStrings(Object[] a, int i) { initElement(a, i); }
    public static void initEntry(Object[] a, int i) { initElement(a, i); }
    public static void initFromString(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void initHolder(Object[] a, int i) { initElement(a, i); }
    public static void initInt(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void initIntArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void initIntArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void initIntArray(Object[] a, int i) { initElement(a, i); }
    public static void initIntArrays(Object[] a, int i) { initElement(a, i); }
    public static void initInts(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void initItem(Object[] a, int i) { initElement(a, i); }
    public static void initJagged(Object[] a, int i) { initElement(a, i); }
    public static void initNested(Object[] a, int i) { initElement(a, i); }
    public static void initNestedArray(Object[] a, int i) { initElement(a, i); }
    public static void initObjectArray(Object[] a, int i) { initElement(a, i); }
    public static void initObjectElement(Object[] a, int i) { initElement(a, i); }
    public static void initObjects(Object array, int n, Object value) { fill(array, n, value); }
    public static void initObjects(Object[] a, int i) { initElement(a, i); }
    public static void initRecords(Object array, int n, Object value) { fill(array, n, value); }
    public static void initRef(Object[] a, int i) { initElement(a, i); }
    public static void initRefElement(Object[] a, int i) { initElement(a, i); }
    public static void initRows(Object[] a, int i) { initElement(a, i); }
    public static void initSlot(Object[] a, int i) { initElement(a, i); }
    public static void initSlots(Object[] a, int i) { initElement(a, i); }
    public static void initString(Object[] a, int i) { initElement(a, i); }
    public static void initStringArray(Object[] a, int i) { initElement(a, i); }
    public static void initStringArrays(Object[] a, int i) { initElement(a, i); }
    public static void initStringAt(Object[] a, int i) { initElement(a, i); }
    public static void initStringElement(Object[] a, int i) { initElement(a, i); }
    public static void initStringElements(Object[] a, int i) { initElement(a, i); }
    public static void initStringHolder(Object[] a, int i) { initElement(a, i); }
    public static void initStringItem(Object[] a, int i) { initElement(a, i); }
    public static void initStringRef(Object[] a, int i) { initElement(a, i); }
    public static void initStringSlot(Object[] a, int i) { initElement(a, i); }
    public static void initStrings(Object[] a, int i) { initElement(a, i); }
    public static void initialize(Object[] a, int i) { initElement(a, i); }
    public static void initializeArray(Object[] a, int i) { initElement(a, i); }
    public static void initializeArrays(Object[] a, int i) { initElement(a, i); }
    public static void initializeStrings(Object[] a, int i) { initElement(a, i); }
    public static Object internalArrayCopy(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void joinAllInto(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void joinInto(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static void joinPath(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void joinPath(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void loadBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void loadIntArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void loadIntArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void loadInts(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void loadInts(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void loadLongArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void loadLongs(String s, Object array, int count) { loadFromString(count, s, array); }
    public static Object mergeArrays(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static AnsiString normalize(String s) { return AnsiString.fromString(s); }
    public static void nullByteArrayElement(Object[] a, int i) { initElement(a, i); }
    public static void nullStringElement(Object[] a, int i) { initElement(a, i); }
    public static void nullify(Object[] a, int i) { initElement(a, i); }
    public static void nullifyBytes(Object[] a, int i) { initElement(a, i); }
    public static void nullifyString(Object[] a, int i) { initElement(a, i); }
    public static void packStrings(String[] dest, String[] parts) { concatAll(dest, parts); }
    public static Object pick(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object pickArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void pin(Object[] a, int i) { initElement(a, i); }
    public static void pinElement(Object[] a, int i) { initElement(a, i); }
    public static void pinReference(Object[] a, int i) { initElement(a, i); }
    public static void prepare(Object[] a, int i) { initElement(a, i); }
    public static Object prepareArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void prepareArray(Object[] a, int i) { initElement(a, i); }
    public static void prepareArraySlot(Object[] a, int i) { initElement(a, i); }
    public static void prepareBytes(Object[] a, int i) { initElement(a, i); }
    public static void prepareElement(Object[] a, int i) { initElement(a, i); }
    public static void prepareNested(Object[] a, int i) { initElement(a, i); }
    public static void prepareSlot(Object[] a, int i) { initElement(a, i); }
    public static void prepareString(Object[] a, int i) { initElement(a, i); }
    public static void prepareStringSlot(Object[] a, int i) { initElement(a, i); }
    public static void prependTo(String a, String b, String[] dest) { concat(a, b, dest); }
    public static Object reallocArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object reallocate(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void register(Object[] a, int i) { initElement(a, i); }
    public static void releaseString(Object[] a, int i) { initElement(a, i); }
    public static void replace(String[] dest, String a, String b) { concat(a, b, dest); }
    public static Object replaceArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static String replaceChar(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static String replaceCharAt(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static void replaceChars(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void replaceChars(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void replaceInArray(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void replaceInArray(String a, String b, String[] dest) { concat(a, b, dest); }
    public static void reserve(Object[] ref, int n) { setLength(ref, n); }
    public static void reserveStrings(Object[] a, int i) { initElement(a, i); }
    public static void reset(Object[] a, int i) { initElement(a, i); }
    public static void resetArrayElement(Object[] a, int i) { initElement(a, i); }
    public static void resetByteArrays(Object[] a, int i) { initElement(a, i); }
    public static void resetBytes(Object[] a, int i) { initElement(a, i); }
    public static void resetElement(Object[] a, int i) { initElement(a, i); }
    public static void resetItem(Object[] a, int i) { initElement(a, i); }
    public static void resetSlot(Object[] a, int i) { initElement(a, i); }
    public static void resetString(Object[] a, int i) { initElement(a, i); }
    public static void resetStringElement(Object[] a, int i) { initElement(a, i); }
    public static void resetStrings(Object[] a, int i) { initElement(a, i); }
    public static Object resize(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object resizeBuffer(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object resizeCopy(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object resizeMultiDim(Object old, Object fresh, boolean b1, int dims, char kind) { return resizeMultiArray(old, fresh, b1, dims, kind); }
    public static Object resizeNested(Object old, Object fresh, boolean b1, int dims, char kind) { return resizeMultiArray(old, fresh, b1, dims, kind); }
    public static Object resizeObjectArray(Object old, Object fresh, boolean b1) { return resizeArray(old, fresh, b1, true); }
    public static Object resizeObjects(Object old, Object fresh, boolean b1) { return resizeArray(old, fresh, b1, true); }
    public static Object resizePrimitiveArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object resizeRecords(Object old, Object fresh, boolean b1) { return resizeArray(old, fresh, b1, true); }
    public static void resolveAgainst(String[] dest, String a, String b) { concat(a, b, dest); }
    public static void resolveAgainst(String a, String b, String[] dest) { concat(a, b, dest); }
    public static Object reuse(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object reuseArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object select(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static Object selectArray(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void setAnsiLength(Object[] ref, int n) { setLength(ref, n); }
    public static void setArrayLength(Object array, int n, Object value) { fill(array, n, value); }
    public static void setArrayLength(Object[] ref, int n) { setLength(ref, n); }
    public static Object setArrayLength(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void setArrayRef(Object[] a, int i) { initElement(a, i); }
    public static void setByteArrayLength(Object[] ref, int n) { setLength(ref, n); }
    public static AnsiString setByteAt(AnsiString s, int pos, byte b) { return setByte(s, pos, b); }
    public static String setChar(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static String setCharAt(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static void setElement(Object array, int n, Object value) { fill(array, n, value); }
    public static ElAlgorithmBitSet setFromString(String s) { return toBitSet(s); }
    public static Object setLengthMulti(Object old, Object fresh, boolean b1, int dims, char kind) { return resizeMultiArray(old, fresh, b1, dims, kind); }
    public static Object setObjectArrayLength(Object old, Object fresh, boolean b1) { return resizeArray(old, fresh, b1, true); }
    public static ElAlgorithmBitSet setOf(String s) { return toBitSet(s); }
    public static int setOf(String a, String b) { return compareStrings(a, b); }
    public static Object setRecordLength(Object old, Object fresh, boolean b1) { return resizeArray(old, fresh, b1, true); }
    public static void setReference(Object[] a, int i) { initElement(a, i); }
    public static void setSlot(Object[] a, int i) { initElement(a, i); }
    public static void setStringArrayLength(Object[] ref, int n) { setLength(ref, n); }
    public static void setStringLength(Object[] ref, int n) { setLength(ref, n); }
    public static String shortStringToString(ShortString s) { return String.valueOf(s); }
    public static void stringToBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void stringToLongArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static ElAlgorithmBitSet stringToSet(String s) { return toBitSet(s); }
    public static String substringFrom(String s, int pos, char c) { return withCharAt(s, pos, c); }
    public static int textEquals(String sub, String s) { return pos(sub, s); }
    public static AnsiString toAnsi(String s) { return AnsiString.fromString(s); }
    public static byte toAnsiByte(char c) { return (byte) c; }
    public static byte toAnsiChar(char c) { return (byte) c; }
    public static AnsiString toAnsiString(String s) { return AnsiString.fromString(s); }
    public static char toChar(byte b) { return (char) (b & 255); }
    public static ElAlgorithmBitSet toCharSet(String s) { return toBitSet(s); }
    public static AnsiString toChars(String s) { return AnsiString.fromString(s); }
    public static ElAlgorithmBitSet toDirectSet(String s) { return toBitSet(s); }
    public static int toEnumSet(String a, String b) { return compareStrings(a, b); }
    public static String toJavaString(AnsiString s) { return ansiToString(s); }
    public static int toSet(String a, String b) { return compareStrings(a, b); }
    public static String toStr(AnsiString s) { return ansiToString(s); }
    public static String toStringValue(AnsiString s) { return ansiToString(s); }
    public static String toText(AnsiString s) { return ansiToString(s); }
    public static String toUnicodeString(String s) { return s; }
    public static String toUnicodeString(AnsiString s) { return ansiToString(s); }
    public static Object transfer(Object old, Object fresh, boolean b1, boolean b2) { return resizeArray(old, fresh, b1, b2); }
    public static void unpackBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void unpackCharsToBytes(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void unpackIntArray(int count, String s, Object array) { loadFromString(count, s, array); }
    public static void unpackIntArray(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void unpackInts(String s, Object array, int count) { loadFromString(count, s, array); }
    public static void unpackShorts(String s, Object array, int count) { loadFromString(count, s, array); }
    public static AnsiString withByteAt(AnsiString s, int pos, byte b) { return setByte(s, pos, b); }
}
