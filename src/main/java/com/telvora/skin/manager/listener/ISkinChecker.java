/*
 * Decides whether the skin package at a full path is acceptable.
 */
package com.telvora.skin.manager.listener;

import android.content.Context;

/**
 * 换肤资源检验
 *
 */
public interface ISkinChecker {

    boolean isSkinPackageLegality(Context pContext, String fullSkinPkgPath);

}
