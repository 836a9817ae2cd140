// Stand-in for the AWS transfer utility's TransferState: the states a transfer of the storage stand-in goes through.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
