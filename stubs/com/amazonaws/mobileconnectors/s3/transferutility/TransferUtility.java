// Stand-in for the AWS TransferUtility: uploads/downloads copy the bytes through the AmazonS3 stand-in on background threads; this process's transfers can be listed and resumed.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the SDK's TransferUtility, which records transfers in a database through the Context and
 * runs them in TransferService, this one ignores the context and keeps transfers only in a static
 * map, so they are lost when the process ends.
 */
public class TransferUtility {

    private static final Map<Integer, TransferObserver> TRANSFERS = new LinkedHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TransferUtility");
        thread.setDaemon(true);
        return thread;
    });

    private final AmazonS3 s3;

    public TransferUtility(AmazonS3 s3, Context context) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(TransferType.UPLOAD, bucket, key, file);
    }

    public TransferObserver download(String bucket, String key, File file) {
        return start(TransferType.DOWNLOAD, bucket, key, file);
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        List<TransferObserver> observers = new ArrayList<>();
        synchronized (TRANSFERS) {
            for (TransferObserver observer : TRANSFERS.values()) {
                if (observer.type == type) {
                    observers.add(observer);
                }
            }
        }
        return observers;
    }

    /**
     * Starts a failed transfer again; returns null for an id this process does not know.
     */
    public TransferObserver resume(int id) {
        TransferObserver observer;
        synchronized (TRANSFERS) {
            observer = TRANSFERS.get(id);
        }
        if (observer != null && observer.restart()) {
            EXECUTOR.execute(() -> run(observer));
        }
        return observer;
    }

    private TransferObserver start(TransferType type, String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), type, bucket, key, file);
        synchronized (TRANSFERS) {
            TRANSFERS.put(observer.id, observer);
        }
        EXECUTOR.execute(() -> run(observer));
        return observer;
    }

    private void run(TransferObserver observer) {
        try {
            observer.changeState(TransferState.IN_PROGRESS, null);
            if (observer.type == TransferType.UPLOAD) {
                // Upload progress jumps from 0 straight to the full size, because the whole-file
                // copy reports nothing in between, while the SDK reports bytes as they are sent.
                long total = observer.file.length();
                observer.progress(0, total);
                s3.putObject(observer.bucket, observer.key, observer.file);
                observer.progress(total, total);
            } else {
                S3Object object = s3.getObject(observer.bucket, observer.key);
                long total = object.getObjectMetadata().getContentLength();
                try (InputStream in = object.getObjectContent();
                     OutputStream out = new FileOutputStream(observer.file)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int read;
                    observer.progress(0, total);
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        observer.progress(done, total);
                    }
                }
            }
            observer.changeState(TransferState.COMPLETED, null);
        } catch (Exception e) {
            observer.changeState(TransferState.FAILED, e);
        }
    }

    public static class Builder {

        private AmazonS3 s3;
        private Context context;

        public Builder s3Client(AmazonS3 s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3, context);
        }
    }
}
