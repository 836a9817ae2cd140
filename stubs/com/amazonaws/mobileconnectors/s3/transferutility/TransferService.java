// Stand-in for the AWS transfer utility's TransferService: a plain Service; transfers run on TransferUtility's own threads.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
