package com.garretor.segurapp.guard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.util.SDKUtils;

import app.data.AppData;
import app.time.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifica que se tengan permisos necesarios
 */
public class PermissionsActivity extends Activity {

    /**
     * Built once when the class loads, so the list follows the SDK level of the device the app
     * runs on.
     */
    private static final String[] requiredPermissions = getRequiredPermissions();
    private int permissionRequestCount = 0;

    /**
     * Comprueba si se puede intentar hacer una nueva petición
     *
     * @return Si puede intentar hacer una nueva petición
     */
    private boolean canRetryPermissionRequest() {
        // Post-increment: calls made with the count at 0 through 9 pass, so at most ten requests
        // are made. The count keeps rising afterwards and is never reset within this instance.
        return this.permissionRequestCount++ < 10;
    }

    /**
     * Indica si todos los permisos requeridos fueron concedidos
     *
     * @param grantResults Resultado de los permisos
     * @return Si todos los permisos fueron concedidos
     */
    private boolean allGranted(int[] grantResults) {
        // Android returns an empty array when the request is interrupted. That counts as not
        // granted, so another request is made.
        if (grantResults.length == 0) {
            return false;
        }
        for (int permission : grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Verifica si faltan los servicios de Google
     *
     * @return Resultado de la operación
     */
    private boolean isPlayServicesMissing() {
        boolean isMissing = false;
        final int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);

        // Cualquier resultado distinto de 0 indica que los servicios no están disponibles
        if (status != ConnectionResult.SUCCESS) {
            isMissing = true;
        }
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        return isMissing;
    }

    /**
     * Carga la lista de permisos necesarios
     *
     * @return El arreglo de permisos requeridos
     */
    private static String[] getRequiredPermissions() {
        // From Android Q on, background and coarse location are requested. The older list asks for
        // external storage read and write instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.NFC,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };
        } else {
            return new String[]{
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.NFC,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };
        }
    }

    /**
     * Indica si tiene todos los permisos requeridos otorgados
     *
     * @return Si tiene todos los permisos requeridos otorgados
     */
    private boolean hasAllPermissions() {
        // Stops at the first permission that is not granted.
        for (String permission : PermissionsActivity.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Avisa de la finalización de los permisos
     */
    private void onPermissionsGranted() {
        // Services start only once every permission is granted, or when the SDK check skips the
        // request. The activity then closes.
        GuardApplication.getInstance().initServices();
        finish();
    }

    /**
     * Solicita los permisos requeridos
     */
    private void requestPermissions() {
        if (canRetryPermissionRequest()) {
            String[] permissions = PermissionsActivity.requiredPermissions;
            // From Android 11 on, background location asked together with the others is ignored:
            // the missing others are asked first, and background location alone once they are
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<String> others = new ArrayList<>();
                for (String permission : permissions) {
                    if (!Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)
                            && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        others.add(permission);
                    }
                }
                permissions = others.isEmpty()
                        ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                        : others.toArray(new String[0]);
            }
            // Request code 1 is the only one used, so the result callback does not check it.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Procesa el evento del botón que abre el detalle de la configuración
     *
     * @param view Emisor del evento
     */
    public void clickOpenPermissions(View view) {
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The app details settings screen needs a "package" URI naming this app. From there the
        // user can grant permissions the request dialog no longer offers.
        Uri uri = Uri.fromParts("package",
                this.getPackageName(), null);
        intent.setData(uri);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag holds the last PlayServicesCheckTask result, which is true when the services
        // were found missing. The check runs on the first start, with no flag yet, and while the
        // services stay missing. The layout is shown unless they were found missing.
        String playServicesMissing = AppData.getInstance(this)
                .getInstanceValue("IS_PLAY_STORE_SERVICES_INSTALLED");

        if (playServicesMissing == null || Boolean.parseBoolean(playServicesMissing)) {
            new PlayServicesCheckTask().execute();
        }
        if (!Boolean.parseBoolean(playServicesMissing)) {
            setContentView(R.layout.permissions_view);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Any denial, an empty result, or a permission still to be asked for, triggers a new
        // request until the ten tries are used up. After that the activity stays open with no
        // further prompt.
        if (this.allGranted(grantResults) && this.hasAllPermissions()) {
            this.onPermissionsGranted();
            return;
        }

        this.requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests are made only when SDKUtils.isAtLeast(M) holds; otherwise services start
        // without checking. Each request, whether made here or from the result callback, spends
        // one of the ten tries.
        if (SDKUtils.isAtLeast(
                Build.VERSION_CODES.M) &&
                !this.hasAllPermissions()) {
            this.requestPermissions();
            return;
        }

        this.onPermissionsGranted();
    }

    private class PlayServicesCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread, and the result is handled in onPostExecute on the main
            // thread.
            return isPlayServicesMissing();
        }

        @Override
        protected void onPostExecute(Boolean servicesMissing) {
            // Saved before the dialog, so the next onCreate reruns the check only while the
            // services stay missing.
            AppData.getInstance(PermissionsActivity.this)
                    .putInstanceValue("IS_PLAY_STORE_SERVICES_INSTALLED",
                            String.valueOf(servicesMissing));
            if (servicesMissing) {
                DialogUtils.showOkDialog(
                        PermissionsActivity.this,
                        PermissionsActivity.this.getString(
                                R.string.msgNoGooglePlayServices),
                        (dialog, which) -> {
                            // The store app is tried first, then the web page, then an alert. Once
                            // the dialog button is pressed, the activity finishes in every case.
                            try {
                                startActivity(new Intent
                                        (Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" +
                                                        "com.google.android.gms")));
                            } catch (ActivityNotFoundException e) {
                                try {
                                    startActivity(
                                            new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(
                                                            "https://play.google.com" +
                                                                    "/store/apps/details" +
                                                                    "?id=com.google.android" +
                                                                    ".gms")));
                                } catch (ActivityNotFoundException anfe) {
                                    DialogUtils.showAlertById(
                                            R.string.msgNoBrowserOrPlayInstalled,
                                            R.string.lblOk,
                                            PermissionsActivity.this);
                                }
                            }
                            PermissionsActivity.this.finish();
                        });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
