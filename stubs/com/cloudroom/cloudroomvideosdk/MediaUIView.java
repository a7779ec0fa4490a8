// Stand-in for the CloudRoom video SDK: the view that shows a played media file (com.cloudroom.cloudroomvideosdk.MediaUIView). No media is ever
// played here, so it stays empty.
package com.cloudroom.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaUIView extends FrameLayout {
    public MediaUIView(Context context) {
        super(context);
    }

    public MediaUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
