/*
 * Turns accelerometer readings into one shake message per burst of shaking. The owning activity
 * calls onResume to register for accelerometer events at normal rate and onPause to unregister.
 * Each event with any axis beyond 17 is passed to isValidShake, and a true result sends
 * SHAKE_EVENT to the handler. The burst timing fields are static, so every instance shares one
 * burst state.
 */
package cn.dranoren.app.tnwy.ipluss;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

public class ShakeUtils implements SensorEventListener {
	public static final int SHAKE_EVENT = 0x1234;
	Handler mHandler;
	Activity mAppContext;
	private SensorManager sensorManager;//重力感应器
	private static boolean shakeFired = false;
	private static long firstShakeTime = 0;
	private static long lastShakeTime = 0;
	
	public ShakeUtils(Activity appContext, Handler handler) {
		this.mAppContext = appContext;
		this.mHandler = handler;
		sensorManager = (SensorManager)mAppContext.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void onResume() {
		sensorManager.registerListener(this, sensorManager.
				getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void onPause() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// An axis counts in either direction, so a reading of -18 on one axis passes just like
			// +18.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
							.abs(values[2]) > 17)
					&& isValidShake()) {
					if(null != mHandler) {
						Message msg = new Message();
						msg.what = SHAKE_EVENT;
						msg.obj = null;
						mHandler.sendMessage(msg);
					}
			}

		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	/**
	 * 摇多下后事件触发
	 */
	private static boolean isValidShake() {
		// A reading more than 500 ms after the previous one starts a new burst and returns false.
		// Readings spaced 500 ms or less extend the burst, and it fires once its span passes 100
		// ms. Example: readings at 0, 50 and 150 ms give false, false (span 50) and true (span
		// 150). Because lastShakeTime starts at 0, the first call always starts a burst.
		boolean valid = false;
		// 保存当前时间
		long nowTime = System.currentTimeMillis();
		// 如果本次取值和上一次取值时间间隔大于500ms，重新开始计时
		if (Math.abs(nowTime - lastShakeTime) > 500) {
			// 保存第一次有效取值时间
			firstShakeTime = nowTime;
			lastShakeTime = nowTime;
			// Clearing the flag here lets the next burst fire again.
			shakeFired = false;
			return valid;
		}
		lastShakeTime = nowTime;
		long timeInterval = Math.abs(lastShakeTime - firstShakeTime);
		// 连续摇动时间大于100ms且尚未触发
		if (timeInterval > 100//控制摇多长时间后触发事件，值越小时间越短
				&& !shakeFired) {
			// Later readings in the same burst see shakeFired and return false, so one burst sends
			// one message.
			shakeFired = true;
			valid = true;

		}
		return valid;
	}
	
}
