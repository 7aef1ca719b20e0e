package cn.bratania.sports.plank;

import android.util.Log;

public class Global {

    /**
     * The account server: user registration, its session cookie and current_user.
     */
    public static final String HOST = "https://api.sports-app.example";

    /**
     * The prize server. The system property "prize.host" (host:port) points it elsewhere (tests
     * and the start point it at this machine).
     */
    public static final String PRIZE_HOST = "http://" + System.getProperty("prize.host", "203.0.113.10:8002");

    public static void errorLog(Exception e) {
        Log.e("Global", "error", e);
    }
}
