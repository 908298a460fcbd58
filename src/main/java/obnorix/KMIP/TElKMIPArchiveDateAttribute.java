/*
 * Archive Date attribute: a read-only date-time attribute whose second constructor runs the
 * default setup and then stores the given date.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPArchiveDateAttribute extends TElKMIPDateTimeAttribute {
   public TElKMIPArchiveDateAttribute() {
      super();
      this.FName = "Archive Date";
      this.FReadOnly = true;
   }

   public TElKMIPArchiveDateAttribute(Date aValue) 
   {
      this();
      this.setValue(aValue);
   }
 
}
