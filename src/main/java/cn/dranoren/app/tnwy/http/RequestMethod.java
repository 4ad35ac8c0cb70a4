/*
 * Builds one request for each server call the app makes and hands it to RequestManager, tagged
 * with an HttpStaticApi constant so that the listener can tell which call a reply belongs to. Most
 * methods fill an HttpUrlConfig URL template through formatUrl and send a GET. A few put named
 * fields into a HashMap and send a POST, and those values are not encoded here. Methods taking a
 * BaseActivity pass that activity as both the Context and the listener, so the reply goes back to
 * the calling screen. The Context plus RequestListener variants let the caller pick the callback,
 * and the class keeps no state between calls.
 */
package cn.dranoren.app.tnwy.http;

import android.content.Context;

import cn.dranoren.app.tnwy.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求方法类
 */
public class RequestMethod {

    /**
     * Walks the varargs array and replaces each String element in place with its UTF-8 URL-encoded
     * form, then substitutes all arguments into the template with String.format. Non-String values
     * such as int ids and pages are left as they are. For example, a name of "a b&c" is sent as
     * "a+b%26c", so the space and ampersand stay inside one query value. A null element fails the
     * instanceof test, so it is not encoded, and String.format prints it as "null" for a %s slot.
     * The array is the fresh one the compiler builds for each call, so the caller's own variables
     * are untouched.
     */
    private static String formatUrl(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            // Only String arguments are encoded. Numbers contain no characters that need escaping,
            // so they can be formatted directly.
            if (args[i] instanceof String) {
                try {
                    // Java platforms are required to support UTF-8, so the checked exception below
                    // is not expected in practice. It is wrapped as an unchecked exception so that
                    // none of the request methods has to declare it.
                    args[i] = URLEncoder.encode((String) args[i], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The arguments fill the template's format specifiers in the order given, unless the
        // template uses explicit indexes. A missing argument or a String given to a numeric
        // specifier makes String.format throw, and extra arguments are ignored. Every caller below
        // therefore has to pass values in the template's order, not in its own parameter order.
        return String.format(format, args);
    }

    /**
     * 用户登录
     */
    public static void login(BaseActivity activity, String name, String password) {
        // Name and password are both encoded before they go into the query string, so characters
        // such as & or = in a password cannot split it into extra parameters.
        String url = formatUrl(HttpUrlConfig.LOGIN, name, password);
        // The activity is passed twice, first as the Context and then as the RequestListener that
        // receives the reply tagged HTTP_LOGIN.
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_LOGIN);
    }

    /**
     * 获取验证码
     */
    public static void getCode(BaseActivity activity, String mobile) {
        // Besides the mobile number, the fixed values 1 and an empty string are formatted into the
        // template. The empty string encodes to nothing, so its slot in the URL stays blank.
        String url = formatUrl(HttpUrlConfig.GETCODE, mobile, 1, "");
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_GETCODE);
    }

    /**
     * 忘记密码时获取验证码
     */
    public static void getCodeForgetPwd(BaseActivity activity, String user_phone) {
        String url = formatUrl(HttpUrlConfig.GETCODES_FORGETPWD, user_phone);
        // Uses the same HTTP_GETCODE tag as getCode, so the listener handles this reply the same
        // way and cannot tell the two requests apart by tag.
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_GETCODE);
    }

