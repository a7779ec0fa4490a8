package com.galrero.pbmobile.customui.indexgraph;

import java.util.List;

/**
 * Parameters the user set for one indicator.
 */
public class PbUserIndicator {
    public String indicatorId;
    public List<String> userParams;
}
