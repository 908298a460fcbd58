/*
 * Passes each block to doOutputData unchanged, after folding the same bytes into the running CRC32
 * kept by TElZipProcessingUnit.
 */
package obnorix.ZIP;

class TElZipStoredProcessingUnit extends TElZipProcessingUnit {


    public TElZipStoredProcessingUnit() {
        super();
    }

    @Override
    public void finalizeProcessing() {
        super.finalizeProcessing();
    }

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
    }

    /**
     * Processes exactly size[0] bytes and leaves size[0] unchanged.
     */
    @Override
    public void processBlock(byte[] buf, int offset, int[] size) {
        updateCRC32(buf, offset, size[0]);
        doOutputData(buf, offset, size[0]);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
