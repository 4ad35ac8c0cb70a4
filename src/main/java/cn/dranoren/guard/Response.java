package cn.dranoren.guard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求响应处理实体 <br>
 * 数据结构如下
 * 
 * <pre>
 * {
 *     "code": 200,
 *     "message": "...",
 *     "data": [ {...}, ... ]
 * }
 * </pre>
 * 
 */
public class Response 
{
    // 请求执行结果码
    private final int code;
    // 服务器响应消息
    private final String message;
    // 服务器响应数据
    private final JSONArray data;

    /**
     * 构造此类实例
     * @param code 请求执行结果
     * @param message 请求响应消息
     * @param data 请求响应数据
     */
    public Response(int code, String message, JSONArray data)
    {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 获取指定索引子项数据，数据类型为对象
     * @param index 索引位置，值大于等于0
     * @return 子项数据
     */
    public JSONObject getItem(int index)
    {
        JSONObject item = null;
        // An index past the end, or an item that is not an object, yields null.
        if (data != null && index < data.length())
        {
        	try {
        		item = data.getJSONObject(index);
        	} catch (JSONException e ) {
        		
        	}
        }
        return item;
    }

    /**
     * 判断是否为请求成功响应，返回true<br>
     * 判断是否为请求失败响应，返回false 
     * @return 判断结果
     */
    public boolean isSuccess()
    {
        // Any 2xx code counts as success. For example, 200 and 204 are true, while 199 and 300 are
        // false.
        return code >= 200 && code < 300; 
    }

    /**
     * 获取请求响应消息
     * @return 请求响应消息
     */
    public String getMessage()
    {
        // Never returns null.
        return message == null ? "" : message;
    }

    /**
     * 获取请求响应数据体
     * @return 请求响应数据体
     */
    public JSONArray getData()
    {
        // Null when the reply had no "data" array.
        return data;
    }
}
