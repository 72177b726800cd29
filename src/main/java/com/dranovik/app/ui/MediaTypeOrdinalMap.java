package com.dranovik.app.ui;

import com.dranovik.app.ui.GalleryFragment.Companion.MediaType;

/** Switch table mapping {@link MediaType} constants to case indices. */
public final class MediaTypeOrdinalMap {
    /**
     * Unset entries stay 0, so constants other than IMAGE and VIDEO match no case.
     */
    public static final int[] CASE_INDICES = new int[MediaType.values().length];

    static {
        // Indices start at 1 to stay apart from that 0.
        CASE_INDICES[MediaType.IMAGE.ordinal()] = 1;
        CASE_INDICES[MediaType.VIDEO.ordinal()] = 2;
    }
}
