// Stand-in for the emulator core, a native host that is not here. It takes the ROM path and each
// new key mask of both players, and draws them plainly on its view instead of running the game.
package com.brivotia.emulator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class EmulatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String romPath = "";
    private int keys;

    public EmulatorView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void loadRom(String path) {
        romPath = path;
        invalidate();
    }

    public String getRomPath() {
        return romPath;
    }

    /** Player 1 in the low 16 bits, player 2 in the high 16 bits. */
    public void setKeys(int keyMask) {
        keys = keyMask;
        invalidate();
    }

    public int getKeys() {
        return keys;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("ROM: " + romPath, 40, 60, paint);
        canvas.drawText(String.format("P1 %04X   P2 %04X", keys & 0xffff, keys >>> 16), 40, 110, paint);
    }
}
