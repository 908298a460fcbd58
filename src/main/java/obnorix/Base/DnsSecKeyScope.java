package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElDNSResolver's key validation shared with its nested addKeysToCache.
 */
final class DnsSecKeyScope extends Copyable {
	public TElDNSResolver resolver;
	public String Criteria;
	public TElDNSResourceRecordSet RRset;

	public DnsSecKeyScope() { }
}
