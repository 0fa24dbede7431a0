/*
 * Enumerates six editor tools as plain constants without fields or behaviour.
 */
package com.welrevo.multipleimageselect.imageeditor.tool;

public enum EditorTool {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
}
