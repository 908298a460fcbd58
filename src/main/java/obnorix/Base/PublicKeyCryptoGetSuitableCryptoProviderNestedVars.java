package obnorix.Base;

/** Frame of TElPublicKeyCrypto.getSuitableCryptoProvider for its nested convertOpType; they share no variables. */
final class PublicKeyCryptoGetSuitableCryptoProviderNestedVars
{
}
