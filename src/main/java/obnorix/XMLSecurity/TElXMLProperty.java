package obnorix.XMLSecurity;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;

/**
 * Class: TElXMLProperty
 * 
 * Description: This component represents the &lt;Property&gt; element.
 */
public class TElXMLProperty extends EventSender {

	protected String FID;
	protected String FTarget;
	protected obnorix.XML.TElXMLDOMElement FPropertyNode;
	protected boolean FOwnPropertyNode;

	@Override
	public void Destroy() {
		// The node is freed only when this object owns it; otherwise the reference is just dropped
		// and the node stays with its document.
		if (FOwnPropertyNode) {
			Object[] node = { FPropertyNode };
			SBUtils.freeAndNil(node);
			FPropertyNode = (obnorix.XML.TElXMLDOMElement) node[0];
		} else {
			FPropertyNode = null;
		}

		String[] str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FID;
		SBUtils.releaseString(str);
		FID = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FTarget;
		SBUtils.releaseString(str);
		FTarget = str[0];
		super.Destroy();
	}

	/**
	 * &lt;Property&gt; element's ID.
	 */
	public String getID() {
		return FID;
	}

	/**
	 * If the <b>OwnPropertyNode</b> property is set then the component owns and manages the XML node and reference will be freed on component's destruction.
	 */
	public boolean getOwnPropertyNode() {
		return FOwnPropertyNode;
	}

	public obnorix.XML.TElXMLDOMElement getPropertyNode() {
		return FPropertyNode;
	}

	/**
	 * &lt;Property&gt; element's Target.
	 */
	public String getTarget() {
		return FTarget;
	}

	/**
	 * &lt;Property&gt; element's ID.
	 */
	public void setID(String Value) {
		FID = Value;
	}

	public void setOwnPropertyNode(boolean Value) {
		FOwnPropertyNode = Value;
	}

	/**
	 * Does not change FOwnPropertyNode; ownership is set separately with setOwnPropertyNode.
	 */
	public void setPropertyNode(obnorix.XML.TElXMLDOMElement Value) {
		FPropertyNode = Value;
	}

	/**
	 * &lt;Property&gt; element's Target.
	 */
	public void setTarget(String Value) {
		FTarget = Value;
	}

	// default constructor
	public TElXMLProperty() {
		super();
		FTarget = SBXMLDefs.EmptyXMLString;
		FID = FTarget;
		FPropertyNode = null;
		// Not owned by default, so Destroy leaves a node from a parsed document alone unless
		// ownership is set.
		FOwnPropertyNode = false;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}
}
