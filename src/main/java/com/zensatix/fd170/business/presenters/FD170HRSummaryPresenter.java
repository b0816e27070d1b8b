/*
 * Manages daily heart-rate summary rows, each holding a day's high and low. Rows are written
 * through FD170HrSummaryDao, read back for a week, a month or a year, and handed to the view as a
 * list. They are synced with the server through HrSummaryInterface. The year view builds one row
 * per month from the highest high and the lowest low among that month's daily rows, found with two
 * comparators. FD170HRPresenter creates this class with a null callback only to save summaries.
 * The week, month and year reads call the callback without a null check, so they need a non-null
 * one.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170HrSummaryDao;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.interfaces.HrSummaryInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @描述 心率-概要-Presenter
 */
public class FD170HRSummaryPresenter extends BasePresenter
{
	private static final String TAG = "FD170HRSummaryPresenter";
	/******************************************* Obj ******************************************/
	// 联系上下文
	private Context mContext;
	
	// 界面回调
	private ViewListCallback callback;
	
	// DB操作
	private FD170HrSummaryDao hrSummaryDao;
	
	
	/**
	 * 方法功能描述: 构造方法
	 */
	public FD170HRSummaryPresenter(Context mContext, ViewListCallback callback)
	{
		this.mContext = mContext;
		this.callback = callback;
		
		// The methods below check this DAO for null before each use.
		hrSummaryDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrSummaryDao.class, HrSummaryInfo.class);
	}
	
	
	/**
	 * 方法功能描述: 插入概要数据
	 */
	public void insertOrReplaceToDB(List<HrSummaryInfo> list)
	{
		// 插入
		if (hrSummaryDao != null) {
			hrSummaryDao.insertOrReplace(list);
		}
	}
	
	
	/**
	 * 方法功能描述: 插入概要数据
	 */
	public void insertOrReplaceToDB(HrSummaryInfo info)
	{
		// 插入
		if (hrSummaryDao != null) {
			hrSummaryDao.insertOrReplace(info);
		}
	}
	
	
	/**
	 * 方法功能描述: 获取数据
	 */
	public void getHrWeekFromDB(int vId, long endtime)
	{
		List<HrSummaryInfo> list = null;
		if (hrSummaryDao != null) {
			// Indices 0 and 6 are used as the range bounds, so DateTools.getThisWeekTime must
			// return at least seven entries.
			List<Long> timeList = DateTools.getThisWeekTime(endtime);
			list = hrSummaryDao.getInfoIntervalList(timeList.get(0), timeList.get(6));
			if (list != null && list.size() > 0) {
				Log.i(TAG, "getHrWeekFromDB: list.size--->" + list.size());
				int i = 0;
				while (i < list.size()) {
					Log.i(TAG, "getHrWeekFromDB: HrSummaryInfo--->" + list.get(i).toString());
					i++;
				}
			}
		}
		// The view receives code 0 and a list that is null when there is no DAO, or possibly
		// empty.
		callback.updataView(vId, 0, null, list);
	}
	
	
	/**
	 * 方法功能描述: 获取数据
	 */
	public void getHrMonthFromDB(int vId, int year, int month)
	{
		List<HrSummaryInfo> list = null;
		if (hrSummaryDao != null) {
			// The month range runs from getFirstDayOfMonth1 to getLastDayOfMonth1 for the given
			// year and month.
			list = hrSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
			if (list != null && list.size() > 0) {
				Log.i(TAG, "getHrMonthFromDB: list.size--->" + list.size());
				int i = 0;
				while (i < list.size()) {
					Log.i(TAG, "getHrMonthFromDB: HrSummaryInfo--->" + list.get(i).toString());
					i++;
				}
			} else {
				Log.i(TAG, "getHrMonthFromDB: list null");
			}
		}
		callback.updataView(vId, 0, null, list);
	}
	
	
	/**
	 * 方法功能描述: 获取数据
	 * 参数说明: 某年
	 */
	public void getHrYearFromDB(int vId, int year)
	{
		// Months 1 to 12 are tried, and months without data are skipped. The list holds 0 to 12
		// entries, identified by bt_time rather than by position.
		List<HrSummaryInfo> list = new ArrayList<>();
		int i = 1;
		while (i < 13) {
			HrSummaryInfo info = getMonthData(year, i);
			if (info != null) {
				list.add(info);
			}
			i++;
		}
		
		Log.i(TAG, "getHrYearFromDB: list--->" + list.size());
		i = 0;
		while (i < list.size()) {
			Log.i(TAG, "getHrYearFromDB: HrSummaryInfo--->" + list.get(i).toString());
			i++;
		}
		
		callback.updataView(vId, 0, null, list);
	}
	
	
	/**
	 * 方法功能描述: 获取某月最高、最低数据
	 * 参数说明: 某年、某月
	 */
	private HrSummaryInfo getMonthData(int year, int month)
	{
		if (hrSummaryDao != null) {
			List<HrSummaryInfo> list = hrSummaryDao.getInfoIntervalList(DateTools.getFirstDayOfMonth1(year, month), DateTools.getLastDayOfMonth1(year, month));
			if (list != null && list.size() > 0) {
				HrSummaryInfo info = new HrSummaryInfo();
				// The synthetic monthly row is stamped with the month's first-day value.
				info.setBt_time(DateTools.getFirstDayOfMonth1(year, month));
				// Sorting descending by hight puts the maximum first. For example, highs 88, 102,
				// 95 give 102. The next sort, ascending by low, turns lows 55, 61, 48 into 48.
				// Both sorts reorder the DAO's list in place.
				Collections.sort(list, mComparator);
				info.setHight(list.get(0).getHight());
				Collections.sort(list, mComparatorlow);
				info.setLow(list.get(0).getLow());
				return info;
			}
		}
		return null;
	}
	
	
	/**
	 * 方法功能描述: getHrSummaryFromNet
	 */
	public void getHrSummaryFromNet(int vId)
	{
		if (mContext != null && callback != null) {
			String uid = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
			String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
			// The download uses the BasePresenter default start date, with the other range
			// arguments null.
			String startDate = DEFAULT_START_DATE;
			HrSummaryInterface hrSummaryInterface = new HrSummaryInterface(mContext);
			hrSummaryInterface.getHrSummary(token, uid, null, startDate, null, new HttpResponseEntyCallBack<List>()
			{
				@Override
				public void onResponse(int code, int actionId, int statusCode, String message, List responseEntity)
				{
					if (code == StateCode.HTTP_REQUEST_SUCCESS) {
						if (responseEntity != null && responseEntity.size() > 0) {
							LoggerUtil.e(TAG, "下拉-心率-概要-成功-" + responseEntity.size());
						} else {
							LoggerUtil.e(TAG, "下拉-心率-概要-成功-0");
						}
					} else {
						LoggerUtil.e(TAG, "下拉-心率-概要-失败");
					}

					// 插入
					if (responseEntity != null && responseEntity.size() > 0 && hrSummaryDao != null) {
						LoggerUtil.i(TAG, "getHrSummaryFromNet: list size--->" + responseEntity.size());
						// Downloaded summaries are stored as they are, with no recount, unlike
						// detail downloads.
						hrSummaryDao.insertInfoList(responseEntity);
					}
					
					if (callback != null) {
						callback.updataView(vId, code, null, null);
					}
				}
			});
		}
	}
	
	
	/**
	 * 方法功能描述: 上传服务器需要更新的数据
	 */
	public void setHrSummaryToNet(int vId)
	{
		if (mContext != null && callback != null && hrSummaryDao != null) {
			String uid = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
			String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
			// The rows sent here are the same rows marked as uploaded when the request succeeds.
			List<HrSummaryInfo> list = hrSummaryDao.getNeedUpload();
			if (list != null && list.size() > 0) {
				LoggerUtil.e(TAG, "上传-心率-概要-" + list.size());
				LoggerUtil.i(TAG, "setHrSummaryToNet: list--->" + list.size());
				HrSummaryInterface hrSummaryInterface = new HrSummaryInterface(mContext);
				hrSummaryInterface.setHrSummary(token, uid, list, new HttpResponseEntyCallBack<String>()
				{
					@Override
					public void onResponse(int code, int actionId, int statusCode, String message, String responseEntity)
					{
						if (callback != null) {
							// The view is notified before setUpload runs, and on failure as well.
							callback.updataView(vId, code, null, null);
						}
						
						if (code == StateCode.HTTP_REQUEST_SUCCESS) {
							LoggerUtil.e(TAG, "上传-心率-概要-成功");
							// 上传成功后，设置上传状态
							if (list != null && list.size() > 0 && hrSummaryDao != null) {
								// Only this captured list is marked, so summaries written during
								// the request stay pending.
								hrSummaryDao.setUpload(list);
							}
						} else {
							LoggerUtil.e(TAG, "上传-心率-概要-失败");
						}
					}
				});
			} else {
				LoggerUtil.e(TAG, "上传-心率-概要-0");
				LoggerUtil.i(TAG, "setHrSummaryToNet: list null");
			}
		}
	}
	
	/**
	 * Orders rows by hight from largest to smallest, so index 0 holds the highest.
	 */
	private Comparator<HrSummaryInfo> mComparator = new Comparator<HrSummaryInfo>()
	{
		@Override
		public int compare(HrSummaryInfo left, HrSummaryInfo right)
		{
			return right.getHight() - left.getHight();
		}
	};
	
	/**
	 * Orders rows by low from smallest to largest, so index 0 holds the lowest.
	 */
	private Comparator<HrSummaryInfo> mComparatorlow = new Comparator<HrSummaryInfo>()
	{
		@Override
		public int compare(HrSummaryInfo left, HrSummaryInfo right)
		{
			return left.getLow() - right.getLow();
		}
	};
	
	
	/**
	 * 方法功能描述: ondestroy
	 */
	public void onDestroy()
	{
		// Only the callback is released, so any later week, month or year read would hit a null
		// callback.
		callback = null;
	}
}
