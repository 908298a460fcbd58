package app.signing;

/**
 * Adapts EventNotifier to FtpsServerController by passing each event's kind, directory path and
 * client id to applyUserChange; the sender is not used.
 */
public final class UserChangeForwarder implements EventNotifier {

    public UserChangeForwarder(FtpsServerController outer) {
        this.target = outer;
    }

    @Override
    public final void onEvent(Object sender, int kind, String dirPath, int clientId) {
        this.target.applyUserChange(kind, dirPath, clientId);
    }

    public final FtpsServerController target;
}
