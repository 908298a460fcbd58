/*
 * Declares the callbacks raised while extracting an archive: progress, found recipients and
 * signatures, errors that need an action, hooks before and after each file, and password requests.
 * The array parameters (cancel, action, newName, allow, validateSignature, validateChain) are
 * mutable, so an implementation can write values into them for the caller to read back.
 */
package app.signing;

/** 
 * Receives notifications raised while extracting an archive.
 */
public interface ArchiveEventListener
{
   void fireProgress(long total, long processed, long totalBytes, long processedBytes, boolean[] cancel);
   
   void fireRecipientFound(String certName, boolean valid);
   
   void fireActionNeeded(
         int errorCode, 
         String fileName, 
         String errorInfo, 
         String encryptionCert, 
         int[] action);
   
   void fireBeforeExtractFile(
         String fileName, 
         long unpackedSize, 
         int[] action, 
         String[] newName, 
         boolean[] allow);
   
   void fireAfterExtractFile(String fileName, long unpackedSize, int status);
   
   void fireDecryptionPasswordNeeded(String entity, boolean[] cancel);
   
   void fireSignatureFound(
         String certName, 
         byte[] issuer, 
         byte[] serialNumber, 
         boolean certFound, 
         boolean[] validateSignature, 
         boolean[] validateChain);
   
}
