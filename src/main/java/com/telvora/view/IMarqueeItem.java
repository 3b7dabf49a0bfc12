/*
 * Declares the text that a marquee item supplies for scrolling.
 */
package com.telvora.view;

/**
 * 跑马灯条目，返回需要滚动显示的文字
 */
public interface IMarqueeItem {
    CharSequence marqueeMessage();
}
