/*
 * Fits a 1920x1080 design onto the current screen with one uniform scale, plus an offset that
 * centres the design on the axis that has spare room. It also picks a focus-frame size and image
 * by the screen's long side. The constructor runs initScale, which sets scale and offsets, then
 * selects the focus resources, then scales the padding, so every getter sees finished values. The
 * scaled getters multiply a resource dimension by scale and truncate it, and the offset variants
 * add offsetX or offsetY on top.
 */
package com.gallero.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.gallero.util.Util;
import com.gallero.util.XuResUtil;

public class XuScreenInfo extends ContextWrapper {
	private final String tag = "XuScreenInfo";

	// Screen
	public int offsetX = 0;
	public int offsetY = 0;

	public int longSide;
	public int shortSide;
	public float scale;

	/**
	 * Parallel tables indexed together: SCREEN_WIDTHS[i] selects focusWidths[i], focusHeights[i]
	 * and focusImageNames[i], and all four hold eight entries.
	 */
	private static final int[] SCREEN_WIDTHS = { 320, 480, 640, 800, 960, 1280, 1920, 3840 };
	private static final int[] focusWidths = { 3, 5, 6, 9, 10, 14, 20, 20 };
	private static final int[] focusHeights = { 4, 7, 9, 12, 13, 18, 27, 27 };
	private static final String[] focusImageNames = { "xu_vs_focus_320x240", "xu_vs_focus_480x320", "xu_vs_focus_640x360",
			"xu_vs_focus_800x480", "xu_vs_focus_960x540", "xu_vs_focus_1280x760", "xu_vs_focus_1920x1080",
			"xu_vs_focus_1920x1080" };

	private int padding;
	private int focusWidth;
	private int focusHeight;

	private Drawable focusDrawable;
	private String focusImageName;

	public XuScreenInfo(Context base) {
		super(base);
		initScale();

	}

	private void initScale() {
		float newScalew, newScaleh;
		DisplayMetrics dm = Util.getScreenMetrics(this);

		// Sides are taken by length rather than as width and height, so portrait and landscape
		// give the same result.
		shortSide = (dm.heightPixels <= dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
		longSide = (dm.widthPixels >= dm.heightPixels) ? dm.widthPixels : dm.heightPixels;

		// Each side's ratio to the 1920x1080 design size.
		newScalew = (float) longSide / 1920;
		newScaleh = (float) shortSide / 1080;
		scale = (newScalew > newScaleh) ? newScaleh : newScalew;

		// The smaller ratio wins so the layout fits both sides and is centred on the other. At
		// 1280x800 the scale is 0.667 and offsetY is (0.741 - 0.667) * 1080 / 2, about 40.
		if (newScalew > newScaleh) {
			// Wider than 16:9, so the height limits the scale and the layout is centred
			// horizontally.
			scale = newScaleh;
			offsetX = (int) ((newScalew - scale) * 1920 / 2);
		} else if (newScalew < newScaleh) {
			// Taller than 16:9, as with 16:10, so the width limits the scale and the layout is
			// centred vertically.
			scale = newScalew;
			offsetY = (int) ((newScaleh - scale) * 1080 / 2);
		} else {
			// Exactly 16:9, so both offsets stay 0.
			scale = newScalew;
		}
		
		selectFocusResources();

		// Must follow the scale computation, since the padding resource is multiplied by scale and
		// truncated to int.
		padding = (int) (scale * (float) getResources().getDimensionPixelSize(
				XuResUtil.getDimenId(this, "xu_vs_focus_pandding")));

	}

	/**
	 * Clamps to the first or last table entry outside 320..3840; otherwise it picks the nearer of
	 * the two bracketing widths, and a tie goes to the smaller one. At 1280 the bracket is
	 * 960..1280 and index 5 wins (14x18). At 1120, which is 160 from both 960 and 1280, index 4
	 * wins (10x13).
	 */
	private void selectFocusResources() {
		int nearest;

		if (longSide >= SCREEN_WIDTHS[SCREEN_WIDTHS.length - 1]) {
			focusWidth = focusWidths[focusWidths.length - 1];
			focusHeight = focusHeights[focusHeights.length - 1];
			focusDrawable = getResources().getDrawable(
					XuResUtil.getDrawableId(this, focusImageNames[focusImageNames.length - 1]));
			focusImageName = focusImageNames[focusImageNames.length - 1];
		} else if (longSide <= SCREEN_WIDTHS[0]) {
			focusWidth = focusWidths[0];
			focusHeight = focusHeights[0];
			focusDrawable = getResources().getDrawable(XuResUtil.getDrawableId(this, focusImageNames[0]));
			focusImageName = focusImageNames[0];
		} else {
			for (int i = 1; i < SCREEN_WIDTHS.length; i++) {
				if (longSide >= SCREEN_WIDTHS[i - 1] && longSide <= SCREEN_WIDTHS[i]) {
					if (SCREEN_WIDTHS[i] - longSide < longSide - SCREEN_WIDTHS[i - 1]) {
						nearest = i;
					} else {
						nearest = i - 1;
					}
					focusWidth = focusWidths[nearest];
					focusHeight = focusHeights[nearest];
					focusDrawable = getResources().getDrawable(
							XuResUtil.getDrawableId(this, focusImageNames[nearest]));
					focusImageName = focusImageNames[nearest];
					break;
				}
			}
		}
	}

	public int getLongSide() {
		return longSide;
	}

	public int getShortSide() {
		return shortSide;
	}

	/**
	 * Truncates toward zero, so a 30px dimension at scale 0.667 gives 20.
	 */
	public int getScaledDimen(String dimenName) {
		return (int) (getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, dimenName)) * scale);
	}

	/**
	 * The offset variants suit positions rather than sizes, because the centring offset is added
	 * after scaling.
	 */
	public int getScaledDimenOffsetX(String dimenName) {
		return (int) (getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, dimenName)) * scale + offsetX);
	}

	public int getScaledDimenOffsetY(String dimenName) {
		return (int) (getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, dimenName)) * scale + offsetY);
	}

	@Override
	public String toString() {
		return "W: " + longSide + " H: " + shortSide + "Scale: " + scale;
	}

	/**
	 * Grows the box by the scaled margin on each side, so width 100 with a margin of 5 gives 110.
	 */
	public RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
		int margin = getScaledDimen("xu_vs_focus_margin");
		return new RelativeLayout.LayoutParams(width + 2 * margin, height + 2 * margin);
	}

	public int getPadding() {
		return padding;
	}

	/**
	 * Mixes units: padding is scaled, while focusHeight is a raw table value.
	 */
	public int getPaddedFocusHeight() {
		return padding + focusHeight;
	}

	public Drawable getFocusDrawable() {
		return focusDrawable;
	}

	public String getFocusImageName() {
		return focusImageName;
	}

	public int getFocusHeight() {
		return focusHeight;
	}

	public int getFocusWidth() {
		return focusWidth;
	}

	/**
	 * Unlike getScaledDimen, this and the next two getters return the resource size unscaled.
	 */
	public int getLineSize() {
		return getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, "xu_vs_focus_line_size"));
	}

	public int getRectSize() {
		return getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, "xu_vs_focus_rect_size"));
	}
	
	public int getKSize() {
		return getResources().getDimensionPixelSize(XuResUtil.getDimenId(this, "xu_vs_focus_k_size"));
	}
}
