/*
 * Holds the settings for one PDF signature, split between a single library signature object and
 * plain fields, and exposes them through a string key/value interface layered on SignatureConfig.
 * getConfig and setConfig match keys case-insensitively, answer the keys they know, and hand every
 * other key to the base class. Widget geometry, build properties, the MDP hash algorithm and the
 * alternate and mapping names live inside the signature object. DTS values, custom attributes,
 * level, type and coverage live in fields. copyFrom copies settings between two instances of this
 * class, while loadFromSignature fills this instance from an existing signature and derives level
 * and type from that signature's security handler.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PDF.AdES.TSBPAdESSignatureType;
import obnorix.PDF.TElPDFApplicationBuildData;
import obnorix.PDF.TElPDFBuildProperties;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSigQBuildData;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSignatureWidgetProps;

/**
 * Adds PDF-specific keys and state on top of SignatureConfig. Each override falls through to the
 * base implementation for keys and fields it does not handle itself.
 */
public final class PdfSignatureSettings extends SignatureConfig
{
	/**
	 * Final and created once with a null argument, so every setter in this class mutates this same
	 * instance; widget props and build properties are reached through its getters and changed in
	 * place.
	 */
	public final TElPDFSignature signature = new TElPDFSignature(null);

	public String signingContext = "";
	/**
	 * Defaults to 2; loadFromSignature overwrites it with 1, 2 or 3 depending on the handler's
	 * PAdES type.
	 */
	public int signatureLevel = 2;
	/**
	 * Defaults to 2; loadFromSignature sets it to 1, 6 or 7 from the handler, and leaves it alone
	 * when the handler matches none of its cases.
	 */
	public int signatureType = 2;
	/**
	 * Set by loadFromSignature to true exactly when the loaded signature's type code equals 2.
	 */
	public boolean timestampOnly = false;
	/**
	 * Truncated to int from the loaded signature's coverage end; holds -1 when reading that value
	 * throws.
	 */
	public int coverageEnd = 0;
	/**
	 * Exposed by getConfig as a decimal string, for example 0 gives "0"; setConfig has no branch
	 * for the DTS keys, so writes to them reach the base class.
	 */
	public long dtsAccuracy = 0;
	public String dtsSerialNumber = "";
	public String dtsTsaName = "";
	public String dtsTime = "";
	/**
	 * Stored and returned verbatim; nothing in this class parses the attribute text.
	 */
	public String customSignedAttributes = "";
	public String customUnsignedAttributes = "";

	/**
	 * Returns a fresh instance with default field values and none of this object's state; copying
	 * state is the job of copyFrom.
	 */
	@Override
	public Copyable newInstance()
	{
		PdfSignatureSettings result = new PdfSignatureSettings();
		return result;
	}

