/*
 * Async task callback: a typed success value, or an error object.
 */
package cn.bratania.sports.plank.listener;

public interface OnTaskListener<T> {

    void success(T t);

    void error(Object object);
}
