package cn.bratania.sports.plank.utils;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

/**
 * Hands a message code to every registered handler. Codes: 0 BBS changed, 1 comment sent,
 * 3 records changed, 4 record removed, 5 share closed, 6 open the challenge tab, 7 plan changed.
 */
public class UIEvent {

    private static UIEvent single;
    private List<Handler> mHandlers = new LinkedList<Handler>();

    public static synchronized UIEvent getInstance() {
        if (single == null) {
            single = new UIEvent();
        }
        return single;
    }

    public synchronized void register(Handler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void remove(Handler handler) {
        mHandlers.remove(handler);
    }

    public synchronized void notifications(int what) {
        for (Handler handler : mHandlers) {
            handler.sendEmptyMessage(what);
        }
    }
}
