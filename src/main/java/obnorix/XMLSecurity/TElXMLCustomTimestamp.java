/*
 * Abstract base for timestamp elements in XAdES. Subclasses supply getTimestampInfo and the full
 * forms of checkTimestamp and timestamp, and the short forms here call the full forms with a null
 * crypto manager and provider. create picks the factory of the given class through a method
 * pointer. At this level that factory returns null and createInstance throws.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

/**
 * Represents a base class for timestamp-related elements.
 */
public abstract class TElXMLCustomTimestamp extends TElXMLAdESElement
{
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	  /**
	   * Binds create__fpcvirtualclassmethod__ on classType into a method pointer and invokes it
	   * with the three arguments boxed in order.
	   */
	  public static TElXMLCustomTimestamp create(Class classType, short param1, String param2, boolean param3) {
	    CreateMethod method = new CreateMethod();
	    CreateMethod methodValue = new CreateMethod(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE});
	    methodValue.fpcDeepCopy(method);
	    return method.invoke(param1, param2, param3);
	  }

	public TElXMLCustomTimestamp() {
	    super();
	  }

	public TElXMLCustomTimestamp(short ALocalizationCode) {
	    super(ALocalizationCode);
	  }

	public TElXMLCustomTimestamp(short ALocalizationCode, String AElemName) {
	    super(ALocalizationCode, AElemName);
	  }

	public TElXMLCustomTimestamp(short ALocalizationCode, String AElemName, boolean ASet) {
	    super(ALocalizationCode, AElemName, ASet);
	  }

	public abstract TElClientTSPInfo getTimestampInfo();

	/**
	 * Passes null for both the manager and the provider, so choosing a crypto backend is left to
	 * the subclass's full form.
	 */
	public final boolean checkTimestamp(TElClientTSPInfo tspInfo) {
	    return this.checkTimestamp(tspInfo, null, null);
	  }

	public abstract boolean checkTimestamp(TElClientTSPInfo tspInfo, TElCustomCryptoProviderManager cryptoManager, TElCustomCryptoProvider cryptoProvider);

	  /**
	   * Returns whatever the subclass's full form returns, called with a null manager and
	   * provider.
	   */
	  public final int timestamp(TElCustomTSPClient tspClient) {
	    return this.timestamp(tspClient, null, null);
	  }

	  public abstract int timestamp(TElCustomTSPClient tspClient, TElCustomCryptoProviderManager cryptoManager, TElCustomCryptoProvider cryptoProvider);

	public static TElXMLCustomTimestamp create__fpcvirtualclassmethod__(Class classType, short param1, String param2, boolean param3) {
	    return null;
	  }

	  @Override
	  public TElXMLAdESElement createInstance(short ALocalizationCode) {
	    throw new EElXMLAdESError("Not implemented");
	  }

	public static final class CreateMethod extends MethodPointer {
	    public CreateMethod(){}
	    public CreateMethod(Object obj, String method, Class[] ptypes) {
	        super(obj, method, ptypes);
	    }

	    public CreateMethod(final ClassTypeDescriptor descr) {
	        super(descr);
	    }

	    public final TElXMLCustomTimestamp invoke(short param1, String param2, boolean param3) {
	        return (TElXMLCustomTimestamp) this.invokeObjectFunc(new Object[]{Short.valueOf(param1), param2, Boolean.valueOf(param3)});
	    }
	}
}
