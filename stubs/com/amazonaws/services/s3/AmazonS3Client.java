// Stand-in for the AWS S3 client: objects are files under the folder set by system property segurapp.storage.dir (default <java.io.tmpdir>/segurapp-storage), bucket = subfolder, key = file path.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.internal.SdkFilterInputStream;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client implements AmazonS3 {

    private Region region;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this(credentialsProvider, new ClientConfiguration());
    }

    /**
     * The credentials and configuration are ignored here: nothing is signed or sent over a
     * network, unlike the SDK client.
     */
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration clientConfiguration) {
    }

    @Override
    public void setRegion(Region region) {
        // The region is stored but never read, so every region sees the same files.
        this.region = region;
    }

    @Override
    public S3Object getObject(String bucketName, String key) {
        File file = objectFile(bucketName, key);
        if (!file.isFile()) {
            throw new AmazonS3Exception("The specified key does not exist: " + bucketName + "/" + key, "NoSuchKey");
        }
        try {
            return new S3Object(new SdkFilterInputStream(new FileInputStream(file)), new ObjectMetadata(file.length()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void putObject(String bucketName, String key, File file) {
        File target = objectFile(bucketName, key);
        try {
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File objectFile(String bucketName, String key) {
        String root = System.getProperty("segurapp.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "segurapp-storage").getPath());
        return new File(new File(root, bucketName), key);
    }
}
