/*
 * Lets a guard check in at patrol checkpoints by scanning NFC tags. onResume turns on foreground
 * dispatch and onPause turns it off. While it is on, every scanned tag reaches onNewIntent.
 * onNewIntent starts one CheckinThread at a time, gated by scanInProgress. That thread reads the
 * tag's payload with readPointTag and passes it to RoundManager.markPoint. It wraps the outcome in
 * a ServiceResult and posts it to CheckinHandler on the main thread. The handler colours the
 * check-in message and shows either the point's details with a countdown or the error panel.
 * onCreate sends the guard to GuardActivity when RoundManager has not been instantiated.
 */
package com.garretor.segurapp.guard.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.RoundManager;

import app.data.AppData;
import app.time.DialogUtils;
import app.time.DurationFormat;
import app.time.ServiceResult;
import app.enums.errors.ErrorCode;
import app.patrol.error.RoundPointError;
import app.patrol.round.RoundDetails;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Activity to scan tags to check in patrol checkpoints.
 * </p>
 */
public class TagCheckinActivity extends BaseLogoutActivity {

    /**
     * Handles messages sent after the checkin is finished
     */
    private class CheckinHandler extends Handler {

        /**
         * Always updates the coloured check-in message first, then picks a panel. A
         * RoundPointError still carries round and point data, so the guard sees a red message
         * together with the point's details.
         */
        public void handleMessage(Message msg) {
            ServiceResult result = (ServiceResult) msg.obj;
            if (result.isSuccess()) {
                showCheckinMessage(getString(R.string.msgTagCheckinSuccess), false);
            } else {
                String errorMessage = result.getErrorMessage(TagCheckinActivity.this);
                showCheckinMessage(errorMessage, true);
            }

            // Data is present after markPoint succeeds or throws RoundPointError. It is absent
            // only when the tag itself could not be read.
            if (result.getData() != null) {
                RoundDetails details = (RoundDetails) result.getData();
                RoundPointDto point = details.point;

                // Example: markPoint throws with a null point, so the message turns red and the
                // ENTITY_MISSING error panel replaces the details.
                if (point == null) {
                    showTagError(getString(R.string.tag_ENTITY_MISSING));
                } else {
                    showPointInfo(point, details.round);
                }
            } else {
                showTagError(result.getErrorMessage(TagCheckinActivity.this));
            }
        }
    }

    /**
     * Thread used to save the round checking.
     *
     */
    private class CheckinThread extends Thread {

        private Tag tag;

        private RoundManager roundManager;

        public CheckinThread(Tag tag, RoundManager manager) {
            this.tag = tag;
            this.roundManager = manager;
        }

        @Override
        public void run() {
            // Runs off the main thread because reading the tag and marking the point may block. On
            // a successful read, the data holds the payload string.
            ServiceResult checkinResult = readPointTag(tag);
            ServiceResult finalResult = new ServiceResult();
            if (checkinResult.isSuccess()) {
                try {
                    RoundDetails details = roundManager.markPoint((String) checkinResult.getData());
                    finalResult.setData(details);
                } catch (RoundPointError err) {
                    // Keeps the round and point from the error so the handler can still show the
                    // point panel next to the error message.
                    finalResult.setData(new RoundDetails(err.getRound(), err.getPoint(), null));
                    finalResult.setError(err.getError());
                }
            } else {
                // The read failed, so no data is set and the handler shows the error panel.
                finalResult.setErrorMessage(checkinResult.getError());
            }

            // The result is posted before scanInProgress is released, so the next scan cannot
            // start until this outcome is queued for the UI.
            Message msg = uiHandler.obtainMessage(1, finalResult);
            uiHandler.sendMessage(msg);
            scanInProgress.compareAndSet(true, false);
        }

    }

