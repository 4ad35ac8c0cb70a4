/*
 * A mutable static counter, shared by all code in the process.
 */
package cn.dranoren.app.tnwy.util;

public class Constant {
	/** 已选择的图片数，相册选图时据此限制可选数量 */
	public static int SELECTIMAGES = 0;
}
