/*
 * Owns the editing flags and the personal-data bean that the layout binds to, and fills the bean
 * from one reply record keyed by numeric strings.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import com.galrero.pbkit.config.system.PbTradeConfigJson;

import net.minidev.json.JSONObject;

public class PersonalDataManager {
    public Editeable editeable;
    public PersonalInfoBean personalData;

    public PersonalDataManager() {
        editeable = new Editeable();
        personalData = new PersonalInfoBean();
        String userInfoCanModify = PbTradeConfigJson.getInstance().getUserInfoCanModify();
        // canModified is true only when the config string is exactly "1"; "0", "true" or any other
        // text gives false.
        editeable.canModified.set(userInfoCanModify.equals("1"));
    }

    public void setEditable(boolean editable) {
        this.editeable.isEditable.set(editable);
    }

    public void setPersonalData(JSONObject jsonObject) {
        // For an absent key getAsString returns null, and that null is stored into the bound field
        // as it is.
        String value50 = jsonObject.getAsString("50");
        String value281 = jsonObject.getAsString("281");
        String value414 = jsonObject.getAsString("414");
        String value930 = jsonObject.getAsString("930");
        String value929 = jsonObject.getAsString("929");
        String value920 = jsonObject.getAsString("920");

        personalData.customerId.set(value50);
        personalData.cellNumber.set(value281);
        personalData.tel.set(value414);
        personalData.postCode.set(value930);
        personalData.address.set(value929);
        personalData.email.set(value920);
        // The ID fields are plain strings, so changing them notifies no bound view.
        personalData.idCardName = (jsonObject.getAsString("924"));
        personalData.idCardNumber = (jsonObject.getAsString("310"));
        personalData.idCardType = (jsonObject.getAsString("407"));
    }

}
