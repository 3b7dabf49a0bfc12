package com.telvora.skin.manager.entity;

import android.view.View;

/**
 * 换肤属性：一个 View 的一个属性及它引用的资源
 */
public abstract class SkinAttr {

    public int attrValueRefId;//属性值引用的资源id，如 R.color.nut_text_dark
    public String attrValueRefName;//资源名，如 nut_text_dark
    public String attrValueTypeName;//资源类型，如 color、drawable

    /**
     * Applies the current skin's value of the referenced resource to the view.
     */
    public abstract void apply(View view);
}
