// Stand-in for the GL pipeline's filter list: keeps the periods the renderer would draw.
package com.util.egl;

import com.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GlFilterList {
    private final List<GlFilterPeriod> periods = new ArrayList<>();

    public synchronized void addFilterPeriod(GlFilterPeriod period) {
        periods.add(period);
    }

    public synchronized void clear() {
        periods.clear();
    }

    /** The clips the periods would be drawn over; the stand-in draws nothing and keeps none. */
    public void bindVideoBeans(Vector<VideoBean> videoBeans) {
    }

    public synchronized List<GlFilterPeriod> getFilterPeriods() {
        return new ArrayList<>(periods);
    }
}
