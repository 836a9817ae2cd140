// Stand-in for the AWS SDK's AmazonS3Exception: an error answered by the storage stand-in, with its error code.
package com.amazonaws.services.s3.model;

public class AmazonS3Exception extends RuntimeException {

    private final String errorCode;

    public AmazonS3Exception(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
