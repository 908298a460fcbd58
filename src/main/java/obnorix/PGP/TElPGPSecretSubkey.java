/*
 * Models a secret subkey: it replaces the inherited key entity with a subkey-type entity (packet
 * 7) and pairs it with a TElPGPPublicSubkey. The public subkey points back to this object through
 * FSecretKey. FSupkey refers to the primary secret key, but nothing shown here sets it; the
 * constructor and assign both leave it null. Instances can also be built through the by-name
 * class-factory invoker.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

public class TElPGPSecretSubkey extends TElPGPCustomSecretKey
{
	  /**
	   * The primary secret key this subkey belongs to; it starts as null and assign resets it to
	   * null.
	   */
	  TElPGPSecretKey FSupkey;
	  static
	  {
		  fpc_init_typed_consts_helper();
	  }
	  
	  public TElPGPSecretSubkey()
	  {
		  // Frees the FKey left by the base constructor through a one-element array, then installs
		  // an entity created with subkey = true.
		  Object[] destroyObjects = { FKey };
          SBUtils.freeAndNil(destroyObjects);
          FKey = (TElPGPSecretKeyEntity)destroyObjects[0];
          FKey = new TElPGPSecretKeyEntity(true);
          FSupkey = null;
          // The public half is a subkey type, and its back-reference makes the two halves point at
          // each other.
          FPublicKey = new TElPGPPublicSubkey();
		  ((TElPGPPublicSubkey)FPublicKey).FSecretKey = this;
	  }
	  
	  /**
	   * Resolves create__fpcvirtualclassmethod__(Class) on cl through the invoker and returns what
	   * it builds.
	   */
	  public static TElPGPSecretSubkey create(Class cl)
	  {
	      TElPGPSecretSubkey.CreateInvoker inv = new TElPGPSecretSubkey.CreateInvoker();
	      new TElPGPSecretSubkey.CreateInvoker(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(inv);
	      return inv.invoke();
	  }

	  public static TElPGPSecretSubkey create__fpcvirtualclassmethod__(Class cl)
	  {
	      return new TElPGPSecretSubkey();
	  }
	  
	  public static final class CreateInvoker extends VirtualClassMethodInvoker
	  {
	      public CreateInvoker(MethodRecord m)
	      {
	          super(m);
	      }

	      public CreateInvoker(Object inst, String methodName, Class[] argTypes)
	      {
	          super(inst, methodName, argTypes);
	      }

	      public CreateInvoker()
	      {
	          super();
	      }

	      public final TElPGPSecretSubkey invoke()
	      {
	          return (TElPGPSecretSubkey)invokeObjectFunc(new Object[] {  });
	      }
	  }
	  
	  public static void fpc_init_typed_consts_helper()
	  {
	  }

	  @Override
	  public void Destroy()
	  {
		  super.Destroy();
	  }
	  
	  @Override
	  public void assign(TElPGPCustomSecretKey src)
	  {
		  super.assign(src);
		  
		  if (!(src instanceof TElPGPSecretSubkey))
	      {
	    	  throw new EElPGPInvalidTypeCastException("Invalid type cast");
	      }
		  // The copy is not attached to the source's primary key; FSupkey stays null until it is
		  // set elsewhere.
		  FSupkey = null;
	  }

	  @Override
	  public void assignTo(TElPGPCustomSecretKey dest)
	  {
		  if (!(dest instanceof TElPGPSecretSubkey))
	      {
	    	  throw new EElPGPInvalidTypeCastException("Invalid type cast");
	      }
		  ((TElPGPSecretSubkey)dest).assign(this);
	  }
	  
	  /**
	   * The cast holds because the constructor stores a TElPGPPublicSubkey in FPublicKey.
	   */
	  public final TElPGPPublicSubkey getPublicKey()
	  {
		  return (TElPGPPublicSubkey)FPublicKey;
	  }
	  
	  public TElPGPSecretKey getSupkey()
	  {
		  return FSupkey;
	  }
	  
	    
}
