/*
 * Reports current and total progress; setting cancel asks the core to stop.
 */
package obnorix;

public class PGPReaderProgressEvent extends java.util.EventObject {
	public long current;
	public long total;
	public boolean cancel;

	public PGPReaderProgressEvent(Object source) {
		super(source);
		current = 0;
		total = 0;
		cancel = false;
	}
}
