/*
 * Runs a license handshake with an inner endpoint class loaded by reflection, and keeps all of its
 * state in static fields shared by every caller. connectToSupercore lazily creates licenseState
 * and passes its random bytes, together with this class, to that endpoint. Ack then checks a
 * 96-byte message: a 32-byte session key followed by a 64-byte EatAndDigest of licenseState's
 * random bytes and that key. Only after Ack succeeds does Exchange accept framed requests, verify
 * them against sessionState and answer with processPayload's result. So the calls must come in
 * order: connectToSupercore, then Ack, then Exchange.
 */
package obnorix;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Random;

import app.signing.LicenseChecker;

import obnorix.Base.SBDateUtils;
import obnorix.Base.IntMath;

public class NeoOuterLayerEndpoint {
	/**
	 * Table of 94 round constants, of which processBlock reads only the first 80, one per round.
	 */
	private static long roundConstants[] = new long[] {
			183011068353228331L, 3546378621741393358L, -3044156477661168860L, -3695806415298241615L,
			5933143259286648116L, 4967771593804992543L, -7467106013333074029L, -136129616142302949L,
			-2159569923754229180L, 5873638400039350202L, 3472703840093254275L, 6993102601461937387L,
			4232923456640616801L, -2026987076798998864L, -6711482029725773252L, -1141890885278049L,
			-5216459463062369581L, -4341954348942678559L, 739608239889241530L, 4687299211739044963L,
			7085731166749306L, 3995964636920210566L, 5454045914278788050L, 4321635789521900468L,
			-4377972371128655968L, -3958164425261436389L, -6340180107893989067L, -4304737797934215454L,
			-3323643385660010557L, -5717441465327900881L, 5245113919328191086L, 5758179121096978047L,
			4140789949925568496L, 3034055299912091949L, 3713901773342386915L, 2393677579846792154L,
			4902857951304180695L, 5771937671718351524L, -6574471305395065116L, -355172470522497741L,
			-315277669414403222L, -55619569921675252L, -5527170801008601200L, -5806176058959675844L,
			-1922218893255945708L, -1614252238314297069L, -1244535539270344660L, 4209353205479100851L,
			5689384532610044109L, 6933128934338964317L, 1749779627285343130L, 4877605885802399908L,
			5332293517249698402L, 3078397583924759237L, 1859083188851434361L, 85128536036391084L,
			5458225233686147825L, 4802353907178614639L, -880321697139348621L, -4339497482122413596L,
			-3188830036331127259L, -769995775974130206L, -6631088692074743535L, -6237071024338087136L,
			-5154582190089674337L, -2051749414816398844L, -8585411378097886440L, -7891063561203560073L,
			3598490084025266096L, 4567632734876899493L, 3476664583504596399L, 2558338385904944917L,
			926466043092958602L, 2939350252668789916L, 9195996439661625012L, 5916999579564248391L,
			2946995447102587569L, 4719536688733716000L, 7190964011244387044L, 3405875308531243026L,
			257983584617537262L, 181015879090373502L, 4368137639120453308L, 8532644243296465576L,
			0L, 2861767655752347644L, 333400261014305L, 379045343164669967L,
			1430526324123441828L, 2155697481075430176L, 6510578329701592531L, 3470367297307348129L,
			1342153792730380315L, 4683525427911190699L
	};
	/**
	 * Seeded from the clock at class load. Exchange draws the 32 fresh reply bytes from it.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	/**
	 * Created once by connectToSupercore with the single key byte 0x10. Ack fails with code 201
	 * while it is null.
	 */
	private static NeoOuterLayerExchangeState licenseState = null;
	/**
	 * Set only by a successful Ack. After that, Ack returns 0 without looking at its input, and
	 * Exchange fails with code 209 while it is null.
	 */
	private static NeoOuterLayerExchangeState sessionState = null;
	/**
	 * Fallback key for requests that carry no key of their own. It is set by setRtk, by the 0xFE
	 * branch and by a recovered 0xFB result, and cleared by the 0xFE machine-key path.
	 */
	private static String runtimeKey = "";
	/**
	 * TRUE after a key has gone to checkRuntimeKey or been recovered; FALSE after setRtk or the
	 * 0xFE machine-key path.
	 */
	private static Boolean runtimeKeyApplied = Boolean.FALSE;
	
