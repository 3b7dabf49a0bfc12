/*
 * Registers a view created in code together with the skinnable attributes it carries.
 */
package com.telvora.skin.manager.listener;

import android.view.View;

import com.telvora.skin.manager.entity.DynamicAttr;

import java.util.List;

/**
 * 动态更新view
 *
 */
public interface IDynamicNewView {

    void dynamicAddView(View view, List<DynamicAttr> pDAttr);

}
