/*
 * Keeps a time-ordered list of Stroke objects and paints it under a zoom and pan transform; the
 * strokes are pen and eraser lines, pictures, and clear and undo markers. Local touches build
 * strokes in unscaled model coordinates and pass them to an IStrokeListener. Strokes from
 * elsewhere arrive through addStrokes, addStroke or the EventBus notice method and are merged by
 * time. Strokes older than five seconds are baked into a cache bitmap while the transform is
 * unchanged. Each frame composes the cache, the newer strokes and any picture being placed into a
 * second bitmap. uncachedIndex and the cached transform record what the cache holds, and
 * clearCachesBitmap resets them.
 */
package com.bravevik.qxt.view;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravevik.qxt.R;
import com.bravevik.qxt.beans.event.WhiteBoardEvent;
import com.bravevik.qxt.exhx.ui.RemoteWhiteBoardActivity;
import com.bravevik.qxt.service.UploadImgIntentService;
import com.bravevik.qxt.utils.CacheUtil;
import com.bravevik.qxt.utils.ToastUtils;
import com.bravevik.qxt.view.pictureselector.PictureSelectorExtractor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteBoardImgView extends FrameLayout implements PictureSelectorExtractor.ISelectorListener {

    private static final int MSG_DRAWCACHES = 0;

    private static final float INIT_WIDTH = 720f;
    /**
     * Eraser width in screen pixels; getStrokeWidth divides it by the zoom, so the erased band is
     * 40 px wide at the zoom the stroke was drawn under.
     */
    private static final float ERASER_WIDTH = 40;

    /**
     * cachesBitmap holds strokes already baked in; imgBitmap is the picture picked for placement,
     * and imgCancel drops it.
     */
    private Bitmap cachesBitmap, imgBitmap;
    /**
     * bitmap with canvas is the per-frame composition layer, wiped and rebuilt in dispatchDraw
     * before being copied to the screen; cachesCanvas draws into cachesBitmap.
     */
    private Bitmap bitmap;
    private Canvas cachesCanvas;
    private Canvas canvas;
    /**
     * Count of leading entries in strokes already painted into cachesBitmap; drawing resumes from
     * here each frame, and clearCachesBitmap puts it back to 0.
     */
    private int uncachedIndex;
    /**
     * Transform in force when the cache was last reset; while scale and offsets still equal these,
     * the cache is drawn 1:1 and extended, otherwise it is stretched.
     */
    private float cachedScale = 1;
    private float cachedOffsetX;
    private float cachedOffsetY;
    /**
     * Kept in ascending time order by the insertion loops in addStroke and addStrokes; locally
     * drawn strokes are appended because their time is the newest.
     */
    private List<Stroke> strokes = new ArrayList<>();

    //设置笔触大小
    float penSize = 5;

    /**
     * Extra factor in every model-to-screen mapping; it is only assigned here, so it stays 1.
     */
    private float screenScale = 1;
    /**
     * Current zoom and pan: screen = model * scale * screenScale + offset. setScale clamps scale
     * to 0.0001..10.
     */
    private float scale = 1;
    private float offsetX = 0;
    private float offsetY = 0;
    //屏幕的适配
    private float autoScreenScale = 1;
    /**
     * Stroke the finger is drawing now, or the last undo or clear marker created; set to null when
     * a gesture ends.
     */
    private Stroke currentStroke;
    /**
     * Picture stroke prepared by setPicPath and completed in upLoadImg.
     */
    private Stroke currentImgStroke;

    /**
     * Stops imgSave from starting a second save while one runs; the worker thread resets it.
     */
    private boolean isSaveing;
    /**
     * mState picks type, color and width for new strokes; mPreState keeps the previous different
     * state.
     */
    private int mPreState = STATE_ERASE;
    private int mState = STATE_PEN_RED;

    @BindView(R.id.llColorGreen)
    LinearLayout ivColorBlue;

    @BindView(R.id.llColorBlue)
    LinearLayout ivColorGreen;

    @BindView(R.id.llColorRed)
    LinearLayout ivColorRed;

    private static final int STATE_ERASE = 0;
    private static final int STATE_PEN_RED = 1;
    private static final int STATE_PEN_GREEN = 2;
    private static final int STATE_PEN_BLUE = 3;

    private Unbinder unbinder;

    //是否是多点触控,是缩放
    private boolean isPointDown = false;
    private Matrix matrix;
    /**
     * touchX/touchY are the last finger position, used by picture dragging and by the eraser
     * cursor; startDeltaX/Y are the pinch midpoint relative to the pan offset at pinch start.
     */
    private float startDeltaX, startDeltaY, touchX, touchY;
    /**
     * Snapshot of pan, finger distance and zoom taken when a two-finger gesture starts.
     */
    private float startOffsetX, startOffsetY, startLength, startScale;
    private float startTouchX0, startTouchX1, startTouchY0, startTouchY1;
    private Region region;
    //双指抬起后是否第一次单指移动
    private boolean isFirstSingleTouchMove = false;
    //单双指缩放
    private float singleTouchCenterX, singleTouchCenterY;
    /**
     * Offset from the lifted pinch midpoint to the remaining finger, fixed on that finger's first
     * move so panning continues without a jump.
     */
    private float singleTouchCenterOffextX, singleTouchCenterOffsetY;
    /**
     * Midpoint of the fingers at pinch start, and the running sum of how far that midpoint moved
     * over all pinches; the sum is stored in each new stroke as its center offset.
     */
    private float iosStartOffsetX, iosStartOffsetY;
    private float iosResultOffsetX, iosResultOffsetY;

    /**
     * Screen-pixel scale of the picture being placed, independent of the board's zoom until
     * upLoadImg converts it.
     */
    private float imgScale = 1;
    private boolean isFirst = true;

    private String imgUrl = "";

    /**
     * Top-left of the picture being placed, in screen pixels.
     */
    private float offsetImgX = 0;
    private float offsetImgY = 0;
    /**
     * True while a picked picture is shown for placement; touches over it move or resize it
     * instead of drawing.
     */
    private Boolean isEditImg = false;

    /**
     * Picture zoom, finger spread and midpoint relative to the picture's top-left, taken at the
     * start of a pinch on the picture.
     */
    private float imgStartScale = 1;
    private float imgStartLength = 1;
    private float imgStartDeltaX = 1;
    private float imgStartDeltaY = 1;
    /**
     * Screen rectangle the picture being placed was last drawn into.
     */
    private Rect dstRect1;

    @BindView(R.id.llMenuColorSize)
    LinearLayout llMenuColorSize;

    @BindView(R.id.ivUndo)
    ImageView ivUndo;

    @BindView(R.id.ivClear)
    ImageView ivClear;

    @BindView(R.id.ivPalette)
    ImageView ivPalette;

    @BindView(R.id.ivEraser)
    ImageView ivEraser;

    @BindView(com.bravevik.qxtgrb.R.id.ivShrink)
    ImageView ivShrink;

    /**
     * Picture confirm bar and main toolbar; setPicPath, upLoadImg and imgCancel show one and hide
     * the other.
     */
    private RelativeLayout llImgOk;
    private RelativeLayout rlControllBar;

    private IStrokeListener listener;
    private IClosedListener closedListener;
    private AppCompatActivity activity;
    private Animator animator;

    public WhiteBoardImgView(Context context) {
        super(context);
        init();
    }

    public WhiteBoardImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteBoardImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_whitebard_img, this);
        llImgOk = (RelativeLayout) findViewById(R.id.llImgOk);
        rlControllBar = (RelativeLayout) findViewById(R.id.rlControllBar);
    }

    /**
     * Activity that hosts the picture picker; addImage needs it set first.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onAttachedToWindow() {
        // Binding has to come before ivPalette is touched below. Registering here and
        // unregistering in onDetachedFromWindow keeps one EventBus registration per attachment,
        // and EventBus throws on a second register of the same subscriber.
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // Covers reattach after onDetachedFromWindow recycled the bitmaps; if the view is not
        // measured yet the sizes are 0, nothing is created, and onSizeChanged creates them later.
        if (cachesBitmap == null || cachesBitmap.isRecycled()) {
            createCachesBitmap(getMeasuredWidth(), getMeasuredHeight());
        }


        float temp = Math.min(getMeasuredWidth(), getMeasuredHeight());

        ivPalette.setSelected(true);

        matrix = new Matrix();
        region = new Region();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled bitmaps are rebuilt on the next attach, which checks isRecycled.
        if (cachesBitmap != null && !cachesBitmap.isRecycled()) {
            cachesBitmap.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (animator != null) {
            animator.cancel();
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only the pen state changes here; the color is read when the next stroke is created.
     */
    @OnClick({R.id.llColorRed, R.id.llColorBlue, R.id.llColorGreen})
    public void onColorsClicked(View v) {
        switch (v.getId()) {
            case R.id.llColorRed:
                setState(STATE_PEN_RED);
                break;
            case R.id.llColorBlue:
                setState(STATE_PEN_BLUE);
                break;
            case R.id.llColorGreen:
                setState(STATE_PEN_GREEN);
                break;
            default:
                break;
        }
        llMenuColorSize.setVisibility(GONE);
    }

    /**
     * setDefaultState clears every toolbar highlight, then the eraser is highlighted alone.
     */
    @OnClick(R.id.ivEraser)
    public void onEraserClicked() {
        setState(STATE_ERASE);
        setDefaultState();
        ivEraser.setSelected(true);
    }

    @OnClick(R.id.ivClear)
    public void onClearClicked() {
        // The dialog is asynchronous. setClickable at the end runs as soon as it is shown, and the
        // clear only happens in the positive callback, which builds a clear marker, empties the
        // list and tells the listener.
        new AlertDialog.Builder(getContext()).
                setTitle("提示")
                .setMessage("您确定要清空白板上的所有内容吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("清空", (dialog, which) -> {
                    createClearStroke();
                    postInvalidate();
                    setState(STATE_PEN_RED);
                })
                .show();
        setClickable();
    }

    @OnClick(R.id.ivPalette)
    public void onPaletteClick() {
        setDefaultState();
        setState(STATE_PEN_RED);
        if (llMenuColorSize.getVisibility() == GONE) {
            llMenuColorSize.setVisibility(VISIBLE);
        } else {
            llMenuColorSize.setVisibility(GONE);
        }
        ivPalette.setSelected(true);
    }

    /**
     * Sizes are screen pixels at the current zoom, since getStrokeWidth divides by scale when a
     * stroke starts: 5 at scale 2 stores 2.5 and draws 5 px until the zoom changes.
     */
    @OnClick({R.id.llSize1, R.id.llSize2, R.id.llSize3})
    public void setPenWidth(View v) {
        switch (v.getId()) {
            case R.id.llSize1:
                penSize = 3;
                break;
            case R.id.llSize2:
                penSize = 5;
                break;
            case R.id.llSize3:
                penSize = 8;
                break;
            default:
                break;
        }
        llMenuColorSize.setVisibility(GONE);
    }

    /**
     * Show state 1 is set on the hosting activity while the picker is open, and getFilePath sets
     * it back to 0. The picture offsets are reset, so setPicPath places it at the left edge.
     */
    @OnClick(R.id.ivImg)
    public void addImage() {

        if (activity instanceof RemoteWhiteBoardActivity) {
            RemoteWhiteBoardActivity.Companion.setShowState(1);
        }
        offsetImgY = 0;
        offsetImgX = 0;
        PictureSelectorExtractor selector = new PictureSelectorExtractor();
        selector.setListener(this);
        selector.startPictureSelect(activity);
    }

    /**
     * setClickable refreshes the Undo and Clear buttons after the list shrinks.
     */
    @OnClick(R.id.ivUndo)
    public void undo() {
        createUndoStroke();
        setClickable();
    }


    /**
     * Converts the placement from screen pixels to model units so drawImg can map it back with the
     * board transform. Example: offsetImgX 300, offsetX 100 and scale 2 give offsetX 50 and pic.x
     * 100, and drawImg computes 100 * 2 + 100 = 300. A 400 px wide bitmap at imgScale 0.5 gets
     * width 100, drawn again as 200 px.
     */
    @OnClick(R.id.tvImgSend)
    public void upLoadImg() {
        isEditImg = false;
        llImgOk.setVisibility(GONE);
        rlControllBar.setVisibility(VISIBLE);
        currentImgStroke.pic.imgScale = imgScale;
        currentImgStroke.offsetX = offsetX / scale;
        currentImgStroke.offsetY = offsetY / scale;
        currentImgStroke.pic.x = offsetImgX / scale - currentImgStroke.offsetX;
        currentImgStroke.pic.y = offsetImgY / scale - currentImgStroke.offsetY;
        currentImgStroke.pic.width = imgBitmap.getWidth() * imgScale / scale;
        currentImgStroke.pic.height = imgBitmap.getHeight() * imgScale / scale;
        currentImgStroke.scale = scale;
        currentImgStroke.setType(Stroke.TYPE_IMG);
        currentImgStroke.setTime(System.currentTimeMillis());
        // If any value came out NaN, the picture is dropped with a toast before it enters the list
        // or is uploaded.
        if (Float.isNaN(currentImgStroke.pic.imgScale)
                || Float.isNaN(currentImgStroke.pic.x)
                || Float.isNaN(currentImgStroke.pic.y)
                || Float.isNaN(currentImgStroke.pic.width)
                || Float.isNaN(currentImgStroke.pic.height)
                || Float.isNaN(currentImgStroke.scale)
                || Float.isNaN(currentImgStroke.offsetX)
                || Float.isNaN(currentImgStroke.offsetY)) {
            ToastUtils.showToast("添加图片失败", 0L);
            return;
        }
        // Inserted by time; pic.localUrl, set in setPicPath, lets drawImg show it from the local
        // file.
        addStroke(currentImgStroke);


        // Type 1 asks UploadImgIntentService to upload the file; the stroke travels along as Gson
        // JSON.
        Intent intent = new Intent(getContext(), UploadImgIntentService.class);
        intent.putExtra("file", imgUrl);
        intent.putExtra("type", 1);//上传文件
        intent.putExtra("stroke", new Gson().toJson(currentImgStroke));
        getContext().startService(intent);

    }

    /**
     * isEditImg goes false in the same call, and the touch and draw code check it before reading
     * imgBitmap, so they never read the null.
     */
    @OnClick(R.id.tvImgCancel)
    public void imgCancel() {
        llImgOk.setVisibility(GONE);
        rlControllBar.setVisibility(VISIBLE);
        isEditImg = false;
        imgBitmap = null;
    }

    /**
     * Snapshots the composed frame, or the cache when there is no frame layer, on the UI thread,
     * then converts and stores it on a worker thread.
     */
    @OnClick(R.id.ivSave)
    public void imgSave() {
        if (isSaveing) {
            ToastUtils.showToast("正在保存", 0L);
            return;
        }
        isSaveing = true;
        Bitmap frame = null;
        try {
            if (bitmap != null) {
                frame = Bitmap.createBitmap(bitmap);
            } else if (cachesBitmap != null) {
                frame = Bitmap.createBitmap(cachesBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If neither bitmap exists, mbitmap is null; replaceBitmapColor then throws, and the catch
        // clears isSaveing and shows the failure toast.
        final Bitmap mbitmap = frame;
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap newMap = replaceBitmapColor(mbitmap, Color.TRANSPARENT, Color.WHITE);
                    // insertImage returns null when the gallery insert fails, which gets its own
                    // failure toast apart from exceptions.
                    String uri = android.provider.MediaStore.Images.Media.insertImage(getContext()
                                    .getContentResolver(),
                            newMap, "title", "description");
                    if (uri == null) {
                        ToastUtils.showToast("保存失败", 0L);
                    } else {
                        ToastUtils.showToast("已保存至相册", 0L);
                    }
                    isSaveing = false;
                } catch (Exception e) {
                    isSaveing = false;
                    e.printStackTrace();
                    ToastUtils.showToast("保存失败", 0L);
                }
            }
        }.start();
    }

    //将透明色转换为白色
    public Bitmap replaceBitmapColor(Bitmap bitmapIn, int oldColor, int newColor) {
        // Works on a mutable ARGB_8888 copy and swaps exact matches only; Color.TRANSPARENT is 0,
        // so partly transparent pixels keep their value. It makes one getPixel call per pixel,
        // about two million for a 1080x1920 frame.
        Bitmap mBitmap = bitmapIn.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        int[] mArrayColor = new int[mBitmapWidth * mBitmapHeight];
        for (int i = 0; i < mBitmapHeight; i++) {
            for (int j = 0; j < mBitmapWidth; j++) {
                if (mBitmap.getPixel(j, i) == oldColor) {
                    mBitmap.setPixel(j, i, newColor);
                }
            }
        }
        return mBitmap;
    }

    //重置工具栏
    private void setDefaultState() {
        llMenuColorSize.setVisibility(GONE);
        ivPalette.setSelected(false);
        ivEraser.setSelected(false);
    }

    /**
     * Enables Undo and Clear only while strokes holds something. With an empty list it posts a
     * clear WhiteBoardEvent, and because onTouchEvent calls this after each single-finger event,
     * that post repeats for every touch on an empty board.
     */
    public void setClickable() {
        if (strokes.size() > 0) {
            ivUndo.setSelected(true);
            ivClear.setSelected(true);
            ivUndo.setEnabled(true);
            ivClear.setEnabled(true);
        } else {
            ivUndo.setSelected(false);
            ivClear.setSelected(false);
            ivUndo.setEnabled(false);
            ivClear.setEnabled(false);
            EventBus.getDefault().post(new WhiteBoardEvent(WhiteBoardEvent.Companion.getTYPE_CLEAR()));
        }
    }

    public void setOnStrokeListener(IStrokeListener listener) {
        this.listener = listener;
    }

    public void setOnClosedListener(IClosedListener listener) {
        this.closedListener = listener;
    }

    /**
     * Local reset without a marker: nothing is sent to the listener, and cache pixels are wiped
     * along with the list.
     */
    public void clearStrokes() {
        strokes.clear();
        clearCachesBitmap(true);
        resetScale();
        postInvalidate();
    }

    /**
     * Merges a batch of received strokes. Entries are handled in order, so an undo or clear inside
     * the batch acts on what earlier entries produced.
     */
    public void addStrokes(List<Stroke> items) {
        int i, j;

        for (i = 0; i < items.size(); i++) {
            Stroke stroke = items.get(i);


            switch (stroke.getType()) {
                case Stroke.TYPE_PEN:
                case Stroke.TYPE_ERASER:
                    int minX = Integer.MAX_VALUE;
                    int maxX = Integer.MIN_VALUE;
                    int minY = Integer.MAX_VALUE;
                    int maxY = Integer.MIN_VALUE;

                    for (j = 0; j < stroke.getPoints().size(); j++) {
                        Point point = stroke.getPoints().get(j);
                        minX = Math.min(minX, point.x);
                        maxX = Math.max(maxX, point.x);
                        minY = Math.min(minY, point.y);
                        maxY = Math.max(maxY, point.y);
                    }


                    // Scans back from the newest entry and inserts after the last one that is
                    // strictly older, which keeps the list sorted. Example: times 10, 20, 30 and a
                    // new 25 stop at 20, giving 10, 20, 25, 30. Inserting at or before
                    // uncachedIndex resets the cache bookkeeping; pixels stay because false is
                    // passed.
                    j = strokes.size();
                    while (--j >= 0) {
                        if (stroke.getTime() > strokes.get(j).getTime()) {
                            strokes.add(j + 1, stroke);
                            if (j < uncachedIndex) {
                                clearCachesBitmap(false);
                            }
                            break;
                        }
                    }
                    // No older entry exists, so the stroke goes first and the cache bookkeeping is
                    // reset.
                    if (j < 0) {
                        strokes.add(0, stroke);
                        clearCachesBitmap(false);
                    }

                    // The board adopts the zoom and pan the sender used, so each received line
                    // shows in the view it was drawn in.
                    autoScreenScale(stroke);
                    break;

                // Pictures go through addStroke, which sorts them by time and resets the cache
                // when needed.
                case Stroke.TYPE_IMG:
                    addStroke(stroke);
                    break;

                case Stroke.TYPE_CLEAR:
                    strokes.clear();
                    resetScale();
                    clearCachesBitmap(true);
                    break;
                // Stroke does not override equals, so this removes, by identity, the item just
                // before the undo in this same batch, or the newest stroke in the list when the
                // undo comes first in the batch.
                case Stroke.TYPE_UNDO:
                    if (strokes.size() > 0) {
                        strokes.remove(i > 0 ? items.get(i - 1) : strokes.get(strokes.size() - 1));
                    }
                    break;
                default:
                    break;
            }
        }
        postInvalidate();
        setClickable();
    }


    /**
     * Copies the stroke's transform, then passes it through setScale for clamping and a redraw.
     */
    public void autoScreenScale(Stroke stroke) {
        scale = stroke.scale;
        offsetX = stroke.offsetX;
        offsetY = stroke.offsetY;
        setScale(scale, offsetX, offsetY);

    }

    /**
     * Inserts one stroke by time, then applies its type. Unlike addStrokes, an insertion inside
     * the cached part wipes the cache pixels too.
     */
    public void addStroke(Stroke stroke) {
        if (stroke == null) {
            return;
        }

        int i = this.strokes.size();
        while (--i >= 0) {
            if (stroke.getTime() > this.strokes.get(i).getTime()) {
                this.strokes.add(i + 1, stroke);
                // i + 1 is the insertion index; inside the cached part the baked pixels no longer
                // match the list order.
                if (i + 1 <= uncachedIndex) {
                    clearCachesBitmap(true);
                }
                break;
            }
        }
        if (i < 0) {
            this.strokes.add(0, stroke);

            clearCachesBitmap(true);
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        switch (stroke.type) {
            case Stroke.TYPE_ERASER:
            case Stroke.TYPE_PEN:
                // A line with no points stays in the list but does not change the view transform.
                if (stroke.getPoints() == null || stroke.getPoints().size() == 0) {
                    break;
                }
                for (int j = 0; j < stroke.getPoints().size(); j++) {
                    Point point = stroke.getPoints().get(j);
                    minX = Math.min(minX, point.x);
                    maxX = Math.max(maxX, point.x);
                    minY = Math.min(minY, point.y);
                    maxY = Math.max(maxY, point.y);
                }

                autoScreenScale(stroke);
                break;
            // The marker is inserted like any stroke. When it is the newest it lands last, so the
            // first removal drops the marker and the second drops the stroke before it; with only
            // the marker present, only it goes.
            case Stroke.TYPE_UNDO:
                if (this.strokes.size() > 0) {
                    this.strokes.remove(this.strokes.size() - 1);
                }
                if (this.strokes.size() > 0) {
                    this.strokes.remove(this.strokes.size() - 1);
                }
                break;
            // Keeps the line in progress, the marker itself and anything newer than the marker;
            // everything older is dropped and the view returns to scale 1 with no pan.
            case Stroke.TYPE_CLEAR:
                List<Stroke> list = new ArrayList<>();
                for (int j = 0; j < this.strokes.size(); j++) {
                    if (this.strokes.get(j) == currentStroke || this.strokes.get(j) == stroke
                            || this.strokes.get(j).getTime() > stroke.getTime()) {
                        list.add(this.strokes.get(j));
                    }

                }
                this.strokes.clear();
                this.strokes.addAll(list);
                resetScale();
                clearCachesBitmap(true);
                break;


            default:
                break;
        }
        // invalidate, unlike the postInvalidate used elsewhere, has to be called on the UI thread.
        invalidate();
        setClickable();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // When the size changes, both layers are rebuilt, which also resets uncachedIndex so
        // dispatchDraw bakes every stroke again.
        boolean create = false;
        if (cachesBitmap == null || cachesBitmap.isRecycled()) {
            create = true;
        } else if (cachesBitmap.getWidth() != w || cachesBitmap.getHeight() != h) {
            cachesBitmap.recycle();
            bitmap.recycle();
            create = true;
        }

        if (create) {
            createCachesBitmap(w, h);
        }

        float screenWidth = Math.min(w, h);
    }

    /**
     * Sizes of 0 create nothing and leave both layers null, and dispatchDraw then skips the stroke
     * layers.
     */
    private void createCachesBitmap(int w, int h) {
        if (w > 0 && h > 0) {
            cachesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cachesCanvas = new Canvas(cachesBitmap);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clearCachesBitmap(true);
        }
    }

    /**
     * Records the present transform as the cache transform and sets uncachedIndex to 0, so the
     * next frames redraw from the first stroke. Passing false keeps the old pixels and only resets
     * this bookkeeping.
     */
    private void clearCachesBitmap(boolean clearCachesCanvas) {
        this.cachedScale = this.scale;
        this.cachedOffsetX = this.offsetX;
        this.cachedOffsetY = this.offsetY;
        this.uncachedIndex = 0;

        if (clearCachesCanvas) {
            clearCanvas(cachesCanvas);
        }
    }

    /**
     * Clamps the zoom to 0.0001..10. On a clamp the requested offsets are dropped and the current
     * ones kept, so the board does not jump when a pinch hits a limit: asking for 12 stores 10
     * with the old offsets.
     */
    private void setScale(float scale, float offsetX, float offsetY) {
        float maxScale = 10;
        float minScale = 0.0001f;

        if (scale > maxScale) {
            scale = maxScale;
            offsetX = this.offsetX;
            offsetY = this.offsetY;
        }

        if (scale < minScale) {
            scale = minScale;
            offsetX = this.offsetX;
            offsetY = this.offsetY;
        }

        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        postInvalidate();
    }

    /**
     * Sets the identity transform without a redraw; callers redraw or reset the cache themselves.
     */
    private void resetScale() {
        this.scale = 1;
        this.offsetX = 0;
        this.offsetY = 0;
    }


    /**
     * Routes by finger count. One finger draws, or drags the picture when it lands on it. Two
     * fingers pinch the board, or the picture when both are on it. Three fingers return false, and
     * four or more are consumed without action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //只接受一根和二根手指的触点
        if (event.getPointerCount() == 1) {
            float tempX = event.getX();
            float tempY = event.getY();

            // The isEditImg check comes first, so imgBitmap is only read while a picture is being
            // placed.
            if (!isEditImg || tempX <= offsetImgX || tempX >= (offsetImgX + imgBitmap.getWidth() * imgScale) || tempY <= offsetImgY || tempY >= (offsetImgY + imgBitmap.getHeight() * imgScale)) {
                onSingleTouchEvent(event);
                setClickable();
            } else {
                onImgSingleTouchEvent(event);
            }
        } else if (event.getPointerCount() == 2) {
            float firstX = event.getX(0);
            float firstY = event.getY(0);
            float secondX = event.getX(1);
            float secondY = event.getY(1);

            if (imgContainPoint(firstX, firstY) && imgContainPoint(secondX, secondY)) {
                onImgDoubleTouchEvent(event);
            } else {
                onDoubleTouchEvent(event);
            }
        } else if (event.getPointerCount() == 3) {
            return false;
        }
        return true;
    }

    /**
     * Moves the picture by the finger's travel since the previous event, using touchX/touchY as
     * the reference point.
     */
    private void onImgSingleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offsetImgX = offsetImgX + event.getX() - touchX;
                offsetImgY = offsetImgY + event.getY() - touchY;
                touchX = event.getX();
                touchY = event.getY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
    }

    /**
     * Pinch on the picture, the same scheme as onDoubleTouchEvent but applied to imgScale and
     * offsetImgX/Y.
     */
    private void onImgDoubleTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                imgStartScale = imgScale;
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float dx = x2 - x1;
                float dy = y2 - y1;
                // Finger spread and midpoint relative to the picture's top-left, both taken when
                // the second finger lands.
                imgStartLength = (float) Math.sqrt(dx * dx + dy * dy);
                imgStartDeltaX = (x1 + x2) * 0.5f - offsetImgX;
                imgStartDeltaY = (y1 + y2) * 0.5f - offsetImgY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX1 = event.getX(0);
                float moveY1 = event.getY(0);
                float moveX2 = event.getX(1);
                float moveY2 = event.getY(1);
                float moveDx = moveX2 - moveX1;
                float moveDy = moveY2 - moveY1;
                float moveLength = (float) Math.sqrt(moveDx * moveDx + moveDy * moveDy);
                float deltaScale;
                // Below 200 px of finger spread the zoom is frozen and the fingers only move the
                // picture; deltaScale is then the current ratio. Example: a start spread of 300
                // and a spread of 450 now give 1.5, so imgStartScale 0.5 becomes 0.75.
                if (moveLength < 200) {
                    deltaScale = imgScale / imgStartScale;
                } else {
                    deltaScale = moveLength / imgStartLength;
                    imgScale = imgStartScale * deltaScale;
                }
                // Keeps the picture point that was under the midpoint under it: with
                // imgStartDeltaX 100 and deltaScale 1.5, the left edge sits 150 px left of the new
                // midpoint.
                offsetImgX = (moveX1 + moveX2) * 0.5f - imgStartDeltaX * deltaScale;
                offsetImgY = (moveY1 + moveY2) * 0.5f - imgStartDeltaY * deltaScale;
                postInvalidate();
                break;

            default:
                break;
        }
    }


    /**
     * Points are converted to model coordinates and truncated to int before storing.
     */
    private void onSingleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                createStroke(
                        (int) getUnscaledX(event.getX()),
                        (int) getUnscaledY(event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                // isPointDown stays true after a pinch until the last finger lifts, so the
                // remaining finger pans instead of drawing.
                if (isPointDown) {
                    float tempX = event.getX();
                    float tempY = event.getY();
                    if (isFirstSingleTouchMove) {
                        // Measured only on the first move: the offset then equals the lifted
                        // midpoint, so the content holds still instead of snapping to the single
                        // finger.
                        singleTouchCenterOffextX = singleTouchCenterX - tempX;
                        singleTouchCenterOffsetY = singleTouchCenterY - tempY;
                        isFirstSingleTouchMove = false;
                    }

                    // The zoom is kept, and the pan follows the finger shifted by that stored
                    // offset.
                    float deltaScale = scale / startScale;
                    offsetX = tempX + singleTouchCenterOffextX - startDeltaX * deltaScale;
                    offsetY = tempY + singleTouchCenterOffsetY - startDeltaY * deltaScale;

                    postInvalidate();
                } else {
                    if (currentStroke != null) {
                        int x = (int) getUnscaledX(event.getX());
                        int y = (int) getUnscaledY(event.getY());
                        touchX = event.getX();
                        touchY = event.getY();
                        currentStroke.getPoints().add(new Point(x, y));
                        //每40个点分段发送一次笔迹
                        if (currentStroke.getPoints().size() >= 40) {
                            // The finished segment is sent and a new one starts at the same point,
                            // so consecutive segments join without a gap; the sent segment stays
                            // in the list.
                            notifyStrokeCreated();
                            createStroke(x, y);
                        }
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Sends the final segment, and strokes under 40 points reach the listener only
                // here. A line removed by a pinch is already null and is not sent.
                isPointDown = false;
                if (currentStroke != null && listener != null) {
                    listener.onStrokeCreated(currentStroke);
                }
                currentStroke = null;
                postInvalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Board pinch. startDeltaX/Y hold the midpoint relative to the pan offset, so the content
     * point under the midpoint stays under it as the fingers move.
     */
    private void onDoubleTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_POINTER_DOWN:
                isPointDown = true;
                startOffsetX = offsetX;
                startOffsetY = offsetY;
                startScale = scale;


                startTouchX0 = event.getX(0);
                startTouchY0 = event.getY(0);
                startTouchX1 = event.getX(1);
                startTouchY1 = event.getY(1);
                startLength = (float) Math.sqrt(
                        (startTouchX1 - startTouchX0) * (startTouchX1 - startTouchX0) +
                                (startTouchY1 - startTouchY0) * (startTouchY1 - startTouchY0));
                startDeltaX = (startTouchX0 + startTouchX1) * 0.5f - offsetX;
                startDeltaY = (startTouchY0 + startTouchY1) * 0.5f - offsetY;

                iosStartOffsetX = (startTouchX0 + startTouchX1) * 0.5f;
                iosStartOffsetY = (startTouchY0 + startTouchY1) * 0.5f;

                // The second finger turns the gesture into a pinch, so the line the first finger
                // began is discarded without being sent.
                strokes.remove(currentStroke);
                currentStroke = null;
                Log.e("whiteboard", "touch down");
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isFirstSingleTouchMove = true;
                singleTouchCenterX = (event.getX(0) + event.getX(1)) * 0.5f;
                singleTouchCenterY = (event.getY(0) + event.getY(1)) * 0.5f;
                // Adds how far the midpoint moved during this pinch to the running total kept for
                // new strokes.
                iosResultOffsetX = singleTouchCenterX - iosStartOffsetX + iosResultOffsetX;
                iosResultOffsetY = singleTouchCenterY - iosStartOffsetY + iosResultOffsetY;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX1 = event.getX(0);
                float moveY1 = event.getY(0);
                float moveX2 = event.getX(1);
                float moveY2 = event.getY(1);
                float moveDx = moveX2 - moveX1;
                float moveDy = moveY2 - moveY1;
                float moveLength = (float) Math.sqrt(moveDx * moveDx + moveDy * moveDy);
                // startScale is 0 until this method has handled a pointer-down, for example when
                // the pinch began on the picture; moves are ignored until then.
                if (startScale == 0) {
                    break;
                }
                float newScale = scale;
                float deltaScale;
                // Same 200 px rule as the picture pinch: a narrow spread only pans at the current
                // zoom.
                if (moveLength < 200) {
                    deltaScale = newScale / startScale;
                } else {
                    deltaScale = moveLength / startLength;
                    newScale = startScale * deltaScale;
                }
                setScale(newScale,
                        (moveX1 + moveX2) * 0.5f - startDeltaX * deltaScale,
                        (moveY1 + moveY2) * 0.5f - startDeltaY * deltaScale);
                break;

            default:
                break;
        }
    }

    // 判断是否点在图片内部
    private boolean imgContainPoint(float x, float y) {
        // Strict bounds in screen pixels; it is false whenever no picture is being placed, which
        // also keeps imgBitmap from being read.
        if (isEditImg && x > offsetImgX && x < offsetImgX + imgBitmap.getWidth() * imgScale && y > offsetImgY && y < offsetImgY + imgBitmap.getHeight() * imgScale) {
            return true;
        }

        return false;
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        // A low-alpha white wash is painted under everything, before the child toolbar views that
        // super.dispatchDraw draws on top at the end.
        Paint paintTemp = new Paint();
        paintTemp.setColor(0x22FFFFFF);
        paintTemp.setStyle(Paint.Style.FILL);
        c.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paintTemp);

        // createCachesBitmap creates both layers together, so testing cachesBitmap also covers
        // bitmap and canvas.
        if (cachesBitmap != null && !cachesBitmap.isRecycled()) {

            // The frame layer is rebuilt from scratch on every draw.
            clearCanvas(canvas);

            if (cachedScale == scale
                    && cachedOffsetX == offsetX
                    && cachedOffsetY == offsetY) {
                // cache unchanged, draw strokes to cache canvas
                int ageThreshold = 5 * 1000;
                long currentTime = System.currentTimeMillis();
                // The scan stops at the first stroke younger than five seconds; because the list
                // is time-ordered, everything after it is younger too and stays uncached.
                int i = uncachedIndex;
                int count = 0;
                while (i < strokes.size() && (currentTime - strokes.get(i).time) >= ageThreshold) {
                    ++i;
                    ++count;
                }
                if (count != 0) {
                    drawStrokes(cachesCanvas, strokes, uncachedIndex, count);
                }
                uncachedIndex += count;

                canvas.drawBitmap(cachesBitmap, 0, 0, new Paint());
            } else {

                // The transform changed since the reset, so the cache is stretched rather than
                // redrawn. Example: cached scale 1 and offsets 0 with scale 2 and offsets 100 now
                // give dstScale 2 and a rectangle starting at 100, 100 at twice the size.
                Rect srcRect = new Rect(
                        0,
                        0,
                        cachesBitmap.getWidth(),
                        cachesBitmap.getHeight());
                float dstScale = scale * autoScreenScale / cachedScale;

                int left = (int) (offsetX - cachedOffsetX * dstScale);
                int top = (int) (offsetY - cachedOffsetY * dstScale);
                int right = (int) (left + srcRect.width() * dstScale);
                int bottom = (int) (top + srcRect.height() * dstScale);
                Rect dstRect = new Rect(
                        left,
                        top,
                        right,
                        bottom);

                canvas.drawBitmap(cachesBitmap, srcRect, dstRect, new Paint());
            }

            // always draw newly create strokes
            drawStrokes(canvas, strokes, uncachedIndex, strokes.size() - uncachedIndex);
            // Placement mode dims the board with a white layer and draws the picture on top at its
            // screen position and imgScale.
            if (isEditImg) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAlpha(130);
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

                Rect srcRect1 = new Rect(
                        0,
                        0,
                        imgBitmap.getWidth(),
                        imgBitmap.getHeight());

                int left1 = (int) (offsetImgX);
                int top1 = (int) (offsetImgY);
                int right1 = (int) (left1 + imgBitmap.getWidth() * imgScale);
                int bottom1 = (int) (top1 + imgBitmap.getHeight() * imgScale);

                dstRect1 = new Rect(
                        left1,
                        top1,
                        right1,
                        bottom1);

                Paint paint1 = new Paint();
                canvas.drawBitmap(imgBitmap, srcRect1, dstRect1, paint1);
                isFirst = false;
            }

            c.drawBitmap(bitmap, 0, 0, new Paint());
        }

        //显示橡皮擦触点
        if (currentStroke != null && currentStroke.getType() == Stroke.TYPE_ERASER) {
            // Radius 20 gives a 40 px disc, the eraser's screen width at the zoom in force when
            // the stroke began. touchX/touchY only update on moves, so the disc follows the finger
            // from the first move.
            Paint p1 = new Paint();
            p1.setStyle(Paint.Style.FILL);
            p1.setColor(0x55000000);
            c.drawCircle(touchX, touchY, 20, p1);
        }
        super.dispatchDraw(c);

    }

    /**
     * New strokes are appended rather than time-inserted, since their time is the current clock.
     * Each records the transform, view size and accumulated center offset it was drawn under, for
     * whoever receives it.
     */
    private void createStroke(int x, int y) {
        currentStroke = new Stroke();
        currentStroke.setType(getStrokeTypeByState());
        currentStroke.setColor(getCurrentColor());
        currentStroke.setWidth(getStrokeWidth());
        currentStroke.setTime(System.currentTimeMillis());
        currentStroke.setPoints(new ArrayList<>());
        currentStroke.getPoints().add(new Point(x, y));
        currentStroke.setOffsetX(offsetX);
        currentStroke.setOffsetY(offsetY);
        currentStroke.setScale(scale);
        currentStroke.setScreenWidth(getMeasuredWidth());
        currentStroke.setScreenHeight(getMeasuredHeight());
        currentStroke.setCenterOffsetX(iosResultOffsetX);
        currentStroke.setCenterOffsetY(iosResultOffsetY);

        strokes.add(currentStroke);
    }

    /**
     * The marker is applied locally through addStroke first and then sent to the listener.
     */
    private void createUndoStroke() {
        currentStroke = new Stroke();
        currentStroke.setType(Stroke.TYPE_UNDO);
        currentStroke.setTime(System.currentTimeMillis());
        addStroke(currentStroke);
        notifyStrokeCreated();
    }

    /**
     * The marker itself is never put in the list; locally the board is simply emptied, then the
     * marker is sent.
     */
    private void createClearStroke() {
        currentStroke = new Stroke();
        currentStroke.setType(Stroke.TYPE_CLEAR);
        currentStroke.setTime(System.currentTimeMillis());
        strokes.clear();
        resetScale();
        clearCachesBitmap(true);

        notifyStrokeCreated();
    }

    private void notifyStrokeCreated() {
        if (this.listener != null) {
            this.listener.onStrokeCreated(currentStroke);
        }
    }

    /**
     * Every state other than erase makes a pen stroke.
     */
    private int getStrokeTypeByState() {
        switch (mState) {
            case STATE_ERASE:
                return Stroke.TYPE_ERASER;
            default:
                return Stroke.TYPE_PEN;
        }
    }

    /**
     * Width is stored in model units, screen width divided by the zoom, so drawing multiplies it
     * back.
     */
    private float getStrokeWidth() {

        switch (mState) {
            case STATE_ERASE:
                return ERASER_WIDTH / scale;
            case STATE_PEN_RED:
            case STATE_PEN_GREEN:
            case STATE_PEN_BLUE:
            default:
                return penSize / scale;
        }
    }

    /**
     * Opaque ARGB color per pen state; the erase state falls to the default, which drawEraser
     * never reads.
     */
    private int getCurrentColor() {
        switch (mState) {
            case STATE_PEN_RED:
                return 0xffdc0000;
            case STATE_PEN_GREEN:
                return 0xff29f100;
            case STATE_PEN_BLUE:
                return 0xff4396ff;
            default:
                return 0xffdc0000;
        }
    }


    /**
     * Draws count entries from start, clamped to the list end, so count 0 draws nothing. A clear
     * marker wipes whatever the target canvas already holds, and undo markers draw nothing.
     */
    private void drawStrokes(Canvas canvas, List<Stroke> strokes, int start, int count) {
        int i;
        int end;

        for (i = start, end = Math.min(start + count, strokes.size()); i < end; ++i) {
            Stroke stroke = strokes.get(i);
            switch (stroke.getType()) {
                case Stroke.TYPE_PEN:
                    drawStroke(canvas, stroke);
                    Log.e("xuad", "TYPE_PEN ----------------");
                    break;
                case Stroke.TYPE_ERASER:
                    drawEraser(canvas, stroke);
                    break;
                case Stroke.TYPE_IMG:
                    drawImg(canvas, stroke);
                    break;
                case Stroke.TYPE_CLEAR:
                    clearCanvas(canvas);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Without a local copy, a placeholder is drawn and a type 2 download is requested; this
     * repeats on each draw of the stroke until the file exists. notice later replaces the stroke
     * and resets the cache. The rectangle uses the current transform without screenScale, which
     * stays 1.
     */
    private void drawImg(Canvas canvas, Stroke stroke) {

        Bitmap img = null;
        String localUrl = "";
        if (CacheUtil.INSTANCE.fileIsExists(stroke.pic.localUrl)) {
            localUrl = stroke.pic.localUrl;
        }
        if (TextUtils.isEmpty(localUrl)) {
            img = BitmapFactory.decodeResource(getResources(), R.drawable.ease_default_image);
            Intent intentImg = new Intent(this.getContext(), UploadImgIntentService.class);
            intentImg.putExtra("type", 2);//下载文件
            intentImg.putExtra("stroke", new Gson().toJson(stroke));
            this.getContext().startService(intentImg);
            Log.e("xuad", "开启下载");
        } else {
            // A decode failure leaves img null, and nothing is drawn for this stroke.
            try (FileInputStream in = new FileInputStream(localUrl)) {
                img = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("xuad", "local have ----------------");
        }
        int left = (int) (stroke.pic.x * scale + offsetX);
        int top = (int) (stroke.pic.y * scale + offsetY);
        int right = (int) (left + stroke.getPic().width * scale);
        int bottom = (int) (top + stroke.getPic().height * scale);

        Rect dstRect = new Rect(
                left,
                top,
                right,
                bottom);
        Paint paint = new Paint();
        if (img != null && !img.isRecycled()) {
            canvas.drawBitmap(img, null, dstRect, paint);
        }
    }

    /**
     * Builds one polyline through the points mapped to screen, with round caps and joins, at the
     * stored width times the current zoom.
     */
    private void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(stroke.color);
        paint.setStrokeWidth(getScaledWidth(stroke.width));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);


        Path path = new Path();
        if (stroke.points.size() > 0) {
            Point point;
            point = stroke.getPoints().get(0);
            path.moveTo(getScaledX(point.x), getScaledY(point.y));
            for (int i = 1; i < stroke.getPoints().size(); ++i) {
                point = stroke.getPoints().get(i);
                path.lineTo(getScaledX(point.x), getScaledY(point.y));
            }
        }
        canvas.drawPath(path, paint);

    }

    private void drawEraser(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_OUT with a fully transparent paint turns the pixels under the path transparent, so
        // the eraser acts on whichever layer it is drawn into, cache or frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(0);
        paint.setDither(true);
        paint.setStrokeWidth(getScaledWidth(stroke.width));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        Path path = new Path();
        if (stroke.points.size() > 0) {
            Point point;
            point = stroke.getPoints().get(0);
            path.moveTo(getScaledX(point.x), getScaledY(point.y));
            for (int i = 1; i < stroke.getPoints().size(); ++i) {
                point = stroke.getPoints().get(i);
                path.lineTo(getScaledX(point.x), getScaledY(point.y));
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * CLEAR mode sets every pixel in the view-sized rectangle to transparent; a null canvas,
     * before the layers exist, is skipped.
     */
    private void clearCanvas(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(0xff000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        if (canvas != null) {
            canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
        }
    }

    /**
     * Model-to-screen mapping, inverted by getUnscaledX/Y. Example: scale 2, offset 100 and model
     * x 100 map to 300, and 300 maps back to 100.
     */
    private float getScaledWidth(float width) {
        return width * scale * screenScale;
    }

    private float getScaledX(float x) {
        return x * scale * screenScale + offsetX;
    }

    private float getScaledY(float y) {
        return y * scale * screenScale + offsetY;
    }

    private float getImgScaledX(float x) {
        return x * scale * screenScale + offsetX + offsetImgX;
    }

    private float getImgScaledY(float y) {
        return y * scale * screenScale + offsetY + offsetImgY;
    }


    private float getUnscaledX(float x) {
        return (x - offsetX) / (scale * screenScale);
    }

    private float getUnscaledY(float y) {
        return (y - offsetY) / (scale * screenScale);
    }

    private float getImgUnscaledX(float x, float imgWidth) {
        return (x - (imgWidth + offsetX)) / (scale * screenScale);
    }

    private float getImgUnscaledY(float y, float imgHeight) {
        return (y - (offsetImgY + offsetY)) / (scale * screenScale);
    }

    /**
     * Re-selecting the current state is ignored, so mPreState keeps the last different one.
     */
    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mPreState = mState;
        mState = state;
    }


    /**
     * Picker callback: it returns the activity to show state 0 and uses the compressed path of the
     * first item; a null or empty list leaves the board unchanged.
     */
    @Override
    public void getFilePath(List<? extends LocalMedia> medias, int type) {

        if (activity instanceof RemoteWhiteBoardActivity) {
            RemoteWhiteBoardActivity.Companion.setShowState(0);
        }

        if (medias != null && medias.size() > 0) {
            setPicPath(medias.get(0).getCompressPath());
        }

    }

    /**
     * A file that cannot be opened or decoded leaves placement mode off. Otherwise the picture is
     * fitted to the layer width and centered vertically: a 2160x1080 picture on a 1080x1920 layer
     * gets imgScale 0.5 and top 690.
     */
    public void setPicPath(String imgPath) {
        try {
            Bitmap decoded = null;
            try (FileInputStream in = new FileInputStream(imgPath)) {
                decoded = BitmapFactory.decodeStream(in);
            }
            if (decoded == null) {
                return;
            }
            imgBitmap = decoded;
            isEditImg = true;
            llImgOk.setVisibility(VISIBLE);
            rlControllBar.setVisibility(GONE);
            currentImgStroke = new Stroke();
            currentImgStroke.pic = new Pic();
            currentImgStroke.pic.localUrl = imgPath;
            currentImgStroke.scale = scale;

            // canvas is null until the layers exist; until then imgScale and offsetImgY keep their
            // previous values.
            if (canvas != null) {
                imgScale = (float) canvas.getWidth() / imgBitmap.getWidth();
                offsetImgY = (canvas.getHeight() - imgBitmap.getHeight() * imgScale) / 2;
            }
            postInvalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Stroke while the view is attached and
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(Stroke stroke) {
        Log.e("xuad", "notice ----------------");
        // picType 1 is forwarded to the listener as a new stroke. Otherwise every image stroke
        // with the same url is replaced and the cache is rebuilt so the new picture shows. This
        // side's own pictures keep no url in the list, so the url is read from the posted stroke.
        if (stroke.picType == 1) {
            if (this.listener != null) {
                this.listener.onStrokeCreated(stroke);
            }
        } else {
            if (this.listener != null) {
                this.listener.onStrokeLocalUpdate(stroke);
            }
            for (int i = 0; i < strokes.size(); i++) {
                if (strokes.get(i).type == Stroke.TYPE_IMG
                        && stroke.getPic().url.equals(strokes.get(i).pic.url)) {
                    strokes.set(i, stroke);
                }
            }
            clearCachesBitmap(true);
            postInvalidate();
        }

    }

    /**
     * Picture placement in model units, set by upLoadImg, together with the local and remote file
     * locations.
     */
    public static class Pic {
        public String localUrl;
        public String url;
        public int progcess;
        public float width;
        public float height;
        public float x;
        public float y;
        public float imgScale;
    }

    /**
     * One board action, whose type selects how the other fields are read. Points are integer model
     * coordinates, and scale and offsets record the view transform the stroke was made under.
     */
    public static class Stroke {
        private float centerOffsetX, centerOffsetY;
        private int screenWidth;
        private int screenHeight;
        private float scale;
        private float offsetX, offsetY;
        private Pic pic;

        public float getCenterOffsetX() {
            return centerOffsetX;
        }

        public void setCenterOffsetX(float centerOffsetX) {
            this.centerOffsetX = centerOffsetX;
        }

        public float getCenterOffsetY() {
            return centerOffsetY;
        }

        public void setCenterOffsetY(float centerOffsetY) {
            this.centerOffsetY = centerOffsetY;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public Pic getPic() {
            return pic;
        }

        public void setPic(Pic pic) {
            this.pic = pic;
        }

        /**
         * Type codes that drawStrokes, addStroke and addStrokes switch on, for local and received
         * strokes alike.
         */
        public static final int TYPE_PEN = 0;
        public static final int TYPE_ERASER = TYPE_PEN + 1;//橡皮擦
        public static final int TYPE_CLEAR = TYPE_ERASER + 1;//清空画布
        public static final int TYPE_UNDO = TYPE_CLEAR + 1;//撤销
        public static final int TYPE_IMG = TYPE_UNDO + 1;//插入图片

        private long time;
        /**
         * Read only by notice, where 1 means the posted stroke is forwarded to the listener as
         * new.
         */
        public int picType;
        private int type = TYPE_PEN;
        private float width;
        private List<Point> points;
        private int color;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * Integer model coordinate; createStroke truncates the unscaled touch position into it.
     */
    public static class Point {
        private int x;
        private int y;

        public Point() {

        }

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    //回调笔迹信息
    public interface IStrokeListener {
        /**
         * Receives each stroke this view produces: finished lines and 40-point segments, undo and
         * clear markers, and pictures forwarded by notice.
         */
        void onStrokeCreated(Stroke stroke);

        /**
         * Receives picture strokes posted with a picType other than 1, before they replace
         * matching entries in the list.
         */
        void onStrokeLocalUpdate(Stroke stroke);
    }

    public interface IClosedListener {
        void onClosed();
    }

}
