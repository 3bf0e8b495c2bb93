/*
 * Server endpoint URLs, each the HTTPS root followed by appapi.php with query parameters c and a
 * choosing the handler. All but one are fixed strings built when the class loads.
 */
package com.ixneria.hapshopping.utils;

public class UrlUtil {
    public static final String ROOT = "www.shop-host.example";
    /**
     * Every endpoint concatenates ROOT_URL, so changing ROOT moves them all; MyWebView repeats the
     * host literal separately in its user agent.
     */
    public static final String ROOT_URL = "https://" + ROOT;
    /**
     * Each URL already ends in a query string, so callers add further parameters with & rather
     * than ?.
     */
    public static final String sendOrder = ROOT_URL + "/appapi.php?c=Deliver&a=new_send_list";//送货订单列表
    public static final String GrabActivity = ROOT_URL + "/appapi.php?c=Deliver&a=new_deliver_list";//待抢订单列表
    public static final String checkLogin = ROOT_URL + "/appapi.php?c=Deliver&a=Login";//检查登录
    public static final String getGoods = ROOT_URL + "/appapi.php?c=Deliver&a=pick";//取货
    public static final String sendGoodsCompleted = ROOT_URL + "/appapi.php?c=Deliver&a=complete";//送货完成
    public static final String getShouYeData = ROOT_URL + "/appapi.php?c=Deliver&a=new_index";//首页数据
    public static final String grabOrder = ROOT_URL + "/appapi.php?c=Deliver&a=grab";//抢单
    public static final String sendIngOrder = ROOT_URL + "/appapi.php?c=Deliver&a=new_my_list";//进行中的订单

    public static final String sendGoods = ROOT_URL + "/appapi.php?c=Deliver&a=send";//送货
    public static final String getWodeData = ROOT_URL + "/appapi.php?c=Deliver&a=new_info";//我的
    public static final String updataLoction = ROOT_URL + "/appapi.php?c=Deliver&a=location";//上传定位

    // 百度坐标转GCJ-02坐标
    public static String locationChange() {
        // Unlike the constants, this builds a new string on each call, though the result never
        // changes.
        return ROOT_URL + "/appapi.php?c=Map&a=baiduToGcj02";

    }

    public static final String deleteOrder = ROOT_URL + "/appapi.php?c=Deliver&a=new_del";//删除订单
    public static final String getCountData = ROOT_URL + "/appapi.php?c=Deliver&a=new_tongji";//统计数据
    public static final String getOrder = ROOT_URL + "/appapi.php?c=Deliver&a=new_pick_list";//取货单
    public static final String OrderInfo = ROOT_URL + "/appapi.php?c=Deliver&a=new_detail";//订单详情
    public static final String GoodsCompleted = ROOT_URL + "/appapi.php?c=Deliver&a=new_finish";//已完成订单
    public static final String getParamar = ROOT_URL + "/appapi.php?c=Deliver&a=config";//获取参数


}
