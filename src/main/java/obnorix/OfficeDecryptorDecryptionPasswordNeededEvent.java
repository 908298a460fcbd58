/*
 * Event object whose cancelDecryption flag the listener may set; OfficeDecryptor copies it back
 * after the handler.
 */
package obnorix;

import java.util.EventObject;

public class OfficeDecryptorDecryptionPasswordNeededEvent extends EventObject
{
   public boolean cancelDecryption = false;
   public OfficeDecryptorDecryptionPasswordNeededEvent(Object source)
   {
      super(source);
   }
}
