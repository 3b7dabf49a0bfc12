/*
 * Resolves drawables, colors and strings for the host app, swapping in a resource of the same name
 * from a separately loaded skin package when one exists. Each getter first reads the host value by
 * id, so an id unknown to the host throws before any skin lookup. With no skin resources or the
 * default skin it returns that host value. Otherwise it finds the host entry name in the skin
 * package under the matching type and returns the skin value, falling back to the host value if it
 * is missing.
 */
package com.telvora.skin.manager.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * 加载皮肤包资源
 */

public class SkinResourceHelper {

    private final Context context;
    //加载皮肤包资源
    private final Resources skinRes;
    //加载皮肤包的名字
    private final String skinPkgName;
    private final boolean isDefaultSkin;

    public SkinResourceHelper(Context context, Resources skinRes, String skinPkgName, boolean isDefaultSkin) {
        this.context = context.getApplicationContext();
        this.skinRes = skinRes;
        this.skinPkgName = skinPkgName;
        this.isDefaultSkin = isDefaultSkin;
    }


    public Drawable getDrawable(int resId) {
        Drawable originDrawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
        if (skinRes == null || isDefaultSkin) {
            return originDrawable;
        }
        //resId是在宿主apk里面的
        String resName = context.getResources().getResourceEntryName(resId);
        // Ids differ between the host and skin packages, so the match is by entry name;
        // getIdentifier returns 0 when the skin has no such drawable.
        int trueResId = skinRes.getIdentifier(resName, "drawable", skinPkgName);
        if (trueResId != 0) {
            Drawable trueDrawable = ResourcesCompat.getDrawable(skinRes, trueResId, null);
            if (trueDrawable != null) {
                return trueDrawable;
            }
        }
        return originDrawable;
    }

    public int getColor(int resId) {
        //resId是在宿主apk里面的
        int originColor = ContextCompat.getColor(context, resId);
        if (skinRes == null || isDefaultSkin) {
            return originColor;
        }
        String resName = context.getResources().getResourceEntryName(resId);
        int trueResId = skinRes.getIdentifier(resName, "color", skinPkgName);
        if (trueResId != 0) {
            try {
                // The null theme means only the plain color value is read, with no theme
                // attributes applied.
                return skinRes.getColor(trueResId, null);
            } catch (Resources.NotFoundException e) {
                // fall back to the host color
            }
        }
        return originColor;
    }

    public String getString(int resId) {
        //resId是在宿主apk里面的
        String originString = context.getResources().getString(resId);
        if (skinRes == null || isDefaultSkin) {
            return originString;
        }
        String resName = context.getResources().getResourceEntryName(resId);
        // A host string named title is looked up as a string called title in the skin package.
        int trueResId = skinRes.getIdentifier(resName, "string", skinPkgName);
        if (trueResId != 0) {
            try {
                return skinRes.getString(trueResId);
            } catch (Resources.NotFoundException e) {
                // fall back to the host string
            }
        }
        return originString;
    }


}
