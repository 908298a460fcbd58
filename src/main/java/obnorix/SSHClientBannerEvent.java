package obnorix;

import java.util.EventObject;

/**
 * Text and language arrive as raw byte arrays; this class does no character decoding.
 */
public class SSHClientBannerEvent extends EventObject
{
  public SSHClientBannerEvent(Object source)
  {
    super(source);
  }

  /**
   * Message sent by the server.
   * <p>
   * This output property represents the text of the banner message that the server has sent.
   */
  public byte[] text = null;

  /**
   * Language sent by the server.
   * <p>
   * This output property represents the preferred language sent by the server.
   */
  public byte[] language = null;
}
