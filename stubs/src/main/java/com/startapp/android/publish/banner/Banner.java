// Stand-in for an outside ad SDK: plain stand-in for its banner, a labelled view.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

	public Banner(Context context) {
		super(context);
		setText("ad banner");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		setGravity(Gravity.CENTER);
		setPadding(24, 0, 24, 0);
	}
}
