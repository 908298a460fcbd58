/*
 * Carries total and current counts, both starting at zero, and a cancel flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientProgressEvent extends EventObject {
	public POP3ClientProgressEvent(Object source) {
		super(source);
	}
	public long total = 0L;
	public long current = 0L;
	public boolean cancel = false;
}
