/*
 * Describes a terminal for an SSH session: its size in columns and rows and in width and height, a
 * terminal type string, and a table of 159 short opcode values. Opcodes are addressed by a
 * one-based byte index through getOpcode and setOpcode. The size setters call notifyChange unless
 * an update is open; beginUpdate suppresses these calls, and endUpdate clears the flag and
 * notifies once. A list of change notification objects is owned here and freed by
 * clearNotifications, which Destroy runs.
 */
package obnorix.SSH;

import app.crypto.support.MethodRecord;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElTerminalInfo extends TSBBaseObject
{
  short[] FOpcodes;
  int FCols;
  int FRows;
  int FWidth;
  int FHeight;
  boolean FUpdating;
  boolean FParentIsClient;
  byte[] FTerminalType;
  ArrayList FChangeNotifications;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Two method records count as equal only when both the method and its data match.
   */
  public final static boolean
    compareMethods(SBSSHTermRemoveChangeNotificationNestedVars nestedVars,
                   MethodRecord M1, MethodRecord M2)
  {
    return M2.method == M1.method && M2.data == M1.data;
  }
    
  public TElTerminalInfo ()
  {
    // Defaults to an 80 by 24 terminal of type vt100, with zero width and height.
    FOpcodes = new short[159];
    FCols = 80;
    FRows = 24;
    FWidth = 0;
    FHeight = 0;
    setDefaultOpcodes();
    FParentIsClient = false;
    FTerminalType = SBUtils.bytesOfString("vt100");
    FChangeNotifications = new ArrayList();
  }


  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  @Override
  public void Destroy()
  {
    clearNotifications();
    super.Destroy();
  }

  public final void addChangeNotification(TSBTerminalChangeNotificationEvent
                                            value)
  {
  }

  public final void beginUpdate()
  {
    FUpdating = true;
  }

  public final void clearNotifications()
  {
    int M = 0;
    M = FChangeNotifications.getCount() - 1;

    if (M >= 0)
    {
      int I = -1;
      do
      {
        I++;
        ((TSBChangeNotification)FChangeNotifications.getItem(I)).Free();
      }
      while (!(M == I));
    }

    FChangeNotifications.clear();
  }

  /**
   * Writes -32768 into every slot: i runs from 1 to 159, and setOpcode maps index 1 to slot 0 and
   * index 159 to slot 158.
   */
  public final void clearOpcodes()
  {
    int i = 0;
    do
    {
      i++;
      setOpcode((byte)i, (short)-32768);
    }
    while (i < 159);
  }

  public final void endUpdate()
  {
    FUpdating = false;
    notifyChange();
  }

  public int getCols()
  {
    return FCols;
  }

  public int getHeight()
  {
    return FHeight;
  }

  /**
   * The byte is masked to 0..255 and shifted down by one, so index 1 reads slot 0; index 0, or any
   * value above 159, falls outside the array and throws ArrayIndexOutOfBoundsException.
   */
  public final short getOpcode(byte index)
  {
    return FOpcodes[(0xff & index) - 1];
  }

  public int getRows()
  {
    return FRows;
  }

  public final String getTerminalType()
  {
    return SBUtils.stringOfBytes(FTerminalType);
  }

  public int getWidth()
  {
    return FWidth;
  }

  public final void notifyChange()
  {
    ;
  }

  public final void raiseInvalidOpcodeException()
    throws EElTerminalException
  {
    throw new EElTerminalException("Invalid OPCODE index");
  }

  public final void removeChangeNotification(TSBTerminalChangeNotificationEvent
                                               value)
  {
    new SBSSHTermRemoveChangeNotificationNestedVars();
    value.fpcDeepCopy(new TSBTerminalChangeNotificationEvent());
  }

  public final void setCols(int value)
  {
    FCols = value;
    if (!FUpdating)
      notifyChange();
  }

  public final void setDefaultOpcodes()
  {
    int i = 0;

    // Every slot is filled with -32768 first and selected slots are then overwritten, so any slot
    // not set below keeps -32768.
    do
    {
      FOpcodes[i++] = -32768;
    }
    while (!(i >= 159));

    FOpcodes[0] = 3;

    FOpcodes[1] = (byte)28;

    FOpcodes[2] = 8;

    FOpcodes[3] = 21;

    FOpcodes[4] = 4;

    FOpcodes[5] = 0;

    FOpcodes[6] = 0;

    FOpcodes[7] = 17;

    FOpcodes[8] = 19;

    FOpcodes[9] = 26;

    FOpcodes[10] = -32768;

    FOpcodes[11] = 18;

    FOpcodes[12] = 23;

    FOpcodes[13] = 22;

    FOpcodes[14] = -32768;

    FOpcodes[15] = -32768;

    FOpcodes[16] = -32768;

    FOpcodes[17] = 15;

    FOpcodes[29] = 0;

    FOpcodes[30] = 0;

    FOpcodes[31] = 0;

    FOpcodes[32] = 0;

    FOpcodes[33] = 0;

    FOpcodes[34] = 0;

    FOpcodes[35] = 1;

    FOpcodes[36] = 0;

    FOpcodes[37] = 1;

    FOpcodes[38] = 0;

    FOpcodes[39] = 0;

    FOpcodes[40] = 0;

    FOpcodes[49] = 1;

    FOpcodes[50] = 1;

    FOpcodes[51] = -32768;

    FOpcodes[52] = 1;

    FOpcodes[53] = 0;

    FOpcodes[54] = 0;

    FOpcodes[55] = 0;

    FOpcodes[56] = 0;

    FOpcodes[57] = 0;

    FOpcodes[58] = 1;

    FOpcodes[59] = 0;

    FOpcodes[60] = 0;

    FOpcodes[61] = -32768;

    FOpcodes[69] = 1;

    FOpcodes[70] = 0;

    FOpcodes[71] = 1;

    FOpcodes[72] = 0;

    FOpcodes[73] = 0;

    FOpcodes[74] = 0;

    FOpcodes[89] = 1;

    FOpcodes[90] = 1;

    FOpcodes[91] = 0;

    FOpcodes[92] = 0;
  }

  public final void setHeight(int value)
  {
    FHeight = value;
    if (!FUpdating)
      notifyChange();
  }

  public final void setOpcode(byte index, short value)
  {
    FOpcodes[(0xff & index) - 1] = value;
  }

  public final void setRows(int value)
  {
    FRows = value;
    if (!FUpdating)
      notifyChange();
  }

  /**
   * Unlike the size setters, this notifies even while an update is open.
   */
  public final void setTerminalType(String value)
  {
    FTerminalType = SBUtils.bytesOfString(value);
    notifyChange();
  }

  public final void setWidth(int value)
  {
    FWidth = value;
    if (!FUpdating)
      notifyChange();
  }
}
