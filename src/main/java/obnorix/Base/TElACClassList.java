/*
 * Keeps a BIT STRING of classification flags and mirrors its bits 0 to 5 in six boolean fields.
 * loadFromTag decodes the string and copies those bits into the booleans. saveToTag copies the
 * booleans back into FValue and then encodes it, so the booleans win on save and higher bits in
 * FValue pass through unchanged. getBit and setBit share the same byte and mask arithmetic.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACClassList extends TSBBaseObject {
    protected boolean FConfidential;
    protected boolean FRestricted;
    protected boolean FSecret;
    protected boolean FTopSecret;
    /**
     * Defaults to true, so a new list saves with bit 1 set and bits 0 and 2 to 7 clear.
     */
    protected boolean FUnclassified = true;
    protected boolean FUnmarked;
    /**
     * The constructor makes this a one-byte array, which covers bits 0 to 7.
     */
    protected byte[] FValue;

    // Bits are counted from the last byte of the value
    public final boolean getBit(int bitIndex) {
        // Example: bitIndex 9 with a two-byte value gives i = 1, j = 0 and mask 1 << 1 = 2, so the
        // method tests bit 1 of the first byte.
        int i = bitIndex / 8;
        int j = (this.FValue != null ? this.FValue.length : 0) - i - 1;
        return ((1 << bitIndex % 8) & (this.FValue[j] & 0xFF)) != 0;
    }

    public boolean getConfidential() {
        return FConfidential;
    }

    public boolean getRestricted() {
        return FRestricted;
    }

    public boolean getSecret() {
        return FSecret;
    }

    public boolean getTopSecret() {
        return FTopSecret;
    }

    public boolean getUnclassified() {
        return FUnclassified;
    }

    public boolean getUnmarked() {
        return FUnmarked;
    }

    public byte[] getValue() {
        return FValue;
    }

    public final void loadFromTag(TElASN1SimpleTag tag) {
        if (!tag.checkType((byte) 3, false))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        this.FValue = SBAttrCert.acReadBitString(tag.getContent());
        // A null or empty decoded value is rejected, because getBit needs at least one byte to
        // read bits 0 to 5.
        if ((this.FValue == null) || (this.FValue.length == 0))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        this.FUnmarked = getBit(0);
        this.FUnclassified = getBit(1);
        this.FRestricted = getBit(2);
        this.FConfidential = getBit(3);
        this.FSecret = getBit(4);
        this.FTopSecret = getBit(5);
    }

    public final void saveToTag(TElASN1SimpleTag tag) {
        // The flags overwrite bits 0 to 5 of FValue in place; a value passed to setValue before
        // saving supplies the other bits.
        setBit(0, this.FUnmarked);
        setBit(1, this.FUnclassified);
        setBit(2, this.FRestricted);
        setBit(3, this.FConfidential);
        setBit(4, this.FSecret);
        setBit(5, this.FTopSecret);
        tag.setTagId((byte) 3);
        tag.setContent(SBAttrCert.acWriteBitString(this.FValue));
    }

    public final void setBit(int bitIndex, boolean flag) {
        int i = bitIndex / 8;
        int j = (this.FValue != null ? this.FValue.length : 0) - i - 1;
        int k = 1 << bitIndex % 8;
        // Clearing ANDs the byte with the inverted mask, so bit 2 gives k = 4 and mask 0xFB;
        // setting ORs k in.
        if (!flag)
            this.FValue[j] = (byte) ((this.FValue[j] & 0xFF) & (((byte) (k)) ^ 0xFF));
        else
            this.FValue[j] = (byte) ((this.FValue[j] & 0xFF) | k);
    }

    public void setConfidential(boolean confidential) {
        this.FConfidential = confidential;
    }

    public void setRestricted(boolean restricted) {
        this.FRestricted = restricted;
    }

    public void setSecret(boolean secret) {
        this.FSecret = secret;
    }

    public void setTopSecret(boolean topSecret) {
        this.FTopSecret = topSecret;
    }

    public void setUnclassified(boolean unclassified) {
        this.FUnclassified = unclassified;
    }

    public void setUnmarked(boolean unmarked) {
        this.FUnmarked = unmarked;
    }

    public void setValue(byte[] value) {
        this.FValue = value;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACClassList() {
        // Grows the null field to a single zero byte so the bit helpers have a byte to index.
        this.FValue = ((byte[]) ArrayHelper.resizeArray(this.FValue, new byte[1], false, true));
    }

    @Override
    public void Destroy() {
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = this.FValue;
        SBUtils.releaseArray(holder);
        this.FValue = holder[0];
        super.Destroy();
    }

}
