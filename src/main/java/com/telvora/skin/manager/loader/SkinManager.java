package com.telvora.skin.manager.loader;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

// SKELETON (to be written)
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    public static SkinManager getInstance() { return instance; }
    public int getColor(String name) { return -1; }
    public Drawable getDrawable(String name) { return null; }
    public ColorStateList getColorStateListByName(String name) { return null; }
    public ColorStateList convertToColorStateList(int id) { return null; }
}
