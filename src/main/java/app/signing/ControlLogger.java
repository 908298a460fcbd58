/*
 * Quotes each control-channel message line by line with "> " and appends it to the owner's
 * controlChannelLog. It then passes the original, unquoted message to the owner's event sink, if
 * one is set.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public final class ControlLogger implements ValueCallback {
    public final FtpsClientComponent owner;

    @Override
    public final void onValue(String message) {
        FtpsClientComponent c = this.owner;
        // Inserting "> " after each CRLF quotes every line, so "A\r\nB" is appended as "> A\r\n>
        // B\r\n". A null log counts as empty.
        String replaced = SBStrUtils.stringReplace(message, "\r\n", "\r\n> ");

        // Append the quoted message to the control channel log
        String existing = c.controlChannelLog;
        String prefix = "> ";
        String candidate = (existing == null) ? prefix : existing + prefix;

        if (replaced != null) {
            candidate += replaced;
        }

        c.controlChannelLog = candidate + "\r\n";

        TransferEventListener les = c.eventSink;
        if (les != null) {
            les.fireControlReceive(message);
        }
    }

    public ControlLogger(FtpsClientComponent owner) {
        this.owner = owner;
    }
}
