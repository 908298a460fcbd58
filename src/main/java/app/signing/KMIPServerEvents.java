/*
 * Declares one void callback for each server event, covering connection and TLS steps as well as
 * key, encryption, signing, hashing, lease and object-management operations, with no state or
 * implementation of its own. Inputs arrive as plain parameters. Anything a listener must hand back
 * is written into an array parameter (String[], int[], long[] or boolean[]), because a void method
 * has no other way to return values and Java passes arrays by reference. Many operations come as
 * Before, plain and After variants with different parameter lists, and the interface itself fixes
 * no order among them. Most methods take a long session handle as their first argument.
 */
package app.signing;

/**
 * Event listener interface for cryptographic operation events.
 */
public interface KMIPServerEvents {

    /**
     * This is one of only two methods here without a session handle. Its signature is the same as
     * fireAccept in TSPServerEvents, so a class implementing both interfaces serves both with one
     * method, and the boolean array is its only channel for an answer.
     */
    void fireAccept(String sourceIp, int bytesSent, boolean[] altOut);

    void fireActivateObject(long sessionHandle, String objectId, int[] altOut);

    void fireAdd(long sessionHandle, String[] requestParts, String[] dataOut1, int[] dataOut2);

    void fireAddKey(long sessionHandle, String[] requestParts, String[] dataOut1, int[] dataOut2);

    void fireAfterAdd(long sessionHandle, String[] requestParts, String[] responseParts, int[] dataOut);

    void fireAfterAddKey(long sessionHandle, String[] requestParts, String[] responseParts, int[] dataOut);

    void fireAfterBrowse(long sessionHandle, String objectId, int[] altOut);

    /**
     * The decrypted bytes arrive as input, and the String and int arrays let a listener supply a
     * replacement result text or an int code.
     */
    void fireAfterDecrypt(long sessionHandle, String objectId,
                          byte[] data, String[] resultOut, int[] dataOut);

    void fireAfterDeriveKey(long sessionHandle, String[] resultOut, int[] dataOut);

    void fireAfterEdit(long sessionHandle, String objectId, int[] dataOut);

    void fireAfterEncrypt(long sessionHandle, String objectId,
                          byte[] data, String[] resultOut, int[] dataOut);

    void fireAfterGenerate(long sessionHandle, String[] requestValues, int[] dataOut);

    void fireAfterGenerateKey(long sessionHandle, String[] requestValues, int[] dataOut);

    void fireAfterGenerateKeyPair(long sessionHandle, String[] requestValues, String[] additionalValues, int[] dataOut);

    void fireAfterHash(long sessionHandle, String hashAlgorithm, byte[] hash,
                       String[] resultOut, int[] dataOut);

    /**
     * The offset, batchSize and flag values repeat the parameters of fireBeforeList, but only this
     * variant also carries a String output array.
     */
    void fireAfterList(long sessionHandle, int offset,
                       int batchSize, boolean flag, String[] resultOut, int[] dataOut);

    void fireAfterObtainLease(long sessionHandle, String objectId,
                              int[] dataOut, String[] resultDetails, int[] resultCode);

    void fireAfterReCertify(long sessionHandle, String[] objectId, int[] dataOut);

    void fireAfterReKey(long sessionHandle, String[] objectId, int[] dataOut);

    void fireAfterReadObject(long sessionHandle, String objectId,
                             int offset, int[] dataOut);

    void fireAfterRekeyKeyPair(long sessionHandle, String[] publicKeyId,
                               String[] privateKeyId, int[] dataOut);

    void fireAfterRemoveObject(long sessionHandle, String objectId, int[] dataOut);

    void fireAfterSign(long sessionHandle, String objectId, boolean flag,
                       byte[] signature, String[] resultOut, int[] dataOut);

    /**
     * Here result is a primitive boolean passed by value, so a listener can read it but cannot
     * change it. fireAfterVerifyHash instead passes a boolean array that the listener can
     * overwrite.
     */
    void fireAfterVerify(long sessionHandle, String additionalValue, boolean result,
                         int[] responseValues, String[] clientAlt, int[] serverResult);

    void fireAfterVerifyHash(long sessionHandle, String objectId, boolean[] valid,
                             String[] resultOut, int[] dataOut);

    void fireArchiveObject(long sessionHandle, String name, int[] altOut);

    /**
     * The parameter list is the same as fireAuthAttempt in TSPServerEvents, so one implementation
     * answers both. The decision goes back through the boolean array.
     */
    void fireAuthAttempt(long sessionHandle, String context, String account,
                         String strUserInfo, String postAuthData, String postAuthDataIn,
                         boolean[] dataOut);

    void fireBeforeAdd(long sessionHandle, String[] requestParts, int[] dataOut);

