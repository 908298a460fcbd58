/*
 * Holds one page reference read from a fixed document: the resolved part URI of the page, its
 * width and height, and the package it belongs to. There are no setters, and
 * TElOfficeOpenXPSFixedDocument.extractPageInfos writes the fields directly from the same package.
 * Destroy releases the source string and clears the package reference without freeing the package.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElOfficeOpenXPSPageContent extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public  TElOfficeOpenXPSPageContent(TElOfficeOpenXMLPackage package_) {
		FPackage = package_;
		FSource = SBStrUtils.EmptyString;
		// Width and height stay 0 until the fixed document copies them from the parsed page entry.
		FHeight = 0;
		FWidth = 0;
	}
	
	public  TElOfficeOpenXPSPageContent() {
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
		tempObject0[0] = FSource;
		SBUtils.releaseString(tempObject0);
		FSource = tempObject0[0];
		
		FPackage = null;
		super.Destroy();
	}
	
	public TElOfficeOpenXMLPackage getPackage() {
		return FPackage;
	}
	
	public String getSource() {
		return FSource;
	}
	
	public int getHeight() {
		return FHeight;
	}
	
	public int getWidth() {
		return FWidth;
	}
	
	TElOfficeOpenXMLPackage FPackage;
	String FSource;
	int FHeight;
	int FWidth;
}
