// Stands in for the B4A runtime's layout builder: loads res/layout/<name>.xml and runs the layout's
// generated designer script on its views, which are placed absolutely by left, top, width and height.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.HashMap;
import java.util.Map;

public class LayoutBuilder {
	private static double scaleRate;
	/** The screen's scale (density) of the layout being loaded. */
	private static float screenScale = 1;

	public static class ViewWrapper extends AbsObjectWrapper<View> {
		private AbsoluteLayout.LayoutParams params() {
			getObject().requestLayout();
			return (AbsoluteLayout.LayoutParams) getObject().getLayoutParams();
		}
		public void setLeft(int left) {
			params().x = left;
		}
		public void setTop(int top) {
			params().y = top;
		}
		public void setWidth(int width) {
			params().width = width;
		}
		public void setHeight(int height) {
			params().height = height;
		}
	}

	public static class ViewWrapperAndAnchor {
		public final ViewWrapper vw = new ViewWrapper();
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/** Scales each view's bounds and text size by 1 + rate x (screen's scale - 1). */
	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		float factor = (float) (1 + scaleRate * (screenScale - 1));
		for (ViewWrapperAndAnchor va : views.values()) {
			View view = va.vw.getObject();
			AbsoluteLayout.LayoutParams lp = va.vw.params();
			va.vw.setLeft((int) (lp.x * factor));
			va.vw.setTop((int) (lp.y * factor));
			va.vw.setWidth((int) (lp.width * factor));
			va.vw.setHeight((int) (lp.height * factor));
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * factor);
			}
		}
	}

	/**
	 * Inflates res/layout/<name>.xml into parent, maps its views by their ids' names in lower case
	 * and runs designerscripts.LS_<name> on them with the screen's size in pixels.
	 */
	public static void LoadLayout(BA ba, ViewGroup parent, String name) throws Exception {
		Context context = ba.context;
		String pkg = context.getPackageName();
		ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(
				context.getResources().getIdentifier(name, "layout", pkg), parent, false);
		parent.addView(root);
		Map<String, ViewWrapperAndAnchor> views = new HashMap<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View view = root.getChildAt(i);
			if (view.getId() == View.NO_ID)
				continue;
			ViewWrapperAndAnchor va = new ViewWrapperAndAnchor();
			va.vw.setObject(view);
			views.put(context.getResources().getResourceEntryName(view.getId()).toLowerCase(BA.cul), va);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenScale = dm.density;
		Class.forName(pkg + ".designerscripts.LS_" + name)
				.getMethod("LS_general", BA.class, View.class, LayoutValues.class, Map.class, Map.class,
						int.class, int.class, float.class)
				.invoke(null, ba, parent, new LayoutValues(), new HashMap<>(), views,
						dm.widthPixels, dm.heightPixels, dm.density);
	}
}
