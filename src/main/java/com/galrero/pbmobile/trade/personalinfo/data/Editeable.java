/*
 * Four observable flags that the layout binds to for editing state; each holds null until set,
 * PersonalDataManager sets canModified and the page sets the others.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import androidx.databinding.ObservableField;

public class Editeable {
    public ObservableField<Boolean> isEditable = new ObservableField<>();
    public ObservableField<Boolean> isModifyBtnClickable = new ObservableField<>();
    public ObservableField<Boolean> isInEditingMode = new ObservableField<>();
    public ObservableField<Boolean> canModified = new ObservableField<>();
}
