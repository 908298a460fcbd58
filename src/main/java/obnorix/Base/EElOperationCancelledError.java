package obnorix.Base;

/**
 * Raised when a synchronous operation is cancelled by its caller.
 */
public class EElOperationCancelledError extends EObnoRixError
{

	public EElOperationCancelledError(String Msg)
	{
		super(Msg);
	}
}
