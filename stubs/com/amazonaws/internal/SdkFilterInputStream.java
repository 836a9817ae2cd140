// Stand-in for the AWS SDK's SdkFilterInputStream: a plain FilterInputStream over an object's bytes.
package com.amazonaws.internal;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SdkFilterInputStream extends FilterInputStream {

    public SdkFilterInputStream(InputStream in) {
        super(in);
    }
}
