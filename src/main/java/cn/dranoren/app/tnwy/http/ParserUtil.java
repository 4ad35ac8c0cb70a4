/*
 * Converts JSON response text from the server into android.os.Bundle objects, with one static
 * parser per response shape. Each parser creates a new Bundle, parses the text into a JSONObject
 * and calls isSuccess first. That helper always copies STATE and MESSAGE into the Bundle and
 * returns true only when state equals 1. Only on success does a parser copy its other fields:
 * single values as strings or ints, arrays of objects as an ArrayList of HashMap rows under LIST,
 * and arrays of picture strings as a string list, also under LIST. Any JSONException is printed
 * and swallowed, so the caller gets whatever was stored before the failure, which can be an empty
 * Bundle.
 */
package cn.dranoren.app.tnwy.http;

import android.os.Bundle;

import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no per-call state; each parser works on its own local Bundle,
 * so results from separate calls never share storage. Each key constant below is used both as the
 * JSON name read from the response and as the key written into the Bundle or row map, so a reader
 * of a result looks values up with the same constant that was used to parse them.
 */
public class ParserUtil {

    /**
     * isSuccess reads this with optInt, so a missing state reads as 0 and a numeric string such as
     * "1" is coerced and also counts as success; any value other than 1 takes the failure branch.
     */
    public static String STATE = "state";// 成功时1， 失败时0
    public static String UID = "uid";
    public static String USERNAME = "username";// 获取用户名
    public static String NAME = "name";// 注册姓名
    public static String COMMUNITY = "community"; // 所在小区
    public static String ADDRESSDETAIL = "addressdetail";// 详细地址
    public static String TELEPHONE = "telephone"; // 联系方式
    public static String IMG = "img"; // 头像地址
    /**
     * Copied only by parserLogin, as a string; an absent token becomes an empty string rather than
     * a missing key.
     */
    public static String USERTOKEN = "usertoken"; // 唯一标识符
    public static String MESSAGE = "message"; // 返回提示
    public static String CODE = "code";// 验证码
    /**
     * JSON keys are case-sensitive, so the mixed case of this key must match the response exactly;
     * parserLogin and parserRegistAll both copy it.
     */
    public static String IDCARD = "IDCard";// 身份证号
    public static String RELATION = "relation";// 享誉关系
    /**
     * Used for two different value types: rows of HashMaps from arrays of objects, and, in
     * parserGoodsDetail, parserTaoBaoDetail and parserMyRepairDetail, a string list built from
     * PIC. Which type sits under LIST therefore depends on the parser that produced the Bundle.
     */
    public static String LIST = "list";
    public static String ID = "id";
    public static String CONTENT = "content"; // 通知内容
    public static String TIME = "time";
    /**
     * Read only by parserCellInformation, which keeps it next to TIME; both are copied as text
     * with no conversion between them.
     */
    public static String TIMESTAMP = "timestamp";

    /**
     * Always read with optString, so a numeric price such as 9.9 arrives as the text "9.9" and a
     * caller must parse it; some parsers store it straight in the Bundle, the list parsers in each
     * row.
     */
    public static String PRICE = "price";
    public static String OPRICE = "oprice";
    public static String UNIT = "unit";
    public static String ROLES = "roles";
    public static String HOT = "hot";
    public static String METHOD = "method";
    public static String PLACE = "place";
    public static String AREA = "area";
    public static String SHELFLIFE = "shelflife";
    public static String PTIME = "ptime";
    /**
     * Names a JSON array of picture strings; every parser that reads it stores the resulting list
     * under LIST, never under PIC.
     */
    public static String PIC = "pic";
    public static String MAP = "map";
    public static String WAYS = "ways";
    public static String ADDRESS = "address";

    public static String TITLE = "title";
    public static String ONEWORD = "oneword";
    public static String DETAILS = "details";

    /**
     * Read with optInt by parserIndexPhoto, so a missing count reads as 0.
     */
    public static String PNUM = "pnum"; // 当月物业费未缴笔数
    public static String MNUM = "mnum"; // 当前费用未缴笔数
    /**
     * Distinct from STATE: STATE is the response-level success flag read by isSuccess, while this
     * key is a per-record or per-item field copied as plain text.
     */
    public static String STATUE = "statue";
    /**
     * Copied as a string by the water, repair and history parsers; parserHistoryPay also copies
     * TYPE1 next to it.
     */
    public static String TYPE = "type";

    public static String RID = "rid";
    /**
     * Stored with putInt by parserMyCenter but as a string by parserMyOrder and
     * parserMyOrderDetail, so the value type under this key depends on the parser; Bundle.getInt
     * on a string entry returns 0.
     */
    public static String NUM = "num";

