/*
 * Holds the details of a version-1 signature-info block, plus a nested version-2 block, and
 * converts them to and from XML signature objects. To write, `createObjects` builds an object with
 * ID idOfficeObject whose signature property wraps a SignatureInfoV1 element in the digsig
 * namespace. For signature type 2 it also adds two base64 line-image objects, and
 * `createReferences` adds a same-document reference, with the caller's digest method, for each of
 * those IDs. To read, `loadFromObjectList` clears every field, finds the objects by ID, and reads
 * required and optional child elements; `checkReferences` then tests whether a reference list
 * covers the expected IDs. The included flag gates all three write and check methods.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSignatureProperties;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLSignatureInfoV1 extends DestructibleObject
{
  /**
   * Read by `createObjects`, `createReferences` and `checkReferences`: while false they add
   * nothing, and the check passes. `loadFromObjectList` sets it only after every required element
   * has been read.
   */
  boolean FIncluded = false;

  /**
   * Empty body; the static initializer at the end of the class calls it once when the class loads.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy()
  {
  	// Each field is passed to its release helper inside a one-element holder, and whatever the
  	// helper leaves in the slot is written back to the field. The same pattern repeats for the
  	// image arrays and every string field before the base class is destroyed.
  	Object tmpObjectv0[] = new Object[] { FSignatureInfoV2};
    SBUtils.freeAndNil(tmpObjectv0);
		FSignatureInfoV2 = (TElOfficeXMLSignatureInfoV2) tmpObjectv0[0];
    byte [][] tmpArrayv2 = new byte[][] {FSignatureImage};
    SBUtils.releaseArray(tmpArrayv2);
		FSignatureImage = tmpArrayv2[0];
    byte [][] tmpArrayv5 = new byte[][] {FInvalidSigLnImg};
    SBUtils.releaseArray(tmpArrayv5);
		FInvalidSigLnImg = tmpArrayv5[0];
    byte [][] tmpArrayv8 = new byte[][] {FValidSigLnImg};
    SBUtils.releaseArray(tmpArrayv8);
		FValidSigLnImg = tmpArrayv8[0];
    String [] tmpStrArrayv11 = {FApplicationVersion};
    SBUtils.releaseString(tmpStrArrayv11);
		FApplicationVersion = tmpStrArrayv11[0];
    String [] tmpStrArrayv12 = {FDelegateSuggestedSigner};
    SBUtils.releaseString(tmpStrArrayv12);
		FDelegateSuggestedSigner = tmpStrArrayv12[0];
    String [] tmpStrArrayv13 = {FDelegateSuggestedSigner2};
    SBUtils.releaseString(tmpStrArrayv13);
		FDelegateSuggestedSigner2 = tmpStrArrayv13[0];
    String [] tmpStrArrayv14 = {FDelegateSuggestedSignerEmail};
    SBUtils.releaseString(tmpStrArrayv14);
		FDelegateSuggestedSignerEmail = tmpStrArrayv14[0];
    String [] tmpStrArrayv15 = {FManifestHashAlgorithm};
    SBUtils.releaseString(tmpStrArrayv15);
		FManifestHashAlgorithm = tmpStrArrayv15[0];
    String [] tmpStrArrayv16 = {FOfficeVersion};
    SBUtils.releaseString(tmpStrArrayv16);
		FOfficeVersion = tmpStrArrayv16[0];
    String [] tmpStrArrayv17 = {FSetupID};
    SBUtils.releaseString(tmpStrArrayv17);
		FSetupID = tmpStrArrayv17[0];
    String [] tmpStrArrayv18 = {FSignatureComments};
    SBUtils.releaseString(tmpStrArrayv18);
		FSignatureComments = tmpStrArrayv18[0];
    String [] tmpStrArrayv19 = {FSignatureProviderId};
    SBUtils.releaseString(tmpStrArrayv19);
		FSignatureProviderId = tmpStrArrayv19[0];
    String [] tmpStrArrayv20 = {FSignatureProviderUrl};
    SBUtils.releaseString(tmpStrArrayv20);
		FSignatureProviderUrl = tmpStrArrayv20[0];
    String [] tmpStrArrayv21 = {FSignatureText};
    SBUtils.releaseString(tmpStrArrayv21);
		FSignatureText = tmpStrArrayv21[0];
    String [] tmpStrArrayv22 = {FWindowsVersion};
    SBUtils.releaseString(tmpStrArrayv22);
		FWindowsVersion = tmpStrArrayv22[0];
    super.Destroy();
  }

  /**
   * Copies every field from another instance and the two address fields of its version-2 block.
   * Scalars and strings are assigned directly, so the length and sign checks of the setters do not
   * run here. The three image arrays go through `cloneArray`. A null argument raises an error and
   * leaves this instance unchanged.
   */
  public final void assign(TElOfficeXMLSignatureInfoV1 value)
   {
    if (value != null)
    {
      FIncluded = value.getIncluded();
      FApplicationVersion = value.getApplicationVersion();
      FColorDepth = value.getColorDepth();
      FDelegateSuggestedSigner = value.getDelegateSuggestedSigner();
      FDelegateSuggestedSigner2 = value.getDelegateSuggestedSigner2();
      FDelegateSuggestedSignerEmail = value.getDelegateSuggestedSignerEmail();
      FHorizontalResolution = value.getHorizontalResolution();
      FManifestHashAlgorithm = value.getManifestHashAlgorithm();
      FMonitors = value.getMonitors();
      FOfficeVersion = value.getOfficeVersion();
      FSetupID = value.getSetupID();
      FSignatureComments = value.getSignatureComments();
      FSignatureImage = SBBufferUtils.cloneArray(value.getSignatureImage());
      FSignatureProviderDetails = value.getSignatureProviderDetails();
      FSignatureProviderId = value.getSignatureProviderId();
      FSignatureProviderUrl = value.getSignatureProviderUrl();
      FSignatureText = value.getSignatureText();
      FSignatureType = value.getSignatureType();
      FVerticalResolution = value.getVerticalResolution();
      FWindowsVersion = value.getWindowsVersion();
      FInvalidSigLnImg = SBBufferUtils.cloneArray(value.getInvalidSignatureLnImage());
      FValidSigLnImg = SBBufferUtils.cloneArray(value.getValidSignatureLnImage());
      // Only the two address values of the nested block are transferred; the target's own nested
      // instance is kept and updated in place.
      FSignatureInfoV2.setAddress1(value.getSignatureInfoV2().getAddress1());
      FSignatureInfoV2.setAddress2(value.getSignatureInfoV2().getAddress2());
    }
    else
      throw new EElOfficeXMLError(733237, "Invalid parameter");
  }

  /**
   * Restores the same defaults as the constructor: the included flag off, empty strings, zero
   * counts, provider details 9 and signature type 1. It also clears the nested version-2 block, so
   * that block must still exist.
   */
  public final void clear()
   {
    FIncluded = false;
    FApplicationVersion = SBXMLDefs.EmptyXMLString;
    FColorDepth = 0;
    FDelegateSuggestedSigner = SBXMLDefs.EmptyXMLString;
    FDelegateSuggestedSigner2 = SBXMLDefs.EmptyXMLString;
    FDelegateSuggestedSignerEmail = SBXMLDefs.EmptyXMLString;
    FHorizontalResolution = 0;
    // The default manifest hash algorithm identifier names SHA-1. `loadFromObjectList` keeps this
    // value when the optional element is absent.
    FManifestHashAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
    FMonitors = 0;
    FOfficeVersion = SBXMLDefs.EmptyXMLString;
    FSetupID = SBXMLDefs.EmptyXMLString;
    FSignatureComments = SBXMLDefs.EmptyXMLString;
    FSignatureImage = new byte[0];
    FSignatureProviderDetails = 9;
    FSignatureProviderId = "{00000000-0000-0000-0000-000000000000}";
    FSignatureProviderUrl = SBXMLDefs.EmptyXMLString;
    FSignatureText = SBXMLDefs.EmptyXMLString;
    FSignatureType = 1;
    FVerticalResolution = 0;
    FWindowsVersion = SBXMLDefs.EmptyXMLString;
    FInvalidSigLnImg = new byte[0];
    FValidSigLnImg = new byte[0];
    FSignatureInfoV2.clear();
  }

  /**
   * Created in the constructor and kept for the object's lifetime. `clear`, `assign`,
   * `loadFromObjectList` and `createObjects` all dereference it without a null check.
   */
  TElOfficeXMLSignatureInfoV2 FSignatureInfoV2;
  String FApplicationVersion;
  int FColorDepth;
  String FDelegateSuggestedSigner;
  String FDelegateSuggestedSigner2;
  String FDelegateSuggestedSignerEmail;
  int FHorizontalResolution;
  String FManifestHashAlgorithm;
  int FMonitors;
  String FOfficeVersion;
  String FSetupID;
  String FSignatureComments;
  byte [] FSignatureImage;
  int FSignatureProviderDetails;
  String FSignatureProviderId;
  String FSignatureProviderUrl;
  String FSignatureText;
  int FSignatureType;
  int FVerticalResolution;
  String FWindowsVersion;
  /**
   * Images for the valid and invalid signature lines. They are written as separate objects only
   * when the signature type is 2.
   */
  byte [] FInvalidSigLnImg;
  byte [] FValidSigLnImg;

  /**
   * Bundles the formatter and the document so the element-writing helper can create nodes in the
   * target document and append them in formatted form.
   */
  private static class CreateContext
  {
    public TElXMLCustomFormatter Formatter;
    public TElXMLDOMDocument Document;
  }

  /**
   * Holds no fields; it is passed to the read helpers so they match the write helper's signature.
   */
  private static class LoadContext
  {
  }

  /**
   * Looks up a direct child with the given local name in the digsig namespace. If the child is
   * missing and required, it throws. If missing and optional, slot 0 of the holder keeps its
   * incoming value. If present, the element's text replaces that value.
   */
  static private void getAndFindStringElement(LoadContext ctx, TElXMLDOMElement root, String name, String [] strvalue, boolean required)
{
  TElXMLDOMElement lvElement = SBXMLUtils.findChildElement(root, name, "http://schemas.microsoft.com/office/2006/digsig", "");
  if (lvElement == null)
  {
    if (required)
      throw new EElOfficeXMLError(734214, "Required element is missing (in " +  "SignatureInfoV1" +  " element)");
  }
  else
    strvalue[0] = SBXMLUtils.getStrictTextFromXMLElement(lvElement);
}

  /**
   * Creates a namespaced element with the given local name and lets the formatter append it, with
   * the value as its text, under the root.
   */
  static private void addStringElement(CreateContext ctx, TElXMLDOMElement root, String name, String value)
{
  TElXMLDOMElement lvNode;
  lvNode = ctx.Document.createElementNS("http://schemas.microsoft.com/office/2006/digsig", name);
  TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, ctx.Formatter, root, lvNode, value, (short) 0);
}

  /**
   * Works like the string lookup, but the text is trimmed before conversion, so " 24 " is stored
   * as 24.
   */
  static private void getAndFindIntegerElement(LoadContext ctx, TElXMLDOMElement root, String name, int [] intvalue, boolean required)
{
  TElXMLDOMElement lvElement = SBXMLUtils.findChildElement(root, name, "http://schemas.microsoft.com/office/2006/digsig", "");
  if (lvElement == null)
  {
    if (required)
      throw new EElOfficeXMLError(734214, "Required element is missing (in " +  "SignatureInfoV1" +  " element)");
  }
  else
    intvalue[0] = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(lvElement)));
}

  /**
   * Fills this instance from a parsed object list. It first clears all fields, so a null list, a
   * missing idOfficeObject object or a missing SignatureInfoV1 element each leave the defaults and
   * the included flag false. A missing required element throws after earlier fields have already
   * been overwritten; the included flag is still false then.
   */
  public final void loadFromObjectList(TElXMLObjectList objects)
{
  TElXMLDOMElement lvSigInfo = null;
  TElXMLDOMElement lvSigInfoV2 = null;
  TElXMLDOMElement lvSigImage;
  TElXMLObject lvOfficeObj = null;
  TElXMLCustomElement lvValidSigLnImgObj = null;
  TElXMLCustomElement lvInvalidSigLnImgObj = null;
  TElXMLSignatureProperties lvProperties = null;
  LoadContext ctx;
  ctx = new LoadContext();
  clear();
  if (objects == null)
    return;
  // walk through all objects, looking for the office object and the line images
  {
	  // The loop runs for i from 0 to count minus 1, so an empty list does nothing. When two
	  // objects share an ID, the later one replaces the earlier.
	  int i = 0;
	  for(;objects.getCount() - 1 >= i;i++){
      if (objects.getObject(i).getID().equals("idOfficeObject"))
        lvOfficeObj = objects.getObject(i);
      else if (objects.getObject(i).getID().equals("idValidSigLnImg"))
        lvValidSigLnImgObj = objects.getObject(i);
      else if (objects.getObject(i).getID().equals("idInvalidSigLnImg"))
        lvInvalidSigLnImgObj = objects.getObject(i);
  }}
  // retrieve signature properties
  if (lvOfficeObj != null)
  {
    // look through signature properties
    {
		  int i = 0;
		  // Only data items that are signature-properties lists are searched. The inner loop stops
		  // at the first property whose node has a SignatureInfoV1 child, and the version-2 child
		  // is looked up only under that same property node.
		  for(;lvOfficeObj.getDataList().getCount() - 1 >= i;i++){        if (lvOfficeObj.getDataList().getItem(i) instanceof TElXMLSignatureProperties)
        {
          lvProperties = (TElXMLSignatureProperties) lvOfficeObj.getDataList().getItem(i);
          {
						int j = 0;
						for(;lvProperties.getCount() - 1 >= j;j++){            lvSigInfo = SBXMLUtils.findChildElement(lvProperties.getProperty(j).getPropertyNode(), "SignatureInfoV1", "http://schemas.microsoft.com/office/2006/digsig", "");
            if (lvSigInfo != null)
            {
              lvSigInfoV2 = SBXMLUtils.findChildElement(lvProperties.getProperty(j).getPropertyNode(), "SignatureInfoV2", "http://schemas.microsoft.com/office/2006/digsig", "");
              break;
            }
          }}
          // The inner `break` leaves only the property loop; this second check stops the scan of
          // the remaining data items once a match is found.
          if (lvSigInfo != null)
            break;
        }
    }}
  }
  else
    return;
  if (lvSigInfo == null)
    return;
  // Rejects the element unless both its local name and its namespace match exactly.
  if (!(lvSigInfo.getLocalName().equals("SignatureInfoV1")) || !(lvSigInfo.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/digsig")))
    throw new EElOfficeXMLParseError(734210, "Invalid XML element");
  // Each field is wrapped in a one-element holder so the helper can replace it; the result is then
  // copied back. Required elements are read first, in this fixed order, and the first one missing
  // throws.
  String [] tmpStrArrayv38 = {FApplicationVersion};
    getAndFindStringElement(ctx, lvSigInfo, "ApplicationVersion", tmpStrArrayv38, true);
		FApplicationVersion = tmpStrArrayv38[0];
  int [] tmpArrayv40 = {FColorDepth};
    getAndFindIntegerElement(ctx, lvSigInfo, "ColorDepth", tmpArrayv40, true);
		FColorDepth = tmpArrayv40[0];
  int [] tmpArrayv48 = {FHorizontalResolution};
    getAndFindIntegerElement(ctx, lvSigInfo, "HorizontalResolution", tmpArrayv48, true);
		FHorizontalResolution = tmpArrayv48[0];
  int [] tmpArrayv52 = {FMonitors};
    getAndFindIntegerElement(ctx, lvSigInfo, "Monitors", tmpArrayv52, true);
		FMonitors = tmpArrayv52[0];
  String [] tmpStrArrayv54 = {FOfficeVersion};
    getAndFindStringElement(ctx, lvSigInfo, "OfficeVersion", tmpStrArrayv54, true);
		FOfficeVersion = tmpStrArrayv54[0];
  String [] tmpStrArrayv56 = {FSetupID};
    getAndFindStringElement(ctx, lvSigInfo, "SetupID", tmpStrArrayv56, true);
		FSetupID = tmpStrArrayv56[0];
  String [] tmpStrArrayv58 = {FSignatureComments};
    getAndFindStringElement(ctx, lvSigInfo, "SignatureComments", tmpStrArrayv58, true);
		FSignatureComments = tmpStrArrayv58[0];
  // The signature image is required too, but it is looked up directly because its text is base64
  // and must be decoded into bytes instead of being stored as a string.
  lvSigImage = SBXMLUtils.findChildElement(lvSigInfo, "SignatureImage", "http://schemas.microsoft.com/office/2006/digsig", "");
  if (lvSigImage == null)
    throw new EElOfficeXMLError(734214, "Required element is missing (in " +  "SignatureInfoV1" +  " element)");
  FSignatureImage = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lvSigImage));
  int [] tmpArrayv64 = {FSignatureProviderDetails};
    getAndFindIntegerElement(ctx, lvSigInfo, "SignatureProviderDetails", tmpArrayv64, true);
		FSignatureProviderDetails = tmpArrayv64[0];
  String [] tmpStrArrayv66 = {FSignatureProviderId};
    getAndFindStringElement(ctx, lvSigInfo, "SignatureProviderId", tmpStrArrayv66, true);
		FSignatureProviderId = tmpStrArrayv66[0];
  String [] tmpStrArrayv68 = {FSignatureProviderUrl};
    getAndFindStringElement(ctx, lvSigInfo, "SignatureProviderUrl", tmpStrArrayv68, true);
		FSignatureProviderUrl = tmpStrArrayv68[0];
  String [] tmpStrArrayv70 = {FSignatureText};
    getAndFindStringElement(ctx, lvSigInfo, "SignatureText", tmpStrArrayv70, true);
		FSignatureText = tmpStrArrayv70[0];
  int [] tmpArrayv72 = {FSignatureType};
    getAndFindIntegerElement(ctx, lvSigInfo, "SignatureType", tmpArrayv72, true);
		FSignatureType = tmpArrayv72[0];
  int [] tmpArrayv74 = {FVerticalResolution};
    getAndFindIntegerElement(ctx, lvSigInfo, "VerticalResolution", tmpArrayv74, true);
		FVerticalResolution = tmpArrayv74[0];
  String [] tmpStrArrayv76 = {FWindowsVersion};
    getAndFindStringElement(ctx, lvSigInfo, "WindowsVersion", tmpStrArrayv76, true);
		FWindowsVersion = tmpStrArrayv76[0];
  // These four elements are optional. When one is absent, the field keeps the value `clear` gave
  // it: an empty string, or the SHA-1 identifier for the manifest hash algorithm.
  String [] tmpStrArrayv42 = {FDelegateSuggestedSigner};
    getAndFindStringElement(ctx, lvSigInfo, "DelegateSuggestedSigner", tmpStrArrayv42, false);
		FDelegateSuggestedSigner = tmpStrArrayv42[0];
  String [] tmpStrArrayv44 = {FDelegateSuggestedSigner2};
    getAndFindStringElement(ctx, lvSigInfo, "DelegateSuggestedSigner2", tmpStrArrayv44, false);
		FDelegateSuggestedSigner2 = tmpStrArrayv44[0];
  String [] tmpStrArrayv46 = {FDelegateSuggestedSignerEmail};
    getAndFindStringElement(ctx, lvSigInfo, "DelegateSuggestedSignerEmail", tmpStrArrayv46, false);
		FDelegateSuggestedSignerEmail = tmpStrArrayv46[0];
  String [] tmpStrArrayv50 = {FManifestHashAlgorithm};
    getAndFindStringElement(ctx, lvSigInfo, "ManifestHashAlgorithm", tmpStrArrayv50, false);
		FManifestHashAlgorithm = tmpStrArrayv50[0];
  // Set here, after every required read has succeeded, so a partially read block never counts as
  // included.
  FIncluded = true;
  // The line images are decoded whenever their objects exist, whatever the signature type read
  // above.
  if (lvValidSigLnImgObj != null)
    FValidSigLnImg = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lvValidSigLnImgObj.getXMLElement()));
  if (lvInvalidSigLnImgObj != null)
    FInvalidSigLnImg = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(lvInvalidSigLnImgObj.getXMLElement()));
  // The version-2 block is loaded only if it sat beside SignatureInfoV1 in the same property;
  // otherwise it keeps the state `clear` gave it.
  if (lvSigInfoV2 != null)
    FSignatureInfoV2.loadFromXML(lvSigInfoV2);
}

  /**
   * Appends this block's XML objects to the list; it does nothing unless the included flag is set.
   * The object is added to the list first and filled afterwards through the references held here.
   * The IDs it uses must match those that `createReferences` points at and that
   * `loadFromObjectList` searches for.
   */
  public final void createObjects(TElXMLObjectList objects, String target, TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
{
  TElXMLObject lvObject;
  TElXMLProperty lvProperty;
  TElXMLProperties lvProperties;
  TElXMLDOMElement lvSigInfo;
  CreateContext ctx;
  ctx = new CreateContext();
  ctx.Formatter = formatter;
  ctx.Document = document;
  // pack OfficeV1Details into properties and object
  if (getIncluded())
  {
    lvObject = new TElXMLObject();
    lvObject.setID("idOfficeObject");
    objects.add(lvObject);
    // The property targets the caller's signature ID. Its node is a placeholder element built in
    // the document, which the property is marked as owning, and the SignatureInfoV1 element is
    // appended under it.
    lvProperty = new TElXMLProperty();
    lvProperty.setID("idOfficeV1Details");
    lvProperty.setTarget(target);
    lvProperty.setPropertyNode(ctx.Document.createElement("dummy"));
      lvProperty.setOwnPropertyNode(true);
    lvProperties = new TElXMLSignatureProperties();
    lvProperties.add(lvProperty);
		lvObject.getDataList().add_2(lvProperties);
    // add Signature info v1 elements
    lvSigInfo = ctx.Document.createElementNS("http://schemas.microsoft.com/office/2006/digsig", "SignatureInfoV1");
    lvProperty.getPropertyNode().appendChild(lvSigInfo);
    // Child elements are emitted in this fixed order. Integer fields become decimal text, so a
    // color depth of 32 is written as "32"; the loader reverses this by trimming and converting.
    addStringElement(ctx, lvSigInfo, "ApplicationVersion", FApplicationVersion);
    addStringElement(ctx, lvSigInfo, "ColorDepth", SBStrUtils.intToStr(FColorDepth));
    addStringElement(ctx, lvSigInfo, "HorizontalResolution", SBStrUtils.intToStr(FHorizontalResolution));
    addStringElement(ctx, lvSigInfo, "Monitors", SBStrUtils.intToStr(FMonitors));
    addStringElement(ctx, lvSigInfo, "OfficeVersion", FOfficeVersion);
    addStringElement(ctx, lvSigInfo, "SetupID", FSetupID);
    addStringElement(ctx, lvSigInfo, "SignatureComments", FSignatureComments);
    // Written as base64 text, matching the decoding done in `loadFromObjectList`.
    addStringElement(ctx, lvSigInfo, "SignatureImage", SBXMLUtils.convertToBase64String(FSignatureImage));
    addStringElement(ctx, lvSigInfo, "SignatureProviderDetails", SBStrUtils.intToStr(FSignatureProviderDetails));
    addStringElement(ctx, lvSigInfo, "SignatureProviderId", FSignatureProviderId);
    addStringElement(ctx, lvSigInfo, "SignatureProviderUrl", FSignatureProviderUrl);
    addStringElement(ctx, lvSigInfo, "SignatureText", FSignatureText);
    addStringElement(ctx, lvSigInfo, "SignatureType", SBStrUtils.intToStr(FSignatureType));
    addStringElement(ctx, lvSigInfo, "VerticalResolution", SBStrUtils.intToStr(FVerticalResolution));
    addStringElement(ctx, lvSigInfo, "WindowsVersion", FWindowsVersion);
    // Optional elements are emitted only when non-null and non-empty. The manifest hash algorithm
    // is therefore written by default, because `clear` and the constructor set it to a non-empty
    // identifier.
    if (FDelegateSuggestedSigner != null && FDelegateSuggestedSigner.length() > 0)
      addStringElement(ctx, lvSigInfo, "DelegateSuggestedSigner", FDelegateSuggestedSigner);
    if (FDelegateSuggestedSigner2 != null && FDelegateSuggestedSigner2.length() > 0)
      addStringElement(ctx, lvSigInfo, "DelegateSuggestedSigner2", FDelegateSuggestedSigner2);
    if (FDelegateSuggestedSignerEmail != null && FDelegateSuggestedSignerEmail.length() > 0)
      addStringElement(ctx, lvSigInfo, "DelegateSuggestedSignerEmail", FDelegateSuggestedSignerEmail);
    if (FManifestHashAlgorithm != null && FManifestHashAlgorithm.length() > 0)
      addStringElement(ctx, lvSigInfo, "ManifestHashAlgorithm", FManifestHashAlgorithm);
    // Only signature type 2 adds the two line-image objects, each holding one base64 text node.
    // Their IDs are the ones `createReferences` and `checkReferences` expect for that type.
    if (FSignatureType == 2)
    {
      // add valid, invalid line images
      lvObject = new TElXMLObject();
      lvObject.setID("idValidSigLnImg");
      objects.add(lvObject);
      lvObject.getDataList().add_2(ctx.Document.createTextNode(SBXMLUtils.convertToBase64String(FValidSigLnImg)));
      lvObject = new TElXMLObject();
      lvObject.setID("idInvalidSigLnImg");
      objects.add(lvObject);
      lvObject.getDataList().add_2(ctx.Document.createTextNode(SBXMLUtils.convertToBase64String(FInvalidSigLnImg)));
    }
    // add SignatureInfoV2 when an address is set
    if (!SBStrUtils.stringIsEmpty(FSignatureInfoV2.getAddress1()) ||
      !SBStrUtils.stringIsEmpty(FSignatureInfoV2.getAddress2()))
      lvProperty.getPropertyNode().appendChild(FSignatureInfoV2.saveToXML(ctx.Document));
  }
}

  /**
   * Adds one object reference for idOfficeObject, and two more for the line images when the
   * signature type is 2. Each reference gets the caller's digest method. Nothing is added while
   * the included flag is false.
   */
  public final void createReferences(TElXMLReferenceList refList, short digMethod)
{
  TElXMLReference lvNewRef;
  if (getIncluded())
  {
    // add OfficeObjectV1 object
    lvNewRef = new TElXMLReference();
    lvNewRef.setURI("#idOfficeObject");
    lvNewRef.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
    lvNewRef.setDigestMethod(digMethod);
    refList.add(lvNewRef);
    // add line image objects for signature type 2
    if (getSignatureType() == 2)
    {
      lvNewRef = new TElXMLReference();
      lvNewRef.setURI("#idValidSigLnImg");
      lvNewRef.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
      lvNewRef.setDigestMethod(digMethod);
      refList.add(lvNewRef);
      lvNewRef = new TElXMLReference();
      lvNewRef.setURI("#idInvalidSigLnImg");
      lvNewRef.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
      lvNewRef.setDigestMethod(digMethod);
      refList.add(lvNewRef);
    }
  }
}

  /**
   * Collects one bit per expected URI found in the list: 1 for the office object, 2 for the valid
   * image, 4 for the invalid image. Duplicates just set the same bit again. If the block is not
   * included, the result is true without scanning.
   */
  public final boolean checkReferences(TElXMLReferenceList refList)
{
  int lvFlags;
  lvFlags = 0;
  if (getIncluded())
  {
    {
		  int i = 0;
		  for(;refList.getCount() - 1 >= i;i++){        if (refList.getReference(i).getURI().equals("#idOfficeObject"))
          lvFlags = lvFlags | 1;
        else if (refList.getReference(i).getURI().equals("#idValidSigLnImg"))
          lvFlags = lvFlags | 2;
        else if (refList.getReference(i).getURI().equals("#idInvalidSigLnImg"))
          lvFlags = lvFlags | 4;
    }}
    // Type 2 needs all three bits; for example, references to only the office object and the valid
    // image give flags 3, and 3 and 7 is not 7, so the check fails. Any other type needs only bit
    // 1.
    if (getSignatureType() == 2)
      return (lvFlags & 7) == 7;
    else
      return (lvFlags & 1) == 1;
  }
  return true;
}

  /**
   * Sets the same defaults as `clear` and also creates the nested version-2 block, which the other
   * methods depend on.
   */
  public TElOfficeXMLSignatureInfoV1()
{
  FApplicationVersion = SBXMLDefs.EmptyXMLString;
  FColorDepth = 0;
  FDelegateSuggestedSigner = SBXMLDefs.EmptyXMLString;
  FDelegateSuggestedSigner2 = SBXMLDefs.EmptyXMLString;
  FDelegateSuggestedSignerEmail = SBXMLDefs.EmptyXMLString;
  FHorizontalResolution = 0;
  FManifestHashAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
  FMonitors = 0;
  FOfficeVersion = SBXMLDefs.EmptyXMLString;
  FSetupID = SBXMLDefs.EmptyXMLString;
  FSignatureComments = SBXMLDefs.EmptyXMLString;
  FSignatureImage = new byte[0];
  FSignatureProviderDetails = 9;
  FSignatureProviderId = "{00000000-0000-0000-0000-000000000000}";
  FSignatureProviderUrl = SBXMLDefs.EmptyXMLString;
  FSignatureText = SBXMLDefs.EmptyXMLString;
  FSignatureType = 1;
  FVerticalResolution = 0;
  FWindowsVersion = SBXMLDefs.EmptyXMLString;
  FInvalidSigLnImg = new byte[0];
  FValidSigLnImg = new byte[0];
  FSignatureInfoV2 = new TElOfficeXMLSignatureInfoV2();
}

  public String getApplicationVersion() { return FApplicationVersion; }

  public int getColorDepth() { return FColorDepth; }

  public String getDelegateSuggestedSigner() { return FDelegateSuggestedSigner; }

  public void setDelegateSuggestedSigner(String value) { FDelegateSuggestedSigner = value; }

  public String getDelegateSuggestedSigner2() { return FDelegateSuggestedSigner2; }

  public void setDelegateSuggestedSigner2(String value) { FDelegateSuggestedSigner2 = value; }

  public String getDelegateSuggestedSignerEmail() { return FDelegateSuggestedSignerEmail; }

  public void setDelegateSuggestedSignerEmail(String value) { FDelegateSuggestedSignerEmail = value; }

  public int getHorizontalResolution() { return FHorizontalResolution; }

  public boolean getIncluded() { return FIncluded; }

  public void setIncluded(boolean value) { FIncluded = value; }

  /**
   * Returns the stored array itself, so changes made by the caller affect this instance.
   */
  public byte [] getInvalidSignatureLnImage() { return FInvalidSigLnImg; }

  /**
   * Delegates to `setInvalidSigLnImg`, so both names store the array through `cloneArray`.
   */
  public final void setInvalidSignatureLnImage(byte [] value) { setInvalidSigLnImg(value); }

  public String getManifestHashAlgorithm() { return FManifestHashAlgorithm; }

  public void setManifestHashAlgorithm(String value) { FManifestHashAlgorithm = value; }

  public int getMonitors() { return FMonitors; }

  public String getOfficeVersion() { return FOfficeVersion; }

  public String getSetupID() { return FSetupID; }

  public void setSetupID(String value) { FSetupID = value; }

  public String getSignatureComments() { return FSignatureComments; }

  /**
   * Returns the stored array itself, not the result of `cloneArray`.
   */
  public byte [] getSignatureImage() { return FSignatureImage; }

  public int getSignatureProviderDetails() { return FSignatureProviderDetails; }

  public void setSignatureProviderDetails(int value) { FSignatureProviderDetails = value; }

  public String getSignatureProviderId() { return FSignatureProviderId; }

  public void setSignatureProviderId(String value) { FSignatureProviderId = value; }

  public String getSignatureProviderUrl() { return FSignatureProviderUrl; }

  public String getSignatureText() { return FSignatureText; }

  public int getSignatureType() { return FSignatureType; }

  public void setSignatureType(int value) { FSignatureType = value; }

  public byte [] getValidSignatureLnImage() { return FValidSigLnImg; }

  public final void setValidSignatureLnImage(byte [] value) { setValidSigLnImg(value); }

  public int getVerticalResolution() { return FVerticalResolution; }

  public String getWindowsVersion() { return FWindowsVersion; }

  public void setWindowsVersion(String value) { FWindowsVersion = value; }

  /**
   * Accepts null or any string of up to 64 characters; a longer one throws and leaves the field
   * unchanged.
   */
  public final void setApplicationVersion(String value)
{
  if (value != null && value.length() > 64)
    throw new EElOfficeXMLError(734216, "Version string is too long");
  FApplicationVersion = value;
}

  public final void setColorDepth(int value)
{
  // Only negative values are rejected, so zero, the default, is accepted despite the message.
  if (value < 0)
    throw new EElOfficeXMLError(734215, "A positive integer is expected");
  FColorDepth = value;
}

  public final void setHorizontalResolution(int value)
{
  if (value < 0)
    throw new EElOfficeXMLError(734215, "A positive integer is expected");
  FHorizontalResolution = value;
}

  public final void setInvalidSigLnImg(byte [] value)
{
  FInvalidSigLnImg = SBBufferUtils.cloneArray(value);
}

  public final void setMonitors(int value)
{
  if (value < 0)
    throw new EElOfficeXMLError(734215, "A positive integer is expected");
  FMonitors = value;
}

  public final void setOfficeVersion(String value)
{
  if (value != null && value.length() > 64)
    throw new EElOfficeXMLError(734216, "Version string is too long");
  FOfficeVersion = value;
}

  public final void setSignatureComments(String value)
{
  // The limit is 255 characters; `loadFromObjectList` and `assign` write this field without the
  // check.
  if (value != null && value.length() > 255)
    throw new EElOfficeXMLError(734217, "Signature comments string is too long");
  FSignatureComments = value;
}

  public final void setSignatureImage(byte [] value)
{
  FSignatureImage = SBBufferUtils.cloneArray(value);
}

  public final void setSignatureProviderUrl(String value)
{
  // The limit is 2083 characters; null passes.
  if (value != null && value.length() > 2083)
    throw new EElOfficeXMLError(734218, "Signature provider url string is too long");
  FSignatureProviderUrl = value;
}

  public final void setSignatureText(String value)
{
  // The limit is 100 characters; null passes.
  if (value != null && value.length() > 100)
    throw new EElOfficeXMLError(734219, "Signature text string is too long");
  FSignatureText = value;
}

  public final void setValidSigLnImg(byte [] value)
{
  FValidSigLnImg = SBBufferUtils.cloneArray(value);
}

  public final void setVerticalResolution(int value)
{
  if (value < 0)
    throw new EElOfficeXMLError(734215, "A positive integer is expected");
  FVerticalResolution = value;
}

  /**
   * Returns the live nested instance, so callers can set its addresses before `createObjects`
   * decides whether to write the version-2 element.
   */
  public TElOfficeXMLSignatureInfoV2 getSignatureInfoV2() { return FSignatureInfoV2; }

    static {
        fpc_init_typed_consts_helper();
    }
}
