/*
 * Scans a QR code with the camera and marks the matching round point with its text. handleResult
 * runs the marking through RoundManager and turns a RoundPointError into a result that carries the
 * round, point and error. It then passes the result to a Handler and closes the activity; the
 * Handler shows an error toast or the check-in alert. The camera is started in onResume and
 * stopped in onPause.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.AlertUtils;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.ToastUtil;

import com.google.zxing.Result;

import app.data.AppData;
import app.time.ServiceResult;
import app.patrol.error.RoundPointError;
import app.patrol.round.RoundDetails;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQRActivity extends AppCompatActivity
    implements ZXingScannerView.ResultHandler {

  private ZXingScannerView scannerView;

  /**
   * Bound to the looper of the thread that creates the activity, so results are shown on that
   * thread.
   */
  private Handler resultHandler = new ScanResultHandler();

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
   */
  public static final Intent createIntent(final Context context) {

    final Intent myIntent = new Intent(context, ScanQRActivity.class);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return myIntent;
  }

  /**
   * Errors show a toast with the message; success ignores the message and raises the check-in
   * alert.
   */
  private void showScanResult(String message, Boolean isError) {

    if (isError) {
      ToastUtil.error(this, message);
      return;
    }

    AlertUtils.getInstance().alertRoundCheckin();
  }

  @Override
  public void handleResult(Result rawResult) {
    ServiceResult result = new ServiceResult();
    try {
      // The scanned text goes to markPoint unchanged; on success the result carries its return
      // value.
      result.setData(RoundManager.get().markPoint(rawResult.getText()));
    } catch (RoundPointError e) {
      // A failed mark still carries the round and point from the error, with null as the third
      // value, plus the error itself.
      result.setData(new RoundDetails(e.getRound(), e.getPoint(), null));
      result.setError(e.getError());
    }

    Message handlerMessage = this.resultHandler.obtainMessage(1, result);
    this.resultHandler.sendMessage(handlerMessage);
    // The queued message is handled after finish, since the Handler does not depend on the
    // activity staying open.
    this.finish();
  }

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    scannerView = new ZXingScannerView(this);
    setContentView(scannerView);
    this.setTitle(this.getString(R.string.lblScanQR));
  }

  @Override
  protected void onPause() {
    super.onPause();
    scannerView.stopCamera();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // An unauthenticated session broadcasts the logout action; the camera is still started below.
    if (!AppData.getInstance(this).isAuthenticated()) {
      this.sendBroadcast(new Intent(AppData.getLogoutAction(this)));
    }

    scannerView.setResultHandler(this);
    scannerView.startCamera();
    RoundManager.get();
  }

  private class ScanResultHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {

      final ServiceResult response = (ServiceResult) msg.obj;

      if (response.isSuccess()) {
        ScanQRActivity.this.showScanResult(
            ScanQRActivity.this.getString(R.string.msgCheckpointMarked), false);
      } else {
        final String message = response.getErrorMessage(ScanQRActivity.this);
        ScanQRActivity.this.showScanResult(message, true);
      }
    }
  }
}
