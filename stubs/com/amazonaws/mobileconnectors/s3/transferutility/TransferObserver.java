// Stand-in for the AWS TransferObserver: a transfer's id and state; its listener hears each change (on the main looper if started or registered there; changes before registration are handed over).
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Unlike the SDK's observer, this one has no getState, byte counts or cleanTransferListener, so a
 * transfer's state and progress can be seen only through its listener.
 */
public class TransferObserver {

    final int id;
    final TransferType type;
    final String bucket;
    final String key;
    final File file;

    private TransferState state = TransferState.WAITING;
    private TransferListener listener;
    private Handler handler;
    private final List<Consumer<TransferListener>> pending = new ArrayList<>();

    TransferObserver(int id, TransferType type, String bucket, String key, File file) {
        this.id = id;
        this.type = type;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        if (onMainThread()) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public int getId() {
        return id;
    }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (onMainThread()) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (listener != null) {
            for (Consumer<TransferListener> call : pending) {
                call.accept(listener);
            }
            pending.clear();
        }
    }

    void changeState(TransferState newState, Exception error) {
        synchronized (this) {
            state = newState;
        }
        dispatch(l -> {
            l.onStateChanged(id, newState);
            if (error != null) {
                l.onError(id, error);
            }
        });
    }

    /**
     * A failed transfer goes back to WAITING and true is returned; any other state is left as it is.
     */
    boolean restart() {
        synchronized (this) {
            if (state != TransferState.FAILED) {
                return false;
            }
            state = TransferState.WAITING;
        }
        dispatch(l -> l.onStateChanged(id, TransferState.WAITING));
        return true;
    }

    void progress(long bytesCurrent, long bytesTotal) {
        dispatch(l -> l.onProgressChanged(id, bytesCurrent, bytesTotal));
    }

    private void dispatch(Consumer<TransferListener> call) {
        Handler target;
        synchronized (this) {
            target = handler;
        }
        if (target != null) {
            target.post(() -> deliver(call));
        } else {
            deliver(call);
        }
    }

    private synchronized void deliver(Consumer<TransferListener> call) {
        if (listener == null) {
            pending.add(call);
        } else {
            call.accept(listener);
        }
    }

    private static boolean onMainThread() {
        Looper looper = Looper.myLooper();
        return looper != null && looper == Looper.getMainLooper();
    }
}
