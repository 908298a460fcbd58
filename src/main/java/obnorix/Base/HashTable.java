/*
 * Adds nothing to TElStringList: each of the four constructors hands its argument, or none,
 * straight to the parent constructor with the same parameter.
 */
package obnorix.Base;

import java.util.Collection;

public class HashTable extends TElStringList {
  public HashTable() {
    super();
  }

  public HashTable(Collection col) {
    super(col);
  }

  public HashTable(String text) {
    super(text);
  }

  public HashTable(int capacity) {
    super(capacity);
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
