/*
 * Runtime-retained method annotation holding a minimum gap in milliseconds between clicks, 1000
 * unless given; the dialog's onClick carries it.
 */
package com.telvora.dialog.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SingleClick {

    /**
     * 两次点击按钮之间的点击间隔不能少于多少毫秒
     */
    long value() default 1000;
}
