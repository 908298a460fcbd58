package obnorix.Base;

/** Frame of SBPublicKeyCrypto's XML key parsing for its nested routines; they share no variables. */
final class SBPublicKeyCryptoNestedVars
{
}
