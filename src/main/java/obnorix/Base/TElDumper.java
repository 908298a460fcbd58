/*
 * Buffers diagnostic events in memory and writes them out on flush to the console, a file, the
 * debugger or the system log, or to a caller's stream. Each write method turns its input into
 * content bytes and calls registerEvent. That method runs filterEvent, lets a before-registration
 * handler discard the event, applies the max-count and rotation rule, and then stores the event
 * and may flush, depending on the flush mode. FCS guards the event list and FFileCS holds output
 * writing to one flush at a time. An event that is not stored goes to the bounced handler and is
 * then freed.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.RandomAccessFile;

public class TElDumper extends TSBBaseObject 
{
	/**
	 * Threshold for the built-in filter: an event passes only when its level ordinal is not above
	 * this one, and ordinal 0 turns off the built-in acceptance entirely.
	 */
	protected TSBDumperDetailLevel FLevel;
	protected TSBDumperBeforeEventRegisteredEvent FOnBeforeEventRegistered;
	protected TSBDumperAfterEventRegisteredEvent FOnAfterEventRegistered;
	protected TSBDumperEventBouncedEvent FOnEventBounced;
	protected TSBDumperEventFilteredOutEvent FOnEventFilteredOut;
	protected TSBDumperFilterEventEvent FOnFilterEvent;
	/**
	 * Guards FEvents; each read or change of the list happens between waitToWrite and done.
	 */
	protected TElSharedResource FCS;
	/**
	 * Held only while flush() writes to the output sinks, so two flushes never interleave their
	 * output.
	 */
	protected TElSharedResource FFileCS;
	/**
	 * Owns its TElDumperEvent items; reset, rotation and both flush methods free the items they
	 * remove.
	 */
	protected ArrayList /* of TElDumperEvent */ FEvents;
	/**
	 * Default -1 means no cap; 0 means no event is ever stored, so each accepted event bounces; a
	 * positive value caps the list and triggers rotation and count-based flushing.
	 */
	protected int FMaxEventCount;
	/**
	 * Consulted only when the list is full: ordinal 1 drops the oldest event, ordinal 2 drops the
	 * newest stored one, and any other ordinal bounces the incoming event.
	 */
	protected TSBDumperRotationMode FRotationMode;
	protected String FDumpFile;
	protected boolean FDumpToFile;
	protected boolean FDumpToSystemLog;
	protected boolean FDumpToConsole;
	protected boolean FDumpToDebugger;
	/**
	 * Ordinal 0 flushes after every registration attempt and ordinal 1 flushes once the list
	 * reaches FMaxEventCount; other ordinals leave flushing to the caller.
	 */
	protected TSBDumperFlushMode FFlushMode;
	/**
	 * Each entry is "name: value"; both halves are trimmed and lowercased before filterEvent
	 * compares them.
	 */
	protected TElStringList FFilters;
	protected boolean FIncludeTime;
	protected boolean FIncludeLevel;
	protected boolean FIncludePackage;
	protected boolean FIncludeModule;
	protected boolean FIncludeClass;
	protected boolean FIncludeMethod;
	protected boolean FIncludeThreadID;
	protected boolean FIncludeObjectID;
	protected boolean FIncludeContentType;
	protected boolean FIncludeContent;

	public TSBDumperFlushMode getFlushMode() { return FFlushMode; }

	public void setFlushMode(TSBDumperFlushMode Value) { FFlushMode = Value; }

	/**
	 * Frees every stored event under the write lock; the clear sits in a finally so the list is
	 * emptied even if freeing one event throws.
	 */
	public final void reset() 
	{
		FCS.waitToWrite();
		try
		{
			try
			{
				for (int i = 0, stop_1 = FEvents.getCount() - 1; i <= stop_1; i++)
				{
					Object[] tmp1 = {(TElDumperEvent)FEvents.getItem(i)};
					SBUtils.freeAndNil(tmp1);
				}
			}
			finally
			{
				FEvents.clear();
			}
		}
		finally
		{
			FCS.done();
		}
	}

	/**
	 * Filtering runs before FCS is taken, so filter handlers are called without the lock.
	 */
	public final void registerEvent(TSBDumperDetailLevel Level, String Package, String Module, String Class, String Method, byte[] Content, TSBDumperContentType ContentType, String ThreadID, 
		String ObjectID) 
	{
		TElDumperEvent Event;

		if (filterEvent(Level, Package, Module, Class, Method, Content, ContentType))
			Event = new TElDumperEvent(Level, Package, Module, Class, Method, Content, ContentType, ThreadID, ObjectID, getFlags());
		else
		{
			// A rejected event is never built; only the filtered-out handler hears of it.
			doEventFilteredOut(Level, Package, Module, Class, Method, Content, ContentType, ThreadID, ObjectID);
			return;
		}

		FCS.waitToWrite();
		try
		{
			// The before-registration handler can veto; a vetoed event skips storing and flushing
			// and is bounced.
			boolean cancel = !doBeforeEventRegistered(Event);
			boolean handled = false;
			if (!cancel)
			{
				// Worked example: with max 3, rotation ordinal 1 and three stored events, the
				// oldest is freed and removed, the new one is appended, and the count stays at 3.
				if (FMaxEventCount > 0 && FEvents.getCount() >= FMaxEventCount)
				{
					if (FRotationMode.fpcOrdinal() == 1)
					{
						// drop the oldest event
						try
						{
							Object[] tmp1 = {(TElDumperEvent)FEvents.getItem(0)};
							SBUtils.freeAndNil(tmp1);
						}
						finally
						{
							// Removal sits in finally so the slot is dropped even if freeing
							// fails, keeping the count in step.
							FEvents.removeAt(0);
						}
					}
					else if (FRotationMode.fpcOrdinal() == 2)
					{
						// drop the newest event
						try
						{
							Object[] tmp1 = {(TElDumperEvent)FEvents.getItem(FEvents.getCount() - 1)};
							SBUtils.freeAndNil(tmp1);
						}
						finally
						{
							FEvents.removeAt(FEvents.getCount() - 1);
						}
					}
					else
						handled = true;
				}

				// Max 0 skips the full-list branch above, because that test needs a positive cap,
				// so this line alone marks the event as not stored.
				if (FMaxEventCount == 0)
					handled = true;

				if (!handled)
				{
					// Ownership of Event passes to FEvents here; only stored events reach the
					// after-registration handler.
					FEvents.add(Event);
					doAfterEventRegistered(Event);
				}

				// Flushing is checked whether or not the event was stored, and it runs while FCS
				// is still held.
				if (FFlushMode.fpcOrdinal() == 0)
					flush();
				else if (FFlushMode.fpcOrdinal() == 1)
				{
					if (FMaxEventCount > 0 && FEvents.getCount() >= FMaxEventCount)
						flush();
				}

				// A stored event returns here; an unstored one falls through to be bounced and
				// freed.
				if (!handled)
					return;
			}

			doEventBounced(Event);
			Object[] tmp1 = {Event};
			SBUtils.freeAndNil(tmp1);
		}
		finally
		{
			FCS.done();
		}
	}

	/**
	 * Current thread ID as an 8-digit hex string, used as the ThreadID of each event built by the
	 * write methods.
	 */
	public final String getThreadID() 
	{
		return SBUtils.intToHex(SBUtils.getCurrentThreadID(), 8);
	}

	/**
	 * Returns true to accept. Exclude filters are tested only as far as the scan gets, and the
	 * first matching include or exclude entry ends the scan, so the order of FFilters matters.
	 */
	public final boolean filterEvent(TSBDumperDetailLevel Level, String Package, String Module, String Class, String Method, byte[] Content, TSBDumperContentType ContentType) 
	{
		boolean inclusiveFilterFound = false;
		boolean exclusiveFilterFound = false;

		TSBBoolean filterResult = new TSBBoolean();
		// Starts as rejected; only a matching include, the no-filter rule below, or the handler
		// can accept.
		TSBBoolean.assign(false).fpcDeepCopy(filterResult);

		// Example: with FLevel ordinal 2, events of ordinal 0 to 2 are checked against the filters
		// and ordinal 3 stays rejected; FLevel ordinal 0 skips this block.
		if (FLevel.fpcOrdinal() != 0 && FLevel.fpcOrdinal() >= Level.fpcOrdinal())
		{
			for (int i = 0, stop_1 = FFilters.getCount() - 1; i <= stop_1; i++)
			{
				int pos = SBStrUtils.stringIndexOf(FFilters.getString(i), (char)(58));
				// Entries whose colon search returns below 1 are skipped; unknown filter names
				// fall through every branch and are ignored.
				if (pos < 1)
					continue;
				
				// Example: "Include-Class : TElFoo" gives the name "include-class" and the value
				// "telfoo", which is compared with the lowercased Class.
				String filterName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FFilters.getString(i), 1, pos - 1)));
				String filterValue = SBStrUtils.stringToLower(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FFilters.getString(i), pos + 1)));
				if (SBStrUtils.stringEquals(filterName, "exclude-package"))
				{
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Package)))
					{
						exclusiveFilterFound = true;
						break;
					}

				}
				else if (SBStrUtils.stringEquals(filterName, "exclude-module"))
				{
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Module)))
					{
						exclusiveFilterFound = true;
						break;
					}

				}
				else if (SBStrUtils.stringEquals(filterName, "exclude-class"))
				{
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Class)))
					{
						exclusiveFilterFound = true;
						break;
					}

				}
				else if (SBStrUtils.stringEquals(filterName, "exclude-method"))
				{
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Method)))
					{
						exclusiveFilterFound = true;
						break;
					}

				}
				else if (SBStrUtils.stringEquals(filterName, "include-package"))
				{
					// Seeing any include filter means that an event no include entry matches will
					// be rejected.
					inclusiveFilterFound = true;
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Package)))
					{
						TSBBoolean.assign(true).fpcDeepCopy(filterResult);
						// A matching include wins even if no exclude has been seen yet; the scan
						// stops so later exclude entries are never tested.
						exclusiveFilterFound = false;
						break;
					}
				}
				else if (SBStrUtils.stringEquals(filterName, "include-module"))
				{
					inclusiveFilterFound = true;
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Module)))
					{
						TSBBoolean.assign(true).fpcDeepCopy(filterResult);
						exclusiveFilterFound = false;
						break;
					}
				}
				else if (SBStrUtils.stringEquals(filterName, "include-class"))
				{
					inclusiveFilterFound = true;
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Class)))
					{
						TSBBoolean.assign(true).fpcDeepCopy(filterResult);
						exclusiveFilterFound = false;
						break;
					}
				}
				else if (SBStrUtils.stringEquals(filterName, "include-method"))
				{
					inclusiveFilterFound = true;
					if (SBStrUtils.stringEquals(filterValue, SBStrUtils.stringToLower(Method)))
					{
						TSBBoolean.assign(true).fpcDeepCopy(filterResult);
						exclusiveFilterFound = false;
						break;
					}
				}
			}

			// Example: filters ["include-module: net", "exclude-class: x"] with module "io" and
			// class "x" set both flags, so the result stays false; with module "net" the first
			// entry accepts.
			if (!inclusiveFilterFound && !exclusiveFilterFound)
				TSBBoolean.assign(true).fpcDeepCopy(filterResult);
		}

		// The handler gets the holder and may overwrite the result, even when the level check
		// skipped the filters.
		if (FOnFilterEvent.method.method != null)
			FOnFilterEvent.invoke(this, Level, Package, Module, Class, Method, Content, ContentType, filterResult);

		return TSBBoolean.assign(filterResult);
	}

	/**
	 * Bitmask stored in each event to choose its output fields; with every option on the value is
	 * 0x3FF, and note that ObjectID takes bit 0x200 while ContentType and Content take 0x80 and
	 * 0x100.
	 */
	public final int getFlags() 
	{
		int result = 0;
		if (FIncludeTime)
			result = result | 1;
		if (FIncludeLevel)
			result = result | 2;
		if (FIncludePackage)
			result = result | 4;
		if (FIncludeModule)
			result = result | 8;
		if (FIncludeClass)
			result = result | 0x10;
		if (FIncludeMethod)
			result = result | 0x20;
		if (FIncludeThreadID)
			result = result | 0x40;
		if (FIncludeObjectID)
			result = result | 0x200;
		if (FIncludeContentType)
			result = result | 0x80;
		if (FIncludeContent)
			result = result | 0x100;
		return result;
	}

	private void doEventFilteredOut(TSBDumperDetailLevel Level, String Package, String Module, String Class, String Method, byte[] Content, TSBDumperContentType ContentType, 
		String ThreadID, String ObjectID) 
	{
		if (FOnEventFilteredOut.method.method != null)
			FOnEventFilteredOut.invoke(this, Level, Package, Module, Class, Method, Content, ContentType, ThreadID, ObjectID);
	}

	/**
	 * Returns true to keep the event; the handler can set discard to veto it.
	 */
	private boolean doBeforeEventRegistered(TElDumperEvent Event) 
	{
		TSBBoolean discard = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(discard);
		if (FOnBeforeEventRegistered.method.method != null)
			FOnBeforeEventRegistered.invoke(this, Event, discard);
		return TSBBoolean.not(discard);
	}

	private void doAfterEventRegistered(TElDumperEvent Event) 
	{
		if (FOnAfterEventRegistered.method.method != null)
			FOnAfterEventRegistered.invoke(this, Event);
	}

	private void doEventBounced(TElDumperEvent Event) 
	{
		if (FOnEventBounced.method.method != null)
			FOnEventBounced.invoke(this, Event);
	}

	public boolean getDumpToSystemLog() { return FDumpToSystemLog; }

	public void setDumpToSystemLog(boolean Value) { FDumpToSystemLog = Value; }

	public boolean getDumpToConsole() { return FDumpToConsole; }

	public void setDumpToConsole(boolean Value) { FDumpToConsole = Value; }

	public boolean getDumpToDebugger() { return FDumpToDebugger; }

	public void setDumpToDebugger(boolean Value) { FDumpToDebugger = Value; }

	public boolean getDumpToFile() { return FDumpToFile; }

	public void setDumpToFile(boolean Value) { FDumpToFile = Value; }

	public String getDumpFile() { return FDumpFile; }

	public void setDumpFile(String Value) { FDumpFile = Value; }

	public TElStringList getFilters() { return FFilters; }

	public boolean getIncludeClass() { return FIncludeClass; }

	public void setIncludeClass(boolean Value) { FIncludeClass = Value; }

	public boolean getIncludeContent() { return FIncludeContent; }

	public void setIncludeContent(boolean Value) { FIncludeContent = Value; }

	public boolean getIncludeContentType() { return FIncludeContentType; }

	public void setIncludeContentType(boolean Value) { FIncludeContentType = Value; }

	public boolean getIncludeLevel() { return FIncludeLevel; }

	public void setIncludeLevel(boolean Value) { FIncludeLevel = Value; }

	public boolean getIncludeMethod() { return FIncludeMethod; }

	public void setIncludeMethod(boolean Value) { FIncludeMethod = Value; }

	public boolean getIncludeModule() { return FIncludeModule; }

	public void setIncludeModule(boolean Value) { FIncludeModule = Value; }

	public boolean getIncludeObjectID() { return FIncludeObjectID; }

	public void setIncludeObjectID(boolean Value) { FIncludeObjectID = Value; }

	public boolean getIncludePackage() { return FIncludePackage; }

	public void setIncludePackage(boolean Value) { FIncludePackage = Value; }

	public boolean getIncludeThreadID() { return FIncludeThreadID; }

	public void setIncludeThreadID(boolean Value) { FIncludeThreadID = Value; }

	public boolean getIncludeTime() { return FIncludeTime; }

	public void setIncludeTime(boolean Value) { FIncludeTime = Value; }

	public TSBDumperDetailLevel getLevel() { return FLevel; }

	public void setLevel(TSBDumperDetailLevel Value) { FLevel = Value; }

	public int getMaxEventCount() { return FMaxEventCount; }

	public void setMaxEventCount(int Value) { FMaxEventCount = Value; }

	public TSBDumperRotationMode getRotationMode() { return FRotationMode; }

	public void setRotationMode(TSBDumperRotationMode Value) { FRotationMode = Value; }

	/**
	 * Returns a fresh holder filled from the stored one; each setter of this kind fills the stored
	 * holder from Value instead of replacing the field, so the field stays the same object after
	 * construction.
	 */
	public TSBDumperBeforeEventRegisteredEvent getOnBeforeEventRegistered() 
	{
		TSBDumperBeforeEventRegisteredEvent result = new TSBDumperBeforeEventRegisteredEvent();
		FOnBeforeEventRegistered.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeEventRegistered(TSBDumperBeforeEventRegisteredEvent Value) { Value.fpcDeepCopy(FOnBeforeEventRegistered); }

	public TSBDumperAfterEventRegisteredEvent getOnAfterEventRegistered() 
	{
		TSBDumperAfterEventRegisteredEvent result = new TSBDumperAfterEventRegisteredEvent();
		FOnAfterEventRegistered.fpcDeepCopy(result);
		return result;
	}

	public void setOnAfterEventRegistered(TSBDumperAfterEventRegisteredEvent Value) { Value.fpcDeepCopy(FOnAfterEventRegistered); }

	public TSBDumperEventBouncedEvent getOnEventBounced() 
	{
		TSBDumperEventBouncedEvent result = new TSBDumperEventBouncedEvent();
		FOnEventBounced.fpcDeepCopy(result);
		return result;
	}

	public void setOnEventBounced(TSBDumperEventBouncedEvent Value) { Value.fpcDeepCopy(FOnEventBounced); }

	public TSBDumperEventFilteredOutEvent getOnEventFilteredOut() 
	{
		TSBDumperEventFilteredOutEvent result = new TSBDumperEventFilteredOutEvent();
		FOnEventFilteredOut.fpcDeepCopy(result);
		return result;
	}

	public void setOnEventFilteredOut(TSBDumperEventFilteredOutEvent Value) { Value.fpcDeepCopy(FOnEventFilteredOut); }

	public TSBDumperFilterEventEvent getOnFilterEvent() 
	{
		TSBDumperFilterEventEvent result = new TSBDumperFilterEventEvent();
		FOnFilterEvent.fpcDeepCopy(result);
		return result;
	}

	public void setOnFilterEvent(TSBDumperFilterEventEvent Value) { Value.fpcDeepCopy(FOnFilterEvent); }

	/**
	 * FDumpFile starts empty, so flush skips file output until a path is set, even though
	 * FDumpToFile is true.
	 */
	public TElDumper() 
	{
		super();
		FOnBeforeEventRegistered = new TSBDumperBeforeEventRegisteredEvent();
		FOnAfterEventRegistered = new TSBDumperAfterEventRegisteredEvent();
		FOnEventBounced = new TSBDumperEventBouncedEvent();
		FOnEventFilteredOut = new TSBDumperEventFilteredOutEvent();
		FOnFilterEvent = new TSBDumperFilterEventEvent();
		FCS = new TElSharedResource();
		FFileCS = new TElSharedResource();
		FEvents = new ArrayList();

		FMaxEventCount = -1;
		FRotationMode = TSBDumperRotationMode.drmNoRotation;
		FDumpFile = "";
		FDumpToFile = true;
		FDumpToSystemLog = false;
		FDumpToConsole = false;
		FDumpToDebugger = false;
		FFlushMode = TSBDumperFlushMode.dfmManual;
		FFilters = new TElStringList();
		FIncludeTime = true;
		FIncludeLevel = true;
		FIncludePackage = true;
		FIncludeModule = true;
		FIncludeClass = true;
		FIncludeMethod = true;
		FIncludeThreadID = true;
		FIncludeObjectID = true;
		FIncludeContentType = true;
		FIncludeContent = true;
	}

	@Override
	public void Destroy() 
	{
		// Frees pending events first; they are not flushed, so unflushed events are lost.
		reset();

		// freeAndNil works on an array slot, and the slot value is written back into each field.
		Object[] tmp = {FEvents};
		SBUtils.freeAndNil(tmp);
		FEvents = (ArrayList)tmp[0];

		tmp = new Object[] {FCS};
		SBUtils.freeAndNil(tmp);
		FCS = (TElSharedResource)tmp[0];

		tmp = new Object[] {FFileCS};
		SBUtils.freeAndNil(tmp);
		FFileCS = (TElSharedResource)tmp[0];

		tmp = new Object[] {FFilters};
		SBUtils.freeAndNil(tmp);
		FFilters = (TElStringList)tmp[0];

		super.Destroy();
	}

	/**
	 * Hook that does nothing here; endSubsection matches it.
	 */
	public final void beginSubsection() 
	{
		// nothing by default
	}

	public final void endSubsection() 
	{
		// nothing by default
	}

	/**
	 * Same defaults as the no-argument constructor, except that DumpFile is used as the output
	 * path.
	 */
	public TElDumper(String DumpFile, boolean Overwrite) 
	{
		super();
		FOnBeforeEventRegistered = new TSBDumperBeforeEventRegisteredEvent();
		FOnAfterEventRegistered = new TSBDumperAfterEventRegisteredEvent();
		FOnEventBounced = new TSBDumperEventBouncedEvent();
		FOnEventFilteredOut = new TSBDumperEventFilteredOutEvent();
		FOnFilterEvent = new TSBDumperFilterEventEvent();
		FCS = new TElSharedResource();
		FFileCS = new TElSharedResource();
		FEvents = new ArrayList();

		FFilters = new TElStringList();
		FMaxEventCount = -1;
		FRotationMode = TSBDumperRotationMode.drmNoRotation;
		FFlushMode = TSBDumperFlushMode.dfmManual;
		FIncludeTime = true;
		FIncludeLevel = true;
		FIncludePackage = true;
		FIncludeModule = true;
		FIncludeClass = true;
		FIncludeMethod = true;
		FIncludeThreadID = true;
		FIncludeObjectID = true;
		FIncludeContentType = true;
		FIncludeContent = true;
		FDumpFile = DumpFile;
		FDumpToFile = true;
		FDumpToSystemLog = false;
		FDumpToConsole = false;
		FDumpToDebugger = false;

		// truncate the dump file when asked to, or create it when it is missing
		if (DumpFile != null && DumpFile.length() > 0 && (Overwrite || !SBUtils.fileExists(DumpFile)))
		{
			try
			{
				// Opening with "rw" creates a missing file, and setLength(0) empties an existing
				// one; with Overwrite false an existing file is left as is.
				RandomAccessFile tmp1 = new RandomAccessFile(DumpFile, "rw");
				tmp1.setLength(0L);
				tmp1.close();
				Object[] tmp2 = {tmp1};
				SBUtils.freeAndNil(tmp2);
			}
			catch (Exception tmpExcept)
			{
				// The exception is rethrown only when the default handler returns true; otherwise
				// construction finishes without the file being prepared.
				boolean handled = SBBaseClasses.defaultExceptionHandler(tmpExcept, getInternalObjectID());
				if (handled)
					throw rethrowUnchecked(tmpExcept);
			}

		}

	}

	/**
	 * Takes all pending events under FCS and releases it before formatting, so other threads can
	 * register while output is written.
	 */
	public final void flush() 
	{
		ArrayList events = new ArrayList();

		try
		{
			FCS.waitToWrite();
			try
			{
				for (int i = 0, stop_1 = FEvents.getCount() - 1; i <= stop_1; i++)
					events.add(FEvents.getItem(i));
				FEvents.clear();
			}
			finally
			{
				FCS.done();
			}

			TElStringList lines = new TElStringList();
			try
			{
				for (int i = 0, stop_2 = events.getCount() - 1; i <= stop_2; i++)
					lines.add(((TElDumperEvent)events.getItem(i)).saveToString());

				FFileCS.waitToWrite();
				try
				{
					// Every enabled sink receives the same lines, and with no pending events each
					// enabled sink is still called with an empty list.
					if (FDumpToConsole)
						SBDumper.writeStringsToConsole(lines);

					if (FDumpToFile)
					{
						if (FDumpFile != null && FDumpFile.length() > 0)
							SBDumper.writeStringsToFile(lines, FDumpFile);
					}

					if (FDumpToDebugger)
						SBDumper.writeStringsToDebugger(lines);

					if (FDumpToSystemLog)
						SBDumper.writeStringsToSystemLog(lines);

				}
				finally
				{
					FFileCS.done();
				}
			}
			finally
			{
				Object[] tmp1 = {lines};
				SBUtils.freeAndNil(tmp1);
			}

		}
		finally
		{
			// The taken events are freed in finally, so they are gone even if formatting or a sink
			// throws.
			for (int i = 0, stop_3 = events.getCount() - 1; i <= stop_3; i++)
			{
				Object[] tmp2 = {(TElDumperEvent)events.getItem(i)};
				SBUtils.freeAndNil(tmp2);
			}

			Object[] tmp3 = {events};
			SBUtils.freeAndNil(tmp3);
		}

	}

	/**
	 * Takes pending events the same way as flush() but writes UTF-8 text to Stream only; it
	 * ignores the sink flags and does not take FFileCS.
	 */
	public final void flush(TElStream Stream) 
	{
		ArrayList events = new ArrayList();

		try
		{
			FCS.waitToWrite();
			try
			{
				for (int i = 0, stop_1 = FEvents.getCount() - 1; i <= stop_1; i++)
					events.add(FEvents.getItem(i));
				FEvents.clear();
			}
			finally
			{
				FCS.done();
			}

			String line = "";
			for (int i = 0, stop_2 = events.getCount() - 1; i <= stop_2; i++)
			{
				String[] _ref_tmp2 = new String[1];
				ArrayHelper.initStringArray(_ref_tmp2, 0);
				_ref_tmp2[0] = line;
				ArrayHelper.concat(((TElDumperEvent)events.getItem(i)).saveToString(), "\r\n", _ref_tmp2);
				line = _ref_tmp2[0];
				byte[] buf = SBStrUtils.strToUTF8(line);
				SBStreams.streamWrite(Stream, buf, 0, buf != null ? buf.length : 0);
			}
		}
		finally
		{
			for (int i = 0, stop_3 = events.getCount() - 1; i <= stop_3; i++)
			{
				Object[] tmp4 = {(TElDumperEvent)events.getItem(i)};
				SBUtils.freeAndNil(tmp4);
			}

			Object[] tmp5 = {events};
			SBUtils.freeAndNil(tmp5);
		}

	}

	/**
	 * The overload without ObjectID records an empty object ID; the text is stored as UTF-8 with
	 * the string content type.
	 */
	public final void writeString(TSBDumperDetailLevel Level, String Package, String Module, String Class, 
		String Method, String Content) 
	{
		String threadID = getThreadID();
		registerEvent(Level, Package, Module, Class, Method, SBStrUtils.strToUTF8(Content), TSBDumperContentType.dctString, threadID, "");
	}

	public final void writeString(TSBDumperDetailLevel Level, String ObjectID, String Package, String Module, String Class, 
		String Method, String Content) 
	{
		String threadID = getThreadID();
		registerEvent(Level, Package, Module, Class, Method, SBStrUtils.strToUTF8(Content), TSBDumperContentType.dctString, threadID, ObjectID);
	}

	/**
	 * Only the ContentOffset/ContentSize range of Content, taken by cloneArray, is stored as
	 * binary content.
	 */
	public final void writeBinary(TSBDumperDetailLevel Level, String Package, String Module, String Class, String Method, 
		byte[] Content, int ContentOffset, int ContentSize) 
	{
		String threadID = getThreadID();
		registerEvent(Level, Package, Module, Class, Method, SBBufferUtils.cloneArray(Content, ContentOffset, ContentSize), 
			TSBDumperContentType.dctBinary, threadID, "");
	}

	public final void writeBinary(TSBDumperDetailLevel Level, String ObjectID, String Package, String Module, String Class, 
		String Method, byte[] Content, int ContentOffset, int ContentSize) 
	{
		String threadID = getThreadID();
		registerEvent(Level, Package, Module, Class, Method, SBBufferUtils.cloneArray(Content, ContentOffset, ContentSize), 
			TSBDumperContentType.dctBinary, threadID, ObjectID);
	}

	public final void writeBinary(TSBDumperDetailLevel Level, String Package, String Module, String Class, String Method, 
		TElStream Stream) 
	{
		// The position is saved and restored around streamReadAll, so the caller's stream is left
		// where it was.
		int Position = (int)SBStreams.streamPosition(Stream);
		byte[] content = SBStreams.streamReadAll(Stream);
		SBStreams.setStreamPosition(Stream, Position);

		// A null read gives size 0, which is then passed on to the array overload.
		int ContentSize = content != null ? content.length : 0;
		writeBinary(Level, Package, Module, Class, Method, content, 0, ContentSize);
	}

	public final void writeBinary(TSBDumperDetailLevel Level, String ObjectID, String Package, String Module, String Class, 
		String Method, TElStream Stream) 
	{
		int Position = (int)SBStreams.streamPosition(Stream);
		byte[] content = SBStreams.streamReadAll(Stream);
		SBStreams.setStreamPosition(Stream, Position);

		int ContentSize = content != null ? content.length : 0;
		writeBinary(Level, ObjectID, Package, Module, Class, Method, content, 0, ContentSize);
	}

	/**
	 * Produces up to three separate events: type, code (only for EObnoRixError) and
	 * message. Each event is filtered on its own and may land in a different flush.
	 */
	public final void writeException(TSBDumperDetailLevel Level, String Package, String Module, String Class, 
		String Method, Exception Error) 
	{
		{
			String[] _ref_tmp1 = new String[1];
			ArrayHelper.initStringArray(_ref_tmp1, 0);
			_ref_tmp1[0] = "";
			ArrayHelper.concat("Error Type: ", Error.getClass().getName(), _ref_tmp1);
			writeString(Level, Package, Module, Class, Method, _ref_tmp1[0]);
		}

		if (Error instanceof EObnoRixError)
		{
			String[] _ref_tmp2 = new String[1];
			ArrayHelper.initStringArray(_ref_tmp2, 0);
			_ref_tmp2[0] = "";
			ArrayHelper.concat("Error Code: ", SBStrUtils.intToStr(((EObnoRixError)Error).getErrorCode()), _ref_tmp2);
			writeString(Level, Package, Module, Class, Method, _ref_tmp2[0]);
		}

		String[] _ref_tmp3 = new String[1];
		ArrayHelper.initStringArray(_ref_tmp3, 0);
		_ref_tmp3[0] = "";
		ArrayHelper.concat("Error Message: ", Error.getMessage(), _ref_tmp3);
		writeString(Level, Package, Module, Class, Method, _ref_tmp3[0]);
	}

	/**
	 * Same three-event sequence as the overload above, with ObjectID carried into each event.
	 */
	public final void writeException(TSBDumperDetailLevel Level, String ObjectID, String Package, String Module, String Class, 
		String Method, Exception Error) 
	{
		{
			String[] _ref_tmp1 = new String[1];
			ArrayHelper.initStringArray(_ref_tmp1, 0);
			_ref_tmp1[0] = "";
			ArrayHelper.concat("Error Type: ", Error.getClass().getName(), _ref_tmp1);
			writeString(Level, ObjectID, Package, Module, Class, Method, _ref_tmp1[0]);
		}

		if (Error instanceof EObnoRixError)
		{
			String[] _ref_tmp2 = new String[1];
			ArrayHelper.initStringArray(_ref_tmp2, 0);
			_ref_tmp2[0] = "";
			ArrayHelper.concat("Error Code: ", SBStrUtils.intToStr(((EObnoRixError)Error).getErrorCode()), _ref_tmp2);
			writeString(Level, ObjectID, Package, Module, Class, Method, _ref_tmp2[0]);
		}

		String[] _ref_tmp3 = new String[1];
		ArrayHelper.initStringArray(_ref_tmp3, 0);
		_ref_tmp3[0] = "";
		ArrayHelper.concat("Error Message: ", Error.getMessage(), _ref_tmp3);
		writeString(Level, ObjectID, Package, Module, Class, Method, _ref_tmp3[0]);
	}

	// lets a checked exception pass through code that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T 
	{
		// The unchecked cast lets the caller's checked exception escape as it is; the declared
		// return type only lets callers write "throw".
		throw (T) thrown;
	}
}
