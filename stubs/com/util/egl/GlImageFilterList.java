// Stand-in for the GL pipeline's GlImageFilterList: a filter list of its kind.
package com.util.egl;

public class GlImageFilterList extends GlFilterList {
}
