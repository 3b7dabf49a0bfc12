/*
 * Runtime-retained method annotation whose required value holds the permission names to request,
 * as strings.
 */
package com.telvora.dialog.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Permissions {

    /**
     * 需要申请的权限组
     */
    String[] value();
}
