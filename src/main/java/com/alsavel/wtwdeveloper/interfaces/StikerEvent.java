package com.alsavel.wtwdeveloper.interfaces;

/**
 * Receives both tipping-point sticker values whenever either one changes.
 */
public interface StikerEvent
{
	/**
	 * Stickers event
	 * @param tippingPointStickerTop stiker top
	 * @param tippingPointStickerBelow sticker below
	 */
	void onStikerChanged(int tippingPointStickerTop, int tippingPointStickerBelow); 
}
