/*
 * Holds the five address parts of a signature production place (street, city, state or province,
 * postal code, country) and moves them between plain fields, XML child elements and a
 * distinguished-name string. loadFromXML and saveToXML look up and write child elements under the
 * element's own namespace URI, while loadFromDNString and saveToDNString go through a relative
 * distinguished name whose entries are matched by OID, with a mapper from
 * SBXMLAdES.createProductionPlaceRDNMapper doing the text conversion. Each content check here, in
 * isEmpty and both save methods, treats a null field the same as an empty one. The static create
 * builds a CreateInvoker aimed at create__fpcvirtualclassmethod__ on the given class and invokes
 * it, so the class passed in decides which factory runs.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureProductionPlaceV2 extends TElXMLAdESElement {
	/**
	 * These fields are null after the no-argument constructor and can be set to null through the
	 * setters; every reader in this class tests for null before using length().
	 */
	protected String FStreetAddress; // String
	protected String FCity; // String
	protected String FStateOrProvince; // String
	protected String FPostalCode; // String
	protected String FCountryName; // String

	static {
		// The helper's body is empty, so this block has no effect beyond calling it.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Uses the default node name "SignatureProductionPlaceV2" with createNodes false, and starts
	 * all five fields as SBXMLDefs.EmptyXMLString.
	 */
	public TElXMLSignatureProductionPlaceV2( short selfAllocation )  {
		super( selfAllocation, "SignatureProductionPlaceV2", false );
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLSignatureProductionPlaceV2( short selfAllocation, String nodeName )  {
		super( selfAllocation, nodeName, false );
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLSignatureProductionPlaceV2( short selfAllocation, String nodeName, boolean createNodes )  {
		super( selfAllocation, nodeName, createNodes );
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Unlike the other constructors, this one assigns no field, so all five stay null until set.
	 */
	public TElXMLSignatureProductionPlaceV2()  {
		super();
	}

	public String getCity()  {
		return FCity;
	}

	/**
	 * Setters store the value exactly as given, null included; nothing is trimmed or checked here.
	 */
	public void setCity( String Value )  {
		FCity = Value;
	}

	public String getCountryName()  {
		return FCountryName;
	}

	public void setCountryName( String Value )  {
		FCountryName = Value;
	}

	public String getPostalCode()  {
		return FPostalCode;
	}

	public void setPostalCode( String Value )  {
		FPostalCode = Value;
	}

	public String getStateOrProvince()  {
		return FStateOrProvince;
	}

	public void setStateOrProvince( String Value )  {
		FStateOrProvince = Value;
	}

	public String getStreetAddress()  {
		return FStreetAddress;
	}

	public void setStreetAddress( String Value )  {
		FStreetAddress = Value;
	}

	/**
	 * Parses the string into a temporary RDN and assigns only the fields whose OID appears in it;
	 * a field with no matching entry keeps its previous value, and entries with other OIDs are
	 * ignored.
	 */
	public final void loadFromDNString( String AString )  {
		TElXMLDescriptorMap Mapper;
		TElRelativeDistinguishedName RDN;
		int i;
		Mapper = SBXMLAdES.createProductionPlaceRDNMapper();
		RDN = new TElRelativeDistinguishedName();
		try
		{
			// If parsing throws, the finally block still frees the mapper and RDN, and no field
			// has been changed yet because the loop has not started.
			Mapper.loadFromDNString( RDN, AString );
			// Runs over indexes 0 to count-1, so an empty RDN changes nothing; if one OID appears
			// twice, the later index wins, e.g. street entries at 0 and 2 leave FStreetAddress
			// holding the value from index 2.
			for( i = 0; i <= RDN.getCount() - 1; i++ )
			{
				if( SBBufferUtils.compareContent( RDN.getOID( i ), SBConstants.SB_CERT_OID_STREET_ADDRESS ) )
				{
					FStreetAddress = SBRDN.getRDNStringValue( RDN, i );
				}
				else if( SBBufferUtils.compareContent( RDN.getOID( i ), SBXMLAdES.SB_INTERNAL_OID_CITY_NAME ) )
				{
					FCity = SBRDN.getRDNStringValue( RDN, i );
				}
				else if( SBBufferUtils.compareContent( RDN.getOID( i ), SBConstants.SB_CERT_OID_STATE_OR_PROVINCE ) )
				{
					FStateOrProvince = SBRDN.getRDNStringValue( RDN, i );
				}
				else if( SBBufferUtils.compareContent( RDN.getOID( i ), SBConstants.SB_CERT_OID_POSTAL_CODE ) )
				{
					FPostalCode = SBRDN.getRDNStringValue( RDN, i );
				}
				else if( SBBufferUtils.compareContent( RDN.getOID( i ), SBConstants.SB_CERT_OID_COUNTRY ) )
				{
					FCountryName = SBRDN.getRDNStringValue( RDN, i );
				}
			}
		}
		finally
		{
			// freeAndNil works on a one-element holder array and clears it
			Object[] temp0 = { Mapper };
			SBUtils.freeAndNil( temp0 );
			Mapper = (TElXMLDescriptorMap) temp0[0];
			Object[] temp1 = { RDN };
			SBUtils.freeAndNil( temp1 );
			RDN = (TElRelativeDistinguishedName) temp1[0];
		}
	}
	/**
	 * For each of the five children, a missing child means this method leaves that field as it is,
	 * and a present child's text is trimmed before being stored.
	 */
	public void loadFromXML( TElXMLDOMElement Node )  {
		TElXMLDOMElement Child;
		super.loadFromXML( Node );
		// Recorded after the base load so this object points at Node as its source element.
		FXMLElement = Node;

		Child = SBXMLSec.findChildElementXAdES( Node, "City", FNamespaceURI );
		if( Child != null )
		{
			FCity = SBStrUtils.stringTrim( SBXMLUtils.getStrictTextFromXMLElement( Child ) );
		}

		Child = SBXMLSec.findChildElementXAdES( Node, "StreetAddress", FNamespaceURI );
		if( Child != null )
		{
			FStreetAddress = SBStrUtils.stringTrim( SBXMLUtils.getStrictTextFromXMLElement( Child ) );
		}

		Child = SBXMLSec.findChildElementXAdES( Node, "StateOrProvince", FNamespaceURI );
		if( Child != null )
		{
			FStateOrProvince = SBStrUtils.stringTrim( SBXMLUtils.getStrictTextFromXMLElement( Child ) );
		}

		Child = SBXMLSec.findChildElementXAdES( Node, "PostalCode", FNamespaceURI );
		if( Child != null )
		{
			FPostalCode = SBStrUtils.stringTrim( SBXMLUtils.getStrictTextFromXMLElement( Child ) );
		}

		Child = SBXMLSec.findChildElementXAdES( Node, "CountryName", FNamespaceURI );
		if( Child != null )
		{
			FCountryName = SBStrUtils.stringTrim( SBXMLUtils.getStrictTextFromXMLElement( Child ) );
		}

	}
	/**
	 * Adds one RDN entry per non-empty field, always in the order street, city, state, postal
	 * code, country, each as UTF-8 bytes with tag 12, and lets the mapper render the result; with
	 * only city and country set, the RDN holds two entries, city first.
	 */
	public final String saveToDNString()  {
		TElXMLDescriptorMap Mapper;
		TElRelativeDistinguishedName RDN;
		Mapper = SBXMLAdES.createProductionPlaceRDNMapper();
		RDN = new TElRelativeDistinguishedName();
		try
		{
			if( (FStreetAddress != null) && (FStreetAddress.length() > 0) )
			{
				RDN.add( TByteArrayConst.assign_2( SBConstants.SB_CERT_OID_STREET_ADDRESS ), SBStrUtils.strToUTF8( FStreetAddress ), (byte) 12 );
			}

			if( (FCity != null) && (FCity.length() > 0) )
			{
				RDN.add( TByteArrayConst.assign_2( SBXMLAdES.SB_INTERNAL_OID_CITY_NAME ), SBStrUtils.strToUTF8( FCity ), (byte) 12 );
			}

			if( (FStateOrProvince != null) && (FStateOrProvince.length() > 0) )
			{
				RDN.add( TByteArrayConst.assign_2( SBConstants.SB_CERT_OID_STATE_OR_PROVINCE ), SBStrUtils.strToUTF8( FStateOrProvince ), (byte) 12 );
			}

			if( (FPostalCode != null) && (FPostalCode.length() > 0) )
			{
				RDN.add( TByteArrayConst.assign_2( SBConstants.SB_CERT_OID_POSTAL_CODE ), SBStrUtils.strToUTF8( FPostalCode ), (byte) 12 );
			}

			if( (FCountryName != null) && (FCountryName.length() > 0) )
			{
				RDN.add( TByteArrayConst.assign_2( SBConstants.SB_CERT_OID_COUNTRY ), SBStrUtils.strToUTF8( FCountryName ), (byte) 12 );
			}

			// The returned string is built before the finally block frees the mapper and RDN, so
			// freeing them does not affect it.
			return Mapper.saveToDNString( RDN );
		}
		finally
		{
			Object[] temp0 = { Mapper };
			SBUtils.freeAndNil( temp0 );
			Mapper = (TElXMLDescriptorMap) temp0[0];
			Object[] temp1 = { RDN };
			SBUtils.freeAndNil( temp1 );
			RDN = (TElRelativeDistinguishedName) temp1[0];
		}
	}
	/**
	 * The base call creates the element, then each non-empty field is appended as a child in the
	 * element's namespace; the child order here starts with City, which differs from the DN order
	 * in saveToDNString.
	 */
	public TElXMLDOMElement saveToXML( TElXMLDOMDocument OwnerDocument, TElXMLCustomFormatter Formatter )  {
		TElXMLDOMElement Result;
		Result = super.saveToXML( OwnerDocument, Formatter );
		if( (FCity != null) && (FCity.length() > 0) )
		{
			TElXMLCustomFormatter.appendElementWithText( TElXMLCustomFormatter.class, Formatter, Result, OwnerDocument.createElementNS( FNamespaceURI, "City" ), FCity, (short) 0 );
		}

		if( (FStreetAddress != null) && (FStreetAddress.length() > 0) )
		{
			TElXMLCustomFormatter.appendElementWithText( TElXMLCustomFormatter.class, Formatter, Result, OwnerDocument.createElementNS( FNamespaceURI, "StreetAddress" ), FStreetAddress, (short) 0 );
		}

		if( (FStateOrProvince != null) && (FStateOrProvince.length() > 0) )
		{
			TElXMLCustomFormatter.appendElementWithText( TElXMLCustomFormatter.class, Formatter, Result, OwnerDocument.createElementNS( FNamespaceURI, "StateOrProvince" ), FStateOrProvince, (short) 0 );
		}

		if( (FPostalCode != null) && (FPostalCode.length() > 0) )
		{
			TElXMLCustomFormatter.appendElementWithText( TElXMLCustomFormatter.class, Formatter, Result, OwnerDocument.createElementNS( FNamespaceURI, "PostalCode" ), FPostalCode, (short) 0 );
		}

		if( (FCountryName != null) && (FCountryName.length() > 0) )
		{
			TElXMLCustomFormatter.appendElementWithText( TElXMLCustomFormatter.class, Formatter, Result, OwnerDocument.createElementNS( FNamespaceURI, "CountryName" ), FCountryName, (short) 0 );
		}

		return Result;
	}
	/**
	 * Each string field ends up holding whatever releaseString leaves in its holder, and the base
	 * Destroy runs only after all five are handled.
	 */
	public void Destroy()  {
		// each field is released through a one-element holder array
		String[] temp0 = new String[1];
		ArrayHelper.initStrings( temp0, 0 );
		temp0[0] = FStreetAddress;
		SBUtils.releaseString( temp0 );
		FStreetAddress = temp0[0];
		String[] temp1 = new String[1];
		ArrayHelper.initStrings( temp1, 0 );
		temp1[0] = FCity;
		SBUtils.releaseString( temp1 );
		FCity = temp1[0];
		String[] temp2 = new String[1];
		ArrayHelper.initStrings( temp2, 0 );
		temp2[0] = FStateOrProvince;
		SBUtils.releaseString( temp2 );
		FStateOrProvince = temp2[0];
		String[] temp3 = new String[1];
		ArrayHelper.initStrings( temp3, 0 );
		temp3[0] = FPostalCode;
		SBUtils.releaseString( temp3 );
		FPostalCode = temp3[0];
		String[] temp4 = new String[1];
		ArrayHelper.initStrings( temp4, 0 );
		temp4[0] = FCountryName;
		SBUtils.releaseString( temp4 );
		FCountryName = temp4[0];
		super.Destroy();
	}
	/**
	 * A null Source also fails the instanceof test and throws, and the type check comes before
	 * super.assign, so a rejected Source leaves this object unchanged.
	 */
	public void assign( TElXMLAdESElement Source )  {
		if( !(Source instanceof TElXMLSignatureProductionPlaceV2) )
		{
			throw new EElXMLAdESError(726275, "Invalid type cast");
		}
		super.assign( Source );
		// The strings are shared by reference, which is harmless because Java strings are
		// immutable.
		FStreetAddress = ((TElXMLSignatureProductionPlaceV2)Source).FStreetAddress;
		FCity = ((TElXMLSignatureProductionPlaceV2)Source).FCity;
		FStateOrProvince = ((TElXMLSignatureProductionPlaceV2)Source).FStateOrProvince;
		FPostalCode = ((TElXMLSignatureProductionPlaceV2)Source).FPostalCode;
		FCountryName = ((TElXMLSignatureProductionPlaceV2)Source).FCountryName;
	}
	/**
	 * Resets to EmptyXMLString rather than null, matching the parameterized constructors.
	 */
	public void clear()  {
		super.clear();
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}
	/**
	 * Uses the one-argument constructor, so the new instance gets the default node name, not this
	 * instance's name.
	 */
	public TElXMLAdESElement createInstance( short ASelfAllocation )  {
		return new TElXMLSignatureProductionPlaceV2( ASelfAllocation );
	}
	/**
	 * True only when all five address fields are null or empty; state held by the base class is
	 * not considered.
	 */
	public boolean isEmpty()  {
		boolean Result;
		Result = ((FStreetAddress == null) || (FStreetAddress.length() == 0))&&((FCity == null) || (FCity.length() == 0))&&((FStateOrProvince == null) || (FStateOrProvince.length() == 0))&&((FPostalCode == null) || (FPostalCode.length() == 0))&&((FCountryName == null) || (FCountryName.length() == 0));
		return Result;
	}
	/**
	 * The invoker built on cls is deep-copied into the first invoker, which then runs the call
	 * with the node name, createNodes and allocation arguments.
	 */
	public static TElXMLSignatureProductionPlaceV2 create( Class cls, short ASelfAllocation, String nodeName, boolean createNodes )  {
		TElXMLSignatureProductionPlaceV2.CreateInvoker invoker = new TElXMLSignatureProductionPlaceV2.CreateInvoker();
		new TElXMLSignatureProductionPlaceV2.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class,Short.TYPE,java.lang.String.class,Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(ASelfAllocation, nodeName, createNodes);
	}
	/**
	 * This class's factory body: it calls the three-argument constructor with the arguments as
	 * given and does not use cls.
	 */
	public static TElXMLSignatureProductionPlaceV2 create__fpcvirtualclassmethod__( Class cls, short ASelfAllocation, String nodeName, boolean createNodes )  {
		return new TElXMLSignatureProductionPlaceV2( ASelfAllocation, nodeName, createNodes );
	}
	public static void fpc_init_typed_consts_helper() {
	} // fpc_init_typed_consts_helper

	/**
	 * Typed wrapper that packs the three arguments into an Object array and casts the returned
	 * object to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker { 
		public  CreateInvoker( ) { super(); }
		public  CreateInvoker( MethodRecord copyFrom ) { super(copyFrom); }
		public  CreateInvoker( Object obj, String methodName, Class[] argTypes ) { super( obj, methodName, argTypes); }
		public final TElXMLSignatureProductionPlaceV2 invoke( short ASelfAllocation, String nodeName, boolean createNodes ) { return (TElXMLSignatureProductionPlaceV2)invokeObjectFunc(new Object[]{ASelfAllocation, nodeName, createNodes}); }
	} // CreateInvoker class
	
} // TElXMLSignatureProductionPlaceV2 class
