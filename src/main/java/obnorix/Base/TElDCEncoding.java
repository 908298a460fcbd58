package obnorix.Base;

/**
 * Base class for DC encodings.
 */
public class TElDCEncoding extends TSBBaseObject {
    /**
     * Returns encoding's name.
     * Return value: encoding's name
     */
    public String getName() {
        return "Base";
    }

    /**
     * Returns encoding's description.
     * Return value: encoding's description
     */
    public String getDescription() {
        return "A prototype class for all DC encodings. Please do not use this class explicitly, use descendant classes instead.";
    }

    /**
     * Encodes a message.
     * 
     * @param aSource source message
     * @param aDest result stream
     */
    public void encode(TElDCNode aSource, TElStream aDest) {
        // Descendants must override this; calling the base version always throws.
        throw new EElDCEncodingError("Method not implemented. Use derived classes.");
    }

    /**
     * Decodes a message.
     * 
     * @param aDest result message
     * @param aSource source stream
     * @param aSrcOffset offset of the message to decode from the aSource
     */
    public void decode(TElDCNode aDest, TElStream aSource, int aSrcOffset) {
        // Descendants must override this as well, with the same contract for aSrcOffset; the base
        // version always throws.
        throw new EElDCEncodingError("Method not implemented. Use derived classes.");
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
