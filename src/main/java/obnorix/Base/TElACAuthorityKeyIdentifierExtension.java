/*
 * Creates a PKIX Authority Key Identifier extension object and stores it in FPKIXExtension; the
 * rest, including Destroy, comes from the base class.
 */
package obnorix.Base;

/**
 * Contains a Authority Key Identifier certificate extension.
 */
public class TElACAuthorityKeyIdentifierExtension extends TElACExtension {
    public TElACAuthorityKeyIdentifierExtension() {
        this.FPKIXExtension = new TElAuthorityKeyIdentifierExtension();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

}
