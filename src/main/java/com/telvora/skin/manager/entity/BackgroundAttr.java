/*
 * Applies a skin background to a view by reading a color or drawable, by reference name, from the
 * SkinManager singleton.
 */
package com.telvora.skin.manager.entity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.telvora.skin.manager.loader.SkinManager;
import com.telvora.utils.LogUtil;

public class BackgroundAttr extends SkinAttr {

    @Override
    public void apply(View view) {
        // 换肤属性值类型和名字的日志
        LogUtil.e("BackgroundAttr attrValueRefName: " + attrValueRefName + " | attrValueTypeName: " + attrValueTypeName + " |");

        // Only the color and drawable types are handled; any other type leaves the view unchanged.
        if ("color".equals(attrValueTypeName)) {
            int color = SkinManager.getInstance().getColor(attrValueRefName);
            // A -1 result is treated as not found and keeps the existing background.
            if (color != -1) {
                view.setBackgroundColor(color);
            }
        } else if ("drawable".equals(attrValueTypeName)) {
            Drawable bg = SkinManager.getInstance().getDrawable(attrValueRefName);
            if (bg != null) {
                view.setBackground(bg);
            }
        }
    }


}
