package obnorix.DAV;

/**
 * Constants only. The vCard version bytes run 0 to 2 in the same order as the version strings, and
 * -1 means unknown. The error codes run 1 to 5, with wrong version as 1 although it is declared
 * last. The vCalendar version "2.0" is kept apart from the three vCard versions.
 */
public final class SBVCard {

 /** Unknown version */ 
 public static final byte SB_VCARDCAL_VERSION_UNKNOWN = -1;
 /** vCard version 2.1 */ 
 public static final byte SB_VCARDCAL_VERSION_2_1 = (byte)0;
 /** vCard version 3.0 */ 
 public static final byte SB_VCARDCAL_VERSION_3_0 = (byte)1;
 /** vCard version 4.0 */ 
 public static final byte SB_VCARDCAL_VERSION_4_0 = (byte)2;
 /** vCard version string */ 
 
 static final String SB_VCARDCAL_S_VERSION_2_1 = "2.1";
 /** vCard version string */ 
 
 static final String SB_VCARDCAL_S_VERSION_3_0 = "3.0";
 /** vCard version string */ 
 
 static final String SB_VCARDCAL_S_VERSION_4_0 = "4.0";
 /** Format error */ 
 public static final byte SB_VCARDCAL_ERROR_FORMAT = (byte)2;
 /** Internal error */ 
 public static final byte SB_VCARDCAL_ERROR_INTERNAL = (byte)3;
 /** The component is not expandable */ 
 public static final byte SB_VCARDCAL_ERROR_NON_EXPANDABLE = (byte)4;
 /** Unsupported version */ 
 public static final byte SB_VCARDCAL_ERROR_UNSUPPORTED_VERSION = (byte)5;
 /** Wrong version */ 
 public static final byte SB_VCARDCAL_ERROR_VERSION = (byte)1;
 /** vCard opening tag */ 
 
 static final String SB_VCARDCAL_HEADER = "BEGIN:VCARD";
 /** vCalendar opening tag */ 
 
 static final String SB_VCAL_HEADER = "BEGIN:VCALENDAR";
 /** vCalendar ending tag */ 
 
 static final String SB_VCAL_FOOTER = "END:VCALENDAR";
 /** vCal version string */ 
 
 static final String SB_VCAL_VERSION_2_0 = "2.0";
 /** DirInfo "begin" word */ 
 
 static final String SB_DIRINFO_BEGIN = "BEGIN";
 /** DirInfo "end" word */ 
 
 static final String SB_DIRINFO_END = "END";
 /** vCard ending tag */ 
 
 static final String SB_VCARDCAL_FOOTER = "END:VCARD";
 /** Insert to an empty list */ 
 
 static final String SInsertToEmptyListError = "Can not insert an item to empty list";
 /** The component is not expandable */ 
 
 static final String SNonExpandableComponent = "Component is not expandable";
 /** Unsupported version */
 
 static final String SUnsupportedVersion = "Unsupported version";
 /** Wrong format */ 
 
 static final String SWrongFormat = "Wrong vCard format";
 /** Wrong version */ 
 
 static final String SWrongVersion = "Wrong vCard version";
}
