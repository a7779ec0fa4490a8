package com.galrero.uimanager.data;

// GENERATED-STAGE
public class PbStockMenuPlateData {
    public boolean plateChecked;
    public int plateId;
}