	/**
	 * Hands the inner endpoint this class and licenseState's random bytes. Every failure is only
	 * printed, so the caller cannot tell whether the connection happened.
	 */
	public static void connectToSupercore() {
		SBDateUtils.getTickCount();
		
		Class<?> cls = null;
		try {
			cls = Class.forName("obnorix.Base.NeoInnerLayerEndpoint");
			// The state is kept across calls, so a second connect reuses the same licenseState
			// that Ack later hashes against.
			if (licenseState == null) {
				licenseState = new NeoOuterLayerExchangeState(new byte[] { 0x10 }, false);
			}
			byte[] payload = licenseState.GetRandom();
			
			Method m = null;
			// Takes the first declared method with this name. Overloads are not told apart by
			// their parameters, and if none matches, nothing is invoked and nothing is reported.
			Method[] ms = cls.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				String tn = ms[i].getName();
				if (tn != null & tn.equals("connectOuterLayer")) {
					m = ms[i];
					break;
				}
			}
			
			if (m != null) {
				m.setAccessible(true);
				// The null receiver means the target must be static. Its arguments are null, this
				// class, the payload, offset 0 and the payload length.
				m.invoke(null, null, NeoOuterLayerEndpoint.class, 
					payload, 0, payload.length);
			}
		} catch (Exception e) {
			// Exceptions, including a missing class or a failure inside the invoked method, end
			// here and are not rethrown.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Joins four bytes most significant first, e.g. 01 02 03 04 gives 0x01020304. The value is
	 * built as an int, so a first byte of 0x80 or more yields a negative number once widened to
	 * long.
	 */
	private static long readUInt32BE(byte[] buf, int offset) {
		return (((buf[offset + 0] << 24) & 0xFF000000) | ((buf[offset + 1] << 16) & 0xFF0000) |
			((buf[offset + 2] << 8) & 0xFF00) | (buf[offset + 3]) & 0xFF);
	}

	/**
	 * The shift by 32 pushes any sign bits of the high half out of the word, and the 0xFFFFFFFFL
	 * mask strips them from the low half. For example, bytes 80 00 00 00 00 00 00 01 give
	 * 0x8000000000000001.
	 */
	private static long readUInt64BE(byte[] buf, int offset) {
		return ((readUInt32BE(buf, offset) << 32) & 0xFFFFFFFF00000000L) | 
			(readUInt32BE(buf, offset + 4) & 0xFFFFFFFFL);
	}
	
	/**
	 * Mixes one 128-byte block starting at idx into the eight chaining words of ctx. It needs
	 * idx+128 readable bytes in buffer and a schedule of at least 94 entries.
	 */
	private static void processBlock(byte[] buffer, int idx, NeoOuterLayerEatingContext ctx) {
		for (int i = 0; i < 16; i++) {
			ctx.schedule[i] = readUInt64BE(buffer, idx + (i << 3));
		}
		// Expands 16 message words to 80: w[i] = w[i-16] + s0(w[i-15]) + w[i-7] + s1(w[i-2]). Here
		// s0 is rotate-right 1 ^ rotate-right 8 ^ shift-right 7, and s1 is rotate-right 19 ^
		// rotate-right 61 ^ shift-right 6. Each rotate-right by n is written as (x << (64-n) | x
		// >>> n).
		for (int i = 16; i < 80; i++) {
			long s0 = ctx.schedule[i - 15];
			long s1 = ctx.schedule[i - 2];
			s0 =
				(s0 << 63 | s0 >>> 1) ^
				(s0 << 56 | s0 >>> 8) ^ (s0 >>> 7);
			s1 =
				(s1 << 45 | s1 >>> 19) ^
				(s1 << 3 | s1 >>> 61) ^ (s1 >>> 6);
			ctx.schedule[i] = ctx.schedule[i - 16] + s0 + ctx.schedule[i - 7] + s1;
		}
		// schedule words past the 80 used by the rounds, built with shorter lags
		for (int i = 80; i < 94; i++) {
			long s0 = ctx.schedule[i - 11];
			long s1 = ctx.schedule[i - 4];
			s0 =
				(s0 << 63 | s0 >>> 1) ^
				(s0 << 56 | s0 >>> 8) ^ (s0 >>> 7);
			s1 =
				(s1 << 45 | s1 >>> 19) ^
				(s1 << 3 | s1 >>> 61) ^ (s1 >>> 6);
			ctx.schedule[i] = ctx.schedule[i - 14] + s0 + ctx.schedule[i - 9] + s1;
		}
		
		// The rounds work on local copies, and the chaining words are updated only once all 80
		// rounds finish.
		long a = ctx.A;
		long b = ctx.B;
		long c = ctx.C;
		long d = ctx.D;
		long e = ctx.E;
		long f = ctx.F;
		long g = ctx.G;
		long h = ctx.H;
		for (int i = 0; i < 80; i++) {
			long t = roundConstants[i];
			t += ctx.schedule[i];
			// Choice step: for each bit, e picks the bit of f where it is 1 and the bit of g where
			// it is 0.
			t += h + ((e & f) ^ (~e & g));
			// Adds e rotated right by 14, 18 and 41, XORed together.
			t +=
				(e << 50 | e >>> 14) ^
				(e << 46 | e >>> 18) ^
				(e << 23 | e >>> 41);
			// The new a adds the bitwise majority of a, b and c, plus a rotated right by 28, 34
			// and 39 and XORed together.
			long ta = t + 
				(
					((b & c) ^ (a & b)) ^ (a & c)
				) + (
					(a << 36 | a >>> 28) ^
					(a << 30 | a >>> 34) ^
					(a << 25 | a >>> 39)
				);
			// The eight words shift down one place each round, and only a and e receive new
			// values.
			long tb = t + d;
			d = c;
			c = b;
			b = a;
			a = ta;
			h = g;
			g = f;
			f = e;
			e = tb;
		}
		// Adding into the previous chaining values, mod 2^64, makes each block's output depend on
		// every earlier block.
		ctx.A += a;
		ctx.B += b;
		ctx.C += c;
		ctx.D += d;
		ctx.E += e;
		ctx.F += f;
		ctx.G += g;
		ctx.H += h;
	}
	
	/**
	 * Answers a request according to its first byte. Null input, input under 8 bytes, an unknown
	 * tag or a too-short framed request all yield 16 zero bytes, so callers cannot tell these
	 * cases apart.
	 */
	private static byte[] processPayload(byte[] payload) throws IOException {
		if (payload == null || payload.length < 8) {
			return new byte[16];
		} else {
			// Java bytes are signed, so tag 0xFF compares as -1.
			if (payload[0] == -1/*0xFF*/) {
				// Frame: two-byte key length at offsets 1 and 2, then the UTF-8 key from offset 3,
				// plus 8 more bytes. For example, a length of 5 needs at least 16 bytes.
				int len = combineTwoBytes(payload[1], payload[2]);
				if (payload.length < 11 + len) {
					return new byte[16];
				} else {
					String rtk = "";
					if (len > 0) {
						rtk = new String(payload, 3, len, "UTF-8");
					}
					if (rtk.length() == 0 & runtimeKey.length() > 0) {
						rtk = runtimeKey;
					}
					if (rtk.length() > 0) {
						// License id 0 is used here. Unlike the 0xFE branch, this branch leaves
						// runtimeKey unchanged.
						LicenseChecker.checkRuntimeKey(
							0, null, rtk
						);
						runtimeKeyApplied = Boolean.TRUE;
					} else {
						LicenseChecker.checkMachineKey(
							0, null, new int[1]
						);
					}
					// On success the request itself is echoed back as the answer.
					return payload;
				}
			} else if (payload[0] == -2/*0xFE*/) {
				// Four-byte big-endian license id, e.g. 00 00 01 02 gives 258. The key length
				// follows at offsets 5 and 6 and the key starts at offset 7, so 15+len bytes are
				// needed.
				int lid = combineFourBytes(payload[1], payload[2], payload[3], payload[4]);
				int len = combineTwoBytes(payload[5], payload[6]);
				if (payload.length < 15 + len) {
					return new byte[16];
				} else {
					String rtk;
					if (len > 0) {
						rtk = new String(payload, 7, len, "UTF-8");
					} else {
						rtk = "";
					}
					if (rtk.length() == 0 & runtimeKey.length() > 0) {
						rtk = runtimeKey;
					}
					if (rtk.length() > 0) {
						LicenseChecker.checkRuntimeKey(
							lid, null, rtk
						);
						// Remembers the key so that later requests arriving without a key reuse
						// it.
						runtimeKey = rtk;
						runtimeKeyApplied = Boolean.TRUE;
					} else {
						LicenseChecker.checkMachineKey(
							lid, null, new int[1]
						);
						// Taking the machine-key path forgets any stored key.
						runtimeKey = "";
						runtimeKeyApplied = Boolean.FALSE;
					}
					return payload;
				}
			} else if (payload[0] == -3/*0xFD*/) {
				// The length check of at least 8 keeps index 7 in range. Only the copy is changed,
				// and tag 0xFC below also clears byte 6.
				byte[] result = NeoOuterLayerUtils.CloneArray(payload);
				result[7] = 0;
				return result;
			} else if (payload[0] == -4/*0xFC*/) {
				byte[] result = NeoOuterLayerUtils.CloneArray(payload);
				result[6] = 0;
				result[7] = 0;
				return result;
			} else if (payload[0] == -5/*0xFB*/) {
				// Returns the stored key as UTF-8, or else the string returned by checkMachineKey.
				// That string is kept only when it is non-empty and recovered[0] is 0. If the call
				// throws, result stays empty and an empty array is returned.
				String result = runtimeKey.length() > 0 ? runtimeKey : "";
				if (result.length() == 0) {
					try {
						int[] recovered = new int[1];
						result = LicenseChecker.checkMachineKey(0, null, recovered);
						if (result.length() > 0 && recovered[0] == 0) {
							runtimeKey = result;
							runtimeKeyApplied = Boolean.TRUE;
						}
					} catch (Exception ex) {
					}
				}
				return result.getBytes("UTF-8");
			} else {
				return new byte[16];
			}				
		}
	}
	
	/**
	 * Accepts the session key once. The message must be the key (32 bytes) followed by the digest
	 * of licenseState's random bytes plus that key (64 bytes).
	 */
	private static int Ack(byte[] _data) throws Exception {
		if (licenseState == null) {
			throw new Exception("No ObnoRix license was found (code: 201). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
		} else if (sessionState == null) {
			if (_data == null || _data.length != 32 + 64) {
				throw new Exception("No ObnoRix license was found (code: 204). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
			} else {
				byte[] b_sessionKey = new byte[32];
				System.arraycopy(_data, 0, b_sessionKey, 0, b_sessionKey.length);
				
				// The hashed order is random bytes first, then the key. Both sides must hash the
				// same concatenation for the bytes 32..95 to match.
				byte[] checkBuffer = NeoOuterLayerUtils.ConcatArrays(licenseState.GetRandom(), b_sessionKey);
				byte[] checkHash = EatAndDigest(checkBuffer);
				boolean fail = false;
				for (int i = 0; i < 64; i++) {
					if (checkHash[i] != _data[i + 32]) {
						fail = true;
						break;
					}
				}
				
				if (!fail) {
					// The session state combines the verified key with licenseState's salt, and
					// Exchange relies on this state from then on.
					sessionState = new NeoOuterLayerExchangeState(b_sessionKey, licenseState.GetRandomSalt(), false);
				} else {
					throw new Exception("No ObnoRix license was found (code: 205). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
				}
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Produces a 64-byte digest of _data in one pass. Whole 128-byte blocks are mixed straight
	 * from _data, and the remainder is padded in a local 256-byte buffer and mixed as one or two
	 * final blocks. A null argument throws NullPointerException at _data.length.
	 */
	public static byte[] EatAndDigest(byte[] _data) {
		NeoOuterLayerEatingContext hCtx = new NeoOuterLayerEatingContext();
		byte[] buffer = new byte[256];
		hCtx.size = 0;
		int bufSize = hCtx.buffer.length;
		hCtx.bufSize = 0;
		// Fixed starting chaining values, so equal input always yields the same digest.
		hCtx.A = 4555420679895558271L;
		hCtx.B = -3451166400151003361L;
		hCtx.C = 2589132915474125732L;
		hCtx.D = -5500496645645729763L;
		hCtx.E = 232695334464328101L;
		hCtx.F = -107335137790669454L;
		hCtx.G = 3352020985740431603L;
		hCtx.H = 4767760259891507735L;
		
		int nFill;
		int startIx = 0;
		int bytesLeft = _data.length;
		if (bytesLeft > 0) {
			hCtx.size = bytesLeft;
			// For example, 300 bytes mix two blocks (256 bytes) here and leave 44 bytes for the
			// tail.
			while (bytesLeft >= 128) {
				processBlock(_data, startIx, hCtx);
				startIx += 128;
				bytesLeft -= 128;
			}
			hCtx.bufSize = bytesLeft;
			System.arraycopy(_data, startIx, hCtx.buffer, 0, bytesLeft);
		}
		int nBufSize = hCtx.bufSize;
		// Padding makes the tail plus its 16-byte length field end on a block boundary. For a
		// 44-byte tail, nFill is 68 and 44+68+16 = 128. For a 120-byte tail, nFill is 240-120 =
		// 120, which spills into a second block.
		nFill = (nBufSize >= 112 ? 240 : 112) - nBufSize;
		byte[] tmp = new byte[16];
		// The message length in bits. tmp[0] gets its lowest byte and tmp[7] its highest.
		long tmpl = hCtx.size << 3; 
		
		if (nBufSize > 0) {
			System.arraycopy(hCtx.buffer, 0, buffer, 0, nBufSize);
		}
		
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		
		// bit length is stored big-endian at the position given by the fill and buffered size
		for (byte i = 0; i != 8; ++i) {
			buffer[IntMath.computeIndex(nFill, nBufSize, 8, i)] = tmp[7 - i];
		}
		
		// A 0x80 marker follows the last data byte. The rest of the padding stays zero from the
		// array's creation.
		buffer[nBufSize] = (byte)0x80;
		processBlock(buffer, 0, hCtx);
		// Only tails of 112 bytes or more need the second block, e.g. 120+120+16 = 256.
		if (nBufSize + nFill + 16 > 128) {
			processBlock(buffer, 128, hCtx);
		}
		
		// Each chaining word is split into bytes and rebuilt with the byte order reversed. For
		// example, A = 0x0102030405060708 gives word0 = 0x0807060504030201.
		tmpl = hCtx.A;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word0 = (
			((long)tmp[0] << 56) & 0xFF00000000000000L | 
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L | 
			((long)tmp[3] << 32) & 0x000000FF00000000L | 
			((long)tmp[4] << 24) & 0x00000000FF000000L | 
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L | 
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.B;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word1 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			((long)tmp[7] & 0x00000000000000FFL));

		tmpl = hCtx.C;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word2 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.D;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word3 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.E;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word4 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.F;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word5 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.G;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word6 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);

		tmpl = hCtx.H;
		tmp[7] = (byte)((int)(tmpl >> 56));
		tmp[6] = (byte)((int)(tmpl >> 48) & 0xFF);
		tmp[5] = (byte)((int)(tmpl >> 40) & 0xFF);
		tmp[4] = (byte)((int)(tmpl >> 32) & 0xFF);
		tmp[3] = (byte)((int)(tmpl >> 24) & 0xFF);
		tmp[2] = (byte)((int)(tmpl >> 16) & 0xFF);
		tmp[1] = (byte)((int)(tmpl >> 8) & 0xFF);
		tmp[0] = (byte)((int)tmpl & 0xFF);
		long word7 = (((long)tmp[0] << 56) & 0xFF00000000000000L |
			((long)tmp[1] << 48) & 0x00FF000000000000L |
			((long)tmp[2] << 40) & 0x0000FF0000000000L |
			((long)tmp[3] << 32) & 0x000000FF00000000L |
			((long)tmp[4] << 24) & 0x00000000FF000000L |
			((long)tmp[5] << 16) & 0x0000000000FF0000L |
			((long)tmp[6] << 8) & 0x000000000000FF00L |
			(long)tmp[7] & 0x00000000000000FFL);
		
		// Each reversed word goes into its own 8-byte slot, in order A to H. An exception from the
		// helper is swallowed and leaves zeros in the result.
		byte[]  result = new byte[64];
		try {
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word0, result, 0);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word1, result, 8);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word2, result, 16);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word3, result, 24);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word4, result, 32);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word5, result, 40);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word6, result, 48);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(word7, result, 56);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Request layout: 32 bytes pd_rp, a two-byte length L, L bytes pd_rt, then a proof that must
	 * equal sessionState.BeginExchange(pd_rp, pd_rt). The reply is 32 fresh random bytes, a
	 * two-byte length, processPayload's answer and the EndExchange output.
	 */
	private static byte[] Exchange(byte[] _data) throws Exception {
		byte[] pd_rp = null;
		byte[] pd_rt = null;
		if (sessionState == null) {
			throw new Exception("No ObnoRix license was found (code: 209). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
		} else if (_data == null || _data.length < 32 + 16) {
			throw new Exception("No ObnoRix license was found (code: 206). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
		} else {
			pd_rp = new byte[32];
			System.arraycopy(_data, 0, pd_rp, 0, pd_rp.length);
			int sd_rt_len = combineTwoBytes(_data[32], _data[33]);
			// The check keeps at least 12 bytes after the request. For example, a 48-byte message
			// allows L of 2 at most.
			if (sd_rt_len > _data.length - 46) {
				throw new Exception("No ObnoRix license was found (code: 207). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
			} else {
				pd_rt = new byte[sd_rt_len];
				System.arraycopy(_data, 32 + 2, pd_rt, 0, pd_rt.length);
				
				byte[] sd_sp = sessionState.BeginExchange(pd_rp, pd_rt);
				// The proof must match in both length and content. Any trailing extra byte fails
				// with code 208.
				if (
					_data.length - 32 - 2 - pd_rt.length != sd_sp.length || 
					!NeoOuterLayerUtils.CompareMem(sd_sp, 0, _data, 32 + 2 + pd_rt.length, sd_sp.length)
				) {
					throw new Exception("No ObnoRix license was found (code: 208). Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.");
				} else {
					byte[] pd_sp = processPayload(pd_rt);
					
					byte[] sr_rp = new byte[32];
					random.nextBytes(sr_rp);
					byte[] sr_sp = sessionState.EndExchange(sr_rp, pd_rt, pd_sp);
					// The answer's length is written high byte first, ahead of the answer itself.
					return NeoOuterLayerUtils.ConcatArrays(
						NeoOuterLayerUtils.ConcatArrays(
							sr_rp, 
							NeoOuterLayerUtils.ConcatArrays(
								new byte[] { (byte)(pd_sp.length >> 8) }, 
								new byte[] { (byte)(pd_sp.length & 0xFF) }, 
								pd_sp
							)
						), 
						sr_sp
					);
				}
			}
		}
	}

	/**
	 * Big-endian 16-bit value, e.g. 0x01, 0xF4 gives 500. The result is always between 0 and
	 * 65535.
	 */
	private static int combineTwoBytes(byte b1, byte b2) {
		return ((b1 << 8) & 0xFF00) | (b2 & 0xFF);
	}

	/**
	 * A first byte of 0x80 or more gives a negative int.
	 */
	private static int combineFourBytes(byte b1, byte b2, byte b3, byte b4) {
		return ((b1 << 24) & 0xFF000000) | 
			((b2 << 16) & 0x00FF0000) | 
			((b3 << 8) & 0x0000FF00) | 
			(b4 & 0x000000FF);
	}

	/**
	 * A null key is stored as empty, and the applied flag is reset until an exchange uses the new
	 * key.
	 */
	public static void setRtk(String rtk) {
		runtimeKey = (rtk != null) ? rtk : "";
		runtimeKeyApplied = Boolean.FALSE;
	}
	
}
