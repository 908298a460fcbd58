/*
 * Specializes TElDirInfo for calendar data. The constructor sets the object's name to VCALENDAR,
 * and the two overridden checks accept only a BEGIN:VCALENDAR/END:VCALENDAR pair and version 2.0.
 * Each check writes its input to the debug dumper when one is installed with a nonzero level, then
 * returns the result of plain string comparisons. The static create builds an instance through a
 * class-method invoker bound by name to create__fpcvirtualclassmethod__ on the class passed in.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCalendar extends TElDirInfo
{
	// -----------------------------------------------------------------------------
	//  Constructor and destructor
	// -----------------------------------------------------------------------------
	public TElVCalendar()
	{
		super();
		// This is set after super(), so it replaces whatever the base constructor left in FName.
		FName = "VCALENDAR";		
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	// -----------------------------------------------------------------------------
	//  Internal virtual functions
	// -----------------------------------------------------------------------------

	@Override
	public boolean doCheckHeaderAndFooter(String header, String footer)
	{
		// Logging runs only when a dumper exists and its level ordinal is not 0. The comparison
		// below runs whether or not anything is logged.
		if ((SBDumper.Dumper != null) && 
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] current_1 = new String[1];
			ArrayHelper.initStrings(current_1, 0);
			current_1[0] = "";
			ArrayHelper.concatPair("Header: ", header, current_1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", 
			current_1[0]);

			String[] current_2 = new String[1];
			ArrayHelper.initStrings(current_2, 0);
			current_2[0] = "";
			ArrayHelper.concatPair("Footer: ", footer, current_2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", 
			current_2[0]);
		}

		// Both must match, so a correct header with a wrong footer is rejected.
		return SBStrUtils.stringEquals(header, "BEGIN:VCALENDAR") && SBStrUtils.stringEquals(footer, "END:VCALENDAR");
	}

	@Override
	public boolean doCheckVersion(String version)
	{
		if ((SBDumper.Dumper != null) && 
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] current_0 = new String[1];
			ArrayHelper.initStrings(current_0, 0);
			current_0[0] = "";
			ArrayHelper.concatPair("Version: ", version, current_0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckVersion", 
			current_0[0]);
		}

		// Any other version string, including 1.0, fails.
		return SBStrUtils.stringEquals(version, "2.0");
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public CreateInvoker(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateInvoker()
		{
		}

		public final TElVCalendar invoke()
		{
			return (TElVCalendar)invokeObjectFunc(new Object[0]);
		}
	}

	public static TElVCalendar create(Class cls)
	{
		// r starts empty. The invoker bound to cls is deep-copied into it and then invoked, and
		// the result is cast to TElVCalendar.
		CreateInvoker r = new CreateInvoker();
		(new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(r);
		return r.invoke();
	}
	
	public static TElVCalendar create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElVCalendar();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
