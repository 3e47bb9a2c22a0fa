/*
 * Models one pad of a 4x4 grid drawn on a canvas and links its touch and mode state to the native
 * synth singleton. The constructor and onSizeChange derive the cell rectangle from column j and
 * row i, and drawable bounds are set only in onSizeChange. activate and deactivate start or stop
 * playback or recording through SynthAppJni and notify the ChannelListener, while onDown followed
 * by onMove turns a drag into pitch and tempo. draw picks player or recorder visuals from the
 * record-seq flag, fades the lit layer by the value from updatePosition, and reads sequencer state
 * from the engine on every frame.
 */
package com.norvoro.electrodrum.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

public class Channel {
    int index;
    final private Context mContext;
    private final Rect mRectangle2;
    private final Drawable mRectNotPlay;
    private final Drawable mRectPlay;
    private final Drawable mRectQuantize;
    private final Drawable mRectSelected;
    private final Drawable mRectPlayBg;
    private final Drawable mRectRecNotPlay;
    private final Drawable mRectRec;
    private final Drawable mRectRecQuantize;
    private final Drawable mRectRecSelected;
    private final Drawable mRectRecBg;
    private final Drawable mSeqRunning;
    private int mColorPaint;
    /**
     * Grid column: x is j times the cell width.
     */
    int j;
    /**
     * Grid row: y is i times the cell height.
     */
    int i;
    float y; //Top
    float x; //left
    float width;
    float hight;
    private int mScreenW;
    private int mScreenH;
    private boolean mIsCurrent;
    /**
     * Set by updatePosition. At -1 only the quantize icon is drawn; at 0 an unlocked pad draws as
     * idle; any other value draws the lit layer with alpha (1 - value) * 255.
     */
    private double mPosition;
    /**
     * Guards activate, so repeated activate calls reach the engine only once until deactivate or
     * forcePause clears it.
     */
    boolean mIsActive = false;
    Rect mRectangle = new Rect();
    /**
     * Inset of mRectangle; with 0 it fills the whole cell.
     */
    int padding = 0;
    /**
     * Inset of mRectangle2, 4 px inside the cell on each side.
     */
    int padding2 = 4;
    private Rect mRectangleSeqRuning;
    private boolean mIsLock;
    private boolean mIsSeqRuning = false;
    private Paint mPaintEdit;
    private Paint mPaintBlurEdit;
    private Paint mPaintFiles;
    private Paint mPaintBlurFiles;
    private Paint mPaintPlayer;
    private Paint mPaintBlurPlayerNotPlay;
    private Paint mPaintBlurPlayer;
    private Paint mPaintBlurPlayerHold;
    private Paint mPaintRecorder;
    private Paint mPaintBlurRecorder;
    private boolean mIsRecord;
    private boolean mPauseMode;
    /**
     * In activate, 0 plays and any other value records; when it is 1, deactivate does nothing.
     */
    private int mMode;
    ChannelListener mChannelListener;
    private boolean mIsRecordSeq;
    private final SynthAppJni mSynthApp;
    private float mRecordPosition;
    /**
     * Touch offset inside the cell, stored by onDown and subtracted in onMove.
     */
    private float mDownY;
    private float mDownX;

    public interface SizeCallback {
        int getWidth();

        int getHeight();
    }

    public void setIsRecordSeq(boolean recordSeq) {
        this.mIsRecordSeq = recordSeq;
    }

    public interface ChannelListener {
        void onEdit(int index);

        void onChannelActive(int index);

        void onChannelDeactive(int index);
    }

    /**
     * Unlike deactivate, pauses even a locked pad and does not notify the listener.
     */
    public void forcePause() {
        SynthAppJni.get().pause(index);
        mIsActive = false;
    }

    public void setLock(boolean lock) {
        if (lock)
            mColorPaint = 0xAAFFFF55;
        // The local flag and the engine's lock state are kept in step. A locked pad keeps drawing
        // lit at position 0 and is not paused by deactivate.
        mIsLock = lock;
        SynthAppJni.get().setLock(index, lock);
    }

    /**
     * Releases a lock if one is set; an unlocked pad is left unchanged.
     */
    public void onHold() {
        if (mIsLock) {
            mIsLock = false;
            SynthAppJni.get().setLock(index, false);
        }
    }

    public void resetCurrent() {
        mIsCurrent = false;
    }

