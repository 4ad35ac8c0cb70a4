/*
 * Adds nothing of its own; all behavior comes from WechatHandlerActivity.
 */
package cn.dranoren.app.tnwy.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
