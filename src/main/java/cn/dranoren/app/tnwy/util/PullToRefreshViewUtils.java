/*
 * Sets the Chinese prompt texts and the last-updated label on the header and footer loading
 * layouts of a PullToRefreshListView.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshViewUtils {
	//设置下拉状态信息
	public static void setText(PullToRefreshListView xlv_shows){
		// The flags pick the start (header) and end (footer) layouts, so (false, true) sets only
		// the footer's pull text and (true, false) only the header's.
		xlv_shows.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		xlv_shows.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		xlv_shows.getLoadingLayoutProxy(true, true).setReleaseLabel("放开以刷新,长按删除");
		xlv_shows.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在载入...");
	}
	
	//设置最后更新时间
	public static void setDataTime(Context context,PullToRefreshListView xlv_shows){
		xlv_shows.getLoadingLayoutProxy(true, true).setLastUpdatedLabel("最后更新 "
				+ DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
		// This runs after the DateUtils label, so on the layouts the no-argument proxy covers, the
		// yyyy-MM-dd HH:mm text replaces it.
		xlv_shows.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新 "
						+ DateFormat.format("yyyy-MM-dd HH:mm",
								System.currentTimeMillis()));
	}
}
