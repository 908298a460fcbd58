/*
 * Holds the fields of a DNS SOA record: two domain names (server and person) and five 32-bit
 * counters. read parses them from the message buffer, and saveRData writes them back in the same
 * order: server, person, serial, refresh, retry, expire, minimum TTL. calcRData gives the size
 * this data is allotted. assign copies every field from another SOA record after the base fields.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSStartOfAuthorityRecord extends TElDNSResourceRecord
{
	// SOA (Start of Authority) resource record.
	 

	protected int FExpire;
	protected int FMinimumTTL;
	protected String FPerson;
	protected int FRefresh;
	protected int FRefreshRetry;
	protected int FSerial;
	protected String FServer;

	static
	{
		fpc_init_typed_consts_helper();
	}

	
	public static TElDNSStartOfAuthorityRecord create(  Class selfClass_)
	{
		final class CreateInvoker extends VirtualClassMethodInvoker
		{
			public CreateInvoker(MethodRecord record)
			{ super(record); }

			public CreateInvoker(Object target, String declaredMethodName, java.lang.Class<?> []args)
			{ super(target, declaredMethodName, args); }

			public CreateInvoker()
			{}

			public final TElDNSStartOfAuthorityRecord invoke()
			{ return (TElDNSStartOfAuthorityRecord)invokeObjectFunc(new Object []{}); }

		}

		CreateInvoker varInvoker = new CreateInvoker();
		CreateInvoker staticInvoker = new CreateInvoker(selfClass_, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{((java.lang.Class<?>)Class.class)});
		staticInvoker.fpcDeepCopy(varInvoker);
		return varInvoker.invoke();
	}
	
	public static TElDNSStartOfAuthorityRecord create__fpcvirtualclassmethod__(  Class selfClass_)
	{
		return new TElDNSStartOfAuthorityRecord();
	}

	
	public static void fpc_init_typed_consts_helper(){}
	
	/**
	 * FServer starts as the same empty string as FPerson; the resource type is set here so every
	 * new instance is already tagged as SOA.
	 */
	public  TElDNSStartOfAuthorityRecord()
	{
		super();
		FExpire = 0;
		FMinimumTTL = 0;
		FPerson = SBStrUtils.EmptyString;
		FRefresh = 0;
		FRefreshRetry = 0;
		FSerial = 0;
		FServer = FPerson;
		setResourceType(TSBDNSResourceType.dnsStartOfAuthority);
	}
	
	/**
	 * Copies SOA fields only when value is also an SOA record; otherwise only the base fields
	 * change.
	 */
	@Override
	public void assign(TElDNSResourceRecord value)
	{
		super.assign(value);
		if (value instanceof TElDNSStartOfAuthorityRecord)
		{
			TElDNSStartOfAuthorityRecord rec = (TElDNSStartOfAuthorityRecord)value;
			FExpire = rec.FExpire;
			FMinimumTTL = rec.FMinimumTTL;
			FRefresh = rec.FRefresh;
			FRefreshRetry = rec.FRefreshRetry;
			FPerson = rec.FPerson;
			FSerial = rec.FSerial;
			FServer = rec.FServer;
		}
	}
	
	/**
	 * Five 4-byte counters take 20 bytes, and the rest allots two bytes beyond each name's
	 * character count; server "ns1.example.com" (15) and person "admin.example.com" (17) give 15 +
	 * 2 + 17 + 22 = 56.
	 */
	@Override
	public int calcRData()
	{
		return (FServer == null ? 0 : FServer.length()) + 2 + (FPerson == null ? 0 : FPerson.length()) + 22;
	}
	
	public int getExpire(){ return FExpire; }
	
	public int getMinimumTTL(){ return FMinimumTTL; }
	
	public String getPerson(){ return FPerson; }
	
	public int getRefresh(){ return FRefresh; }
	
	public int getRefreshRetry(){ return FRefreshRetry; }
	
	public int getSerial(){ return FSerial; }
	
	public String getServer(){ return FServer; }

	
	/**
	 * The caller's position comes from super.read alone; the fields are then parsed from buffer
	 * with a separate cursor, so this parsing never moves position.
	 */
	@Override
	public void read(byte[] buffer, final int [] position)
	{
		final int [] pos = {0};
		final int [] tmp = {position[0]};
		int start = tmp[0];
		super.read(buffer, tmp);
		position[0] = tmp[0];
		// Parsing begins two bytes after where this record started in buffer, and does not depend
		// on where super.read stopped.
		pos[0] = start + 2;
		{
			// Every field read is preceded by a bounds check at the current cursor.
			SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
			String val = SBDNSSECUtils.readDomainName(buffer, pos);
			FServer = val;
		}
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		String val = SBDNSSECUtils.readDomainName(buffer, pos);
		FPerson = val;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		// Each counter is a big-endian 32-bit value; the cursor moves 4 bytes after each one
		// except the last.
		FSerial = SBUtils.swapUInt32(buffer, pos[0]);
		pos[0] += 4;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		FRefresh = SBUtils.swapUInt32(buffer, pos[0]);
		pos[0] += 4;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		FRefreshRetry = SBUtils.swapUInt32(buffer, pos[0]);
		pos[0] += 4;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		FExpire = SBUtils.swapUInt32(buffer, pos[0]);
		pos[0] += 4;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		FMinimumTTL = SBUtils.swapUInt32(buffer, pos[0]);
	}
        
        
        /**
         * Writes into dataRef at position and leaves position just past the last counter;
         * dataRef[0] may be replaced by the helpers, so callers must re-read it afterwards.
         */
        @Override
        public void saveRData(byte[][] dataRef, final int [] position)
        {
            {
		final int [] pos = {0};
		{
			String val = FServer;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			// Each block copies the offset in, lets the helper write and advance it, then copies
			// both the buffer and the offset back before the next field.
			pos[0] = position[0];
			SBDNSSECUtils.writeDomainName(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			String val = FPerson;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBDNSSECUtils.writeDomainName(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			int val = FSerial;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBUtils.swapUInt32(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			int val = FRefresh;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBUtils.swapUInt32(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			int val = FRefreshRetry;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBUtils.swapUInt32(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			int val = FExpire;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBUtils.swapUInt32(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
		{
			int val = FMinimumTTL;
			final byte[][] dataArray = new byte[1][];
			ArrayHelper.initByteArrays(dataArray, 0);
			dataArray[0] = dataRef[0];
			pos[0] = position[0];
			SBUtils.swapUInt32(val, dataArray, pos);
			dataRef[0] = dataArray[0];
			position[0] = pos[0];
		}
            }
        }

	
	public void setExpire(int value){ FExpire = value; }
	
	public void setMinimumTTL(int value){ FMinimumTTL = value; }
	
	public void setPerson(String value){ FPerson = value; }
	
	public void setRefresh(int value){ FRefresh = value; }
	
	public void setRefreshRetry(int value){ FRefreshRetry = value; }
	
	public void setSerial(int value){ FSerial = value; }
	
	public void setServer(String value){ FServer = value; }

}
