// Stand-in for the GL pipeline's GlFxFilterList: a filter list of its kind.
package com.util.egl;

public class GlFxFilterList extends GlFilterList {
}
