/*
 * Adds XPS signature-definition values to the signature view base: a spot id, intent, page URI,
 * sign-by time, signing location, signer name and a start point. Values are held as plain strings
 * and doubles. The typed accessors convert on every call, going through the XML date-time helpers
 * for the sign-by time and through java.util.UUID for the spot id. Destroy releases each string
 * field and then calls the base Destroy.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import java.util.Date;
import java.util.UUID;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * Wrapper around SignatureView structure
 */
public class TElOfficeOpenXPSSignatureDefinition extends TElOfficeOpenXMLSignatureView {
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Every string starts empty and the start point starts at (0, 0).
	 */
	public  TElOfficeOpenXPSSignatureDefinition(TElOfficeOpenXMLPackage package_) {
		super(package_);
		FSpotID = "";
		FIntent = "";
		FPageURI = "";
		FSignBy = "";
		FSigningLocation = "";
		FSignerName = "";
		FStartX = 0;
		FStartY = 0;
	}
	
	/**
	 * This constructor skips the base package setup and leaves the string fields null.
	 */
	public  TElOfficeOpenXPSSignatureDefinition() {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Disposes the object
	 */
	@Override
	public void Destroy() {
		String[] tempObject0 = new String[1];
		ArrayHelper.initStringElement(tempObject0, 0);
		tempObject0[0] = FSpotID;
		SBUtils.releaseString(tempObject0);
		FSpotID = tempObject0[0];
		
		String[] tempObject1 = new String[1];
		ArrayHelper.initStringElement(tempObject1, 0);
		tempObject1[0] = FIntent;
		SBUtils.releaseString(tempObject1);
		FIntent = tempObject1[0];
		
		String[] tempObject2 = new String[1];
		ArrayHelper.initStringElement(tempObject2, 0);
		tempObject2[0] = FPageURI;
		SBUtils.releaseString(tempObject2);
		FPageURI = tempObject2[0];
		
		String[] tempObject3 = new String[1];
		ArrayHelper.initStringElement(tempObject3, 0);
		tempObject3[0] = FSignBy;
		SBUtils.releaseString(tempObject3);
		FSignBy = tempObject3[0];
		
		String[] tempObject4 = new String[1];
		ArrayHelper.initStringElement(tempObject4, 0);
		tempObject4[0] = FSigningLocation;
		SBUtils.releaseString(tempObject4);
		FSigningLocation = tempObject4[0];
		
		String[] tempObject5 = new String[1];
		ArrayHelper.initStringElement(tempObject5, 0);
		tempObject5[0] = FSignerName;
		SBUtils.releaseString(tempObject5);
		FSignerName = tempObject5[0];
		
		super.Destroy();
	}
	
	public String getIntent() {
		return FIntent;
	}
	
	public final void setIntent(String value) {
		FIntent = value;
	}
	
	public String getPageURI() {
		return FPageURI;
	}
	
	public final void setPageURI(String value) {
		FPageURI = value;
	}
	
	public String getSignBy() {
		return FSignBy;
	}
	
	public final Date getSignByUTC() {
		// The stored text is parsed on every call, so the result always reflects the current
		// FSignBy string.
		return SBXMLUtils.xmlStringToDateTime(FSignBy);
	}
	
	public final void setSignByUTC(Date value) {
		// Stores the time as XML date-time text with fractional seconds, and getSignBy then
		// returns that text.
		FSignBy = SBXMLUtils.dateTimeToXMLString(value, TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
	}
	
	public String getSignerName() {
		return FSignerName;
	}
	
	public final void setSignerName(String value) {
		FSignerName = value;
	}
	
	public String getSigningLocation() {
		return FSigningLocation;
	}
	
	public final void setSigningLocation(String value) {
		FSigningLocation = value;
	}
	
	public String getSpotID() {
		return FSpotID;
	}
	
	public final void setSpotID(String value) {
		FSpotID = value;
	}
	
	public final UUID getSpotIdGUID() {
		// UUID.fromString throws IllegalArgumentException when the stored id is not in hyphenated
		// UUID form.
		return UUID.fromString(FSpotID);
	}
	
	public final void setSpotIdGUID(UUID value) {
		// Stores the hyphenated 36-character text in lowercase, and getSpotID returns it in that
		// form.
		FSpotID = SBStrUtils.stringToLowerInvariant(value.toString());
	}
	
	public double getStartX() {
		return FStartX;
	}
	
	/**
	 * No range check is made, so any double, including a negative one, is accepted.
	 */
	public final void setStartX(double value) {
		FStartX = value;
	}
	
	public double getStartY() {
		return FStartY;
	}
	
	public final void setStartY(double value) {
		FStartY = value;
	}
	
	String FSpotID;
	String FIntent;
	String FPageURI;
	String FSignBy;
	String FSigningLocation;
	String FSignerName;
	double FStartX;
	double FStartY;
}
