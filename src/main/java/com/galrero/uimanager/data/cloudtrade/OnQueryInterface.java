package com.galrero.uimanager.data.cloudtrade;

import java.util.List;

/**
 * Result of a cloud account query: the list of records found, or the error that stopped it.
 */
public interface OnQueryInterface {
    void onQueryOver(List<Object> list);

    void onQueryError(Throwable error);
}
