package com.galrero.hqunit.data;

import java.util.ArrayList;

/**
 * An option underlying with its expiry months: m_date_code_amount entries of m_optionDateItems.
 */
public class PbOptionBDGroupDetail {
    public PbOptionBDGroupRecord m_item = new PbOptionBDGroupRecord();
    public int m_date_code_amount;
    public ArrayList<PbOptionDateItem> m_optionDateItems = new ArrayList<PbOptionDateItem>();

    /** An expiry (yyyymm or yyyymmdd) and the code it is quoted under. */
    public static class PbOptionDateItem {
        public int Date;
        public String pbCode = "";
    }
}
