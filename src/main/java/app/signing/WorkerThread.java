/*
 * A thread whose execute runs the SSH component's pumpData once and discards any exception or
 * error it throws.
 */
package app.signing;

import obnorix.Base.TElThread;

public final class WorkerThread
        extends TElThread {

    public final SshClientComponent task;

    public WorkerThread(SshClientComponent task1) {
        super(true);
        this.task = task1;
    }

    @Override
    public final void execute() {
        try {
            this.task.pumpData();
        } catch (Throwable ignored) { }
    }
}