    /**
     * Builds the intent used to open this activity.
     */
    public final static Intent createIntent(Context context) {
        // NEW_TASK lets callers outside an activity start this screen. CLEAR_TOP and MULTIPLE_TASK
        // control how it is placed among existing tasks.
        Intent intent = new Intent(context, TagCheckinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private NfcAdapter nfcAdapter;

    private PendingIntent pendingIntent;

    private View errorGroup;

    private View infoGroup;

    private View instructionsGroup;

    private TextView checkinMessage;

    private TextView roundName;

    private TextView pointName;

    private TextView pointDescription;

    private TextView pointCheckins;

    private TextView pointTimeout;

    private TextView pointTimeLeft;

    private TextView pointCheckinsLeft;

    private TextView pointWaiting;

    private TextView tagErrorText;

    /**
     * Only one countdown exists at a time. It is cancelled when new point info arrives and in
     * onDestroy, so no stale timer keeps writing to pointTimeLeft.
     */
    private CountDownTimer countDownTimer;

    /** Set once the guard was asked to turn NFC on, so a resume does not send her to the settings again. */
    private boolean nfcPrompted = false;

    /**
     * True while a CheckinThread is running. Tags scanned during that time are dropped, not
     * queued.
     */
    private AtomicBoolean scanInProgress = new AtomicBoolean(false);

    /**
     * Created during activity construction on the main thread, so its messages run on the UI
     * looper. That is where the views may be touched.
     */
    private Handler uiHandler = new CheckinHandler();

    /**
     * Tries to read the contents of a tag assuming the structure was saved with
     * the standard application library. Will only find tags if they were created
     * with this application.
     */
    private ServiceResult readPointTag(Tag tag) {
        // Returns a result whose data is the payload on success. Otherwise it carries an error
        // code: unsupported encoding, unsupported format, a "tag_"-prefixed IO error, or a
        // "tag_"-prefixed ENTITY_MISSING.
        ServiceResult result = new ServiceResult();
        Ndef ndefTech = null;
        try {
            ndefTech = Ndef.get(tag);
            if (ndefTech != null) {
                ndefTech.connect();
                NdefMessage message = ndefTech.getNdefMessage();
                NdefRecord[] records = message.getRecords();
                for (int i = 0; i < records.length; i++) {
                    // Record type and payload are both decoded as US-ASCII, which matches how
                    // TagManagerActivity writes them.
                    String type = new String(records[i].getType(), "US-ASCII");
                    String payload = new String(records[i].getPayload(), "US-ASCII");
                    // The first record with this MIME type wins. Any other records, such as the
                    // application record, are skipped.
                    if ("application/com.garretor.segurapp.guard".equals(type)) {
                        result.setData(payload);
                        return result;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            result.setError(ErrorCode.TAG_UNSUPPORTED_ENCODING);
            return result;
        } catch (FormatException e) {
            result.setError(ErrorCode.TAG_UNSUPPORTED_FORMAT);
            return result;
        } catch (IOException e) {
            result.setErrorWithPrefix(ErrorCode.IO_ERROR.toString(), "tag_");
            return result;
        } catch (Exception e) {
            result.setErrorWithPrefix(ErrorCode.IO_ERROR.toString(), "tag_");
            return result;
        } finally {
            // The tag connection is closed on every path, including the early returns. A failure
            // to close is only logged.
            if (ndefTech != null) {
                try {
                    ndefTech.close();
                } catch (IOException e) {
                    Log.d("TagManagerActivity", "Error closing ndef tag.", e);
                }
            }
        }
        // Reached when the tag has no NDEF support or no record of this app's type.
        result.setErrorWithPrefix(ErrorCode.ENTITY_MISSING.toString(), "tag_");
        return result;
    }

    private void showPointInfo(RoundPointDto point, PatrolRoundDto round) {
        this.roundName
                .setText(getString(R.string.lblRoundNameAndRange, round.getName(), round.getHourFrom(), round.getHourTo()));
        this.pointName.setText(point.getName());
        this.pointDescription.setText(point.getTagDescription());
        this.pointCheckins.setText(point.getCheckins() + "/" + point.getExpectedCheckins());

        // Builds the minimum interval from the hours plural, a space, then the minutes plural.
        // Zero parts are left out, so 0 h 45 min shows only the minutes text, and 0 h 0 min gives
        // an empty string.
        StringBuilder timeoutText = new StringBuilder();
        Integer hours = point.getMinimumIntervalHours();
        Integer minutes = point.getMinimumIntervalMinutes();
        if (hours.intValue() > 0) {
            timeoutText.append(getResources().getQuantityString(R.plurals.lblHours, hours.intValue(), hours));
            timeoutText.append(" ");
        }
        if (minutes.intValue() > 0) {
            timeoutText.append(getResources().getQuantityString(R.plurals.lblMinutes, minutes.intValue(), minutes));
        }
        // Fills in a missing last check-in from RoundManager for the point's id.
        if (point.getLastCheckin() == null) {
            point.setLastCheckin(RoundManager.get().getLastCheckin(point.getId()));
        }

        this.pointTimeout.setText(timeoutText.toString());
        this.pointTimeLeft.setText(point.getRemainingSeconds() + "");
        // The earlier countdown is cancelled before a new one replaces it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Converts seconds to milliseconds and ticks once per second. For example, 90 remaining
        // seconds becomes 90000 ms, and each tick shows the formatted whole seconds left. When it
        // ends, the label says the tag is enabled again.
        countDownTimer = new CountDownTimer(point.getRemainingSeconds() * 1000, 1000L) {

            @Override
            public void onFinish() {
                pointTimeLeft.setText(R.string.lblTagEnabled);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                pointTimeLeft.setText(DurationFormat.formatDuration(millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
        this.pointCheckinsLeft.setText(point.getRemainingCheckins() + "");
        this.pointWaiting.setText(getString(point.getWaitForPoint() ? R.string.lblYes : R.string.lblNo));

        // Exactly one of the three panels is visible at a time. This method shows the info panel.
        instructionsGroup.setVisibility(View.GONE);
        infoGroup.setVisibility(View.VISIBLE);
        errorGroup.setVisibility(View.GONE);
    }

    /**
     * Shows the error panel with the given message and hides the others.
     */
    private void showTagError(String message) {
        this.tagErrorText.setText(message);
        instructionsGroup.setVisibility(View.GONE);
        infoGroup.setVisibility(View.GONE);
        errorGroup.setVisibility(View.VISIBLE);
    }

    /**
     * A true flag paints the message red, and false paints it green.
     */
    private void showCheckinMessage(String message, Boolean error) {
        if (error) {
            this.checkinMessage.setTextColor(getResources().getColor(R.color.g_red));
        } else {
            this.checkinMessage.setTextColor(getResources().getColor(R.color.g_green));
        }
        this.checkinMessage.setText(message);
    }

    private void showInstructions() {
        instructionsGroup.setVisibility(View.VISIBLE);
        infoGroup.setVisibility(View.GONE);
        errorGroup.setVisibility(View.GONE);
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only when RoundManager has not been set up yet. It returns the guard to
        // GuardActivity.
        if (!RoundManager.isInstantiated()) {
            Intent startIntent = new Intent(this, GuardActivity.class);
            startActivity(startIntent);
            finish();
        }

        setContentView(R.layout.tagcheckin);
        instructionsGroup = findViewById(R.id.idTagInstructionsGroup);
        infoGroup = findViewById(R.id.idTagInfoGroup);

        this.checkinMessage = findViewById(R.id.idPointCheckinSuccess);
        this.roundName = findViewById(R.id.idRoundName);
        this.pointName = findViewById(R.id.idPointName);
        this.pointDescription = findViewById(R.id.idPointDescription);
        this.pointCheckins = findViewById(R.id.idPointCheckins);
        this.pointTimeout = findViewById(R.id.idPointTimeout);
        this.pointTimeLeft = findViewById(R.id.idPointTimeLeft);
        this.pointCheckinsLeft = findViewById(R.id.idPointCheckinsLeft);
        this.pointWaiting = findViewById(R.id.idPointWaiting);

        errorGroup = findViewById(R.id.idTagErrorGroup);
        tagErrorText = findViewById(R.id.idTagReadError);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // With no NFC hardware, confirming the dialog broadcasts the logout action.
        if (nfcAdapter == null) {
            DialogUtils.showOkDialog(this, getString(R.string.msgNfcNotSupported),
                    (di, which) -> TagCheckinActivity.this.sendBroadcast(new Intent(AppData.getLogoutAction(this))));

        } else if (!nfcAdapter.isEnabled()) {
            // Marks the prompt as done so onResume does not open the settings a second time.
            nfcPrompted = true;
            DialogUtils.showOkDialog(this, getString(R.string.msgNfcNotActive),
                    (di, which) -> TagCheckinActivity.this.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
        }
        // The PendingIntent must stay mutable so the NFC system can add the tag extras to it.
        int pending = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pending = PendingIntent.FLAG_MUTABLE;
        } else {
            pending = 0;
        }
        // SINGLE_TOP delivers each scanned tag to this running instance through onNewIntent,
        // without stacking a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, TagCheckinActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), pending);
        setTitle(getString(R.string.lblCheckpointTitle));
        showInstructions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Tag thisTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Only the scan that flips the flag from false to true starts a thread. Scans that arrive
        // while one runs are ignored.
        if (scanInProgress.compareAndSet(false, true)) {
            new CheckinThread(thisTag, RoundManager.get()).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be disabled before the activity leaves the foreground. An
        // IllegalStateException here is reported to Crashlytics and not allowed to crash the
        // screen.
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unauthenticated session triggers the logout broadcast, but the method still
        // continues.
        if (!AppData.getInstance(this).isAuthenticated()) {
            // Forces to go back to login screen.
            TagCheckinActivity.this.sendBroadcast(new Intent(AppData.getLogoutAction(this)));
        }

        if (nfcAdapter != null) {
            // Opens the NFC settings at most once, and only when no earlier prompt happened.
            if (!nfcAdapter.isEnabled() && !nfcPrompted) {
                nfcPrompted = true;
                this.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
            // Null filters and tech lists make this activity receive every tag scanned while it is
            // in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
            RoundManager.get();
        }
    }

}
