package com.telvora.dialog.aop;

import android.os.SystemClock;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 防重复点击：woven at build time into every method marked @SingleClick. A second click on the
 * same view within value() ms is dropped.
 */
@Aspect
public class SingleClickAspect {
    private long mLastTime;
    private Object mLastView;

    @Around(value = "execution(@com.telvora.dialog.aop.SingleClick * *(..)) && @annotation(singleClick)",
            argNames = "joinPoint,singleClick")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        Object[] args = joinPoint.getArgs();
        Object view = args.length > 0 ? args[0] : null;
        long now = SystemClock.uptimeMillis();
        if (view == mLastView && now - mLastTime < singleClick.value()) {
            return null;
        }
        mLastTime = now;
        mLastView = view;
        return joinPoint.proceed();
    }
}
