// Stand-in for the GL pipeline's adjustment list: a filter list of colour adjustments.
package com.filter.more.filter;

import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;

public class GlAdjustmentFilterList extends GlFilterList {
    public void addPeriod(GlFilterPeriod period) {
        addFilterPeriod(period);
    }
}
