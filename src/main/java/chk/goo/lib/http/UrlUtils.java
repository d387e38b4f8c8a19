/*
 * URL string helpers: taking a file name from a path, and form-encoding text as UTF-8.
 */
package chk.goo.lib.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import chk.goo.lib.log.LogUtils;

public class UrlUtils {

    public static String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            String[] seg = url.split("/");
            String name = seg[seg.length - 1];
            if (name.contains(".")) {
                return name;
            }
        }
        return "";
    }

    public static String encode(String url, boolean trim) {
        String text = url;
        if (text == null) {
            text = "";
        } else if (trim) {
            text = text.trim();
        }
        try {
            // Form encoding turns a space into '+'. On failure the text is returned unencoded.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.warn(e);
            return text;
        }
    }

}
