package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 *  Child class of the TElTSLMultiLangURIList class, designed to handle
 *  "SchemeTypeCommunityRules" elements and their sub-elements.
 *
 */
public class TElTSLSchemeTypeCommunityRules extends TElTSLMultiLangURIList {

	public static void fpc_init_typed_consts_helper() {
	}

	public TElTSLSchemeTypeCommunityRules() {
		this("SchemeTypeCommunityRules");
	}

	public TElTSLSchemeTypeCommunityRules(String lclName) {
		super(lclName);
	}
	public static TElTSLSchemeTypeCommunityRules create(Class classType, String lclName) {
	  TElTSLSchemeTypeCommunityRules.CreateInvoker invoker = new TElTSLSchemeTypeCommunityRules.CreateInvoker();
	  // Binds an invoker to create__fpcvirtualclassmethod__ as resolved on classType and copies it
	  // into invoker, so a subclass passed as classType can supply its own factory.
	  new TElTSLSchemeTypeCommunityRules.CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
	  return invoker.invoke(lclName);
	}

	public static TElTSLSchemeTypeCommunityRules create__fpcvirtualclassmethod__(Class classType, String lclName) {
	  return new TElTSLSchemeTypeCommunityRules(lclName);
	}

	/**
	 *  Creates an XML element reflecting contents of the current object.
	 *  For TSL versions other than 4 and 5 the URIs are written as a
	 *  plain URI list.
	 * 
	 * @param  document   Parent XML document.
	 * @param  formatter  XML formatter instance.
	 * @return XML element.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = null;
		// Only versions 4 and 5 keep the inherited multi-language output. Any other version is
		// written through a plain URI list that carries only the URIs.
		if ((FTSLVersion == 4)||(FTSLVersion == 5)) {
			result = super.saveToXML(document, formatter);
		}
		else {
			TElTSLURIList trans = new TElTSLURIList("SchemeTypeCommunityRules");

			try {
				// The temporary list must serialize with this object's TSL version.
				trans.FTSLVersion = FTSLVersion;

				for (int i = 0, stop = getCount() - 1; i <= stop; i++)
					trans.add(getURI(i).getURI());

				result = trans.saveToXML(document, formatter);
				// The element is recorded on this object because trans is freed below.
				FXMLElement = result;
			}
			finally {
				// This runs even when saving throws. The holder array lets freeAndNil reset the
				// local.
				Object[] holder = {trans};
				SBUtils.freeAndNil(holder);
				trans = (TElTSLURIList) holder[0];
			}
		}

		return result;
	}


	static {
		fpc_init_typed_consts_helper();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
	  public CreateInvoker(MethodRecord others) {
	    super(others);
	  }

	  public CreateInvoker(Object obj, String methodName, Class[] argTypes) {
	    super(obj, methodName, argTypes);
	  }

	  public CreateInvoker() {
	  }

	  public final TElTSLSchemeTypeCommunityRules invoke(String lclName) {
	    return (TElTSLSchemeTypeCommunityRules) invokeObjectFunc(new Object [] {lclName});
	  }
	}

}
