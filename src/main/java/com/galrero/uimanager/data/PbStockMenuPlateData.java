/*
 * Public-field holder of a plate id and its checked flag.
 */
package com.galrero.uimanager.data;

public class PbStockMenuPlateData {
    public boolean plateChecked;
    public int plateId;
}
