/*
 * Handles detailed heart-rate records. It stores them through FD170HrDao, downloads and uploads
 * them through HrInterface, and reports results to the view through ViewListCallback.updataView.
 * Whenever records are counted or downloaded, it works out each day's highest and lowest value. It
 * saves these as summary rows through a new FD170HRSummaryPresenter built with a null callback, so
 * no view is notified for them. Daily counts use either a given mac or DEFAULT_MAC inherited from
 * BasePresenter. onDestroy drops the callback, so network responses that arrive later skip the
 * view update.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.dao.FD170HrDao;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.interfaces.HrInterface;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

/**
 * @描述 心率-详细-Presenter
 */
public class FD170HRPresenter extends BasePresenter
{
	
	private static final String TAG = "FD170HRPresenter";
	/******************************************* Obj ******************************************/
	// 联系上下文
	private Context mContext;
	
	// 界面回调
	private ViewListCallback callback;
	
	// DB操作
	private FD170HrDao hrDao;
	
	
	/**
	 * 方法功能描述: 构造方法
	 */
	public FD170HRPresenter(Context mContext, ViewListCallback callback)
	{
		this.mContext = mContext;
		this.callback = callback;
		
		// The DAO comes from the shared factory, and the methods that use it check it for null
		// before every call.
		hrDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrDao.class, HrInfo.class);
	}
	
	
	/**
	 * 方法功能描述: 插入详细数据
	 * 参数说明: HRInfo
	 */
	public void insertOrReplaceToDB(List<HrInfo> list)
	{
		// 插入
		if (hrDao != null && list != null) {
			// Records are inserted only when both the DAO and the list exist.
			hrDao.insertInfoList(list);
		}
		
		// 触发
		if (callback != null) {
			// The view is notified with vId 0 and code 1 even when nothing was inserted.
			callback.updataView(0, 1, null, null);
		}
	}
	
	
	/**
	 * 方法功能描述: 统计当天心率数据并入库
	 */
	public void countTodayHrToHRSummary(String mac)
	{
		// Converts milliseconds to whole seconds before counting, for example 1700000000123 ms
		// becomes 1700000000.
		countHr(System.currentTimeMillis() / 1000, mac);
	}

	
	/**
	 * 方法功能描述: 统计当天心率数据并入库
	 */
	public void countTodayHrToHRSummary()
	{
		countHr(System.currentTimeMillis() / 1000);
	}
	
	
	/**
	 * 方法功能描述: 统计今天之前6天的数据
	 */
	public void countTodayBefore6DayData(String mac)
	{
		// Each entry of this list is passed to countHr as a day timestamp, so every day in it gets
		// its summary row recomputed.
		List<Long> list = DateTools.todayBefore6DayTime();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				countHr(list.get(i), mac);
			}
		}
	}
	
	
	/**
	 * 方法功能描述: 统计今天之前6天的数据
	 */
	public void countTodayBefore6DayData()
	{
		List<Long> list = DateTools.todayBefore6DayTime();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				countHr(list.get(i));
			}
		}
	}
	
	
	/**
	 * 方法功能描述: 统计某日期下的最高、最低心率数据
	 */
	private void countHr(Long t, String mac)
	{
		// A null timestamp or a missing DAO means no summary is written for that day.
		if (hrDao == null || t == null) return;
		
		// Fetches that day's records for this mac. The descending order does not affect the result
		// because every element is scanned.
		List<HrInfo> list = hrDao.getInfoListOneDayDesc(t, mac);
		if (list != null && list.size() > 0) {
			Log.i(TAG, "countTodayHrToHRSummary: list--->" + list.size());
			FD170HRSummaryPresenter mPresenter = new FD170HRSummaryPresenter(mContext, null);
			HrSummaryInfo info = new HrSummaryInfo();
			
			// Seeding both extremes with the first value avoids sentinels. For example, values 72,
			// 95, 60 end with hight 95 and low 60.
			int hight = list.get(0).getValue();
			int low = list.get(0).getValue();
			for (int i = 0; i < list.size(); i++) {
				// 统计最大
				if (hight < list.get(i).getValue()) {
					hight = list.get(i).getValue();
				}
				// 统计最小
				if (list.get(i).getValue() < low) {
					low = list.get(i).getValue();
				}
			}
			
			// The summary's bt_time is the value DateTools.getTimesmorning derives from t, not t
			// itself.
			info.setBt_time(DateTools.getTimesmorning(t));
			info.setBt_mac(mac);
			info.setHight(hight);
			info.setLow(low);
			// Each recount writes isupload as 0, so a recalculated summary is flagged as not
			// uploaded.
			info.setIsupload(0);

			// insertOrReplaceToDB(HrSummaryInfo) never touches the callback, so the null passed to
			// the constructor is never used here.
			mPresenter.insertOrReplaceToDB(info);
		}
	}
	
	
	/**
	 * 方法功能描述: 统计某日期下的最高、最低心率数据
	 */
	private void countHr(Long t)
	{
		// Same aggregation as the mac variant, except the query is not filtered by mac and the row
		// is stored under DEFAULT_MAC.
		if (hrDao == null || t == null) return;
		
		List<HrInfo> list = hrDao.getInfoListOneDayDesc(t);
		if (list != null && list.size() > 0) {
			Log.i(TAG, "countTodayHrToHRSummary: list--->" + list.size());
			FD170HRSummaryPresenter mPresenter = new FD170HRSummaryPresenter(mContext, null);
			HrSummaryInfo info = new HrSummaryInfo();
			
			int hight = list.get(0).getValue();
			int low = list.get(0).getValue();
			for (int i = 0; i < list.size(); i++) {
				// 统计最大
				if (hight < list.get(i).getValue()) {
					hight = list.get(i).getValue();
				}
				// 统计最小
				if (list.get(i).getValue() < low) {
					low = list.get(i).getValue();
				}
			}
			
			info.setBt_time(DateTools.getTimesmorning(t));
			info.setBt_mac(DEFAULT_MAC);
			info.setHight(hight);
			info.setLow(low);
			info.setIsupload(0);
			
			mPresenter.insertOrReplaceToDB(info);
		}
	}
	
	
	/**
	 * 方法功能描述: 统计数据并入库
	 */
	private void countHr(List<HrInfo> list)
	{
		// Used for freshly downloaded records, with the aggregation left to DataTools.hrDataCount.
		if (list != null && list.size() > 0) {
			Log.i(TAG, "countTodayHrToHRSummary: list--->" + list.size());
			FD170HRSummaryPresenter mPresenter = new FD170HRSummaryPresenter(mContext, null);
			
			mPresenter.insertOrReplaceToDB(DataTools.hrDataCount(list));
		}
	}
	
	
	/**
	 * 方法功能描述: 从数据库获取详细心率数据
	 */
	public List<HrInfo> getHRFromDB(long timestamp)
	{
		// Returns null rather than an empty list when there is no DAO, so callers must null-check
		// the result.
		return (hrDao != null) ? hrDao.getInfoListOneDay(timestamp) : null;
	}
	
	
	/**
	 * 方法功能描述: 从数据库获取某天数据中最后的一条数据
	 */
	public HrInfo getLastHrInfo(long timestamp)
	{
		List<HrInfo> list = (hrDao != null) ? hrDao.getInfoListOneDay(timestamp) : null;
		
		if (list != null && list.size() > 0) {
			// "Last" means last in the order getInfoListOneDay returns, with no sorting done here.
			return list.get(list.size() - 1);
		} else {
			return null;
		}
	}
	
	
	/**
	 * 方法功能描述: 从数据库获取某天数据中第一条数据
	 */
	public HrInfo getFirstHrInfo(long timestamp)
	{
		List<HrInfo> list = (hrDao != null) ? hrDao.getInfoListOneDay(timestamp) : null;
		
		if (list != null && list.size() > 0) {
			// The first element in the DAO's order for that day, or null when the day has no
			// records.
			return list.get(0);
		} else {
			return null;
		}
	}
	
	
	/**
	 * 方法功能描述: 从数据库获取最后一条数据
	 */
	public HrInfo getLastInfo()
	{
		// Returns null when the DAO is missing.
		return (hrDao != null) ? hrDao.getLastInfo() : null;
	}
	
	
	/**
	 * 方法功能描述: getHrDetailFromNet
	 */
	public void getHrDetailFromNet(int vId)
	{
		// Nothing is requested without a context or a callback, so a destroyed presenter never
		// starts a download.
		if (mContext != null && callback != null) {
			String uid = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
			String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
			// The start date is the BasePresenter default and the end date is left null.
			String startDate = DEFAULT_START_DATE;
			String endDate = null;

			HrInterface hrInterface = new HrInterface(mContext);
			hrInterface.getHrDetail(token, uid, startDate, endDate, null, null, new HttpResponseEntyCallBack<List>()
			{
				@Override
				public void onResponse(int code, int actionId, int statusCode, String message, List responseEntity)
				{
					// This branch only logs. Inserting below depends on the list being non-empty,
					// not on the code.
					if (code == StateCode.HTTP_REQUEST_SUCCESS) {
						if (responseEntity != null && responseEntity.size() > 0) {
							LoggerUtil.e(TAG, "下拉-心率-详细-成功-" + responseEntity.size());
						} else {
							LoggerUtil.e(TAG, "下拉-心率-详细-成功-0");
						}
					} else {
						LoggerUtil.e(TAG, "下拉-心率-详细-失败");
					}
					
					// 插入
					if (responseEntity != null && responseEntity.size() > 0 && hrDao != null) {
						LoggerUtil.i(TAG, "getHrDetailFromNet: list size--->" + responseEntity.size());
						// The raw response list is stored first and then recounted, so each
						// downloaded day also gets a summary row.
						hrDao.insertInfoList(responseEntity);
						countHr(responseEntity);
					}
					
					// The callback is checked again because onDestroy may have run while the
					// request was in flight.
					if (callback != null) {
						// The view gets the code once the records are written to the database.
						callback.updataView(vId, code, null, null);
					}
				}
			});
		}
	}
	
	
	/**
	 * 方法功能描述: 上传服务器需要更新的数据
	 */
	public void setHrDetailToNet(int vId)
	{
		if (mContext != null && callback != null && hrDao != null) {
			String uid = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
			String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
			
			// This snapshot of pending rows is what gets sent, and later marked as uploaded.
			List<HrInfo> list = hrDao.getNeedUpload();
			
			if (list != null && list.size() > 0) {
				LoggerUtil.e(TAG, "上传-心率-详细-" + list.size());
				LoggerUtil.i(TAG, "setHrDetailToNet: list--->" + list.size());
				HrInterface hrInterface = new HrInterface(mContext);
				hrInterface.setHrDetail(token, uid, list, new HttpResponseEntyCallBack<String>()
				{
					@Override
					public void onResponse(int code, int actionId, int statusCode, String message, String responseEntity)
					{
						// The view receives the code before the rows are marked as uploaded.
						if (callback != null) {
							callback.updataView(vId, code, null, null);
						}
						
						if (code == StateCode.HTTP_REQUEST_SUCCESS) {
							LoggerUtil.e(TAG, "上传-心率-详细-成功");
							// 上传成功后，设置上传状态
							if (list != null && list.size() > 0 && hrDao != null) {
								// Only rows captured before the request are marked, so records
								// added while it was in flight stay pending.
								hrDao.setUpload(list);
							}
						} else {
							LoggerUtil.e(TAG, "上传-心率-详细-失败");
						}
					}
				});
			} else {
				// With nothing pending, no request is made and the view is not called.
				LoggerUtil.e(TAG, "上传-心率-详细-0");
				LoggerUtil.i(TAG, "setHrDetailToNet: list null");
			}
		}
	}
	
	
	/**
	 * 方法功能描述: ondestroy
	 */
	public void onDestroy()
	{
		// Only the callback is cleared. The DAO and context stay usable for DB calls.
		callback = null;
	}
}
