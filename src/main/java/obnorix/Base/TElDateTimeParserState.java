package obnorix.Base;

/** Where the RFC 822 date parser of SBDateUtils stands: the field it reads next. */
enum TElDateTimeParserState {
	psDayOfWeek, psDay, psMonth, psYear, psHour, psMinute, psSecond, psZone;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
