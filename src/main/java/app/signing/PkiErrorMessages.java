/*
 * Holds a fixed table of user-facing error texts for signing, timestamping, revocation, storage
 * and async operations, read by position in MESSAGES.
 */
package app.signing;

public abstract class PkiErrorMessages {
   /**
    * Order matters: each text is reached only by its index, so inserting or removing an entry
    * shifts every message after it.
    */
   public static final String[] MESSAGES = new String[]{"The input file does not exist", "Data file does not exist", "Timestamping failed", "CRL error", "OCSP error", "Invalid password", "The slot has not been found or is empty", "Bad credentials", "Unsupported storage location", "Unsupported certificate format", "Unsupported signature type", "Unsupported CRL format", "Private key not found", "Signature index is out of bounds", "Unsupported signature level", "Operation not supported", "Asynchronous pre-signing can only produce BES and EPES signatures", "Asynchronous signing cannot apply timestamping on this stage", "Storage of this type can only contain one certificate", "No usable OCSP responders identified", "Unsupported certificate or certificate request format", "Unrecognized object format", "Wrong OCSP list structure", "The module has not been found", "The storage type does not support this feature", "Async document ID is empty", "Invalid async document ID", "The file is not signed", "", "", "No presigned data found"};
}
