/*
 * Receives the new day or night mode each time AllInOneSdk actually switches modes.
 */
package com.peltaren.lib.allinone;

/**
 * 全局事件：自定义拖动按钮、模块化展示界面
 *
 */

public interface IAioGlobalListener {

	public void onModeChanged(int newMode);

}
