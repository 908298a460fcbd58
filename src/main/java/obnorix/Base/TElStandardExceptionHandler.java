package obnorix.Base;

/**
 * <p>
 * The standard exception handler. 
 * </p>
 * <p>
 * This class expands {@link obnorix.Base.TElCustomExceptionHandler 
 * TElCustomExceptionHandler}.
 *  It handles the following exceptions:
 * <ul>
 * <li/> SecurityException 
 * <li/> NullPointerException 
 * <li/> IndexOutOfBoundsException 
 * <li/> ArithmeticException 
 * <li/> EElNonCatchableError 
 * <li/> EElLicenseError 
 * </ul>
 */
 public class  TElStandardExceptionHandler  extends TElCustomExceptionHandler
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
public static void fpc_init_typed_consts_helper()
{
}


	/**
	 * The function determines whether the error is to be handled.
	 */
@Override
public boolean handleException(Exception error)
{
	
    boolean result = false;
  	if (
		(error instanceof SecurityException) || 
		(error instanceof NullPointerException) ||
		(error instanceof IndexOutOfBoundsException) ||
		(error instanceof ArithmeticException) ||
		(error instanceof EElNonCatchableError) ||
		(error instanceof EElLicenseError)
      ) 
		result = true;		
	
	return result;
}

}
