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
	int _drawerOffset, int _desiredHorizontalOffset, float _scalerate) throws Exception{
// The rate is set before scaleAll, in the same order in every layout.
LayoutBuilder.setScaleRate(0.3);
// Each width is truncated after subtracting in double. With _drawerOffset 333, btnopen gets left
// 16 and width 299, so its right edge is 315, while (int)(0.95 * 333) is 316. With 1000,
// imageview2 gets left 430, width 140, top 30 and height 65.
LayoutBuilder.scaleAll(_viewWrappersAndAnchors);
// Horizontal values are fractions of _drawerOffset, vertical ones of _desiredHorizontalOffset.
(_viewWrappersAndAnchors.get("imageview1").vw).setLeft((int)(0.0 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview1").vw).setWidth((int)(1.0 * _drawerOffset - 0.0 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview1").vw).setTop((int)(0.0 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("imageview1").vw).setHeight((int)(1.0 * _desiredHorizontalOffset - 0.0 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("imageview2").vw).setLeft((int)(0.43 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview2").vw).setWidth((int)(0.57 * _drawerOffset - 0.43 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview2").vw).setTop((int)(0.03 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("imageview2").vw).setHeight((int)(0.095 * _desiredHorizontalOffset - 0.03 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("imageview3").vw).setLeft((int)(0.1 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview3").vw).setWidth((int)(0.9 * _drawerOffset - 0.1 * _drawerOffset));
(_viewWrappersAndAnchors.get("imageview3").vw).setTop((int)(0.2 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("imageview3").vw).setHeight((int)(0.32 * _desiredHorizontalOffset - 0.2 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("label5").vw).setLeft((int)(0.07 * _drawerOffset));
(_viewWrappersAndAnchors.get("label5").vw).setWidth((int)(0.92 * _drawerOffset - 0.07 * _drawerOffset));
(_viewWrappersAndAnchors.get("label5").vw).setTop((int)(0.6 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("label5").vw).setHeight((int)(0.86 * _desiredHorizontalOffset - 0.6 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("btnopen").vw).setLeft((int)(0.05 * _drawerOffset));
(_viewWrappersAndAnchors.get("btnopen").vw).setWidth((int)(0.95 * _drawerOffset - 0.05 * _drawerOffset));
(_viewWrappersAndAnchors.get("btnopen").vw).setTop((int)(0.9 * _desiredHorizontalOffset));
(_viewWrappersAndAnchors.get("btnopen").vw).setHeight((int)(0.97 * _desiredHorizontalOffset - 0.9 * _desiredHorizontalOffset));
}
}
