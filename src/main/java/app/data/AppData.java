/*
 * Keeps one process-wide store of app settings, login state and a derived device identity, backed
 * by three private preference files. The constructor opens the files, loads every config entry
 * into a map keyed by numeric parameter id, reads the saved user id, client id, email and app id,
 * then builds the identity UUID. Typed getters parse the cached strings and fall back to a default
 * when a value is missing or unparsable. putEntry writes through to disk, setValue changes only
 * memory until persistEntries, and saveCredentials and resetAuth write and wipe the auth fields.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.enums.AppType;
import app.enums.ConfigParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppData {

    private static final String TAG = "AppData";

    static {
        Long.valueOf(1596347622L);
    }

    private static final String USERID_KEY = "USERID_KEY";
    private static final String CLIENTID_KEY = "CLIENTID_KEY";
    private static final String EMAIL_KEY = "EMAIL_KEY";
    private static final String PASSWORD_KEY = "PASSWORD_KEY";
    private static final String APPID_KEY = "APPID_KEY";
    /**
     * Created lazily under the class lock by initialize or getInstance, then reused for the life
     * of the process.
     */
    private static AppData instance;
    private Boolean active = true;
    private String appId;
    /**
     * Config values by parameter id; the config file holds the same entries under the key's
     * decimal string, so entry 12L is stored as "12".
     */
    private Map<Long, String> cache;
    private SharedPreferences configPrefs;
    private SharedPreferences instancePrefs;
    private SharedPreferences authPrefs;
    private String email;
    private Long clientId;
    private Long userId;
    private String deviceUuid;
    private DeviceIdentity deviceIdentity;

    /**
     * Constructor for the data module.
     * Loads the stored preferences and builds the device identity.
     *
     * @param context the context used to access preferences and system services
     */
    protected AppData(Context context) {
        loadPreferences(context);

        deviceIdentity = createDeviceIdentity(context);
        deviceUuid = deviceIdentity.getUuid();
    }

    /**
     * Builds a UUID from hashes of device identifiers: before Android Q, when telephony reports a
     * device id, it uses ANDROID_ID, the device id and the SIM serial; otherwise ANDROID_ID and
     * the Wi-Fi MAC address.
     */
    private DeviceIdentity createDeviceIdentity(Context context) {
        DeviceIdentity deviceIdentity = new DeviceIdentity();
        UUID deviceUuid;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && tm != null && tm.getDeviceId() != null) {
            // Concatenating with "" turns a null identifier into the text "null", so the hashCode
            // calls below never meet a null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The most significant half is the ANDROID_ID hash; the least significant half holds
            // the device id hash shifted into the upper 32 bits, ORed with the SIM serial hash.
            deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

            deviceIdentity.setDeviceId(tmDevice);
            deviceIdentity.setSimSerial(tmSerial);
        } else {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();
            String address = wInfo.getMacAddress();

            if (address == null) {
                address = "EMULATOR"; //avoid null pointer
            }

            final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            deviceUuid = new UUID(androidId.hashCode(), address.hashCode());
        }

        deviceIdentity.setUuid(deviceUuid.toString());
        return deviceIdentity;
    }

    /**
     * Reads a float from the preferences. Will return null
     * if the value was not a number.
     *
     * @param key the key used to store the preference item
     * @return the extracted preference value, considered as Float
     */
    private Float readFloat(int key) {
        Float f = null;

        try {
            // A missing key yields a null string and non-numeric text fails to parse; both throw
            // inside the try, so e.g. "2.5" gives 2.5 while "abc" or an absent key gives null.
            f = Float.valueOf(readString(key));
        } catch (Exception e) {
            Log.w(TAG, "Key value " + key + " Could not be parsed into a Float. Value = " + f);
        }

        return f;
    }

    /**
     * Initializes the data module for the given application id and installs
     * an uncaught exception handler that resets the session auth data.
     *
     * @param appId   the application id.
     * @param context the context used to create the data module.
     */
    public static synchronized void initialize(String appId, Context context) {
        if (instance == null) {
            instance = new AppData(context);
        }

        // The app id is stored only on the first initialize ever, since the instance file persists
        // across runs; later calls keep the stored id, which loadAuthState already read into
        // appId.
        String ids = instance.getInstanceValue(APPID_KEY);
        if (ids == null) {
            instance.putInstanceValue(APPID_KEY, appId);
            instance.setAppId(appId);
        } else {
            Log.d("AppData", "Application was previously initiated.");
        }

        // Each call installs a new handler wrapping whichever default handler was set at that
        // moment, so repeated calls chain the wrappers.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            private Thread.UncaughtExceptionHandler defaultHandler =
                    Thread.getDefaultUncaughtExceptionHandler();

            @Override
            public void uncaughtException(Thread thread, Throwable exception) {

                Log.e("Fatal", exception.getMessage(), exception);

                // A crash wipes the stored login before the previous handler runs, so the next
                // start is logged out unless appId is the supplier app id.
                instance.resetAuth();

                defaultHandler.uncaughtException(thread, exception);
            }
        });
    }

    /**
     * Creates the instance without storing an app id; initialize additionally records it and
     * installs the crash handler.
     */
    public static synchronized AppData getInstance(Context context) {
        if (instance == null) {
            instance = new AppData(context);
        }

        return instance;
    }

    private Integer readInteger(int key) {
        Integer i = null;

        try {
            i = Integer.valueOf(readString(key));
        } catch (Exception e) {
            Log.w(TAG, "Key value " + key + " Could not be parsed into a Integer. Value = " + i);
        }

        return i;
    }

    private void saveEntry(Long key) {
        saveConfigValue(Long.toString(key));
    }

    /**
     * Same parse-or-null rule as readFloat, but values beyond the int range such as "5000000000"
     * still parse.
     */
    private Long readLong(int key) {
        Long i = null;

        try {
            i = Long.valueOf(readString(key));
        } catch (Exception e) {
            Log.w(TAG, "Key value " + key + " Could not be parsed into a Long. Value = " + i);
        }

        return i;
    }

    public static String getLogoutAction(Context context) {
        return context.getPackageName() + ".LOGOUT_RECEIVER";
    }

    private String authPrefsName(String appId) {
        return "com.garretor.commons.connection.auth.AppData_" + appId + "_AUTH";
    }

    /**
     * The int id is widened to long because the map is keyed by Long; a lookup with a boxed
     * Integer would never match, so 7 must become 7L.
     */
    private String readString(int key) {
        return getCache().get((long) key);
    }

    private String instancePrefsName(String appId) {
        return "com.garretor.commons.connection.auth.AppData_" + appId + "_INST";
    }

    /**
     * The cache map must exist before loadCache fills it; loadAuthState runs afterwards and takes
     * the app id from the instance file.
     */
    private void loadPreferences(Context context) {
        cache = new HashMap<Long, String>();

        configPrefs = context.getSharedPreferences(configPrefsName(appId), Context.MODE_PRIVATE);
        authPrefs = context.getSharedPreferences(authPrefsName(appId), Context.MODE_PRIVATE);
        instancePrefs = context.getSharedPreferences(instancePrefsName(appId), Context.MODE_PRIVATE);

        loadCache();
        loadAuthState();
    }

    private String configPrefsName(String appId) {
        return "com.garretor.commons.connection.auth.AppData_" + appId + "_CONFIG";
    }

    /**
     * The key must be a decimal number because it is parsed back to find the cache value; a
     * non-numeric key throws NumberFormatException.
     */
    private void saveConfigValue(String key) {
        SharedPreferences.Editor editor = configPrefs.edit();
        // the cache is keyed by Long, the preference by its string form
        editor.putString(key, cache.get(Long.parseLong(key)));

        editor.commit();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    private void loadAuthState() {
        // -1 is the stored marker for no id and is mapped to null below, so a real id of -1 would
        // read back as logged out.
        long uid = authPrefs.getLong(USERID_KEY, -1);
        long cid = authPrefs.getLong(CLIENTID_KEY, -1);

        appId = instancePrefs.getString(APPID_KEY, null);
        userId = (uid == -1) ? null : uid;
        clientId = (cid == -1) ? null : cid;
        authPrefs.getString(PASSWORD_KEY, null);
        email = authPrefs.getString(EMAIL_KEY, null);
    }

    private void loadCache() {
        // Every stored key must parse as a Long and every value must be a String, or this throws;
        // entries are added over the existing map without clearing it.
        Map<String, ?> keys = configPrefs.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {

            Log.d("AppData",
                    String.format("Retrieving %s:%s", entry.getKey(), entry.getValue()));

            cache.put(Long.parseLong(entry.getKey()), (String) entry.getValue());
        }
    }

    public Float getFloat(ConfigParam param) {
        return getFloat(param, null);
    }

    /**
     * Reads a float from the preferences.
     *
     * @param value        the configuration parameter to read
     * @param defaultValue the value returned when none is stored or it is not a number
     * @return the extracted preference value, considered as a float
     */
    public Float getFloat(ConfigParam value, Float defaultValue) {
        Float retVal;
        retVal = readFloat(value.getValue());
        if (retVal == null) {
            retVal = defaultValue;
        }

        return retVal;
    }

    /**
     * Reads an int from the preferences.
     *
     * @param value        the configuration parameter to read
     * @param defaultValue the value returned when none is stored or it is not a number
     * @return the extracted preference value, considered as an int
     */
    public Integer getInteger(ConfigParam value, Integer defaultValue) {
        Integer retVal;
        retVal = readInteger(value.getValue());
        if (retVal == null) {
            retVal = defaultValue;
        }

        return retVal;
    }

    /**
     * Returns defaultValue when the parameter is absent or not a valid long, e.g. "12x" with
     * default 0L gives 0L.
     */
    public Long getLong(ConfigParam value, Long defaultValue) {
        Long retVal;
        retVal = readLong(value.getValue());
        if (retVal == null) {
            retVal = defaultValue;
        }

        return retVal;
    }

    /**
     * @param value        the configuration parameter to read
     * @param defaultValue the value returned when none is stored
     * @return the stored string value of the parameter
     */
    public String getString(ConfigParam value, String defaultValue) {
        String retVal = null;
        retVal = readString(value.getValue());

        if (retVal == null) {
            retVal = defaultValue;
        }

        return retVal;
    }

    public String getEntry(Long key) {
        return getCache().get(key);
    }

    public String getInstanceValue(String key) {
        return instancePrefs.getString(key, null);
    }

    /**
     * Reset the session auth tokens.
     */
    public void resetAuth() {
        // we won't clean the data for supplier.
        if (AppType.SUPPLIER.getAppId().equals(appId)) {
            return;
        }

        // Memory and file are both cleared, so isAuthenticated cannot reload the old login from
        // disk.
        SharedPreferences.Editor editor = authPrefs.edit();
        // Clears the whole auth file.
        editor.clear();
        email = null;
        userId = null;
        clientId = null;
        editor.commit();
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Updates memory and the auth file together; the ids are unboxed for putLong, so a null userId
     * or clientId throws NullPointerException after the fields have already been set.
     */
    public void saveCredentials(Long userId, Long clientId, String email, String password) {
        this.userId = userId;
        this.clientId = clientId;
        this.email = email;

        SharedPreferences.Editor editor = authPrefs.edit();

        editor.putLong(USERID_KEY, userId);
        editor.putLong(CLIENTID_KEY, clientId);

        // A null email leaves any previously stored email in the file, while the field itself
        // becomes null.
        if (email != null) {
            editor.putString(EMAIL_KEY, email);
        }

        // the password is not kept on the device
        editor.remove(PASSWORD_KEY);
        editor.commit();
    }

    /**
     * The cache is updated first because saveEntry reads the value back from it.
     */
    public void putEntry(Long key, String value) {
        getCache().put(key, value);

        saveEntry(key);
    }

    public void putInstanceValue(String key, String value) {
        SharedPreferences.Editor editor = instancePrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public Integer getInteger(ConfigParam value) {
        return this.getInteger(value, null);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Changes only memory; the value reaches the config file when persistEntries runs.
     */
    public void setValue(ConfigParam key, String value) {
        getCache().put((long) key.getValue(), value);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEmail(String email, String password) {
        this.email = email;
    }

    public Long getClientId() {
        return clientId;
    }

    public String getString(ConfigParam value) {
        return this.getString(value, null);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Returns the live map, so changes made through it act like setValue and are not saved until
     * persistEntries.
     */
    public Map<Long, String> getCache() {
        return cache;
    }

    public DeviceIdentity getDeviceIdentity() {
        return deviceIdentity;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getEmail() {
        return email;
    }

    public Long getUserId() {
        return userId;
    }

    public Boolean getActive() {
        return active;
    }

    public void persistEntries() {
        // Writes every cached entry in one commit; preference keys no longer in the cache stay in
        // the file.
        SharedPreferences.Editor editor = configPrefs.edit();

        Set<Long> ids = cache.keySet();
        for (Long id : ids) {
            editor.putString(Long.toString(id), cache.get(id));
        }

        editor.commit();
    }

    public boolean isAuthenticated() {
        // A missing user id or email triggers a reload of auth state and cache from disk before
        // giving up; both must be present, while clientId is not checked.
        if (userId == null || email == null) {
            loadAuthState();
            loadCache();

            if (userId == null || email == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Inner class holding the derived UUID and, only on the telephony path, the raw device id and
     * SIM serial; on the Wi-Fi path those two stay null.
     */
    public class DeviceIdentity {
        private String uuid;
        private String deviceId;
        private String simSerial;

        public DeviceIdentity() {

        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getSimSerial() {
            return simSerial;
        }

        public void setSimSerial(String simSerial) {
            this.simSerial = simSerial;
        }
    }
}
