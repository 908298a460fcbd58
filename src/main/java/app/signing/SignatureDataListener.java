/*
 * Declares one callback receiving a file name, digest algorithm, signature id, digest bytes and a
 * boolean array.
 */
package app.signing;

public interface SignatureDataListener
{
    public void onSignatureData(String fileName, String digestAlgorithm, String signatureId, byte[] digestToSign, boolean[] signingCertificate);
}
