/*
 * Draws a red filled circle holding white centred text over the top right of its bounds. setCount
 * stores the text, decides whether to draw, and asks for a redraw. Nothing is drawn before the
 * first setCount, because willDraw starts false.
 */
package uz.futuresoft.yaponamama.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Badge drawn at the top right of the cart icon with the number of cart rows. "0" draws nothing.
 */
public class CountDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();

    private String count = "";
    private boolean willDraw;

    public CountDrawable(Context context) {
        // Converts 10sp to pixels, so the badge digits follow the user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        this.count = count;
        // Only "0" turns the badge off; any other text turns it on, including an empty string.
        willDraw = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The badge is a circle in the top right quarter of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // For 48 by 48 bounds: radius = 48 / 2 / 2 = 12, centerX = 48 - 12 - 1 + 5 = 40, centerY =
        // 12 - 5 = 7, and the circle is drawn with radius 17.5.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        canvas.drawCircle(centerX, centerY, radius + 5.5f, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        // The baseline is lowered by half the measured text height, so the digits sit vertically
        // around centerY; the CENTER alignment centres them horizontally on centerX.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(count, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
