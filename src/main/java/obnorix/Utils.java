/*
 * Wraps a multipart-message and name/value engine (the MultipartMessage held in engine) behind
 * public methods that add, load, save and extract message parts, edit name/value pairs, and offer
 * base64, hex, URL, text, date, OID and network-address helpers. Most public methods first pass a
 * one-time license guard tied to the initialized flag. They then forward to engine or to static
 * helpers in the Base package, and rewrap OperationException as ObnoRixException. Methods with no
 * throws clause let checked exceptions escape through sneakyThrow. The engine reports events back
 * through the fire methods, which deliver them to a single registered UtilsEventListener.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Date;

import app.signing.ComponentMarker;
import app.signing.DocumentRecord;
import app.signing.IMAPMessageInfoStore;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.MultipartMessage;
import app.signing.OperationException;
import app.signing.StreamUtils;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBErrors;
import obnorix.Base.SBSocket;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

/**
 * Implements SupercoreListener so the engine, which receives this instance at construction, can
 * call fireSupercoreIntercept. The transient errorText and eventListener fields are left out when
 * an instance is serialized.
 */
public class Utils implements Serializable, SupercoreListener, ComponentMarker {

	private transient String errorText = null;
	/**
	 * Holds the part list, the name/value list, the separator used to join address lists, and the
	 * content type left by a save. The constructor creates it from this instance and lock.
	 */
	private MultipartMessage engine = null;
	private Object lock = null;
	private transient UtilsEventListener eventListener = null;
	/**
	 * Set once the first guarded call gets past checkLicense, or when the evaluation dialog is
	 * shown. While it is true, later guarded calls skip the license check.
	 */
	private boolean initialized = false;
	
	/**
	 * Passed to the license check and to NeoOuterLayerEndpoint.setRtk. It is filled by the
	 * constructor, by setRuntimeLicense, or by the machine-key lookup in getRuntimeLicense.
	 */
	private String runtimeLicense;
	/**
	 * Used only to show the evaluation dialog. checkLicense clears it in its finally block, so
	 * only the first license check can ever show the dialog.
	 */
	private Context context;
	 
