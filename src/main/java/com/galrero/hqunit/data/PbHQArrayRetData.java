package com.galrero.hqunit.data;

import java.util.ArrayList;

/**
 * Result of a quote module query: its return code and the records it found.
 */
public class PbHQArrayRetData<T> {
    public int m_result = -1;

    private final ArrayList<T> m_datas = new ArrayList<T>();

    public ArrayList<T> getDatas() {
        return m_datas;
    }

    public int getDataCount() {
        return m_datas.size();
    }
}
