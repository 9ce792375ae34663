/*
 * Plays layered image-sequence animations in a template preview and renders the same layers into
 * numbered frame files on disk. All state is static and shared: nine slots each pair a path list,
 * a current index, an ImageView and a Handler that shows the next frame every 130 ms. The usual
 * order is to set the views, layouts and default size, then call a load method, which collects the
 * slot's files in numeric order, sizes its view and starts its loop. startSlideshow, stopSlideshow
 * and restartSlideshow drive every slot that holds paths. The export and generate methods redraw
 * the layers frame by frame into one output directory, and the generate methods also keep each
 * frame in bitmaps and bitmapPaths.
 */
package com.video.editor.themetemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateUtils {
    /**
     * Frames built by generateOverlayBitmaps and generateTemplateBitmaps, in frame order. Each of
     * those calls clears it first, so it holds only the latest run. Entry k pairs with entry k of
     * bitmapPaths, and every frame of that run stays in memory here until the next run clears it.
     */
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * PNG path for each entry of bitmaps, inside the templatePhoto directory. Any later export or
     * generate call empties that directory, so paths kept from an earlier run can point at files
     * that are gone.
     */
    public static ArrayList<String> bitmapPaths = new ArrayList<>();
    /**
     * One path list per layer slot. Each is filled by its collect method in numeric filename
     * order. A list's size decides whether startSlideshow, stopSlideshow, restartSlideshow,
     * setStartIndex and the exporters touch that slot. The collect methods append, so the loaders
     * clear the list first.
     */
    private static List<String> topLeftPaths = new ArrayList<>();
    private static List<String> topCenterPaths = new ArrayList<>();
    private static List<String> topRightPaths = new ArrayList<>();
    private static List<String> bottomLeftPaths = new ArrayList<>();
    private static List<String> bottomCenterPaths = new ArrayList<>();
    private static List<String> bottomRightPaths = new ArrayList<>();
    private static List<String> centerPaths = new ArrayList<>();
    private static List<String> cropPaths = new ArrayList<>();
    private static List<String> overlayPaths = new ArrayList<>();
    /**
     * FILTER_BITMAP_FLAG smooths bitmaps drawn scaled, and DITHER_FLAG dithers colours drawn into
     * the ARGB_4444 canvases. Every export draw uses this paint except the photo in
     * exportPhotoFrames, which is drawn with a null paint.
     */
    private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Each view receives its slot's animated frames and must be set before its loader or handler
     * runs. The loaders cast its layout params to FrameLayout.LayoutParams, so the view has to sit
     * in a FrameLayout. Otherwise the cast throws into the loader's catch and that slot's loop
     * does not start.
     */
    private static ImageView topLeftView, topCenterView, topRightView, bottomLeftView, bottomCenterView, bottomRightView, centerView, cropView, overlayView;
    /**
     * containerLayout gives the canvas size for exportTemplateFrames, exportFramesFromBitmap and
     * generateTemplateBitmaps. photoLayout gives it for exportPhotoFrames. While the matching one
     * is null, those methods return without doing anything.
     */
    private static FrameLayout containerLayout, photoLayout;
    /**
     * Clipped image from loadCropPhoto. cropHandler shows it on every tick, and the template
     * exporters scale it over the whole canvas as a layer. It stays null until a crop photo loads.
     */
    private static Bitmap cropBitmap;
    /**
     * defaultWidth and defaultHeight are the fallback canvas size. They are used only when the
     * measured view reports both width and height as zero, as it does before it has been laid out.
     */
    private static int defaultWidth;
    private static int defaultHeight;
    /**
     * Each index is the last frame shown in its slot, and -1 means the next tick shows frame 0.
     * The loaders and restartSlideshow set -1, while setStartIndex can set any value.
     */
    private static int topLeftIndex;
    private static int topCenterIndex;
    private static int topRightIndex;
    private static int bottomLeftIndex;
    private static int bottomCenterIndex;
    private static int bottomRightIndex;
    private static int centerIndex;
    private static int cropIndex;
    private static int overlayIndex;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initializes this class, and its ticks run on that thread. Each tick shows the
     * next top-left frame and posts itself again 130 ms later, about 7.7 frames per second. An
     * exception or OutOfMemoryError before the re-post is swallowed and ends this slot's loop
     * until something posts what 1 again.
     */
    private static Handler topLeftHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                // Only message code 1 drives the loop; any other code is ignored.
                if (msg.what == 1) {
                    // Wraps the index: with 3 paths, index 2 becomes -1 and then 0. With an empty
                    // list, size minus one is -1, so the test always passes and the index becomes
                    // 0. Then get(0) throws, the catch swallows it, no re-post happens, and the
                    // loop ends.
                    if (topLeftIndex >= topLeftPaths.size() - 1) {
                        topLeftIndex = -1;
                    }
                    topLeftIndex++;
                    // The file is decoded again on every tick, with no caching. If decoding fails,
                    // decodeFile returns null and the view is cleared for that tick.
                    topLeftView.setImageBitmap(BitmapFactory.decodeFile(topLeftPaths.get(topLeftIndex)));
                    // Removing pending ticks before posting keeps at most one tick queued. An
                    // extra sendEmptyMessage from a loader or startSlideshow therefore advances
                    // one extra frame and then collapses back into a single loop.
                    topLeftHandler.removeMessages(1);
                    topLeftHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Same tick loop as topLeftHandler for the top-center slot, reading topCenterPaths and
     * topCenterIndex. An empty list or a failed step stops only this slot.
     */
    private static Handler topCenterHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (topCenterIndex >= topCenterPaths.size() - 1) {
                        topCenterIndex = -1;
                    }
                    topCenterIndex++;
                    topCenterView.setImageBitmap(BitmapFactory.decodeFile(topCenterPaths.get(topCenterIndex)));
                    topCenterHandler.removeMessages(1);
                    topCenterHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Top-right copy of the tick loop, with wrap-around over topRightPaths and a 130 ms re-post.
     */
    private static Handler topRightHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (topRightIndex >= topRightPaths.size() - 1) {
                        topRightIndex = -1;
                    }
                    topRightIndex++;
                    topRightView.setImageBitmap(BitmapFactory.decodeFile(topRightPaths.get(topRightIndex)));
                    topRightHandler.removeMessages(1);
                    topRightHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Bottom-left copy of the tick loop. It decodes bottomLeftPaths at bottomLeftIndex into
     * bottomLeftView.
     */
    private static Handler bottomLeftHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (bottomLeftIndex >= bottomLeftPaths.size() - 1) {
                        bottomLeftIndex = -1;
                    }
                    bottomLeftIndex++;
                    bottomLeftView.setImageBitmap(BitmapFactory.decodeFile(bottomLeftPaths.get(bottomLeftIndex)));
                    bottomLeftHandler.removeMessages(1);
                    bottomLeftHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Bottom-center copy of the tick loop. A failed decode blanks the view for one tick, while an
     * exception ends the loop.
     */
    private static Handler bottomCenterHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (bottomCenterIndex >= bottomCenterPaths.size() - 1) {
                        bottomCenterIndex = -1;
                    }
                    bottomCenterIndex++;
                    bottomCenterView.setImageBitmap(BitmapFactory.decodeFile(bottomCenterPaths.get(bottomCenterIndex)));
                    bottomCenterHandler.removeMessages(1);
                    bottomCenterHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Bottom-right copy of the tick loop, driven only by bottomRightPaths and bottomRightIndex.
     */
    private static Handler bottomRightHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (bottomRightIndex >= bottomRightPaths.size() - 1) {
                        bottomRightIndex = -1;
                    }
                    bottomRightIndex++;
                    bottomRightView.setImageBitmap(BitmapFactory.decodeFile(bottomRightPaths.get(bottomRightIndex)));
                    bottomRightHandler.removeMessages(1);
                    bottomRightHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Center copy of the tick loop. Frames show in centerView at the full-size layout that
     * loadCenterPhotos sets.
     */
    private static Handler centerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (centerIndex >= centerPaths.size() - 1) {
                        centerIndex = -1;
                    }
                    centerIndex++;
                    centerView.setImageBitmap(BitmapFactory.decodeFile(centerPaths.get(centerIndex)));
                    centerHandler.removeMessages(1);
                    centerHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * cropIndex wraps and advances like the other indices but is never used to read a file. Each
     * tick shows cropBitmap instead, so a newer loadCropPhoto result appears on the next tick
     * without restarting the loop.
     */
    private static Handler cropHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (cropIndex >= cropPaths.size() - 1) {
                        cropIndex = -1;
                    }
                    cropIndex++;
                    cropView.setImageBitmap(cropBitmap);
                    cropHandler.removeMessages(1);
                    cropHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };
    /**
     * Overlay copy of the tick loop. loadOverlayPhotos never resizes overlayView, so frames fill
     * whatever size its layout already gives it.
     */
    private static Handler overlayHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (overlayIndex >= overlayPaths.size() - 1) {
                        overlayIndex = -1;
                    }
                    overlayIndex++;
                    overlayView.setImageBitmap(BitmapFactory.decodeFile(overlayPaths.get(overlayIndex)));
                    overlayHandler.removeMessages(1);
                    overlayHandler.sendEmptyMessageDelayed(1, 130);
                }
            } catch (Exception ignore) {
            } catch (OutOfMemoryError ignore) {
            }
        }
    };

    public static void setBottomCenterView(ImageView bottomCenterView) {
        TemplateUtils.bottomCenterView = bottomCenterView;
    }

    /**
     * Must be called before loadCropPhoto, which reads this view's layout params and sets its
     * image.
     */
    public static void setCropView(ImageView view) {
        cropView = view;
    }

    public static void setContainerLayout(FrameLayout layout) {
        containerLayout = layout;
    }

    public static void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    /**
     * Gives every loaded slot the same index. Slots with no paths keep theirs, so they stay idle.
     * Nothing is posted, so pair this with startSlideshow. The handler increments before it shows
     * a frame: with 10 files, index 4 shows file 5 next, and 9 or more wraps to file 0. A value
     * below -1, such as -3, leads to get(-2), which throws and ends that loop.
     */
    public static void setStartIndex(int index) {
        if (topLeftPaths.size() > 0) {
            topLeftIndex = index;
        }
        if (topCenterPaths.size() > 0) {
            topCenterIndex = index;
        }
        if (topRightPaths.size() > 0) {
            topRightIndex = index;
        }
        if (bottomLeftPaths.size() > 0) {
            bottomLeftIndex = index;
        }
        if (bottomCenterPaths.size() > 0) {
            bottomCenterIndex = index;
        }
        if (bottomRightPaths.size() > 0) {
            bottomRightIndex = index;
        }
        if (centerPaths.size() > 0) {
            centerIndex = index;
        }
        if (cropPaths.size() > 0) {
            cropIndex = index;
        }
        if (overlayPaths.size() > 0) {
            overlayIndex = index;
        }
    }

    public static void setBottomLeftView(ImageView bottomLeftView) {
        TemplateUtils.bottomLeftView = bottomLeftView;
    }

    public static void setTopLeftView(ImageView topLeftView) {
        TemplateUtils.topLeftView = topLeftView;
    }

    public static void setCenterView(ImageView centerView) {
        TemplateUtils.centerView = centerView;
    }

    public static void setBottomRightView(ImageView bottomRightView) {
        TemplateUtils.bottomRightView = bottomRightView;
    }

    public static void setTopRightView(ImageView topRightView) {
        TemplateUtils.topRightView = topRightView;
    }

    public static void setPhotoLayout(FrameLayout layout) {
        photoLayout = layout;
    }

    public static void setOverlayView(ImageView overlayView) {
        TemplateUtils.overlayView = overlayView;
    }

    public static void setTopCenterView(ImageView topCenterView) {
        TemplateUtils.topCenterView = topCenterView;
    }

    public static void setDefaultWidth(int width) {
        defaultWidth = width;
    }

    /**
     * Posts one immediate tick to each slot that has paths. Indices are not reset, so after
     * stopSlideshow each slot resumes at the frame after the last one it showed.
     */
    public static void startSlideshow() {
        if (topLeftPaths.size() > 0) {
            topLeftHandler.sendEmptyMessage(1);
        }
        if (topCenterPaths.size() > 0) {
            topCenterHandler.sendEmptyMessage(1);
        }
        if (topRightPaths.size() > 0) {
            topRightHandler.sendEmptyMessage(1);
        }
        if (bottomLeftPaths.size() > 0) {
            bottomLeftHandler.sendEmptyMessage(1);
        }
        if (bottomCenterPaths.size() > 0) {
            bottomCenterHandler.sendEmptyMessage(1);
        }
        if (bottomRightPaths.size() > 0) {
            bottomRightHandler.sendEmptyMessage(1);
        }
        if (centerPaths.size() > 0) {
            centerHandler.sendEmptyMessage(1);
        }
        if (cropPaths.size() > 0) {
            cropHandler.sendEmptyMessage(1);
        }
        if (overlayPaths.size() > 0) {
            overlayHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The view is sized at half the first frame's pixel size, so a 400x300 frame gives a 200x150
     * view, the same half scale the exporters draw this slot at. If the folder is empty or
     * missing, get(0) throws and is caught: the list stays empty, the view keeps its size and no
     * tick starts. If only decoding fails, the paths stay loaded and startSlideshow can still play
     * them.
     */
    public static void loadBottomCenterPhotos(String path) {
        try {
            // The collect method appends, so without this clear a reload would mix old and new
            // frames.
            bottomCenterPaths.clear();
            // Starting at -1 makes the first tick show file 0.
            bottomCenterIndex = -1;
            collectBottomCenterFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(bottomCenterPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomCenterView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            bottomCenterView.setLayoutParams(lp);
            // Starts this slot's loop at once, so startSlideshow is not needed after loading.
            bottomCenterHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * cropWidth and cropHeight become the view size in pixels and set the aspect ratio that the
     * clip cuts from the decoded photo. The layout params are applied before clipping. If the clip
     * fails, the view is still resized but keeps its old image and cropBitmap, and no tick is
     * posted. The clip rectangle has to lie inside the decoded photo.
     */
    public static void loadCropPhoto(String filePath, int cropWidth, int cropHeight) {
        try {
            cropPaths.clear();
            cropIndex = -1;
            // Holding this one path makes the crop slot non-empty, so start, stop and restart
            // include it.
            cropPaths.add(filePath);
            Bitmap bitmap = BitmapFactory.decodeFile(cropPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cropView.getLayoutParams();
            lp.width = cropWidth;
            lp.height = cropHeight;
            cropView.setLayoutParams(lp);
            // Landscape trace: photo 1080x1920 with crop 1600x900 gives cropRatio 1.778 and ratio
            // 607.5, which rounds to 608. Then y is (1920 - 608) / 2 = 656, and the clip is
            // 1080x608 at (0, 656), centred vertically at full width.
            if (cropWidth > cropHeight) {
                float cropRatio = (float) cropWidth / (float) cropHeight;
                float ratio = (float) weight / cropRatio;
                bitmap = ImageUtils.clip(bitmap, 0, (height - Math.round(ratio)) / 2, weight, Math.round(ratio));
            } else if (cropWidth == cropHeight) {
                // Square trace: a 1080x1920 photo gives a 1080x1080 clip at y (1920 - 1080) / 2 =
                // 420.
                bitmap = ImageUtils.clip(bitmap, 0, (height - weight) / 2, weight, weight);
            } else if (cropWidth < cropHeight) {
                // Portrait crop: ConvertUtils.dp2px(60.0F) is taken off the height, the width is the
                // remaining height × cropWidth/cropHeight, and x centers that width. y is half the
                // amount taken off.
                float ratio = ((float) (height - ConvertUtils.dp2px(60.0F))) / ((float) cropHeight * 1.0f / (float) cropWidth * 1.0f);
                // Trace, assuming dp2px(60) returns 180: photo 1080x1920 with crop 900x1600 leaves
                // 1740 rows. 1740 / 1.778 = 978.75, so the width rounds to 979, x is (1080 - 979)
                // / 2 = 50, y is 90, and the clip is 979x1740.
                bitmap = ImageUtils.clip(bitmap, (weight - Math.round(ratio)) / 2, ConvertUtils.dp2px(60.0F) / 2, Math.round((height - ConvertUtils.dp2px(60.0F)) / ((float) cropHeight * 1.0f / (float) cropWidth * 1.0f)), height - ConvertUtils.dp2px(60.0F));
            }
            // cropHandler and the template exporters read this value, while the view is given the
            // clipped bitmap directly so it shows before the first tick.
            cropBitmap = Bitmap.createBitmap(bitmap);
            cropView.setImageBitmap(bitmap);
            // cropPaths holds a single file, so every tick shows the same cropped image.
            cropHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Same steps as loadBottomCenterPhotos for the bottom-left slot: clear, reset, collect, size
     * the view at half the first frame, then start ticking.
     */
    public static void loadBottomLeftPhotos(String path) {
        try {
            bottomLeftPaths.clear();
            bottomLeftIndex = -1;
            collectBottomLeftFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(bottomLeftPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomLeftView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            bottomLeftView.setLayoutParams(lp);
            bottomLeftHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Top-left loader. The view is sized at half of the first frame, and an empty folder leaves
     * the slot idle.
     */
    public static void loadTopLeftPhotos(String path) {
        try {
            topLeftPaths.clear();
            topLeftIndex = -1;
            collectTopLeftFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(topLeftPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLeftView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            topLeftView.setLayoutParams(lp);
            topLeftHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Unlike the other loaders, this one sizes the view at the first frame's full pixel size,
     * matching the exporters, which draw center frames unscaled.
     */
    public static void loadCenterPhotos(String path) {
        try {
            centerPaths.clear();
            centerIndex = -1;
            collectCenterFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(centerPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) centerView.getLayoutParams();
            lp.width = weight;
            lp.height = height;
            centerView.setLayoutParams(lp);
            centerHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Bottom-right loader. A failure before the final post leaves the slot without a running loop.
     */
    public static void loadBottomRightPhotos(String path) {
        try {
            bottomRightPaths.clear();
            bottomRightIndex = -1;
            collectBottomRightFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(bottomRightPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomRightView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            bottomRightView.setLayoutParams(lp);
            bottomRightHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Top-right loader, with the same half-size view sizing as the other edge slots.
     */
    public static void loadTopRightPhotos(String path) {
        try {
            topRightPaths.clear();
            topRightIndex = -1;
            collectTopRightFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(topRightPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topRightView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            topRightView.setLayoutParams(lp);
            topRightHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * No frame is decoded and the view is not resized. The tick is posted even when the folder
     * held nothing, in which case the first tick throws and the loop ends.
     */
    public static void loadOverlayPhotos(String path) {
        try {
            overlayPaths.clear();
            overlayIndex = -1;
            collectOverlayFiles(path);
            overlayHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Top-center loader, with half-size view sizing and an immediate first tick.
     */
    public static void loadTopCenterPhotos(String path) {
        try {
            topCenterPaths.clear();
            topCenterIndex = -1;
            collectTopCenterFiles(path);
            Bitmap bitmap = BitmapFactory.decodeFile(topCenterPaths.get(0));
            int weight = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topCenterView.getLayoutParams();
            lp.width = weight / 2;
            lp.height = height / 2;
            topCenterView.setLayoutParams(lp);
            topCenterHandler.sendEmptyMessage(1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes queued ticks only for slots that have paths; slots with empty lists have no running
     * loop. Indices are kept, so startSlideshow resumes each slot where it stopped, while
     * restartSlideshow starts each from frame 0.
     */
    public static void stopSlideshow() {
        if (topLeftPaths.size() > 0) {
            topLeftHandler.removeMessages(1);
        }
        if (topCenterPaths.size() > 0) {
            topCenterHandler.removeMessages(1);
        }
        if (topRightPaths.size() > 0) {
            topRightHandler.removeMessages(1);
        }
        if (bottomLeftPaths.size() > 0) {
            bottomLeftHandler.removeMessages(1);
        }
        if (bottomCenterPaths.size() > 0) {
            bottomCenterHandler.removeMessages(1);
        }
        if (bottomRightPaths.size() > 0) {
            bottomRightHandler.removeMessages(1);
        }
        if (centerPaths.size() > 0) {
            centerHandler.removeMessages(1);
        }
        if (cropPaths.size() > 0) {
            cropHandler.removeMessages(1);
        }
        if (overlayPaths.size() > 0) {
            overlayHandler.removeMessages(1);
        }
    }

    /**
     * Writes frame files 0.jpg to (frame-1).jpg. Each frame layers a stretched cutout, the crop
     * layer, six edge slots at half size and the center slot at full size. Edge and center frames
     * cycle as the preview does, while cutouts advance every 20 or 30 frames. The cutouts list
     * must hold enough entries for the last index reached; otherwise get throws out of this
     * method.
     */
    public static void exportTemplateFrames(Context context, ArrayList<Bitmap> cutouts, int frame) {
        if (containerLayout == null) {
            return;
        }
        // Every export and generate method shares this directory. The else branch empties it, so
        // each call replaces the previous call's files.
        String outputPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtils.deleteAllInDir(outputPath);
        }
        // Falls back to the defaults only when both measurements are zero. A size like 1080x0
        // skips the fallback and ends in the error toast.
        int width = containerLayout.getWidth();
        int height = containerLayout.getHeight();
        if (width == 0 && height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        if (width > 0 && height > 0) {
            int index = -1;
            Bitmap bitmap_crop = null;
            try {
                // Stretched to the full canvas without keeping its aspect ratio. While no crop
                // photo is loaded, cropBitmap is null, the scaling throws, and the crop layer is
                // left out.
                bitmap_crop = Bitmap.createScaledBitmap(cropBitmap, width, height, true);
            } catch (Exception ignore) {
            }
            for (int i = 0; i < frame; i++) {
                // A new canvas for each frame, using ARGB_4444 at two bytes per pixel.
                Bitmap bitmap_all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap_all);
                // More than 8 cutouts switch every 20 frames, otherwise every 30. With 5 cutouts
                // and 90 frames, frames 0–29 use cutout 0, 30–59 use cutout 1 and 60–89 use cutout
                // 2, so at least ceil(frame/30) entries are needed.
                if (cutouts.size() > 8) {
                    if (i % 20 == 0) {
                        index++;
                    }
                } else {
                    if (i % 30 == 0) {
                        index++;
                    }
                }
                // A null source rect with this destination rect stretches the whole cutout over
                // the canvas.
                canvas.drawBitmap(cutouts.get(index), null, new Rect(0, 0, width, height), paint);
                if (bitmap_crop != null) {
                    canvas.drawBitmap(bitmap_crop, 0.0f, 0.0f, paint);
                }
                // Edge frames cycle with i modulo the list size: with 12 files, output frame 30
                // uses file 6. Each is decoded and halved again for every output frame.
                if (TemplateUtils.topLeftPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topLeftPaths.get(i % TemplateUtils.topLeftPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                }
                if (TemplateUtils.topCenterPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topCenterPaths.get(i % TemplateUtils.topCenterPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    // Integer division centres it horizontally: a 1080-wide canvas and a 301-wide
                    // frame put x at 389.
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, 0.0f, paint);
                }
                if (TemplateUtils.topRightPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topRightPaths.get(i % TemplateUtils.topRightPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, width - bitmap.getWidth(), 0.0f, paint);
                }
                if (TemplateUtils.bottomLeftPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomLeftPaths.get(i % TemplateUtils.bottomLeftPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    // Anchored to the bottom edge by subtracting the scaled frame height from the
                    // canvas height.
                    canvas.drawBitmap(bitmap, 0.0f, height - bitmap.getHeight(), paint);
                }
                if (TemplateUtils.bottomCenterPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomCenterPaths.get(i % TemplateUtils.bottomCenterPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, height - bitmap.getHeight(), paint);
                }
                if (TemplateUtils.bottomRightPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomRightPaths.get(i % TemplateUtils.bottomRightPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, width - bitmap.getWidth(), height - bitmap.getHeight(), paint);
                }
                // Drawn at native size and centred, matching the full-size preview view.
                if (TemplateUtils.centerPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.centerPaths.get(i % TemplateUtils.centerPaths.size()));
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, paint);
                }
                // File names follow the 0-based frame number, so frame 0 is saved as 0.jpg.
                ImageUtils.save(bitmap_all, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".jpg", Bitmap.CompressFormat.JPEG);
            }
        } else {
            // Reached when the size is still not positive in both directions. Any exception from
            // showing the toast, such as from getTopActivity, is swallowed.
            try {
                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error!", ToastDialogUtils.Toast_SHORT);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Same layering and output files as exportTemplateFrames, except the background is one bitmap
     * used for every frame and never switched, so there is no list-length rule.
     */
    public static void exportFramesFromBitmap(Context context, Bitmap bitmap, int frame) {
        if (containerLayout == null) {
            return;
        }
        String outputPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtils.deleteAllInDir(outputPath);
        }
        int width = containerLayout.getWidth();
        int height = containerLayout.getHeight();
        if (width == 0 && height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        if (width > 0 && height > 0) {
            // Scaled to the canvas once outside the loop and reused for every frame.
            Bitmap scaledCutout = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Bitmap bitmap_crop = null;
            try {
                bitmap_crop = Bitmap.createScaledBitmap(cropBitmap, width, height, true);
            } catch (Exception ignore) {
            }
            for (int i = 0; i < frame; i++) {
                Bitmap bitmap_all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap_all);
                canvas.drawBitmap(scaledCutout, 0.0f, 0.0f, paint);
                if (bitmap_crop != null) {
                    canvas.drawBitmap(bitmap_crop, 0.0f, 0.0f, paint);
                }
                if (TemplateUtils.topLeftPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.topLeftPaths.get(i % TemplateUtils.topLeftPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, 0.0f, 0.0f, paint);
                }
                if (TemplateUtils.topCenterPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.topCenterPaths.get(i % TemplateUtils.topCenterPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, (width - decoded.getWidth()) / 2, 0.0f, paint);
                }
                if (TemplateUtils.topRightPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.topRightPaths.get(i % TemplateUtils.topRightPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, width - decoded.getWidth(), 0.0f, paint);
                }
                if (TemplateUtils.bottomLeftPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.bottomLeftPaths.get(i % TemplateUtils.bottomLeftPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, 0.0f, height - decoded.getHeight(), paint);
                }
                if (TemplateUtils.bottomCenterPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.bottomCenterPaths.get(i % TemplateUtils.bottomCenterPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, (width - decoded.getWidth()) / 2, height - decoded.getHeight(), paint);
                }
                if (TemplateUtils.bottomRightPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.bottomRightPaths.get(i % TemplateUtils.bottomRightPaths.size()));
                    decoded = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, true);
                    canvas.drawBitmap(decoded, width - decoded.getWidth(), height - decoded.getHeight(), paint);
                }
                if (TemplateUtils.centerPaths.size() > 0) {
                    Bitmap decoded = BitmapFactory.decodeFile(TemplateUtils.centerPaths.get(i % TemplateUtils.centerPaths.size()));
                    canvas.drawBitmap(decoded, (width - decoded.getWidth()) / 2, (height - decoded.getHeight()) / 2, paint);
                }
                ImageUtils.save(bitmap_all, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".jpg", Bitmap.CompressFormat.JPEG);
            }
        } else {
            try {
                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error!", ToastDialogUtils.Toast_SHORT);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Each frame is a stretched background, then a photo fitted inside a scaleWidth by scaleHeight
     * box at offset (disWidth, disHeight), then an overlay frame. The edge, center and crop slots
     * are not drawn here.
     */
    public static void exportPhotoFrames(Context context, ArrayList<Bitmap> backgrounds, ArrayList<Bitmap> photos, int frame, int disWidth, int disHeight, int scaleWidth, int scaleHeight) {
        if (photoLayout == null) {
            return;
        }
        String outputPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtils.deleteAllInDir(outputPath);
        }
        int width = photoLayout.getWidth();
        int height = photoLayout.getHeight();
        if (width == 0 && height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        if (width > 0 && height > 0) {
            int index = -1;
            for (int i = 0; i < frame; i++) {
                Bitmap bitmap_all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap_all);
                // The switch interval depends on photos.size() but the same index reads both
                // lists, so backgrounds needs as many entries as the index reaches in photos.
                if (photos.size() > 8) {
                    if (i % 20 == 0) {
                        index++;
                    }
                } else {
                    if (i % 30 == 0) {
                        index++;
                    }
                }
                canvas.drawBitmap(backgrounds.get(index), null, new Rect(0, 0, width, height), paint);

                Bitmap bitmap_photo = photos.get(index);
                int bw = bitmap_photo.getWidth();
                int bh = bitmap_photo.getHeight();
                // The smaller factor fits the photo inside the box with its aspect kept. For a
                // 1000x500 photo, a 600x600 box and offset (100, 200), the ratio is 0.6, giving
                // 600x300 drawn at Rect(100, 350, 700, 650).
                float ratio = Math.min((float) scaleWidth / bw, (float) scaleHeight / bh);
                int nw = Math.round(bw * ratio);
                int nh = Math.round(bh * ratio);
                int dw = disWidth + (scaleWidth - nw) / 2;
                int dh = disHeight + (scaleHeight - nh) / 2;
                // Drawn with a null paint, so this layer gets no filtering or dithering.
                canvas.drawBitmap(bitmap_photo, null, new Rect(dw, dh, dw + nw, dh + nh), null);

                // The overlay frame is stretched over the whole canvas on top, cycling with i
                // modulo the overlay count.
                if (TemplateUtils.overlayPaths.size() > 0) {
                    Bitmap overlayBitmap = BitmapFactory.decodeFile(TemplateUtils.overlayPaths.get(i % TemplateUtils.overlayPaths.size()));
                    canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, width, height), paint);
                }
                ImageUtils.save(bitmap_all, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".jpg", Bitmap.CompressFormat.JPEG);
            }
        } else {
            try {
                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error!", ToastDialogUtils.Toast_SHORT);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Builds overlay-only frames sized to overlayView, keeps each in bitmaps and bitmapPaths, and
     * saves each as i.png.
     */
    public static void generateOverlayBitmaps(Context context, int frame) {
        if (overlayView == null) {
            return;
        }
        // Cleared only after the null check, so an early return keeps the previous run's results.
        bitmaps.clear();
        bitmapPaths.clear();
        String outputPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtils.deleteAllInDir(outputPath);
        }
        int width = overlayView.getWidth();
        int height = overlayView.getHeight();
        if (width == 0 && height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        if (width > 0 && height > 0) {
            for (int i = 0; i < frame; i++) {
                Bitmap bitmap_all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap_all);
                // With no overlay paths, each frame is a fully transparent bitmap, and it is still
                // stored and saved.
                if (TemplateUtils.overlayPaths.size() > 0) {
                    Bitmap overlayFrame = BitmapFactory.decodeFile(TemplateUtils.overlayPaths.get(i % TemplateUtils.overlayPaths.size()));
                    canvas.drawBitmap(overlayFrame, null, new Rect(0, 0, width, height), paint);
                }
                // Each frame stays referenced here after saving, so memory grows with the frame
                // count.
                bitmaps.add(bitmap_all);
                bitmapPaths.add(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".png");
                // PNG keeps the alpha channel, so areas the overlay leaves uncovered stay
                // transparent.
                ImageUtils.save(bitmap_all, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".png", Bitmap.CompressFormat.PNG);
            }
        } else {
            try {
                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error!", ToastDialogUtils.Toast_SHORT);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Same layers as exportTemplateFrames without the cutout background, so any area not covered
     * by the crop or slot layers stays transparent in the PNG files. Each frame is also kept in
     * bitmaps and bitmapPaths.
     */
    public static void generateTemplateBitmaps(Context context, int frame) {
        if (containerLayout == null) {
            return;
        }
        bitmaps.clear();
        bitmapPaths.clear();
        String outputPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto";
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            FileUtils.deleteAllInDir(outputPath);
        }
        int width = containerLayout.getWidth();
        int height = containerLayout.getHeight();
        if (width == 0 && height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
        if (width > 0 && height > 0) {
            Bitmap bitmap_crop = null;
            try {
                bitmap_crop = Bitmap.createScaledBitmap(cropBitmap, width, height, true);
            } catch (Exception ignore) {
            }
            for (int i = 0; i < frame; i++) {
                Bitmap bitmap_all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap_all);
                if (bitmap_crop != null) {
                    canvas.drawBitmap(bitmap_crop, 0.0f, 0.0f, paint);
                }
                if (TemplateUtils.topLeftPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topLeftPaths.get(i % TemplateUtils.topLeftPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                }
                if (TemplateUtils.topCenterPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topCenterPaths.get(i % TemplateUtils.topCenterPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, 0.0f, paint);
                }
                if (TemplateUtils.topRightPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.topRightPaths.get(i % TemplateUtils.topRightPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, width - bitmap.getWidth(), 0.0f, paint);
                }
                if (TemplateUtils.bottomLeftPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomLeftPaths.get(i % TemplateUtils.bottomLeftPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, 0.0f, height - bitmap.getHeight(), paint);
                }
                if (TemplateUtils.bottomCenterPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomCenterPaths.get(i % TemplateUtils.bottomCenterPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, height - bitmap.getHeight(), paint);
                }
                if (TemplateUtils.bottomRightPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.bottomRightPaths.get(i % TemplateUtils.bottomRightPaths.size()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), true);
                    canvas.drawBitmap(bitmap, width - bitmap.getWidth(), height - bitmap.getHeight(), paint);
                }
                if (TemplateUtils.centerPaths.size() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(TemplateUtils.centerPaths.get(i % TemplateUtils.centerPaths.size()));
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, paint);
                }
                bitmaps.add(bitmap_all);
                bitmapPaths.add(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".png");
                ImageUtils.save(bitmap_all, context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "templatePhoto" + File.separator + i + ".png", Bitmap.CompressFormat.PNG);
            }
        } else {
            try {
                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Error!", ToastDialogUtils.Toast_SHORT);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Appends every entry of the folder in numeric order. The key is the name without its
     * extension, minus its first 7 characters, parsed as an integer. A missing folder makes
     * listFiles return null, Arrays.asList then throws, and nothing is added.
     */
    public static void collectBottomCenterFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            // Arrays.asList is backed by the array, so sorting the list reorders files itself, and
            // the loop below sees the sorted order.
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    // Example with a 7-character prefix: abcdefg12.png becomes abcdefg12, then 12.
                    // Numeric order puts 10 after 9, which string order would not.
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(7);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(7);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    // Never returns 0, so two files with equal numbers both compare as -1.
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                bottomCenterPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort as collectBottomCenterFiles, with a 12-character prefix dropped before
     * parsing.
     */
    public static void collectBottomLeftFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(12);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(12);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                bottomLeftPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 9-character prefix dropped, appending to topLeftPaths.
     */
    public static void collectTopLeftFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(9);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(9);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                topLeftPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 7-character prefix dropped, appending to centerPaths.
     */
    public static void collectCenterFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(7);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(7);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                centerPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 13-character prefix dropped, appending to bottomRightPaths.
     */
    public static void collectBottomRightFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(13);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(13);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                bottomRightPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 10-character prefix dropped, appending to topRightPaths.
     */
    public static void collectTopRightFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(10);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(10);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                topRightPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 7-character prefix dropped, appending to overlayPaths.
     */
    public static void collectOverlayFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(7);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(7);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                overlayPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same numeric sort with a 4-character prefix dropped: abcd3.png sorts as 3.
     */
    public static void collectTopCenterFiles(String path) {
        try {
            File[] files = new File(path).listFiles();
            Collections.sort(Arrays.asList(files), (Comparator<File>) (o1, o2) -> {
                try {
                    String name1 = o1.getName().substring(0, o1.getName().lastIndexOf(".")).substring(4);
                    String name2 = o2.getName().substring(0, o2.getName().lastIndexOf(".")).substring(4);
                    int number1 = Integer.valueOf(name1);
                    int number2 = Integer.valueOf(name2);
                    if (number1 > number2) {
                        return 1;
                    }
                    return -1;
                } catch (Exception e) {
                    return 1;
                }
            });
            for (File file : files) {
                topCenterPaths.add(file.getAbsolutePath());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Resets each loaded slot to -1 and posts a tick, so all slots show frame 0 together. Loops
     * already running pick up the reset, and their extra queued tick is dropped by the handler's
     * removeMessages.
     */
    public static void restartSlideshow() {
        if (topLeftPaths.size() > 0) {
            topLeftIndex = -1;
            topLeftHandler.sendEmptyMessage(1);
        }
        if (topCenterPaths.size() > 0) {
            topCenterIndex = -1;
            topCenterHandler.sendEmptyMessage(1);
        }
        if (topRightPaths.size() > 0) {
            topRightIndex = -1;
            topRightHandler.sendEmptyMessage(1);
        }
        if (bottomLeftPaths.size() > 0) {
            bottomLeftIndex = -1;
            bottomLeftHandler.sendEmptyMessage(1);
        }
        if (bottomCenterPaths.size() > 0) {
            bottomCenterIndex = -1;
            bottomCenterHandler.sendEmptyMessage(1);
        }
        if (bottomRightPaths.size() > 0) {
            bottomRightIndex = -1;
            bottomRightHandler.sendEmptyMessage(1);
        }
        if (centerPaths.size() > 0) {
            centerIndex = -1;
            centerHandler.sendEmptyMessage(1);
        }
        if (cropPaths.size() > 0) {
            cropIndex = -1;
            cropHandler.sendEmptyMessage(1);
        }
        if (overlayPaths.size() > 0) {
            overlayIndex = -1;
            overlayHandler.sendEmptyMessage(1);
        }
    }
}
