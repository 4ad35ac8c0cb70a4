/*
 * String keys for EventBus events shared between screens: project sending, inventory, forum
 * publishing and month selection.
 */
package cn.dranoren.app.tnwy.bean;

public class EventBusTag {
	public static final String TAG_SEND_PROJECT = "tag_send_project";
	public static final String TAG_INVENTORY = "tag_inventory";// 计费清单
	public static final String TAG_PUBLISH_FORUM = "tag_publish_forum";
	public static final String TAG_PROPERTY_MONTH = "tag_property_month";// 选择月份
}
