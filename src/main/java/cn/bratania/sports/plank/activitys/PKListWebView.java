package cn.bratania.sports.plank.activitys;

/**
 * The friend PK page of the forum, opened with the bound WeChat uid in its url; the same screen as
 * LocalWebView, without share extras.
 */
public class PKListWebView extends LocalWebView {
}
