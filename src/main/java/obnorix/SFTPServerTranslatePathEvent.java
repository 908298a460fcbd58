package obnorix;

import java.util.EventObject;

/**
 * absolutePath and action start as null and 0 until the handler assigns them.
 */
public class SFTPServerTranslatePathEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The path to translate.
   */
  public String path = null;


  /**
   * The translated path.
   */
  public String absolutePath = null;


  /**
   * The desired action to perform with the specified path.
   */
  public int action = 0;


  public SFTPServerTranslatePathEvent(Object source) {
    super(source);
  }

}
