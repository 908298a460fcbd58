/*
 * Wraps a random-number engine behind a license check that runs lazily, on first use. Each
 * generating, seeding, config and action method first runs the check once, then calls either the
 * static SBRandom routines or the RandomGenerator engine built in the constructor. When the check
 * fails, the error is rethrown, unless a Context was given; in that case a notice dialog is shown
 * and the call goes on. Engine-side events reach the single registered RndEventListener through
 * the fire methods, and handler failures are reported back to the engine. OperationException from
 * the engine layer is rethrown as the component's own checked exception.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.RndEvents;
import app.signing.OperationException;
import app.signing.RandomGenerator;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
The component used to obtain random values.

<b>About</b><br>
Basic usage of the component comes down to calling one of the <b>next&lt;X&gt;()</b> methods
to obtain a value of the desired type.

The <b>randomize()</b> method reseeds the engine's internal state with the current time.
 */
public class Rnd implements Serializable, RndEvents, SupercoreListener {
    /**
     * Codes returned by getSource and accepted by setSource: 1 means only the internal generator,
     * 2 only the system source, 3 both and 0 neither; the constructor selects 3.
     */
    public static final int rndUnknown = 0;
    public static final int rndBuiltIn = 1;
    public static final int rndSystem = 2;
    public static final int rndBoth = 3;

    /**
     * Only one listener is held. Being transient, it is not serialized, so a deserialized instance
     * fires no events until one is added again.
     */
    private transient RndEventListener listener;
    private RandomGenerator engine = null;
    /**
     * Set once the license check has passed or the notice was shown; each gated method runs
     * checkLicense only while this is false.
     */
    private boolean initialized = false;
    /**
     * Key passed to checkRuntimeKey, and sent to NeoOuterLayerEndpoint each time it changes.
     */
    private String runtimeLicense;
    /**
     * Kept only until the first license check, which clears it in its finally block; while set, it
     * decides whether a failed check shows the dialog or throws.
     */
    private Context context;
    /**
     * Monitor created in the constructor and handed to the engine; no method of this class
     * synchronizes on it.
     */
    private Object lock = null;

    /**
     * Runs the runtime key check and logs any RuntimeException. Because context is cleared in
     * finally, only the first failed check on an instance built with a Context can turn into the
     * dialog. Any later retry, after an earlier rethrow, rethrows.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(407, Rnd.class, runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            // With a context the evaluation notice is shown instead of failing, except for codes N and O
            if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
                showEvaluationDialog("ObnoRix 2024 (Rnd component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
                initialized = true;
            } else {
                throw e;
            }
        } finally {
            // A Context passed to the constructor is therefore used at most once and is not kept
            // after the first check.
            context = null;
        }
    }

    /**
     * Fires an Error event.
     */
    public void fireError(int errorCode, String description) {
        // A failing Error handler is not fired again as another Error event, which would re-enter
        // the same handler; the failure is only reported to the engine.
        if (listener != null) {
            RndErrorEvent event = new RndErrorEvent(this);
            event.errorCode = errorCode;
            event.description = description;
            try {
                listener.error(event);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                engine.reportError(exception);
            }
        }
    }

    /**
     * Fires a Notification event.
     */
    public void fireNotification(String eventID, String eventParam) {
        if (listener != null) {
            RndNotificationEvent event = new RndNotificationEvent(this);
            event.eventID = eventID;
            event.eventParam = eventParam;
            try {
                listener.notification(event);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                // A throwing Notification handler becomes an Error event for the same listener,
                // carrying the wrapped exception's code and message, and is then reported to the
                // engine.
                RndErrorEvent errorEvent = new RndErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                listener.error(errorEvent);
                engine.reportError(exception);
            }
        }
    }

