/*
 * Checks the integrity of a framed packet popped from a value list and, if it passes, pushes its
 * parts back onto the list. The frame is an 8-byte header, the payload, padding, one byte giving
 * the padding length, and an 8-byte checksum over everything before it. process returns 81 for any
 * rejected or failing packet, and 12 once the checksum, header and payload have been pushed.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class OuterChecksumVerifier extends TElSwSBaseProcessingUnit
{

  public OuterChecksumVerifier()
  {
  }

  public static OuterChecksumVerifier create__fpcvirtualclassmethod__(Class self)
  {
    return new OuterChecksumVerifier();
  }

  public static OuterChecksumVerifier create(Class self)
  {
        CreateInvoker __fpcsealedinvoker = new CreateInvoker();
        new CreateInvoker(self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__fpcsealedinvoker);

        return __fpcsealedinvoker.invoke();
  }

  public final static class CreateInvokerFirst extends VirtualClassMethodInvoker
  {

    public CreateInvokerFirst(MethodRecord __fpcdeepinvokerlist)
    {
      super(__fpcdeepinvokerlist);
    }

    public CreateInvokerFirst(Object вые, String name, Class[] parClss)
    {
      super(вые, name, parClss);
    }

    public CreateInvokerFirst()
    {
    }

    public final OuterChecksumVerifier invoke()
    {
      return (OuterChecksumVerifier) invokeObjectFunc(new Object[]{});
    }
  }

  public final static class CreateInvoker extends VirtualClassMethodInvoker
  {

    public CreateInvoker(MethodRecord __fpcdeepinvokerlist)
    {
      super(__fpcdeepinvokerlist);
    }

    public CreateInvoker(Object вые, String name, Class[] parClss)
    {
      super(вые, name, parClss);
    }

    public CreateInvoker()
    {
    }

    public final OuterChecksumVerifier invoke()
    {
      return (OuterChecksumVerifier) invokeObjectFunc(new Object[]{});
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
  }


  @Override
	public int process(ArrayList values)
  {
    byte[] foundChecksum;
    int receivedSize;
    byte[] packet;
    byte[] payload;
    int pos;
    int paddingSize;
    byte[] header;

    byte tmpByte;

    try
    {
      packet = SBUtils.swSPopByteArray(values);
      // 18 bytes is the smallest frame the later checks can accept: header 8, at least one padding
      // byte, the count byte and the 8-byte checksum, with an empty payload.
      if (packet == null || (int)((packet != null ? packet.length : 0)) < 18)
      {
        return 81;
      }
			pos = (packet != null ? packet.length : 0) - 9;

      // The padding count sits just before the checksum; & 0xff reads it unsigned, in 0..255, so a
      // stored 0xC8 gives 200 rather than -56.
      tmpByte = ((byte) packet[pos]);
      paddingSize = ((int)((tmpByte))) & 0xff;
      // With padding p the frame needs 17 + p bytes before any payload is counted; a count of zero
      // is refused.
      if (paddingSize < 1 || (int)((packet != null ? packet.length : 0)) < 17 + paddingSize)
      {
        return 81;
      }

      header = SBBufferUtils.cloneArray(packet, 0, 8);

      // The payload is what is left, e.g. a 40-byte packet with count 3 gives 40 - 17 - 3 = 20
      // payload bytes at offsets 8..27, padding at 28..30, the count at 31 and the checksum at
      // 32..39.
      receivedSize = (int)((packet != null ? packet.length : 0)) - 17 - paddingSize;

      payload = SBBufferUtils.cloneArray(packet, 8, receivedSize);

      // the last 8 bytes hold the checksum of everything before them
      receivedSize = (int)((packet != null ? packet.length : 0)) - 8;

      foundChecksum = SBUtils.swSCalculateOuterChecksum(SBBufferUtils.cloneArray(packet, 0, receivedSize));

      if (!SBBufferUtils.compareContent(packet, receivedSize, (int)(8), foundChecksum, 0, (int)((foundChecksum != null ? foundChecksum.length : 0))))
      {
        return 81;
      }

      // Nothing is pushed unless the checksum matched, so a rejected packet adds no entries to the
      // list.
      SBUtils.swSPushByteArray(values, foundChecksum);
      SBUtils.swSPushByteArray(values, header);
      SBUtils.swSPushByteArray(values, payload);

      return 12;
    }


    catch (Exception __ex)
    {
      {
        // Any exception while slicing or checksumming yields the same code as a malformed frame.
        return 81;
      }
    }
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
