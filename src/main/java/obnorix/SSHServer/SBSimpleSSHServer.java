/*
 * Holds shared message strings and a helper that stops a list of worker threads. The helper first
 * sends terminate to every TElThread in the list while holding the shared lock for reading. It
 * then polls the list size under the same lock, sleeping 1 between checks. It returns only when
 * the list is empty, so it blocks for as long as entries remain.
 */
package obnorix.SSHServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBThreading;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElThread;

public final class SBSimpleSSHServer {
    public final static String SUnsupportedFunction = "Unsupported";
    public final static String SFailedBindSocket = "Failed to bind server socket";
    public final static String SWrongConnectionId = "Wrong connection ID";
    public final static String SSetKeyStorageError = "Cannot change KeyStorage on the active server";

    /**
     * The caller must pass the lock that guards threads; every list access here happens between
     * waitToRead and done.
     */
    public final static void terminateThreadList(ArrayList threads, TElSharedResource fLock) {
        int count;

        fLock.waitToRead();
        try {

            {
                // On an empty list stop is -1, so the loop body never runs.
                int stop = threads.getCount() - 1;
                if (stop >= 0) {
                    int i = -1;
                    do {
                        i++;
                        EventSender o = (EventSender) threads.getItem(i);

                        // Entries that are not TElThread are skipped but still counted, so the
                        // wait below lasts until something else removes them.
                        if (o instanceof TElThread)
                            ((TElThread) o).terminate();

                    } while (!(i == stop));
                }
            }

        } finally {
            // The lock is released before polling so that other code can take it and shrink the
            // list while this method waits.
            fLock.done();
        }

        // wait until all threads have removed themselves from the list
        do {
            fLock.waitToRead();
            try {
                count = threads.getCount();
            } finally {
                fLock.done();
            }

            // The sleep is skipped once the count reaches zero, so the last check returns at once.
            if (count > 0)
                SBThreading.sleep(1);

        } while (!(count == 0));
    }

}
