/*
 * Holds one property's Id, Target and DOM element, plus a flag saying whether this object owns
 * that element. Both strings start as SBXMLDefs.EmptyXMLString, and the node starts null and not
 * owned. Destroy frees the node only when the flag is set; otherwise it just drops the reference
 * and leaves the node to its owner.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;

/**
 * Holds a single property element together with its ID and target
 */
public class TElXMLProperty extends DestructibleObject {

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Construct ElXMLProperty
	 */
	public  TElXMLProperty(){
		super();
		this.FID = SBXMLDefs.EmptyXMLString;
		this.FTarget = this.FID;
		this.FPropertyNode = null;
		// Not owned by default, so a node given through setPropertyNode is left alone by Destroy
		// unless setOwnPropertyNode(true) is also called.
		this.FOwnPropertyNode = false;
	}

	@Override
	public void Destroy()  {
		TElXMLDOMElement tempObj_FPropertyNode;

		if (this.FOwnPropertyNode) {
			Object[] tempObjArray_FPropertyNode = new Object[]{ this.FPropertyNode };
			SBUtils.freeAndNil(tempObjArray_FPropertyNode);
			tempObj_FPropertyNode = (TElXMLDOMElement)(tempObjArray_FPropertyNode[0]);
		}

		else tempObj_FPropertyNode = null;

		this.FPropertyNode = tempObj_FPropertyNode;
		String[] tempStringArray_FID =new String[1];
		ArrayHelper.initElement(tempStringArray_FID, 0);
		tempStringArray_FID[0] = this.FID;
		SBUtils.releaseString(tempStringArray_FID);
		this.FID = tempStringArray_FID[0];
		String[] tempStringArray_FTarget =new String[1];
		ArrayHelper.initElement(tempStringArray_FTarget, 0);
		tempStringArray_FTarget[0] = this.FTarget;
		SBUtils.releaseString(tempStringArray_FTarget);
		this.FTarget = tempStringArray_FTarget[0];
		super.Destroy();
	}

	public static  void fpc_init_typed_consts_helper() {
		 
	}
	 
	protected String FID;
	 
	protected String FTarget;
	 
	protected TElXMLDOMElement FPropertyNode;
	 
	protected boolean FOwnPropertyNode;
	
	public String getID()  {
		return FID;
	}
	
	public boolean getOwnPropertyNode()  {
		return FOwnPropertyNode;
	}
	public TElXMLDOMElement getPropertyNode()  {
		return FPropertyNode;
	}
	
	public String getTarget()  {
		return FTarget;
	}
	public void setID(String value)  {
		this.FID = value;
	}
	public void setOwnPropertyNode(boolean value)  {
		// Set this to true only for a node that nothing else will free, since Destroy then frees
		// it.
		this.FOwnPropertyNode = value;
	}
	public void setPropertyNode(TElXMLDOMElement value)  {
		this.FPropertyNode = value;
	}
	public void setTarget(String value)  {
		this.FTarget = value;
	}

}
