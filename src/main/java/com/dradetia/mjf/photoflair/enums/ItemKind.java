package com.dradetia.mjf.photoflair.enums;

/**
 * Kind of an item
 */
public enum ItemKind {
    /**
     * Stickers
     */
    STICKER,
    /**
     * Frames
     */
    FRAME,
    /**
     * Unlike Screen, these kinds carry no explicit code.
     */
    STOCK
}
