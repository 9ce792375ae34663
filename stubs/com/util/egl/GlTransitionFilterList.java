// Stand-in for the GL pipeline's transition list: the transitions between clips.
package com.util.egl;

public class GlTransitionFilterList extends GlFilterList {
}
