/*
 * Provides a process-wide S3 client, authenticated through a Cognito caching credentials provider,
 * and helpers that download, upload and resume uploads through TransferUtility. Both client and
 * provider are built once, in the static initializer, the first time the class is used. The upload
 * path shares the provider so that it can refresh expired credentials and retry.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.garretor.segurapp.guard.app.GuardApplication;

import java.io.File;
import java.util.List;

public class StorageUtil {

    static AmazonS3 s3;
    static CognitoCachingCredentialsProvider credentialsProvider;

    static {
        // The provider takes GuardApplication.getInstance() as its context, so the application
        // instance must exist before this class is first touched.
        credentialsProvider = new CognitoCachingCredentialsProvider(
                GuardApplication.getInstance(), // get the context for the application
                "us-east-1:00000000-0000-0000-0000-000000000000", // Identity Pool ID
                Regions.US_EAST_1 // Region
        );
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Allows up to 100 concurrent connections, with connection and socket timeouts of 1000 *
        // 60 = 60000 ms each.
        clientConfiguration.setMaxConnections(100);
        clientConfiguration.setConnectionTimeout(1000 * 60);
        clientConfiguration.setSocketTimeout(1000 * 60);
        s3 = new AmazonS3Client(credentialsProvider, clientConfiguration);
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
    }

    public static TransferObserver download(Context context, String bucket, String key, File file) {
        TransferUtility transferUtility = new TransferUtility(s3, context);
        return transferUtility.download(bucket, key, file);
    }

    public static TransferUtility getTransferUtility(Context context) {
        TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3);
        builder.context(context);
        return builder.build();
    }

    /**
     * Resumes every upload that TransferUtility has recorded and returns how many there were, 0
     * when none.
     */
    public static Integer resumeAllUploads(Context context) {
        TransferUtility transferUtility = new TransferUtility(s3, context);
        List<TransferObserver> observers = transferUtility.getTransfersWithType(
                TransferType.UPLOAD);
        for (TransferObserver observer : observers) {
            transferUtility.resume(observer.getId());
        }
        return observers.size();
    }

    public static TransferObserver upload(String bucket, String key, File file, Context context) {
        return upload(bucket, key, file, getTransferUtility(context));
    }

    /**
     * Retries once only for an "ExpiredToken" error code, after calling refresh() on the shared
     * credentials provider. Any other AmazonS3Exception yields null, and a second failure
     * propagates.
     */
    public static TransferObserver upload(String bucket, String key, File file, TransferUtility transferUtility) {
        try {
            return transferUtility.upload(bucket, key, file);
        } catch (AmazonS3Exception e) {
            if ("ExpiredToken".equals(e.getErrorCode())) {
                credentialsProvider.refresh();
                return transferUtility.upload(bucket, key, file);
            }
        }
        return null;
    }
}