    public static String COMMENT = "comment";
    /**
     * The key has an upper-case letter inside it, and lookups are case-sensitive, so the spelling
     * must match the response exactly.
     */
    public static String ORDERNO = "orderNo";
    /**
     * Read only by the two order parsers; parserGoodsDetail and parserTaoBaoDetail read TELEPHONE
     * instead, even though their local variable is called ctelephone.
     */
    public static String CTELEPHONE = "ctelephone";
    public static String TPRICE = "tprice";
    public static String OID = "oid";
    /**
     * Read as a string by parserHistoryPay, parserPropertyList and parserPropertyRubbish.
     */
    public static final String AMOUNT = "amount";// 停车费
    public static final String PAYMENTAMOUNT = "paymentamount";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    /**
     * Read only by parserHistoryPay, where it is copied into each row beside TYPE.
     */
    public static final String TYPE1 = "type1";

    // 已支付：overduefine＝滞纳金amount＝当前月的物业费‘
    // 未支付：amountpayable＝（滞纳金+物业费+往月物业费）
    public static final String AMOUNTPAYABLE = "amountpayable";// 未支付
    /**
     * Read as a string by parserHistoryPay, parserPropertyRent, parserPropertyParking and
     * parserPropertyList.
     */
    public static final String OVERDUEFINE = "overduefine";// 滞纳金

    // 归属地相关
    public static String COMMUNITY_NAME = "community_name";
    /**
     * The JSON key is "ipugparam"; parserLogin is the only parser that reads it and stores it
     * under the same string.
     */
    public static String IPUGPARAM_NAME = "ipugparam";
    public static String LOGO = "logo";
    /**
     * Read by parserMyCenter with getString rather than optString, so a response without it raises
     * JSONException there instead of yielding an empty string.
     */
    public static String SERVER = "server";

    // 资讯详情
    public static String PID = "pid";

    /**
     * Not related to MESSAGE: parserCellInformation uses it as each row's identifier in place of
     * ID.
     */
    public static String MESSAGE_ID = "message_id";
    public static String PICTURE = "picture";
    public static String INTRODUCE = "introduce";

    // 商品库存
    public static String INVENTORY = "Inventory";
    // 团购商品结束时间
    public static String ENDTIME = "endtime";
    // 上传个人头像返回的id
    public static String PIC_ID = "pic_id";
    
    /**
     * In the response this key holds an array of months per history record; parserHistoryPay joins
     * it into one comma-separated string and stores that string under the same key.
     */
    public static String MONTH1 = "month1";

    /**
     * Records the response-level status in result for both outcomes, so a caller can show MESSAGE
     * even when state is not 1. For example {"state":0,"message":"x"} leaves STATE 0 and MESSAGE
     * "x" in the Bundle and returns false; {"state":1} leaves STATE 1 and MESSAGE "" and returns
     * true.
     */
    private static boolean isSuccess(Bundle result, JSONObject json) {
        boolean isSuccess = false;
        // optInt never throws here: a missing or non-numeric state yields 0, which falls to the
        // failure branch.
        int state = json.optInt(STATE);
        // Stored before the comparison so the Bundle carries the raw value, such as 2 or -1, not
        // only a yes or no.
        result.putInt(ParserUtil.STATE, state);
        if (state == 1)
            isSuccess = true;
        // optString returns an empty string for a missing message, so MESSAGE is always present in
        // result once this helper has run.
        String message = json.optString(ParserUtil.MESSAGE);
        result.putString(ParserUtil.MESSAGE, message);
        return isSuccess;
    }

