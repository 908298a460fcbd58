/*
 * Passes each event's code, message and level to the owning SftpServerController's syncUsers and
 * drops the sender.
 */
package app.signing;

public final class ProgressForwarder implements EventNotifier {
    public final SftpServerController owner;

    @Override
    public final void onEvent(Object sender, int code, String message, int level) {
        this.owner.syncUsers(code, message, level);
    }

    public ProgressForwarder(SftpServerController owner) {
        this.owner = owner;
    }
}
