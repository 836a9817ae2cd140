// Stand-in for Paper (io.paperdb): the default book, kept as files in the app's files dir.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static File root;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "paper");
    }

    public static Book book() {
        return new Book(new File(root, "book"));
    }
}
