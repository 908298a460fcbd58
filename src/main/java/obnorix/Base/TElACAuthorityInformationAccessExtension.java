/*
 * Wraps a PKIX Authority Information Access extension object in FPKIXExtension at construction;
 * Destroy defers entirely to the base class.
 */
package obnorix.Base;

public class TElACAuthorityInformationAccessExtension extends TElACExtension {
   public TElACAuthorityInformationAccessExtension() {
        this.FPKIXExtension = new TElAuthorityInformationAccessExtension();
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
