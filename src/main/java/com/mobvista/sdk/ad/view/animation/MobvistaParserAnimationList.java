/*
 * Unpacks a frame archive from a stream into a folder under the files dir, then reads the XML file
 * found there with a pull parser. Each listed frame is decoded from its unpacked PNG and added to
 * a new AnimationDrawable. The constructor's context picks the files dir, while the context passed
 * to decodeBitmapsToAnimationDrawable supplies the resources that scale the frames. Any exception
 * on the way ends in a null result.
 */
package com.mobvista.sdk.ad.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.mobvista.framework.utils.BitmapUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Turns a frame archive into an AnimationDrawable. The archive is a zip of frame PNGs plus one
 * Android &lt;animation-list&gt; XML whose &lt;item&gt;s name a frame file
 * (android:drawable="frame_0.png") and its android:duration in ms; android:oneshot on the list.
 */
public class MobvistaParserAnimationList {

	private Context mContext;

	public MobvistaParserAnimationList(Context context) {
		mContext = context;
	}

	/**
	 * Unpacks the archive in stream into dir (a folder under the files dir) and builds its
	 * animation, the frames scaled for context's screen. Null for a null stream, or when the
	 * archive can't be read or holds no list.
	 */
	public AnimationDrawable decodeBitmapsToAnimationDrawable(InputStream stream, String dir,
			Context context) {
		if (stream == null) {
			return null;
		}
		try {
			File outDir = new File(mContext.getFilesDir(), dir);
			outDir.mkdirs();
			File list = null;
			ZipInputStream zip = new ZipInputStream(stream);
			ZipEntry entry;
			// Every entry is written flat into outDir under the last segment of its name, so
			// folders inside the archive are dropped and same-named files overwrite each other.
			// When several .xml files are present, the last one read is the list.
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				File file = new File(outDir, new File(entry.getName()).getName());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = zip.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				if (file.getName().endsWith(".xml")) {
					list = file;
				}
			}
			zip.close();
			// The folder is never emptied, so files from an earlier archive stay beside the new
			// ones and are used only if the list names them.
			return list == null ? null : parseList(list, outDir, context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private AnimationDrawable parseList(File list, File dir, Context context) throws Exception {
		AnimationDrawable animation = new AnimationDrawable();
		InputStream is = new FileInputStream(list);
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces processed, attribute names come without their prefix, so attribute()
			// matches android:duration by "duration".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(is, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("animation-list".equals(parser.getName())) {
					animation.setOneShot("true".equals(attribute(parser, "oneshot")));
				} else if ("item".equals(parser.getName())) {
					Bitmap frame = BitmapUtil.decodeFileLikeResource(
							new File(dir, attribute(parser, "drawable")).getPath(), context.getResources());
					// A frame file that won't decode is skipped. A missing or non-numeric duration
					// throws NumberFormatException, which ends the whole decode in null.
					if (frame != null) {
						animation.addFrame(new BitmapDrawable(context.getResources(), frame),
								Integer.parseInt(attribute(parser, "duration")));
					}
				}
			}
		} finally {
			is.close();
		}
		return animation;
	}

	private static String attribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equals(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}
}
