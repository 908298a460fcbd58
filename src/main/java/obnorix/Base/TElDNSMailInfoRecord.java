/*
 * Models a resource record that carries two mailbox domain names: the mailbox for errors and the
 * responsible mailbox. read takes both names in turn from the record data using one shared offset.
 * saveRData writes them back in the same order, errors mailbox first, so a saved record parses
 * back into the same fields. calcRData sizes the data from the two names, and assign copies them
 * only between records of this class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public  class TElDNSMailInfoRecord extends TElDNSResourceRecord 
{
	
	protected String FMailboxForErrors;
	protected String FResponsibleMailbox;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

	@Override
	public void assign( TElDNSResourceRecord source)
	{
		super.assign(source);
		// Any other record type passes only its base fields, so both mailboxes keep their current
		// values.
		if (source instanceof TElDNSMailInfoRecord)
		{
			FMailboxForErrors = ((TElDNSMailInfoRecord) source).FMailboxForErrors;
			FResponsibleMailbox = ((TElDNSMailInfoRecord) source).FResponsibleMailbox;
		}
	}

	public  TElDNSMailInfoRecord()
	{
		super();
		FMailboxForErrors = SBStrUtils.EmptyString;
		FResponsibleMailbox = SBStrUtils.EmptyString;
		setResourceType(TSBDNSResourceType.dnsMailInfo);
	}

	@Override
	public int calcRData()
	{
		// A null mailbox counts as length zero. Each name is passed alongside a constant 2, so an
		// errors mailbox of 3 characters and a responsible mailbox of 5 give the arguments 3, 2,
		// 5, 2.
		int responsibleLength = FResponsibleMailbox == null ? 0 : FResponsibleMailbox.length();
		int errorsLength = FMailboxForErrors == null ? 0 : FMailboxForErrors.length();
		return IntMath.sumFour(errorsLength, 2, responsibleLength, 2);
	}

	public String getMailboxForErrors()
	{
		return FMailboxForErrors;
	}

	public String getResponsibleMailbox()
	{
		return FResponsibleMailbox;
	}

	@Override
	public void read( byte[] input,  int[] offset)
	{
		// Captured before super.read, which may move the shared offset. As readResourceRecord
		// calls this, the offset here points at the 2-byte data length, so the names begin 2 bytes
		// later.
		int startOffset = offset[0];
		super.read(input, offset);
		int dataOffset = startOffset + 2;
		// With empty data, the names keep their previous values, which are empty strings for a
		// newly constructed record.
		if (FData != null && FData.length > 0)
		{
			// both names are read from the record data without moving the caller's offset
			int[] nameOffset = new int[] { dataOffset };
			FMailboxForErrors = SBDNSSECUtils.readDomainName( input,  nameOffset);
			FResponsibleMailbox = SBDNSSECUtils.readDomainName( input,  nameOffset);
		}
	}

	@Override
	public void saveRData( byte[][] input,  int[] inputOffset)
	{
		String mailboxForErrors = FMailboxForErrors;
		{
			// writeDomainName may hand back a different array, so input[0] goes through a
			// one-element holder and is copied back, keeping the caller's buffer current for the
			// second name.
			byte[][] copy1 = new byte[1][];
			ArrayHelper.initElement(copy1, 0);
			copy1[0] = input[0];
			SBDNSSECUtils.writeDomainName( mailboxForErrors, copy1,  inputOffset);
			input[0] = copy1[0];
		}
		String responsibleMailbox = FResponsibleMailbox;
		{
			byte[][] copy2 = new byte[1][];
			ArrayHelper.initElement(copy2, 0);
			copy2[0] = input[0];
			SBDNSSECUtils.writeDomainName( responsibleMailbox, copy2,  inputOffset);
			input[0] = copy2[0];
		}
	}

	public void setMailboxForErrors( String value)
	{
		FMailboxForErrors = value;
	}

	public void setResponsibleMailbox( String value)
	{
		FResponsibleMailbox = value;
	}

	public static TElDNSMailInfoRecord create(Class vclasstype)
	{
		CreateInvoker invoker = new CreateInvoker();
		// Looks up the static method create__fpcvirtualclassmethod__ on vclasstype, copies that
		// lookup into a fresh invoker, and calls it with no arguments.
		CreateInvoker lookup = new CreateInvoker( vclasstype, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class });
		lookup.fpcDeepCopy( invoker);
		return invoker.invoke();
	}

	public static TElDNSMailInfoRecord create__fpcvirtualclassmethod__(Class vclasstype)
	{
		return new TElDNSMailInfoRecord();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord _methodRecord)
		{
			super(_methodRecord);
		}

		public CreateInvoker(Object _invokeTarget, String _name, Class[] params)
		{
			super(_invokeTarget,_name,params);
		}

		public CreateInvoker()
		{
		}

		public final TElDNSMailInfoRecord invoke()
		{
			return (TElDNSMailInfoRecord) invokeObjectFunc(new Object[] { });
		}
	}
}
