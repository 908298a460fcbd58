/*
 * Holds CalDAV server settings: an on/off switch, numeric limits, a date window and five event
 * handlers. Plain fields back every getter and setter with no validation or cross-field checks, so
 * a minimum date later than the maximum is stored exactly as given. Event handlers live in owned
 * instances. Setters copy the caller's event into the stored object, and getters hand back a
 * freshly filled object, so the stored handler changes only through a setter.
 */
package obnorix.DAV.Server;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TSBBaseObject;

public class TElCalDAVOptions extends TSBBaseObject {

	/**
	 * All five event fields are created eagerly, so they are never null and the setters can copy
	 * into them without allocating.
	 */
	protected TSBWebDAVCheckIfCalendarEvent FOnCheckIfCalendar = new TSBWebDAVCheckIfCalendarEvent();
	protected TSBWebDAVSetAsCalendarEvent FOnSetAsCalendar = new TSBWebDAVSetAsCalendarEvent();
	protected TSBCheckUIDUniquenessEvent FOnCheckUIDUniqueness = new TSBCheckUIDUniquenessEvent();
	protected TSBWebDAVExpandCalendarEvent FOnExpandCalendar = new TSBWebDAVExpandCalendarEvent();
	protected TSBWebDAVCalculateFreeBusyEvent FOnCalculateFreeBusy = new TSBWebDAVCalculateFreeBusyEvent();
	protected boolean FUseCalDAV = false;
	/**
	 * Defaults are resource size 0, 100 recurrence instances and 50 attendees per instance, and
	 * CalDAV stays off until setUseCalDAV(true) is called.
	 */
	protected int FMaxResourceSize = 0;
	protected int FMaxRecurrenceInstances = 100;
	protected int FMaxAttendeesPerInstance = 50;
	/**
	 * Both default bounds of the date window are built with sbEncodeDateTime when the object is
	 * constructed, so each instance gets its own Date objects.
	 */
	protected Date FMinDateTime = SBDateUtils.sbEncodeDateTime(1950, 1, 1, 0, 0, 0, 0);
	protected Date FMaxDateTime = SBDateUtils.sbEncodeDateTime(2050, 1, 1, 0, 0, 0, 0);

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public int getMaxAttendeesPerInstance() {
		return FMaxAttendeesPerInstance;
	}

	public Date getMaxDateTime() {
		return FMaxDateTime;
	}

	public int getMaxRecurrenceInstances() {
		return FMaxRecurrenceInstances;
	}

	public int getMaxResourceSize() {
		return FMaxResourceSize;
	}

	public Date getMinDateTime() {
		return FMinDateTime;
	}

	public TSBWebDAVCalculateFreeBusyEvent getOnCalculateFreeBusy() {
		// A new event object is filled from the stored handler through fpcDeepCopy, so the caller
		// gets a separate instance and changing it leaves FOnCalculateFreeBusy alone; the other
		// event getters follow the same pattern.
		TSBWebDAVCalculateFreeBusyEvent result = new TSBWebDAVCalculateFreeBusyEvent();
		FOnCalculateFreeBusy.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVCheckIfCalendarEvent getOnCheckIfCalendar() {
		TSBWebDAVCheckIfCalendarEvent result = new TSBWebDAVCheckIfCalendarEvent();
		FOnCheckIfCalendar.fpcDeepCopy(result);
		return result;
	}

	public TSBCheckUIDUniquenessEvent getOnCheckUIDUniqueness() {
		TSBCheckUIDUniquenessEvent result = new TSBCheckUIDUniquenessEvent();
		FOnCheckUIDUniqueness.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVExpandCalendarEvent getOnExpandCalendar() {
		TSBWebDAVExpandCalendarEvent result = new TSBWebDAVExpandCalendarEvent();
		FOnExpandCalendar.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVSetAsCalendarEvent getOnSetAsCalendar() {
		TSBWebDAVSetAsCalendarEvent result = new TSBWebDAVSetAsCalendarEvent();
		FOnSetAsCalendar.fpcDeepCopy(result);
		return result;
	}

	public boolean getUseCalDAV() {
		return FUseCalDAV;
	}

	public void setMaxAttendeesPerInstance(int value) {
		FMaxAttendeesPerInstance = value;
	}

	public void setMaxDateTime(Date value) {
		FMaxDateTime = value;
	}

	public void setMaxRecurrenceInstances(int value) {
		FMaxRecurrenceInstances = value;
	}

	public void setMaxResourceSize(int value) {
		FMaxResourceSize = value;
	}

	public void setMinDateTime(Date value) {
		FMinDateTime = value;
	}

	public void setOnCalculateFreeBusy(TSBWebDAVCalculateFreeBusyEvent value) {
		// The copy runs from value into the stored field, so value must not be null and the stored
		// object keeps its identity; later changes to value are not seen here.
		value.fpcDeepCopy(FOnCalculateFreeBusy);
	}

	public void setOnCheckIfCalendar(TSBWebDAVCheckIfCalendarEvent value) {
		value.fpcDeepCopy(FOnCheckIfCalendar);
	}

	public void setOnCheckUIDUniqueness(TSBCheckUIDUniquenessEvent value) {
		value.fpcDeepCopy(FOnCheckUIDUniqueness);
	}

	public void setOnExpandCalendar(TSBWebDAVExpandCalendarEvent value) {
		value.fpcDeepCopy(FOnExpandCalendar);
	}

	public void setOnSetAsCalendar(TSBWebDAVSetAsCalendarEvent value) {
		value.fpcDeepCopy(FOnSetAsCalendar);
	}

	public void setUseCalDAV(boolean value) {
		FUseCalDAV = value;
	}

	public TElCalDAVOptions() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
