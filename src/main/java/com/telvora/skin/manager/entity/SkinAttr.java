package com.telvora.skin.manager.entity;

import android.view.View;

// SKELETON (to be written)
public abstract class SkinAttr {
    public int attrValueRefId;
    public String attrValueRefName;
    public String attrValueTypeName;
    public abstract void apply(View view);
}
