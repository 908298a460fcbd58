/*
 * Callbacks an operation raises for file preparation, compression, progress, passwords and
 * recipient lookups. Single-element arrays such as int[] userAction and boolean[] cancel are
 * out-parameters the implementer writes back.
 */
package app.signing;

public interface OperationListener {
   void fireActionNeeded(int action, String fileName, String newFileName, String extraText, int[] userAction);

   void fireAfterCompressFile(String path, long size, int action);

   void fireBeforeCompressFile(String path, long size, int action);

   void fireDecryptionPasswordNeeded(String target, boolean[] cancel);

   void firePrepareFile(String path, long size, int[] action, String[] targetPath, int[] flags);

   void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel);

   void fireRecipientFound(String recipient, boolean found);
}
