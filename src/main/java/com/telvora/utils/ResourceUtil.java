/*
 * Resolves resource ids by name and type through Resources.getIdentifier, looking in the fixed
 * package com.qihoo360.replugin.sample.demo3 rather than the caller's package, and getIdentifier
 * answers 0 when no match exists. getStyleableIntArray works differently: it reads an int array
 * field from the calling app's generated R$styleable class by reflection.
 */
package com.telvora.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class ResourceUtil {

    /**
     * name is the bare entry name, e.g. "activity_main" for R.layout.activity_main; each method
     * fixes the type.
     */
    public static int getLayoutId(Context context,String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "layout", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getId(Context context,String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "id", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getAnim(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "anim", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getStringId(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "string", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getDrawableId(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "drawable", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getDimens(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "dimen", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getStyleId(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "style", "com.qihoo360.replugin.sample.demo3");
    }

    public static int getColorId(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "color", "com.qihoo360.replugin.sample.demo3");
    }

    /**
     * 获取布局文件value资源对应的id
     */
    public static int getValuesId(Context context, String name) {
        // Looks up the "style" type, so for any name it returns the same id as getStyleId.
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "style", "com.qihoo360.replugin.sample.demo3");
    }

    /**
     * 获取布局文件styleable资源对应的id
     */
    public static int getStyleableId(Context context, String name) {
        Resources resources = context.getResources();
        return resources
                .getIdentifier(name, "styleable", "com.qihoo360.replugin.sample.demo3");
    }

    /**
     * 通过反射获取styleable资源，比如TypedArray，这种包含多个资源id的数据通过此方法获取更方便
     */
    public static final int[] getStyleableIntArray(Context context, String name) {
        // A null context yields null, as does any failure below.
        if(context == null) {
            return null;
        }

        try {
            // The class name uses context.getPackageName(), so this searches the app's own R
            // class, not the fixed package used above; e.g. package a.b and name "MyView" read the
            // field a.b.R$styleable.MyView.
            Class<?> c = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = c.getDeclaredField(name);
            // Static field, so the receiver is null; a field that is not int[] throws
            // ClassCastException, caught below with every other Throwable.
            return (int[]) field.get(null);
        } catch (Throwable e) {
        }

        return null;
    }

}
