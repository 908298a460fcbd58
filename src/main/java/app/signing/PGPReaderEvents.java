/*
 * Callbacks raised while reading PGP data: encryption and signature details, passphrase requests,
 * file extraction start and finish, multiple files found and progress. Array parameters let the
 * listener return passphrases or a cancel or skip choice.
 */
package app.signing;

public interface PGPReaderEvents {
    void fireEncryptionInfo(String fileName, int encryptionType, boolean isStartTag);

    void fireSigned(String entryName, int status);

    void firePassphraseNeeded(String[] passwords, boolean[] cancel);

    void fireFileExtractionFinish(String baseDir, String fileName);

    void fireFileExtractionStart(String fileName, String baseDir, boolean[] cancel);

    void fireMultipleFilesFound(String fileName, boolean[] cancel);
    
    void fireProgress(long value1, long value2, boolean[] refBool);
    
    void fireKeyPassphraseNeeded(String userId, String keyID, boolean mainKey, String[] passwords, boolean[] skip);
}
