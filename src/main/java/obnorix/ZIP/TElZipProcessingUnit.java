/*
 * Base for the ZIP processing units: holds the entry being processed, an optional crypto provider
 * manager and a running CRC32. initializeProcessing seeds the CRC with 0xFFFFFFFF, subclasses fold
 * bytes in with updateCRC32, and finalizeProcessing complements it. getCRC32 therefore gives the
 * final value only after finalization.
 */
package obnorix.ZIP;

import obnorix.Base.SBCRC;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElZipProcessingUnit extends TElArcProcessingUnit {
    protected int FCRC32;
    protected TElZipArchiveDirectoryEntry FProcessingEntry;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;


    public TElZipProcessingUnit() {
        super();
        FProcessingEntry = null;
        FCryptoProviderManager = null;

    }

    @Override
    public void Destroy() {
        // Drops the references only; the entry and the manager are not destroyed here.
        FProcessingEntry = null;
        FCryptoProviderManager = null;
        super.Destroy();
    }

    public void finalizeCRC32() {
        // XOR with all ones inverts every bit of the running value.
        FCRC32 ^= 0xFFFFFFFF;
    }

    @Override
    public void finalizeProcessing() {
        finalizeCRC32();
        super.finalizeProcessing();
    }

    public int getCRC32() {
        return FCRC32;
    }


    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public TElZipArchiveDirectoryEntry getProcessingEntry() {
        return FProcessingEntry;
    }

    public void initializeCRC32() {
        FCRC32 = 0xFFFFFFFF;
    }

    @Override
    public void initializeProcessing() {
        initializeCRC32();
        super.initializeProcessing();
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setProcessingEntry(TElZipArchiveDirectoryEntry Value) {
        FProcessingEntry = Value;
    }

    public void updateCRC32(byte[] buf, int offset, int len) {
        FCRC32 = SBCRC.crc32(buf, offset, len, FCRC32);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
