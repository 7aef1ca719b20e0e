/*
 * Told when a rank list load ends, whether it succeeded or failed.
 */
package cn.bratania.sports.plank.listener;

public interface RankLoadingListener {

    void loadingFinished();
}
