/*
 * Stand-in for the device vendor's OAID library (a device service, not rebuilt here). The OAID it
 * supplies is this device's Android id, the id the system keeps per app signing key and user.
 */
package com.bun.msa;

import android.content.Context;
import android.provider.Settings;

import com.bun.msa.listener.IIdentifierListener;

public class MdidSdkHelper {
    /** The code InitSdk returns when the result was delivered before it returned. */
    public static final int INIT_INFO_RESULT_OK = 1008610;

    /** Accepts any app certificate that has content; an empty one is refused. */
    public static boolean InitCert(Context context, String certPem) {
        return certPem != null && !certPem.trim().isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(androidId != null, androidId == null ? null : new Supplier(androidId));
        return INIT_INFO_RESULT_OK;
    }

    /** Public, so that callers reaching getOAID by reflection may invoke it. */
    public static class Supplier implements IdSupplier {
        private final String oaid;

        Supplier(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }
    }
}
