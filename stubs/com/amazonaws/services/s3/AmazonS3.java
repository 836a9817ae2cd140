// Stand-in for the AWS SDK's AmazonS3 interface: the storage calls made by the app and the transfer stand-in.
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public interface AmazonS3 {

    void setRegion(Region region);

    S3Object getObject(String bucketName, String key);

    void putObject(String bucketName, String key, File file);
}