    void fireBeforeAddKey(long sessionHandle, String[] requestParts, int[] dataOut);

    void fireBeforeBrowse(long sessionHandle, String objectId, int[] altOut);

    void fireBeforeDecrypt(long sessionHandle, String objectId,
                           String[] resultOut, int[] dataOut);

    void fireBeforeDeriveKey(long sessionHandle, int mode, String objectId,
                             String parameters, int[] dataOut);

    void fireBeforeEdit(long sessionHandle, String objectId, int[] dataOut);

    void fireBeforeEncrypt(long sessionHandle, String objectId,
                           String[] resultOut, int[] dataOut);

    void fireBeforeGenerate(long sessionHandle, String operation, int[] dataOut);

    /**
     * This method has two separate int output arrays, dataOut1 and noPairs, and a listener may
     * write to either one independently.
     */
    void fireBeforeGenerateKey(long sessionHandle, String[] parts,
                               int[] dataOut1, int[] noPairs);

    void fireBeforeGenerateKeyPair(long sessionHandle, String[] operation,
                                   int[] param, String[] collection, String[] keyCount, int[] array);

    void fireBeforeHash(long sessionHandle, String objectId, String hashAlgorithm,
                        String[] resultOut, int[] auxOut);

    void fireBeforeList(long sessionHandle, int offset, int batchSize, boolean flag,
                        int[] dataOut);

