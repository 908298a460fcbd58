package obnorix.Base;

public class TElFIPSCompliantCryptoProviderManager extends TElCustomCryptoProviderManager
{
  protected TElCustomCryptoProvider FFIPSCompliantCryptoProvider;

  @Override
  public void deinit()
  {
    // The default provider reference is cleared before the base deinit runs.
    FDefaultProvider = null;
    super.deinit();
  }


  @Override
  public void init()
  {
    super.init();
  }

  /**
   * Determines if a cryptoprovider can be used by a ObnoRix
   * component.
   *
   * @param Value Reference to the specific cryptoprovider object
   */
  @Override
  public boolean isProviderAllowed(TElCustomCryptoProvider Value)
  {
    // Every provider is accepted here, so this manager never rejects one.
    return true;
  }


  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
