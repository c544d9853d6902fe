/*
 * Loads PNGs and state selectors from the class path rather than from Android resources.
 * createStateListDrawable parses a selector XML item by item. For each item, stateAttr maps the
 * state attributes and decodeFileLikeResource loads the image. decodeFileLikeResource relies on
 * BitmapUtil for density scaling and closing the stream. Every lookup goes through the owner
 * object's class, so a relative path resolves against that class's package.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Images and selectors shipped on the class path (under /mvsdk/res/drawable/) instead of as
 * Android resources.
 */
public class ImageUtil {

	/**
	 * Reads the class-path image at path through owner's class and decodes it scaled to the screen
	 * density. Null when it is missing or can't be decoded.
	 */
	public static Bitmap decodeFileLikeResource(Object owner, Context context, String path) {
		InputStream is = null;
		try {
			is = owner.getClass().getResourceAsStream(path);
			return BitmapUtil.decodeStreamLikeResource(is, context.getResources());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			BitmapUtil.closeQuietly(is);
		}
	}

	/**
	 * Builds a StateListDrawable from the class-path selector at path: a plain Android
	 * &lt;selector&gt; whose &lt;item&gt;s carry android:state_pressed, state_focused,
	 * state_selected or state_enabled ("true" or "false") and android:drawable naming a PNG file
	 * in imageDir (null: the selector's own folder). Null when the selector or an image can't be
	 * read.
	 */
	public static StateListDrawable createStateListDrawable(Object owner, Context context,
			String imageDir, String path) {
		if (imageDir == null) {
			// Defaults to the selector's own folder, slash included; for example "/a/b/sel.xml"
			// gives "/a/b/".
			imageDir = path.substring(0, path.lastIndexOf('/') + 1);
		}
		InputStream is = null;
		try {
			is = owner.getClass().getResourceAsStream(path);
			if (is == null) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			// Namespaces are not processed here, so attribute names arrive with their prefix, such
			// as "android:state_pressed"; the prefix is cut below.
			parser.setInput(is, "UTF-8");
			StateListDrawable sld = new StateListDrawable();
			boolean hasItem = false;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
					.next()) {
				if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
					continue;
				}
				String drawableName = null;
				ArrayList<Integer> states = new ArrayList<Integer>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String name = parser.getAttributeName(i);
					// Keeps everything after the first colon; a name with no prefix stays whole.
					name = name.substring(name.indexOf(':') + 1);
					String value = parser.getAttributeValue(i);
					if ("drawable".equals(name)) {
						drawableName = value;
					} else {
						int state = stateAttr(name);
						if (state != 0) {
							// In a StateListDrawable state set, a negated attribute id means the
							// state must be off: "false" gives -state, and any other value, "true"
							// included, gives +state.
							states.add("false".equals(value) ? -state : state);
						}
					}
				}
				Bitmap bitmap = drawableName == null ? null : decodeFileLikeResource(owner,
						context, imageDir + drawableName);
				// A single item with no android:drawable, or with an image that can't be read,
				// fails the whole selector with null instead of skipping that item.
				if (bitmap == null) {
					return null;
				}
				int[] stateSet = new int[states.size()];
				for (int i = 0; i < stateSet.length; i++) {
					stateSet[i] = states.get(i);
				}
				// StateListDrawable uses the first item that matches, so items are added in file
				// order; an item with no states matches any state not caught by an earlier item.
				sld.addState(stateSet, new BitmapDrawable(context.getResources(), bitmap));
				hasItem = true;
			}
			// A selector with no item elements gives null rather than an empty drawable.
			return hasItem ? sld : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			BitmapUtil.closeQuietly(is);
		}
	}

	private static int stateAttr(String name) {
		if ("state_pressed".equals(name)) {
			return android.R.attr.state_pressed;
		} else if ("state_focused".equals(name)) {
			return android.R.attr.state_focused;
		} else if ("state_selected".equals(name)) {
			return android.R.attr.state_selected;
		} else if ("state_enabled".equals(name)) {
			return android.R.attr.state_enabled;
		}
		// Zero marks a name that is not recognised, and the caller drops that attribute.
		return 0;
	}
}
