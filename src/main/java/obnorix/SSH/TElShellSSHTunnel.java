/*
 * Extends the interactive tunnel without adding fields or methods.
 */
package obnorix.SSH;

public class TElShellSSHTunnel extends TElInteractiveSSHTunnel
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }
}
