/*
 * Declares shared accessors for certificate, CRL and OCSP storages, signers by index with a count,
 * the content type, enveloped-content prefix and postfix bytes, encoded lists and a preSerialize
 * step.
 */
package obnorix.Base;

public interface IElPKCS7SignedDataCommon {

    TElMemoryCertStorage getCertificates();
    TElMemoryCRLStorage getCRLs();
    TElOCSPResponseStorage getOCSPs();
    TElPKCS7Signer getSigner(int signerIndex);

    void setContentType(byte[] contentType);
    byte[] getContentType();
    byte[] getEnvelopedContentPrefix();
    byte[] getEnvelopedContentPostfix();
    byte[] getEnvelopedContentPrefixDER();

    int getSignerCount();

    byte[] getEncodedCRLs();

    byte[] getEncodedCertificates();

    void preSerialize(boolean asn1Mode, boolean includeDataHeader);

}
