package obnorix.HTTP;

/**
 * The class describes a WebSocket extension.
 */
public class TElWebSocketExtension extends TElWebSocketOption
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates the instance of the class.
   * @param name The name of the WebSocket extension.
   * @param type Extension type.
   */
  public TElWebSocketExtension(String name, int type) {
      super(name, type);
  }

  /**
   * Creates the instance of the class using default parameters.
   */
  public TElWebSocketExtension()  {
      super();
  }


  /**
   * Creates a clone of current instance.
   * @return The instance of the extension with the same properties.
   */
  public TElWebSocketExtension clone()
  {
      // The copy is built with the default constructor, and assign then transfers this instance's
      // properties.
      TElWebSocketExtension result = new TElWebSocketExtension();
      result.assign(this);

      return result;
  }

  /**
   * Performs decoding of the given message using the extension.
   * @param message The message to decode.
   * @return The decoded message.
   */
  public TElWebSocketMessage decode(TElWebSocketMessage message) {
      TElWebSocketMessage result = null;
        // This base version does not transform the message. It returns message.clone(), and a null
        // message throws NullPointerException.
        result = message.clone_2();
      return result;
  }

  /**
   * Performs encoding of the given message using the extension.
   * @param message The message to encode.
   * @return The encoded message.
   */
  public TElWebSocketMessage encode(TElWebSocketMessage message) {
      TElWebSocketMessage result = null;
      // Like decode, this leaves the content unchanged and returns message.clone(); a null message
      // throws NullPointerException.
      result = message.clone_2();
      return result;
  }

	public static void fpc_init_typed_consts_helper()
	{
	}


}
