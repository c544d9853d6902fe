/*
 * Builds a live view tree from a layout XML read from the class path, without Android's resource
 * system. inflate opens the stream, skips to the first element and hands the parser to createView.
 * createView builds each element recursively: newView picks the view class by reflection,
 * newLayoutParams picks params that match the parent's type, and setAttribute applies each
 * attribute. setAttribute converts values with dimension, gravity and idName. The parser is
 * consumed depth-first, so each createView call returns with the parser on its own end tag.
 */
package com.mobvista.framework.content;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.framework.utils.ImageUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Builds views from a layout XML on the class path, the way LayoutInflater does from the app's
 * resources. Tags are class names as in Android layouts (full names, or android.widget /
 * android.view short names); each "@+id/name" becomes R.getViewID(path, name).
 */
public class RemoteLayoutInflater {

	/** Frame archives of the two loading animations, read by MobvistaParserAnimationList. */
	public static final String LOADING_PATH = "/mvsdk/res/raw/mobvista_loading.zip";
	public static final String LOADING1_PATH = "/mvsdk/res/raw/mobvista_loading1.zip";

	private static final String DRAWABLE_DIR = "/mvsdk/res/drawable/";

	/** RelativeLayout rules: attribute name, then verb. */
	private static final Object[][] RULES = {
			{"layout_alignParentTop", RelativeLayout.ALIGN_PARENT_TOP},
			{"layout_alignParentLeft", RelativeLayout.ALIGN_PARENT_LEFT},
			{"layout_alignParentRight", RelativeLayout.ALIGN_PARENT_RIGHT},
			{"layout_centerInParent", RelativeLayout.CENTER_IN_PARENT},
			{"layout_centerHorizontal", RelativeLayout.CENTER_HORIZONTAL},
			{"layout_below", RelativeLayout.BELOW},
			{"layout_alignBottom", RelativeLayout.ALIGN_BOTTOM}};

	/**
	 * Passed to every created view's constructor, and used for display metrics in dimension and
	 * for decoding images.
	 */
	private Context mContext;

	public RemoteLayoutInflater(Context context) {
		mContext = context;
	}

