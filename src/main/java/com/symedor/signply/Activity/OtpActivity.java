/*
 * Drives SMS one-time-PIN verification before a document opens for signing. onCreate reads the
 * signing configuration and origin from the intent extras, builds the UI and starts SMS retrieval,
 * then queues a SendSms task that builds a base64 INI for the ESS library and asks it to generate
 * and send the PIN. The PIN typed by the user, or extracted by messageReceived from an incoming
 * SMS, goes to a ValidatePin task; success opens RadaeeActivity with the same configuration and
 * closes this screen. Three failed checks, or any error, go to showError. Both tasks share the
 * progress dialog, the cached INI, and the session and user identifiers.
 */
package com.symedor.signply.Activity;

import ESS.Util.ReturnESS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogExitExternalFragment;
import com.symedor.signply.Dialog.DialogReasonFragment;
import com.symedor.signply.Dialog.ProgressDialogFragment;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.External.External;
import com.symedor.signply.Listener.SmsListener;
import com.symedor.signply.R;
import com.symedor.signply.Receiver.SmsReceiver;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilLocale;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.UUID;

import org.ini4j.Ini;

public class OtpActivity extends AppCompatActivity implements
        DialogErrorFragment.DialogErrorFragmentListener,
        DialogReasonFragment.DialogReasonFragmentListener,
        DialogExitExternalFragment.DialogExitExternalFragmentListener,
        SmsListener{

    /**
     * Used as the log tag and passed to UtilActivity helpers so they can identify this screen.
     */
    private final String TAG = OtpActivity.class.getName();

    private ConfigurationSignature config;

    /**
     * Chooses behaviour in back navigation, showError, the toolbar icon and the temp-file prefix,
     * and is forwarded to the next activity. Values 4, 5, 6 and 7 are compared explicitly; any
     * other value takes the default branches.
     */
    private int origin;

    /**
     * Passed through unchanged to the error exit, the rejection and the next activity.
     */
    private int positionItem;
    private TextView tv_temp_resend;
    private Button button_send_sms;
    private Button button_validate;
    private CountDownTimer timer;

    private EditText etPin;
    /**
     * Base64 INI built once by the first SendSms run and reused by every later send and
     * validation; while it is null, SendSms rebuilds it.
     */
    private String iniESSB64;
    private File fileTmp;
    /**
     * Failed validations since the last send; the resend button resets it to 0, and a value of 3
     * ends the flow through showError.
     */
    private int numErrorValidatePin = 0;
    /**
     * Parameter value that lets showError tell a rejected PIN from other failures; ValidatePin
     * tags its non-exception errors with it.
     */
    private String PARAM_VALIDATION = "validacion-otp";
    /**
     * Random identifiers created once per onCreate and sent with both generation and validation,
     * so the check is made against the PIN generated in this session.
     */
    private String sessionCode;
    private String userId;

    /**
     * Shared by SendSms and ValidatePin: each task creates it in onPreExecute, receiverTaskAsync
     * updates its text, and onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialogFragment progressDialog;
    private BroadcastReceiver receiverTaskAsync;
    private PauseAction pauseAction;

    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        try {
            // A recreated instance is not restored; throwing here sends it through the catch block
            // to the general exception exit.
            if(savedInstanceState != null) throw new Exception();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                origin = extras.getInt("origin");
                positionItem = extras.getInt("position-item-recyclerview");
                // config must be set before initUI, which reads the destination phone number;
                // without extras it stays null and initUI throws into the catch block.
                config = UtilBundle.getConfigurationSignature(extras);
            }
            UtilLocale.setApplicationLocale(this, origin);
            setTitle(getString(R.string.menu_title_validation_otp));
            initUI();
            // Deletes cached INI files with the same prefix that createIniESS uses, so files left
            // over from an earlier run are cleared.
            Storage.removeFileCache(this, origin == 6 ? "tmp_ess_ext_" : "tmp_ess_n_");
            sessionCode ="s-"+ UUID.randomUUID().toString();
            userId="u-"+UUID.randomUUID().toString();

            // Registered before the first send so the messages broadcast by the background tasks
            // reach the progress dialog; onDestroy unregisters it.
            if (receiverTaskAsync == null) {
                receiverTaskAsync = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (progressDialog != null) {
                            progressDialog.setContent(intent.getStringExtra("message"));
                        }
                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(
                        receiverTaskAsync, new IntentFilter("com.symedor.signply.otp"));
            }
            // Done before the first SMS is sent so the retriever is already listening when the PIN
            // arrives.
            registerListenerSMS();

            // The send runs 150 ms later, and the button stays disabled until SendSms finishes and
            // calls updateSendSms.
            launchSendSms();
            enableButtonSendSms(false);
        } catch (Exception e) {
            e.printStackTrace();
            UtilActivity.exitExceptionActivityGeneral(this, origin, TAG);
        }
    }

    /**
     * Registers smsReceiver for SMS_RETRIEVED_ACTION with this activity as its listener, then
     * starts the Play services SMS Retriever. Success or failure is only logged; when retrieval
     * fails the user can still type the PIN.
     */
    private void registerListenerSMS(){
        try{
            smsReceiver = new SmsReceiver();
            smsReceiver.setOTPListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);
            Task<Void> task = client.startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "API successfully started");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "Fail to start API");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts through a Handler on the calling thread's looper, so the task is started from the main
     * thread.
     */
    private void launchSendSms(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new SendSms(getApplicationContext()).execute();
            }
        }, 150);
    }

    /**
     * Writes the SMS gateway settings from config into a temporary INI in the cache directory
     * under section eF2F, reads it back as base64 and deletes it. The unicode flag is stored as
     * "1" or "0". Any I/O failure propagates, and SendSms reports it with the "ess-ini" parameter.
     */
    private  String createIniESS() throws Exception{
        fileTmp = File.createTempFile(
                origin == 6 ? "tmp_ess_ext_" : "tmp_ess_n_",
                Ctes.EXTENSION_INI,
                getCacheDir());

        Ini ini = new Ini(fileTmp);
        ini.getConfig().setStrictOperator(true);
        Ini.Section section = ini.add("eF2F");
        section.add("WindowSize",config.getOtpWindowsSize());
        section.add("system_SMS",config.getOtpSystemSms());
        section.add("user_SMS",config.getOtpUser());
        section.add("pwd_SMS",config.getOtpPassword());
        section.add("from_SMS",config.getOtpFrom());
        section.add("unicode_SMS",config.isOtpUnicode()?"1":"0");
        ini.store();
        String _iniESSB64=  Storage.loadFileToB64(fileTmp);
        Storage.removeTemporary(fileTmp);
        return _iniESSB64;
    }

    @Override
    public void onBackPressed() {
        // The same origin branches appear in onSupportNavigateUp; only the default branch differs,
        // calling super.onBackPressed here and finish there.
        if (origin == 6) {
            showDialogExitExternal();
        } else if (origin == 5) {
            showDialogReason();
        } else if (origin == 7) {
            finishAndRemoveTask();
            overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (origin == 6) {
            showDialogExitExternal();
        } else if (origin == 5) {
            showDialogReason();
        } else if (origin == 7) {
            finishAndRemoveTask();
            overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        return true;
    }


    /**
     * Always sends the general error notification first. For origin 4 or 5 it also records either
     * a rejection with the OTP reason (paramError equals PARAM_VALIDATION) or an error state with
     * msgError, removes the pending document and passes msgError through
     * Util.getMessageAsynchronous. It then shows a non-cancelable error dialog whose positive
     * button leaves the activity.
     */
    public void showError(String msgError, String paramError) {
        UtilActivity.notificationErrorActivityGeneral(this, origin, config.getFrom(), paramError, TAG);
        if (origin == 4 || origin == 5) {
            try {
                // paramError must be non-null; a null value throws here and is caught below, so
                // neither notification is generated and the pending document is kept.
                if(paramError.equals(PARAM_VALIDATION) ){
                    //Reject con la razon OTP
                    UtilActivity.generateNotificationReject(
                            this,
                            config.getIdentifier(),
                            config.getTitle(),
                            config.getDescription(),
                            getString(R.string.text_otp_reason_reject));
                }else{
                    //Poner el estado a error
                    UtilActivity.generateNotificationError(
                            this,
                            config.getIdentifier(),
                            config.getTitle(),
                            config.getDescription(),
                            msgError);
                }
                UtilActivity.removePendingDocument(config.getPathDocumentDevice());
            } catch (Exception e) {
                Log.d(TAG, "[showError] " + getString(R.string.file_ini_error));
            }
            msgError = Util.getMessageAsynchronous(this, msgError);
        }

        final DialogFragment dialog =  DialogErrorFragment.newInstance(0, msgError);
        dialog.setCancelable(false);
        // isStateSaved is handed to PauseAction so showing the dialog can be held back while state
        // is saved; onResume calls pauseAction.resume().
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                () -> dialog.show(getSupportFragmentManager(), getClass().getName()));
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        UtilActivity.exitErrorActivityGeneral(this, origin, positionItem);
    }

    @Override
    public void onPositiveClickDialogReason(DialogFragment dialog, String reason, int positionReason) {
        // Rejects the document using the reason picked in the dialog opened by showDialogReason.
        UtilActivity.rejectDocument(this, origin, config.getFrom(), positionItem, reason, config, TAG);
    }

    private void showDialogReason() {
        final DialogFragment dialog = DialogReasonFragment.newInstance(0, 0);
        dialog.setCancelable(false);
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                () -> dialog.show(getSupportFragmentManager(), getClass().getName()));
    }

    @Override
    public void onNegativeClickDialogReason(DialogFragment dialog, int positionReason) {
        // Unused.
    }

    @Override
    public void onPositiveClickDialogExitExternal(DialogFragment dialog) {
        try {
            Analytics.sendCancelExternal(this);
        } catch (Exception e) {
            Log.d(TAG, "[showDialogExitExternal] Analytics Exception: " + e.getCause());
        }
        // The cancellation is sent to analytics before exiting, and an analytics failure is only
        // logged so the exit still happens.
        External.exitCancel(this);
    }

    @Override
    public void onNegativeClickDialogExitExternal(DialogFragment dialog) {
        // Unused.
    }

    private void showDialogExitExternal() {
        final DialogFragment dialog = new DialogExitExternalFragment();
        dialog.setCancelable(false);
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                () -> dialog.show(getSupportFragmentManager(), OtpActivity.this.getClass().getName()));
    }


    @Override
    public void messageReceived(String messageReceived) {

        // The end index equals the message length minus the number of template characters after
        // "##OTP##". With the template "Code ##OTP## ok", lenPosM is 8 and indexToM is 5, so the
        // 12-character message "Code 1234 ok" gives substring(5, 9), which is "1234". Filling the
        // field and clicking validate starts ValidatePin without user input, and any exception is
        // only logged.
        try{
            // 7 es la longitud de la marca "##OTP##"
            int lenPosM = config.getOtpText().length() - 7;
            int indexToM = config.getOtpText().indexOf("##OTP##");
            etPin.setText(messageReceived.substring(indexToM, messageReceived.length() - lenPosM + indexToM));
            button_validate.callOnClick();
        }catch (Exception e){
            Log.d(TAG, "[OptActivate - messageReceived] Exception: " + e.getCause());
        }
    }

    @Override
    public void onMessageTimeOut(){
        //no se hace nada
    }

    @Override
    public void onMessageError(String messageError){
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the locale for the origin on every resume, then runs any dialog action
        // PauseAction held back.
        UtilLocale.setApplicationLocale(this, origin);
        if (pauseAction != null) pauseAction.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiverTaskAsync != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync = null;
        }
        // Cancelling the timer here stops further onTick calls from touching views after
        // destruction.
        if(smsReceiver != null) unregisterReceiver(smsReceiver);
        closeTimer();
        // Deletes the temporary INI file again in case createIniESS failed before its own cleanup.
        Storage.removeTemporary(fileTmp);
    }

    /**
     * Rebuilds the layout in place, carrying over the typed PIN and the countdown text. When a
     * timer exists the button stays disabled and the running timer keeps writing to
     * tv_temp_resend, which now refers to the new view; otherwise the button is enabled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        String userPin = etPin.getText().toString();
        String temp_resend_text = tv_temp_resend.getText().toString();


        initUI();
        etPin.setText(userPin);
        if(timer == null ){
            updateSendSms(true);
        }else{
            updateSendSms(false);
            tv_temp_resend.setText(temp_resend_text);
        }
    }

    /**
     * Calls setContentView and rebinds every view field and listener, so the fields point at the
     * new views after each call. It reads config.getOtpSendTo() and therefore needs config to be
     * set.
     */
    private void initUI(){
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator((origin == 1 || origin == 7)?
                    R.drawable.icon_close:R.drawable.icon_arrow_back);
        }

        TextView tv_telephone = findViewById(R.id.tv_telephone);
        tv_telephone.setText(String.format(getString(R.string.otp_text_telephone), hideTelephone(config.getOtpSendTo())));

        button_validate = findViewById(R.id.bt_validate);
        button_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed field text; the validate button is enabled only after the
                // field receives input.
                new ValidatePin(getApplicationContext(), etPin.getText().toString().trim()).execute();
            }
        });

        button_send_sms = findViewById(R.id.bt_send_sms);
        button_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend resets the attempt counter and clears the field before sending a new
                // PIN.
                button_send_sms.setEnabled(false);
                numErrorValidatePin = 0;
                etPin.setText("");
                new SendSms(getApplicationContext()).execute();
            }
        });

        etPin = findViewById(R.id.et_pin);
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // count is the number of characters inserted by this change, so a deletion or
                 // setText("") disables validation and any insertion enables it.
                 if (count == 0) {
                    button_validate.setEnabled(false);
                }else{
                    button_validate.setEnabled(true);
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });
       
        etPin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The field starts non-focusable (set below), so the keyboard stays closed until
                // the user touches it; returning false lets the touch continue into normal focus
                // handling.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
       

        etPin.setFocusable(false);
        etPin.setFocusableInTouchMode(false);
        tv_temp_resend = findViewById(R.id.tv_temp_resend);
    }

    /**
     * With true, resets the send button to its first-send style, enables it and cancels the
     * countdown. With false, it switches to the resend style, disables the button and starts the
     * countdown, whose onFinish calls this method with true.
     */
    private void updateSendSms(boolean firstSend){
        if(firstSend){
            tv_temp_resend.setText("");
            button_send_sms.setTextColor(Color.WHITE);
            button_send_sms.setBackground(getDrawable(R.drawable.background_round_otp_button));
            enableButtonSendSms(true);
            closeTimer();
        }else{
            button_send_sms.setTextColor(Color.parseColor("#2D9CDB"));
            button_send_sms.setBackground(getDrawable(R.drawable.background_round_otp_button_resend));
            enableButtonSendSms(false);
            launcTimer();
        }
    }

    public void enableButtonSendSms(boolean enable){
        button_send_sms.setEnabled(enable);
    }

    private void launcTimer(){
        // A timer that already exists is left running, so repeated calls never stack countdowns.
        if(timer == null){
            timer = new CountDownTimer(Ctes.DEFAULT_OTP_TIME_FOR_RESEND_SMS*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1 rounds up, so with 29,400 ms left the whole seconds part is 29 and
                    // the text shows 30; the value never reaches 0 while ticking.
                    tv_temp_resend.setText(Html.fromHtml(getTextTempResend((int)(millisUntilFinished/1000+1))));
                }
                @Override
                public void onFinish() {
                    updateSendSms(true);
                }
            }.start();
        }
    }

    private void closeTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    private String getTextTempResend(int secondes){
        return getString(R.string.otp_text_temp_resend)+" " +"<b>"+secondes+" "+getString(R.string.otp_text_temp_resend_secondes)+"</b>";
    }


    /**
     * Returns an empty string for null.
     */
    private String hideTelephone(String telephone){
        //dejar visibles por pantalla solo los últimos 3 dígitos
        String temp = "";
        if(telephone != null){
            int lenFinal = telephone.length() ;
            for(int i = 0; i < telephone.length()-3; i++ ){
                temp += "*";
            }

            // For "+34600123456" (12 characters) the loop adds 9 asterisks, giving "*********456";
            // a number shorter than three characters makes this substring index negative.
            temp += telephone.substring(telephone.length() - 3);
        }
        return temp;
    }

    /**
     * Runs validateOTPF with the cached INI and session identifiers off the UI thread, while the
     * orientation is locked and a progress dialog is shown. A rejected PIN only updates the dialog
     * text unless it is the third failure, and an exception always goes to showError.
     */
    private class ValidatePin extends AsyncTask<Void, Void, Void> {

        private boolean hasError = false;
        private String msgError = "";
        private String paramError = "";
        private boolean isException = false;

        private void setError(String msg, String param){
            this.hasError = true;
            this.msgError = msg;
            this.paramError = param;
        }
        private Context context;
        private String pin;
        public ValidatePin(Context context, String pin){
            this.context = context;
            this.pin = pin;
        }
        @Override
        protected void onPreExecute(){
            // Orientation stays locked until onPostExecute restores UNSPECIFIED, so the screen
            // does not rotate while the task runs.
            OtpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.text_pin_validating));
            progressDialog.setCancelable(false);
            getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                    () -> progressDialog.show(getSupportFragmentManager(), getClass().getName()));

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                Intent intent = new Intent("com.symedor.signply.otp");
                // The short sleeps keep the progress dialog on screen long enough for the
                // broadcast result text to be read.
                Thread.sleep(250);
                ReturnESS result_ess = ESSAccess.validateOTPF(context, config.getLicense(), iniESSB64, config.getPdfPathCache(),sessionCode,userId, pin);
                if (result_ess.getCode() == 0) {
                    intent.putExtra("message", getString(R.string.text_pin_ok));
                } else {
                    setError(result_ess.getError(), PARAM_VALIDATION);
                    numErrorValidatePin++;
                   intent.putExtra("message",
                            String.format(getString(R.string.text_pin_ko),String.valueOf(numErrorValidatePin),String.valueOf(3)));
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Thread.sleep(500);

            }catch(Exception e){
                Log.d(TAG, "[OptActivate - SendSms - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                isException = true;
                setError("Exception: " + e.getMessage(), "exception-validacion-pin");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v){
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
            OtpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if(hasError){
                if(isException){
                    OtpActivity.this.showError(msgError, paramError);
                }else{
                     // Below three failures the dialog is just dismissed and the user can try
                     // again, because no error is shown.
                     if(numErrorValidatePin >= 3)
                        OtpActivity.this.showError( String.format(getString(R.string.text_otp_exceeded_maximum_number_of_attempts),String.valueOf(3)), paramError);
                }
            }else{
                Intent intent = new Intent(getApplicationContext(), RadaeeActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT hands any result this activity was started for on
                // to RadaeeActivity, since this activity finishes immediately afterwards.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                Bundle bundle = UtilBundle.getBundle(config);
                bundle.putInt("origin", origin);
                bundle.putInt("position-item-recyclerview", positionItem);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                OtpActivity.this.finish();
            }

        }
    }

    /**
     * Builds the INI on first use, then asks ESS to generate the PIN and send it to the configured
     * number, with SmsReceiver.APP_TOKEN appended to the configured text. Each outcome decides the
     * button state in onPostExecute.
     */
    private class SendSms extends AsyncTask<Void, Void, Void> {

        private boolean hasError = false;
        private String msgError = "";
        private String paramError = "";

        private void setError(String msg, String param){
            this.hasError = true;
            this.msgError = msg;
            this.paramError = param;
        }
        private Context context;
        public SendSms(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute(){
            OtpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.text_sending_sms));
            progressDialog.setCancelable(false);
            getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                    () -> progressDialog.show(getSupportFragmentManager(), getClass().getName()));

        }
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                Thread.sleep(500);

                // Only the first run builds the INI; a failure returns early with the "ess-ini"
                // parameter, and generation is not attempted.
                if(iniESSB64 == null ) {
                    try {
                        iniESSB64 = createIniESS();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setError(OtpActivity.this.getString(R.string.file_error_ess_create),"ess-ini");
                        return null;
                    }
                }

              ReturnESS result_ess = ESSAccess.generateOTPF(
                        context,
                        config.getLicense(),
                        iniESSB64,
                        config.getPdfPathCache(),
                        sessionCode,
                        userId,
                        config.getOtpSendTo(),
                        config.getOtpText() + " " + SmsReceiver.APP_TOKEN);
                if (result_ess.getCode() == 0) {
                    Intent intent = new Intent("com.symedor.signply.otp");
                    intent.putExtra("message", getString(R.string.text_send_sms));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Thread.sleep(500);
                } else {
                    setError(result_ess.getError(), "ess-generacion-otp");
                }

            } catch(Exception e){
                Log.d(TAG, "[OptActivate - SendSms - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                setError("Exception: " + e.getMessage(), "exception-envio-sms");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v){
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
            OtpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // After an error the button is re-enabled at once so the user can retry; after a
            // successful send it stays disabled and the resend countdown starts.
            if(hasError){
                OtpActivity.this.showError(msgError, paramError);
                updateSendSms(true);
            }else{
                updateSendSms(false);
            }
        }
    }

    /**
     * Created lazily so the dialog helpers and onResume share one instance; onResume only calls
     * resume once an instance exists.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) pauseAction = new PauseAction();
        return pauseAction;
    }
}
