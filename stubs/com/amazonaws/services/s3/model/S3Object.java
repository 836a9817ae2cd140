// Stand-in for the AWS SDK's S3Object: an object read from the storage stand-in, giving its content stream and size.
package com.amazonaws.services.s3.model;

import com.amazonaws.internal.SdkFilterInputStream;

public class S3Object {

    private final SdkFilterInputStream objectContent;
    private final ObjectMetadata objectMetadata;

    public S3Object(SdkFilterInputStream objectContent, ObjectMetadata objectMetadata) {
        this.objectContent = objectContent;
        this.objectMetadata = objectMetadata;
    }

    public SdkFilterInputStream getObjectContent() {
        return objectContent;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }
}