        /**
     * Fires a SupercoreIntercept event.
     */
        @Override
        public void fireSupercoreIntercept(int opId, String id, Object obj) {
            // Same handling as notifications: a handler failure is first delivered as an Error
            // event, then reported to the engine.
            if (listener != null) {
                RndSupercoreInterceptEvent event = new RndSupercoreInterceptEvent(this);
                event.opId = opId;
                event.id = id;
                event.obj = obj;
                try {
                    listener.supercoreIntercept(event);
                } catch (Throwable throwable) {
                    OperationException exception = new OperationException(throwable,
                            a_2.a(throwable, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                    RndErrorEvent errorEvent = new RndErrorEvent(this);
                    errorEvent.errorCode = exception.code;
                    errorEvent.description = exception.getMessage();
                    listener.error(errorEvent);
                    engine.reportError(exception);
                }
            }
        }

    /**
     * The alphabet to choose from.
     <p/>
     This property defines the characters that can be included in the random
     string generated by <b>nextString()</b>.
     */
    public java.lang.String getAlphabet() {
        // An empty alphabet, which is the constructor's default, makes nextString use the
        // one-argument sbRndString overload.
        return engine.text;
    }

    /**
     * Identifies the random sources used by the component.
     */
    public int getSource() {
        engine.getClass();
        // Reads static SBRandom flags rather than engine fields, so every instance gives the same
        // answer; for example, system on and internal off gives 2 (rndSystem).
        if (SBRandom.G_UseSystemRandom) {
            return SBRandom.G_UseInternalRandom ? 3 : 2;
        } else {
            return SBRandom.G_UseInternalRandom ? 1 : 0;
        }
    }

    /**
     * Turns FIPS-compliant mode on or off.
     */
    public boolean isFIPSMode() {
        return engine.fipsMode ? true : false;
    }

    /**
     * Returns a specific number of new random bytes.
     <p/>
     The <b>nextBytes</b> method can be used to acquire the desired number of
     random bytes from the component.

     @param valueSize The desired length of the binary array.
     */
    public byte[] nextBytes(int valueSize) throws ObnoRixException {
        try {
            // License gate repeated in every gated method. It runs before any randomness is
            // produced, and once it has passed it sends the runtime key to the endpoint again.
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            byte[] byteCopy = null;
            engine.getClass();
            // Starting from null, resizeBytes is asked for a buffer of valueSize bytes; for
            // example, nextBytes(16) fills a 16-byte array. The length guard below passes 0 when
            // no buffer comes back.
            byteCopy = ValueUtils.resizeBytes(valueSize, byteCopy);
            // Fills the whole buffer, starting at offset 0.
            SBRandom.sbRndGenerate(byteCopy, 0, byteCopy != null ? byteCopy.length : 0);
            byte[] bs = byteCopy;
            return bs;
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Generates a 32-bit random value.
     <p/>
     The <b>nextInt</b> method can be used to acquire a 32-bit random value
     from the component.
     */
    public int nextInt() throws ObnoRixException {
        try {
                if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
            byte[] valueCopy = null;
            engine.getClass();
            valueCopy = ValueUtils.resizeBytes(4, valueCopy);
            SBRandom.sbRndGenerate(valueCopy, 0, valueCopy != null ? valueCopy.length : 0);
            byte[] data = valueCopy;
            // Four random bytes are drawn, and swapUInt32 assembles them, read from offset 0, into
            // the returned int.
            return SBUtils.swapUInt32(data, 0);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Generates a random string.
     <p/>
     The <b>nextString</b> method can be used to acquire a string comprised of
     random characters. The length of the string and the alphabet used can be
     controlled with this method's parameter and the <b>alphabet</b>
     property, respectively.

     @param valueSize The desired length of the string.
     */
    public String nextString(int valueSize) throws ObnoRixException {
        try {
                if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
            RandomGenerator generator =  engine;
            // With an empty alphabet the one-argument overload is used; otherwise the configured
            // text is passed as the character set together with the requested length.
            return SBStrUtils.stringIsEmpty(generator.text) ? SBRandom.sbRndString(valueSize) : SBRandom.sbRndString(valueSize, generator.text);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Reseeds the internal state of the component with the system's time.
     */
    public void randomize() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            // Same static sbRndSeedTime call as seedTime makes.
            SBRandom.sbRndSeedTime();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Resets the internal state of the component.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Unlike the seeding methods, reset acts on the engine instance rather than on the
            // static SBRandom routines.
            engine.reset5();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Updates the internal state of the component with the provided seed
     bytes.

     @param data The seed bytes to accumulate.
     */
    public void seedBytes(byte[] data) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            SBRandom.sbRndSeed(data);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Accumulates the seed number to update the internal state of the
     component.

     @param seed The seed number to accumulate.
     */
    public void seedInt(int seed) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            // data and pos are one-element holders through which swapUInt32 writes the seed's four
            // bytes into data[0] from offset 0. That 4-byte buffer is then passed on as the seed.
            byte[][] data = new byte[1][];
            int[] pos = {0};
            data[0] = ValueUtils.resizeBytes(4, data[0]);
            SBUtils.swapUInt32(seed, data, pos);
            SBRandom.sbRndSeed(data[0]);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Updates the internal state of the component with the provided seed
     string.

     @param data The seed string to accumulate.
     */
    public void seedString(String data) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            SBRandom.sbRndSeed(data);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Seeds the component with the system's time.
     */
    public void seedTime() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            SBRandom.sbRndSeedTime();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Not license-gated. An empty value sends nextString back to its default overload.
     */
    public void setAlphabet(String value)
            throws ObnoRixException {
        try {
            this.engine.text = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }

    /**
     * Not license-gated; only stores the flag on the engine.
     */
    public void setFIPSMode(boolean value)
            throws ObnoRixException {
        try {
            this.engine.fipsMode = value;
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }

    /**
     * Same as Rnd(null, null). With no Context, a failed license check throws instead of showing
     * the notice.
     */
    public Rnd() {
        this((Context)null, (String)null);
    }

    /**
     * With a Context but no key, a failed check on the first gated call can show the notice
     * instead of throwing.
     */
    public Rnd(Context context) {
        this(context, (String)null);
    }

    /**
     * Shows a non-cancelable notice with one OK button. On a thread without a Looper, it prepares
     * one, posts show() to it and runs Looper.loop(), which blocks the caller until OK quits the
     * loop. On a thread that already has a Looper, it shows the dialog and returns at once.
     */
    private void showEvaluationDialog(final String message){
        final boolean looperNeeded = (Looper.myLooper() == null);
        if(looperNeeded) Looper.prepare();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare, so this handler is bound to the current thread's looper
        // and the posted show() runs inside the loop below.
        Handler handler = new Handler();

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the loop started for showing the dialog
                if(looperNeeded){
                    Looper.myLooper().quit();
                }

            }
        };


        // Not cancelable, so pressing OK is the only way out of the blocking loop.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", dialogClickListener);


        if(looperNeeded){
            // Posted rather than called directly so that show() runs once Looper.loop() is
            // processing messages.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });

            Looper.loop();

            Log.d("SSL","Out of looper!");
        } else {
            builder.show();
        }

    }

    /**
     * Creates the Rnd component with the given context and runtime license.
     */
    public Rnd(Context context, String key) {
        // Stores the key and Context for the deferred license check and registers with the
        // endpoint. It then builds the engine, passing this instance and the lock. No license
        // check runs here; it waits for the first gated call.
        runtimeLicense = key;
        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);


        try {
            // A failure to load the native library is ignored here.
            JNIExtractor.loadLib();
        } catch (Exception ignored) {
        }

        try {
            lock = new Object();
            engine = new RandomGenerator(this, lock);
            // Empty alphabet by default, so nextString uses its default overload until setAlphabet
            // is called; source 3 then selects both random sources (rndBoth).
            engine.resetText("");
            engine.initialize();
            engine.setRandomSource(3);
        } catch (OperationException ex) {
        }


        engine.getClass();

    }

    public Rnd(String key) {
        this((Context)null, key);
    }

    /**
     * Holds one listener, so adding replaces any earlier one.
     */
    public synchronized void addRndEventListener(RndEventListener value) {
        this.listener = value;
    }

    /**
     * Gated like the generators; passes the configuration string to the engine and returns its
     * answer.
     */
    public String config(String configurationString)
            throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.config(configurationString);
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }

    public void dispose() throws ObnoRixException {
        try {
            RandomGenerator generator =  engine;
            if (generator != null) {
                generator.getClass();
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Gated like config; the action ID and parameters go to the engine unchanged.
     */
    public String doAction(String actionID, String actionParams)
            throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.doAction(actionID, actionParams);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }


    @Override
    public void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    public String getAbout() {
            return AboutPropertyEditor.getAboutText();
    }

    /**
     * Returns the stored key when it is non-empty. Otherwise it asks for a machine key, ignoring
     * any failure, then stores that key and sends it to the endpoint. It returns "" rather than
     * null when no key is found.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            return runtimeLicense;
        }

        int[] LicType = {0};
        try {
            runtimeLicense = LicenseChecker.checkMachineKey(407, Rnd.class, LicType);
        } catch (Exception e){
        }

        if (runtimeLicense != null){
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Uses the static generator with the four character-class flags, so the alphabet property has
     * no effect here.
     */
    public String nextPass(boolean useSmallAlphabet, boolean useCapitalAlphabet, boolean useDigits, boolean useSymbols, int valueSize)
            throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.getClass();
            return RandomGenerator.generateRandomString(useSmallAlphabet, useCapitalAlphabet, useDigits, useSymbols, valueSize);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Clears the single listener slot, whatever value is passed.
     */
    public synchronized void removeRndEventListener(RndEventListener value) {
        this.listener = null;
    }

    public void setAbout(String about) {
        // do nothing
    }

    /**
     * Null or empty input changes nothing. The value "-" clears the key: the first branch briefly
     * stores "-" and sends it to the endpoint, then the second resets the field to null and the
     * endpoint key to "".
     */
    public void setRuntimeLicense(String license) {
        if (license != null && license.length() > 0) {
            runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(license);
        }
        if("-".equals(license)){
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }

    }

    /**
     * Not license-gated; forwards the value, one of the rnd codes above, to the engine.
     */
    public void setSource(int value)
            throws ObnoRixException {
        try {
            this.engine.setRandomSource(value);
        } catch (OperationException exception) {
            throw new ObnoRixException(exception);
        }
    }


}
