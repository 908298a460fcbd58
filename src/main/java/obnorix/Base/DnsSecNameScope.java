package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElDNSResolver's denial-of-existence check shared with its nested findCoveringNSEC.
 */
final class DnsSecNameScope extends Copyable {
	public String hiddenZoneName;
	public String ZoneName;

	public DnsSecNameScope() { }
}
