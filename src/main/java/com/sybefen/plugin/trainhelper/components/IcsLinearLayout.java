/*
 * Only the theme-attribute constructor exists, so the layout is built in code rather than inflated
 * from XML.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Tab strip layout whose look (divider, show-dividers, padding) comes from the style the theme
 * attribute names.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
