package com.galrero.pbmobile.trade.personalinfo.data;

import androidx.databinding.ObservableField;

/**
 * 个人信息实体
 */
public class PersonalInfoBean {
    /**
     * 客户号
     */
    public ObservableField<String> customerId = new ObservableField<>();
    /**
     * 手机号码
     */
    public ObservableField<String> cellNumber = new ObservableField<>();
    /**
     * 固定电话
     */
    public ObservableField<String> tel = new ObservableField<>();
    /**
     * 邮政编码
     */
    public ObservableField<String> postCode = new ObservableField<>();
    /**
     * 通讯地址
     */
    public ObservableField<String> address = new ObservableField<>();
    /**
     * 邮箱地址
     */
    public ObservableField<String> email = new ObservableField<>();
    /**
     * 证件类型
     */
    public String idCardType = "";
    /**
     * 证件号码
     */
    public String idCardNumber = "";
    /**
     * 证件姓名
     */
    public String idCardName = "";

}
