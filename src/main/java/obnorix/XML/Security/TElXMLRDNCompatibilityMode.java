package obnorix.XML.Security;

/**
 * How a distinguished name's attribute types are written: as RFC 2253 gives them, or with the map's own names.
 */
public enum TElXMLRDNCompatibilityMode {
	RFC, Custom;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
