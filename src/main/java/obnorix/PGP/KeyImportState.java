/*
 * Bundles a TElPGPCustomPublicKey, its TElPublicKeyMaterial and an int key version in public
 * fields.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

import obnorix.Base.TElPublicKeyMaterial;

final class KeyImportState extends Copyable {
  public TElPGPCustomPublicKey self;
  public TElPublicKeyMaterial KeyMaterial;
  public int KeyVersion;

  public KeyImportState() {}
}
