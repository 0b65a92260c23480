/*
 * Builds one row of a gamepad pairing list for a given player slot. It inflates a layout resource
 * and adds these views to its RelativeLayout: a background button, a controller image, a hidden
 * indicator dot, name and state labels, a player badge image and a player label. Each view is
 * placed absolutely by left and top margins. Every size and offset is a dimension resource
 * multiplied by the scale passed in, so the whole row resizes by one factor. Callers take the root
 * from getView and update it through setName, setPairState and setPointVisible. The controller
 * image and state text stay empty until setPairState is called.
 */
package com.gallero.joystick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallero.util.XuResUtil;

public class XuGamepadItemView
{
    private final String tag = "XuGamepadItemView";
    private Context context;
    /**
     * Multiplier applied to every dimension resource and text size; for example a 40px resource at
     * scale 1.5 becomes 60px.
     */
    private float scale;
    /**
     * Zero-based slot. Even values get the first badge drawable and a white label, odd values the
     * second badge and a red label, and the label shows the index plus one.
     */
    private int playerIndex = 0;
    private LayoutInflater inflater;
    private View rootView;
    private Button handleButton;
    private ImageView handleImage;
    private ImageView pointImage;
    private RelativeLayout mainLayout;
    private TextView nameText;
    private TextView stateText;
    private ImageView playerImage;
    private TextView playerText;

    public XuGamepadItemView(Context context, float scale, int playerIndex)
    {
        this.context = context;
        this.scale = scale;
        this.inflater = LayoutInflater.from(context);
        this.playerIndex = playerIndex;
        buildViews();
    }

    private void buildViews()
    {
        // Inflated with a null parent, so the root's own layout_ attributes are not applied here.
        rootView = inflater.inflate(XuResUtil.getLayoutId(context, "gamepad_item"), null);
        // Children are added below in a fixed order, so a later child draws over an earlier one
        // where their margins overlap.
        mainLayout = (RelativeLayout) rootView.findViewById(XuResUtil.getViewId(context, "HandleItemMain"));
        int handleItemWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_w"));
        int handleItemHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_h"));
        RelativeLayout.LayoutParams handleItemParams = new RelativeLayout.LayoutParams(handleItemWidth, handleItemHeight);
        handleItemParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_x"));
        handleItemParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_y"));
        handleButton = new Button(context);
        handleButton.setBackgroundResource(XuResUtil.getDrawableId(context, "xu_pair_handle_selector"));
        // The button only supplies the selector background; it takes neither focus nor clicks.
        handleButton.setFocusable(false);
        handleButton.setClickable(false);
        mainLayout.addView(handleButton, handleItemParams);

        int handleItemImageWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_handle_w"));
        int handleItemImageHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_handle_h"));
        RelativeLayout.LayoutParams handleItemImageParams = new RelativeLayout.LayoutParams(handleItemImageWidth, handleItemImageHeight);
        handleItemImageParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_handle_x"));
        handleItemImageParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_handle_y"));
        handleImage = new ImageView(context);
        handleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        handleImage.setFocusable(false);
        mainLayout.addView(handleImage, handleItemImageParams);

        int pointImageWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_point_w"));
        int pointImageHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_point_h"));
        RelativeLayout.LayoutParams pointImageParams = new RelativeLayout.LayoutParams(pointImageWidth, pointImageHeight);
        pointImageParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_point_x"));
        pointImageParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_point_y"));
        pointImage = new ImageView(context);
        pointImage.setImageResource(XuResUtil.getDrawableId(context, "xu_pair_green_point"));
        pointImage.setScaleType(ImageView.ScaleType.FIT_XY);
        pointImage.setFocusable(false);
        mainLayout.addView(pointImage, pointImageParams);
        // The dot starts hidden; INVISIBLE keeps its layout space, and setPointVisible switches
        // it.
        pointImage.setVisibility(View.INVISIBLE);

        int nameTextWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_name_w"));
        // Both text labels reuse the row height, so CENTER_VERTICAL gravity centres their text
        // within the full row.
        int nameTextHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_h"));
        RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(nameTextWidth, nameTextHeight);
        nameTextParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_name_x"));
        nameTextParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_name_y"));
        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getNameTextSize());
        nameText.setTypeface(Typeface.SERIF);
        mainLayout.addView(nameText, nameTextParams);