	/**
	 * Checks runtimeLicense for this class. On a RuntimeException it logs the message. If a
	 * context is still held and the message contains neither "code: N" nor "code: O", it shows the
	 * evaluation dialog and marks the instance initialized. Otherwise it rethrows. Because context
	 * is cleared afterwards, any later failing check always rethrows.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(101, Utils.class, runtimeLicense);
		}
		catch (RuntimeException e){
			Log.e("ObnoRix 2024", e.getMessage());
			if(context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
				showEvaluationMessage("ObnoRix 2024 (Utils component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
				initialized = true;
			} else
				throw e;	
		}
		finally {
			// Runs on success and on failure alike, so the Context reference is dropped after the
			// first check.
			context = null;
		}	
	}
 
	public int addPartFromBytes(byte[] contents) throws ObnoRixException {
		try {
			// This guard starts most public methods. The first call checks the license, sets
			// initialized and re-sends runtimeLicense through setRtk. If checkLicense throws,
			// initialized stays false, so the next call checks again.
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			DocumentRecord part = new DocumentRecord();
			part.data = ValueUtils.cloneBytes(contents);
			// Returns the index that engine.parts.add reports for the new record, which callers
			// can pass to the getPartTo methods.
			return engine.parts.add(part);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public int addPartFromFile(String filename) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			DocumentRecord part = new DocumentRecord();
			// Stores only the file name on the record; nothing here opens or reads the file.
			part.fileName = filename;
			return engine.parts.add(part);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public int addPartFromStream(InputStream istream, boolean own) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			DocumentRecord part = new DocumentRecord();
			part.stream = new TElMemoryStream(istream);
			return engine.parts.add(part);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public byte[] base64Decode(String base64str, boolean urlEncoded) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// A URL-safe input is first converted to standard base64 form, so one decoder serves
			// both alphabets.
			return SBEncoding.base64DecodeArray(urlEncoded ? SBEncoding.base64UrlToBase64(base64str) : base64str);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String base64Encode(byte[] data, boolean urlEncoded) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Always encodes to standard base64 first; the URL-safe form is derived from that
			// string only when urlEncoded is set.
			String encoded = SBEncoding.base64EncodeArray(data, false);
			return urlEncoded ? SBEncoding.base64ToBase64Url(encoded) : encoded;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String dateToString(Date dateTime) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return ValueUtils.formatDate(dateTime);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	/**
	 * Does nothing when no listener is registered. If the listener's error handler throws, the
	 * failure goes only to engine.reportError and not back to the error handler, which would call
	 * the failing handler again.
	 */
	public void fireError(int errorCode, String description) {
		
		if (eventListener != null) {
			UtilsErrorEvent e = new UtilsErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				OperationException k = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				engine.reportError(k);
			}
		}
	}
		
	/**
	 * Delivers a notification to the listener. If the notification handler throws, the failure is
	 * sent first to the listener's error handler and then to engine.reportError. If the error
	 * handler throws as well, that exception propagates and reportError is not reached.
	 */
	public void fireNotification(String eventID, String eventParam) {
		
		if (eventListener != null) {
			UtilsNotificationEvent e = new UtilsNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				OperationException k = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
				UtilsErrorEvent e2 = new UtilsErrorEvent(this);
				// The error event carries the code and message of the wrapping OperationException,
				// not of the handler's original throwable.
				e2.errorCode = k.code;
				e2.description = k.getMessage();
				eventListener.error(e2);
				engine.reportError(k);
			}
		}
	}
	
	/**
	 * Called by the engine through SupercoreListener. Handler failures follow the same two-step
	 * path as in fireNotification: the error handler first, then engine.reportError.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		
		if (eventListener != null) {
			UtilsSupercoreInterceptEvent e = new UtilsSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				OperationException k = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				UtilsErrorEvent e2 = new UtilsErrorEvent(this);
				e2.errorCode = k.code;
				e2.description = k.getMessage();
				eventListener.error(e2);
				engine.reportError(k);
			}
		}
	}

	
	public String getErrorDescription(int errorCode) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBErrors.getErrorDescription(errorCode);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String getLocalDNSName() throws UnknownHostException, ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBSocket.getLocalDNSName();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String getLocalIP(boolean defaultGatewayIfNotFound) throws UnknownHostException, ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBSocket.getLocalAddress(defaultGatewayIfNotFound);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns all local addresses of the requested families as one string, joined with
	 * engine.separator, or "" when none are found. Checked exceptions escape undeclared through
	 * sneakyThrow.
	 */
	public String getLocalIPs(boolean includeIPv4, boolean includeIPv6) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				TElStringList list = new TElStringList();
				SBSocket.getAllLocalAddresses(list, includeIPv4, includeIPv6);
				String result;
				if (list.getCount() > 0) {
					result = list.getString(0);
					int count = list.getCount();
					// joins the addresses with the engine's separator, skipping null parts
					for (int i = 1; i < count; i++) {
						String joined = engine.separator;
						if (result != null) {
							joined = joined == null ? result : result.concat(joined);
						}
						String address = list.getString(i);
						if (joined == null) {
							result = address;
						} else if (address == null) {
							result = joined;
						} else {
							result = joined.concat(address);
						}
					}
				} else {
					result = "";
				}
				return result;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			// ObnoRixException is checked but is not declared here, so it is passed on unchanged
			// through sneakyThrow.
			throw sneakyThrow(t);
		}
	}
	
	
	public MultipartMessagePartList getMultipartMessage() {
		// Builds a new wrapper around engine.parts on each call, with no license check.
		return new MultipartMessagePartList(engine.parts, false);
	}
	
	public StringNameValuePairList getNameValuePairs() {
		// Builds a new wrapper around engine.nameValues on each call, with no license check.
		return new StringNameValuePairList(engine.nameValues, false);
	}
	
	public String getRemoteIP(String hostname, boolean useIPv6, int DNSPort, String DNSAddress, int DNSMode) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// Each lookup uses a new socket configured with the caller's DNS port, address and
				// mode, so no resolver settings carry over between calls.
				TElSocket socket = new TElSocket();
				MultipartMessage.configureDns(socket, DNSPort, DNSAddress, DNSMode);
				return socket.ipFromHost(hostname, useIPv6);
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public String getRemoteIPs(String hostname, boolean getIPv4, boolean getIPv6, int DNSPort, String DNSAddress, int DNSMode) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				String result = "";
				TElSocket socket = new TElSocket();
				MultipartMessage.configureDns(socket, DNSPort, DNSAddress, DNSMode);
				if (getIPv4) {
					result = socket.ipFromHost(hostname, false);
				}
				if (getIPv6) {
					// The separator is added only after a non-empty IPv4 part, so an IPv6-only
					// result does not start with a separator.
					if (result != null && result.length() > 0) {
						String separator = engine.separator;
						if (separator != null) {
							result = result.concat(separator);
						}
					}
					String ipv6 = socket.ipFromHost(hostname, true);
					// If the IPv4 lookup returned null, the IPv6 address becomes the whole result
					// rather than being appended.
					if (result != null) {
						if (ipv6 != null) {
							result = result.concat(ipv6);
						}
					} else {
						result = ipv6;
					}
				}
				return result;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public String getValueByName(String name) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.nameValues.getValue(name);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public byte[] hexDecode(String hexStr) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return ValueUtils.hexToBytes(hexStr);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String hexEncode(byte[] data) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// A null array is passed with length 0 instead of reading data.length.
			return ValueUtils.bytesToHex(data, data != null ? data.length : 0);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Scans the pairs in order and returns the first index whose name matches under
	 * SBStrUtils.stringEquals, or -1 if none does. With duplicate names, the earliest one wins.
	 */
	public int indexOfName(String name) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			int size = engine.nameValues.items.size();
			for (int i = 0; i < size; i++) {
				if (SBStrUtils.stringEquals(engine.nameValues.getItem(i).name, name, true)) {
					return i;
				}
			}
			return -1;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public void loadMultipartFromBytes(String contentType, byte[] buffer) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// An empty Content-Type is rejected through ValueUtils.raiseError before the
				// buffer is turned into a stream.
				if (ValueUtils.isEmpty(contentType)) {
					ValueUtils.raiseError(1048577, "Content-Type must not be empty");
				}
				TElMemoryStream stream = StreamUtils.streamFromBytes(buffer);
				engine.parseMultipart(contentType, stream);
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void loadMultipartFromFile(String contentType, String filename) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				if (ValueUtils.isEmpty(contentType)) {
					ValueUtils.raiseError(1048577, "Content-Type must not be empty");
				}
				if (ValueUtils.isEmpty(filename)) {
					ValueUtils.raiseError(1048577, "The filename is not set");
				}
				// The file is opened with mode 66 and handed to the parser; this method does not
				// close the stream.
				TElFileStream stream = new TElFileStream(filename, 66);
				engine.parseMultipart(contentType, stream);
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public String oidToString(byte[] oid) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBStrUtils.oidToStr(oid);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Removes only the first pair whose name matches and returns at once, so the index shift
	 * caused by the removal never affects the loop. It returns false if no name matches.
	 */
	public boolean removeNameValuePair(String name) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			int size = engine.nameValues.items.size();
			for (int i = 0; i < size; i++) {
				if (SBStrUtils.stringEquals(engine.nameValues.getItem(i).name, name, true)) {
					engine.nameValues.remove(i);
					return true;
				}
			}
			return false;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Delegates clearing to the engine. The license and listener fields of this wrapper
			// are untouched.
			engine.reset();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Reads the content type that an earlier save stored on engine. It does not compute one, so
	 * calling it before any save raises the error.
	 */
	public String saveMultipartContentType() {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				if (ValueUtils.isEmpty(engine.contentType)) {
					ValueUtils.raiseError(1048579,
							"Content-Type is empty. Call SaveMultipartToBytes/SaveMultipartToFile/SaveMultipartToStream first");
				}
				return engine.contentType;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public byte[] saveMultipartToBytes(int bufferSize) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// Writes the whole message into an in-memory stream, then copies that stream out
				// as the returned array.
				TElMemoryStream stream = new TElMemoryStream();
				engine.writeMultipart(bufferSize, stream);
				return StreamUtils.bytesFromStream(stream);
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void saveMultipartToFile(int bufferSize, String filename) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// The stream is opened with mode 65 and closed in the finally block, so the file
				// handle is released even when writing fails.
				TElFileStream stream = new TElFileStream(filename, 65);
				try {
					engine.writeMultipart(bufferSize, stream);
				} finally {
					stream.close();
				}
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void saveMultipartToStream(int bufferSize, OutputStream ostream) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// Wraps the caller's OutputStream so the engine can write to it as a TElStream;
				// the wrapper is closed in finally after writing.
				TElStream stream = new TElMemoryStream(null, ostream);
				try {
					engine.writeMultipart(bufferSize, stream);
				} finally {
					stream.close();
				}
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Replaces the engine's parts with those of value, without a license check. A null value
	 * clears and resets the list. When value already wraps engine.parts, the identity check skips
	 * the assign, so the list is never copied onto itself.
	 */
	public void setMultipartMessage(MultipartMessagePartList value) {
		IMAPMessageInfoStore source = value != null ? (IMAPMessageInfoStore) value.getItems() : null;
		LockableList parts = engine.parts;
		if (parts != source) {
			if (source == null) {
				parts.clear();
				parts.reset();
			} else {
				parts.assign(source);
			}
		}
	}
	
	public String stringDecode(byte[] bytes, String encoding) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				String result;
				// Encoding names are compared with sameText. A null or empty encoding falls
				// through to stringOfBytes, and any other name raises "Unsupported text encoding".
				if (ValueUtils.sameText(encoding, "utf-8")) {
					result = SBStrUtils.utf8ToStr(bytes);
				} else if (ValueUtils.sameText(encoding, "utf-16")) {
					result = SBStrUtils.wideStrToStr(bytes);
				} else {
					if (encoding != null && encoding.length() != 0) {
						ValueUtils.raiseError(1048577, "Unsupported text encoding");
					}
					result = SBUtils.stringOfBytes(bytes);
				}
				return result;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public byte[] stringEncode(String str, String encoding) {
		try {
			try {
				if(!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				byte[] result;
				// Works the same way as stringDecode: "utf-8" and "utf-16" pick converters, a null
				// or empty name uses bytesOfString, and any other name raises an error.
				if (ValueUtils.sameText(encoding, "utf-8")) {
					result = SBStrUtils.strToUTF8(str);
				} else if (ValueUtils.sameText(encoding, "utf-16")) {
					result = SBStrUtils.strToWideStr(str);
				} else {
					if (encoding != null && encoding.length() != 0) {
						ValueUtils.raiseError(1048577, "Unsupported text encoding");
					}
					result = SBUtils.bytesOfString(str);
				}
				return result;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public Date stringToDate(String dateTime) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The keywords "UtcNow" and "Now" return the current time in UTC or local time. Any
			// other text is parsed by ValueUtils.parseDate.
			return ValueUtils.sameText(dateTime, "UtcNow") ? SBDateUtils.dateTimeUtcNow()
					: ValueUtils.sameText(dateTime, "Now") ? SBDateUtils.dateTimeNow() : ValueUtils.parseDate(dateTime);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public byte[] stringToOid(String str) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBStrUtils.strToOID(str);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String urlDecode(String str) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBEncoding.urlDecode(str, false);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String urlEncode(String str) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return SBEncoding.urlEncode(str);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * All constructors chain to the two-argument form with null for any value not supplied.
	 */
	public Utils() {
		this((Context)null, (String)null);
	}

	public Utils(Context context) {
		this(context, null);
	}

	/**
	 * When the calling thread has no Looper, it prepares one, posts builder.show to run once the
	 * loop starts, and then enters Looper.loop. Looper.loop keeps this thread in the message loop
	 * until the looper quits. On a thread that already has a Looper, the dialog is shown directly.
	 */
	private void showEvaluationMessage(final String message) {
		boolean needToClose = false;
		if(Looper.myLooper() == null) {
			needToClose = true;
			Looper.prepare();
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler  = new Handler();		
		// The click handler does nothing; pressing OK only dismisses the dialog.
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};		
	
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", dialogClickListener);
		
		if (needToClose) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else
			builder.show();
	}
	
	/**
	 * Stores the license and context, connects the endpoint and sends it the license before
	 * anything else. Failures in loading the native library and in creating the engine are
	 * swallowed.
	 */
	public Utils(Context context, String licensePath) {
		runtimeLicense = licensePath;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}
		
		try {
			lock = new Object();
			engine = new MultipartMessage(this, lock);
		} catch (OperationException e) {
			
		}
		// If creating the engine failed, engine is still null and this call throws
		// NullPointerException, so the constructor never finishes without an engine.
		engine.getClass();
	}
	
	public Utils(String licensePath) {
		this((Context)null, licensePath);
	}

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public synchronized void addUtilsEventListener(UtilsEventListener accessor) {

		eventListener = (UtilsEventListener) accessor;
	}
	
	public String base64EncodeLines(byte[] data, int LineLen) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Passes the line length and data to the engine's static encoder, with the arguments
			// in reverse order.
			return MultipartMessage.encodeBase64Lines(LineLen, data);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public String config(String configurationString) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.config(configurationString);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * finalize calls this method; neither touches the engine's lists.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
				// the engine holds nothing that has to be released here
			}
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}


	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.doAction(actionID, actionParams);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	
	/**
	 * dispose runs first, and super.finalize runs in the finally block even if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	public String getAbout() {

		// Returns the shared about text with no license check; setAbout ignores any value.
		return AboutPropertyEditor.getAboutText();
	}
	
	
	public byte[] getPartToBytes(int partIndex) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.getPartBytes(partIndex);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public void getPartToFile(int partIndex, String filename) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.savePartToFile(partIndex, filename);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	public void getPartToStream(int partIndex, OutputStream ostream) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.writePartTo(partIndex, ostream);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns a cached non-empty license. Otherwise it asks checkMachineKey, swallows any
	 * exception, and forwards a non-null result to setRtk. A null result is returned as "". An
	 * empty result is stored, so the next call looks it up again.
	 */
	public String getRuntimeLicense() {

		if (runtimeLicense!= null && runtimeLicense.length() > 0)
			return runtimeLicense;

		int[] errCode = new int[1];
		try {

			runtimeLicense = LicenseChecker.checkMachineKey(101, Utils.class, errCode);
		} catch (Exception e) {
		}
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		return runtimeLicense == null
			? ""
			: runtimeLicense;
	}
	
	

	/**
	 * Does no Content-Type check of its own, unlike the bytes and file variants; contentType and
	 * the stream go straight to engine.loadFromStream.
	 */
	public void loadMultipartFromStream(String contentType, InputStream istream) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.loadFromStream(istream, contentType);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The three separator strings and ignoreCase are passed through unchanged. The matching
	 * saveNameValuePairs takes the same separators.
	 */
	public void loadNameValuePairs(String value, String nameperator, String valperator, String addperator, boolean ignoreCase) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.parseNameValues(value, nameperator, valperator, addperator, ignoreCase);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Clears the single listener whatever accessor is passed in.
	 */
	public synchronized void removeUtilsEventListener(UtilsEventListener accessor) {

		eventListener = null;
	}

	
	public String saveNameValuePairs(String nameperator, String valperator, String addperator) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.getCombined(nameperator, valperator, addperator);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	
	public void setAbout(String value) {
		return;
	}

	/**
	 * A null or empty value leaves the license unchanged. "-" is first stored and sent because it
	 * is non-empty, then the second check replaces it with null and sends "" to the endpoint.
	 */
	public void setRuntimeLicense(String value) {

		if (value != null && value.length() > 0) {

			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(value)) {
			
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}


	public int setValueByName(String name, String value) throws ObnoRixException {
		try {
			if(!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Returns the index that setOrAddField reports for the named field after the change.
			return engine.setOrAddField(name, value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable is thrown
		// unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so
		// that the compiler sees the method end.
		throw (T) thrown;
	}

}
