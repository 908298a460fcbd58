/*
 * Abstract base for an XAdES timestamp element. Subclasses supply creating a timestamp through a
 * TSP client, checking one against TSP info, and returning that info. The single-argument
 * overloads call the full versions with no crypto provider manager and no provider. createInstance
 * is refused here, and create dispatches by reflection to a class's own static factory, which in
 * this class returns null.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

public abstract class TElXMLCustomTimestamp extends obnorix.XML.Security.TElXMLAdESElement
{

    /**
     * When the short overload is used, implementations receive null for both cpm and Provider.
     */
    public abstract boolean checkTimestamp(obnorix.Base.TElClientTSPInfo ti, obnorix.Base.TElCustomCryptoProviderManager cpm, obnorix.Base.TElCustomCryptoProvider Provider);

    public final boolean checkTimestamp(obnorix.Base.TElClientTSPInfo ti)
    {
        return checkTimestamp(ti, null, null);
    }

    public abstract TElClientTSPInfo getTimestampInfo();

    /**
     * The meaning of the int result is set by each implementation.
     */
    public abstract int timestamp(TElCustomTSPClient tspc, TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider Provider);

    public final int timestamp(obnorix.Base.TElCustomTSPClient tspc)
    {
        return timestamp(tspc, null, null);
    }

    @Override
    public TElXMLAdESElement createInstance(short Version)
    {
        // Copying through createInstance is unavailable for this abstract type, so any call here
        // raises EElXMLAdESError.
        throw new EElXMLAdESError("Not implemented");
    }

    /**
     * Forwards all three values to TElXMLAdESElement; this class adds no state of its own.
     */
    public TElXMLCustomTimestamp(short TargetVersion, String tagName, boolean initialize)
    {
        super(TargetVersion, tagName, initialize);
    }
    
	public TElXMLCustomTimestamp(short TargetVersion, String tagName)
	{
	    super(TargetVersion, tagName);
	}
	
	public TElXMLCustomTimestamp(short TargetVersion)
	{
	    super(TargetVersion);
	}
	
	public TElXMLCustomTimestamp()
	{
	    super();
	}
	
	 static 
	 {
		 // The helper is empty, so loading the class does nothing further.
		 fpc_init_typed_consts_helper();
	 }
	    
	 // dispatches to the create__fpcvirtualclassmethod__ of the given class
	 public static TElXMLCustomTimestamp create(Class C, short TargetVersion, String tagName, boolean initialize)
	    {
			// The factory is looked up with parameter types Class, short, String and boolean, and
			// the three given values are passed to it.
			__fpc_virtualclassmethod_pv_t234 i = new __fpc_virtualclassmethod_pv_t234();
			(new __fpc_virtualclassmethod_pv_t234(C, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE})).fpcDeepCopy(i);
			return i.invoke(TargetVersion, tagName, initialize);
	    }
	    
	    public static TElXMLCustomTimestamp create__fpcvirtualclassmethod__(Class __self, short TargetVersion, String tagName, boolean initialize)
	    {
	        // The abstract base yields no instance.
	        return null;
	    }

	 public static void fpc_init_typed_consts_helper()
	 {
		 
	 }

    public static final class __fpc_virtualclassmethod_pv_t234 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t234(MethodRecord s)
        {
            super(s);
        }

        public __fpc_virtualclassmethod_pv_t234(Object o, String name, Class[] types)
        {
            super(o, name, types);
        }

        public __fpc_virtualclassmethod_pv_t234()
        {
        }

        public final TElXMLCustomTimestamp invoke(short TargetVersion, String tagName, boolean initialize)
        {
            // Primitive arguments are boxed into the Object array for the reflective call, and the
            // result is cast back.
            return (TElXMLCustomTimestamp)invokeObjectFunc(new Object[]{TargetVersion, tagName, initialize});
        }
    }
}
