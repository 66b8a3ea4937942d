/*
 * A touch-drawing overlay. Touch events build a Path that onDraw shows live; when the finger
 * lifts, the path is committed to an offscreen bitmap. That bitmap is drawn over an optional
 * background bitmap supplied through setLastBitmapData. The brush type switches a single shared
 * Paint between a coloured stroke and a wider CLEAR eraser. The offscreen bitmap and its canvas
 * are created lazily in the first onDraw.
 */
package com.Welnonex.collab8.bVNC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.Welnonex.collab8.R;

public class DrawingView extends View{

    public enum BrushType {
        Paint,
        Erase
    }

    //drawing path
    private Path drawPath;
    //drawing and canvas paint
    private Paint drawPaint, canvasPaint;
    //canvas
    private Canvas drawCanvas;
    //canvas bitmap
    private Bitmap canvasBitmap,lastBitmapUpdateData;
    /**
     * paintBrushSize and eraseBrushSize hold dp values from integer resources; brushSize holds the
     * pixel width after conversion.
     */
    private float brushSize, paintBrushSize,eraseBrushSize;
    /**
     * Opaque blue in ARGB.
     */
    private int paintColor = 0xFF0000FF;
    private boolean erase=false;
    BrushType brushType;

    public DrawingView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupDrawing();
    }

    private void setupDrawing(){
        paintBrushSize = getResources().getInteger(R.integer.medium_size);
        eraseBrushSize = getResources().getInteger(R.integer.large_size);
        //get drawing area setup for interaction
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        // brushSize is still 0 at this point; the setBrushSize call below sets the real width.
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);

        brushType = BrushType.Paint;
        setBrushSize(paintBrushSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setLastBitmapData(Bitmap lastData){
        this.lastBitmapUpdateData = lastData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        //draw view
        if(canvasBitmap == null) {
            if (lastBitmapUpdateData == null) {
                View v = (View) getParent();
                // Without a background, the offscreen bitmap takes the parent's measured size;
                // with one, it matches the background's size. It is made once and never resized,
                // because onSizeChanged does nothing extra.
                canvasBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } else
                canvasBitmap = Bitmap.createBitmap(lastBitmapUpdateData.getWidth(), lastBitmapUpdateData.getHeight(), Bitmap.Config.ARGB_8888);

            drawCanvas = new Canvas(canvasBitmap);
        }

        if(lastBitmapUpdateData != null) {
            // The background is drawn first at the origin, so that strokes appear on top of it.
            canvas.drawBitmap(lastBitmapUpdateData, 0, 0, canvasPaint);
            canvas.save();
        }
        else if (canvas.getSaveCount() > 1)
            canvas.restore();

        if(canvasBitmap != null)
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        // While erasing, the live path is applied to the offscreen bitmap on every draw, so CLEAR
        // removes pixels as the finger moves. While painting, the live path goes only to the
        // screen canvas until ACTION_UP commits it.
        if(erase)
            drawCanvas.drawPath(drawPath, drawPaint);
        else
         canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        //detect user touch
        float touchX = event.getX();
        float touchY = event.getY();
        // ACTION_DOWN starts a subpath and ACTION_MOVE extends it. ACTION_UP adds the last point,
        // commits the stroke to the offscreen bitmap and resets the path. Any other action returns
        // false and is not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(touchX, touchY);
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;

    }

    /**
     * Accepts strings that Color.parseColor understands, such as "#FF0000" or "red"; anything else
     * throws IllegalArgumentException.
     */
    public void setColor(String newColor){
        //set color
        paintColor = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
    }

    private void setBrushSize(float newSize){
        //update size
        float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newSize, getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        drawPaint.setStrokeWidth(brushSize);
    }

    public void setBrushType(BrushType brushType){
        this.brushType = brushType;
        switch (brushType) {
            case Erase:
                setBrushSize(eraseBrushSize);
                setErase(true);
                break;
            case Paint:
                setBrushSize(paintBrushSize);
                // The saved colour is restored because erase mode overwrote the Paint's colour
                // with transparent.
                drawPaint.setColor(paintColor);
                setErase(false);
                break;
        }
    }

    private void setErase(boolean isErase){
        erase = isErase;
        if(erase) {
            drawPaint.setColor(Color.TRANSPARENT);
            // CLEAR writes transparent pixels wherever the stroke covers, so erasing removes
            // committed strokes from the offscreen bitmap. The background bitmap is drawn
            // separately and is left untouched.
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else
            drawPaint.setXfermode(null);
    }

    /**
     * Wipes only the committed strokes; the background bitmap and any path still in progress
     * remain.
     */
    public void clearView(){
        //clear canvas
        if(drawCanvas != null)
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

}
