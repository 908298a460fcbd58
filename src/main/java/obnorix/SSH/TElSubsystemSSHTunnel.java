/*
 * Holds a subsystem name and an environment list for an SSH tunnel. The name is kept as bytes: the
 * string accessors convert through SBUtils, while the byte accessors pass the array itself without
 * copying. The environment list is created here and freed by Destroy.
 */
package obnorix.SSH;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElSubsystemSSHTunnel extends TElCustomSSHTunnel
{
  TElStringList FEnvironment;
  byte[] FSubsystem;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElSubsystemSSHTunnel ()
  {
    FEnvironment = new TElStringList();
    FSubsystem = new byte[0];
  }	

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  @Override
  public void Destroy()
  {
    Object[] tempObjects;

    tempObjects = new Object[] { FEnvironment };
    SBUtils.freeAndNil(tempObjects);
    FEnvironment = (TElStringList)tempObjects[0];
    super.Destroy();
  }

  public TElStringList getEnvironment()
  {
    return FEnvironment;
  }

  public final String getSubsystem()
  {
    return SBUtils.stringOfBytes(FSubsystem);
  }

  public byte[] getSubsystemB()
  {
    return FSubsystem;
  }

  public final void setSubsystem(String value)
  {
    FSubsystem = SBUtils.bytesOfString(value);
  }

  public void setSubsystemB(byte[] value)
  {
    FSubsystem = (byte[])(value);
  }
}
