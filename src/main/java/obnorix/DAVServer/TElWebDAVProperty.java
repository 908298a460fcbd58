/*
 * Models one WebDAV property, keyed by namespace and name, and forwards reading, writing and
 * removing its value to handler events. read uses the plain read handler if one is set, otherwise
 * the extended one, and throws EElWebDAVServerError when neither is bound; for live properties an
 * after-read handler then gets the value and element. write lets a live property's before-write
 * handler veto or alter the value before the write handler runs, and remove goes straight to the
 * remove handler. Passing an owner to the full constructor binds read, write and remove to the
 * owner's doReadProperty, doWriteProperty and doRemoveProperty methods. Each call logs to SBDumper
 * when a dumper is set and its level has a nonzero ordinal.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVProperty extends EventSender
{
	/**
	 * Neither constructor sets this, so it stays false until setSearch is called.
	 */
	protected boolean FSearch;
	/**
	 * Handler fields start as empty event objects rather than null, so read, write and remove can
	 * test method.method to detect an unbound handler.
	 */
	protected TSBWebDAVPropertyReadValueEvent FOnReadValue = new TSBWebDAVPropertyReadValueEvent();
	protected TSBWebDAVPropertyReadExValueEvent FOnReadExValue = new TSBWebDAVPropertyReadExValueEvent();
	protected TSBWebDAVPropertyAfterReadValueEvent FOnAfterReadValue = new TSBWebDAVPropertyAfterReadValueEvent();
	protected TSBWebDAVPropertyBeforeWriteValueEvent FOnBeforeWriteValue = new TSBWebDAVPropertyBeforeWriteValueEvent();
	protected TSBWebDAVPropertyWriteValueEvent FOnWriteValue = new TSBWebDAVPropertyWriteValueEvent();
	protected TSBWebDAVPropertyRemoveEvent FOnRemove = new TSBWebDAVPropertyRemoveEvent();
	protected String FNamespace;
	protected String FName;
	/**
	 * Only live properties consult the after-read and before-write handlers.
	 */
	protected boolean FLive;
	/**
	 * This and the flags below are only stored here and reported through their getters.
	 */
	protected boolean FProtect;
	protected boolean FPrincipalMatch;
	protected boolean FPrincipal;
	protected boolean FAddressBook;
	protected boolean FCalendar;
	protected boolean FAsXML;
	protected boolean FCopy;
	protected String FDescription;
	/**
	 * Defaults to "en" in the full constructor; the no-argument constructor leaves it null.
	 */
	protected String FDescLang;
	/**
	 * Returns the flag the handler leaves in IsReadProperty, which starts as true, so a handler
	 * that never sets it reports success. Sender reaches only the extended handler, while the
	 * plain one gets Value and Element. Value is filled in by the handler, not by this method.
	 */
	public final boolean read(String URL, TSBString Value, TElXMLDOMElement Element, EventSender Sender)
	{
		TSBBoolean IsReadProperty = new TSBBoolean();
		// Logging is skipped when no dumper is installed or its level has ordinal 0.
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "URL: ", URL);
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", message[0]);
			}
		}
		// When both read handlers are bound, the plain one wins and the extended one is never
		// called.
		if(this.FOnReadValue.method.method == null)
		{
			if(this.FOnReadExValue.method.method == null)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				// The message names the property: namespace "DAV:" and name "getetag" give "Not
				// all WebDAV property handlers set [DAV::getetag]".
				String[] parts = new String[5];
				ArrayHelper.initArray(parts, 0);
				parts[0] = "Not all WebDAV property handlers set [";
				parts[1] = this.FNamespace;
				parts[2] = ":";
				parts[3] = this.FName;
				parts[4] = "]";
				ArrayHelper.concatAll(message, parts);
				throw new EElWebDAVServerError(message[0]);
			}
			// Preset to true so a flag the handler leaves untouched counts as a successful read.
			TSBBoolean.assign(true).fpcDeepCopy(IsReadProperty);
			this.FOnReadExValue.invoke(this, URL, this.FNamespace, this.FName, Value, Element, Sender, IsReadProperty);
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(IsReadProperty);
			this.FOnReadValue.invoke(this, URL, this.FNamespace, this.FName, Value, Element, IsReadProperty);
		}
		// Taken before the after-read handler runs; that handler receives no flag, so it cannot
		// change the returned result.
		boolean Result = TSBBoolean.assign(IsReadProperty);
		if(this.FLive)
		{
			if(this.FOnAfterReadValue.method.method != null)
			{
				this.FOnAfterReadValue.invoke(this, URL, this.FNamespace, this.FName, Value, Element);
			}
		}
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "Result: ", SBUtils.sbBoolToStr(Result));
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", message[0]);
				TSBString buffer = new TSBString();
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", KMIPCertificateValueReader.concatValue("Value: ", Value, buffer, buffer));
				// Element is null when called through the two-argument read, so its XML is traced
				// only when present.
				if(Element != null)
				{
					String[] elementMessage = new String[1];
					ArrayHelper.initArray(elementMessage, 0);
					elementMessage[0] = "";
					ArrayHelper.concat(elementMessage, "Element: ", Element.getInnerXML());
					(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", elementMessage[0]);
				}
			}
		}
		return Result;
	}

	/**
	 * Leaves namespace, name and description strings null and all handlers unbound, so read, write
	 * and remove throw until handlers are set.
	 */
	public TElWebDAVProperty()
	{
		super();
	}

	/**
	 * AsXML comes before PrincipalMatch in this parameter list. With a null Owner no handler is
	 * bound. The owner's methods are bound by name and parameter types, so they must keep exactly
	 * these names and signatures; the after-read, before-write and extended read handlers are
	 * never bound here.
	 */
	public TElWebDAVProperty(TElWebDAVServer Owner, String NS, String Name, boolean Live, boolean Protect, boolean AsXML, boolean PrincipalMatch, boolean Principal, boolean AddressBook, boolean Calendar, boolean Copy)
	{
		super();
		this.FNamespace = NS;
		this.FName = Name;
		this.FLive = Live;
		this.FProtect = Protect;
		this.FPrincipalMatch = PrincipalMatch;
		this.FPrincipal = Principal;
		this.FAddressBook = AddressBook;
		this.FCalendar = Calendar;
		this.FAsXML = AsXML;
		this.FCopy = Copy;
		this.FDescription = SBStrUtils.EmptyString;
		this.FDescLang = "en";
		if(Owner != null)
		{
			this.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(Owner, "doReadProperty", new Class[]{EventSender.class,String.class,String.class,String.class,TSBString.class,TElXMLDOMElement.class,TSBBoolean.class}));
			this.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(Owner, "doWriteProperty", new Class[]{EventSender.class,String.class,String.class,String.class,String.class,TSBBoolean.class}));
			this.setOnRemove(new TSBWebDAVPropertyRemoveEvent(Owner, "doRemoveProperty", new Class[]{EventSender.class,String.class,String.class,String.class,TSBBoolean.class}));
		}
	}

	@Override
	public void Destroy()
	{
		// Each string goes through a one-element array so releaseString can replace the reference,
		// and the result is stored back into the field before the base class is destroyed.
		String[] holder = new String[1];
		ArrayHelper.initArray(holder, 0);
		holder[0] = this.FNamespace;
		SBUtils.releaseString(holder);
		this.FNamespace = holder[0];
		String[] nameHolder = new String[1];
		ArrayHelper.initArray(nameHolder, 0);
		nameHolder[0] = this.FName;
		SBUtils.releaseString(nameHolder);
		this.FName = nameHolder[0];
		String[] descriptionHolder = new String[1];
		ArrayHelper.initArray(descriptionHolder, 0);
		descriptionHolder[0] = this.FDescription;
		SBUtils.releaseString(descriptionHolder);
		this.FDescription = descriptionHolder[0];
		String[] descLangHolder = new String[1];
		ArrayHelper.initArray(descLangHolder, 0);
		descLangHolder[0] = this.FDescLang;
		SBUtils.releaseString(descLangHolder);
		this.FDescLang = descLangHolder[0];
		super.Destroy();
	}

	/**
	 * Passes a null element and sender, so only the value is exchanged with the handler.
	 */
	public final boolean read(String URL, TSBString Value)
	{
		return read( URL,  Value,  (TElXMLDOMElement) null, (EventSender) null);
	}

	/**
	 * Returns false when a live property's before-write handler vetoes the change, in which case
	 * the write handler is not called, or when the write handler reports failure.
	 */
	public final boolean write(String URL, String Value)
	{
		TSBString SBValue = new TSBString();
		TSBBoolean Result = new TSBBoolean();
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "URL: ", URL);
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", message[0]);
				String[] valueMessage = new String[1];
				ArrayHelper.initArray(valueMessage, 0);
				valueMessage[0] = "";
				ArrayHelper.concat(valueMessage, "Value: ", Value);
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", valueMessage[0]);
			}
		}
		// Copied into a mutable holder so the before-write handler can alter the value that the
		// write handler later receives.
		TSBString.assign(Value).fpcDeepCopy(SBValue);
		boolean written;
		// Non-live properties, and live ones without a before-write handler, go straight to the
		// write step.
		if(!this.FLive || this.FOnBeforeWriteValue.method.method == null)
		{
			written = true;
		}
		else
		{
			// Starts true, so a before-write handler that leaves the flag alone allows the write.
			TSBBoolean.assign(true).fpcDeepCopy(Result);
			this.FOnBeforeWriteValue.invoke(this, URL, this.FNamespace, this.FName, SBValue, Result);
			written = TSBBoolean.assign(Result);
		}
		if(written)
		{
			// Checked only when a write will happen; a vetoed write returns false even when no
			// write handler is bound.
			if(this.FOnWriteValue.method.method == null)
			{
				throw new EElWebDAVServerError((String)"Not all WebDAV property handlers set");
			}
			// Reset to true so the write handler's answer does not depend on the before-write
			// result.
			TSBBoolean.assign(true).fpcDeepCopy(Result);
			this.FOnWriteValue.invoke(this, URL, this.FNamespace, this.FName, TSBString.assign(SBValue), Result);
			written = TSBBoolean.assign(Result);
		}
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "Result: ", SBUtils.sbBoolToStr(written));
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", message[0]);
			}
		}
		return written;
	}

	/**
	 * Throws EElWebDAVServerError if no remove handler is bound; otherwise returns the handler's
	 * flag, which starts as true.
	 */
	public final boolean remove(String URL)
	{
		TSBBoolean Result = new TSBBoolean();
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				String[] message = new String[1];
				ArrayHelper.initArray(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "URL: ", URL);
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Remove", message[0]);
			}
		}
		if(this.FOnRemove.method.method == null)
		{
			throw new EElWebDAVServerError((String)"Not all WebDAV property handlers set");
		}
		TSBBoolean.assign(true).fpcDeepCopy(Result);
		this.FOnRemove.invoke(this, URL, this.FNamespace, this.FName, Result);
		return TSBBoolean.assign(Result);
	}

	public boolean getAddressBook()
	{
		return this.FAddressBook;
	}

	public boolean getAsXML()
	{
		return this.FAsXML;
	}

	public boolean getCalendar()
	{
		return this.FCalendar;
	}

	public boolean getCopy()
	{
		return this.FCopy;
	}

	public String getDescLang()
	{
		return this.FDescLang;
	}

	public String getDescription()
	{
		return this.FDescription;
	}

	public boolean getLive()
	{
		return this.FLive;
	}

	public String getNS()
	{
		return this.FNamespace;
	}
	public String getName()
	{
		return this.FName;
	}

	/**
	 * Returns a copy, so editing the returned event does not rebind this property; use the
	 * matching setter for that.
	 */
	public TSBWebDAVPropertyAfterReadValueEvent getOnAfterReadValue()
	{
		TSBWebDAVPropertyAfterReadValueEvent result = new TSBWebDAVPropertyAfterReadValueEvent();
		(this.FOnAfterReadValue).fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVPropertyBeforeWriteValueEvent getOnBeforeWriteValue()
	{
		TSBWebDAVPropertyBeforeWriteValueEvent result = new TSBWebDAVPropertyBeforeWriteValueEvent();
		(this.FOnBeforeWriteValue).fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVPropertyReadExValueEvent getOnReadExValue()
	{
		TSBWebDAVPropertyReadExValueEvent result = new TSBWebDAVPropertyReadExValueEvent();
		(this.FOnReadExValue).fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVPropertyReadValueEvent getOnReadValue()
	{
		TSBWebDAVPropertyReadValueEvent result = new TSBWebDAVPropertyReadValueEvent();
		(this.FOnReadValue).fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVPropertyRemoveEvent getOnRemove()
	{
		TSBWebDAVPropertyRemoveEvent result = new TSBWebDAVPropertyRemoveEvent();
		(this.FOnRemove).fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVPropertyWriteValueEvent getOnWriteValue()
	{
		TSBWebDAVPropertyWriteValueEvent result = new TSBWebDAVPropertyWriteValueEvent();
		(this.FOnWriteValue).fpcDeepCopy(result);
		return result;
	}

	public boolean getPrincipal()
	{
		return this.FPrincipal;
	}

	public boolean getPrincipalMatch()
	{
		return this.FPrincipalMatch;
	}

	public boolean getProtect()
	{
		return this.FProtect;
	}

	public boolean getSearch()
	{
		return this.FSearch;
	}

	public void setDescLang(String value)
	{
		this.FDescLang = value;
	}

	public void setDescription(String value)
	{
		this.FDescription = value;
	}

	/**
	 * Copies the given event into the existing field instead of keeping the caller's object;
	 * passing null throws NullPointerException.
	 */
	public void setOnAfterReadValue(TSBWebDAVPropertyAfterReadValueEvent value)
	{
		(value).fpcDeepCopy(this.FOnAfterReadValue);
	}

	public void setOnBeforeWriteValue(TSBWebDAVPropertyBeforeWriteValueEvent value)
	{
		(value).fpcDeepCopy(this.FOnBeforeWriteValue);
	}

	public void setOnReadExValue(TSBWebDAVPropertyReadExValueEvent value)
	{
		(value).fpcDeepCopy(this.FOnReadExValue);
	}

	public void setOnReadValue(TSBWebDAVPropertyReadValueEvent value)
	{
		(value).fpcDeepCopy(this.FOnReadValue);
	}

	public void setOnRemove(TSBWebDAVPropertyRemoveEvent value)
	{
		(value).fpcDeepCopy(this.FOnRemove);
	}

	public void setOnWriteValue(TSBWebDAVPropertyWriteValueEvent value)
	{
		(value).fpcDeepCopy(this.FOnWriteValue);
	}

	public void setSearch(boolean value)
	{
		this.FSearch = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empty, so the static block above changes no state.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
