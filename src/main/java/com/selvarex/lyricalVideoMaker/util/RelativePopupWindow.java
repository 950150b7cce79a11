package com.selvarex.lyricalVideoMaker.util;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A plain PopupWindow.
 */
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }
}
