/*
 * Wraps a MessageDecompressorTask core as an event-driven decompression object. Property accessors
 * read and write the core's fields directly. decompress, reset, config and doAction run a one-time
 * runtime license check before calling the core. The core calls fireError, fireNotification and
 * fireSupercoreIntercept, which build event objects for the single registered listener. The
 * license key, the Context kept for an evaluation dialog and the checked flag are shared by the
 * constructor, the license methods and the checked operations.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.LicenseChecker;
import app.signing.MessageDecompressorTask;
import app.signing.OperationException;
import app.signing.MessageDecompressorEvents;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MessageDecompressor implements Serializable, MessageDecompressorEvents, SupercoreListener {
	private transient String tag = null;
	/**
	 * Holds the input, output and mode fields that the accessors below work on directly.
	 */
	private MessageDecompressorTask core = null;
	/**
	 * Created in the constructor and given to the core; nothing in this class synchronizes on it.
	 */
	private Object lock = null;
	/**
	 * Transient, so after deserialization no listener is registered; a single slot, not a list.
	 */
	private transient MessageDecompressorEventListener listener = null;
	/**
	 * Becomes true after a passing check or after the evaluation dialog; until then each checked
	 * operation checks again.
	 */
	private boolean licenseChecked=false;
	private String licenseKey;
	/**
	 * Only used to build the evaluation dialog, and nulled by checkLicense after the first check,
	 * so the dialog shows at most once per instance.
	 */
	private Context context;
	
	/**
	 * Without a Context or key, a failing license check later rethrows rather than showing a
	 * dialog.
	 */
	public MessageDecompressor() {
		this(null, null);
	}
    public MessageDecompressor(Context context) {
    	this(context, null);
    }
	
	public MessageDecompressor(String rtkey) {
		this(null, rtkey);
	}
    
    /**
     * Stores and pushes the key, loads the library, then creates the core with a new lock,
     * initializes it and clears input and output. Load failures and OperationException failures
     * are caught and ignored, so the constructor never reports them.
     */
    public MessageDecompressor(Context context, String rtkey) {
		licenseKey=rtkey;
    	this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(licenseKey);
		try {
			JNIExtractor.loadLib();
		} catch (Exception jne) {
		}
		try {
			lock = new Object();
			core = new MessageDecompressorTask(this, lock);
            
			core.initialize();;
			core.clearInput("");
			core.clearOutput("");
		} catch (OperationException oe) {
		}
    }
 
    /**
     * Displays a non-cancelable dialog; if the calling thread has no Looper, it blocks until OK is
     * pressed.
     */
    private void showEvaluationDialog(final String message) {
    	
    	// The Handler and dialog require a Looper on this thread, so one is prepared if missing.
    	boolean no_looper=( Looper.myLooper()==null );
    	if(no_looper)
    		Looper.prepare();
    	
    	final AlertDialog.Builder ad=new AlertDialog.Builder(context);
    	
    	// Uses the current thread's Looper, so it must be created after Looper.prepare.
    	final Handler myHandler=new Handler();
    	// Because the dialog cannot be cancelled, OK is the only path that quits the temporary
    	// loop below.
    	ad.setMessage(message).setCancelable(false)
    	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int id) {
    	                if(no_looper)
    	                	myHandler.post( new Runnable() {
    	                		@Override
    	                		public void run() {
    	                			((AlertDialog)dialog).dismiss();
    	            	    		// Quitting lets the blocked Looper.loop call return, so
    	            	    		// showEvaluationDialog can finish.
    	            	    		Looper.myLooper().quit();
    	                		}
    	                	});
    	            }
    	    });
    	
	// without a looper on this thread, run a temporary one until the dialog is closed
	if(no_looper){
	    	// Posted so that show executes once the loop on the next lines is running.
	    	myHandler.post( new Runnable() {
        		@Override
        		public void run() {
        			ad.show();
        		}
        	});
	    	Looper.loop();
	    	Log.d("SSL", "Out of looper!");
	}
	else{
		// A thread that already has a Looper returns here immediately without waiting for the
		// user.
		ad.show();
	}
    }
    /**
     * Runs the runtime key check and logs any RuntimeException message. With a Context still held
     * and neither of two code markers in the message, it shows the evaluation dialog, sets the
     * flag and returns; otherwise it rethrows. The Context is cleared in every case.
     */
    private void checkLicense(){
    	try{
    		LicenseChecker.checkRuntimeKey(276, MessageDecompressor.class, licenseKey);
    	}catch(RuntimeException re){
    		Log.e("ObnoRix 2024", re.getMessage());
    		if(context != null && !re.getMessage().contains("code: N") && !re.getMessage().contains("code: O")){
    			showEvaluationDialog("ObnoRix 2024 (MessageDecompressor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
    			licenseChecked=true;
    			return;
    		}
    		throw re;
    	}
    	finally{
    		context=null;
    	}
    }
    
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	
	/**
	 * Does nothing with its argument; the about text is fixed.
	 */
	public void setAbout(String value) {}
    /**
     * Hands a core error to the listener. A throwing handler is wrapped in an OperationException
     * for core.handleError, and listener.error is not called a second time.
     */
    public void fireError(int errorCode, String description) {
		if(listener != null) {
			MessageDecompressorErrorEvent e = new MessageDecompressorErrorEvent(this);
			e.errorCode = errorCode;
	  		e.description = description;
	  		try {
	  			listener.error(e);
	  		} catch (Throwable ue) {
	  			OperationException oe = new OperationException(ue, a_2.a(ue, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
	  			core.handleError(oe);
	  		}
		}
	}
	
	/**
	 * For notifications; if the handler throws, an error event with the wrapped exception's code
	 * and message goes to listener.error, then core.handleError.
	 */
	public void fireNotification(String eventID, String eventParam) {
		if(listener != null) {
			MessageDecompressorNotificationEvent e = new MessageDecompressorNotificationEvent(this);
			e.eventID = eventID;
	  		e.eventParam = eventParam;
	  		
	  		try {
	  			listener.notification(e);
	  		} catch (Throwable ue) {
	  			OperationException oe = new OperationException(ue, a_2.a(ue, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
	  			MessageDecompressorErrorEvent ee = new MessageDecompressorErrorEvent(this);
	  			ee.errorCode = oe.code;
	  			ee.description = oe.getMessage();
	  			listener.error(ee);
	  			core.handleError(oe);
	  		}
	  	}
	}
	
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object arg) {
        if(listener != null) {
            MessageDecompressorSupercoreInterceptEvent e = new MessageDecompressorSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = arg;

            try {
                listener.supercoreIntercept(e);
            } catch (Throwable ue) {
                OperationException oe = new OperationException(ue, a_2.a(ue, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                MessageDecompressorErrorEvent ee = new MessageDecompressorErrorEvent(this);
                ee.errorCode = oe.code;
                ee.description = oe.getMessage();
                listener.error(ee);
                core.handleError(oe);
            }
        }
    }
	
	
	/**
	 * Returns the core's own array; only setInputBytes makes a copy.
	 */
	public byte[] getInputBytes() {
		return core.inputBytes;
	}
	
	public String getInputFile() {
		return core.inputFileName;
	}
	
	public InputStream getInputStream() {
		return core.inputStream;
	}
	
	public byte[] getOutputBytes() {
		return core.outputBytes;
	}

	public String getOutputFile() {
		return core.outputFileName;
	}
	
	public OutputStream getOutputStream() {
		return core.outputStream;
	}
	
	public boolean isFIPSMode() {
		return core.fipsMode;
	}
	
	/**
	 * The first call runs checkLicense, sets the flag and re-sends licenseKey to the endpoint
	 * before core.reset. A throwing check leaves the flag false, so the next call retries it.
	 */
	public void reset() throws ClassNotFoundException,ObnoRixException {
		try {
    		if (!licenseChecked){
    			checkLicense();
    			licenseChecked=true;
    			NeoOuterLayerEndpoint.setRtk(licenseKey);
    		}
			core.reset();
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
		try {
			core.fipsMode=FIPSMode;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try {
			// The clone means later edits to the caller's array do not affect the core; null stays
			// null.
			core.inputBytes = ValueUtils.normalizeBytes(inputBytes != null ? (byte[])inputBytes.clone() : null);
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setInputFile(String inputFile) throws ObnoRixException {
		try {
			core.inputFileName=inputFile;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try {
			core.inputStream=inputStream;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setOutputFile(String outputFile) throws ObnoRixException {
		try {
			core.outputFileName=outputFile;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try {
			core.outputStream=outputStream;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
    /**
     * Overwrites any listener previously set.
     */
    public synchronized void addMessageDecompressorEventListener(MessageDecompressorEventListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * Returns the core's configure result once the first-call license check has passed.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
    		if (!licenseChecked){
    			checkLicense();
    			licenseChecked=true;
    			NeoOuterLayerEndpoint.setRtk(licenseKey);
    		}
		    return core.configure(configurationString);
        } catch (OperationException oe) {
		    throw new ObnoRixException(oe);
		}
	}
	
	/**
	 * Runs the first-call license check, then core.decompressFile.
	 */
	public void decompress() throws ObnoRixException {
		try {
    		if (!licenseChecked){
    			checkLicense();
    			licenseChecked=true;
    			NeoOuterLayerEndpoint.setRtk(licenseKey);
    		}
			core.decompressFile();;
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	
	/**
	 * Also invoked by finalize during garbage collection.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (core != null) {
			}
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	
	/**
	 * Passes the action to the core after the first-call license check and returns its result.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
    		if (!licenseChecked){
    			checkLicense();
    			licenseChecked=true;
    			NeoOuterLayerEndpoint.setRtk(licenseKey);
    		}
			return core.doAction(actionID,actionParams);
		} catch (OperationException oe) {
			throw new ObnoRixException(oe);
		}
	}
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		}
		finally {
			super.finalize();
		}
	}
	/**
	 * Null or empty keys are ignored. A non-empty key is stored and sent to the endpoint. "-"
	 * passes that first block too, then the second block resets licenseKey to null and sends "".
	 */
	public void setRuntimeLicense(String key){
		if(key != null && key.length()>0){
			licenseKey = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}

		// "-" clears the runtime license
		if ("-".equals(key)) {
			licenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	/**
	 * When no key is stored, it tries LicenseChecker for a machine key, swallowing exceptions, and
	 * sends a non-null result to the endpoint; null is returned as "".
	 */
	public String getRuntimeLicense(){
		if(licenseKey==null||licenseKey.length()<=0) {
			try {
				licenseKey = LicenseChecker.checkMachineKey(276, MessageDecompressor.class, new int[1]);
			} catch (Exception e) {
			}
			if(licenseKey!=null)
				NeoOuterLayerEndpoint.setRtk(licenseKey);
		}
		return (licenseKey==null)?"":licenseKey;
	}
	/**
	 * Empties the listener slot regardless of the argument.
	 */
	public synchronized void removeMessageDecompressorEventListener(MessageDecompressorEventListener listener)
	{
		this.listener = null;
	}
}
