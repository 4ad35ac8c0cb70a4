/*
 * Receives the open-door log reply and ignores it, so a failed report has no effect.
 */
package cn.dranoren.guard;

// 蓝牙开门回调
class OpenDoorCallback extends ResponseCallback{

	final BleScanCallback parent;
	OpenDoorCallback(BleScanCallback parent) {
		super();
		this.parent = parent;
	}
	@Override
	public void onResponse(Response response) {
	}
}
