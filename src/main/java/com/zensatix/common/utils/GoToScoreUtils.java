package com.zensatix.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描  述：跳转到应用市场详情页面及查询已安装应用市场的方法
 */
public class GoToScoreUtils {

    /**
     * 跳转到应用市场中指定包名的详情页面
     *
     * @param context 上下文
     */
    public static void goToMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-activity context start the store. With no handler, the toast
            // text is read from AppConfig.mContext, not from the passed context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.toast_goToScoreUtils_android), Toast.LENGTH_SHORT).show();
        }
    }

    public static void goToMarketHuawei(Context context) {
        try {
            // Opens this app's own page in a fixed Huawei store activity. If getPackageName
            // returns null, the id becomes the text "null". An ActivityNotFoundException shows a
            // Huawei-specific toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName(context));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setClassName("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.toast_goToScoreUtils_hw), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the store packages found by the APP_MARKET query, in query order, followed by every
     * entry of the fixed list the query did not return. The tail can therefore name stores that
     * are not installed. A null context or an empty query gives an empty list, not the fixed list.
     */
    public static ArrayList<String> getInstallAppMarkets(Context context) {
        ArrayList<String> allMarketPkgs = new ArrayList<String>();
        allMarketPkgs.add("com.xiaomi.market");
        allMarketPkgs.add("com.lenovo.leos.appstore");
        allMarketPkgs.add("com.oppo.market");
        allMarketPkgs.add("com.tencent.android.qqdownloader");
        allMarketPkgs.add("com.qihoo.appstore");
        allMarketPkgs.add("com.baidu.appsearch");
        allMarketPkgs.add("com.huawei.appmarket");
        allMarketPkgs.add("com.wandoujia.phoenix2");
        allMarketPkgs.add("com.hiapk.marketpho");

        ArrayList<String> installedMarketPkgs = new ArrayList<String>();
        if (context == null) {
            return installedMarketPkgs;
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> marketInfoList = pManager.queryIntentActivities(intent, 0);
        if ((marketInfoList == null) || (marketInfoList.size() == 0)) {
            return installedMarketPkgs;
        }
        String marketPkgName = "";
        int size = marketInfoList.size();
        for (int i = 0; i < size; i++) {
            try {
                // A ResolveInfo whose package cannot be read is skipped instead of ending the
                // loop.
                marketPkgName = marketInfoList.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                marketPkgName = "";
            }
            if (!TextUtils.isEmpty(marketPkgName)) {
                installedMarketPkgs.add(marketPkgName);
            }
        }
        // removeAll drops fixed entries already found, so no store appears in both parts.
        allMarketPkgs.removeAll(installedMarketPkgs);
        installedMarketPkgs.addAll(allMarketPkgs);
        return installedMarketPkgs;
    }

    /**
     * Same APP_MARKET query without the fixed list, so only stores that declare that category are
     * returned.
     */
    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {

        ArrayList<String> installedMarketPkgs = new ArrayList<String>();
        if (context == null) {
            return installedMarketPkgs;
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> marketInfoList = pManager.queryIntentActivities(intent, 0);
        if ((marketInfoList == null) || (marketInfoList.size() == 0)) {
            return installedMarketPkgs;
        }
        String marketPkgName = "";
        int size = marketInfoList.size();
        for (int i = 0; i < size; i++) {
            try {
                marketPkgName = marketInfoList.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                marketPkgName = "";
            }
            if (!TextUtils.isEmpty(marketPkgName)) {
                installedMarketPkgs.add(marketPkgName);
            }
        }
        return installedMarketPkgs;
    }

    /**
     * Keeps, in the caller's order, each given package that matches an installed package; a name
     * given twice is returned twice. The inner scan restarts for every entry and stops at its
     * first match, so cost grows with the product of both sizes.
     */
    public static ArrayList<String> filterInstalledPkgs(Context context, ArrayList<String> allMarktPkgs) {
        ArrayList<String> installedMarketPkgs = new ArrayList<String>();
        if (context == null) {
            return installedMarketPkgs;
        }
        if (allMarktPkgs == null || allMarktPkgs.size() == 0) {
            return installedMarketPkgs;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
        int size = packageInfos.size();
        int pkgsSize = allMarktPkgs.size();
        String marketPkgName = "";
        for (int i = 0; i < pkgsSize; i++) {
            for (int j = 0; j < size; j++) {
                String pkgName = allMarktPkgs.get(i);
                try {
                    marketPkgName = packageInfos.get(j).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                    marketPkgName = "";
                }
                if (!TextUtils.isEmpty(marketPkgName) && marketPkgName.equals(pkgName)) {
                    installedMarketPkgs.add(marketPkgName);
                    break;
                }
            }
        }
        return installedMarketPkgs;
    }

    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            // An empty appPkg does nothing. An empty marketPkg leaves the choice of store to the
            // system; otherwise the intent is limited to that store. Any failure, including no
            // matching store, is only printed.
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPackageName(Context context) {
        try {
            // Reads the package name back through PackageInfo, returning null only on
            // NameNotFoundException.
            String packageName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .packageName;
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
