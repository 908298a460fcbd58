/*
 * Computes time-based one-time passwords by turning a moment into a count of fixed-length time
 * steps and passing that count, as bytes, to the inherited counter-based generator. Callers set
 * the key, length, step and hash algorithm through the setters. generatePassword checks the
 * algorithm and the step before each computation. Instances come either from the constructors or
 * from create, which finds a static factory on a given class by reflection.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElTOTPPasswordGenerator extends TElHOTPPasswordGenerator 
{
	static
	{
		TElTOTPPasswordGenerator.fpc_init_typed_consts_helper();
	}
	
	/**
	 * Resolves the static create__fpcvirtualclassmethod__ of typeClass that takes a Class, a byte
	 * array ("[B") and an int, so a subclass declaring its own method of that name gets its own
	 * instance back.
	 */
	public static TElTOTPPasswordGenerator create(Class typeClass, byte KeySecret[], int PasswordLen) throws ClassNotFoundException
	{
		TElTOTPPasswordGenerator.CreateInvoker invoker = new TElTOTPPasswordGenerator.CreateInvoker();
		// resolve the virtual constructor of the given class and copy it into the invoker
		new TElTOTPPasswordGenerator.CreateInvoker(typeClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B"), Integer.TYPE }).fpcDeepCopy(invoker);
		return invoker.invoke( KeySecret, PasswordLen); 
	}
	
	public static TElTOTPPasswordGenerator create__fpcvirtualclassmethod__(Class selfClass, byte KeySecret[], int PasswordLen)
	{
		return new TElTOTPPasswordGenerator(KeySecret, PasswordLen); 
	}
	
	/**
	 * Length of one time step in seconds. It is 30 after the two-argument constructor and 0 after
	 * the no-argument one, and any value of 0 or less makes generatePassword throw.
	 */
	protected int FTimeInterval;

	
			
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public TElTOTPPasswordGenerator(byte KeySecret[], int PasswordLen)
	{
		super(KeySecret, PasswordLen);
		this.FTimeInterval = 30;
	}
	
	/**
	 * Leaves FTimeInterval at 0, so setTimeInterval must be given a positive value before
	 * generatePassword can succeed.
	 */
	public TElTOTPPasswordGenerator()
	{
	}
	
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}
	
	
	
	/**
	 *  Generates one-time password. 
	 */
	public final String generatePassword(Date ATime) 
	{
		String result = null;
		int IntervalCounter = 0;
		short[] u = new short[1], m = new short[1], y = new short[1], d = new short[1], mm = new short[1], s = new short[1];
		
		// Both checks run before any hashing, and the step check also keeps the division below
		// from using zero or a negative divisor.
		if (!isAlgorithmSupported(this.FHashAlgorithm))
		{
			throw new EElOTPError("Algorithm is not supported");
		}
		
        if (this.FTimeInterval <= 0)
        {
            throw new EElOTPError("Time interval length must be more than 0");
        }
		
		SBDateUtils.dateTimeFromOADate(25569.0); // January 1 1970 0:0:0
		// The fields of ATime are written into a UTC calendar, so they are read as UTC. Calendar
		// months are zero-based, hence the minus one, and & 0xffff widens each short as unsigned.
		// The calendar keeps its current millisecond field, which the truncation to whole seconds
		// below discards.
		Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SBDateUtils.decodeDateTime(ATime, y, m, d, mm, u, s, new short[1]);
		utcTime.set(y[0] & 0xffff, (m[0] & 0xffff) - 1, d[0] & 0xffff, mm[0] & 0xffff, u[0] & 0xffff, s[0] & 0xffff);
		// number of whole time steps elapsed since the Unix epoch
		IntervalCounter = (int)(ArrayHelper.trunc(utcTime.getTimeInMillis() / 1000.0) / this.FTimeInterval);
		
		// The counter is rendered as hex with width argument 16 and decoded back into raw bytes,
		// which become the moving factor for the inherited generator. For example, 1970-01-01
		// 00:01:30 UTC gives 90 seconds, and 90 / 30 = 3, so the factor encodes 3.
		result = super.generatePassword(SBEncoding.base16DecodeString(SBUtils.intToHex(IntervalCounter, 16)));
		return result;
	}
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public int getTimeInterval()
	{
		return FTimeInterval;
	}
	
	/**
	 *  Checks if algorithm supported. 
	 */
	public final boolean isAlgorithmSupported(int AAlgorithm) 
	{
		boolean result = false;
		int I = 0;
		
		TElDumper dumper = SBDumper.Dumper;
		// Debug tracing runs only when a dumper is installed with a non-zero level. It records the
		// input here and the result after the scan.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat("Algorithm: ", SBStrUtils.intToStr(AAlgorithm), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPCommon", "TElTOTPPasswordGenerator", "IsAlgorithmSupported", message[0]);
		}
		
		
		result = false;
		I = 0;
		// Only the first three entries of SB_TOTP_SUPPORTED_ALGORITHMS are checked. A match stops
		// the scan, and no match leaves result false.
		while (I < 3)
		{
			if (SBOTPCommon.SB_TOTP_SUPPORTED_ALGORITHMS[I] == AAlgorithm)
			{
				result = true;
				break;
			}
			I++;
		}
		
		TElDumper resultDumper = SBDumper.Dumper;
		if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPCommon", "TElTOTPPasswordGenerator", "IsAlgorithmSupported", message[0]);
		}
		return result;
		
	}
	
	/**
	 * No validation happens here; an unsupported value is rejected only by the next
	 * generatePassword call.
	 */
	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}
	
	public void setTimeInterval(int Value)
	{
		FTimeInterval = Value;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object classType, String methodName, Class[] parametersTypes)
		{
			super(classType, methodName, parametersTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		/**
		 * Wraps the two arguments in an Object array for the resolved factory and casts its result
		 * back.
		 */
		public final TElTOTPPasswordGenerator invoke(byte KeySecret[], int PasswordLen)
		{
			return (TElTOTPPasswordGenerator)invokeObjectFunc(new Object[]{ KeySecret, PasswordLen });
		}
		
	}
	
}
