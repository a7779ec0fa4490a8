/*
 * Holds an ID number and a name as observable strings for data binding.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import androidx.databinding.ObservableField;

public class VerifyBean {
    public ObservableField<String> idCardNum = new ObservableField<>();
    public ObservableField<String> idCardName = new ObservableField<>();
}
