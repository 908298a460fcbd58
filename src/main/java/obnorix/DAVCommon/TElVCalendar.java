/*
 * Specializes TElDirInfo for calendar objects: the constructor sets the object name to VCALENDAR,
 * and the two check hooks accept only a BEGIN:VCALENDAR/END:VCALENDAR wrapper and version 2.0.
 * Instances are built either directly or through create, which resolves a creation method on a
 * given class at run time. When a dumper is installed with a nonzero level, each check logs its
 * input at debug detail before deciding.
 */
package obnorix.DAVCommon;

import app.crypto.support.MethodMapItem;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCalendar extends TElDirInfo  
{
	public static final class CreateMethodPointer extends MethodPointer {
	
		public CreateMethodPointer(MethodMapItem mmi) {
			super(mmi);
		}
	
		public CreateMethodPointer() {
			super();
		}
	
		public CreateMethodPointer(Object data, String meth, Class[] args) {
			super(data, meth, args);
		}
	
		public final TElVCalendar invoke() {
			return (TElVCalendar)(invokeObjectFunc(new Object[]{}));
		}
	
	};

	public static void fpc_init_typed_consts_helper() {
	}
	
	static
	{
		fpc_init_typed_consts_helper( );
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElVCalendar create(Class classType) {
		// A pointer to the named method on classType is built and deep-copied into nevreg, whose
		// invoke casts the returned object to TElVCalendar.
		CreateMethodPointer nevreg = new CreateMethodPointer();
		new CreateMethodPointer(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(nevreg);
		return nevreg.invoke();
	}

	public static TElVCalendar create__fpcvirtualclassmethod__(java.lang.Class classType) {
	  return new TElVCalendar();
	}

	public TElVCalendar()
	{
		super();
	  FName = "VCALENDAR";
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	@Override
	public boolean doCheckHeaderAndFooter(String header, String footer) {
		boolean Result = false;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", new StringBuilder(String.valueOf("")).append("Header: ").append(header).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", new StringBuilder(String.valueOf("")).append("Footer: ").append(footer).toString());
		}
		Result = true;
		// Both strings must match exactly; a wrong header or a wrong footer alone is enough to
		// make the result false.
		if ((!SBStrUtils.stringEquals(header, "BEGIN:VCALENDAR")) || (!SBStrUtils.stringEquals(footer, "END:VCALENDAR"))) {
			Result = false;
		}
		return Result;
	}
	
	@Override
	public boolean doCheckVersion(String version) {
		boolean Result = false;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckVersion", new StringBuilder(String.valueOf("")).append("Version: ").append(version).toString());
		}
		// Only the exact string 2.0 passes; e.g. 1.0 returns false.
		Result = SBStrUtils.stringEquals(version, "2.0");
		return Result;
	}
}