    /**
     * 用户注册
     */
    public static void regist(BaseActivity activity, String name, String pwd, String repwd, String code) {
        // Four values are substituted in this order: name, pwd, repwd, code. Every one of them is
        // a String and gets URL-encoded.
        String url = formatUrl(HttpUrlConfig.REGIST, name, pwd, repwd, code);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_REGIST);
    }

    /**
     * 用户注册(完善用户信息)
     */
    public static void registAll(BaseActivity activity, Map<String, String> map) {
        // The caller builds the form map, and it is posted unchanged. No encoding or null check
        // happens at this point.
        RequestManager.requestPost(activity, HttpUrlConfig.REGISTAll, map, activity, HttpStaticApi.HTTP_REGISTALL);
    }


    /**
     * 查询用户所属项目
     */
    public static void community(BaseActivity activity) {
        // This template takes no arguments, so it is used as the URL directly without going
        // through formatUrl.
        RequestManager.requestGet(activity, HttpUrlConfig.COMMUNITY, activity, HttpStaticApi.HTTP_COMMUNITY);
    }

    /**
     * 忘记密码
     */
    public static void findPassword(BaseActivity activity, String phone, String code, String pwd) {
        // The template is filled in a different order from the parameter list: the new password
        // twice, then the phone, then the code. Anyone reordering the parameters must keep this
        // argument order.
        String url = formatUrl(HttpUrlConfig.FINDPASSWORD, pwd, pwd, phone, code);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_FINDPASSWORD);
    }

    /**
     * 首页轮播图片
     */
    public static void index_photo(Context context, RequestListener listener, String uid, String token) {
        // The caller supplies the listener, so the reply can go to an object other than an
        // activity.
        String url = formatUrl(HttpUrlConfig.INDEXPHOTO, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_INDEXPHOTO);
    }

    /**
     * 小区内通告公告列表
     */
    public static void NoticeAnnouncement(BaseActivity activity, String uid, String token, String community, int page) {
        // The page number is an int and is formatted without encoding. The community value is
        // encoded like the uid and token.
        String url = formatUrl(HttpUrlConfig.NoticeAnnouncement, uid, token, community, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_NoticeAnnouncement);
    }

    /**
     * 小区生活资讯列表
     */
    public static void CellInformation(BaseActivity activity, String uid, String token, String community, int page) {
        String url = formatUrl(HttpUrlConfig.CELLINFORMATION, uid, token, community, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_CELLINFORMATION);
    }

    /**
     * 精品团购列表
     */
    public static void BoutiqueBuy(Context context, RequestListener listener, String uid, String token, String community, int parentId, int page) {
        // parentId is passed before community here, which is the reverse of their order in the
        // method signature. The argument order follows the template.
        String url = formatUrl(HttpUrlConfig.BOUTIQUEBUY, uid, token, parentId, community, page);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_BOUTIQUEBUY);
    }


    /**
     * 团购详情
     */
    public static void GoodsDetail(BaseActivity activity, String uid, String token, int id) {
        // The id is an int, so the template slot for it can take either %d or %s.
        String url = formatUrl(HttpUrlConfig.GOODSDETAIL, uid, token, id);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_GOODSDETAIL);
    }

    /**
     * 精品团购下单接口
     */
    public static void GoodsOrder(BaseActivity activity, String uid, String token, int gid, int quantity, int bid) {
        // Three int values follow uid and token in the order gid, quantity, bid, and none of them
        // is encoded.
        String url = formatUrl(HttpUrlConfig.GOODSORDER, uid, token, gid, quantity, bid);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_GOODSORDER);
    }

    /**
     * 支付接口
     */
    public static void PayedOrder(BaseActivity activity, String uid, String token, String order) {
        // The order string is URL-encoded, so order numbers containing reserved characters still
        // reach the server as one value.
        String url = formatUrl(HttpUrlConfig.PAYEDORDER, uid, token, order);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_PAYEDORDER);
    }

    /**
     * 取消下单接口
     */
    public static void RevokeOrder(BaseActivity activity, String uid, String token, String order) {
        String url = formatUrl(HttpUrlConfig.REVOKEORDER, uid, token, order);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_REVOKEORDER);
    }


    /**
     * 查找团购
     */
    public static void Search(BaseActivity activity, String uid, String token, String name, String community, int page) {
        // name is free text typed for the search, so the encoding in formatUrl is what keeps
        // spaces and symbols from breaking the query.
        String url = formatUrl(HttpUrlConfig.SEARCH, uid, token, name, community, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_SEARCH);
    }

    /**
     * 小区周边列表
     */
    public static void CommunityPerichery(BaseActivity activity, String uid, String token, String community, int parentid, int page) {
        // parentid and page are ints, and community, an encoded String, comes before them.
        String url = formatUrl(HttpUrlConfig.COMMUNITYPERIPHERY, uid, token, community, parentid, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_COMMUNITYPERIPHERY);
    }

    /**
     * 小区周边详情
     */
    public static void CommunityDetail(BaseActivity activity, String uid, String token, int cid) {
        // Only the int id changes between calls, so the URL differs only in its last filled value.
        String url = formatUrl(HttpUrlConfig.COMMUNITYDETAIL, uid, token, cid);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_COMMUNITYDETAIL);
    }

    /**
     * 小区淘宝超市列表
     */
    public static void CommunityTaoBao(BaseActivity activity, String uid, String token, String community, int page) {
        String url = formatUrl(HttpUrlConfig.COMMUNITYTAOBAO, uid, token, community, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_COMMUNITYTAOBAO);
    }


    /**
     * 小区淘宝超市详情
     */
    public static void CommunityTaoBaoDetail(BaseActivity activity, String uid, String token, int tid) {
        // The same pattern as the other detail calls: uid and token are encoded, and the int id is
        // formatted as is.
        String url = formatUrl(HttpUrlConfig.TAOBAODETAIL, uid, token, tid);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_TAOBAODETAIL);
    }

    /**
     * 包裹提醒列表
     */
    public static void RemindParcel(BaseActivity activity, String uid, String token, int page) {
        // This overload sends its reply to the calling activity.
        String url = formatUrl(HttpUrlConfig.REMINDPARCEL, uid, token, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_REMINDPARCEL);
    }

    /**
     * 包裹提醒列表(指定回调)
     */
    public static void RemindParcel(Context context, RequestListener listener, String uid, String token, int page) {
        // Builds the same URL and uses the same tag as the activity overload, but sends the reply
        // to the given listener.
        String url = formatUrl(HttpUrlConfig.REMINDPARCEL, uid, token, page);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_REMINDPARCEL);
    }


    /**
     * 消息列表
     */
    public static void MessageRecord(BaseActivity activity, String uid, String token, int page) {
        // The template gets uid, token and an int page, and the reply is tagged HTTP_MESSAGE.
        String url = formatUrl(HttpUrlConfig.MESSAGE, uid, token, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_MESSAGE);
    }

    /**
     * 我的报修 保修记录
     */
    public static void MyRepair(Context context, RequestListener listener, String uid, String token, int type, int page) {
        // type and page are both ints and are passed in that order after uid and token.
        String url = formatUrl(HttpUrlConfig.MYREPAIR, uid, token, type, page);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_MYREPAIR);
    }

    /**
     * 个人中心
     */
    public static void MyCenter(Context context, RequestListener listener, String uid, String token) {
        String url = formatUrl(HttpUrlConfig.MYCENTER, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_MYCENTER);
    }


    /**
     * 水费
     */
    public static void Water(Context context, RequestListener listener, String uid, String token, String type) {
        // type is a String here, so unlike the int type arguments elsewhere it is URL-encoded.
        String url = formatUrl(HttpUrlConfig.PROPERTY_WATER, uid, token, type);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_WATER);
    }

    /**
     * 电费
     */
    public static void Electricity(Context context, RequestListener listener, String uid, String token) {
        String url = formatUrl(HttpUrlConfig.PROPERTY_ELECTRICITY, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_ELECTRICITY);
    }

    /**
     * 物业费余额
     */
    public static void propertyIndex(Context context, RequestListener listener, String uid, String token) {
        // The template needs only the session values uid and token.
        String url = formatUrl(HttpUrlConfig.PROPERTY_INDEX, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_INDEX);
    }

    /**
     * 历史缴费记录
     */
    public static void historyPay(Context context, RequestListener listener, String uid, String token, String type) {
        // type is again a String and gets encoded, and the reply carries the
        // HTTP_PROPERTY_HISTORYPAY tag.
        String url = formatUrl(HttpUrlConfig.PROPERTY_HISTORYPAY, uid, token, type);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_HISTORYPAY);
    }

    /**
     * 租金
     */
    public static void propertyRent(Context context, RequestListener listener, String uid, String token) {
        String url = formatUrl(HttpUrlConfig.PROPERTY_RENT, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_RENT);
    }

    /**
     * 停车费
     */
    public static void propertyParking(Context context, RequestListener listener, String uid, String token) {
        String url = formatUrl(HttpUrlConfig.PROPERTY_PARKING, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_PARKING);
    }

    /**
     * 月缴费账单
     */
    public static void propertyMonthlist(Context context, RequestListener listener, String uid, String token, String month) {
        // month is passed as a String exactly as the caller formatted it, apart from URL encoding.
        String url = formatUrl(HttpUrlConfig.PROPERTY_MONTHLIST, uid, token, month);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_MONTHLIST);
    }


    /**
     * 物业费详情
     */
    public static void propertyList(Context context, RequestListener listener, String uid, String token, String
            type, String month) {
        // This call is a POST, so the template is used directly as the URL and the four values
        // travel as form fields.
        String url = HttpUrlConfig.PROPERTY_PROPERTYLIST;
        Map<String, String> map = new HashMap<String, String>();
        // The map keys are the form field names. A HashMap keeps no key order, and a null argument
        // is stored as a null value, not skipped.
        map.put("uid", uid);
        map.put("token", token);
        map.put("type", type);
        map.put("month", month);
        RequestManager.requestPost(context, url, map, listener, HttpStaticApi.HTTP_PROPERTY_PROPERTYLIST);
    }

    /**
     * 垃圾费用
     */
    public static void propertyRubbish(Context context, RequestListener listener, String uid, String token) {
        // The same two-value GET as the other property queries, tagged HTTP_PROPERTY_RUBBISH.
        String url = formatUrl(HttpUrlConfig.PROPERTY_RUBBISH, uid, token);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_RUBBISH);
    }

    /**
     * 故障报修
     */
    public static void propertyRepair(Context context, RequestListener listener, String uid, String token,
                                      String type, String content, String pid, String address) {
        // The repair report is posted as a form because content and address are free text. These
        // values are not run through formatUrl.
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("type", type);
        map.put("content", content);
        map.put("pid", pid);
        map.put("address", address);
        RequestManager.requestPost(context, HttpUrlConfig.PROPERTY_REPAIR, map, listener, HttpStaticApi.HTTP_PROPERTY_REPAIR);
    }

    /**
     * 故障报修_获取图片url
     */
    public static void propertyProreportpic(Context context, RequestListener listener, int pic) {
        // Formats the template directly, without formatUrl. With a single int argument the result
        // would be the same, since ints are never encoded.
        String url = String.format(HttpUrlConfig.PROPERTY_PROREPORTPIC, pic);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_PROPERTY_PROREPORTPIC);
    }


    /**
     * 报修详情
     */
    public static void MyRepairDetail(BaseActivity activity, String uid, String token, int rid) {
        // The int rid is formatted as is after the encoded uid and token.
        String url = formatUrl(HttpUrlConfig.MYREPAIRDETAIL, uid, token, rid);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_MYREPAIRDETAIL);
    }

    /**
     * 物业报修详情评价
     */
    public static void MyRepairDetailComment(BaseActivity activity, String uid, String token, String describe, int id_pv) {
        // describe is free text and is encoded before it goes into the query string, while id_pv
        // is formatted as is.
        String url = formatUrl(HttpUrlConfig.MYREPAIRDETAILCOMMENT, uid, token, describe, id_pv);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_MYREPAIRDETAILCOMMENT);
    }

    /**
     * 修改头像接口
     */
    public static void UpdatePhoto(BaseActivity activity, Map<String, String> map) {
        // The caller's map is posted unchanged to the photo-update URL, and the reply returns to
        // the activity.
        RequestManager.requestPost(activity, HttpUrlConfig.UPDATEPHOTO, map, activity, HttpStaticApi.HTTP_UPDATEPHOTO);
    }

    /**
     * 个人信息维修记录
     */
    public static void RepairRecord(BaseActivity activity, String uid, String token, int page) {
        // A paged GET with the page as an int, tagged HTTP_REPAIRRECORD.
        String url = formatUrl(HttpUrlConfig.REPAIRRECORD, uid, token, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_REPAIRRECORD);
    }

    /**
     * 个人中心 -- 我的订单
     */
    public static void MyOrder(BaseActivity activity, String uid, String token, int page) {
        // The page number selects which slice of the order list the server returns, and it is
        // formatted as is.
        String url = formatUrl(HttpUrlConfig.MYORDER, uid, token, page);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_MYORDER);
    }

    /**
     * 我的 --- 订单详情
     */
    public static void MyOrderDetail(BaseActivity activity, String uid, String token, int oid) {
        // oid is an int, so only uid and token are encoded.
        String url = formatUrl(HttpUrlConfig.MYORDERDETAIL, uid, token, oid);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_MYORDERDETAIL);
    }


    /**
     * 修改密码
     */
    public static void UpdatePassword(BaseActivity activity, String uid, String token, String old, String news) {
        // The new password is passed twice, filling two consecutive slots after the old password.
        // The template must therefore have five specifiers.
        String url = formatUrl(HttpUrlConfig.UPDATEPASSWORD, uid, token, old, news, news);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_UPDATEPASSWORD);
    }


    /**
     * 物业支付接口
     */
    public static void propertyPay(BaseActivity activity, String uid, String token, String month, String year, String proeterycost, String out_trade_no) {
        // year is passed before month, the reverse of their order in the signature. The remaining
        // values follow in signature order.
        String url = formatUrl(HttpUrlConfig.PROPERTYPAY, uid, token, year, month, proeterycost, out_trade_no);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_PROPERTYPAY);
    }

    /**
     * 垃圾费支付接口
     */
    public static void rubbishAdd(BaseActivity activity, String uid, String token, String rubbish_money, String rubbish_pay, String out_trade_no) {
        // All three payment values are Strings, so amounts and the trade number are encoded as
        // text.
        String url = formatUrl(HttpUrlConfig.RUBBISHADD, uid, token, rubbish_money, rubbish_pay, out_trade_no);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_RUBBISHADD);
    }


    /**
     * 停车费支付接口
     */
    public static void parkingAdd(BaseActivity activity, String uid, String token, String park_money, String park_pay, String out_trade_no) {
        // The same layout as rubbishAdd: a money value, a pay value and the trade number, in that
        // order.
        String url = formatUrl(HttpUrlConfig.PARKINGADD, uid, token, park_money, park_pay, out_trade_no);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_PARKINGADD);
    }


    /**
     * 租金支付接口
     */
    public static void rentAdd(BaseActivity activity, String uid, String token, String rental_money, String rental_pay, String out_trade_no) {
        // The order matches the signature: rental_money, rental_pay, out_trade_no.
        String url = formatUrl(HttpUrlConfig.RENTADD, uid, token, rental_money, rental_pay, out_trade_no);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_RENTADD);
    }

    /**
     * 添加水费接口
     */
    public static void waterAdd(Context context, RequestListener listener, String uid, String token, String waterRmb,
                                String waterBalance, String ms, String out_trade_no) {
        // ms is passed before waterBalance, which is not the signature order. Callers should check
        // the template before changing either parameter.
        String url = formatUrl(HttpUrlConfig.WATERADD, uid, token, waterRmb, ms, waterBalance, out_trade_no);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_WATERADD);
    }

    /**
     * 添加电费接口
     */
    public static void electricityAdd(Context context, RequestListener listener, String uid, String token,
                                      String dem_money, String dem_pay, String out_trade) {
        // Arguments follow the signature order, and the reply goes to the supplied listener.
        String url = formatUrl(HttpUrlConfig.ELECTRICITYADD, uid, token, dem_money, dem_pay, out_trade);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_ELECTRICITYADD);
    }


    /**
     * 意见反馈
     */
    public static void IdeaBack(BaseActivity activity, String uid, String token, String content) {
        // The feedback content is free text and is URL-encoded into the query string.
        String url = formatUrl(HttpUrlConfig.IDEABACK, uid, token, content);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_IDEABACK);
    }

    /**
     * 检查更新
     */
    public static void UpdateCheck(BaseActivity activity, String version) {
        // Only the version string is sent. No uid or token is included.
        String url = formatUrl(HttpUrlConfig.UPDATECHECK, version);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_UPDATECHECK);
    }


    /**
     * 关于我们
     */
    public static void AboutUs(BaseActivity activity, String uid, String token) {
        // Needs only uid and token, and the reply returns to the activity.
        String url = formatUrl(HttpUrlConfig.ABOUT, uid, token);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_ABOUT);
    }

    /**
     * 小区信息
     */
    public static void information(Context context, RequestListener listener, String uid, String token, String
            community) {
        // community is the only value besides the session pair, and it is encoded.
        String url = formatUrl(HttpUrlConfig.INFORMATION, uid, token, community);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_INFORMATION);
    }

    /**
     * 首页广告信息
     */
    public static void homepagead(Context context, RequestListener listener, String uid, String token, String
            user_community) {
        // user_community fills the third slot, just as community does in information.
        String url = formatUrl(HttpUrlConfig.HOMEPAGEAD, uid, token, user_community);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_HOMEPAGEAD);
    }

    /**
     * 删除包裹提醒
     */
    public static void delpackage(Context context, RequestListener listener, String uid, String token,
                                  String package_id) {
        // package_id is passed as a String and encoded.
        String url = formatUrl(HttpUrlConfig.DELPACKAGE, uid, token, package_id);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_DELPACKAGE);
    }

    /**
     * 消息列表
     */
    public static void messagelist(Context context, RequestListener listener, String uid, String token, String
            community, int page) {
        // The int page follows the encoded community value.
        String url = formatUrl(HttpUrlConfig.MESSAGELIST, uid, token, community, page);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_MESSAGELIST);
    }

    /**
     * 社区讨论列表
     */
    public static void discusslist(Context context, RequestListener listener, String uid, String token, String
            community, int type, int page) {
        // page is passed before type here, although the signature lists type first.
        String url = formatUrl(HttpUrlConfig.DISCUSSLIST, uid, token, community, page, type);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_DISCUSSLIST);
    }

    /**
     * 删除文章
     */
    public static void deletartical(Context context, RequestListener listener, String uid, String token, String id) {
        // The article id arrives as a String, so it is URL-encoded like the other text values.
        String url = formatUrl(HttpUrlConfig.DELETARTICAL, uid, token, id);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_DELETARTICAL);
    }

    /**
     * 文章详情
     */
    public static void articledetail(Context context, RequestListener listener, String uid, String token, String
            discuss_id) {
        // discuss_id identifies the article. It is a String and is encoded.
        String url = formatUrl(HttpUrlConfig.ARTICLEDETAIL, uid, token, discuss_id);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_ARTICLEDETAIL);
    }

    /**
     * 评论添加
     */
    public static void comment(Context context, RequestListener listener, String uid, String token, String
            discuss_id, String content) {
        // The comment content is user text and goes into a GET query after encoding. It is not
        // sent as a form body.
        String url = formatUrl(HttpUrlConfig.COMMENT, uid, token, discuss_id, content);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_COMMENT);
    }

    /**
     * 我的参与
     */
    public static void myjoin(Context context, RequestListener listener, String uid, String token, int
            page) {
        // A paged GET that needs only uid, token and page.
        String url = formatUrl(HttpUrlConfig.MYJOIN, uid, token, page);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_MYJOIN);
    }

    /**
     * 发布讨论
     */
    public static void adddiscuss(Context context, RequestListener listener, String uid, String token, String title,
                                  String content, String pircures, String community) {
        // Discussion posts are sent as form fields so that the title, content and pictures do not
        // pass through the URL template.
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("community", community);
        map.put("title", title);
        map.put("content", content);
        // The form key is "pictures", whatever the parameter is called, and the server reads the
        // value under that key.
        map.put("pictures", pircures);
        RequestManager.requestPost(context, HttpUrlConfig.ADDDISCUSS, map, listener, HttpStaticApi.HTTP_ADDDISCUSS);
    }

    /**
     * 商品列表
     */
    public static void goodslist(Context context, RequestListener listener, String uid, String token, String
            community) {
        // The template is filled with uid, token and the encoded community.
        String url = formatUrl(HttpUrlConfig.GOODSLIST, uid, token, community);
        RequestManager.requestGet(context, url, listener, HttpStaticApi.HTTP_GOODSLIST);
    }

    /**
     * 确认订单
     */
    public static void confirmOrder(Context context,RequestListener listener,String uid,String token,String orderid){
        // orderid is a String and gets encoded before it is substituted.
        String url=formatUrl(HttpUrlConfig.CONFIRMORDER,uid,token,orderid);
        RequestManager.requestGet(context,url,listener,HttpStaticApi.HTTP_CONFIRMORDER);
    }
    /**
     * 团购最新动态
     */
    public static void news(BaseActivity activity, String groupbuying_id) {
        // Only the group-buying id is formatted in. The session values uid and token are not sent.
        String url = formatUrl(HttpUrlConfig.NEWS, groupbuying_id);
        RequestManager.requestGet(activity, url, activity, HttpStaticApi.HTTP_NEWS);
    }

    /**
     * 加入团购
     */
    public static void jia(BaseActivity activity, String uid, String token, String groupbuying_id, String num) {
        // Joining a group buy is posted as a form. num is already a String, so it is sent exactly
        // as the caller formatted it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupbuying_id", groupbuying_id);
        map.put("num", num);
        RequestManager.requestPost(activity, HttpUrlConfig.JIA, map, activity, HttpStaticApi.HTTP_JIA);
    }

}
