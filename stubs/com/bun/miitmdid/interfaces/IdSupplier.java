// Stand-in for the MIIT device-identifier (OAID) SDK's result (com.bun.miitmdid.interfaces.IdSupplier).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
