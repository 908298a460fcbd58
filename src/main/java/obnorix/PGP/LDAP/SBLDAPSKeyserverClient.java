/*
 * Holds the LDAP keyserver client's byte error codes and their matching message texts, which are
 * paired by meaning.
 */
package obnorix.PGP.LDAP;

public final class SBLDAPSKeyserverClient {
  public static final byte SB_LDAP_KEYSERVER_CLIENT_ERROR_BASE = 0;
  public static final byte SB_LDAP_KEYSERVER_CLIENT_NO_BASE_DN = 1;
  public static final byte SB_LDAP_KEYSERVER_WRONG_SEARCH_PARAM = 2;
  public static final byte SB_LDAP_KEYSERVER_NO_SEARCH_CONDITIONS = 3;
  public static final String SUnknownBaseKeyspaceDN = "Can not get base keyspace DN";
  /**
   * Format pattern with a single %s slot, so formatting it with "xyz" gives "Wrong search
   * parameter (xyz)".
   */
  public static final String SWrongSearchParam = "Wrong search parameter (%s)";
  public static final String SNoSearchConditions = "Can not use search filter without conditions";
}
