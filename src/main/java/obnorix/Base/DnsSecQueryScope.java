package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElDNSResolver's query routine shared with its nested getServerDomains.
 */
final class DnsSecQueryScope extends Copyable {
	public TElDNSResolver resolver;

	public DnsSecQueryScope() { }
}
