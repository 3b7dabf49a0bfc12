/*
 * Sets a TextView's text color from the skin package by resource name, and falls back to the color
 * of the original resource id when the skin has none.
 */
package com.telvora.skin.manager.entity;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.telvora.skin.manager.loader.SkinManager;
import com.telvora.utils.LogUtil;

public class TextColorAttr extends SkinAttr {
    @Override
    public void apply(View view) {
        LogUtil.e("TextColorAttr apply -> Name: " + attrValueRefName + " | Type: " + attrValueTypeName);

        // Views that are not TextViews, and any type other than color, are left untouched.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;

            // 1. 处理颜色类型的资源
            if ("color".equals(attrValueTypeName)) {
                // 按名字加载 ColorStateList
                ColorStateList colorStateList = SkinManager.getInstance().getColorStateListByName(attrValueRefName);

                // A null list means the name was not found in the skin, so the fallback path runs.
                if (colorStateList != null) {
                    // 成功加载到了换肤包里的颜色
                    tv.setTextColor(colorStateList);
                    LogUtil.e("换肤成功: " + attrValueRefName + " 已应用皮肤包颜色");
                } else {
                    // 换肤包里没找到这个颜色，兜底使用插件原色
                    tv.setTextColor(SkinManager.getInstance().convertToColorStateList(attrValueRefId));
                    LogUtil.e("换肤兜底: " + attrValueRefName + " 使用插件原色");
                }
            }
        }
    }
}
