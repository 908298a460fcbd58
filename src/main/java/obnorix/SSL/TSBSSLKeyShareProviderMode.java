package obnorix.SSL;

/**
 * When TElSSLKeyShareProvider makes its key shares: at the moment one is asked for, or ahead of time
 * into its pool.
 */
public enum TSBSSLKeyShareProviderMode {
  kspmOnDemand, kspmPregenerated;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
