/*
 * Adapts a single TElStream to read and write handler signatures, whose parameter lists match the
 * read and write handlers used by TElPGPStream. read fills Buffer[0] from the stream and write
 * forwards to it; both throw EElPGPStreamException while no stream is set. Instances come from the
 * constructor or from create, which goes through a reflective class-method invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamIO extends DestructibleObject
{
  TElStream FStream;
  
  @Override
  public void Destroy()
  {
    FStream = null;
    super.Destroy();
  }

  public final void read(DestructibleObject Sender, DestructibleObject UserData, byte[][] Buffer, int Size, int[] Processed,
    TSBBoolean Finished)
  {
    if (FStream == null)
      throw new EElPGPStreamException("Invalid parameter");

    // Reads up to Size bytes into the supplied array starting at index 0; Sender and UserData are
    // not used here.
    Processed[0] = FStream.read(Buffer[0], 0, Size);
    // Finished becomes true when position equals length, so a read that ends exactly at the
    // stream's end reports completion in the same call.
    TSBBoolean.assign(FStream.getLength() == FStream.getPosition()).fpcDeepCopy(Finished);
  }
  
  public TElStream getStream()
  {
    return FStream;
  }

  public final void write(DestructibleObject Sender, DestructibleObject UserData, byte[] Buffer, int Size, int Processed)
  {
    if (FStream == null)
      throw new EElPGPStreamException("Invalid parameter");

    FStream.write(Buffer, Size, Processed);
  }
  
  public void setStream(TElStream value)
  {
    FStream = value;
  }
  
  public TElPGPStreamIO(TElStream aStream)
  {
    FStream = aStream;
  }
  
  public final static class CreateStreamInvoker extends VirtualClassMethodInvoker
  {

    public TElPGPStreamIO invoke(TElStream aStream)
    {
      return (TElPGPStreamIO) invokeObjectFunc(new Object[]{aStream});
    }
    public CreateStreamInvoker(MethodRecord virtCall)
    {
      super(virtCall);
    }

    public CreateStreamInvoker(Object source, String methodName, Class[] argsClasses)
    {
      super(source, methodName, argsClasses);
    }

    public CreateStreamInvoker()
    {
    }
  };
  
  public static TElPGPStreamIO create(Class classRef, TElStream aStream)
  {
    CreateStreamInvoker acls = new CreateStreamInvoker();
    // Binds by name to create__fpcvirtualclassmethod__ with Class and TElStream parameters;
    // aStream is then passed as the only argument when the invoker runs.
    CreateStreamInvoker bcls = new CreateStreamInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElStream.class});
    bcls.fpcDeepCopy(acls);
    return acls.invoke(aStream);
  }
  
  public static TElPGPStreamIO create__fpcvirtualclassmethod__(Class classRef, TElStream aStream)
  {
    return new TElPGPStreamIO(aStream);
  }
  
  public TElPGPStreamIO()
  {
    
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
