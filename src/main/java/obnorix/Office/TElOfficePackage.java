/*
 * Base for a package of parts that keeps the part list, package-level relationships, content-type
 * table and core properties in memory, while concrete subclasses supply storage through the
 * abstract stream methods. extractPackageInfo reads the root relationships, then
 * [Content_Types].xml, then the parts, then the core properties, parsing each into a temporary XML
 * DOM that is freed right after. createPart and deletePart change FParts and the content-type
 * table and are refused while FIsReadOnly is set, which the constructor turns on. The flush
 * methods write modified XML models back through flushXMLElement, and close flushes before freeing
 * every part and clearing the models.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;

public abstract class TElOfficePackage extends DestructibleObject
{

	/**
	 * Handler consulted by doCloseTemporaryStream for streams the caller must not free itself; its
	 * method field is tested for null before each invoke.
	 */
	TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream;
	/**
	 * Optional handler that may supply temporary streams in doCreateTemporaryStream; when unset or
	 * when it yields no stream, a memory stream is used.
	 */
	TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream;
	/**
	 * Holds TElOfficePackagePart items, cast on every access; filled by readParts and createPart
	 * and emptied by deletePart and close.
	 */
	protected ArrayList FParts;
	TElOfficeOpenXMLRelationships FRelationships;
	TElOfficeOpenXMLContentTypes FContentTypes;
	TElOfficeOpenXMLCoreProperties FCoreProperties;
	/**
	 * Part the core properties were loaded from; set only when readCoreProperties finds a part
	 * with a readable stream, and its FPath is where flushCoreProperties writes.
	 */
	TElOfficePackagePart FCorePropertiesPart;
	/**
	 * Tested by close and Destroy so flushing and freeing happen only for an opened package; close
	 * sets it back to false.
	 */
	protected boolean FOpened;
	/**
	 * Starts true in the constructor, so createPart and deletePart throw until something clears
	 * it.
	 */
	protected boolean FIsReadOnly;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Needs FRelationships and FParts filled first, which is why extractPackageInfo calls it last.
	 * The properties model is cleared up front, so on failure or when no part is found it stays
	 * empty.
	 */
	public static final void readCoreProperties(SBOfficePackageExtractPackageInfoNestedVars context)
	{
		TElXMLDOMDocument dom;
		TElStream partStream;
		TElOfficePackagePart coreProperties;
		TElOfficeOpenXMLRelationship coreR;
		context.$self.FCoreProperties.clear();
		// The package-level relationship of the core-properties type is the preferred way to find
		// the part.
		coreR = context.$self.FRelationships.getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		coreProperties = null;
		// Only a relationship whose target mode has ordinal 0 and a non-empty target is followed.
		if ((coreR != null) && (coreR.getTargetMode().fpcOrdinal() == 0))
		{
			if ((coreR.getTarget() != null) && (coreR.getTarget().length() > 0))
			{
				// The target is an IRI, converted to a URI and resolved against the package root
				// "/" before the part lookup.
				coreProperties = context.$self.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(coreR.getTarget())));
				// A target whose content type is not the core-properties type is dropped, which
				// sends control to the scan below.
				if (coreProperties != null)
					if (!(coreProperties.getContentType().equals("application/vnd.openxmlformats-package.core-properties+xml")))
						coreProperties = null;
			}		
		}
		
		// no usable relationship: fall back to the first part with the core properties content type
		if (coreProperties == null)
		{
			// The first part in FParts order with the matching content type wins.
			for (int i = 0, stop = context.$self.FParts.getCount() - 1; i <= stop; i++)
			{
				if (((TElOfficePackagePart)context.$self.FParts.getItem(i)).getContentType().equals("application/vnd.openxmlformats-package.core-properties+xml"))
				{
					coreProperties = (TElOfficePackagePart)context.$self.FParts.getItem(i);
					break;
				}
				
			}
		}
		
		if (coreProperties != null)
		{
			partStream = coreProperties.getStream();
			if (partStream != null)
			{
				try
				{
					dom = new TElXMLDOMDocument();
					try
					{
						dom.loadFromStream(partStream);
						context.$self.FCoreProperties.loadFromXML(dom.getDocumentElement());
					}
					finally
					{
						// The DOM is freed even when parsing throws, and the model's element link
						// is then cleared because that element belonged to the freed document.
						Object[] freeHelper = new Object[] {dom};
						SBUtils.freeAndNil(freeHelper);
						dom = (TElXMLDOMDocument)freeHelper[0];
						context.$self.FCoreProperties.setXMLElement(null);
					}
				}
				finally
				{
					// The part stream is closed whether or not parsing succeeded;
					// FCorePropertiesPart is set only after a successful load.
					coreProperties.closeStream();
				}
				
				context.$self.FCorePropertiesPart = coreProperties;
			}
			
		}
		
	}
	
	public final TElOfficePackagePart createPart(String partURI, String contentType)
	{
		// Passes -1 as the size to the three-argument overload when the caller gives none.
		final long UnknownPartSize = -1;
		return createPart(partURI, contentType, UnknownPartSize);
	}
	
	public final String getContentType(String partURI)
	{
		// Only the returned string is kept; an unknown type gives the empty string.
		TSBBoolean typeFound = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(typeFound);
		return getContentType(partURI, typeFound);
	}
	
	public final TElStream getStream(String partURI)
	{
		// true is passed as blockWriteAccess, so this overload is used for reading;
		// flushXMLElement passes false.
		return getStream(partURI, true);
	}
	
	/**
	 * Records a type in the same order getContentType reads them back: an extension default when
	 * it fits, otherwise a per-part override.
	 */
	public final void setContentType(String partURI, String contentType)
	{
		String partExtension;
		partExtension = SBOfficeXMLCore.getPartURIExtension(partURI);
		try
		{
			// Parts without an extension skip the defaults and always get an override.
			if ((partExtension != null) && (partExtension.length() > 0))
			{
				searchDefaults:
				{
					// Example: for "/a/b.xml" with type X, an existing default "xml" mapped to X
					// means nothing changes; a default "xml" mapped to Y leads to an override for
					// "/a/b.xml"; no "xml" default at all adds one mapping "xml" to X.
					for (int i = 0, stop = FContentTypes.getDefaults().getCount() - 1; i <= stop; i++)
					{
						if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getDefaults().getDefault(i).getExtension()), partExtension) == 0)
						{
							// the extension already maps to another type, so this part gets an override
							if (!contentType.equals(FContentTypes.getDefaults().getDefault(i).getContentType()))
								break searchDefaults;
							// The default already gives this type, so no entry is added.
							return;
						}
						
					}
					TElOfficeOpenXMLDefault def = new TElOfficeOpenXMLDefault();
					def.setExtension(partExtension);
					def.setContentType(contentType);
					FContentTypes.getDefaults().add(def);
					return;
				}
			}
			// An override for the same part name is updated in place, so there is at most one per
			// part from this method.
			for (int i = 0, stop = FContentTypes.getOverrides().getCount() - 1; i <= stop; i++)
			{
				if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getOverrides().getOverride(i).getPartName())), partURI) == 0)
				{
					FContentTypes.getOverrides().getOverride(i).setContentType(contentType);
					return;
				}
				
			}
			TElOfficeOpenXMLOverride over = new TElOfficeOpenXMLOverride();
			// Override names are stored in IRI form, matching the IRI-to-URI conversion used when
			// they are compared.
			over.setPartName(SBOfficeXMLCore.convertPartURIToIRI(partURI));
			over.setContentType(contentType);
			FContentTypes.getOverrides().add(over);
		
		}
		finally
		{
			SBUtils.releaseString(new String[] {partExtension});
		}
		
		
	}
	
	/**
	 * Refuses read-only packages and names that collide with existing parts, then creates the
	 * backing stream, records the content type, and only then adds the part object to FParts.
	 */
	public final TElOfficePackagePart createPart(String partURI, String contentType, long size)
	{
		TElOfficePackagePart result;
		String path;
		path = "";
		try
		{
			if (FIsReadOnly)
				throw new EElOfficePackageError(733698, "Failed to create part (package is read-only)");
			String normalizedURI = "";
			String dirName = "";
			try
			{
				normalizedURI = SBOfficeXMLCore.normalizePartURI(partURI);
				String[] dirNameRef = new String[] {""};
				// dirName is the normalized URI with a trailing "/" and is used to find existing
				// parts nested below the new name.
				ArrayHelper.concat(normalizedURI, "/", dirNameRef);
				dirName = dirNameRef[0];
				// reject names that clash with an existing part or nest under / over one
				for (int i = 0, stop = FParts.getCount() - 1; i <= stop; i++)
				{
					// Rejects an equal URI, or an existing longer URI that starts with dirName.
					// Example: creating "/word" when "/word/document.xml" exists compares "/word/"
					// with the first six characters of the existing URI and throws.
					if (((normalizedURI).length() == (((TElOfficePackagePart)FParts.getItem(i)).getURI()).length() && SBOfficeXMLCore.comparePartURI(normalizedURI, ((TElOfficePackagePart)FParts.getItem(i)).getURI()) == 0) || (((normalizedURI).length() < (((TElOfficePackagePart)FParts.getItem(i)).getURI()).length()) && SBOfficeXMLCore.comparePartURI(dirName, SBStrUtils.stringSubstring(((TElOfficePackagePart)FParts.getItem(i)).getURI(), 1, (dirName).length())) == 0))
						throw new EElOfficePackageError(733697, "Cannot create part (%s) the part {%s} already exists", normalizedURI, ((TElOfficePackagePart)FParts.getItem(i)).getURI());
					// The reverse case: an existing part that is a prefix directory of the new
					// name. Creating "/word/document.xml/x" when "/word/document.xml" exists
					// compares "/word/document.xml/" with the same-length start of the new URI and
					// throws.
					if ((normalizedURI).length() > (((TElOfficePackagePart)FParts.getItem(i)).getURI()).length())
					{
						String[] partDirName = new String[] {""};
						ArrayHelper.concat(((TElOfficePackagePart)FParts.getItem(i)).getURI(), "/", partDirName);
						if (SBOfficeXMLCore.comparePartURI(partDirName[0], SBStrUtils.stringSubstring(normalizedURI, 1, (((TElOfficePackagePart)FParts.getItem(i)).getURI()).length() + 1)) == 0)
							throw new EElOfficePackageError(733697, "Cannot create part (%s) the part {%s} already exists", normalizedURI, ((TElOfficePackagePart)FParts.getItem(i)).getURI());
					}
				}
				path = getPathFromURI(normalizedURI);
				// The stream is created before the content type and list entry, so an exception
				// from it leaves the part list unchanged.
				createStream(path, size);
				setContentType(normalizedURI, contentType);
				// The part keeps both the storage path from getPathFromURI and the normalized URI
				// that lookups compare against.
				result = new TElOfficePackagePart(this, path, normalizedURI, contentType, 0);
				FParts.add(result);
			}
			finally
			{
				SBUtils.releaseString(new String[] {normalizedURI});
				SBUtils.releaseString(new String[] {dirName});
			}
			
			return result;
		}
		finally
		{
			SBUtils.releaseString(new String[] {path});
		}
		
		
	}
	
	/**
	 * Overrides are searched before extension defaults, so a per-part type beats the extension
	 * mapping. typeFound is reset to false first and set true only on a match, which lets callers
	 * tell an empty result from a missing one.
	 */
	public final String getContentType(String partURI, TSBBoolean typeFound)
	{
		String result;
		String partExtension;
		TSBBoolean.assign(false).fpcDeepCopy(typeFound);
		result = "";
		for (int i = 0, stop = FContentTypes.getOverrides().getCount() - 1; i <= stop; i++)
		{
			// Override names are converted from IRI form and normalized before the comparison with
			// the given URI.
			if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getOverrides().getOverride(i).getPartName())), partURI) == 0)
			{
				result = FContentTypes.getOverrides().getOverride(i).getContentType();
				TSBBoolean.assign(true).fpcDeepCopy(typeFound);
				return result;
			}
			
		}
		partExtension = SBOfficeXMLCore.getPartURIExtension(partURI);
		try
		{
			if ((partExtension != null) && (partExtension.length() != 0))
			{
				result = "";
				// With no matching extension the result stays empty and typeFound stays false.
				for (int i = 0, stop = FContentTypes.getDefaults().getCount() - 1; i <= stop; i++)
				{
					if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getDefaults().getDefault(i).getExtension()), partExtension) == 0)
					{
						result = FContentTypes.getDefaults().getDefault(i).getContentType();
						TSBBoolean.assign(true).fpcDeepCopy(typeFound);
						break;
					}
					
				}
			}
		
		}
		finally
		{
			SBUtils.releaseString(new String[] {partExtension});
		}
		
		return result;
	}
	
	/**
	 * The content-type table is required: a missing [Content_Types].xml stream throws, unlike
	 * missing relationships or core properties.
	 */
	public static final void readContentTypes(SBOfficePackageExtractPackageInfoNestedVars context)
	{
		TElXMLDOMDocument dom;
		TElStream contentTypesStream;
		contentTypesStream = context.$self.getStream("[Content_Types].xml");
		if (contentTypesStream == null)
			throw new EElOfficePackageError(733703, "Content Types stream not found");
		
		try
		{
			dom = new TElXMLDOMDocument();
			try
			{
				dom.loadFromStream(contentTypesStream);
				context.$self.FContentTypes.loadFromXML(dom.getDocumentElement());
			}
			finally
			{
				Object[] freeHelper = new Object[] {dom};
				SBUtils.freeAndNil(freeHelper);
				dom = (TElXMLDOMDocument)freeHelper[0];
				context.$self.FContentTypes.setXMLElement(null);
			}
		}
		finally
		{
			// The stream is closed even when parsing fails.
			context.$self.closeStream(contentTypesStream);
		}
		
	}
	
	/**
	 * Storage hooks for subclasses: the part list, flush and close rely on them to map URIs to
	 * paths and to open, create, close and delete streams.
	 */
	public abstract void closeStream(String partPath);
	public abstract void closeStream(TElStream stream);
	public abstract void closeZipPackageStream();
	public abstract TElStream createStream(String path, long size);
	public abstract void deleteStream(String path);
	public abstract void flush();
	public abstract String getPathFromURI(String partURI);
	public abstract String getRelationshipsPath(String partPath);
	/**
	 * blockWriteAccess is true from the one-argument overload used for reading, and false from
	 * flushXMLElement before writing.
	 */
	public abstract TElStream getStream(String path, boolean blockWriteAccess);
	public abstract TElStream getZipPackageStream();
	/**
	 * Called by extractPackageInfo after the content types are loaded; readCoreProperties then
	 * searches FParts, so this is expected to fill it.
	 */
	public abstract void readParts();
	
	public final void closePackageRelationshipsStream()
	{
		// The empty part path stands for the package level, as in flushPackageRelationships.
		closeStream(getRelationshipsPath(""));
	}
	
	/**
	 * Closes the part stream and deletes both the part stream and the part's relationships stream
	 * before removing and freeing the part object.
	 */
	public final void deletePart(String partURI)
	{
		TElOfficePackagePart part;
		int partIndex;
		if (FIsReadOnly)
			throw new EElOfficePackageError(733699, "Failed to delete part (package is read-only)");
		part = getPart(partURI);
		part.closeStream();
		deleteStream(part.FPath);
		deleteStream(getRelationshipsPath(part.FPath));
		partIndex = FParts.indexOf(part);
		FParts.removeAt(partIndex);
		Object[] freeHelper = new Object[] {part};
		SBUtils.freeAndNil(freeHelper);
		part = (TElOfficePackagePart)freeHelper[0];
	}
	
	/**
	 * Pairs with doCreateTemporaryStream: a stream flagged freeOnClose is freed here, any other is
	 * passed back to the close handler if one is set.
	 */
	public final void doCloseTemporaryStream(TElStream stream, boolean freeOnClose)
	{
		if (!freeOnClose)
		{
			if (FOnCloseTemporaryStream.method.method != null)
				FOnCloseTemporaryStream.invoke(this, stream);
		}
		else
		{
			Object[] freeHelper = new Object[] {stream};
			SBUtils.freeAndNil(freeHelper);
			stream = (TElStream)freeHelper[0];
		}
		
	}
	
	/**
	 * freeOnClose defaults to true and is replaced by the handler's choice only when the handler
	 * runs. The event params object is freed afterwards, while the stream it carried is kept in
	 * stream[0].
	 */
	public final void doCreateTemporaryStream(long initialStreamSize, TElStream[] stream, TSBBoolean freeOnClose)
	{
		TElOfficeCreateTemporaryStreamEventParams eventParams;
		stream[0] = null;
		TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		if (FOnCreateTemporaryStream.method.method != null)
		{
			eventParams = new TElOfficeCreateTemporaryStreamEventParams();
			try
			{
				FOnCreateTemporaryStream.invoke(this, initialStreamSize, eventParams);
				stream[0] = eventParams.Stream;
				TSBBoolean.assign(eventParams.FreeOnClose).fpcDeepCopy(freeOnClose);
			}
			finally
			{
				Object[] freeHelper = new Object[] {eventParams};
				SBUtils.freeAndNil(freeHelper);
				eventParams = (TElOfficeCreateTemporaryStreamEventParams)freeHelper[0];
			}
			
		}
		
		// no stream supplied by the handler: fall back to memory
		if (stream[0] == null)
		{
			// The fallback memory stream is always owned here, so freeOnClose is forced back to
			// true even if the handler asked otherwise.
			stream[0] = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		}
		
	}
	
	/**
	 * Order matters: root relationships, content types, parts, then core properties, because the
	 * core-properties lookup needs the relationships, the part list and the part content types. A
	 * license check runs first and throws a license error when a key is set but does not include
	 * package 21.
	 */
	public void extractPackageInfo()
	{
		SBOfficePackageExtractPackageInfoNestedVars context = new SBOfficePackageExtractPackageInfoNestedVars();
		context.$self = this;
		TElOfficePackage teop;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet())
			if (!SBUtils.swSPackageIncluded(21))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		teop = context.$self;
		teop.readRelationships("/", teop.FRelationships);
		readContentTypes(context);
		context.$self.readParts();
		readCoreProperties(context);
	}
	
	public final void flushContentTypes()
	{
		// Writes only when the table changed and clears the flag afterwards, so repeated flushes
		// do no extra writes.
		if (FContentTypes.getIsModified())
		{
			flushXMLElement(FContentTypes, "[Content_Types].xml");
			FContentTypes.setIsModified(false);
		}
		
	}
	
	public final void flushCoreProperties()
	{
		String corePropertiesPartURI;
		if (FCoreProperties.getIsModified())
		{
			if (FCorePropertiesPart != null)
			{
				// Without a core-properties part found at load time, modified core properties are
				// not written.
				corePropertiesPartURI = FCorePropertiesPart.FPath;
				flushXMLElement(FCoreProperties, corePropertiesPartURI);
			}
			
		}
		
	}
	
	public final void flushPackageRelationships()
	{
		String relPath;
		// An emptied relationship set deletes its stream instead of writing an empty document.
		if (FRelationships.getIsModified())
		{
			relPath = getRelationshipsPath("");
			if (FRelationships.getCount() <= 0)
			{
				deleteStream(relPath);
			}
			else
			{
				flushXMLElement(FRelationships, relPath);
			}
			
			FRelationships.setIsModified(false);
			SBUtils.releaseString(new String[] {relPath});
		}
		
	}
	
	public final void flushRelationships()
	{
		String relPath;
		relPath = "";
		try
		{
			// The relationships field is tested before the getter, so parts with no relationships
			// object are skipped.
			for (int i = 0, stop = FParts.getCount() - 1; i <= stop; i++)
			{
				if ((((TElOfficePackagePart)FParts.getItem(i)).FRelationships != null) && ((TElOfficePackagePart)FParts.getItem(i)).getRelationships().getIsModified())
				{
					relPath = getRelationshipsPath(((TElOfficePackagePart)FParts.getItem(i)).FPath);
					if (((TElOfficePackagePart)FParts.getItem(i)).getRelationships().getCount() <= 0)
					{
						deleteStream(relPath);
					}
					else
					{
						flushXMLElement(((TElOfficePackagePart)FParts.getItem(i)).getRelationships(), relPath);
						// Each written relationships part also gets its content type recorded,
						// which may add an override.
						setContentType(SBOfficeXMLCore.getRelationshipURI(((TElOfficePackagePart)FParts.getItem(i)).getURI()), "application/vnd.openxmlformats-package.relationships+xml");
					}
					
					((TElOfficePackagePart)FParts.getItem(i)).getRelationships().setIsModified(false);
				}
				
			}
		
		}
		finally
		{
			SBUtils.releaseString(new String[] {relPath});
		}
		
	}
	
	/**
	 * Serializes a model into a fresh DOM and writes it to the stream at partPath, reusing an open
	 * stream with write access or creating one with 65536 as its size.
	 */
	public final void flushXMLElement(TElXMLCustomElement element, String partPath)
	{
		TElStream stream;
		TElXMLDOMDocument dom;
		dom = new TElXMLDOMDocument();
		try
		{
			dom.appendChild(element.saveToXML(dom));
			stream = getStream(partPath, false);
			if (stream == null)
				stream = createStream(partPath, 65536L);
			try
			{
				dom.saveToStream(stream);
				// cut off leftovers of longer previous content
				stream.setLength(stream.getPosition());
			}
			finally
			{
				// The stream is closed even if saving fails; the DOM is freed in the outer
				// finally.
				closeStream(stream);
			}
		
		}
		finally
		{
			Object[] freeHelper = new Object[] {dom};
			SBUtils.freeAndNil(freeHelper);
			dom = (TElXMLDOMDocument)freeHelper[0];
		}
		
	}
	
	public TElOfficeOpenXMLContentTypes getContentTypes()
	{
		return FContentTypes;	
	}
	
	public TElOfficeOpenXMLCoreProperties getCoreProperties()
	{
		return FCoreProperties;	
	}
	
	public boolean getIsReadOnly()
	{
		return FIsReadOnly;	
	}
	
	/**
	 * Returns a new event object filled from the stored handler through fpcDeepCopy.
	 */
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent result = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	/**
	 * Fills the stored event object from value through fpcDeepCopy instead of storing value
	 * itself.
	 */
	public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseTemporaryStream);	
	}
	
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent result = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);	
	}
	
	/**
	 * Package-level counterpart of getRelatedPartByType: targets resolve against "/", and null is
	 * returned when there is no relationship, its target mode ordinal is not 0, or the target is
	 * empty.
	 */
	public final TElOfficePackagePart getPackageRelatedPartByType(String relationshipType)
	{
		TElOfficePackagePart result;
		TElOfficeOpenXMLRelationship relationship;
		result = null;
		if (FRelationships != null)
		{
			relationship = FRelationships.getRelationshipByType(relationshipType);
			if (((relationship != null)) && (relationship.getTargetMode().fpcOrdinal() == 0) && (!((relationship.getTarget() == null) || (relationship.getTarget().length() == 0))))
			{
				result = getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(relationship.getTarget())));
			}
			
		}
		
		return result;
	}
	
	/**
	 * Pending relationship changes are flushed first, so the stream opened afterwards for reading
	 * holds the current relationships.
	 */
	public final TElStream getPackageRelationshipsStream()
	{
		TElStream result;
		String path;
		path = "";
		if ((FRelationships != null) && (FRelationships.getIsModified()))
		{
			path = getRelationshipsPath("");
			if (FRelationships.getCount() <= 0)
			{
				deleteStream(path);
			}
			else
			{
				flushXMLElement(FRelationships, path);
			}
			
			FRelationships.setIsModified(false);
		}
		
		result = getStream(getRelationshipsPath(""));
		SBUtils.releaseString(new String[] {path});
		return result;
	}
	
	/**
	 * Linear search comparing with comparePartURI; returns the first match or null.
	 */
	public final TElOfficePackagePart getPart(String partURI)
	{
		TElOfficePackagePart result = null;
		for (int i = 0, stop = FParts.getCount() - 1; i <= stop; i++)
		{
			if (SBOfficeXMLCore.comparePartURI(((TElOfficePackagePart)FParts.getItem(i)).getURI(), partURI) == 0)
			{
				result = (TElOfficePackagePart)FParts.getItem(i);
				break;
			}
			
		}
		
		return result;
	}
	
	public final TElOfficePackagePart getPartByIndex(int partIndex)
	{
		TElOfficePackagePart result;
		// Valid indexes run from 0 to getPartCount() - 1; anything else throws instead of
		// returning null.
		if ((partIndex < 0) || (FParts.getCount() <= partIndex))
			throw new EElOfficePackageError(733187, "Index out of bounds (%d)", partIndex);
		
		result = (TElOfficePackagePart)FParts.getItem(partIndex);
		return result;
	}
	
	public final int getPartCount()
	{
		return FParts.getCount();	
	}
	
	public final TElOfficePackagePart getRelatedPartByType(TElOfficePackagePart part, String relationshipType)
	{
		TElOfficePackagePart result;
		TElOfficeOpenXMLRelationship relationship;
		result = null;
		if (part != null)
		{
			relationship = part.getRelationships().getRelationshipByType(relationshipType);
			if (((relationship != null)) && (relationship.getTargetMode().fpcOrdinal() == 0) && (!((relationship.getTarget() == null) || (relationship.getTarget().length() == 0))))
			{
				// Targets are resolved against the directory of the source part's URI, not the
				// package root.
				result = getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(relationship.getTarget())));
			}
			
		}
		
		return result;
	}
	
	public TElOfficeOpenXMLRelationships getRelationships()
	{
		return FRelationships;	
	}
	
	public final void readRelationships(String basePartURI, TElOfficeOpenXMLRelationships relationships)
	{
		TElStream partRelationsStream;
		TElXMLDOMDocument dom;
		// Cleared first, so a missing relationships stream leaves the set empty instead of stale.
		relationships.clear();
		partRelationsStream = getStream(getRelationshipsPath(basePartURI));
		if (partRelationsStream != null)
		{
			try
			{
				dom = new TElXMLDOMDocument();
				try
				{
					dom.loadFromStream(partRelationsStream);
					relationships.loadFromXML(dom.getDocumentElement());
				}
				finally
				{
					Object[] freeHelper = new Object[] {dom};
					SBUtils.freeAndNil(freeHelper);
					dom = (TElXMLDOMDocument)freeHelper[0];
					relationships.setXMLElement(null);
				}
			}
			finally
			{
				closeStream(partRelationsStream);
			}
			
		}
		
	}
	
	
	/**
	 * Everything starts empty, closed and read-only.
	 */
	public TElOfficePackage()
	{
		super();
		FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
		FParts = new ArrayList();
		FRelationships = new TElOfficeOpenXMLRelationships();
		FContentTypes = new TElOfficeOpenXMLContentTypes();
		FCoreProperties = new TElOfficeOpenXMLCoreProperties();
		FCorePropertiesPart = null;
		FOpened = false;
		FIsReadOnly = true;
		
	}

	@Override
	public void Destroy()
	{
		// An opened package is closed first so pending changes are flushed before the models are
		// freed.
		if (FOpened)
			close();
		Object[] freeHelper = new Object[] {FCoreProperties};
		SBUtils.freeAndNil(freeHelper);
		FCoreProperties = (TElOfficeOpenXMLCoreProperties)freeHelper[0];
		freeHelper[0] = FContentTypes;
		SBUtils.freeAndNil(freeHelper);
		FContentTypes = (TElOfficeOpenXMLContentTypes)freeHelper[0];
		freeHelper[0] = FRelationships;
		SBUtils.freeAndNil(freeHelper);
		FRelationships = (TElOfficeOpenXMLRelationships)freeHelper[0];
		freeHelper[0] = FParts;
		SBUtils.freeAndNil(freeHelper);
		FParts = (ArrayList)freeHelper[0];
		FCorePropertiesPart = null;
		super.Destroy();
	}

	public void close()
	{
		int i;
		if (FOpened)
		{
			// Flushing happens before FOpened is cleared and before any part is freed.
			flush();
			FOpened = false;
			for (i = 0; i <= FParts.getCount() - 1; i++)
			{
				((TElOfficePackagePart)FParts.getItem(i)).Free();
				// Each slot is set to null after its part is freed and before the list is cleared.
				FParts.setItem(i, null);
			}
			
			FParts.clear();
			FRelationships.clear();
			FContentTypes.clear();
			FCoreProperties.clear();
			FCorePropertiesPart = null;
		}
		
	}

    /**
     * Looks up a static method named create__fpcvirtualclassmethod__ taking a Class on c and
     * returns what it yields; the version in this class returns null.
     */
    public static TElOfficePackage create(Class c)
    {
        __fpc_virtualclassmethod_pv_t66 invoker = new __fpc_virtualclassmethod_pv_t66();
        ((new __fpc_virtualclassmethod_pv_t66(c, "create__fpcvirtualclassmethod__",
                new Class[] {Class.class}))).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElOfficePackage create__fpcvirtualclassmethod__(Class c)
    {
        return (TElOfficePackage)null;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Wraps a method record so invoke returns the looked-up method's result cast to
     * TElOfficePackage.
     */
    public static final class __fpc_virtualclassmethod_pv_t66 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t66(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t66(Object owner, String methodName, Class[] parameterTypes)
        {
            super(owner, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t66() {}

        public final TElOfficePackage invoke()
        {
            // Invoked with an empty argument array.
            return (TElOfficePackage)this.invokeObjectFunc(new Object[] { });
        }
    }

}
