package com.galrero.pbmobile;

import android.app.Activity;
import android.os.Bundle;

public class PbStrandHoggActivity extends Activity {
	
	/**
	 * Adds nothing beyond the superclass call and sets no layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
