package com.dalnovia.comicnews.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnovia.comicnews.model.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Story images are kept in one folder of the app's private storage, each file named by the
 * story's image name.
 */
public class ImageUtility {

    private static final int TIMEOUT = 6000;

    private static File getImageFile(Context context, String imageName) {
        return new File(new File(context.getFilesDir(), "images"), imageName);
    }

    public static boolean checkImageCached(Context context, String imageName) {
        return getImageFile(context, imageName).isFile();
    }

    public static void deleteAllImages(Context context) {
        File[] images = new File(context.getFilesDir(), "images").listFiles();
        if (images != null) {
            for (File image : images) {
                image.delete();
            }
        }
    }

    /**
     * Returns the kept image, or downloads imageLink, keeps it under imageName and returns it.
     * Null when the download fails or the data is no image.
     */
    public static Bitmap fetchImage(Context context, String imageLink, String imageName) {
        File imageFile = getImageFile(context, imageName);
        if (imageFile.isFile()) {
            return BitmapFactory.decodeFile(imageFile.getPath());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageLink).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, read);
            }
            byte[] bytes = data.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                imageFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(imageFile);
                out.write(bytes);
                out.close();
            }
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** True when image download is on and, with Wi-Fi only set, the active network is Wi-Fi. */
    public static boolean isDownloadImageValid(Context context, Settings settings) {
        if (!settings.isDownloadImages()) {
            return false;
        }
        if (!settings.isDownloadImagesOnWifi()) {
            return true;
        }
        NetworkInfo networkInfo = NetworkUtility.getActiveNetwork(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
