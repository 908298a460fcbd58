/*
 * Defines an abstract byte stream on which subclasses supply read, write and seek, and this class
 * builds single-byte access, position, length and size on those three. Position comes from a
 * zero-offset seek from the current point, and length from a seek to the end followed by a seek
 * back. The FClosed flag is shared by close, checkClosed and Destroy, so the close work runs at
 * most once however many of them are called.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.io.IOException;

public abstract class TElStream extends DestructibleObject {
   protected boolean FClosed;

   public static void fpc_init_typed_consts_helper(){
   }

   
   public TElStream() {
   }
   
   @Override
   public void Destroy() {
      // Closes before the parent teardown; because close checks FClosed, an earlier explicit close
      // makes this call do nothing.
      close();
      super.Destroy();
   }

   
   public void close() {
      if (! FClosed) {
         // The flag is set only after doClose returns, so if doClose throws, the stream still
         // counts as open and a later close retries it.
         doClose();
         FClosed = true;
      }
   }

   
   public void doClose() {
   }

   
   public void checkClosed() {
      try {
         if (FClosed) {
            throw new IOException("stream is already closed");
         }
      } catch (Throwable thrown) {
         // The checked IOException is rethrown as is, not wrapped, even though this method
         // declares no checked exceptions.
         throw sneakyThrow(thrown);
      }
   }

   public abstract int read(byte[] buffer, int offset, int count);

   
   public int readByte() {
      byte[] b = new byte[1];
      int result = 0;
      result = read(b, 0, 1);
      if (result == 1) {
         // Masking maps the signed byte to 0..255, so a 0xFF byte returns 255 and -1 stays
         // reserved for a short read.
         result = b[0] & 0xff;
      } else {
         result = -1;
      }
      return result;
   }

   
   public void writeByte(byte value) {
      byte[] b = new byte[1];
      b[0] = (byte)(value & 0xff);
      write(b, 0, 1);
   }

   public abstract void write(byte[] buffer, int offset, int count);

   public abstract long seek(long offset, TSBSeekOrigin origin);

   
   public void setPosition(long value) {
      seek(value, TSBSeekOrigin.soFromBeginning);
   }

   
   public long getPosition() {
      long result = 0;
      long position = seek(0, TSBSeekOrigin.soFromCurrent);
      result = position;
      return result;
   }

   
   public long getLength() {
      long length = 0;
      // Saves the current position, takes the length from a seek to the end, then seeks back; at
      // position 10 in a 100-byte stream this returns 100 and leaves the position at 10.
      long result = seek(0, TSBSeekOrigin.soFromCurrent);
      length = seek(0, TSBSeekOrigin.soFromEnd);
      seek(result, TSBSeekOrigin.soFromBeginning);
      return length;
   }

   
   public void setLength(long value) {
   }

   
   public long getSize() {
      long result = 0;
      result = getLength();
      return result;
   }

   
   public void setSize(long value) {
      setLength(value);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   
   static {
      fpc_init_typed_consts_helper();
   }

}
