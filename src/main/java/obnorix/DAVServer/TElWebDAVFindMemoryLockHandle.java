/*
 * Holds the URL and next list index that findNext resumes a lock search from.
 */
package obnorix.DAVServer;

import app.crypto.support.EventSender;

public class TElWebDAVFindMemoryLockHandle extends EventSender
{
	public String URL;
	public int LastIndex;
}
