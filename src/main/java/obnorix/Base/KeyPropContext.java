package obnorix.Base;

/** Frame of TElBuiltInGOST341094CryptoKey.setKeyProp for its nested reAdjustKeyFlags. */
final class KeyPropContext
{
	TElBuiltInGOST341094CryptoKey self;
}
