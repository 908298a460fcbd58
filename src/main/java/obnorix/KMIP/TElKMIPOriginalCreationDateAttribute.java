/*
 * A date-time attribute whose name is always "Original Creation Date" and which is always marked
 * read-only.
 */
package obnorix.KMIP;

import java.util.Date;

/**
 * Date-time attribute named "Original Creation Date", marked read-only.
 */
public class TElKMIPOriginalCreationDateAttribute extends TElKMIPDateTimeAttribute
{
  public TElKMIPOriginalCreationDateAttribute()
  {
      super();
      this.FName = "Original Creation Date";
      this.FReadOnly = true;
  }
  
  public TElKMIPOriginalCreationDateAttribute(Date value)
  {
      // Chaining to the no-argument constructor sets the name and read-only flag before the value
      // is stored.
      this();
      this.setValue(value);
  }

  public static void fpc_init_typed_consts_helper() {
  }

	static {
		fpc_init_typed_consts_helper();
	}
}
