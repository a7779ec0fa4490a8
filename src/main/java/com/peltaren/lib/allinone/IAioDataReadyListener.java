package com.peltaren.lib.allinone;

/**
 * 数据加载完毕后的回调
 *
 */

public interface IAioDataReadyListener {

	/**
	 * 数据加载完毕后的回调
	 */
	public void onDataLoaded();

}
