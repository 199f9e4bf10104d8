package com.cyderen.app.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_test{

/**
 * Every view name used below must be in the map, or get returns null and the call throws
 * NullPointerException.
 */
public static void LS_general(BA ba, View _view, LayoutValues _lv,
    Map _nameTemplateMap, Map<String, LayoutBuilder.ViewWrapperAndAnchor> _viewWrappersAndAnchors, 
	int width, int height, float _scalerate) throws Exception{
// The rate is set before scaleAll, in the same order in every layout.
LayoutBuilder.setScaleRate(0.3);
// Each width is truncated after subtracting in double. With width 333, btnopen gets left
// 16 and width 299, so its right edge is 315, while (int)(0.95 * 333) is 316. With a width
// and height of 1000, imageview2 gets left 430, width 140, top 30 and height 65.
LayoutBuilder.scaleAll(_viewWrappersAndAnchors);
// Horizontal values are fractions of width, vertical ones of height.
(_viewWrappersAndAnchors.get("imageview1").vw).setLeft((int)(0.0 * width));
(_viewWrappersAndAnchors.get("imageview1").vw).setWidth((int)(1.0 * width - 0.0 * width));
(_viewWrappersAndAnchors.get("imageview1").vw).setTop((int)(0.0 * height));
(_viewWrappersAndAnchors.get("imageview1").vw).setHeight((int)(1.0 * height - 0.0 * height));
(_viewWrappersAndAnchors.get("imageview2").vw).setLeft((int)(0.43 * width));
(_viewWrappersAndAnchors.get("imageview2").vw).setWidth((int)(0.57 * width - 0.43 * width));
(_viewWrappersAndAnchors.get("imageview2").vw).setTop((int)(0.03 * height));
(_viewWrappersAndAnchors.get("imageview2").vw).setHeight((int)(0.095 * height - 0.03 * height));
(_viewWrappersAndAnchors.get("imageview3").vw).setLeft((int)(0.1 * width));
(_viewWrappersAndAnchors.get("imageview3").vw).setWidth((int)(0.9 * width - 0.1 * width));
(_viewWrappersAndAnchors.get("imageview3").vw).setTop((int)(0.2 * height));
(_viewWrappersAndAnchors.get("imageview3").vw).setHeight((int)(0.32 * height - 0.2 * height));
(_viewWrappersAndAnchors.get("label5").vw).setLeft((int)(0.07 * width));
(_viewWrappersAndAnchors.get("label5").vw).setWidth((int)(0.92 * width - 0.07 * width));
(_viewWrappersAndAnchors.get("label5").vw).setTop((int)(0.6 * height));
(_viewWrappersAndAnchors.get("label5").vw).setHeight((int)(0.86 * height - 0.6 * height));
(_viewWrappersAndAnchors.get("btnopen").vw).setLeft((int)(0.05 * width));
(_viewWrappersAndAnchors.get("btnopen").vw).setWidth((int)(0.95 * width - 0.05 * width));
(_viewWrappersAndAnchors.get("btnopen").vw).setTop((int)(0.9 * height));
(_viewWrappersAndAnchors.get("btnopen").vw).setHeight((int)(0.97 * height - 0.9 * height));
}
}
