/*
 * Pairs an attribute name with the resource id its value refers to, as passed to dynamicAddView.
 */
package com.telvora.skin.manager.entity;

/**
 * 动态属性
 *
 */
public class DynamicAttr {

    public String attrName;//属性名：background、textColor、src等
    public int refResId;//属性值应用的资源id

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }

}
