/*
 * Immutable holder built from the server's bankName, cardNo and cardType fields; any of them may
 * be null when the reply lacked it.
 */
package cn.priderex.authsdk.http.bean;

/**
 * What the server read from a bank card photo.
 */
public class BankCardOCRInfo {
    private String bankName;
    private String cardNo;
    private String cardType;

    public BankCardOCRInfo(String bankName, String cardNo, String cardType) {
        this.bankName = bankName;
        this.cardNo = cardNo;
        this.cardType = cardType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }
}
