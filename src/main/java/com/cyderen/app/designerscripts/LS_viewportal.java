package com.cyderen.app.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_viewportal{

/**
 * Only the link view is placed, and it must be in the map. Left and top stay 0 whatever scaleAll
 * did, and it takes the full width and height.
 */
public static void LS_general(BA ba, View _view, LayoutValues _lv,
    Map _nameTemplateMap, Map<String, LayoutBuilder.ViewWrapperAndAnchor> _viewWrappersAndAnchors, 
	int width, int height, float _scalerate) throws Exception{
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(_viewWrappersAndAnchors);
// The link view fills the whole layout.
(_viewWrappersAndAnchors.get("link").vw).setLeft(0);
(_viewWrappersAndAnchors.get("link").vw).setWidth((int)(1.0 * width - 0.0));
(_viewWrappersAndAnchors.get("link").vw).setTop(0);
(_viewWrappersAndAnchors.get("link").vw).setHeight((int)(1.0 * height - 0.0));
}
}