        int stateTextWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_state_w"));
        int stateTextHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_h"));
        RelativeLayout.LayoutParams stateTextParams = new RelativeLayout.LayoutParams(stateTextWidth, stateTextHeight);
        stateTextParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_state_x"));
        stateTextParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_text_state_y"));
        stateText = new TextView(context);
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The state label reuses the name text size rather than having a size resource of its own.
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getNameTextSize());
        stateText.setTypeface(Typeface.SERIF);
        mainLayout.addView(stateText, stateTextParams);

        int playerImageWidth = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_w"));
        int playerImageHeight = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_h"));
        RelativeLayout.LayoutParams playerImageParams = new RelativeLayout.LayoutParams(playerImageWidth, playerImageHeight);
        playerImageParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_x"));
        playerImageParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_y"));
        playerImage = new ImageView(context);
        // Slots alternate between two badge drawables: index 2 gets the first and index 3 the
        // second. A negative index gives a non-zero remainder, so it takes the second.
        if (playerIndex % 2 == 0)
        {
            playerImage.setImageResource(XuResUtil.getDrawableId(context, "xu_pair_item_player_01"));
        }
        else {
            playerImage.setImageResource(XuResUtil.getDrawableId(context, "xu_pair_item_player_02"));
        }
        playerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        playerImage.setFocusable(false);
        mainLayout.addView(playerImage, playerImageParams);

        // Only the player label wraps its content; its position still comes from scaled margins.
        RelativeLayout.LayoutParams playerTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playerTextParams.leftMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_text_x"));
        playerTextParams.topMargin = scaleDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_text_y"));
        playerText = new TextView(context);
        if (playerIndex % 2 == 0)
        {
            playerText.setTextColor(Color.WHITE);
        }
        else {
            playerText.setTextColor(Color.RED);
        }
        playerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        playerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPlayerTextSize());
        playerText.setTypeface(Typeface.SERIF);
        // One-based label, so index 0 reads 1P and index 3 reads 4P.
        playerText.setText(String.valueOf(playerIndex + 1) + "P");
        mainLayout.addView(playerText, playerTextParams);
    }

    public View getView()
    {
        return rootView;
    }

    /**
     * Switches only between VISIBLE and INVISIBLE; the dot never becomes GONE.
     */
    public void setPointVisible(boolean visible)
    {
        if (visible)
        {
            pointImage.setVisibility(View.VISIBLE);
        }
        else {
            pointImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getDimension already returns pixels, and the size is applied as COMPLEX_UNIT_PX, so scaling
     * here is the only adjustment.
     */
    private float getNameTextSize()
    {
        float size = context.getResources().getDimension(XuResUtil.getDimenId(context, "xu_text_normal_font")) * scale;
        return size;
    }

    public void setName(String text)
    {
        nameText.setText(text);
    }

    /**
     * Paired rows get orange name and state text and the highlighted controller image. Unpaired
     * rows get black text and the plain image. Either branch replaces the white text colour set in
     * buildViews.
     */
    public void setPairState(boolean isPair)
    {
        if (isPair)
        {
            nameText.setTextColor(context.getResources().getColor(XuResUtil.getColorId(context, "xu_color_orange")));
            stateText.setTextColor(context.getResources().getColor(XuResUtil.getColorId(context, "xu_color_orange")));
            // Passes a string resource id, so the label text is resolved from resources.
            stateText.setText(XuResUtil.getStringId(context, "xu_gamepad_pair"));
            handleImage.setImageResource(XuResUtil.getDrawableId(context, "xu_pair_small_handle_e"));
        }
        else {
            nameText.setTextColor(Color.BLACK);
            stateText.setTextColor(Color.BLACK);
            stateText.setText(XuResUtil.getStringId(context, "xu_gamepad_unpair"));
            handleImage.setImageResource(XuResUtil.getDrawableId(context, "xu_pair_small_handle_n"));
        }
    }

    private float getPlayerTextSize()
    {
        float size = context.getResources().getDimension(XuResUtil.getDimenId(context, "xu_pair_item_player_text_size")) * scale;
        return size;
    }

    /**
     * Takes a dimension resource id, not a pixel value, and truncates after scaling, so 33.9px
     * becomes 33.
     */
    private int scaleDimension(int id)
    {
        float d = context.getResources().getDimension(id) * scale;
        return (int) d;
    }
}
