/*
 * Base for the public key held by a DKIM DNS record: it stores a key type plus availability and
 * revocation flags, while subclasses supply clone, load and save for the key text. create builds
 * an instance for a given class by reflectively invoking that class's static
 * create__fpcvirtualclassmethod__ through the nested VirtualClassMethodCall, and the base version
 * of that method returns null.
 */
package obnorix.MIME;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

/**
 * Base class for DKIM public key classes.
 */
public abstract class TElDKPublicKey extends TSBBaseObject {
  /**
   * Not set by the constructor; the record's save writes k=rsa only when it is 0.
   */
  protected short FKeyType;
  protected boolean FAvailable;
  protected boolean FRevoked;

  
  public static TElDKPublicKey create(Class cls) {
    VirtualClassMethodCall call = new VirtualClassMethodCall();
    new VirtualClassMethodCall(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(call);
    return call.invoke();
  }
  
  public static TElDKPublicKey create__fpcvirtualclassmethod__(Class cls) {
    return null;
  }
  
  public TElDKPublicKey() {
    super();
    FAvailable = false;
    FRevoked = false;	
  }
  
  @Override
  public void Destroy() {
    clear();
    super.Destroy();
  }
  
  /**
   * Copies only the three base fields; any key data a subclass holds is not touched here.
   */
  public void assign(TElDKPublicKey source) {
    FAvailable = source.FAvailable;
    FKeyType = source.FKeyType;
    FRevoked = source.FRevoked;
  }
    
  public abstract TElDKPublicKey clone();
  
  /**
   * Leaves FKeyType unchanged; Destroy calls it before the base Destroy.
   */
  public void clear() {
    FAvailable = false;
    FRevoked = false;
  }
  
  public boolean getAvailable() {
    return FAvailable;
  }

  
  public short getKeyType() {
    return FKeyType;
  }

  
  public boolean getRevoked() {
    return FRevoked;
  }

  
  public abstract boolean load(String data);
  
  /**
   * Revoking marks the key as both available and revoked.
   */
  public final void revoke() {
    FAvailable = true;
    FRevoked = true;
  }
  
  public abstract boolean save(TSBString data);
  
  static {
    fpc_init_typed_consts_helper();
    
  }
  
    public static void fpc_init_typed_consts_helper() {
  }
	
	/** This class helps to execute class functions through their references. */
    public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
	  /** Initializes function reference */
	  public VirtualClassMethodCall(MethodRecord reference) {super(reference);}
	
	  /** Initializes function reference */
	  public VirtualClassMethodCall(Object obj, String name, Class[] parameters) {super(obj, name,parameters);}
	
	  /** Initializes function reference */
	  public VirtualClassMethodCall() {}
	
	  /** Performs the call. */
	  public final TElDKPublicKey invoke() {
	    // Calls the stored method with no arguments and casts the result.
	    return (TElDKPublicKey)invokeObjectFunc(new Object[0]);
	  }
	}
}