    public void setCurrent() {
        mIsCurrent = true;
    }


    public void setSeqPlay(boolean isRuning) {
        mIsSeqRuning = isRuning;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * The width and height arguments are ints, so width / 4 is integer division before it is
     * stored as a float: 1081 px gives a 270 px cell, and column j = 2 starts at x = 540.
     */
    public void onSizeChange(int width, int height) {
        this.width = width / 4;
        hight = height / 4;
        x = j * this.width; //left
        y = i * hight; //Top
        mRectangle.set((int) (x + padding),
                (int) (y + padding),
                (int) (x + this.width - padding),
                (int) (y + hight - padding));
        mRectangle2.set((int) (x + padding2),
                (int) (y + padding2),
                (int) (x + this.width - padding2),
                (int) (y + hight - padding2));

        //Resize UI
        mScreenW = width;
        mScreenH = height;

        // The constructor sets no drawable bounds, so this method must run before draw can place
        // the pad images in the cell.
        mRectNotPlay.setBounds(mRectangle);
        mRectPlay.setBounds(mRectangle);
        mRectPlayBg.setBounds(mRectangle);

        mRectQuantize.setBounds(mRectangle);
        mRectSelected.setBounds(mRectangle);

        mRectRecNotPlay.setBounds(mRectangle);
        mRectRec.setBounds(mRectangle);
        mRectRecQuantize.setBounds(mRectangle);
        mRectRecSelected.setBounds(mRectangle);
        mRectRecBg.setBounds(mRectangle);

        // Sequencer icon is a centered square a quarter of the shorter cell side: a 270x400 cell
        // gives 67.5 px, spanning x + 101.25 to x + 168.75.
        float smallSize = Math.min(this.width, hight) / 4;
        mRectangleSeqRuning = new Rect(
                (int) (x + this.width / 2 - smallSize / 2),
                (int) (y + hight / 2 - smallSize / 2),
                (int) (x + this.width / 2 + smallSize / 2),
                (int) (y + hight / 2 + smallSize / 2)
        );
        mSeqRunning.setBounds(mRectangleSeqRuning);


    }

    private void initRecorderPaint() {
        mPaintRecorder = new Paint();
        mPaintRecorder.setColor(0xFF662222);
        mPaintBlurRecorder = new Paint();
        // set copies mPaintPlayer, so initPlayerPaint must run before this method, as it does in
        // the constructor.
        mPaintBlurRecorder.set(mPaintPlayer);//copy parameters from mPaintPlayer
        int paitCode = Color.argb(235, 255, 138, 74);
        mPaintBlurRecorder.setColor(paitCode);
        // Every blurred paint uses stroke width 60 and a NORMAL blur of radius 15; only the color
        // differs.
        mPaintBlurRecorder.setStrokeWidth(60);
        MaskFilter filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurRecorder.setMaskFilter(filter);
    }

    private void initFilesPaint() {
        mPaintFiles = new Paint();
        mPaintFiles.setColor(0xFF226622);
        mPaintBlurFiles = new Paint();
        mPaintBlurFiles.set(mPaintPlayer);//copy parameters from mPaintPlayer
        int paitCode = Color.argb(235, 74, 255, 74);
        mPaintBlurFiles.setColor(paitCode);
        mPaintBlurFiles.setStrokeWidth(60);
        MaskFilter filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurFiles.setMaskFilter(filter);
    }

    private void initPlayerPaint() {
        mPaintPlayer = new Paint();
        mPaintPlayer.setColor(0xFF111111);
        mPaintBlurPlayerNotPlay = new Paint();
        mPaintBlurPlayerNotPlay.set(mPaintPlayer);//copy parameters from mPaintPlayer
        int paitCode = 0xAA333333;
        mPaintBlurPlayerNotPlay.setColor(paitCode);
        mPaintBlurPlayerNotPlay.setStrokeWidth(60);
        MaskFilter filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurPlayerNotPlay.setMaskFilter(filter);

        mPaintBlurPlayer = new Paint();
        mPaintBlurPlayer.set(mPaintPlayer);//copy parameters from mPaintPlayer
        paitCode = Color.argb(235, 74, 138, 255);
        mPaintBlurPlayer.setColor(paitCode);
        mPaintBlurPlayer.setStrokeWidth(60);
        filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurPlayer.setMaskFilter(filter);

        mPaintBlurPlayerHold = new Paint();
        mPaintBlurPlayerHold.set(mPaintPlayer);//copy parameters from mPaintPlayer
        paitCode = Color.argb(235, 255, 255, 138);
        mPaintBlurPlayerHold.setColor(paitCode);
        mPaintBlurPlayerHold.setStrokeWidth(60);
        filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurPlayerHold.setMaskFilter(filter);
    }

    private void initEditPaint() {
        mPaintEdit = new Paint();
        mPaintEdit.setColor(0xFF333377);

        mPaintBlurEdit = new Paint();
        mPaintBlurEdit.set(mPaintPlayer);//copy parameters from mPaintPlayer
        int paitCode = Color.argb(235, 74, 74, 180);
        mPaintBlurEdit.setColor(paitCode);
        mPaintBlurEdit.setStrokeWidth(60);
        MaskFilter filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        mPaintBlurEdit.setMaskFilter(filter);
    }

    /**
     * Computes the same cell geometry as onSizeChange, but leaves the drawables without bounds.
     */
    public Channel(Context context, int i, int j,
                   int width, int height,
                   int index,
                   ChannelListener channelListener) {
        mContext = context;
        mChannelListener = channelListener;
        this.width = width / 4;
        hight = height / 4;
        this.x = j * this.width; //left
        this.y = i * hight; //Top
        mRectangle = new Rect((int) (x + padding),
                (int) (y + padding),
                (int) (x + this.width - padding),
                (int) (y + hight - padding));
        mRectangle2 = new Rect((int) (x + padding2),
                (int) (y + padding2),
                (int) (x + this.width - padding2),
                (int) (y + hight - padding2));
        this.index = index;

        mSynthApp = SynthAppJni.get();

        this.j = j;
        this.i = i;
        mScreenW = width;
        mScreenH = height;

        // Order matters: the other init methods copy mPaintPlayer, which would still be null if
        // they ran first.
        initPlayerPaint();
        initRecorderPaint();
        initFilesPaint();
        initEditPaint();

        // A pad the engine already reports as locked starts playing as soon as it is built.
        mIsLock = mSynthApp.getIsLock(index);
        if (mIsLock) {
            SynthAppJni.get().play(index);
        }


        mRectNotPlay = ContextCompat.getDrawable(mContext, R.drawable.test1);
        // The drawable is copied and mutated, so the setAlpha calls in drawPlayer change only this
        // pad's image and not other pads loaded from the same resource.
        mRectPlay = ContextCompat.getDrawable(mContext, R.drawable.touch_pad_light).getConstantState().newDrawable().mutate();
        mRectQuantize = ContextCompat.getDrawable(mContext, R.drawable.ic_quantize);
        mRectSelected = ContextCompat.getDrawable(mContext, R.drawable.ic_channel_selected);
        mRectPlayBg = ContextCompat.getDrawable(mContext, R.drawable.touch_pad_dark);
        mRectRecNotPlay = ContextCompat.getDrawable(mContext, R.drawable.pad_rec_default);
        // Mutated copy for the same reason as mRectPlay; drawRecorder changes its alpha.
        mRectRec = ContextCompat.getDrawable(mContext, R.drawable.pad_rec).getConstantState().newDrawable().mutate();
        mRectRecQuantize = ContextCompat.getDrawable(mContext, R.drawable.pad_rec_quan);
        mRectRecSelected = ContextCompat.getDrawable(mContext, R.drawable.ic_ch_record_seq);
        mRectRecBg = ContextCompat.getDrawable(mContext, R.drawable.pad_rec_not_play);
        mSeqRunning = ContextCompat.getDrawable(mContext, R.drawable.ic_loop_seq);


    }

    public void updatePosition(double position) {
        mPosition = position;
    }

    public void activate() {
        if (!mIsActive) {
            // The listener is notified before the engine call and before mIsActive is set.
            if (mChannelListener != null)
                mChannelListener.onChannelActive(index);
            if (mMode == 0) {
                mSynthApp.play(index);
            } else {
                // Recording goes to this pad's own file from getPathRecord.
                mSynthApp.startRecord(index, getPathRecord(mContext));
            }
            mIsActive = true;
        }
    }

    public void deactivate() {

        // With mode 1 the pad stays active, so a recording started by activate is not stopped
        // here.
        if (mMode != 1) {
            mIsActive = false;
            if (mChannelListener != null)
                mChannelListener.onChannelDeactive(index);
            // Playback is paused only when pause mode is on and the pad is unlocked; otherwise the
            // sound keeps running after release.
            if (mPauseMode) {
                if (!mIsLock) {
                    SynthAppJni.get().pause(index);
                }
            }
        }
    }

    public void draw(Canvas canvas) {
        // Refreshed from the engine on each frame, which overrides any value given to setSeqPlay.
        mIsSeqRuning = SynthAppJni.get().isSequnecerActive(index);
        if (mIsRecordSeq) {
            drawRecorder(canvas);
        } else {
            drawPlayer(canvas);
        }

    }

    /**
     * The blurred, inset rectangle is drawn first, so the solid full-cell rectangle is painted on
     * top of it.
     */
    private void drawEdit(Canvas canvas) {
        canvas.drawRect(mRectangle2, mPaintBlurEdit);
        canvas.drawRect(mRectangle, mPaintEdit);
    }

    private void drawFiles(Canvas canvas) {
        canvas.drawRect(mRectangle2, mPaintBlurFiles);
        canvas.drawRect(mRectangle, mPaintFiles);
    }

    private void drawRecorder(Canvas canvas) {
        // Same layering as drawPlayer, using the recording images.
        if (mPosition == -1) {

            mRectRecQuantize.draw(canvas);
            return;
        } else {
            if (mPosition == 0 && !mIsLock) {
                mRectRecNotPlay.draw(canvas);
            } else {
                mRectRecBg.draw(canvas);
                mRectRec.draw(canvas);
                // Alpha is set after drawing, so it takes effect on the next frame.
                mRectRec.setAlpha((int) ((1 - mPosition) * 255));
            }
            if (mIsCurrent)
                mRectRecSelected.draw(canvas);
        }

        if (mIsSeqRuning)
            mSeqRunning.draw(canvas);
    }

    private void drawPlayer(Canvas canvas) {
        // The quantize case returns early, so the sequencer icon is not drawn over it.
        if (mPosition == -1) {

            mRectQuantize.draw(canvas);
            return;
        } else {

            if (mPosition == 0 && !mIsLock) {

                mRectNotPlay.draw(canvas);
            } else {

                mRectPlayBg.draw(canvas);
                mRectPlay.draw(canvas);
                // Alpha is set after the draw, so the fade shows one frame later: a position of
                // 0.25 gives (int) (0.75 * 255) = 191.
                mRectPlay.setAlpha((int) ((1 - mPosition) * 255));
            }
            if (mIsCurrent)
                mRectSelected.draw(canvas);
        }

        if (mIsSeqRuning)
            mSeqRunning.draw(canvas);

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPathRecord(Context context) {
        // Each pad index gets its own file in app storage, for example rec3.wav for index 3.
        return context.getFilesDir() + "/" + "rec" + index + ".wav";
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Coordinates are taken from the cell's left and top edges and relative to the onDown point,
     * so onDown must come first. Dragging a full cell width right gives pitch +24, and half a width
     * gives +12, also past the cell's edge. A full cell height gives a tempo value just under 4.
     */
    public void onMove(float x, float y) {

        // The cell's left edge plus the down offset gives the drag distance since onDown.
        float ax = x - this.x - mDownX;
        float ay = y - this.y - mDownY;

        float pitch = ax / this.width * 24;
        float temp = ay / (hight + 0.5f) * 4;
        mSynthApp.setPitchTouch(pitch, index);
        mSynthApp.setTempo(temp, index);
    }

    public void onDown(float x, float y) {

        // Stores where inside the cell the touch began, so onMove measures from this point.
        mDownX = x - this.x;
        mDownY = y - this.y;
    }

    public void setIsRecord(boolean isRecord) {
        mIsRecord = isRecord;
    }

    public void setPauseMode(boolean pauseMode) {
        mPauseMode = pauseMode;
    }

    public void openFileDialog() {
        showFileChooser();
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            ((Activity) mContext).startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    MainActivity.REQUEST_CODE_OPEN_FILE + index);
        } catch (ActivityNotFoundException ex) {
            // Reached when no app can handle the chooser intent.
            Toast.makeText(mContext, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void edit() {
        if (mChannelListener != null)
            mChannelListener.onEdit(index);
    }
}
