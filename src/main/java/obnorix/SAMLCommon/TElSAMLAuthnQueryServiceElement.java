/*
 * Metadata endpoint that only sets the AuthnQueryService element name; loading and saving are
 * inherited from the endpoint base.
 */
package obnorix.SAMLCommon;

public class TElSAMLAuthnQueryServiceElement extends TElSAMLEndpointType
{
  public TElSAMLAuthnQueryServiceElement()
  {
    super();
    FElementName = "AuthnQueryService";
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}
}
