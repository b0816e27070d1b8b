/*
 * Turns views into bitmaps and shares them as JPEG files. The capture methods draw one view into a
 * single bitmap, or draw every adapter item of a list stacked top to bottom. saveBitmapToSdCard
 * writes a bitmap into a share folder under the app's external files directory. The share methods
 * capture with shotLongView, save, rebuild the same file path and send it with ACTION_SEND, either
 * through a chooser or to a fixed activity once isAppInstall finds its package. Saving and sharing
 * read strings through AppConfig.mContext, which must be set first.
 */
package com.zensatix.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    private static final String TAG = "SimpleUtils";

    /**
     * Returns true only once the JPEG (quality 100) is written and closed. A null external files
     * directory, unmounted storage or an I/O exception returns false; every failure except the
     * exception shows a toast. An existing file of the same name is deleted first, so reusing
     * photoName overwrites it.
     */
    public static boolean saveBitmapToSdCard(Context context, Bitmap mBitmap, String photoName) {
        boolean bFlag = false;
        Log.d(TAG, "saveBitmapToSdCard: ");
        String filePath = null;
        File files = AppConfig.mContext.getExternalFilesDir("");
        if (files == null) {
            Toast.makeText(context,  AppConfig.mContext.getResources().getString(R.string.text_read_sd_fail), Toast.LENGTH_SHORT).show();
            return false;
        }
        filePath = files.getPath() + "/share/";
        File shareDir = new File(filePath);
        // If this create fails, opening the stream below throws FileNotFoundException and the
        // method returns false.
        if (!shareDir.exists()) {
            shareDir.mkdir();
        }

        File CAMERA_FILE = new File(filePath + photoName + ".jpg");
        if (CAMERA_FILE.exists()) {
            CAMERA_FILE.delete();
        }
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                FileOutputStream fos = new FileOutputStream(CAMERA_FILE);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(CAMERA_FILE));
                context.sendBroadcast(mediaScanIntent);
                Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.text_save_ok), Toast.LENGTH_SHORT).show();
                bFlag = true;
            } else {
                Toast.makeText(context,  AppConfig.mContext.getResources().getString(R.string.text_read_sd_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    /**
     * Measures with EXACTLY specs of w by h, then lays the view out at its measured size, so a
     * view that was never attached gets a real width and height for shotLongView to read.
     */
    public static void layoutView(View v, int w, int h) {
        v.layout(0, 0, w, h);
        v.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to the nearest dip: 301 px at
     * density 2.0 gives 150.5 + 0.5 = 151.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses the current laid-out width and height, so the view must have been laid out; a zero size
     * makes createBitmap throw.
     */
    public static Bitmap shotLongView(View v) {
        Bitmap bmResult = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmResult);
        v.draw(canvas);
        return bmResult;
    }

    /**
     * Returns null when the view yields no drawing cache; the cache is switched off again only
     * after a bitmap was made from it.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * ScrollView holds one direct child, so the summed height is that child's full content height,
     * not the visible height. With no child the height is 0 and createBitmap throws. The
     * background set on each child stays on the live view after the capture.
     */
    public static Bitmap shotScrollView(ScrollView scrollView) {
        Log.d(TAG, "shotScrollView: ");
        int h = 0;
        // 获取scrollview实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Renders every adapter position, not only the visible rows. Each position gets a fresh view
     * from getView with no recycled view, measured at the list's width with unbounded height, laid
     * out and cached, and all caches are held until drawn. A null adapter throws; an empty one
     * gives a height of 0, which makes createBitmap throw.
     */
    public static Bitmap shotListView(ListView listview) {

        ListAdapter adapter = listview.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        // 这个是确保能把每条数据都加载出来,这样才能得到总长度
        for (int i = 0; i < itemscount; i++) {
            View childView = adapter.getView(i, null, listview);
            childView.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            childView.layout(0, 0, childView.getMeasuredWidth(),
                    childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            Bitmap itemCache = childView.getDrawingCache();
            if (itemCache != null) {
                bmps.add(itemCache);
            }
            allitemsheight += childView.getMeasuredHeight();
        }

        Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(),
                allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);

        Paint paint = new Paint();
        int iHeight = 0;
        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();
            bmp.recycle();
        }

        return bigbitmap;
    }

    /**
     * Works like shotListView, using createViewHolder and onBindViewHolder with each position's
     * view type. It returns null when no adapter is set, and keys item bitmaps by position so the
     * second loop draws them in order.
     */
    public static Bitmap shotRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // maxMemory is in bytes, so this is the heap limit in KB. LruCache counts each entry
            // as 1 unless sizeOf is overridden, so cacheSize caps the number of items kept: a 256
            // MB heap gives 262144 / 8 = 32768, and entries evicted past that are skipped when
            // drawing.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }

            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);

            // Only a ColorDrawable background is painted under the items; any other background
            // leaves the bitmap transparent there.
            Drawable lBackground = view.getBackground();
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }

            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                // 没有绘制缓存的条目跳过
                if (bitmap == null) {
                    continue;
                }
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
                bitmap.recycle();
            }
        }

        return bigBitmap;
    }

    /**
     * Captures the view, saves it as <millis>_HealthZone.jpg and opens a chooser. The file path is
     * rebuilt from the same name. Nothing is shared when the save fails.
     */
    public static void shareToApp(View view, Context context) {

        Bitmap bmp = shotLongView(view);
        // 生成bitmap截图完毕

        String path = System.currentTimeMillis() + "_HealthZone";
        if (!saveBitmapToSdCard(context, bmp, path)) {
            return;
        }
        File file = null;

        // Rebuilt from the same directory and name that saveBitmapToSdCard used, so it names the
        // file just written.
        File files = AppConfig.mContext.getExternalFilesDir("");
        file = new File(files.getPath() + "/share/" + path + ".jpg");

        Intent shareIntent = new Intent();
        Uri shareUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            context.grantUriPermission(context.getPackageName(), shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareUri = Uri.fromFile(file);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, AppConfig.mContext.getResources().getString(R.string.toast_shareUtils)));
    }

    /**
     * Sends straight to the given activity with no chooser. The fixed file name means each call
     * overwrites the last shared image, and the content URI is used on every API level.
     * startActivity throws if that component is missing or not exported.
     */
    public static void shareToAPP(View view, Context context, String pointName, String className) {

        Bitmap longViewBitmap = ShareUtils.shotLongView(view);
        // 生成bitmap截图完毕
        String appName = "myshare";

        if (!ShareUtils.saveBitmapToSdCard(context, longViewBitmap, appName
        )) {
            return;
        }

        File file = new File(      AppConfig.mContext.getExternalFilesDir("").getPath() + "/share/myshare.jpg");

        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName(pointName, className);
        shareIntent.setComponent(comp);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        context.startActivity(shareIntent);
    }

    public static void shareToAll(View view, Context context) {

        shareToApp(view, context);

    }

    /**
     * When the target package is missing, only a long toast is shown; nothing is captured or
     * saved.
     */
    public static void shareToPYQ(View view, Context context) {

        boolean appInstall = isAppInstall(context, "com.tencent.mm");
        if (!appInstall) {
            Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.text_no_install_wx), Toast.LENGTH_LONG).show();
        } else {
            String pointName = "com.tencent.mm";
            String className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

            shareToAPP(view, context, pointName, className);
        }
    }

    /**
     * Same flow as shareToPYQ, with another activity of that package.
     */
    public static void shareToVX(View view, Context context) {

        boolean appInstall = isAppInstall(context, "com.tencent.mm");
        if (!appInstall) {
            Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.text_no_install_wx), Toast.LENGTH_LONG).show();
        } else {
            String pointName = "com.tencent.mm";
            String className = "com.tencent.mm.ui.tools.ShareImgUI";

            shareToAPP(view, context, pointName, className);
        }
    }

    public static void shareToQQ(View view, Context context) {

        boolean appInstall = isAppInstall(context, "com.tencent.mobileqq");
        if (!appInstall) {
            Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.text_no_install_qq), Toast.LENGTH_LONG).show();
        } else {
            String pointName = "com.tencent.mobileqq";
            String className = "com.tencent.mobileqq.activity.JumpActivity";

            shareToAPP(view, context, pointName, className);
        }
    }

    /**
     * 判断 用户 是否 安装 指定应用
     */
    public static boolean isAppInstall(Context context, String packageName) {
        // 获取 所有 已安装程序 的 包信息
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        // Scans every installed package in turn. From API 30 the list holds only packages visible
        // to this app, so the target needs a manifest queries entry to be found.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packageName.equals(packName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
