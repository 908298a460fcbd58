/*
 * Specializes TElDirInfo for contact cards. The constructor names the object VCARD, and the
 * overridden checks accept a BEGIN:VCARD/END:VCARD pair and the version strings 2.1, 3.0 and 4.0.
 * getVersion and setVersion translate between those strings, stored in the VERSION property, and
 * the codes 0, 1 and 2, with -1 for a missing, repeated or unknown version. The checks log their
 * inputs to the debug dumper when one is active. create builds an instance through a class-method
 * invoker bound by name to create__fpcvirtualclassmethod__.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCard extends TElDirInfo
{
	// -----------------------------------------------------------------------------
	//  Constructor and destructor
	// -----------------------------------------------------------------------------
	public TElVCard()
	{
		super();
		FName = "VCARD";		
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	// -----------------------------------------------------------------------------
	//  Getters and Setters
	// -----------------------------------------------------------------------------

	public final int getVersion()
	{
		TElDirInfoPropertiesList propList = getProperty("VERSION");
		// A VERSION entry that is absent or holds more than one value gives -1, since no single
		// value can be chosen.
		if (propList == null || !propList.getIsSingle())
		{
			return -1;
		}

		String p1 = propList.getSingleProperty().getValue();
		// Maps "2.1" to 0, "3.0" to 1 and "4.0" to 2. Any other text falls through to -1.
		if (SBStrUtils.stringEquals(p1, "2.1"))
		{
			return (byte)0;
		}
		else
		{
			if (SBStrUtils.stringEquals(p1, "3.0"))
			{
				return (byte)1;
			}
			else
			{
				if (SBStrUtils.stringEquals(p1, "4.0"))
				{
					return (byte)2;
				}
			}
		}
		return -1;		
	}

	public final void setVersion(int version)
	{
		// Negative codes, including the -1 that getVersion reports, are rejected with error code 5
		// before the switch.
		if (version < 0)
		{
			throw new EElVCardCalError(5, "Unsupported version");
		}

		switch (version)
		{
			case 1:
				setPropertyValue("VERSION", "3.0");
				break;

			default:
			{
				// Here version is not 1, so version - 1 == 1 picks 2: setVersion(2) stores "4.0".
				// A code of 0 stores "2.1", and any code above 2 throws.
				if (version - 1 == 1)
				{
					setPropertyValue("VERSION", "4.0");
				}
				else
				{
					if (version == 0)
					{
						setPropertyValue("VERSION", "2.1");
					}
					else
					{
						throw new EElVCardCalError(5, "Unsupported version");
					}
				}
				break;
			}

		}
		
	}
	
	// -----------------------------------------------------------------------------
	//  Internal virtual functions
	// -----------------------------------------------------------------------------

	@Override
	public boolean doCheckHeaderAndFooter(String header, String footer)
	{
		if ((SBDumper.Dumper != null) && 
			(SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] current_1 = new String[1];
			ArrayHelper.initStrings(current_1, 0);
			current_1[0] = "";
			ArrayHelper.concatPair("Header: ", header, current_1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", current_1[0]);

			String[] current_2 = new String[1];
			ArrayHelper.initStrings(current_2, 0);
			current_2[0] = "";
			ArrayHelper.concatPair("Footer: ", footer, current_2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", current_2[0]);
		}

		return (SBStrUtils.stringEquals(header, "BEGIN:VCARD") && SBStrUtils.stringEquals(footer, "END:VCARD"));		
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
			getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckVersion", current_0[0]);
		}

		// Accepts exactly the three strings that getVersion maps to codes, so each version passing
		// this check has a code in that mapping.
		return (SBStrUtils.stringEquals(version, "2.1") || SBStrUtils.stringEquals(version, "3.0") || SBStrUtils.stringEquals(version, "4.0"));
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

		public final TElVCard invoke()
		{
			return (TElVCard)invokeObjectFunc(new Object[0]);
		}
	}

	public static TElVCard create(Class cls)
	{
		// r starts empty. The invoker bound to cls is deep-copied into it and invoked, and the
		// result is cast to TElVCard.
		CreateInvoker r = new CreateInvoker();
		(new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(r);
		return r.invoke();
	}
	
	public static TElVCard create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElVCard();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
