/*
 * Reads the bytes of one content part either from an in-memory array or from a window of FSize
 * bytes that starts at FOffset in a stream; the stream is used whenever FStream is set.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPKCS7ContentPart  extends   DestructibleObject 
{
  byte[] FContent;
  TElStream FStream;
  int FOffset;
  int FSize;
  @Override
  public void Destroy() 
{
  super.Destroy();
}

  public final int getSize() 
{
int Result = 0;
  if (FStream != null)
    Result = FSize;
  else
  {
    if (FContent != null)
      Result = FContent.length;
    else
      Result = 0;
  }

  return Result;
}

  /**
   * Copies up to aSize bytes, starting at aPosition within the part, into aBuffer at aOffset and
   * returns the count.
   */
  public final int read(byte[] aBuffer, int aOffset, int aSize, int aPosition) 
{
int Result = 0;
  int OldPos = 0;

  if (FStream != null)
  {
    // The stream position is saved and restored in finally, so a read leaves the shared stream
    // where it was; for example, FOffset 100, FSize 50, aPosition 40 and aSize 20 seek to 140 and
    // read at most 10 bytes.
    OldPos = (int) FStream.getPosition();
    try 
    {
      FStream.setPosition(aPosition + FOffset);
      byte[][] __temp_array18 = new byte[][]{aBuffer};
      Result = SBStreams.streamReadAvailable(FStream,__temp_array18,aOffset,(int) SBUtils.min((long) aSize, (long) (FSize - aPosition)));
    }
    finally
    {
      FStream.setPosition(OldPos);
    }
  }
  else
  {
    int __temp25;
    if (FContent != null)
      __temp25 = FContent.length;
    else
      __temp25 = 0;
    // Without a stream, the count is capped by the bytes left in FContent, and a null array counts
    // as length 0.
    Result = (int) SBUtils.min((long) aSize, (long) (__temp25 - aPosition));
    SBBufferUtils.sbMove(FContent, aPosition, aBuffer, aOffset, Result);
  }

  return Result;
}

static 
{
fpc_init_typed_consts_helper();
}

public static 	void fpc_init_typed_consts_helper() {}
			
		}
