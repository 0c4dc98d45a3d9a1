package com.vs98.tsapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.AppUtils;
import com.vs98.tsapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads device codes from scanned QR content, and knows the app's media folders and network state.
 */
public class QrCodeParser {
    public enum DataFileType {
        VS98_MEDIA_PICTURE("picture"),
        VS98_MEDIA_VIDEO("video"),
        VS98_MEDIA_VIDEO_PIC("videoPic");

        private final String folder;

        DataFileType(String folder) {
            this.folder = folder;
        }
    }

    private static String mediaRoot;

    /** Sets the media folders' root; null keeps them under external storage, in the app's name. */
    public static void init(Context context, String root) {
        mediaRoot = root != null ? root : Environment.getExternalStorageDirectory().getPath() + File.separator
                + AppUtils.getAppName(context) + File.separator;
    }

    /** The folder of the media type, ending in a separator. */
    public static String getMediaPath(DataFileType type) {
        if (mediaRoot == null) {
            init(com.vs98.tsapp.others.MyAppLication.getAppContext(), null);
        }
        return mediaRoot + type.folder + File.separator;
    }

    /** Makes the folder if it is missing; false when it can't be had. */
    public static boolean check(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /**
     * The device ids in scanned content: the words of a plain id list. Content holding ':' is a
     * Wi-Fi code ("ssid:pwd:7:"), not a device code, and gives none.
     */
    public static String[] parseCodes(String content) {
        if (content == null || content.contains(":")) {
            return null;
        }
        List<String> codes = new ArrayList<>();
        for (String code : content.trim().split("[\\s,;]+")) {
            if (!code.isEmpty()) {
                codes.add(code);
            }
        }
        return codes.toArray(new String[0]);
    }

    /**
     * Checks for a newer version on the update server (url; null: the maker's, the only one asked).
     * The maker's server address is not in this app, so no server can be reached: it says so.
     */
    public static void checkUpdate(Context context, String url) {
        ToastUtils.showShortToast(R.string.update_server_unreachable);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
