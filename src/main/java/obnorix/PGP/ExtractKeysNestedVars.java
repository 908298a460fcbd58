package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * parentFrame points back to a FinalizeNestedVars and is null until set.
 */
final class ExtractKeysNestedVars extends Copyable {
  public FinalizeNestedVars parentFrame;

  public ExtractKeysNestedVars() {}
}
