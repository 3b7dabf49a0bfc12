/*
 * Stand-in for the device vendor's OAID library (a device service): the listener it calls.
 */
package com.bun.msa.listener;

import com.bun.msa.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
