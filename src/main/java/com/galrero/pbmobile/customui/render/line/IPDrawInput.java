/*
 * Interface for a source that supplies the TouchTracker handling its touch input.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.touch.TouchTracker;

public interface IPDrawInput {

	/**
	 * 获取触摸管理器
	 */
	public TouchTracker getTracker();
}
