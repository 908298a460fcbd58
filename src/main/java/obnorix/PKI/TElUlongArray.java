/*
 * Holds FCount unsigned 32-bit values, kept either in Buf32 or in Buf64. Serialization writes each
 * value as a long, and deserialization reads the values back into whichever buffer FIs64 selects.
 * Only the five-argument constructor sets the count and the mode and allocates both buffers.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TElDynStruct;

public class TElUlongArray extends TElDynStruct
{

  static
  {
    TElUlongArray.fpc_init_typed_consts_helper();
  }

  protected int FCount;
  protected boolean FIs64;
  public int[] Buf32;
  public long[] Buf64;

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
    return;
  }

  @Override
  public void doDeserialize()
  {
    int last = FCount - 1;
    int i = 0;
    if (last >= 0)
    {
      i = -1;
      do
      {
        ++i;
        // In 32-bit mode the cast keeps only the low 32 bits of each value read.
        if (!FIs64)
          Buf32[i] = (int)readLongInt();
        else
          Buf64[i] = (long)readLongInt();
      } while (!(last == i));
    }
  }

  @Override
  public void doSerialize()
  {
    int last = FCount - 1;
    int i = 0;
    if (last >= 0)
    {
      i = -1;
      do
      {
        ++i;
        if (!FIs64)
          writeLongInt((long)Buf32[i] & 0xFFFFFFFFL);
        else
          writeLongInt((long)Buf64[i]);
      } while (!(last == i));
    }
  }

  public int getCount()
  {
    return FCount;
  }

  public boolean getIs64()
  {
    return FIs64;
  }

  /**
   * FCount is not set here, so it stays 0 and both serialization loops do nothing.
   */
  public TElUlongArray(int ACount, int lpVA, int nVL, boolean ACheck_EE)
  {
    super(ACount, lpVA, nVL, ACheck_EE);
  }

  public TElUlongArray(int lpVA, int nVL, int ASize, int ACount, boolean ACheck_EE)
  {
    super(lpVA, nVL, ASize, ACheck_EE);

    FCount = ACount;
    // an element size of 8 selects the 64-bit buffer
    if (ASize == 8)
      FIs64 = true;
    else
      FIs64 = false;

    // Both buffers are given ACount slots whatever the mode, so either one can be indexed up to
    // FCount - 1.
    Buf32 = (int[])ArrayHelper.setLength(Buf32, new int[ACount], false, true);
    Buf64 = (long[])ArrayHelper.setLength(Buf64, new long[FCount], false, true);
  }

  public TElUlongArray()
  {
  }

}
