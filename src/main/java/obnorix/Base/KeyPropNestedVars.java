package obnorix.Base;

/** Frame of TElBuiltInElgamalCryptoKey.setKeyProp for its nested reAdjustKeyFlags. */
final class KeyPropNestedVars
{
	TElBuiltInElgamalCryptoKey self;
}
