/*
 * Stand-in for the device vendor's OAID library (a device service): the ids it supplies.
 */
package com.bun.msa;

public interface IdSupplier {
    String getOAID();
}
