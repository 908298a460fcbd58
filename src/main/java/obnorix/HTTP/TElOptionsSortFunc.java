package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

/**
 * The comparision function for sorting extensions.
 */
class TElOptionsSortFunc extends DestructibleObject implements  Comparator
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElOptionsSortFunc() {}

  /**
   * Compares extensions based on their priority.
   * @param e1 The first extension to compare.
   * @param e2 The second extension to compare.
   * @return Zero if extensions are equal, positive integer if the first extension is greater than the second, and negative otherwise.
   */
  @Override
  public final int compare(Object e1, Object e2) {
      // Both arguments must be TElWebSocketOption instances; any other type throws
      // ClassCastException.
      TElWebSocketOption option1 = (TElWebSocketOption) e1;
      TElWebSocketOption option2 = (TElWebSocketOption) e2;

      // Lower priority values sort first. When priority 1 is compared with 5, the result is -1.
      // Equal priorities return 0.
      if (option2.getPriority() != option1.getPriority()) {
          return (option2.getPriority() <= option1.getPriority()) ? 1 : -1;
      } else
          return 0;
  }

	public static void fpc_init_typed_consts_helper()
	{
	}


}