    void fireBeforeObtainLease(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeReCertify(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeReKey(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeReadObject(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeRekeyKeyPair(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeRemoveObject(long sessionHandle, String objectId, int[] auxOut);

    void fireBeforeSign(long sessionHandle, String objectId, String algorithm,
                        String hashAlgorithm, boolean flag, String[] resultOut, int[] auxOut);

    void fireBeforeVerify(long sessionHandle, String objectId, String algorithm,
                          boolean flag, String[] resultOut, int[] auxOut);

    void fireBeforeVerifyHash(long sessionHandle, String objectId,
                              String algorithm, String[] resultOut, int[] auxOut);

    /**
     * Two int arrays are both writable, so a listener can report two distinct integer values from
     * one call.
     */
    void fireCancel(long sessionHandle, String referenceNumber, int[] dataOut, int[] replyOut);

    /**
     * This is the only method in the interface with a long array output (md5Enc), next to three
     * int arrays.
     */
    void fireCheck(long sessionHandle, String objectId,
                   long[] md5Enc, int[] certBytes,
                   int[] uuidsOut, int[] isSuccess);

    /**
     * The signature matches fireConnect in TSPServerEvents. It has no array parameter, so a
     * listener can only observe the call and has nothing to return.
     */
    void fireConnect(long sessionHandle, String serverIp, int port);

    /**
     * The streaming and lastBlock flags, along with mode, blockSize and padding, are all passed by
     * value and are read-only to the listener. Only resultOut and dataOut carry anything back.
     */
    void fireDecrypt(long sessionHandle, String objectId, byte[] inputData,
                     String cipherAlgorithm, boolean streaming, boolean lastBlock,
                     String mode, int blockSize, String padding,
                     String[] resultOut, int[] dataOut);

    void fireDeleteAttribute(long sessionHandle, String objectId, String attributeName,
                             String[] dataOut, int[] dataOut1);

    void fireDeriveKey(long sessionHandle, int mode, String objectId,
                       String parameters, byte[] inputData, byte[] extraData,
                       String[] resultOut, int[] dataOut);

    /**
     * The signature matches fireDisconnect in TSPServerEvents and has no output, so one method can
     * serve both interfaces.
     */
    void fireDisconnect(long sessionHandle);

    /**
     * Unlike fireDecrypt, this method has two String outputs, resultOut and parametersOut, so a
     * listener can return a result text and a separate parameter text.
     */
    void fireEncrypt(long sessionHandle, String objectId, byte[] inputData,
                     boolean streaming, boolean lastBlock, String mode, int blockSize,
                     String padding, boolean flag, String[] resultOut, String[] parametersOut, int[] dataOut);

    /**
     * The signature matches fireError in TSPServerEvents. Every argument is passed by value, so
     * the call reports the error without letting the listener answer.
     */
    void fireError(long sessionHandle, int eventTime, boolean errorPossible,
                   boolean fatalFlag, String paramName);

    void fireGenerate(long sessionHandle, String operation,
                      String[] resultOut, int[] dataOut);

    void fireGenerateKey(long sessionHandle, String algorithm,
                         int length, String options, String[] resultOut, int[] altOut);

    void fireGenerateKeyPair(long sessionHandle, String algorithm,
                             int length, String options, String extraOptions, String keyName,
                             String[] resultOut, String[] additionalOut, int[] altOut);

    void fireGetUsageAllocation(long sessionHandle, String parseDocument,
                                int length, int[] altOut);

    void fireHash(long sessionHandle, String objectId, String hashAlgorithm,
                  byte[] data, boolean streaming, boolean lastBlock,
                  String[] resultOut, int[] dataOut);

    void fireHeadersPrepared(long sessionHandle);

    /**
     * This is separate from fireAuthAttempt. It takes only an identity and a credential, and it
     * answers through its own boolean array.
     */
    void fireKMIPAuthAttempt(long sessionHandle, String identity, String credential, boolean[] aux);

    /**
     * The parameter names are used as they stand. dataOut3, transport and bytes are the three
     * arrays a listener can write to.
     */
    void fireList(long sessionHandle, int httpUtilClass,
                  int length, boolean sortOrder, int blockLength,
                  int keyBytes, String[] dataOut3, int[] transport, int[] bytes);

    void fireListAttributes(long sessionHandle, String objectId,
                            String[] transport, int[] content);

    /**
     * Like fireAccept, this method has no session handle, and its signature matches
     * fireNotification in TSPServerEvents.
     */
    void fireNotification(String jarElement, String sFullSN);

    void fireObtainLease(long sessionHandle, String objectId, int[] leaseOut,
                         String[] resultOut, int[] altOut);

    void fireOperationAttempt(long sessionHandle, String crtfName, String operation,
                              boolean[] allowed);

    void firePoll(long sessionHandle, String objectId, int[] altOut);

    void fireRNGGenerate(long sessionHandle, int length, int[] dataOut);

    void fireRNGSeed(long sessionHandle, byte[] seed, int[] resultOut, int[] dataOut);

    void fireReCertify(long sessionHandle, String objectId, int value, String parameters, String[] resultOut, int[] altOut);

    void fireReKey(long sessionHandle, String objectId, int value, String parameters, String[] resultOut, int[] altOut);

    void fireReadAttribute(long sessionHandle, String objectId, String attributeName, String[] valueOut, int[] altOut);

    void fireReadObject(long sessionHandle, String objectId, int[] resultOut, int[] dataOut);

    void fireRecoverObject(long sessionHandle, String objectId, int[] altOut);

    void fireRekeyKeyPair(long sessionHandle, String objectId,
                          int value, String parameters, String[] resultOut, String[] additionalOut, int[] altOut);

    void fireRemoveObject(long sessionHandle, String objectId, int[] altOut);

    /**
     * This call receives the request bytes and has no output array, so it offers no declared way
     * to answer.
     */
    void fireRequest(long sessionHandle, byte[] requestData);

    /**
     * The signature has the same shape as fireRequest. The raw bytes arrive with no output array.
     */
    void fireResponse(long sessionHandle, byte[] requestData);

    void fireRevokeObject(long sessionHandle, String objectId,
                          int statusCode, String statementResult, int[] altOut);

    void fireSetAttribute(long sessionHandle, String name, String version, String url, int[] altOut);

    void fireSign(long sessionHandle, String objectId, String algorithm, String hashAlgorithm,
                  boolean prehashed, byte[] data, boolean streaming, boolean lastBlock,
                  String[] resultOut, int[] dataOut);

    /**
     * The signature matches fireTLSCertValidate in TSPServerEvents, and the boolean array is the
     * listener's only way to give a result.
     */
    void fireTLSCertValidate(long sessionHandle, boolean[] aux);

    /**
     * The signatures of this method, fireTLSShutdown and fireDisconnect all match their
     * counterparts in TSPServerEvents and take only the handle.
     */
    void fireTLSEstablished(long sessionHandle);

    void fireTLSHandshake(long sessionHandle, String parameters, boolean[] altOut);

    /**
     * The psk and identityHint arrays let a listener return a key and a hint for the given
     * identity.
     */
    void fireTLSPSK(long sessionHandle, String pskIdentity, String[] psk, String[] identityHint);

    void fireTLSShutdown(long sessionHandle);

    void fireValidateChain(long sessionHandle, String objectId,
                           int[] crlIndex, int[] dataOut);

    /**
     * The verification outcome comes back through an int array here. fireVerifyHash uses a boolean
     * array for the same purpose.
     */
    void fireVerify(long sessionHandle, String objectId, String algorithm,
                    boolean prehashed, byte[] data, byte[] signature,
                    boolean streaming, boolean lastBlock, int[] resultOut,
                    String[] detailsOut, int[] dataOut);

    /**
     * The valid array sits among the outputs, so a listener sets the verdict by writing into it
     * rather than by returning a value.
     */
    void fireVerifyHash(long sessionHandle, String objectId, String algorithm,
                        byte[] hash, byte[] signature, boolean streaming,
                        boolean lastBlock, boolean[] valid,
                        String[] resultOut, int[] dataOut);

}
