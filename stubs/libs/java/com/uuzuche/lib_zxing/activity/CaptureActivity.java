// Stand-in for android-zxingLibrary's scanner (com.uuzuche.lib_zxing.activity.CaptureActivity): the
// camera is a device, not driven here, so this is a plain screen with the scan frame and a notice that
// no camera is available. Leaving it returns RESULT_CANCELED with no result, which callers read as a
// failed scan; a scan's result is the intent extras "result_type" (1 = success) and "result_string".
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        int side = ZXingLibrary.screenWidth * 2 / 3;
        View frame = new View(this);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) (2 * ZXingLibrary.density), Color.GREEN);
        frame.setBackground(border);
        root.addView(frame, new LinearLayout.LayoutParams(side, side));
        TextView notice = new TextView(this);
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        notice.setText("未检测到摄像头，无法扫描二维码");
        root.addView(notice);
        setContentView(root);
    }
}
