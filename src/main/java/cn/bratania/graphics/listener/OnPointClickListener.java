package cn.bratania.graphics.listener;

/**
 * @Description: 曲线视图点击，定位显示当前点的坐标信息
 */
public interface OnPointClickListener {
    // 点击某个点回调的函数，可以自定义接口回到到主页面更新数据
    public void onClick(int position, long time);

}
