/*
 * Fetches the device OAID through the MSA helper library reached only by reflection, so this code
 * compiles without it and reports through Callback.onFail when its classes are absent at run time.
 * getOaid first injects the app certificate read from assets, skipped once a call has reported
 * success, then builds a dynamic proxy for the listener interface and passes it to InitSdk. The
 * OAID arrives through the proxy's OnSupport call and is handed to the callback on the main
 * thread, while failures in the setup path call onFail directly on the caller's thread.
 */
package com.telvora.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 反射方式获取 OAID，不依赖厂商 OAID 库源码，只要 classpath 里有 bun-xxx-release.aar 即可。
 * 会尝试调用 com.bun.msa.MdidSdkHelper.InitCert / InitSdk 等方法。
 */
public class ReflectiveOaidHelper {

    private static final String TAG = "ReflectiveOaidHelper";
    /**
     * Becomes true only when InitCert returns Boolean.TRUE; until then each getOaid call repeats
     * the certificate step.
     */
    private static boolean certInitialized = false;
    private static final String ASSET_FILE_NAME_CERT = ".cert.pem";   // cert pem 放在 assets 下的文件名

    public interface Callback {
        void onSuccess(String oaid);
        void onFail(Throwable t);
    }

    public static void getOaid(Context context, Callback callback) {
        try {
            // 1. 确保证书已注入（用厂商提供的 app cert pem 内容）
            ensureCertInitialized(context);

            // 2. 反射获取 MdidSdkHelper 类
            Class<?> helperClz = Class.forName("com.bun.msa.MdidSdkHelper");

            // 3. 反射获取 IIdentifierListener 接口类
            Class<?> listenerClz = Class.forName("com.bun.msa.listener.IIdentifierListener");

            // 4. 动态代理实现 IIdentifierListener
            Object listenerProxy = Proxy.newProxyInstance(
                    listenerClz.getClassLoader(),
                    new Class[]{listenerClz},
                    new InvocationHandler() {
                        // Every interface method lands here; only OnSupport with at least two
                        // arguments acts, taking the second as the id supplier, and each call
                        // returns null.
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // IIdentifierListener.OnSupport(boolean isSupported, IdSupplier idSupplier)
                            if ("OnSupport".equals(method.getName()) && args != null && args.length >= 2) {
                                Object idSupplier = args[1];
                                if (idSupplier != null) {
                                    try {
                                        // getMethod finds only a public getOAID on the supplier's
                                        // runtime class; if it is absent, or its result is not a
                                        // String, the exception goes to onFail.
                                        Method getOAID = idSupplier.getClass().getMethod("getOAID");
                                        String oaid = (String) getOAID.invoke(idSupplier);
                                        // oaid is passed on as returned, null included, and the
                                        // callback runs later on the main thread rather than on
                                        // the thread that called OnSupport.
                                        postToMainThread(() -> callback.onSuccess(oaid));
                                    } catch (Exception e) {
                                        postToMainThread(() -> callback.onFail(e));
                                    }
                                } else {
                                    postToMainThread(() -> callback.onFail(new RuntimeException("IdSupplier is null")));
                                }
                            }
                            return null;
                        }
                    }
            );

            // 5. 反射获取 InitSdk 方法
            Method initSdk = helperClz.getDeclaredMethod("InitSdk",
                    Context.class, boolean.class, listenerClz);

            // 6. 反射调用InitSdk，获取返回码
            int code = (int) initSdk.invoke(null, context, true, listenerProxy);
            // The return code is only logged; no branch depends on it.
            Log.d(TAG, "InitSdk reflect return code: " + code + " (1008610=同步, 1008614=异步)");

            // 7. 无论同步还是异步，OAID 都通过代理的 OnSupport 回调返回

        } catch (Exception e) {
            Log.e(TAG, "Reflective OAID fetch failed", e);
            // Here onFail runs synchronously on the thread that called getOaid, unlike the proxy's
            // posted callbacks; a failed certificate step alone does not reach this catch, since
            // ensureCertInitialized handles its own errors.
            callback.onFail(e);
        }
    }

    private static void ensureCertInitialized(Context context) {
        // After one successful injection the asset read and reflective lookup are skipped.
        if (certInitialized) return;
        try {
            String certPem = loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT);

            Class<?> helperClz = Class.forName("com.bun.msa.MdidSdkHelper");
            Method initCert = helperClz.getDeclaredMethod("InitCert", Context.class, String.class);
            // Static method, so the receiver is null; an exception thrown inside InitCert arrives
            // wrapped in InvocationTargetException and is only logged.
            Object result = initCert.invoke(null, context, certPem);
            Log.d(TAG, "InitCert reflect result: " + result);

            // boolean = true 表示注入成功
            certInitialized = Boolean.TRUE.equals(result);

        } catch (Exception e) {
            Log.e(TAG, "InitCert reflect failed", e);
        }
    }

    private static String loadPemFromAssetFile(Context context, String assetFileName) {
        // Both streams are closed by try-with-resources; the reader uses the platform default
        // charset.
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line is rejoined with a newline; the result
                // ends in a newline whenever the file has any line, and CRLF files come out with
                // LF only.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to read cert", e);
            // On any read error, including a missing asset, an empty string goes to InitCert
            // instead of null.
            return "";
        }
    }

    private static void postToMainThread(Runnable r) {
        // A new Handler bound to the main Looper is made per call; post queues the callback, so it
        // runs after the current main-thread message even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