	/**
	 * Inflates the layout at path. When root is given the new view is added to it and root is
	 * returned, else the new view. Null when the layout can't be read or built.
	 */
	public View inflate(String path, ViewGroup root) {
		// Class.getResourceAsStream returns null, not an exception, for a missing resource, so the
		// check comes before the try; a path without a leading slash is looked up in this class's
		// package.
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces processed, getAttributeName gives the local name ("layout_width",
			// not "android:layout_width"), which is what setAttribute matches on.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(is, "UTF-8");
			int type;
			// Skips the prolog, comments and whitespace until the root element; if there is no
			// element the loop stops at END_DOCUMENT and the createView that follows fails, which
			// the catch turns into null.
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
			// Root is passed as the parent only so that the top view gets params of root's type,
			// for example RelativeLayout.LayoutParams when root is a RelativeLayout.
			View view = createView(parser, path, root);
			if (root == null) {
				return view;
			}
			// The view is added only after it and all its children are fully built, so root never
			// holds a half-built tree.
			root.addView(view);
			return root;
		} catch (Exception e) {
			// Any failure ends in null and drops the partly built tree: an unknown tag class, a
			// bad number or colour, or a child under a view that is not a ViewGroup
			// (ClassCastException).
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Runs on success and failure alike; the stream is opened and owned by this
				// method.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** Builds the element at the parser and its children; parent only chooses the params type. */
	private View createView(XmlPullParser parser, String path, ViewGroup parent) throws Exception {
		// The attributes are read while the parser still sits on this element's start tag, before
		// the loop below moves it on.
		View view = newView(parser.getName());
		// The params exist before the attributes are read, so the layout_ attributes can fill
		// them; their type follows the parent, not this view.
		ViewGroup.LayoutParams params = newLayoutParams(parent);
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			setAttribute(view, params, path, parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		// Set after all the attributes, so width, height, margins, weight and rules take effect
		// together.
		view.setLayoutParams(params);
		int type;
		// Reads to this element's own end tag: each nested element is consumed by the recursive
		// call, which returns on the child's end tag, so the next END_TAG seen here is this
		// element's. Text events are ignored.
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				((ViewGroup) view).addView(createView(parser, path, (ViewGroup) view));
			}
		}
		return view;
	}

	private View newView(String name) throws Exception {
		Class<?> clazz;
		// A dotted name is a full class name. Otherwise android.widget is tried first, so
		// "TextView" becomes android.widget.TextView and "View" falls through to
		// android.view.View.
		if (name.indexOf('.') >= 0) {
			clazz = Class.forName(name);
		} else {
			try {
				clazz = Class.forName("android.widget." + name);
			} catch (ClassNotFoundException e) {
				clazz = Class.forName("android.view." + name);
			}
		}
		try {
			// Views that have only a (Context, AttributeSet) constructor get a null AttributeSet.
			return (View) clazz.getConstructor(Context.class).newInstance(mContext);
		} catch (NoSuchMethodException e) {
			return (View) clazz.getConstructor(Context.class, android.util.AttributeSet.class)
					.newInstance(mContext, null);
		}
	}

	/**
	 * Params follow the parent's type because setAttribute fills weight only for LinearLayout
	 * params and rules only for RelativeLayout params. With no parent of these types, including
	 * the top of a standalone inflate, MarginLayoutParams is used, which still takes margins;
	 * every kind starts as wrap_content in both directions.
	 */
	private ViewGroup.LayoutParams newLayoutParams(ViewGroup parent) {
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (parent instanceof RelativeLayout) {
			return new RelativeLayout.LayoutParams(wrap, wrap);
		} else if (parent instanceof LinearLayout) {
			return new LinearLayout.LayoutParams(wrap, wrap);
		} else if (parent instanceof FrameLayout) {
			return new FrameLayout.LayoutParams(wrap, wrap);
		}
		return new ViewGroup.MarginLayoutParams(wrap, wrap);
	}

	private void setAttribute(View view, ViewGroup.LayoutParams params, String path, String name,
			String value) {
		if ("id".equals(name)) {
			// The id comes from R.getViewID called with this layout's path and the name after the
			// slash.
			view.setId(R.getViewID(path, idName(value)));
		} else if ("layout_width".equals(name)) {
			params.width = dimension(value);
		} else if ("layout_height".equals(name)) {
			params.height = dimension(value);
		} else if (name.startsWith("layout_margin") && params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
			int px = dimension(value);
			String side = name.substring("layout_margin".length());
			if (side.length() == 0 || "Left".equals(side)) mp.leftMargin = px;
			if (side.length() == 0 || "Top".equals(side)) mp.topMargin = px;
			if (side.length() == 0 || "Right".equals(side)) mp.rightMargin = px;
			if (side.length() == 0 || "Bottom".equals(side)) mp.bottomMargin = px;
		} else if ("layout_weight".equals(name) && params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).weight = Float.parseFloat(value);
		} else if (name.startsWith("layout_") && params instanceof RelativeLayout.LayoutParams) {
			// Only the names in RULES take effect. An "@id/x" value adds the verb anchored to x's
			// id; "true" adds the verb alone; any other value, such as "false", adds nothing.
			for (Object[] rule : RULES) {
				if (rule[0].equals(name)) {
					int verb = (Integer) rule[1];
					if (value.startsWith("@")) {
						((RelativeLayout.LayoutParams) params).addRule(verb, R.getViewID(path, idName(value)));
					} else if ("true".equals(value)) {
						((RelativeLayout.LayoutParams) params).addRule(verb);
					}
				}
			}
		} else if (name.startsWith("padding")) {
			// Plain "padding" sets all four sides. A suffix replaces only that side and keeps the
			// view's current padding on the other three.
			int px = dimension(value);
			String side = name.substring("padding".length());
			view.setPadding(side.length() == 0 || "Left".equals(side) ? px : view.getPaddingLeft(),
					side.length() == 0 || "Top".equals(side) ? px : view.getPaddingTop(),
					side.length() == 0 || "Right".equals(side) ? px : view.getPaddingRight(),
					side.length() == 0 || "Bottom".equals(side) ? px : view.getPaddingBottom());
		} else if ("background".equals(name)) {
			// Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name; any other text
			// throws, so the whole inflate returns null.
			view.setBackgroundColor(Color.parseColor(value));
		} else if ("gravity".equals(name)) {
			// Gravity is applied only to TextView (and its subclasses) and to LinearLayout; for
			// other views it is ignored.
			int gravity = gravity(value);
			if (view instanceof TextView) {
				((TextView) view).setGravity(gravity);
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).setGravity(gravity);
			}
		} else if ("orientation".equals(name) && view instanceof LinearLayout) {
			((LinearLayout) view).setOrientation("vertical".equals(value) ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
		} else if ("text".equals(name) && view instanceof TextView) {
			((TextView) view).setText(value);
		} else if ("textColor".equals(name) && view instanceof TextView) {
			((TextView) view).setTextColor(Color.parseColor(value));
		} else if ("textSize".equals(name) && view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(value));
		} else if ("src".equals(name) && view instanceof ImageView) {
			// "@drawable/name" is the class-path image DRAWABLE_DIR + name + ".png".
			((ImageView) view).setImageBitmap(ImageUtil.decodeFileLikeResource(this, mContext,
					DRAWABLE_DIR + idName(value) + ".png"));
		}
	}

	/** "@+id/name", "@id/name" or "@drawable/name" give name. */
	private static String idName(String value) {
		// Returns everything after the first slash. A value without a slash comes back whole,
		// since indexOf gives -1 and substring(0) is the full string.
		return value.substring(value.indexOf('/') + 1);
	}

	/** match_parent / fill_parent, wrap_content, or a number of dp or sp. */
	private int dimension(String value) {
		// Both spellings give the same MATCH_PARENT constant.
		if ("match_parent".equals(value) || "fill_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		} else if ("wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// Any other value has its last two characters dropped as the unit: "sp" scales with font
		// size, anything else is taken as dp. For example "12dp" at density 1.5 gives 18.0, which
		// rounds to 18, and "14sp" with a scaledDensity of 2.0 gives 28.
		int unit = value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
		return Math.round(TypedValue.applyDimension(unit,
				Float.parseFloat(value.substring(0, value.length() - 2)),
				mContext.getResources().getDisplayMetrics()));
	}

	/** "center" or "center_horizontal", the gravities the layouts use. */
	private static int gravity(String value) {
		// Any value other than "center_horizontal" gives CENTER.
		return "center_horizontal".equals(value) ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
	}
}
