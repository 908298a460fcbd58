package obnorix.Base;

/** Frame of TElPublicKeyCrypto.getSuitableCryptoProvider for its nested convertOpType; they share no variables. */
final class $SBPublicKeyCrypto$$_fpc_nestedvars$247
{
}
