/*
 * Callback that receives a clicked view, its position and a review count.
 */
package cn.dranoren.app.tnwy.listener;

import android.view.View;

public interface MyClicker {
	public void doWork(View view, int position, int reviewNum);
}
