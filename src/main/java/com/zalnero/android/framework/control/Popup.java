/*
 * Shows a map-anchored bubble made of three graphics on a GraphicsLayer: a body and optional left
 * and right image buttons. The body is either the background bitmap with the text painted on it or
 * a plain text symbol. Each visual setter stores its value and calls reDraw, which sizes the body
 * to the larger of background and measured text, then moves all three graphics to the position.
 * Its screen offsets put the body's bottom edge on the point and the buttons flush against its
 * sides. onSingleTap rebuilds the same screen rectangles from the half sizes cached by the last
 * reDraw and passes the tap to the first listener that accepts it. reDraw uses getGraphicsLayer()
 * with no null check, so a layer must be attached before a visible popup gets a position.
 */
package com.zalnero.android.framework.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.Alignment;
import com.zalnero.android.core.symbol.PictureMarkerSymbol;
import com.zalnero.android.core.symbol.Symbol;
import com.zalnero.android.core.symbol.TextSymbol;
import com.zalnero.android.map.GraphicsLayer;

public class Popup extends GraphicsControl {
    /**
     * Copied at set time, so later changes to the caller's bitmap are not seen; reDraw never draws
     * on it but on a further copy or a scaled version.
     */
    private Bitmap background;
    private OnGraphicClickedListener clickListener;

    private Bitmap leftsrc;
    private OnGraphicClickedListener leftListener;
    private Bitmap rightsrc;
    private OnGraphicClickedListener rightListener;
    private int textSize = 18;
    private int textColor = Color.BLACK;
    /**
     * Bottom padding in pixels: with a background it narrows the band the text is centred in,
     * without one it lifts the text symbol by this amount.
     */
    private float distance;
    private Point mPosition;
    private float fOffsetX;
    private float fOffsetY;
    private String text;
    /**
     * Layer ids of the body, left and right graphics; they stay -1 until a layer is attached, and
     * clear skips any id still at -1.
     */
    private int mTextId = -1;
    private int mLeftId = -1;
    private int mRightId = -1;
    /**
     * Body half sizes from the last reDraw; onSingleTap reuses them, so hit areas only change when
     * reDraw runs again.
     */
    private float texthalfWidth = 0;
    private float texthalfHeight = 0;

    public Popup() {
        // Starts hidden, so setters only store values until setVisible(true) triggers the first
        // reDraw.
        setVisible(false);
    }

    @Override
    public void setGraphicsLayer(GraphicsLayer anotherLayer) {
        // Layers are compared by identity; the old layer's three graphics lose their symbols
        // before the switch but stay in that layer.
        boolean isChanged = getGraphicsLayer() != anotherLayer;
        if (isChanged)
            clear(getGraphicsLayer());
        super.setGraphicsLayer(anotherLayer);
        // Three new graphics are added only when the layer changes, so the ids keep pointing at
        // the graphics drawn on it.
        if (!isChanged)
            return;
        // New graphics start at the origin with no symbol; reDraw fills them in once a position is
        // set.
        mTextId = getGraphicsLayer().addGraphic(new Graphic(new Point(0, 0),
                null));
        mLeftId = getGraphicsLayer().addGraphic(new Graphic(new Point(0, 0),
                null));
        mRightId = getGraphicsLayer().addGraphic(new Graphic(new Point(0, 0),
                null));
        reDraw();
    }

    public void setBackground(Bitmap bitmap) {
        // Bitmap.copy with ARGB_4444 and true gives a mutable copy; a null bitmap throws here.
        background = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        reDraw();
    }

    public void setText(String text) {
        this.text = text;
        reDraw();
    }

    /**
     * 设置左图标
     */
    public void setLeftImageButton(Bitmap bitmap, OnGraphicClickedListener clickedListener) {
        leftsrc = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        leftListener = clickedListener;
        reDraw();
    }

    /**
     * 设置右图标
     */
    public void setRightImageButton(Bitmap bitmap, OnGraphicClickedListener clickedListener) {
        rightsrc = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        rightListener = clickedListener;
        reDraw();
    }

    public void setOnClickListener(OnGraphicClickedListener clickedListener) {
        // No reDraw here, since the listener changes nothing on screen.
        clickListener = clickedListener;
    }

    public void setPosition(Point pos) {
        mPosition = pos;
        reDraw();
    }

    public void setTextSize(int value) {
        textSize = value;
        reDraw();
    }

