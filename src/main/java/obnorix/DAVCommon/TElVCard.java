/*
 * Specializes TElDirInfo for contact cards: the constructor names the object VCARD, and the check
 * hooks require a BEGIN:VCARD/END:VCARD wrapper and a version of 2.1, 3.0 or 4.0. getVersion and
 * setVersion translate between those strings and the codes 0, 1 and 2 held in the VERSION
 * property. Creation through create goes through a run-time method lookup on the given class.
 */
package obnorix.DAVCommon;

import app.crypto.support.MethodMapItem;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCard extends TElDirInfo  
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
	
		public final TElVCard invoke() {
			return (TElVCard)(invokeObjectFunc(new Object[]{}));
		}
	
	};

	public static void fpc_init_typed_consts_helper() {
	}
	
	static
	{
		fpc_init_typed_consts_helper( );
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElVCard create(Class classType) {
		CreateMethodPointer nevreg = new CreateMethodPointer();
		// nevreg receives a deep copy of a pointer to the named method on classType, and its
		// invoke casts the returned object to TElVCard.
		new CreateMethodPointer(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(nevreg);
		return nevreg.invoke();
	}

	public static TElVCard create__fpcvirtualclassmethod__(java.lang.Class classType) {
	  return new TElVCard();
	}

	public TElVCard()
	{
		super();
	  FName = "VCARD";
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	@Override
	public boolean doCheckHeaderAndFooter(String header, String footer) {
		boolean Result = false;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", new StringBuilder(String.valueOf("")).append("Header: ").append(header).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", new StringBuilder(String.valueOf("")).append("Footer: ").append(footer).toString());
		}
		Result = true;
		if ((!SBStrUtils.stringEquals(header, "BEGIN:VCARD")) || (!SBStrUtils.stringEquals(footer, "END:VCARD"))) {
			Result = false;
		}
		return Result;
	}
	
	@Override
	public boolean doCheckVersion(String version) {
		boolean Result = false;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBVCard", "TElVCard", "DoCheckVersion", new StringBuilder(String.valueOf("")).append("Version: ").append(version).toString());
		}
		// Any of the three listed versions is accepted; anything else, including 2.0, is rejected.
		Result = (SBStrUtils.stringEquals(version, "2.1") || SBStrUtils.stringEquals(version, "3.0")) || SBStrUtils.stringEquals(version, "4.0");
		return Result;
	}
	
	public final int getVersion() {
		int Result = 0;
		TElDirInfoPropertiesList props = null;
		String s = "";
		// Result is -1 when VERSION is absent or appears more than once, and also for an
		// unrecognized value; e.g. a single VERSION of 3.0 yields 1.
		props = getProperty("VERSION");
		if ((props == null) || (!props.getIsSingle())) {
			Result = -1;
			return Result;
		}
		s = props.getSingleProperty().getValue();
		if (SBStrUtils.stringEquals(s, "2.1")) {
			Result = 0;
		}
		else if (SBStrUtils.stringEquals(s, "3.0")) {
			Result = 1;
		}
		else if (SBStrUtils.stringEquals(s, "4.0")) {
			Result = 2;
		}
		else Result = -1;
		return Result;
	}
	
	public final void setVersion(int value) {
		// Codes map back as 0 to 2.1, 1 to 3.0 and 2 to 4.0; negative values and values above 2
		// fall through the switch to the exception with code 5, leaving VERSION unchanged.
		if (value >= 0) {
			switch (value) {
				case 0 :
					setPropertyValue("VERSION", "2.1");
					return;
				case 1 :
					setPropertyValue("VERSION", "3.0");
					return;
				case 2 :
					setPropertyValue("VERSION", "4.0");
					return;
			}
		}
		throw new EElVCardCalError((short)5, "Unsupported version");
	}
}
