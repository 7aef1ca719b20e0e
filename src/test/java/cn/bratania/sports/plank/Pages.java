package cn.bratania.sports.plank;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: loads a page or reply from the backend stand-in, e.g. a page that the app opens in a web screen, as the WebView would. */
public final class Pages {

    private Pages() {
    }

    public static String load(String url) throws Exception {
        backend.Backend.start();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String title(String url) throws Exception {
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(load(url));
        return m.find() ? m.group(1) : null;
    }
}