    /**
     * 基本的Bundle数据
     */
    public static Bundle parserBase(String content) {
        // Used where a response carries nothing but status; the boolean from isSuccess is ignored
        // because no further fields are copied in either case.
        Bundle result = new Bundle();
        try {
            // A payload that is not a JSON object, such as plain text or a top-level array, throws
            // here before isSuccess runs.
            JSONObject json = new JSONObject(content);
            isSuccess(result, json);
        } catch (JSONException e) {
            // Reached only when the text does not parse, so the returned Bundle has no keys at
            // all; getInt(STATE) on it yields 0, the same reading as an explicit failure.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies eleven string fields from the top level of the response, all with optString, so a
     * numeric uid such as 42 is stored as "42" and none of the field reads can throw.
     */
    public static Bundle parserLogin(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            // isSuccess runs before any field is read, so STATE and MESSAGE are set even when
            // state is not 1 and the block below is skipped.
            if (isSuccess(result, json) == true) {
                // On success every field below is stored, using an empty string for a missing one.
                // The single value variable is reused for each field in turn. On failure only STATE
                // and MESSAGE are present.
                String value = json.optString(ParserUtil.UID);
                result.putString(ParserUtil.UID, value);

                value = json.optString(ParserUtil.USERNAME);
                result.putString(ParserUtil.USERNAME, value);

                value = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, value);

                value = json.optString(ParserUtil.COMMUNITY);
                result.putString(ParserUtil.COMMUNITY, value);

                value = json.optString(ParserUtil.ADDRESSDETAIL);
                result.putString(ParserUtil.ADDRESSDETAIL, value);

                value = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, value);

                value = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, value);

                value = json.optString(ParserUtil.USERTOKEN);
                result.putString(ParserUtil.USERTOKEN, value);

                value = json.optString(ParserUtil.IDCARD);
                result.putString(ParserUtil.IDCARD, value);

                value = json.optString(ParserUtil.COMMUNITY_NAME);
                result.putString(ParserUtil.COMMUNITY_NAME, value);

                value = json.optString(ParserUtil.IPUGPARAM_NAME);
                result.putString(ParserUtil.IPUGPARAM_NAME, value);

            }
        } catch (JSONException e) {
            // Because every field read uses optString, the only JSONException here comes from
            // parsing the text, and in that case the Bundle is empty.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores CODE as a string taken with optString, so a numeric code arrives as its decimal text
     * and an absent one as an empty string; on failure only STATE and MESSAGE are present.
     */
    public static Bundle parserGetCode(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String code = json.optString(ParserUtil.CODE);
                result.putString(ParserUtil.CODE, code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies only NAME on success; parserRegistAll copies NAME plus seven more fields.
     */
    public static Bundle parserRegist(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies eight top-level strings on success. It reads RELATION, which parserLogin does not,
     * and skips UID, USERTOKEN, COMMUNITY_NAME and IPUGPARAM_NAME, which parserLogin copies, so
     * the two Bundles do not carry the same keys.
     */
    public static Bundle parserRegistAll(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

                String username = json.optString(ParserUtil.USERNAME);
                result.putString(ParserUtil.USERNAME, username);

                String community = json.optString(ParserUtil.COMMUNITY);
                result.putString(ParserUtil.COMMUNITY, community);

                String telephone = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, telephone);

                String addressdetail = json.optString(ParserUtil.ADDRESSDETAIL);
                result.putString(ParserUtil.ADDRESSDETAIL, addressdetail);

                String imag = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, imag);

                String idcard = json.optString(ParserUtil.IDCARD);
                result.putString(ParserUtil.IDCARD, idcard);

                String releation = json.optString(ParserUtil.RELATION);
                result.putString(ParserUtil.RELATION, releation);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取小区列表
     */
    public static Bundle parserCommunity(String content) {
        // Builds one HashMap row per element of LIST, keeping only NAME and ID from each, both as
        // strings.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                // When LIST is absent no LIST key is written, so getSerializable(LIST) returns
                // null; an empty array instead yields an empty ArrayList, and a caller must handle
                // both.
                if (json.has(ParserUtil.LIST)) {
                    // getJSONArray throws if LIST holds something other than an array; STATE and
                    // MESSAGE are already in result by then, so the caller sees a success state
                    // with no list.
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        // Reassigns json to the current element, which works only because the
                        // top-level object is not read again after the loop. A non-object element
                        // throws, and since the list is stored after the loop, none of the rows
                        // reach result.
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();
                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);
                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);
                        tablelist.add(togglecell);
                    }
                    // ArrayList and HashMap are both Serializable, which lets the row list go into
                    // the Bundle; a reader casts it back to ArrayList<HashMap<String, String>>.
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 找回密码
     */
    public static Bundle parserFindPassword(String content) {
        // Keeps only STATE and MESSAGE, giving the same result as parserBase for any input.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            isSuccess(result, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取首页轮播图列表
     */
    public static Bundle parserIndexPhoto(String content) {
        // Reads a LIST of rows holding IMG and ID, plus two top-level counts that are stored with
        // putInt.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        // Uses a separate item variable instead of reassigning json, so json still
                        // points at the top-level object; the PNUM and MNUM reads after the loop
                        // depend on this and would otherwise read from the last row.
                        JSONObject item = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();
                        String img = item.optString(ParserUtil.IMG);
                        togglecell.put(ParserUtil.IMG, img);
                        String id = item.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);
                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                    // Both counts are read only inside the LIST branch, so a successful response
                    // without LIST stores neither and getInt returns 0 for both; optInt likewise
                    // gives 0 when a count is missing.
                    int pnum = json.optInt(ParserUtil.PNUM);
                    result.putInt(ParserUtil.PNUM, pnum);
                    int mnum = json.optInt(ParserUtil.MNUM);
                    result.putInt(ParserUtil.MNUM, mnum);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 小区通知公告
     */
    public static Bundle parserNoticeAnnouncement(String content) {
        // Each row keeps ID, COMMUNITY, CONTENT, TIME and NAME as strings, in one HashMap per
        // element of LIST.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();
                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String community = json.optString(ParserUtil.COMMUNITY);
                        togglecell.put(ParserUtil.COMMUNITY, community);

                        // The local is named content1 because content is already the parameter
                        // holding the raw response text.
                        String content1 = json.optString(ParserUtil.CONTENT);
                        togglecell.put(ParserUtil.CONTENT, content1);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 小区信息
     */
    public static Bundle parserCellInformation(String content) {
        // Row identifiers come from MESSAGE_ID, not ID, so a reader of these rows must look up
        // MESSAGE_ID to find the record.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String message_id = json.optString(ParserUtil.MESSAGE_ID);
                        togglecell.put(ParserUtil.MESSAGE_ID, message_id);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String title = json.optString(ParserUtil.TITLE);
                        togglecell.put(ParserUtil.TITLE, title);

                        String picture = json.optString(ParserUtil.PICTURE);
                        togglecell.put(ParserUtil.PICTURE, picture);

                        String introduce = json.optString(ParserUtil.INTRODUCE);
                        togglecell.put(ParserUtil.INTRODUCE, introduce);

                        // TIMESTAMP is kept alongside TIME, both as text, with no conversion
                        // between them.
                        String timestamp = json.optString(ParserUtil.TIMESTAMP);
                        togglecell.put(ParserUtil.TIMESTAMP, timestamp);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 特卖精品、团购
     */
    public static Bundle parserBoutiqueBuy(String content) {
        // Each row keeps nine string fields; PRICE and OPRICE are kept side by side, and a number
        // 9.9 in either becomes "9.9".
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String img = json.optString(ParserUtil.IMG);
                        togglecell.put(ParserUtil.IMG, img);

                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);

                        String role = json.optString(ParserUtil.ROLES);
                        togglecell.put(ParserUtil.ROLES, role);

                        String unit = json.optString(ParserUtil.UNIT);
                        togglecell.put(ParserUtil.UNIT, unit);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        String oprice = json.optString(ParserUtil.OPRICE);
                        togglecell.put(ParserUtil.OPRICE, oprice);

                        // HOT is copied as text like every other row field, so a boolean or number
                        // in the response must be interpreted by the caller.
                        String hot = json.optString(ParserUtil.HOT);
                        togglecell.put(ParserUtil.HOT, hot);

                        String endtime = json.optString(ParserUtil.ENDTIME);
                        togglecell.put(ParserUtil.ENDTIME, endtime);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取商品信息
     */
    public static Bundle parserGoodsDetail(String content) {
        // Reads a single item from the top level rather than from a LIST, putting seventeen string
        // fields straight into the Bundle, followed by an optional picture list.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String id = json.optString(ParserUtil.ID);
                result.putString(ParserUtil.ID, id);

                String img = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, img);

                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

                String role = json.optString(ParserUtil.ROLES);
                result.putString(ParserUtil.ROLES, role);

                String price = json.optString(ParserUtil.PRICE);
                result.putString(ParserUtil.PRICE, price);

                String oprice = json.optString(ParserUtil.OPRICE);
                result.putString(ParserUtil.OPRICE, oprice);

                String content1 = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, content1);

                String method = json.optString(ParserUtil.METHOD);
                result.putString(ParserUtil.METHOD, method);

                String shelflife = json.optString(ParserUtil.SHELFLIFE);
                result.putString(ParserUtil.SHELFLIFE, shelflife);

                String place = json.optString(ParserUtil.PLACE);
                result.putString(ParserUtil.PLACE, place);

                String area = json.optString(ParserUtil.AREA);
                result.putString(ParserUtil.AREA, area);

                String unit = json.optString(ParserUtil.UNIT);
                result.putString(ParserUtil.UNIT, unit);

                // Reads TELEPHONE, not CTELEPHONE, so a caller must use TELEPHONE to fetch it from
                // this Bundle.
                String ctelephone = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, ctelephone);

                String time = json.optString(ParserUtil.TIME);
                result.putString(ParserUtil.TIME, time);

                String ptime = json.optString(ParserUtil.PTIME);
                result.putString(ParserUtil.PTIME, ptime);

                String endtime = json.optString(ParserUtil.ENDTIME);
                result.putString(ParserUtil.ENDTIME, endtime);

                // Copied as text, so a stock count of 5 arrives as "5"; a missing count becomes an
                // empty string.
                String Inventory = json.optString(ParserUtil.INVENTORY);
                result.putString(ParserUtil.INVENTORY, Inventory);

                // The PIC array is stored under LIST as a string ArrayList, not under PIC; without
                // PIC no list key is written and getStringArrayList(LIST) returns null.
                if (json.has(ParserUtil.PIC)) {
                    ArrayList<String> tablelist = new ArrayList<String>();
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.PIC);
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        // If getString throws for an element, the putStringArrayList below is
                        // skipped, while every scalar field stored above stays in result.
                        tablelist.add(jsonArray.getString(i));
                    }
                    result.putStringArrayList(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 商品搜索
     */
    public static Bundle parserSearch(String content) {
        // Row layout matches parserBoutiqueBuy except that STATUE takes the place of HOT and
        // ENDTIME.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String img = json.optString(ParserUtil.IMG);
                        togglecell.put(ParserUtil.IMG, img);

                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);

                        String role = json.optString(ParserUtil.ROLES);
                        togglecell.put(ParserUtil.ROLES, role);

                        String unit = json.optString(ParserUtil.UNIT);
                        togglecell.put(ParserUtil.UNIT, unit);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        String oprice = json.optString(ParserUtil.OPRICE);
                        togglecell.put(ParserUtil.OPRICE, oprice);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 小区周边
     */
    public static Bundle parserCommunityPerichery(String content) {
        // Each row keeps only ID, NAME and TELEPHONE; parserCommunityDetail reads NAME, CONTENT,
        // ADDRESS, WAYS and TELEPHONE from a single top-level object instead.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);

                        String telephone = json.optString(ParserUtil.TELEPHONE);
                        togglecell.put(ParserUtil.TELEPHONE, telephone);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 小区周边详情
     */
    public static Bundle parserCommunityDetail(String content) {
        // Reads five strings from the top-level object on success; nothing is taken from LIST.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {

                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

                String content1 = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, content1);

                String address = json.optString(ParserUtil.ADDRESS);
                result.putString(ParserUtil.ADDRESS, address);

                String ways = json.optString(ParserUtil.WAYS);
                result.putString(ParserUtil.WAYS, ways);

                String telephone = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, telephone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 淘宝天下列表
     */
    public static Bundle parserCommunityTaoBao(String content) {
        // Rows keep ID, IMG, TITLE and ONEWORD as strings, one HashMap per element of LIST.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String img = json.optString(ParserUtil.IMG);
                        togglecell.put(ParserUtil.IMG, img);

                        String title = json.optString(ParserUtil.TITLE);
                        togglecell.put(ParserUtil.TITLE, title);

                        String oneword = json.optString(ParserUtil.ONEWORD);
                        togglecell.put(ParserUtil.ONEWORD, oneword);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 淘宝天下详情
     */
    public static Bundle parserTaoBaoDetail(String content) {
        // Follows the same pattern as parserGoodsDetail: top-level strings first, then the
        // optional PIC array copied into a string list stored under LIST.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {

                String title = json.optString(ParserUtil.TITLE);
                result.putString(ParserUtil.TITLE, title);

                String img = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, img);

                String details = json.optString(ParserUtil.DETAILS);
                result.putString(ParserUtil.DETAILS, details);

                String time = json.optString(ParserUtil.TIME);
                result.putString(ParserUtil.TIME, time);

                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

                // Reads TELEPHONE, not CTELEPHONE, despite the local name.
                String ctelephone = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, ctelephone);

                // Without PIC no LIST key is written; the scalar fields above are still present.
                if (json.has(ParserUtil.PIC)) {
                    ArrayList<String> tablelist = new ArrayList<String>();
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.PIC);
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        tablelist.add(jsonArray.getString(i));
                    }
                    result.putStringArrayList(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 物业消息列表
     */
    public static Bundle parserMessage(String content) {
        // Rows keep only CONTENT and TIME; no id is copied into them.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String content1 = json.optString(ParserUtil.CONTENT);
                        togglecell.put(ParserUtil.CONTENT, content1);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 我的物业报修列表
     */
    public static Bundle parserMyRepair(String content) {
        // Rows keep CONTENT, TIME, TYPE, STATUE and RID; parserMyRepairRecord builds rows with
        // exactly the same five keys.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String content1 = json.optString(ParserUtil.CONTENT);
                        togglecell.put(ParserUtil.CONTENT, content1);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String type = json.optString(ParserUtil.TYPE);
                        togglecell.put(ParserUtil.TYPE, type);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String rid = json.optString(ParserUtil.RID);
                        togglecell.put(ParserUtil.RID, rid);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 我的中心列表
     */
    public static Bundle parserMyCenter(String content) {
        // NUM is stored with putInt here, unlike the order parsers, which store NUM as a string.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                int num = json.optInt(ParserUtil.NUM);
                result.putInt(ParserUtil.NUM, num);
                // getString throws JSONException when SERVER is missing; NUM has already been
                // stored by then, so result holds STATE, MESSAGE and NUM but no SERVER.
                String server = json.getString(ParserUtil.SERVER);
                result.putString(ParserUtil.SERVER, server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 单价
     */
    public static Bundle parserElectricity(String content) {
        // Copies PRICE as text on success; parserWater reads the same key and adds TYPE.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String price = json.optString(ParserUtil.PRICE);
                result.putString(ParserUtil.PRICE, price);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 水费电费单价
     */
    public static Bundle parserWater(String content) {
        // Same as parserElectricity plus TYPE, both copied as strings.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String price = json.optString(ParserUtil.PRICE);
                result.putString(ParserUtil.PRICE, price);

                String type = json.optString(ParserUtil.TYPE);
                result.putString(ParserUtil.TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies a single ADDRESS string on success; a missing address becomes an empty string.
     */
    public static Bundle parserPropertyIndex(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String address = json.optString(ParserUtil.ADDRESS);
                result.putString(ParserUtil.ADDRESS, address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 物业历史支付
     */
    public static Bundle parserHistoryPay(String content) {
        // Rows hold ID, TIME, MONTH, YEAR, TYPE, TYPE1, AMOUNT and OVERDUEFINE as strings, plus
        // MONTH1 joined into one string when present.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    // Rows are declared HashMap<String, Object> rather than <String, String>, so a
                    // reader must cast the LIST entry to that type, although every value put into
                    // them here is a String.
                    ArrayList<HashMap<String, Object>> tablelist = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, Object> togglecell = new HashMap<String, Object>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String month = json.optString(ParserUtil.MONTH);
                        togglecell.put(ParserUtil.MONTH, month);

                        String year = json.optString(ParserUtil.YEAR);
                        togglecell.put(ParserUtil.YEAR, year);

                        String type = json.optString(ParserUtil.TYPE);
                        togglecell.put(ParserUtil.TYPE, type);

                        String type1 = json.optString(ParserUtil.TYPE1);
                        togglecell.put(ParserUtil.TYPE1, type1);

                        String amount = json.optString(ParserUtil.AMOUNT);
                        togglecell.put(ParserUtil.AMOUNT, amount);

                        String overduefine = json.optString(ParserUtil.OVERDUEFINE);
                        togglecell.put(ParserUtil.OVERDUEFINE, overduefine);
                        
                        // 月份数组拼成逗号分隔的字符串
                        if (json.has(ParserUtil.MONTH1)) {
                            // getJSONArray throws when MONTH1 is present but not an array; the
                            // exception abandons the whole LIST, not only this row, because the
                            // list is stored after the loop.
                            JSONArray jsonList = json.getJSONArray(ParserUtil.MONTH1);
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < jsonList.length(); j++) {
                                // Every element is followed by a comma, including the last, so a
                                // one-element array ["7"] becomes "7," at this point.
                                sb.append(jsonList.getString(j) + ",");
                            }
                            String months = sb.toString();
                            if (!Utils.isEmpty(months)) {
                                // The loop above appends a comma after every element, so months always
                                // ends in one when the array had any element, and dropping the
                                // last character turns "3,4,5," into "3,4,5". An empty MONTH1
                                // array leaves months as a zero-length string, where substring(0, -1)
                                // would throw StringIndexOutOfBoundsException. The JSONException
                                // handler below does not catch that, so the check above must keep
                                // rejecting the zero-length case.
                                months = months.substring(0, months.length() - 1);
                                // Stored as one String, so the row's MONTH1 value differs in type
                                // from the JSON array it came from; rows whose JSON lacks MONTH1
                                // simply have no such key.
                                togglecell.put(ParserUtil.MONTH1, months);
                            }
                        }

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 物业入内线状态
     */
    public static Bundle parserPropertyRent(String content) {
        // Rows keep eight strings: ID, PRICE, STATUE, MONTH, OVERDUEFINE, PAYMENTAMOUNT, YEAR and
        // AMOUNTPAYABLE.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String month = json.optString(ParserUtil.MONTH);
                        togglecell.put(ParserUtil.MONTH, month);

                        String overduefine = json.optString(ParserUtil.OVERDUEFINE);
                        togglecell.put(ParserUtil.OVERDUEFINE, overduefine);

                        String paymentamount = json.optString(ParserUtil.PAYMENTAMOUNT);
                        togglecell.put(ParserUtil.PAYMENTAMOUNT, paymentamount);

                        String year = json.optString(ParserUtil.YEAR);
                        togglecell.put(ParserUtil.YEAR, year);

                        String amountpayable = json.optString(ParserUtil.AMOUNTPAYABLE);
                        togglecell.put(ParserUtil.AMOUNTPAYABLE, amountpayable);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 车位装状态
     */
    public static Bundle parserPropertyParking(String content) {
        // Builds rows with the same eight keys, in the same order, as parserPropertyRent.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String month = json.optString(ParserUtil.MONTH);
                        togglecell.put(ParserUtil.MONTH, month);

                        String overduefine = json.optString(ParserUtil.OVERDUEFINE);
                        togglecell.put(ParserUtil.OVERDUEFINE, overduefine);

                        String paymentamount = json.optString(ParserUtil.PAYMENTAMOUNT);
                        togglecell.put(ParserUtil.PAYMENTAMOUNT, paymentamount);

                        String year = json.optString(ParserUtil.YEAR);
                        togglecell.put(ParserUtil.YEAR, year);

                        String amountpayable = json.optString(ParserUtil.AMOUNTPAYABLE);
                        togglecell.put(ParserUtil.AMOUNTPAYABLE, amountpayable);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bundle parserPropertyMonthlist(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                // YEAR is read from the top-level object before the loop, because the loop
                // reassigns json to each row; read afterwards it would return the last row's year.
                String year = json.optString(ParserUtil.YEAR);
                result.putString(ParserUtil.YEAR, year);
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String month = json.optString(ParserUtil.MONTH);
                        togglecell.put(ParserUtil.MONTH, month);

                        // Each row also carries its own YEAR, while the Bundle-level YEAR holds
                        // the top-level value read before the loop.
                        String yearlist = json.optString(ParserUtil.YEAR);
                        togglecell.put(ParserUtil.YEAR, yearlist);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 金额
     */
    public static Bundle parserPropertyList(String content) {
        // Four top-level amounts are copied as strings; any missing one becomes an empty string,
        // which a caller parsing it as a number must handle.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String amountpayable = json.optString(ParserUtil.AMOUNTPAYABLE);
                result.putString(ParserUtil.AMOUNTPAYABLE, amountpayable);
                String overduefine = json.optString(ParserUtil.OVERDUEFINE);
                result.putString(ParserUtil.OVERDUEFINE, overduefine);
                String price = json.optString(ParserUtil.PRICE);
                result.putString(ParserUtil.PRICE, price);
                String amount = json.optString(ParserUtil.AMOUNT);
                result.putString(ParserUtil.AMOUNT, amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 垃圾
     */
    public static Bundle parserPropertyRubbish(String content) {
        // Rows keep ID, PRICE, STATUE, MONTH, YEAR and AMOUNT; unlike rent and parking rows there
        // is no OVERDUEFINE, PAYMENTAMOUNT or AMOUNTPAYABLE.
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String id = json.optString(ParserUtil.ID);
                        togglecell.put(ParserUtil.ID, id);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String month = json.optString(ParserUtil.MONTH);
                        togglecell.put(ParserUtil.MONTH, month);

                        String year = json.optString(ParserUtil.YEAR);
                        togglecell.put(ParserUtil.YEAR, year);

                        String amount = json.optString(ParserUtil.AMOUNT);
                        togglecell.put(ParserUtil.AMOUNT, amount);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Seven top-level strings; IMG is a single string here, whereas parserMyRepairDetail reads
     * pictures from the PIC array.
     */
    public static Bundle parserPropertyRepair(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String username = json.optString(ParserUtil.USERNAME);
                result.putString(ParserUtil.USERNAME, username);
                String telephone = json.optString(ParserUtil.TELEPHONE);
                result.putString(ParserUtil.TELEPHONE, telephone);
                String time = json.optString(ParserUtil.TIME);
                result.putString(ParserUtil.TIME, time);
                String content1 = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, content1);
                String img = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, img);
                String type = json.optString(ParserUtil.TYPE);
                result.putString(ParserUtil.TYPE, type);
                String address = json.optString(ParserUtil.ADDRESS);
                result.putString(ParserUtil.ADDRESS, address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bundle parserMyRepairDetail(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                // The value read from CONTENT is stored under CONTENT even though the local is
                // named details; the DETAILS key is not read.
                String details = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, details);
                String time = json.optString(ParserUtil.TIME);
                result.putString(ParserUtil.TIME, time);
                String type = json.optString(ParserUtil.TYPE);
                result.putString(ParserUtil.TYPE, type);
                String statue = json.optString(ParserUtil.STATUE);
                result.putString(ParserUtil.STATUE, statue);
                String comment = json.optString(ParserUtil.COMMENT);
                result.putString(ParserUtil.COMMENT, comment);
                // Pictures go into a string list under LIST only when PIC is present; without it
                // the other fields are still returned.
                if (json.has(ParserUtil.PIC)) {
                    ArrayList<String> tablelist = new ArrayList<String>();
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.PIC);
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        tablelist.add(jsonArray.getString(i));
                    }
                    result.putStringArrayList(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bundle parserUpdatePhoto(String content) {
        Bundle result = new Bundle();
        try {
            // A null response is replaced by "{}", which parses to an object without state;
            // isSuccess then stores STATE 0 and MESSAGE "" and returns false, so the caller gets a
            // failure Bundle rather than an empty one.
            JSONObject json = new JSONObject(content == null ? "{}" : content);
            if (isSuccess(result, json) == true) {
                String img = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, img);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same row keys as parserMyRepair: CONTENT, TIME, TYPE, STATUE and RID.
     */
    public static Bundle parserMyRepairRecord(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String content1 = json.optString(ParserUtil.CONTENT);
                        togglecell.put(ParserUtil.CONTENT, content1);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String type = json.optString(ParserUtil.TYPE);
                        togglecell.put(ParserUtil.TYPE, type);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        String rid = json.optString(ParserUtil.RID);
                        togglecell.put(ParserUtil.RID, rid);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rows keep eleven strings per element of LIST, including ORDERNO, NUM, PRICE and CTELEPHONE.
     */
    public static Bundle parserMyOrder(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                if (json.has(ParserUtil.LIST)) {
                    JSONArray jsonArray = json.getJSONArray(ParserUtil.LIST);
                    ArrayList<HashMap<String, String>> tablelist = new ArrayList<HashMap<String, String>>();

                    for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                        json = jsonArray.getJSONObject(i);
                        HashMap<String, String> togglecell = new HashMap<String, String>();

                        String oid = json.optString(ParserUtil.OID);
                        togglecell.put(ParserUtil.OID, oid);

                        String orderno = json.optString(ParserUtil.ORDERNO);
                        togglecell.put(ParserUtil.ORDERNO, orderno);

                        String time = json.optString(ParserUtil.TIME);
                        togglecell.put(ParserUtil.TIME, time);

                        String img = json.optString(ParserUtil.IMG);
                        togglecell.put(ParserUtil.IMG, img);

                        String name = json.optString(ParserUtil.NAME);
                        togglecell.put(ParserUtil.NAME, name);

                        String role = json.optString(ParserUtil.ROLES);
                        togglecell.put(ParserUtil.ROLES, role);

                        String unit = json.optString(ParserUtil.UNIT);
                        togglecell.put(ParserUtil.UNIT, unit);

                        // NUM is kept as text here through optString, whereas parserMyCenter
                        // stores NUM with putInt, so a caller must read it with getString.
                        String num = json.optString(ParserUtil.NUM);
                        togglecell.put(ParserUtil.NUM, num);

                        String price = json.optString(ParserUtil.PRICE);
                        togglecell.put(ParserUtil.PRICE, price);

                        // Uses CTELEPHONE, not TELEPHONE, for the contact number in each row.
                        String ctelephone = json.optString(ParserUtil.CTELEPHONE);
                        togglecell.put(ParserUtil.CTELEPHONE, ctelephone);

                        String statue = json.optString(ParserUtil.STATUE);
                        togglecell.put(ParserUtil.STATUE, statue);

                        tablelist.add(togglecell);
                    }
                    result.putSerializable(ParserUtil.LIST, tablelist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads one order from the top level; TPRICE is copied next to PRICE and NUM, all three as
     * text, and no total is computed from them here.
     */
    public static Bundle parserMyOrderDetail(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String orderno = json.optString(ParserUtil.ORDERNO);
                result.putString(ParserUtil.ORDERNO, orderno);

                String time = json.optString(ParserUtil.TIME);
                result.putString(ParserUtil.TIME, time);

                String name = json.optString(ParserUtil.NAME);
                result.putString(ParserUtil.NAME, name);

                String img = json.optString(ParserUtil.IMG);
                result.putString(ParserUtil.IMG, img);

                String unit = json.optString(ParserUtil.UNIT);
                result.putString(ParserUtil.UNIT, unit);

                String price = json.optString(ParserUtil.PRICE);
                result.putString(ParserUtil.PRICE, price);

                String num = json.optString(ParserUtil.NUM);
                result.putString(ParserUtil.NUM, num);

                String tprice = json.optString(ParserUtil.TPRICE);
                result.putString(ParserUtil.TPRICE, tprice);

                String role = json.optString(ParserUtil.ROLES);
                result.putString(ParserUtil.ROLES, role);

                String ctelephone = json.optString(ParserUtil.CTELEPHONE);
                result.putString(ParserUtil.CTELEPHONE, ctelephone);

                String statue = json.optString(ParserUtil.STATUE);
                result.putString(ParserUtil.STATUE, statue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies TITLE and CONTENT only; no other keys of the response are read.
     */
    public static Bundle parserUpdateCheck(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String title = json.optString(ParserUtil.TITLE);
                result.putString(ParserUtil.TITLE, title);

                String details = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as parserUpdateCheck plus LOGO, all three as strings.
     */
    public static Bundle parserAboutUs(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {

                String title = json.optString(ParserUtil.TITLE);
                result.putString(ParserUtil.TITLE, title);

                String details = json.optString(ParserUtil.CONTENT);
                result.putString(ParserUtil.CONTENT, details);

                String logo = json.optString(ParserUtil.LOGO);
                result.putString(ParserUtil.LOGO, logo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies PID, ID and PIC_ID as three separate strings; each is empty when the response omits
     * it.
     */
    public static Bundle parserUploadImg(String content) {
        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(content);
            if (isSuccess(result, json) == true) {
                String pid = json.optString(ParserUtil.PID);
                result.putString(ParserUtil.PID, pid);
                String id = json.optString(ParserUtil.ID);
                result.putString(ParserUtil.ID, id);
                String picId = json.optString(ParserUtil.PIC_ID);
                result.putString(ParserUtil.PIC_ID, picId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