    public void setTextColor(int colorvalue) {
        textColor = colorvalue;
        reDraw();
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置文字与底图的底边的距离
     */
    public void setPaddingBottom(int distance) {
        this.distance = distance;
        reDraw();
    }

    public float getPaddingBottom() {
        return distance;
    }

    /**
     * Pointer down, move and up are not consumed, so they stay with other handlers and the map.
     */
    public boolean onSinglePointerDown(MotionEvent e) {
        return false;
    }

    public boolean onSinglePointerMove(MotionEvent e) {
        return false;
    }

    public boolean onSinglePointerUp(MotionEvent e) {
        return false;
    }

    public boolean onSingleTap(MotionEvent e) {
        // Hidden, disabled or unplaced popups never consume a tap; otherwise true is returned only
        // when a listener accepts it.
        if (!isVisible() || !isEnabled() || mPosition == null) return false;
        Point screenPnt = mapView.toScreenPoint(mPosition);

        if (clickListener != null) {
            float x = (float) (screenPnt.getX() + fOffsetX);
            // The body centre sits texthalfHeight above the anchor's screen point, matching the
            // symbol offset fOffsetY - hHeight set in reDraw.
            float y = (float) (screenPnt.getY() + fOffsetY - texthalfHeight);
            if (Math.abs(e.getX() - x) <= texthalfWidth &&
                    Math.abs(e.getY() - y) <= texthalfHeight) {
                // Body, left and right areas are tested in that order; a listener returning false
                // lets the next area be tried.
                if (clickListener.onClick(getGraphicsLayer().getGraphic(mTextId))) {
                    return true;
                }
            }
        }

        if (leftListener != null && leftsrc != null) {
            // Example: a body 100 px wide and a 30 px button put the button centre 65 px left of
            // the body centre, so its right edge meets the body's left edge.
            float x = (float) (screenPnt.getX() + fOffsetX
                    - (texthalfWidth + (float) (leftsrc.getWidth()) / 2));
            float textHeightAddbottom = (float) (leftsrc.getHeight() / 2)
                    - texthalfHeight;
            // The button's top lines up with the body's top: a 40 px button beside a 60 px body
            // has its centre 10 px above the body centre.
            float y = (float) (screenPnt.getY() + textHeightAddbottom + fOffsetY - texthalfHeight);
            if (Math.abs(e.getX() - x) <= (float) (leftsrc.getWidth()) / 2 &&
                    Math.abs(e.getY() - y) <= (float) (leftsrc.getHeight()) / 2) {
                if (leftListener.onClick(getGraphicsLayer().getGraphic(mLeftId)))
                    return true;
            }
        }

        if (rightListener != null && rightsrc != null) {
            float x = (float) (screenPnt.getX() + fOffsetX
                    + (texthalfWidth + (float) (rightsrc.getWidth()) / 2));
            float textHeightAddbottom = (float) (rightsrc.getHeight() / 2)
                    - texthalfHeight;
            float y = (float) (screenPnt.getY() + textHeightAddbottom + fOffsetY - texthalfHeight);
            if (Math.abs(e.getX() - x) <= (float) (rightsrc.getWidth()) / 2 &&
                    Math.abs(e.getY() - y) <= (float) (rightsrc.getHeight()) / 2) {
                if (rightListener.onClick(getGraphicsLayer().getGraphic(mRightId)))
                    return true;
            }
        }

        return false;
    }

    private void reDraw() {
        // Nothing is placed without a position or while hidden, so such setters only store their
        // value.
        if (mPosition == null || !isVisible()) return;
        // Half sizes start at zero, so with neither background nor text the body has no size and
        // both buttons are placed against the anchor's x.
        float hWidth = 0;
        float hHeight = 0;
        // Counts the dimensions in which the text is larger than the background; any non-zero
        // value means the background is stretched.
        int flag = 0;
        if (background != null) {
            hWidth = (float) background.getWidth() / 2;
            hHeight = (float) background.getHeight() / 2;
        }

        if (!TextUtils.isEmpty(text)) {
            Typeface curType = Typeface.create("", Typeface.NORMAL);
            Paint painter = new Paint();
            painter.setTypeface(curType);
            painter.setColor(textColor);
            painter.setTextSize(textSize);
            float stringWidth = painter.measureText(text);
            Paint.FontMetrics fm = painter.getFontMetrics();
            float stringHeight = fm.bottom - fm.top;
            float stringHalfWidth = stringWidth / 2;
            float stringHalfHeight = stringHeight / 2;
            // Example: a 100 x 60 background and text measuring 140 x 25 give hWidth 70 and
            // hHeight 30 with flag 1, so the background is scaled to 140 x 60.
            if (stringHalfWidth > hWidth) {
                hWidth = stringHalfWidth;
                flag++;
            }
            if (stringHalfHeight > hHeight) {
                hHeight = stringHalfHeight;
                flag++;
            }
        }

        // Cached for onSingleTap and for placing the buttons, even when there is no background.
        texthalfWidth = hWidth;
        texthalfHeight = hHeight;
        if (background != null) {
            Bitmap goalBitmap = null;
            if (flag > 0)
                goalBitmap = Bitmap.createScaledBitmap(background, (int) (2 * hWidth),
                        (int) (2 * hHeight), true);
            else
                goalBitmap = background.copy(Bitmap.Config.ARGB_4444, true);

            //在图像上添加标签text
            if (!TextUtils.isEmpty(text)) {
                Typeface curType = Typeface.create("", Typeface.NORMAL);
                Paint painter = new Paint();
                painter.setTypeface(curType);
                painter.setColor(textColor);
                painter.setTextSize(textSize);
                painter.setAntiAlias(true);
                float stringWidth = painter.measureText(text);
                Paint.FontMetrics fm = painter.getFontMetrics();
                // Example: a 60 px high body, font top -20, bottom 5 and padding 10 give baseline
                // 45 and yOffset 12.5, so the text baseline is 32.5 and the text spans 12.5 to
                // 37.5, centred in the 50 px above the padding band.
                float baseLineY = 2 * hHeight - fm.bottom - getPaddingBottom();
                float stringHeight = fm.bottom - fm.top;
                float yOffset = (2 * hHeight - stringHeight - getPaddingBottom()) / 2;

                // Drawing goes into goalBitmap, a fresh copy or a larger scaled bitmap, so the
                // stored background never gathers text across redraws.
                Canvas canvas = new Canvas(goalBitmap);
                canvas.drawText(text, hWidth - stringWidth / 2,
                        baseLineY - yOffset, painter);
                canvas.save();
            }
            PictureMarkerSymbol symbol = new PictureMarkerSymbol(
                    goalBitmap, Alignment.CENTER);
            symbol.setBillboardDisplay(true);
            symbol.setOffsetX(fOffsetX);
            // Raising the centre by half the body height puts the body's bottom edge on the anchor
            // point; a positive fOffsetY moves it down.
            symbol.setOffsetY(fOffsetY - hHeight);
            getGraphicsLayer().updateGraphic(mTextId, mPosition);
            getGraphicsLayer().updateGraphic(mTextId, symbol);
        } else if (!TextUtils.isEmpty(text)) {
            TextSymbol symbol = new TextSymbol(textSize, text,
                    textColor, Alignment.CENTER);
            symbol.setOffsetX(fOffsetX);
            // Without a background the text is also raised by the bottom padding.
            symbol.setOffsetY(fOffsetY - hHeight - distance);
            getGraphicsLayer().updateGraphic(mTextId, mPosition);
            getGraphicsLayer().updateGraphic(mTextId, symbol);
        } else {
            // With neither background nor text the body symbol is removed, while the graphic and
            // its id are kept.
            getGraphicsLayer().updateGraphic(mTextId, (Symbol) null);
        }

        //左图标
        if (leftsrc != null) {
            PictureMarkerSymbol symbol = new PictureMarkerSymbol(leftsrc, Alignment.CENTER);
            symbol.setBillboardDisplay(true);
            // The button centre lies half its own height below the body's top edge, so the button
            // hangs down from that edge whatever its height.
            float addLeftOffsetY = (float) (leftsrc.getHeight() / 2) - hHeight;
            symbol.setOffsetX(fOffsetX - (hWidth + (float) (leftsrc.getWidth()) / 2));
            symbol.setOffsetY(addLeftOffsetY + fOffsetY - hHeight);
            getGraphicsLayer().updateGraphic(mLeftId, mPosition);
            getGraphicsLayer().updateGraphic(mLeftId, symbol);
        }

        //右图标
        if (rightsrc != null) {
            PictureMarkerSymbol symbol = new PictureMarkerSymbol(rightsrc, Alignment.CENTER);
            symbol.setBillboardDisplay(true);
            float addRightOffsetY = (float) (rightsrc.getHeight() / 2) - hHeight;
            // Mirror of the left button: its left edge meets the body's right edge.
            symbol.setOffsetX(fOffsetX + hWidth + (float) (rightsrc.getWidth()) / 2);
            symbol.setOffsetY(addRightOffsetY + fOffsetY - hHeight);
            getGraphicsLayer().updateGraphic(mRightId, mPosition);
            getGraphicsLayer().updateGraphic(mRightId, symbol);
        }
    }

    /**
     * 设置文字与气泡图标中心的偏移
     * @param x 正：偏右；负：偏左
     * @param y 负：偏上；正：偏下
     */
    public void setOffset(float x, float y) {
        // The offsets are added to every graphic and to every hit area, so body and buttons move
        // together.
        fOffsetX = x;
        fOffsetY = y;
        reDraw();
    }

    @Override
    public void setVisible(boolean visible) {
        // Repeating the current state returns at once, so there is no extra redraw or clear.
        if (visible == this.visible)
            return;

        // Set before reDraw, which returns early while isVisible() is false.
        super.setVisible(visible);
        // Hiding removes only the symbols; ids and graphics stay, so showing again reuses them.
        if (visible)
            reDraw();
        else
            clear(getGraphicsLayer());
    }

    /**
     * Removes the symbols of this popup's graphics from the given layer; a null layer leaves
     * everything as it is.
     */
    private void clear(GraphicsLayer layer) {
        if (layer != null) {
            if (mLeftId != -1)
                layer.updateGraphic(mLeftId, (Symbol) null);
            if (mRightId != -1)
                layer.updateGraphic(mRightId, (Symbol) null);
            if (mTextId != -1)
                layer.updateGraphic(mTextId, (Symbol) null);
        }
    }
}
