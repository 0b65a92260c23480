/*
 * Builds a pairing overlay on a RelativeLayout that the caller supplies: a title near the bottom
 * showing the controller id, a centred prompt line, and left and right thumb prompts that start
 * hidden. Every text size and margin is a dimension resource in pixels, multiplied by scale and
 * truncated to int. All views are created in the constructor, so the public methods may be called
 * right after it. Those methods only change the prompt text, hide the title, or toggle the thumb
 * prompts, and the show methods leave at most one thumb prompt visible.
 */
package com.gallero.joystick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gallero.util.XuResUtil;

public class XuPairPrompt{
	
	private Context context;
	private RelativeLayout parentLayout;
	
	private float scale;
	
	private final String logTag = "XuPairPrompt";
	private TextView promptView;
	private TextView titleView;
	
	private TextView leftThumbPrompt;
	private TextView rightThumbPrompt;
	
	public XuPairPrompt(Context context, RelativeLayout parentLayout, float scale, String controllerId, boolean leftPair) {
		this.context = context;
		this.parentLayout = parentLayout;
		this.scale = scale;
		// Adds all four views to parentLayout straight away, and nothing in this class removes
		// them again.
		initViews(controllerId);
	}
	
	private void initViews(String controllerId) {
		//Title
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With ALIGN_PARENT_BOTTOM, this margin lifts the title that many scaled pixels above the
		// parent's bottom edge.
		titleParams.bottomMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_prompt_title_y"));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleView = new TextView(context);
		titleView.setFocusable(false);
		titleView.setFocusableInTouchMode(false);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		// The unit is PX because toScaledPixels already returns final pixels; an sp or dp unit
		// would convert the value a second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(XuResUtil.getDimenId(context, "xu_menu_dialog_text_size")));
		titleView.setTypeface(Typeface.SERIF);
		titleView.setText(controllerId);
		parentLayout.addView(titleView, titleParams);
		//Pair Prompt
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// No vertical rule is set, so this top margin is measured from the parent's top edge.
		params.topMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_prompt_y"));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		promptView = new TextView(context);
		promptView.setFocusable(false);
		promptView.setFocusableInTouchMode(false);
		promptView.setGravity(Gravity.CENTER);
		promptView.setTextColor(Color.WHITE);
		promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(XuResUtil.getDimenId(context, "xu_menu_dialog_text_size")));
		promptView.setTypeface(Typeface.SERIF);
		// setText with an int loads the string resource with that id instead of showing the
		// number.
		promptView.setText(XuResUtil.getStringId(context, "xu_pair_prompt"));
		parentLayout.addView(promptView, params);
		
		//LeftThumb Layout(view)
		LayoutParams lThumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With no horizontal rule, the left margin counts from the parent's left edge.
		lThumbParams.leftMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_lthumb_prompt_x"));
		lThumbParams.topMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_lthumb_prompt_y"));
		leftThumbPrompt = new TextView(context);
		leftThumbPrompt.setFocusable(false);
		leftThumbPrompt.setFocusableInTouchMode(false);
		// INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
		leftThumbPrompt.setVisibility(View.INVISIBLE);
		leftThumbPrompt.setGravity(Gravity.CENTER);
		leftThumbPrompt.setTextColor(Color.WHITE);
		leftThumbPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(XuResUtil.getDimenId(context, "xu_menu_dialog_text_size")));
		leftThumbPrompt.setTypeface(Typeface.SERIF);
		leftThumbPrompt.setText(XuResUtil.getStringId(context, "xu_pair_lthumb_prompt"));
		parentLayout.addView(leftThumbPrompt, lThumbParams);
		
		LayoutParams rThumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rThumbParams.rightMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_rthumb_prompt_x"));
		rThumbParams.topMargin = toScaledPixels(XuResUtil.getDimenId(context, "xu_pair_rthumb_prompt_y"));
		// ALIGN_PARENT_RIGHT makes the right margin count inward from the right edge, mirroring
		// the left prompt.
		rThumbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightThumbPrompt = new TextView(context);
		rightThumbPrompt.setFocusable(false);
		rightThumbPrompt.setFocusableInTouchMode(false);
		rightThumbPrompt.setVisibility(View.INVISIBLE);
		rightThumbPrompt.setGravity(Gravity.CENTER);
		rightThumbPrompt.setTextColor(Color.WHITE);
		rightThumbPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(XuResUtil.getDimenId(context, "xu_menu_dialog_text_size")));
		rightThumbPrompt.setTypeface(Typeface.SERIF);
		rightThumbPrompt.setText(XuResUtil.getStringId(context, "xu_pair_rthumb_prompt"));
		parentLayout.addView(rightThumbPrompt, rThumbParams);
	}
	
	public void showPromptType() {
		promptView.setText(XuResUtil.getStringId(context, "xu_pair_prompt_type"));
		// Nothing in this class makes the title visible again afterwards.
		titleView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * getDimension already converts the resource to pixels for the screen density, and the product
	 * is truncated toward zero. For example, 24dp at density 2.0 gives 48.0 px, and with scale
	 * 0.75 this returns 36.
	 */
	private int toScaledPixels(int id) {
		float px = context.getResources().getDimension(id);
		int out = (int) (scale * px);
		return out;
	}
	
	public void setScriptPrompt(String packageName) {
		// The string resource is used as a format pattern with packageName as its only argument;
		// String.format ignores an argument that has no placeholder.
		String prompt = String.format(context.getString(XuResUtil.getStringId(context, "xu_pair_script")), packageName);
		promptView.setText(prompt);
	}
	
	public void showLeftThumbPrompt() {
		// The other prompt is hidden first, so the two never show together.
		rightThumbPrompt.setVisibility(View.INVISIBLE);
		leftThumbPrompt.setVisibility(View.VISIBLE);
	}
	public void showRightThumbPrompt() {
		leftThumbPrompt.setVisibility(View.INVISIBLE);
		rightThumbPrompt.setVisibility(View.VISIBLE);
	}
	
	public void hideThumbPrompts() {
		leftThumbPrompt.setVisibility(View.INVISIBLE);
		rightThumbPrompt.setVisibility(View.INVISIBLE);
	}
}
