package com.cyderen.app.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_prm{

/**
 * At a height of 1000, imageview1 gets top -10 and height 1010, so it overhangs the top edge.
 */
public static void LS_general(BA ba, View _view, LayoutValues _lv,
    Map _nameTemplateMap, Map<String, LayoutBuilder.ViewWrapperAndAnchor> _viewWrappersAndAnchors, 
	int width, int height, float _scalerate) throws Exception{
// The rate is set before scaleAll, in the same order in every layout.
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(_viewWrappersAndAnchors);
// Horizontal values are fractions of width, vertical ones of height.
(_viewWrappersAndAnchors.get("imageview1").vw).setLeft((int)(0.0 * width));
(_viewWrappersAndAnchors.get("imageview1").vw).setWidth((int)(1.0 * width - 0.0 * width));
(_viewWrappersAndAnchors.get("imageview1").vw).setTop((int)(0.0 - 0.01 * height));
(_viewWrappersAndAnchors.get("imageview1").vw).setHeight((int)(1.0 * height - (0.0 - 0.01 * height)));
(_viewWrappersAndAnchors.get("btnopen").vw).setLeft((int)(0.068 * width));
(_viewWrappersAndAnchors.get("btnopen").vw).setWidth((int)(0.935 * width - 0.068 * width));
(_viewWrappersAndAnchors.get("btnopen").vw).setTop((int)(0.838 * height));
(_viewWrappersAndAnchors.get("btnopen").vw).setHeight((int)(0.91 * height - 0.838 * height));
}
}
