/*
 * Records each outgoing control-channel command in the session's controlChannelLog and passes it
 * on to the session's event sink when one is set.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public final class ControlSendAdapter
    implements ValueCallback
{
    public final FtpsClientComponent session;

    public ControlSendAdapter(final FtpsClientComponent session)
    {
        super();
        this.session = session;
    }

    @Override
    public final void onValue(final String s)
    {
        // Each log line is "< " plus the command and CRLF. A command starting with "PASS " is
        // logged as a fixed masked line instead, and a null command logs just "< ".
        final FtpsClientComponent owner = this.session;
        {
            // Passwords are masked in the control channel log
            owner.controlChannelLog = 
                    ((SBStrUtils.stringStartsWith(s, "PASS "))?
                        (owner.controlChannelLog != null ? owner.controlChannelLog.concat("< PASS ************\r\n") : "< PASS ************\r\n") : 
                        ((s != null) ? (owner.controlChannelLog != null ? owner.controlChannelLog.concat("< ") : "< ").concat(s) : (owner.controlChannelLog != null ? owner.controlChannelLog.concat("< ") : "< ")).concat("\r\n"));
            // Reads the sink once into a local, so the null check and the call use the same
            // object.
            TransferEventListener eventSink = owner.eventSink;
            if (eventSink != null)
            {
                eventSink.fireControlSend(s);
            }
        }
    }
}
