package obnorix;

import java.util.EventObject;

public class SFTPClientProgressEvent extends EventObject {
	/**
	*    The total number of bytes of the current transfer.
	*/
	public long total;
	/**
	*    The number of bytes transferred so far.
	*/
	public long current;
	/**
	*    Set to True to cancel the current operation.
	*/
	public boolean cancel;

	/**
	 * The counts are long because an int overflows past 2,147,483,647 bytes. For progress, 512 of
	 * 2048 gives 25 percent, but check total for 0 first.
	 */
	public SFTPClientProgressEvent( Object source ) {
		super( source );
		total = 0L;
		current = 0L;
		cancel = false;
	}
};
