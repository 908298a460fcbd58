/*
 * Adds a certificate to a given chain by delegating directly to that chain's doAdd method.
 */
package obnorix.Base;

public class TElBaseCertStorage extends TSBBaseObject  {

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final void addToChain(TElX509CertificateChain chain, TElX509Certificate certificate)  {
        chain.doAdd(certificate);
    }


    public static void fpc_init_typed_consts_helper()   {

    }


}
