package com.telvora.skin.manager.loader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.qihoo360.replugin.RePlugin;
import com.telvora.skin.manager.listener.ILoaderListener;
import com.telvora.skin.manager.listener.ISkinLoader;
import com.telvora.skin.manager.listener.ISkinUpdate;
import com.telvora.utils.LogUtil;
import com.telvora.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 换肤管理：加载皮肤包，按资源名取皮肤资源（皮肤包没有时用插件自己的），通知换肤观察者
 */
public class SkinManager implements ISkinLoader {
    private static final SkinManager instance = new SkinManager();
    private final List<ISkinUpdate> observers = new ArrayList<>();
    //皮肤包资源，未加载皮肤时为 null
    private Resources skinResources;
    private String skinPackageName;

    public static SkinManager getInstance() {
        return instance;
    }

    private SkinResourceHelper helper() {
        return new SkinResourceHelper(RePlugin.getPluginContext(), skinResources, skinPackageName, false);
    }

    /**
     * Loads the skin package (an apk) at that path; its resources then replace the plug-in's of the
     * same names. A path that is no such package keeps the skin in use and reports onFailed.
     */
    public void load(String skinPackagePath, ILoaderListener callback) {
        callback.onStart();
        PackageManager pm = RePlugin.getPluginContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(skinPackagePath, 0);
        if (info == null) {
            LogUtil.e("皮肤包加载失败: " + skinPackagePath);
            callback.onFailed();
            return;
        }
        info.applicationInfo.sourceDir = skinPackagePath;
        info.applicationInfo.publicSourceDir = skinPackagePath;
        try {
            skinResources = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("皮肤包加载失败: " + e.getMessage());
            callback.onFailed();
            return;
        }
        skinPackageName = info.packageName;
        callback.onSuccess();
        notifySkinUpdate();
    }

    /** The skin's colour of that name, else the plug-in's; -1 when the plug-in has no such colour. */
    public int getColor(String name) {
        int resId = ResourceUtil.getColorId(RePlugin.getPluginContext(), name);
        return resId == 0 ? -1 : helper().getColor(resId);
    }

    /** The skin's drawable of that name, else the plug-in's; null when the plug-in has none. */
    public Drawable getDrawable(String name) {
        int resId = ResourceUtil.getDrawableId(RePlugin.getPluginContext(), name);
        return resId == 0 ? null : helper().getDrawable(resId);
    }

    /** The skin package's colour of that name, or null when no skin is loaded or it has none. */
    public ColorStateList getColorStateListByName(String name) {
        if (skinResources == null) {
            return null;
        }
        int resId = skinResources.getIdentifier(name, "color", skinPackageName);
        return resId == 0 ? null : skinResources.getColorStateList(resId, null);
    }

    /** The colour of the plug-in's resource id (the skin's where it has that name) as a ColorStateList. */
    public ColorStateList convertToColorStateList(int resId) {
        return ColorStateList.valueOf(helper().getColor(resId));
    }

    @Override
    public void attach(ISkinUpdate observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void detach(ISkinUpdate observer) {
        observers.remove(observer);
    }

    @Override
    public void notifySkinUpdate() {
        for (ISkinUpdate observer : observers) {
            observer.onThemeUpdate();
        }
    }
}
