/*
 * Loads images by key, looking first in the app's cache directory and otherwise downloading from
 * an S3 bucket, then writing the download back to the cache as PNG. getInstance hands out one
 * shared instance, and each construction builds the static S3 client from Cognito credentials.
 * Cache lookups match the file name exactly against the key, so saveBitmap and findCachedFile must
 * receive the same string. It also builds paths for new media files from the stored client and
 * user ids.
 */
package app.time;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.data.AppData;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.internal.SdkFilterInputStream;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCache {
    /**
     * Set by the first getInstance call; the context passed then is kept and later contexts are
     * ignored.
     */
    private static ImageCache instance;
    private Context context;

    /**
     * Static and reassigned by every constructor, so the latest instance's client serves all
     * downloads.
     */
    private static AmazonS3 s3Client;

    public ImageCache(Context context) {
        this.context = context;
        initS3Client(context);
    }

    private static Bitmap decodeBitmap(File imageFile) {
        return imageFile != null ? BitmapFactory.decodeFile(imageFile.getAbsolutePath()) : null;
    }

    /**
     * Prefers external cache storage and falls back to internal when that is unavailable; null
     * when no context was given.
     */
    private File getCacheDirectory() {
        File cacheDir = null;
        if (context != null) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        }

        return cacheDir;
    }

    private void initS3Client(Context context) {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "us-east-1:YOUR_IDENTITY_POOL_ID",
                Regions.US_EAST_1 // Region
        );

        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
    }


    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }


    /**
     * A missing or undecodable file yields a drawable with no bitmap, whose minimum width and
     * height are zero, so null is returned; otherwise the file is looked up and decoded again for
     * the result.
     */
    public  Drawable getDrawable(String filename) {
        Drawable image = new BitmapDrawable(decodeBitmap(findCachedFile(filename)));
        if (image.getMinimumHeight() == 0 && image.getMinimumWidth() == 0)
            return  null;
        return new BitmapDrawable(decodeBitmap(findCachedFile(filename)));
    }

    /**
     * Only builds a path such as directory/7_12_<timestamp>.jpeg for client 7 and user 12; nothing
     * is created on disk. The timestamp has one-second resolution, so two calls in the same second
     * with the same type and ids give the same path.
     */
    public File createMediaFile(int type, File directory){
        File mediaStorageDir = directory;

        AppData appData = AppData.getInstance(this.context);

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Get the client and user ids
        Long clientId = appData.getClientId();
        Long userId = appData.getUserId();

        String mediaName = mediaStorageDir.getPath() + File.separator;
        mediaName = mediaName + clientId +"_"+ userId +"_"+ timeStamp;

        // Type 1 is an image, type 2 a video; other types get no extension.
        if (type == 1){
            mediaName = mediaName + ".jpeg";
        } else if(type == 2) {
            mediaName = mediaName + ".mp4";
        }

        return new File(mediaName);
    }

    public  File createMediaFile(int type, String directoryName) {
        // getDir creates the directory when it is absent.
        return createMediaFile(type, context.getDir(directoryName, Context.MODE_PRIVATE));
    }

    /**
     * PNG is lossless, so the quality argument 0 is ignored. The bitmap is compressed into memory
     * before the file is opened; write errors are logged, but a missing cache directory throws
     * RuntimeException.
     */
    public void saveBitmap(Bitmap image, String filename) {
        File file = getCacheDirectory();
        if (file != null) {
            File newImageFile = new File(file, filename);

            // Save the bitmap to cache dir.
            OutputStream outputStream = null;
            try {
                final ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 0, bitmapStream);
                final byte[] bitmapBytes = bitmapStream.toByteArray();

                outputStream = new FileOutputStream(newImageFile);
                outputStream.write(bitmapBytes);
            } catch (IOException ex) {
                Log.w("ExternalStorage", "Error writing " + newImageFile, ex);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        Log.w("ExternalStorage", "Error closing file " + newImageFile, ex);
                    }
                }
            }
        }
        else {
            throw new RuntimeException("Could not resolve cache directory, unable to cache the image.");
        }
    }

    /**
     * Lists the cache directory with a filter on the exact name and returns the first hit; null
     * when there is no directory, the listing fails or nothing matches.
     */
    public File findCachedFile(final String filename) {
        File file = getCacheDirectory();
        if (file != null) {
            String[] fileListing = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.equals(filename);
                }
            });
            if (fileListing != null && fileListing.length > 0) {
                return new File(file, fileListing[0]);
            }
        }

        return null;
    }

    /**
     * Returns null when S3 reports an error or the stream does not decode to a bitmap; an opened
     * stream is closed either way.
     */
    public Bitmap downloadBitmap(String imageKey) {
        Bitmap image = null;
        SdkFilterInputStream s3BucketInputStream = null;
        try {
            // Download image stream from S3 Server.
            s3BucketInputStream = s3Client.getObject("example-private-assets", imageKey).getObjectContent();
            // Convert the stream into a bitmap.
            image = BitmapFactory.decodeStream(s3BucketInputStream);
        }
        catch (AmazonS3Exception ex) {
            Log.d("ImageUtils", "Error trying to retrieve image from S3 bucket: " + ex.getMessage());
        }
        finally {
            try {
                if (s3BucketInputStream != null) {
                    s3BucketInputStream.close();
                }
            } catch (IOException ex) {
                Log.w("ImageUtils", "Error trying to close image stream. ", ex);
            }
        }
        return image;
    }

    /**
     * A cache hit is decoded from disk; a miss downloads, saves under the same key so the next
     * call hits, and returns the downloaded bitmap. saveBitmap's RuntimeException propagates when
     * no cache directory exists.
     */
    public Drawable loadDrawable(String imageKey) {
        File cachedImage = this.findCachedFile(imageKey);
        if (cachedImage != null) {
            return new BitmapDrawable(decodeBitmap(cachedImage));
        }
        else {
            Bitmap bitmap = this.downloadBitmap(imageKey);
            if (bitmap == null)
                return null;

            // Cache the bitmap locally, for the next time we access it.
            this.saveBitmap(bitmap, imageKey);

            return new BitmapDrawable(bitmap);
        }
    }
}
