// Stand-in for the GL pipeline's GlStickerFilterList: a filter list of its kind.
package com.util.egl;

public class GlStickerFilterList extends GlFilterList {
}