	/**
	 * Numeric widget values come back through Double.toString, so a height set from "150" reads
	 * back as "150.0". An unknown key reaches super.getConfig unchanged.
	 */
	@Override
	public String getConfig(String key)
	{
		if (ValueUtils.equalsIgnoreCaseNullable(key, "DTSAccuracy"))
			return Long.toString(this.dtsAccuracy);
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "DTSSerialNumber"))
			return this.dtsSerialNumber;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "DTSTSAName"))
			return dtsTsaName;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "DTSTime"))
			return dtsTime;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomSignedAttributes"))
			return this.customSignedAttributes;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomUnsignedAttributes"))
			return this.customUnsignedAttributes;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetHeight"))
			return Double.toString(this.signature.getWidgetProps().getHeightReal());
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetWidth"))
			return Double.toString(this.signature.getWidgetProps().getWidthReal());
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetX"))
			return Double.toString(this.signature.getWidgetProps().getOffsetXReal());
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetY"))
			return Double.toString(this.signature.getWidgetProps().getOffsetYReal());
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildProperties"))
		{
			// Serialises only the non-empty sections, so a value with just application data yields
			// a JSON object with a single "App" member. If every section is empty the result is
			// the empty string.
			TElPDFBuildProperties buildProperties = this.signature.getBuildProperties();
			if (!buildProperties.isEmpty())
			{
				try
				{
					TElJsonObject json = new TElJsonObject();
					if (!buildProperties.getApplication().isEmpty())
					{
						TElPDFApplicationBuildData buildData = buildProperties.getApplication();
						TElJsonObject dataJson = PdfUtils.buildDataToJson(buildData);
						// The extended revision string is added under "REx" next to the common
						// build-data fields; setConfig reads the same member back before filling
						// the rest of the application data.
						SBJWCrypto.saveStringToJSON(dataJson, "REx", buildData.getRevisionNumberEx());
						json.setObject("App", dataJson);
					}
					if (!buildProperties.getFilter().isEmpty())
						json.setObject("Filter", PdfUtils.buildDataToJson(buildProperties.getFilter()));
					if (!buildProperties.getPubSec().isEmpty())
						json.setObject("PubSec", PdfUtils.buildDataToJson(buildProperties.getPubSec()));
					if (!buildProperties.getSigQ().isEmpty())
					{
						TElPDFSigQBuildData buildData = buildProperties.getSigQ();
						TElJsonObject dataJson = PdfUtils.buildDataToJson(buildData);
						// Preview is written only when explicitly set, so an unset flag is absent
						// from the JSON rather than written as false.
						if (buildData.getPreviewIsSet())
							dataJson.setBooleanValue("Preview", buildData.getPreview());
						json.setObject("SigQ", dataJson);
					}
					return json.write();
				}
				catch (OperationException e)
				{
					// OperationException passes through unchanged so its own code and message
					// survive; any other failure is wrapped with an "Invalid value" message.
					throw e;
				}
				catch (Exception e)
				{
					throw CodeUtils.throwWithMessage(e, "Invalid value");
				}
			}
			// Returned when no section holds data; passing this empty string back to setConfig
			// clears the build properties.
			return "";
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationName"))
			return this.signature.getBuildProperties().getApplication().getModuleName();
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationVersion"))
		{
			// Prefers the extended revision string. For example, an empty string with numeric
			// revision 5 gives "5", and a numeric revision of 0 gives "".
			if (!ValueUtils.isNullOrEmpty(this.signature.getBuildProperties().getApplication().getRevisionNumberEx()))
				return this.signature.getBuildProperties().getApplication().getRevisionNumberEx();
			else
			{
				if (this.signature.getBuildProperties().getApplication().getRevisionNumber() == 0)
					return "";
				else
					return Long.toString(this.signature.getBuildProperties().getApplication().getRevisionNumber());
			}
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "MDPHashAlgorithm"))
		{
			// Maps the stored code to a name: 1 is MD5, 2 is SHA1, -3 is auto and -2 is none. Any
			// other code reads as "Unknown", which setConfig does not accept back.
			if (this.signature.getMDPHashAlgorithm() == 1)
				return "MD5";
			else if (this.signature.getMDPHashAlgorithm() == 2)
				return "SHA1";
			else if (this.signature.getMDPHashAlgorithm() == -3)
				return "auto";
			else if (this.signature.getMDPHashAlgorithm() == -2)
				return "none";
			else
				return "Unknown";
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "AlternateName"))
			return this.signature.getAlternateName();
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "MappingName"))
			return this.signature.getMappingName();
		// Keys not matched above, including null, are answered by the base class.
		return super.getConfig(key);
	}

	/**
	 * Handles the custom attribute, widget, build, MDP and naming keys. The DTS keys have no
	 * branch here and go to super.setConfig with every other unmatched key.
	 */
	@Override
	public void setConfig(String key, String value)
	{
		if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomSignedAttributes"))
			this.customSignedAttributes = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "CustomUnsignedAttributes"))
			this.customUnsignedAttributes = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetHeight"))
		{
			// Double.parseDouble throws for null as well as for malformed text, so a null value
			// also leaves the number at zero.
			TElPDFSignatureWidgetProps widgetProps = this.signature.getWidgetProps();
			double number = 0.0;
			try
			{
				number = Double.parseDouble(value);
			}
			catch (Throwable e)
			{
				// unparsable values fall back to zero
			}
			widgetProps.setHeightReal(number);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetWidth"))
		{
			TElPDFSignatureWidgetProps widgetProps = this.signature.getWidgetProps();
			double number = 0.0;
			try
			{
				number = Double.parseDouble(value);
			}
			catch (Throwable e)
			{
				// unparsable values fall back to zero
			}
			widgetProps.setWidthReal(number);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetX"))
		{
			TElPDFSignatureWidgetProps widgetProps = this.signature.getWidgetProps();
			double number = 0.0;
			try
			{
				number = Double.parseDouble(value);
			}
			catch (Throwable e)
			{
				// unparsable values fall back to zero
			}
			widgetProps.setOffsetXReal(number);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetY"))
		{
			TElPDFSignatureWidgetProps widgetProps = this.signature.getWidgetProps();
			double number = 0.0;
			try
			{
				number = Double.parseDouble(value);
			}
			catch (Throwable e)
			{
				// unparsable values fall back to zero
			}
			widgetProps.setOffsetYReal(number);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildProperties"))
		{
			TElPDFBuildProperties buildProperties = this.signature.getBuildProperties();
			// Clearing first makes each call a full replacement rather than a merge; a null, empty
			// or whitespace-only value therefore leaves all build data empty.
			buildProperties.clear();

			value = ValueUtils.trimNullable(value);
			if (!ValueUtils.isNullOrEmpty(value))
			{
				try
				{
					TElJsonEntity jsonEntity = TElJsonEntity.read(value);
					// The parsed text is read as a JSON object; a parse failure or a non-object
					// value ends in the wrapping catch below.
					TElJsonObject json = SBJWCrypto.getJSONObject(jsonEntity, true);

					// Each section is optional, and an absent one stays cleared. A section that is
					// present but is not a JSON object throws "Invalid value".
					jsonEntity = json.getValueIfExists("App");
					if (jsonEntity != null)
					{
						if (!(jsonEntity instanceof TElJsonObject))
							throw ValueUtils.throwHexError(0x100001, "Invalid value");
						TElJsonObject dataJson = (TElJsonObject)jsonEntity;
						TElPDFApplicationBuildData buildData = buildProperties.getApplication();
						// "REx" is read here, separately from the common fields, to mirror how
						// getConfig writes it.
						jsonEntity = dataJson.getValueIfExists("REx");
						if (jsonEntity != null)
							buildData.setRevisionNumberEx(PdfUtils.getJsonStringValue(jsonEntity));
						PdfUtils.readBuildDataFromJson(dataJson, buildData);
					}

					jsonEntity = json.getValueIfExists("Filter");
					if (jsonEntity != null)
					{
						if (!(jsonEntity instanceof TElJsonObject))
							throw ValueUtils.throwHexError(0x100001, "Invalid value");
						PdfUtils.readBuildDataFromJson((TElJsonObject)jsonEntity, buildProperties.getFilter());
					}

					jsonEntity = json.getValueIfExists("PubSec");
					if (jsonEntity != null)
					{
						if (!(jsonEntity instanceof TElJsonObject))
							throw ValueUtils.throwHexError(0x100001, "Invalid value");
						PdfUtils.readBuildDataFromJson((TElJsonObject)jsonEntity, buildProperties.getPubSec());
					}

					jsonEntity = json.getValueIfExists("SigQ");
					if (jsonEntity != null)
					{
						if (!(jsonEntity instanceof TElJsonObject))
							throw ValueUtils.throwHexError(0x100001, "Invalid value");
						TElJsonObject dataJson = (TElJsonObject)jsonEntity;
						TElPDFSigQBuildData buildData = buildProperties.getSigQ();
						// An absent "Preview" leaves the flag as clear() left it, matching
						// getConfig, which only writes the flag when it is set.
						jsonEntity = dataJson.getValueIfExists("Preview");
						if (jsonEntity != null)
							buildData.setPreview(PdfUtils.getJsonBooleanValue(jsonEntity));
						PdfUtils.readBuildDataFromJson(dataJson, buildData);
					}
				}
				catch (OperationException e)
				{
					// Errors already raised as OperationException, including the explicit "Invalid
					// value" throws above, keep their original form; anything else is rewrapped
					// with code 0x100001.
					throw e;
				}
				catch (Exception e)
				{
					throw CodeUtils.throwError(0x100001, "Invalid value", e);
				}
			}
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationName"))
			this.signature.getBuildProperties().getApplication().setModuleName(value);
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationVersion"))
			this.signature.getBuildProperties().getApplication().setRevisionNumberEx(value);
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "MDPHashAlgorithm"))
		{
			// Names match case-insensitively, so "sha1" selects code 2. Unlike the widget keys,
			// any other value, including null, throws instead of falling back to a default.
			if (ValueUtils.equalsIgnoreCaseNullable(value, "MD5"))
				this.signature.setMDPHashAlgorithm((short)1);
			else if (ValueUtils.equalsIgnoreCaseNullable(value, "SHA1"))
				this.signature.setMDPHashAlgorithm((short)2);
			else if (ValueUtils.equalsIgnoreCaseNullable(value, "auto"))
				this.signature.setMDPHashAlgorithm((short)-3);
			else if (ValueUtils.equalsIgnoreCaseNullable(value, "none"))
				this.signature.setMDPHashAlgorithm((short)-2);
			else
				throw ValueUtils.throwHexError(0x100001, "Invalid value");
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "AlternateName"))
			this.signature.setAlternateName(value);
		else if (ValueUtils.equalsIgnoreCaseNullable(key, "MappingName"))
			this.signature.setMappingName(value);
		else
			super.setConfig(key, value);
	}

	/**
	 * Accepts only another PdfSignatureSettings; any other source type, or null, throws before
	 * anything is changed. Only four widget geometry values are copied from the widget props,
	 * unlike loadFromSignature.
	 */
	@Override
	public void copyFrom(Copyable source0)
	{
		// The instanceof test maps both null and foreign types to null, so a single check covers
		// both cases.
		PdfSignatureSettings source = source0 instanceof PdfSignatureSettings ? (PdfSignatureSettings)source0 : null;
		if (source == null)
			throw ValueUtils.throwInvalidObjectType();
		this.signature.setAuthorName(source.signature.getAuthorName());
		this.signature.setLocation(source.signature.getLocation());
		this.signature.setReason(source.signature.getReason());
		this.signingContext = source.signingContext;
		this.signature.setSignatureName(source.signature.getSignatureName());
		this.signature.setAlternateName(source.signature.getAlternateName());
		this.signature.setMappingName(source.signature.getMappingName());
		this.signatureType = source.signatureType;
		this.signature.setContactInfo(source.signature.getContactInfo());
		// Keeps only bits 1 and 2 of the source's allowed-changes mask. For example, a source mask
		// of 7 gives 1|2 = 3, and a mask of 4 gives 0.
		int allowedChanges = 0;
		if ((source.signature.getAllowedChanges() & 1) != 0)
			allowedChanges |= 1;
		if ((source.signature.getAllowedChanges() & 2) != 0)
			allowedChanges |= 2;
		this.signature.setAllowedChanges((short)allowedChanges);
		this.signature.setEmptyField(source.signature.getEmptyField());
		this.signature.setCustomData(obnorix.Base.SBBufferUtils.cloneArray(source.signature.getCustomData()));
		this.timestampOnly = source.timestampOnly;

		this.signature.getWidgetProps().setHeightReal(source.signature.getWidgetProps().getHeightReal());
		this.signature.getWidgetProps().setWidthReal(source.signature.getWidgetProps().getWidthReal());
		this.signature.getWidgetProps().setOffsetXReal(source.signature.getWidgetProps().getOffsetXReal());
		this.signature.getWidgetProps().setOffsetYReal(source.signature.getWidgetProps().getOffsetYReal());

		this.coverageEnd = source.coverageEnd;
		this.signingContext = source.signingContext;
		this.signatureType = source.signatureType;
		this.timestampOnly = source.timestampOnly;
		this.coverageEnd = source.coverageEnd;
		this.signatureLevel = source.signatureLevel;
		this.dtsAccuracy = source.dtsAccuracy;
		this.dtsSerialNumber = source.dtsSerialNumber;
		this.dtsTsaName = source.dtsTsaName;
		this.dtsTime = source.dtsTime;
		this.customSignedAttributes = source.customSignedAttributes;
		this.customUnsignedAttributes = source.customUnsignedAttributes;

		// Base-class state is copied last, after all PDF-specific fields.
		super.copyFrom(source);
	}

	/**
	 * Fills this instance from a signature read from a document. It copies descriptive fields,
	 * build properties and the full widget appearance, sets signingTime and digestBytes on the
	 * base class, and derives level and type from the handler.
	 */
	public void loadFromSignature(TElPDFSignature signature)
	{
		this.signature.setAuthorName(signature.getAuthorName());
		this.signature.setInvisible(signature.getInvisible());
		this.signature.setLocation(signature.getLocation());
		this.signature.setReason(signature.getReason());
		this.signature.setSignatureName(signature.getSignatureName());
		this.signature.setFullSignatureName(signature.getFullSignatureName());
		this.signature.setAlternateName(signature.getAlternateName());
		this.signature.setMappingName(signature.getMappingName());
		this.signature.setContactInfo(signature.getContactInfo());
		this.signature.setAllowedChanges((short)signature.getAllowedChanges());
		this.signature.setEmptyField(signature.getEmptyField());
		this.signature.setCustomData(obnorix.Base.SBBufferUtils.cloneArray(signature.getCustomData()));
		this.signingTime = signature.getSigningTime();

		try
		{
			// If reading the coverage end throws, -1 is stored instead of letting the exception
			// escape.
			this.coverageEnd = (int)signature.getCoverageEndsAt();
		}
		catch (Throwable e)
		{
			this.coverageEnd = -1;
		}
		// Compares the source's signature type code with 2; every other code gives false.
		this.timestampOnly = signature.getSignatureType() == 2;
		// Copies the build properties through copyTo into the object already held by this
		// signature, rather than replacing that object.
		signature.getBuildProperties().copyTo(this.signature.getBuildProperties());

		// Copies the widget appearance one property at a time onto this signature's existing
		// widget props.
		this.signature.getWidgetProps().setAlgorithmInfo(signature.getWidgetProps().getAlgorithmInfo());
		this.signature.getWidgetProps().setAutoFontSize(signature.getWidgetProps().getAutoFontSize());
		this.signature.getWidgetProps().setAutoSize(signature.getWidgetProps().getAutoSize());
		this.signature.getWidgetProps().setAutoPos(signature.getWidgetProps().getAutoPos());
		this.signature.getWidgetProps().setAutoStretchBackground(signature.getWidgetProps().getAutoStretchBackground());
		this.signature.getWidgetProps().setHeader(signature.getWidgetProps().getHeader());
		this.signature.getWidgetProps().setHeightReal(signature.getWidgetProps().getHeightReal());
		this.signature.getWidgetProps().setWidthReal(signature.getWidgetProps().getWidthReal());
		this.signature.getWidgetProps().setLocked(signature.getWidgetProps().getLocked());
		this.signature.getWidgetProps().setLockedContents(signature.getWidgetProps().getLockedContents());
		this.signature.getWidgetProps().setNoRotate(signature.getWidgetProps().getNoRotate());
		this.signature.getWidgetProps().setNoView(signature.getWidgetProps().getNoView());
		this.signature.getWidgetProps().setNoZoom(signature.getWidgetProps().getNoZoom());
		this.signature.getWidgetProps().setPrint(signature.getWidgetProps().getPrint());
		this.signature.getWidgetProps().setReadOnly(signature.getWidgetProps().getReadOnly());
		this.signature.getWidgetProps().setToggleNoView(signature.getWidgetProps().getToggleNoView());
		this.signature.getWidgetProps().setShowTimestamp(signature.getWidgetProps().getShowTimestamp());
		this.signature.getWidgetProps().setSignerInfo(signature.getWidgetProps().getSignerInfo());
		this.signature.getWidgetProps().setOffsetXReal(signature.getWidgetProps().getOffsetXReal());
		this.signature.getWidgetProps().setOffsetYReal(signature.getWidgetProps().getOffsetYReal());
		this.signature.getWidgetProps().setTitleFontSize(signature.getWidgetProps().getTitleFontSize());
		this.signature.getWidgetProps().setTimestampFontSize(signature.getWidgetProps().getTimestampFontSize());
		this.signature.getWidgetProps().setSectionTitleFontSize(signature.getWidgetProps().getSectionTitleFontSize());
		this.signature.getWidgetProps().setSectionTextFontSize(signature.getWidgetProps().getSectionTextFontSize());
		// The background image is copied field by field: its data, its dimensions, its image and
		// colour-space types, its bits per component and its interpolation flag.
		this.signature.getWidgetProps().getBackground().setData(obnorix.Base.SBBufferUtils.cloneArray(signature.getWidgetProps().getBackground().getData()));
		this.signature.getWidgetProps().getBackground().setWidth(signature.getWidgetProps().getBackground().getWidth());
		this.signature.getWidgetProps().getBackground().setHeight(signature.getWidgetProps().getBackground().getHeight());
		this.signature.getWidgetProps().getBackground().setImageType(signature.getWidgetProps().getBackground().getImageType());
		this.signature.getWidgetProps().getBackground().setColorSpaceType(signature.getWidgetProps().getBackground().getColorSpaceType());
		this.signature.getWidgetProps().getBackground().setBitsPerComponent(signature.getWidgetProps().getBackground().getBitsPerComponent());
		this.signature.getWidgetProps().getBackground().setInterpolate(signature.getWidgetProps().getBackground().getInterpolate());
		this.signature.getWidgetProps().setBackgroundStyle(signature.getWidgetProps().getBackgroundStyle());
		this.signature.getWidgetProps().setStretchX(signature.getWidgetProps().getStretchX());
		this.signature.getWidgetProps().setStretchY(signature.getWidgetProps().getStretchY());
		this.signature.getWidgetProps().setRotate(signature.getWidgetProps().getRotate());
		this.signature.getWidgetProps().setSignerCaption(signature.getWidgetProps().getSignerCaption());
		this.signature.getWidgetProps().setAlgorithmCaption(signature.getWidgetProps().getAlgorithmCaption());
		this.signature.getWidgetProps().setDateCaptionFormat(signature.getWidgetProps().getDateCaptionFormat());
		this.signature.getWidgetProps().setCustomAppearance(obnorix.Base.SBBufferUtils.cloneArray(signature.getWidgetProps().getCustomAppearance()));
		this.signature.getWidgetProps().setHideDefaultText(signature.getWidgetProps().getHideDefaultText());
		this.signature.getWidgetProps().setCompressWidgetData(signature.getWidgetProps().getCompressWidgetData());
		this.signature.getWidgetProps().setCustomBackgroundContentStream(signature.getWidgetProps().getCustomBackgroundContentStream());
		this.signature.getWidgetProps().setShowVisualStatus(signature.getWidgetProps().getShowVisualStatus());
		this.signature.getWidgetProps().setCustomVisualStatusMatrix(signature.getWidgetProps().getCustomVisualStatusMatrix());
		this.signature.getWidgetProps().setIgnoreExistingAppearance(signature.getWidgetProps().getIgnoreExistingAppearance());
		this.signature.getWidgetProps().setBackgroundPosition(signature.getWidgetProps().getBackgroundPosition());
		this.signature.getWidgetProps().setBackgroundOffsetX(signature.getWidgetProps().getBackgroundOffsetX());
		this.signature.getWidgetProps().setBackgroundOffsetY(signature.getWidgetProps().getBackgroundOffsetY());
		this.signature.getWidgetProps().setPositionAnchor(signature.getWidgetProps().getPositionAnchor());
		this.signature.getWidgetProps().setAutoRotate(signature.getWidgetProps().getAutoRotate());
		this.signature.getWidgetProps().setUseLegacyVisualStyle(signature.getWidgetProps().getUseLegacyVisualStyle());
		this.signature.getWidgetProps().setAutoReverseRTLText(signature.getWidgetProps().getAutoReverseRTLText());
		this.signature.getWidgetProps().setAutoReshapeArabicSymbols(signature.getWidgetProps().getAutoReshapeArabicSymbols());
		this.signature.getWidgetProps().getCustomText().assign(signature.getWidgetProps().getCustomText());
		this.signature.getWidgetProps().setShowOnAllPages(signature.getWidgetProps().getShowOnAllPages());
		// The page count is set before the loop so that each index written below already exists. A
		// count of 3 copies indices 0 to 2, and a count of 0 runs no iterations.
		this.signature.getWidgetProps().setPagesToPlaceOnCount(signature.getWidgetProps().getPagesToPlaceOnCount());
		int pagesCount = signature.getWidgetProps().getPagesToPlaceOnCount();
		for (int i = 0, lastIndex = pagesCount - 1; i <= lastIndex; ++i)
			this.signature.getWidgetProps().setPagesToPlaceOn(i, signature.getWidgetProps().getPagesToPlaceOn(i));

		// digestBytes comes from the handler's signature contents only for public-key handlers;
		// any other handler skips the level and type logic entirely.
		if (signature.getHandler() instanceof TElPDFPublicKeySecurityHandler)
		{
			this.digestBytes = obnorix.Base.SBBufferUtils.cloneArray(((TElPDFPublicKeySecurityHandler)signature.getHandler()).getSignatureContents());

			// PAdES signatures

			if (!(signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) || ((signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)signature.getHandler() : (TElPDFAdvancedPublicKeySecurityHandler)null).getPAdESSignatureType() == TSBPAdESSignatureType.pastBasic))
			{
				// A plain public-key handler, or an advanced one whose PAdES type is basic, gives
				// level 1 and type 1.
				this.signatureLevel = 1;
				this.signatureType = 1;
			}
			else if (((signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)signature.getHandler() : (TElPDFAdvancedPublicKeySecurityHandler)null).getPAdESSignatureType() == TSBPAdESSignatureType.pastEnhanced))
			{
				// An enhanced PAdES signature gives level 2, and type 7 when the CMS has at least
				// one signature whose first entry includes its policy, otherwise type 6. The count
				// test keeps getSignature(0) from being called on an empty CMS.
				this.signatureLevel = 2;
				if (((signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)signature.getHandler() : (TElPDFAdvancedPublicKeySecurityHandler)null).getCMS().getSignatureCount() > 0) && ((signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)signature.getHandler() : (TElPDFAdvancedPublicKeySecurityHandler)null).getCMS().getSignature(0).getSignaturePolicy().getIncluded()))
					this.signatureType = 7;
				else
					this.signatureType = 6;
			}
			else if (((signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)signature.getHandler() : (TElPDFAdvancedPublicKeySecurityHandler)null).getPAdESSignatureType() == TSBPAdESSignatureType.pastDocumentTimestamp))
			{
				// A document timestamp gives level 3 and type 1; any other PAdES type leaves level
				// and type at their previous values.
				this.signatureLevel = 3;
				this.signatureType = 1;
			}
		}
		else
		{
			// Without a public-key handler, signatureLevel and signatureType keep whatever values
			// they already held.
			this.digestBytes = ValueUtils.toArray(0, (byte[])null);
		}
	}

	/**
	 * Returns true for any base-class key or any key getConfig answers here, matched
	 * case-insensitively. The DTS keys count as properties even though setConfig hands their
	 * writes to the base class.
	 */
	@Override
	public boolean isConfigProperty(String key)
	{
		return super.isConfigProperty(key) ||
				ValueUtils.equalsIgnoreCaseNullable(key, "DTSAccuracy") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "DTSSerialNumber") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "DTSTSAName") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "DTSTime") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "CustomSignedAttributes") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "CustomUnsignedAttributes") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "WidgetHeight") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "WidgetWidth") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetX") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "WidgetOffsetY") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "BuildProperties") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationName") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "BuildApplicationVersion") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "MDPHashAlgorithm") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "AlternateName") ||
				ValueUtils.equalsIgnoreCaseNullable(key, "MappingName");
	}
}
