/*
 * Registers NFC tags as patrol checkpoints in three steps: scan a tag, enter a description, save.
 * Foreground dispatch delivers each tag to onNewIntent, which tries to read an id this app wrote
 * earlier. If an id is found, TagCheckTask asks TagRepository about it and confirms before
 * rewriting a tag that already has a description. Otherwise processScannedTag writes an id to the
 * tag and moves to step 2. Typing more than 4 characters highlights step 3. saveTag then sends the
 * description and id through SaveTagTask, and a successful save resets to step 1. The tagId field
 * carries the id between these steps.
 */
package com.garretor.segurapp.guard.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.patrol.TagDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.ToastUtil;

import app.client.JsonUtils;
import app.data.AppData;
import app.time.DialogUtils;
import app.time.ProgressTask;
import app.time.ServiceResult;
import api.TagRepository;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class TagManagerActivity extends BaseLogoutActivity {

    /**
     * Handles the process of saving the tag info to the backend.
     */
    public class SaveTagTask extends ProgressTask<String, Void, ServiceResult> {

        /**
         * Saves a description and tag id to the backend behind a progress dialog.
         */
        public SaveTagTask(Context context, String messageTitle, String message) {
            super(context, messageTitle, message);
        }

        @Override
        protected ServiceResult doInBackground(String... params) {
            // Parameter order is description first, then tag id, matching the call in saveTag.
            TagRepository api = TagRepository.getInstance(this.getContext());
            return api.saveTag(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ServiceResult postResult) {
            // After a successful save, showStep1 clears tagId and the input so the next tag starts
            // from scratch.
            if (postResult.isSuccess()) {
                ToastUtil.success(getContext(), TagManagerActivity.this.getString(R.string.successCreated));
                showStep1();
            } else {
                String error = postResult.getErrorMessage(getContext());
                DialogUtils.showMessageDialog(error, TagManagerActivity.this.getString(R.string.lblOk), getContext());
            }

            super.onPostExecute(postResult);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Validation runs on the main thread before the background work. When it fails, the
            // task is cancelled and the reason is shown.
            String validationError = TagManagerActivity.this.validateTagInput();
            if (validationError != null) {
                DialogUtils.showMessageDialog(validationError, TagManagerActivity.this.getString(R.string.lblOk),
                        getContext());
                this.cancel(true);
            }
        }

    }

    /**
     * Checks if the tag has already been used. If that is the case, information
     * is loaded from the server before continuing with the save process.
     */
    private class TagCheckTask extends ProgressTask<String, Void, ServiceResult> {

        private Tag tag;

        public TagCheckTask(Context context, String title, String message, Tag tag) {
            super(context, title, message);
            this.tag = tag;
        }

        @Override
        protected ServiceResult doInBackground(String... params) {
            // Looks up the id read from the tag to see whether the backend already knows it.
            TagRepository repo = TagRepository.getInstance(getContext());
            return repo.getTag(params[0]);
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                TagDto tag = (TagDto) result.getData();
                // A known tag with a description needs confirmation. Accepting clears tagId, so
                // processScannedTag writes a fresh UUID over the old id.
                if (tag.getDescription() != null) {
                    String msgExists = getString(R.string.msgTagExists, tag.getDescription());
                    DialogUtils.showConfirmDialog(getContext(), msgExists, getString(R.string.lblRewrite),
                            getString(R.string.lblCancel), (di, which) -> {
                                tagId = null;
                                processScannedTag(this.tag);
                            });
                } else {
                    // Without a description, the existing id is kept and written back to the tag
                    // unchanged.
                    processScannedTag(this.tag);
                }

            } else {
                DialogUtils.showMessageDialog(result.getErrorMessage(getContext()), getString(R.string.lblOk),
                        getContext());
            }
        }
    }

    private NfcAdapter nfcAdapter;

    private PendingIntent pendingIntent;

    private TextView step1Label;

    private TextView step2Label;

    private TextView step3Label;

    private EditText tagDescriptionInput;

    /**
     * Holds the id of the tag being registered. It is cleared in showStep1 and at the start of
     * each scan.
     */
    private String tagId;

    /**
     * Tries to read the contents of a tag assuming the structure was saved with
     * the standard application library. Will only find tags if they were created
     * with this application.
     */
    private String readTagId(Tag tag) {
        FirebaseCrashlytics.getInstance().log("Getting Tag info.");
        // Returns the payload of the first record with this app's MIME type. It returns null when
        // the tag has no NDEF support, no such record, or the read throws. A null result makes the
        // caller treat the tag as new.
        String tagId = null;
        Ndef ndefTech = null;
        try {
            ndefTech = Ndef.get(tag);
            if (ndefTech != null) {
                ndefTech.connect();
                NdefMessage message = ndefTech.getNdefMessage();
                NdefRecord[] records = message.getRecords();
                for (int i = 0; i < records.length; i++) {
                    String type = new String(records[i].getType(), "US-ASCII");
                    String payload = new String(records[i].getPayload(), "US-ASCII");
                    if ("application/com.garretor.segurapp.guard".equals(type)) {
                        tagId = payload;
                        break;
                    }
                }
            }
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().recordException(err);
        } finally {
            if (ndefTech != null) {
                try {
                    ndefTech.close();
                } catch (IOException e) {
                    Log.d("TagManagerActivity", "Error closing ndef tag.", e);
                }
            }
        }
        return tagId;

    }

    /**
     * Processes the current scanned tag.
     */
    private void processScannedTag(Tag tag) {
        // A tag without a usable id gets a new random UUID. The id is then written to the tag.
        if (tagId == null) {
            tagId = UUID.randomUUID().toString();
        }
        String result = writeTag(tag, tagId);
        // writeTag returns null on success and a localized error message otherwise.
        if (result == null) {
            ToastUtil.success(this, getString(R.string.msgTagReadSuccess));
            showStep2();
        } else {
            DialogUtils.showMessageDialog(result, getString(R.string.lblOk), this);
        }
    }

    private void showStep1() {
        // Resets the shared tagId so a save cannot reuse the previous tag's id.
        this.tagId = null;
        this.tagDescriptionInput.setText("");
        tagDescriptionInput.setVisibility(View.GONE);
        step1Label.setTextColor(getResources().getColor(R.color.g_blue));
        step1Label.setTypeface(Typeface.DEFAULT_BOLD);
        step2Label.setTextColor(Color.WHITE);
        step2Label.setTypeface(Typeface.DEFAULT);
        step3Label.setTextColor(Color.WHITE);
        step3Label.setTypeface(Typeface.DEFAULT);
    }

    private void showStep2() {
        // Clears and reveals the description input so the user can type a description for the tag
        // just written.
        this.tagDescriptionInput.setText("");
        tagDescriptionInput.setVisibility(View.VISIBLE);
        step1Label.setTextColor(Color.WHITE);
        step1Label.setTypeface(Typeface.DEFAULT);
        step2Label.setTextColor(getResources().getColor(R.color.g_blue));
        step2Label.setTypeface(Typeface.DEFAULT_BOLD);
        step3Label.setTextColor(Color.WHITE);
        step3Label.setTypeface(Typeface.DEFAULT);
    }

    private void showStep3() {
        step1Label.setTextColor(Color.WHITE);
        step1Label.setTypeface(Typeface.DEFAULT);
        step2Label.setTextColor(Color.WHITE);
        step2Label.setTypeface(Typeface.DEFAULT);
        step3Label.setTextColor(getResources().getColor(R.color.g_blue));
        step3Label.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Returns the first failing rule as a message, or null when all pass. A 4-character
     * description passes here, although the step-3 highlight needs 5 characters.
     */
    private String validateTagInput() {
        String description = tagDescriptionInput.getText().toString();
        if (JsonUtils.isBlank(description)) {
            return getString(R.string.msgFieldRequired, getString(R.string.lblTag));
        } else if (description.length() < 4) {
            return getString(R.string.msgTagMinLength);
        } else if (tagId == null) {
            return getString(R.string.msgTagMissing);
        }
        return null;
    }

    /**
     * Tries to write the desired information on the NTAG. If the tag is not
     * formatted, will try to format it.
     */
    public String writeTag(Tag tag, String tagId) {
        // The message has two records. The MIME record comes first because Android's tag dispatch
        // matches on the first record's type. The Android Application Record at the end ties the
        // tag to this package.
        NdefRecord appRecord = NdefRecord.createApplicationRecord(getPackageName());
        // The type and payload are encoded as US-ASCII with an empty record id. This is the same
        // encoding both readers decode.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/com.garretor.segurapp.guard".getBytes(Charset.forName("US-ASCII")), new byte[0],
                tagId.getBytes(Charset.forName("US-ASCII")));
        NdefMessage message = new NdefMessage(new NdefRecord[]{record, appRecord});
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();

                // A read-only tag or one too small for the whole message is rejected before any
                // write is tried.
                if (!ndef.isWritable()) {
                    return getString(R.string.msgTagNotWritable);
                }

                int size = message.toByteArray().length;
                if (ndef.getMaxSize() < size) {
                    return getString(R.string.msgTagNoSpace);
                }

                // A lost tag, an IO error or a format error during the write falls through to the
                // generic error message at the end.
                try {
                    ndef.writeNdefMessage(message);
                    return null;
                } catch (TagLostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                }
            } else {
                // A tag without NDEF support may still be formattable. Formatting writes the
                // message in the same step.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        format.format(message);
                        return null;
                    } catch (TagLostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (FormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    return getString(R.string.msgTagInvalidFormat);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Shared failure result for every write or format exception and for any unexpected
        // exception.
        return getString(R.string.msgErrorReadingTag);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving, so an unfinished registration is not dropped by
        // accident.
        DialogUtils.showConfirmDialog(this, getString(R.string.msgExit), getString(R.string.lblOk),
                getString(R.string.lblCancel), (d, i) -> TagManagerActivity.this.finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags);

        this.getSupportActionBar().setTitle(getString(R.string.tagModeTitleTag));

        tagDescriptionInput = findViewById(R.id.txtTagDescription);
        // Highlights step 3 once the description exceeds 4 characters. It never switches back to
        // step 2 when the text gets shorter.
        tagDescriptionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 4) {
                    TagManagerActivity.this.showStep3();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        step1Label = findViewById(R.id.lblStep1);
        step2Label = findViewById(R.id.lblStep2);
        step3Label = findViewById(R.id.lblStep3);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Prompts only when NFC hardware exists but is off. With no adapter, foreground dispatch
        // is simply skipped.
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            DialogUtils.showOkDialog(this, getString(R.string.msgNfcNotActive),
                    (di, which) -> TagManagerActivity.this.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
        }
        // Mutable, so the NFC system can add the tag extras. SINGLE_TOP routes each tag to this
        // instance's onNewIntent.
        int pending = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pending = PendingIntent.FLAG_MUTABLE;
        } else {
            pending = 0;
        }
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, TagManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), pending);
        // Once here: a tag arrives between onPause and onResume, and a reset there would drop it.
        showStep1();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FirebaseCrashlytics.getInstance().log("NFC Tag detected");
        // Clearing the id first ensures a failed read cannot leave the previous tag's id behind.
        tagId = null;
        Tag thisTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        tagId = readTagId(thisTag);
        // A readable id goes to the backend check. A blank or foreign tag is written straight away
        // with a new UUID.
        if (tagId != null) {
            new TagCheckTask(this, getString(R.string.lblLoading), getString(R.string.loadingTagData), thisTag)
                    .execute(tagId);
        } else {
            processScannedTag(thisTag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is turned off while paused, so tags are not delivered to a background activity.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppData.getInstance(this).isAuthenticated()) {
            // Forces to go back to login screen.
            TagManagerActivity.this.sendBroadcast(new Intent(AppData.getLogoutAction(this)));
        }
        if (nfcAdapter != null) {
            // Opens the NFC settings on every resume while NFC stays off.
            if (!nfcAdapter.isEnabled()) {
                this.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    public void saveTag(View view) {
        // Reads the current description and starts the save. Validation of the description and id
        // happens in SaveTagTask.onPreExecute.
        String description = tagDescriptionInput.getText().toString();
        SaveTagTask tagSave = new SaveTagTask(this, getString(R.string.lblLoading), getString(R.string.msgLoadingSaveTag));
        tagSave.execute(description, tagId);
    }
}
