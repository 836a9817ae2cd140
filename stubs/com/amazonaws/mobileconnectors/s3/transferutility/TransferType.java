// Stand-in for the AWS transfer utility's TransferType: the direction of a transfer.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
    UPLOAD,
    DOWNLOAD
}
