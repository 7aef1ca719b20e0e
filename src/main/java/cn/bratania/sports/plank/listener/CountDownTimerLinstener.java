/*
 * Callbacks of a countdown: start, each tick, finish, cancel, and an error text.
 */
package cn.bratania.sports.plank.listener;

public interface CountDownTimerLinstener {

    void start(long time);

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();

    void error(String tip);
}
