// Stand-in for the StickerView library (com.xiaopo.flying.sticker), which is not served.
package com.xiaopo.flying.sticker;

import android.util.Log;
import android.view.MotionEvent;

public class HelloIconEvent implements StickerIconEvent {
    private static final String TAG = "HelloIconEvent";

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d(TAG, "onActionUp");
    }
}
