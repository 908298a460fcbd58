package obnorix.Office;

import obnorix.Base.TElStream;

/**
 * This subclass represents the xor obfuscation method.
 */
public class TElOfficeXORObfuscation extends TElOfficeBinaryObject 
{
    /**
     * Both fields hold unsigned 16-bit values in a Java short, so values above 32767 read back as
     * negative. Masking with 0xffff and casting back to short leaves the bits unchanged.
     */
    short FKey;	// 16 bit
    short FVerificationBytes;
    // 16 bit

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public short getKey() {
        return (short)(FKey & 0xffff);
    }

    public short getVerificationBytes() {
        return (short)(FVerificationBytes & 0xffff);
    }

    /**
     * Initializes a XOR Obfuscation method object from stream.
     */
    @Override
    public void loadFromStream(final TElStream stream) {
        if (stream == null) {
            throw new EElOfficeReadError(733956, "No Stream Available");
        }
        // The key is read before the verification bytes, and each read consumes two bytes.
        // Swapping the reads would swap the values.
        FKey = (short)(readUInt16(stream) & 0xffff);
        FVerificationBytes = (short)(readUInt16(stream) & 0xffff);
    }

    /**
     * Not implemented.
     */
    @Override
    public void saveToStream(final TElStream stream) {
        // Saving always throws, so this object can only be loaded from a stream.
        throw new EElOfficeWriteError(733186, "Not implemented");
    }

    /**
     * Defines the XOR key value.
     */
    public void setKey(final short value) {
        FKey = (short)(value & 0xffff);
    }

    /**
     * Defines the value used to generate the verifier for XOR 
     * encryption or obfuscation.
     */
    public void setVerificationBytes(final short value) {
        FVerificationBytes = (short)(value & 0xffff);
    }

} // class TElOfficeXORObfuscation
