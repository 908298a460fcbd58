/*
 * Holds one FtpsClientComponent reference, fixed at construction.
 */
package app.signing;

public final class ValueHolder {
  public final FtpsClientComponent value;

  public ValueHolder(FtpsClientComponent value) {
    this.value = value;
  }
}
