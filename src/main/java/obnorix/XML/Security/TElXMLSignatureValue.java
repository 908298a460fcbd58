/*
 * Holds a signature value element: an optional Id attribute and the raw signature bytes, which
 * appear in XML as base64 text. loadFromXML clears the object, checks the node, then reads Id and
 * decodes the element's text; saveToXML creates a fresh element in the XML-DSig namespace and
 * writes Id and the base64 text only when they are non-empty. Both loading and saving record the
 * element they used in FXMLElement.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureValue extends TElXMLCustomElement {
	protected String FID = SBXMLDefs.EmptyXMLString; // String
	protected byte[] FValue           = new byte[0]; // ByteArray

	static {
		fpc_init_typed_consts_helper();
	}

	public void loadFromXML( TElXMLDOMElement Node )  {
		// Clearing happens before any check, so a null or rejected node still leaves the object
		// emptied when the error is thrown.
		clear();
		if( Node == null )
		{
			throw new EElXMLSecurityError(725006, "No XML element available.");
		}

		String localName = Node.getLocalName();
		int state = ArrayHelper.state;
		// A node passes when its local name is SignatureValue and either its namespace is XML-DSig
		// or its prefix is "ds", so a ds-prefixed SignatureValue in another namespace is accepted.
		if( !localName.equals("SignatureValue") || ((!Node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))&&(!Node.getPrefix().equals("ds"))) )
		{
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "SignatureValue");
		}

		FXMLElement = Node;
		FID = Node.getAttribStrings( "Id" );
		FValue = SBXMLUtils.convertFromBase64String( SBXMLUtils.getStrictTextFromXMLElement( Node ) );
	}
	public TElXMLDOMElement saveToXML( TElXMLDOMDocument OwnerDocument, TElXMLCustomFormatter Formatter )  {
		TElXMLDOMElement Result;
		String Value;
		Value = "";
		if( OwnerDocument == null )
		{
			throw new EElXMLSecurityError(725002, "No XML document available.");
		}

		Result = OwnerDocument.createElementNS( "http://www.w3.org/2000/09/xmldsig#", "SignatureValue" );
		FXMLElement = Result;
		try
		{
			if( FID != null && FID.length() > 0 )
			{
				Result.setAttribStrings( "Id", FID );
			}

			// A null or zero-length value adds no text, producing an empty element that holds at
			// most the Id attribute.
			if( FValue != null && (FValue.length > 0) )
			{
				Value = SBXMLUtils.convertToBase64String( FValue );
				TElXMLCustomFormatter.appendText( TElXMLCustomFormatter.class, Formatter, Result, Value, (short) 1 );
			}

		}
		finally
		{
			String[] temp0 = new String[1];
			ArrayHelper.initStrings( temp0, 0 );
			temp0[0] = Value;
			SBUtils.releaseString( temp0 );
		}
		return Result;
	}
	public void Destroy()  {
		// each field is released through a one-element holder array
		String[] temp0 = new String[1];
		ArrayHelper.initStrings( temp0, 0 );
		temp0[0] = FID;
		SBUtils.releaseString( temp0 );
		FID = temp0[0];
		byte[][] temp1 = new byte[1][];
		ArrayHelper.initByteArrays( temp1, 0 );
		temp1[0] = FValue;
		SBUtils.releaseArray( temp1 );
		FValue = temp1[0];
		super.Destroy();
	}
	public void clear()  {
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FValue = new byte[0];
	}
	public String getID()  {
		return FID;
	}

	public void setID( String Value )  {
		FID = Value;
	}

	public byte[] getValue()  {
		return FValue;
	}
	/**
	 * The input goes through SBBufferUtils.cloneArray, while getValue returns the stored array as
	 * it is.
	 */
	public final void setValue( byte[] Value )  {
		FValue = SBBufferUtils.cloneArray( Value );
	}
	public final boolean isEmpty()  {
		boolean Result;
		// True only when both the Id and the value are null or empty.
		Result = ((FID == null) || (FID.length() == 0)) && ((FValue == null) || (FValue.length == 0));
		return Result;
	}
	public static void fpc_init_typed_consts_helper() {
	} // fpc_init_typed_consts_helper

} // TElXMLSignatureValue class
