/*
 * Builds XML security output while letting two optional callbacks shape it: one supplies
 * whitespace to place before and inside each element, and the other can replace text before it is
 * appended. Each override first extends FPath with the parent's prefixed name and raises FLevel,
 * then builds or receives the node, calls the callback with that level and path, and restores both
 * in a finally block before attaching anything to the DOM. internalPush, internalPop and
 * internalClear move the same two fields for calls driven by the base formatter, so FPath and
 * FLevel are state shared by every method here. When the relevant callback is unset, each override
 * hands the call to TElXMLCustomFormatter unchanged.
 */
package obnorix.XML.Security;

import app.crypto.support.StringTools;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLFormatter extends TElXMLCustomFormatter {

	
	/**
	 * Element callback, held as an event record whose inner method is null until a handler is
	 * assigned; the overrides test that inner method to choose between this formatter's logic and
	 * the base class.
	 */
	protected TSBXMLFormatElementEvent FOnFormatElement;
	/**
	 * Text callback; internalAppendText and internalAppendElementWithText check its inner method
	 * before using it.
	 */
	protected TSBXMLFormatTextEvent FOnFormatText;
	/**
	 * Slash-separated chain of prefixed element names for the current position, for example
	 * "/ds:Signature/ds:SignedInfo"; each override extends it by one segment and restores it
	 * before returning.
	 */
	protected String FPath;
	/**
	 * Nesting depth passed to the callbacks; raised before each callback and lowered again in a
	 * finally block, so it returns to its entry value even if the callback throws.
	 */
	protected int FLevel;
	
	/**
	 * Produces the path segment for an element; a null element yields SBXMLDefs.EmptyXMLString.
	 */
	public final String getElementName(TElXMLDOMElement Element)
	{
		String Result = SBXMLDefs.EmptyXMLString;
		if (Element != null) {
			// Each recognised namespace URI is turned into a fixed prefix joined to the local
			// name, ignoring the prefix used in the document; for example local name SignedInfo in
			// the xmldsig namespace gives "ds:SignedInfo", so paths stay stable however the source
			// document declares its prefixes.
			if (Element.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")) {
				String[] ref_Result = {""};
				StringTools.stringConcat("ds:", Element.getLocalName(), ref_Result);
				Result = ref_Result[0];
			}
			else if (Element.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#")) {
				String[] ref_Result = {""};
				StringTools.stringConcat("xenc:", Element.getLocalName(), ref_Result);
				Result = ref_Result[0];
			}
			else if (Element.getNamespaceURI().equals("http://www.w3.org/2002/07/decrypt#")) {
				String[] ref_Result1 = {""};
				StringTools.stringConcat("http://www.w3.org/2002/07/decrypt#:", Element.getLocalName(), ref_Result1);
				Result = ref_Result1[0];
			}
			else if (Element.getNamespaceURI().equals("http://www.w3.org/2001/10/xml-exc-c14n#")) {
				String[] ref_Result2 = {""};
				StringTools.stringConcat("ec:", Element.getLocalName(), ref_Result2);
				Result = ref_Result2[0];
			}
			else if (Element.getNamespaceURI().equals("http://www.w3.org/2002/06/xmldsig-filter2")) {
				String[] ref_Result3 = {""};
				StringTools.stringConcat("xf:", Element.getLocalName(), ref_Result3);
				Result = ref_Result3[0];
			}
			else if (Element.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.1.1#")) {
				String[] ref_Result4 = {""};
				StringTools.stringConcat("xades_v111:", Element.getLocalName(), ref_Result4);
				Result = ref_Result4[0];
			}
			else if (Element.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.2.2#")) {
				String[] ref_Result5 = {""};
				StringTools.stringConcat("xades_v122:", Element.getLocalName(), ref_Result5);
				Result = ref_Result5[0];
			}
			else if (Element.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#")) {
				String[] ref_Result6 = {""};
				StringTools.stringConcat("xades_v132:", Element.getLocalName(), ref_Result6);
				Result = ref_Result6[0];
			}
			else if (Element.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.4.1#")) {
				String[] ref_Result7 = {""};
				StringTools.stringConcat("xades_v141:", Element.getLocalName(), ref_Result7);
				Result = ref_Result7[0];
			}
			else Result = Element.getNodeName();
		}
		return Result;
	}
	
	/**
	 * Builds an element from ElementObj and appends it to Parent, adding any whitespace the
	 * element callback returns.
	 */
	@Override
	public TElXMLDOMElement internalAppendElement(TElXMLDOMElement Parent, TElXMLCustomElement ElementObj, TElXMLDOMDocument Document)
	   
	{
		TElXMLDOMElement Result = null;
		// No element handler assigned: the base class builds and appends the element with no
		// callback involved.
		if (FOnFormatElement.method.method == null) {
			Result = super.internalAppendElement(Parent, ElementObj, Document);
			return Result;
		}
		TElXMLFormatElementParams Params;
		Params = new TElXMLFormatElementParams();
		Params.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
		Params.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
		String StartWhitespace = SBXMLDefs.EmptyXMLString;
		String EndWhitespace = SBXMLDefs.EmptyXMLString;
		// The entry path is saved so the finally block can put it back after the callback,
		// whatever the callback or saveToXML does.
		String SavedPath = FPath;
		try {
			// Only this variant skips extending the path when Parent is null; a root element is
			// then reported with the path as it was on entry.
			if (Parent != null) {
				String[] ref_FPath = {FPath};
				StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
				FPath = ref_FPath[0];
			}
			// The level is raised before saveToXML, and this formatter is passed to it, so any
			// formatter calls made while the element saves itself see the deeper level and the
			// extended path.
			FLevel++;
			try {
				Result = ElementObj.saveToXML(Document, this);
				// Trace output is written only when a dumper exists and its level's ordinal is
				// nonzero.
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					if (Result != null) {
						String[] ref_Msg = {""};
						StringTools.stringConcat("Child: ", Result.getNodeName(), ref_Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
								"XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", ref_Msg[0]);
					}
					if (Parent != null) {
						String[] ref_Msg1 = {""};
						StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg1);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
								"XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElement", ref_Msg1[0]);
					}
					String[] ref_Msg2 = {""};
					StringTools.stringConcat("Path: ", FPath, ref_Msg2);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
							"TElXMLFormatter", "InternalAppendElement", ref_Msg2[0]);
					String[] ref_Msg3 = {""};
					StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg3);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
							"TElXMLFormatter", "InternalAppendElement", ref_Msg3[0]);
				}
				// A null result skips the callback and the DOM changes; the finally block still
				// restores FPath and FLevel on this early return.
				if (Result == null) return Result;
				// The callback receives the new element together with the raised level and
				// extended path, and reports its choices by filling Params' start and end
				// whitespace fields.
				FOnFormatElement.invoke(this, Result, FLevel, FPath, Params);
				StartWhitespace = Params.StartTagWhitespace;
				EndWhitespace = Params.EndTagWhitespace;
			}
			finally
			{
				// The path and level are restored before the DOM is touched, so the whitespace
				// insertion below runs at the caller's depth.
				FPath = SavedPath;
				FLevel--;
			}
			// Start whitespace is added to the parent before the element is appended, so it lands
			// as a text sibling just ahead of the start tag; with a null Parent the element is
			// returned without being attached.
			if (Parent != null) {
				if (StartWhitespace != null && StartWhitespace.length() > 0) {
					SBXMLUtils.addTextToXMLElement(StartWhitespace, Parent);
				}
				Parent.appendChild(Result);
			}
			// End whitespace becomes the element's last child, placing it just before the closing
			// tag; this happens even when there is no parent to attach to.
			if (EndWhitespace != null && EndWhitespace.length() > 0) {
				SBXMLUtils.addTextToXMLElement(EndWhitespace, Result);
			}
		}
		finally
		{
			// Working strings are passed to SBUtils.releaseString in finally, so this runs on both
			// normal and exceptional exit.
			SBUtils.releaseString(new String[] {StartWhitespace});
			SBUtils.releaseString(new String[] {EndWhitespace});
			SBUtils.releaseString(new String[] {SavedPath});
		}
		return Result;
	}
	
	/**
	 * Builds an element from ElementObj and inserts it into Parent before the reference node
	 * Child, following the same sequence as the append variant.
	 */
	@Override
	public TElXMLDOMElement internalInsertBefore(TElXMLDOMElement Parent, TElXMLDOMNode Child, TElXMLCustomElement ElementObj, TElXMLDOMDocument Document)
	   
	{
		TElXMLDOMElement Result = null;
		if (FOnFormatElement.method.method == null) {
			Result = super.internalInsertBefore(Parent, Child, ElementObj, Document);
			return Result;
		}
		TElXMLFormatElementParams Params;
		Params = new TElXMLFormatElementParams();
		Params.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
		Params.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
		String StartWhitespace = SBXMLDefs.EmptyXMLString;
		String EndWhitespace = SBXMLDefs.EmptyXMLString;
		String SavedPath = FPath;
		try {
			// Unlike the append variant, the path is extended even when Parent is null.
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
			FPath = ref_FPath[0];
			FLevel++;
			try {
				Result = ElementObj.saveToXML(Document, this);
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					if (Result != null) {
						String[] ref_Msg = {""};
						StringTools.stringConcat("Child: ", Result.getNodeName(), ref_Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
								"TElXMLFormatter", "InternalInsertBefore", ref_Msg[0]);
					}
					if (Child != null) {
						String[] ref_Msg1 = {""};
						StringTools.stringConcat("ChildRef: ", Child.getNodeName(), ref_Msg1);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
								"TElXMLFormatter", "InternalInsertBefore", ref_Msg1[0]);
					}
					if (Parent != null) {
						String[] ref_Msg2 = {""};
						StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg2);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
								"TElXMLFormatter", "InternalInsertBefore", ref_Msg2[0]);
					}
					String[] ref_Msg3 = {""};
					StringTools.stringConcat("Path: ", FPath, ref_Msg3);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
							"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg3[0]);
					String[] ref_Msg4 = {""};
					StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg4);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
							"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg4[0]);
				}
				if (Result == null) return Result;
				FOnFormatElement.invoke(this, Result, FLevel, FPath, Params);
				StartWhitespace = Params.StartTagWhitespace;
				EndWhitespace = Params.EndTagWhitespace;
			}
			finally
			{
				FPath = SavedPath;
				FLevel--;
			}
			if (Parent != null) {
				if (StartWhitespace != null && StartWhitespace.length() > 0) {
					// Start whitespace goes in front of Child rather than at the end of the
					// parent, so it sits directly before the inserted element's start tag.
					SBXMLUtils.insertTextBeforeXMLElement(StartWhitespace, Parent, Child);
				}
				Parent.insertBefore(Result, Child);
			}
			if (EndWhitespace != null && EndWhitespace.length() > 0) {
				SBXMLUtils.addTextToXMLElement(EndWhitespace, Result);
			}
		}
		finally
		{
			SBUtils.releaseString(new String[] {StartWhitespace});
			SBUtils.releaseString(new String[] {EndWhitespace});
			SBUtils.releaseString(new String[] {SavedPath});
		}
		return Result;
	}
	
	/**
	 * Appends an element that has already been built, so there is no saveToXML step; the callback
	 * sees the element as it arrives.
	 */
	@Override
	public void internalAppendElement(TElXMLDOMElement Parent, TElXMLDOMElement Element)
	
	{
		if (FOnFormatElement.method.method == null) {
			super.internalAppendElement(Parent, Element);
			return;
		}
		TElXMLFormatElementParams Params;
		Params = new TElXMLFormatElementParams();
		Params.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
		Params.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
		String StartWhitespace = SBXMLDefs.EmptyXMLString;
		String EndWhitespace = SBXMLDefs.EmptyXMLString;
		String SavedPath = FPath;
		try {
			// The parent's name is appended unconditionally; Parent is used later without a null
			// check, so this variant expects a non-null parent.
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
			FPath = ref_FPath[0];
			FLevel++;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				if (Element != null) {
					String[] ref_Msg = {""};
					StringTools.stringConcat("Child: ", Element.getNodeName(), ref_Msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
							"TElXMLFormatter", "InternalAppendElement", ref_Msg[0]);
				}
				if (Parent != null) {
					String[] ref_Msg1 = {""};
					StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg1);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
							"TElXMLFormatter", "InternalAppendElement", ref_Msg1[0]);
				}
				String[] ref_Msg2 = {""};
				StringTools.stringConcat("Path: ", FPath, ref_Msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
						"SBXMLSec", "TElXMLFormatter", "InternalAppendElement", ref_Msg2[0]);
				String[] ref_Msg3 = {""};
				StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
						"SBXMLSec", "TElXMLFormatter", "InternalAppendElement", ref_Msg3[0]);
			}
			// The trace block above sits outside this try, so only the callback itself is guarded
			// by the restore of path and level.
			try {
				FOnFormatElement.invoke(this, Element, FLevel, FPath, Params);
				StartWhitespace = Params.StartTagWhitespace;
				EndWhitespace = Params.EndTagWhitespace;
			}
			finally
			{
				FPath = SavedPath;
				FLevel--;
			}
			if (StartWhitespace != null && StartWhitespace.length() > 0) {
				SBXMLUtils.addTextToXMLElement(StartWhitespace, Parent);
			}
			// The start whitespace is already in place, so the element follows it; its end
			// whitespace is added afterwards as the element's last child.
			Parent.appendChild(Element);
			if (EndWhitespace != null && EndWhitespace.length() > 0) {
				SBXMLUtils.addTextToXMLElement(EndWhitespace, Element);
			}
		}
		finally
		{
			SBUtils.releaseString(new String[] {StartWhitespace});
			SBUtils.releaseString(new String[] {EndWhitespace});
			SBUtils.releaseString(new String[] {SavedPath});
		}
	}
	
	/**
	 * Inserts an already built element before Child, with whitespace from the callback placed
	 * before it and inside its closing tag.
	 */
	@Override
	public void internalInsertBefore(TElXMLDOMElement Parent, TElXMLDOMNode Child, TElXMLDOMElement Element)
	
	{
		if (FOnFormatElement.method.method == null) {
			super.internalInsertBefore(Parent, Child, Element);
			return;
		}
		TElXMLFormatElementParams Params;
		Params = new TElXMLFormatElementParams();
		Params.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
		Params.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
		String StartWhitespace = SBXMLDefs.EmptyXMLString;
		String EndWhitespace = SBXMLDefs.EmptyXMLString;
		String SavedPath = FPath;
		try {
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
			FPath = ref_FPath[0];
			FLevel++;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				if (Element != null) {
					String[] ref_Msg = {""};
					StringTools.stringConcat("Child: ", Element.getNodeName(), ref_Msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
							"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg[0]);
				}
				if (Child != null) {
					String[] ref_Msg1 = {""};
					StringTools.stringConcat("ChildRef: ", Child.getNodeName(), ref_Msg1);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
							"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg1[0]);
				}
				if (Parent != null) {
					String[] ref_Msg2 = {""};
					StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg2);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
							"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg2[0]);
				}
				String[] ref_Msg3 = {""};
				StringTools.stringConcat("Path: ", FPath, ref_Msg3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
						"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg3[0]);
				String[] ref_Msg4 = {""};
				StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
						"SBXMLSec", "TElXMLFormatter", "InternalInsertBefore", ref_Msg4[0]);
			}
			try {
				FOnFormatElement.invoke(this, Element, FLevel, FPath, Params);
				StartWhitespace = Params.StartTagWhitespace;
				EndWhitespace = Params.EndTagWhitespace;
			}
			finally
			{
				FPath = SavedPath;
				FLevel--;
			}
			// With a null Parent the element is not inserted, but any end whitespace is still
			// added inside it.
			if (Parent != null) {
				if (StartWhitespace != null && StartWhitespace.length() > 0) {
					SBXMLUtils.insertTextBeforeXMLElement(StartWhitespace, Parent, Child);
				}
				Parent.insertBefore(Element, Child);
			}
			if (EndWhitespace != null && EndWhitespace.length() > 0) {
				SBXMLUtils.addTextToXMLElement(EndWhitespace, Element);
			}
		}
		finally
		{
			SBUtils.releaseString(new String[] {StartWhitespace});
			SBUtils.releaseString(new String[] {EndWhitespace});
			SBUtils.releaseString(new String[] {SavedPath});
		}
	}
	
	/**
	 * Appends text to Parent after letting the text callback replace it, given the formatting
	 * scheme, level and path.
	 */
	@Override
	public void internalAppendText(TElXMLDOMElement Parent, String Text, short FormattingScheme)
	  
	{
		if (FOnFormatText.method.method == null) 
		{
			super.internalAppendText(Parent, Text, FormattingScheme);
			return;
		}
		String SavedPath = FPath;
		// Res starts as the input text, so the release in finally always receives a defined value.
		String Res = Text;
		try 
		{
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
			FPath = ref_FPath[0];
			FLevel++;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				if (Parent != null) {
					String[] ref_Msg = {""};
					StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
							"TElXMLFormatter", "InternalAppendText", ref_Msg[0]);
				}
				String[] ref_Msg1 = {""};
				StringTools.stringConcat("Text: ", Text, ref_Msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
						"TElXMLFormatter", "InternalAppendText", ref_Msg1[0]);
				String[] ref_Msg2 = {""};
				StringTools.stringConcat("Path: ", FPath, ref_Msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
						"TElXMLFormatter", "InternalAppendText", ref_Msg2[0]);
				String[] ref_Msg3 = {""};
				StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
						"TElXMLFormatter", "InternalAppendText", ref_Msg3[0]);
			}
			try
			{
				// The callback's return value fully replaces the text; whatever it returns is what
				// gets appended.
				Res = FOnFormatText.invoke(this, Text, FormattingScheme, FLevel, FPath);
			}
			finally
			{
				FPath = SavedPath;
				FLevel--;
			}
			// The append happens after the path and level are restored, at the caller's depth.
			SBXMLUtils.addTextToXMLElement(Res, Parent);
		}
		finally
		{
			SBUtils.releaseString(new String[] {Res});
			SBUtils.releaseString(new String[] {SavedPath});
		}
	}
	
	/**
	 * Fills Child with Content, then appends Child to Parent, consulting whichever callbacks are
	 * assigned.
	 */
	@Override
	public void internalAppendElementWithText(TElXMLDOMElement Parent, TElXMLDOMElement Child, String Content, short FormattingScheme)
	  
	{
		// The base class is used only when neither callback is set; if one is set, this method
		// handles the whole append.
		if (FOnFormatElement.method.method == null && FOnFormatText.method.method == null) 
		{
			super.internalAppendElementWithText(Parent, Child, Content, FormattingScheme);
			return;
		}
				
		TElXMLFormatElementParams Params;
		Params = new TElXMLFormatElementParams();
		Params.StartTagWhitespace = SBXMLDefs.EmptyXMLString;
		Params.EndTagWhitespace = SBXMLDefs.EmptyXMLString;
		String StartWhitespace = SBXMLDefs.EmptyXMLString;
		String EndWhitespace = SBXMLDefs.EmptyXMLString;
		String SavedPath = FPath;
		try 
		{
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Parent)});
			FPath = ref_FPath[0];
			FLevel++;
			try
			{
				// Content is appended to Child through the static base helper with this formatter
				// passed in, so the text callback can act on it while the raised level and
				// extended path are in effect.
				TElXMLCustomFormatter.appendText(this.getClass(), this, Child, Content, FormattingScheme);
				// without an element handler the child is still appended, just without extra whitespace
				if (FOnFormatElement.method.method != null) {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						if (Child != null) {
							String[] ref_Msg = {""};
							StringTools.stringConcat("Child: ", Child.getNodeName(), ref_Msg);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
									"XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", ref_Msg[0]);
						}
						if (Parent != null) {
							String[] ref_Msg1 = {""};
							StringTools.stringConcat("Parent: ", Parent.getNodeName(), ref_Msg1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
									"XML", "SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", ref_Msg1[0]);
						}
						String[] ref_Msg2 = {""};
						StringTools.stringConcat("Path: ", FPath, ref_Msg2);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", 
								"SBXMLSec", "TElXMLFormatter", "InternalAppendElementWithText", ref_Msg2[0]);
						String[] ref_Msg3 = {""};
						StringTools.stringConcat("Level: ", SBStrUtils.intToStr(getLevel()), ref_Msg3);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", 
								"TElXMLFormatter", "InternalAppendElementWithText", ref_Msg3[0]);
					}
					
					FOnFormatElement.invoke(this, Child, FLevel, FPath, Params);
					StartWhitespace = Params.StartTagWhitespace;
					EndWhitespace = Params.EndTagWhitespace;
				}
			}
			finally
			{
				FPath = SavedPath;
				FLevel--;
			}
			// A null Parent leaves Child detached, though its end whitespace is still added.
			if (Parent != null)
			{
				if (StartWhitespace != null && StartWhitespace.length() > 0) 
				{
					SBXMLUtils.addTextToXMLElement(StartWhitespace, Parent);
				}
				Parent.appendChild(Child);
			}
			if (EndWhitespace != null && EndWhitespace.length() > 0) 
			{
				SBXMLUtils.addTextToXMLElement(EndWhitespace, Child);
			}
		}
		finally
		{
			SBUtils.releaseString(new String[] {StartWhitespace});
			SBUtils.releaseString(new String[] {EndWhitespace});
			SBUtils.releaseString(new String[] {SavedPath});
		}
	}
	
	/**
	 * Moves one level deeper for the base formatter and adds the element's prefixed name to the
	 * path; a null element raises the level without adding a segment.
	 */
	@Override
	public void internalPush(TElXMLDOMElement Element)
    {
		this.FLevel++;
		if (Element != null)
		{
			String[] ref_FPath = {FPath};
			StringTools.stringConcatMulti(ref_FPath, new String[] {FPath, "/", getElementName(Element)});
			FPath = ref_FPath[0];			
		}
    }
	
	/**
	 * Moves one level up and drops the last path segment; it undoes one internalPush made with a
	 * non-null element.
	 */
	@Override
	public void internalPop()  
	{
	int i;
		FLevel--;
		// Scanning starts after the last character; a null path gives zero, so the loop is skipped
		// and the path becomes empty.
		i = (FPath != null) ? FPath.length() : 0;
		while ((i >= 1) && (FPath.charAt(i - 1) != '/')) i--;
		// i is the 1-based position of the last slash, and the path keeps only the text before it;
		// for "/ds:Signature/ds:SignedInfo" the slash is at position 14, leaving "/ds:Signature",
		// and a path with no slash becomes empty.
		FPath = (i < 1) ? "" : SBStrUtils.stringSubstring(FPath, 1, i - 1);
	}

	/**
	 * Resets the shared state so the next formatting pass starts at depth zero with an empty path.
	 */
	@Override
	public void internalClear()  
	{
		FLevel = 0;
		FPath = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Both events start with no handler assigned, so every override defers to the base class until
	 * a handler is set.
	 */
	public TElXMLFormatter()
	{
		super();
		FOnFormatElement = new TSBXMLFormatElementEvent();
		FOnFormatText = new TSBXMLFormatTextEvent();		
		FPath = SBXMLDefs.EmptyXMLString;
		FLevel = 0;
	}
	
	/**
	 * The path string is released before the base class teardown runs.
	 */
	@Override
	public void Destroy()
  	{
		String[] ref_FPath = {FPath};
		SBUtils.releaseString(ref_FPath);
		FPath = ref_FPath[0];
		super.Destroy();
  	}



	/*******************************************************************************
	 * Member access methods
	 * 
	 ******************************************************************************/
	public int getLevel() {
		return FLevel;
	}

	/**
	 * Returns a deep copy, so changing the returned event does not change the handler this
	 * formatter uses.
	 */
	public TSBXMLFormatElementEvent getOnFormatElement() {
		TSBXMLFormatElementEvent retval = new TSBXMLFormatElementEvent();
		this.FOnFormatElement.fpcDeepCopy(retval);
		return retval;
	}

	public TSBXMLFormatTextEvent getOnFormatText() {
		TSBXMLFormatTextEvent retval = new TSBXMLFormatTextEvent();
		this.FOnFormatText.fpcDeepCopy(retval);
		return retval;
	}

	public String getPath() {
		return FPath;
	}

	public void setLevel(int Value) {
		this.FLevel = Value;
	}

	/**
	 * Copies Value into the existing field rather than storing the reference, so later changes to
	 * Value are not seen here; a null Value throws NullPointerException.
	 */
	public void setOnFormatElement(TSBXMLFormatElementEvent Value) {
		Value.fpcDeepCopy(this.FOnFormatElement);
	}

	public void setOnFormatText(TSBXMLFormatTextEvent Value) {
		Value.fpcDeepCopy(this.FOnFormatText);
	}

	/**
	 * Overwrites the path directly; the next internalPop trims from whatever value is set here.
	 */
	public void setPath(String Value) {
		this.FPath = Value;
	}

	
	
	/**
	 * Runs the typed-constant initialiser when the class loads; the helper has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
