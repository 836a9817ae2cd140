/*
 * Buffers records of one type per user in memory and persists them to app-private files until they
 * are sent. enqueue starts a background task that appends the record under the current user id,
 * rewrites the current file with the whole in-memory map, and then notifies listeners. Once the
 * record count passes the configured limit, that file joins pendingFiles and memory starts over
 * under a new timestamp. UpdateManager reads memory through snapshot and keep, and files through
 * loadPending and loadNext. deleteFiles then removes the files that loadNext marked as processed.
 */
package app.location.update;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateStore<E extends Serializable> { // Used to store positions and alarms
    private static final String TAG = "UpdateStore";

    /**
     * The map is concurrent, but each per-user list is a plain ArrayList.
     */
    private final ConcurrentHashMap<Long, List<E>> elementsByUser = new ConcurrentHashMap<>();

    private final List<UpdateListener<E>> listeners = new ArrayList<>();

    private final Context context;

    private final Class<E> elementClass;

    private final UpdateManager.UserIdProvider userIdProvider;

    // Holds object timestamps, used to identify object stores
    private Long lastPersistTime = new Date().getTime();

    // Holds files that are processed
    private Set<String> processedFiles;

    // Holds persisted files waiting to be sent
    private Set<String> pendingFiles;

    public interface UpdateListener<E extends Serializable> {
        public void onUpdate(E element);
    }

    public UpdateStore(Class<E> elementClass, UpdateManager.UserIdProvider userIdProvider, Application context) {
        // Insertion-ordered sets, so nextFile always returns the oldest pending file.
        this.pendingFiles = Collections.synchronizedSet(new LinkedHashSet<String>());
        this.processedFiles = Collections.synchronizedSet(new LinkedHashSet<String>());
        this.elementClass = elementClass;
        this.context = context;
        this.userIdProvider = userIdProvider;
    }

    /**
     * Builds "<time>_<appId>.<simple class name>", for example "1000_<appId>.PositionDto" for time
     * 1000. It throws when no user is authenticated, and persist catches that.
     */
    private String fileNameFor(Long time) {
        AppData prefs = AppData.getInstance(context);
        if (prefs.isAuthenticated()) {
            return String.format("%s_%s.%s", time, prefs.getAppId(), elementClass.getSimpleName());
        } else {
            throw new IllegalStateException("Trying to retrieve data without a logged user");
        }
    }

    /**
     * Returns the user's list size after adding, or 0 when no user id is available. In that case
     * the record is dropped.
     */
    private Integer append(E element) {
        Integer size;
        Long userId = userIdProvider.getUserId();
        if (userId == null) {
            // This could happen after a logout
            Log.i(TAG, "The user was signed out. Ignoring value insertion.");
            size = 0;
        } else {
            List<E> list = elementsByUser.get(userId);
            if (list == null) {
                // putIfAbsent guards against another thread creating the list first. The list is
                // then read back from the map.
                elementsByUser.putIfAbsent(userIdProvider.getUserId(), new ArrayList<E>());
                list = elementsByUser.get(userId);
            }
            list.add(element);
            size = elementsByUser.get(userId).size();
        }
        return size;
    }

    private void notifyListeners(E element) {
        for (UpdateListener<E> listener : listeners) {
            listener.onUpdate(element);
        }
    }

    private int countElements() {
        int size = 0;
        for (List<E> value : elementsByUser.values()) {
            size += value.size();
        }
        return size;
    }

    /**
     * Returns the oldest pending file name, or null when none is pending.
     */
    private String nextFile() {
        String file = null;
        for (String f : pendingFiles) {
            file = f;
            break;
        }
        return file;
    }

    /**
     * Writes every user's records to the current file, replacing its contents. Returns false if
     * any step throws.
     */
    private boolean persist() {
        boolean success = true;
        FileOutputStream fos = null;
        try {
            Integer size = countElements();
            Log.d(TAG, String.format("Persisting %s elements of type %s", size, elementClass.getSimpleName()));
            fos = context.openFileOutput(fileNameFor(lastPersistTime), Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            try {
                oos.writeObject(elementsByUser);
            } finally {
                oos.close();
            }
            // Example with a limit of 50: the 51st record makes size 51 > 50. The file is then
            // queued as pending, a new timestamp is taken and memory is cleared. The default here
            // is 50.
            if (size > AppData.getInstance(context).getInteger(ConfigParam.A_MAX_UPDATE_RECORDS, 50)) {
                pendingFiles.add(fileNameFor(lastPersistTime));
                lastPersistTime = new Date().getTime();
                elementsByUser.clear();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error persisting state in file %s: %s", elementClass.getSimpleName(), e.getMessage()));
            success = false;
        } finally {
            try {
                fos.close();
            } catch (Exception ex) {
            }
        }
        return success;
    }

    /**
     * Returns an empty map for a null name or for a missing or unreadable file. Errors are logged,
     * not thrown. The result is a fresh HashMap, so callers may replace its entries.
     */
    @SuppressWarnings("unchecked")
    public Map<Long, List<E>> loadFromFile(String file) {
        Map<Long, List<E>> elements = new HashMap<>();
        if (file != null) {
            Log.d(TAG, String.format("Trying to retrieve values for class: %s, filename: %s", elementClass.getSimpleName(), file));
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(file);
                ois = new ObjectInputStream(fis);
                elements.putAll((Map<Long, List<E>>) ois.readObject());
                Log.d(TAG, String.format("Retrieved %s elements of class type %s", countElements(), elementClass.getSimpleName()));
            } catch (FileNotFoundException e) {
                Log.w(TAG, String.format("File not found: %s", file));
            } catch (Exception e) {
                Log.e(TAG, String.format("Error opening file %s: %s", file, e.getMessage()));
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                    ois.close();
                } catch (Exception ex) {
                }

            }
        }
        return elements;
    }

    /**
     * Deletes only files that loadNext moved to processed. The current file and still-pending
     * files stay, and null names are skipped.
     */
    public void deleteFiles() {
        try {
            Log.d(TAG, String.format("Deleting %s elements of type %s", countElements(), elementClass.getSimpleName()));
            for (String file : processedFiles) {
                if (file != null) {
                    context.deleteFile(file);
                }
            }
            processedFiles.clear();
        } catch (Exception ex) {
            Log.e(TAG, String.format("Error deleting state in file %s: %s", elementClass.getSimpleName(), ex.getMessage()));
            ex.printStackTrace();
        }
    }

    public void addListener(UpdateListener<E> listener) {
        listeners.add(listener);
    }

    /**
     * Returns at once: PersistTask appends, persists and notifies off the calling thread.
     */
    public void enqueue(E element) {
        new PersistTask().execute(element);
    }

    /**
     * Empties memory only; files on disk are untouched.
     */
    public synchronized void clear() {
        elementsByUser.clear();
    }

    /**
     * Clears memory but for the given records, per user, that a send left over.
     */
    public synchronized void keep(Map<Long, List<E>> leftovers) {
        // Replaces memory with the non-empty leftovers. For example, {1: [a, b], 2: []} leaves {1:
        // [a, b]}. Nothing is written to disk.
        elementsByUser.clear();
        for (Map.Entry<Long, List<E>> entry : leftovers.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                elementsByUser.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Reads the oldest pending file without moving it out of pendingFiles.
     */
    public Map<Long, List<E>> loadPending() {
        return loadFromFile(nextFile());
    }

    /**
     * Only the map is copied; the per-user lists are still the ones the store holds.
     */
    public Map<Long, List<E>> snapshot() {
        return new HashMap<>(elementsByUser);
    }

    public Boolean hasPending() {
        return pendingFiles.size() > 0;
    }

    /**
     * Marks the oldest pending file as processed, so the next deleteFiles removes it. Then it
     * loads the new oldest, returning an empty map when none is left.
     */
    public Map<Long, List<E>> loadNext() {
        String file = nextFile();
        processedFiles.add(file);
        pendingFiles.remove(file);
        return loadFromFile(nextFile());
    }

    /**
     * The record is appended and written to disk before listeners run, so the PENDING_ALARMS
     * reschedule sees it stored.
     */
    private class PersistTask extends AsyncTask<E, Void, Void> {
        @Override
        protected Void doInBackground(E... params) {
            append(params[0]);
            persist();
            notifyListeners(params[0]);
            return null;
        }
    }
}
