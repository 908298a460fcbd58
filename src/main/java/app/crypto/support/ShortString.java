package app.crypto.support;

public final class ShortString implements Cloneable {
    public byte[] data;
    public byte length;

    /**
     * Length is capped at 255 because it is stored in one byte. Empty input yields length 0 and no
     * bytes copied.
     */
    public static ShortString fromString(String aValue) {
        ShortString ss = withCapacity((byte) -1);
        int p = 0;
        int len = aValue.length();
        int i = (255 < len ? 255 : len) & 255;
        ss.length = (byte) i;
        int size = ss.length & 255;
        ss.data = (byte[]) ArrayHelper.resizeArray(ss.data, new byte[size], false, true);
        int i2 = ss.getLength() & 255;
        if (i2 >= 1) {
            while (true) {
                int p2 = p + 1;
                // Keeps only the low 8 bits of each char: 'é' (0xE9) stays 0xE9, but U+0100
                // becomes 0x00.
                byte b = (byte) (((byte) aValue.charAt(p)) & 255);
                int p3 = p & 255;
                ss.data[p3] = b;
                if (i2 <= p2) {
                    break;
                }
                p = p2;
            }
        }
        return ss;
    }

    public final int getLength() {
        // Masks so lengths 128..255 read as positive instead of negative.
        return this.length & 255;
    }

    /**
     * Copies at most aFieldWidth bytes. An empty source leaves length 0.
     */
    public ShortString(ShortString source, byte aFieldWidth) {
        int size = aFieldWidth & 255;
        this.data = (byte[]) ArrayHelper.resizeArray(this.data, new byte[size], false, true);
        if (source.getLength() != 0) {
            this.length = (byte) (ArrayHelper.min(source.getLength(), size) & 255);
            System.arraycopy(source.data, 0, this.data, 0, ArrayHelper.min(source.getLength(), size));
        }
    }

    public static ShortString withCapacity(byte n) {
        ShortString shortString = new ShortString();
        int length = n & 255;
        shortString.data = (byte[]) ArrayHelper.resizeArray(shortString.data, new byte[length], false, true);
        return shortString;
    }

    @Override
    public final Object clone() {
        byte[] bArr = this.data;
        // Uses the buffer size as field width, so all stored bytes carry over.
        return new ShortString(this, (byte) ((bArr != null ? bArr.length : 0) & 255));
    }

    @Override
    public final String toString() {
        int i = this.length & 255;
        if (i != 0) {
            // Bytes are decoded with the platform default charset.
            return new String(this.data, 0, i);
        }
        return "";
    }

    public final byte byteAt(int i) {
        // Index -1 returns the length byte rather than a data byte.
        return (byte) ((i != -1 ? this.data[i] : this.length) & 255);
    }

    public ShortString() {
    }
}
