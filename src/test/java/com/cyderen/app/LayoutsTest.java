package com.cyderen.app;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each layout through main on Robolectric's 320 x 470 px screen, placed by its designer script. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private main activity;

	private void show(String layout) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), main.class);
		if (layout != null)
			intent.putExtra("layout", layout);
		activity = Robolectric.buildActivity(main.class, intent).setup().get();
	}

	/** left, top, width and height where the script placed the view named by its id. */
	private int[] bounds(String name) {
		View v = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		return new int[] {lp.x, lp.y, lp.width, lp.height};
	}

	@Test
	public void testLayoutIsTheDefault() {
		show(null);
		assertArrayEquals(new int[] {0, 0, 320, 470}, bounds("imageview1"));
		assertArrayEquals(new int[] {137, 14, 44, 30}, bounds("imageview2"));
		assertArrayEquals(new int[] {32, 94, 256, 56}, bounds("imageview3"));
		assertArrayEquals(new int[] {22, 282, 272, 122}, bounds("label5"));
		assertArrayEquals(new int[] {16, 423, 288, 32}, bounds("btnopen"));
	}

	@Test
	public void prmLayout() {
		show("prm");
		assertArrayEquals(new int[] {0, -4, 320, 474}, bounds("imageview1"));
		assertArrayEquals(new int[] {21, 393, 277, 33}, bounds("btnopen"));
	}

	@Test
	public void viewportalLinkFillsTheScreen() {
		// Robolectric's WebView keeps no frame of its own, so only where the script placed it is read.
		show("viewportal");
		assertArrayEquals(new int[] {0, 0, 320, 470}, bounds("link"));
	}
}
