/*
 * Loads and shows a reward ad by trying a list of ad network entries in turn. load() starts a
 * round, and callAdNetwork builds that network's adapter by reflection and asks it to load. The
 * adapter reports back through loadAd, loadFailed, showAd, loadClosed and the other callbacks,
 * which log the event and forward it to the RewardListener. nFailCount is the index of the entry
 * being tried and loadStatus records whether an ad is ready; both persist between calls, so load()
 * must come before show().
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.List;

public class RewardModule extends BaseAdLayout{
	private Activity mActivity;
	/**
	 * Static, so it is shared by every RewardModule. showAd sets it and only loadClosed clears it;
	 * while it is set, show() on any instance reports a show failure.
	 */
	private static boolean isShowing = false;
	private RewardBidmad AdNetworkAdapter = null;
	protected AdEntry mAdinfo;
	protected ARPMEntry labelInfo;
	protected List<AdEntry> mAdList;

	private Context mContext;

	/**
	 * Index into mAdList of the entry now being tried. It drops back to 0 when a round ends,
	 * either in loadAd or when loadFailed runs out of entries.
	 */
	private int nFailCount = 0;
	public String nSuccesCode = "-1";
	private DeviceInfo info;
	private RewardListener mRewardListener = null;
	/**
	 * IDLE lets load() start a new round, and LOADED means an ad is ready. showAd and showFailed
	 * both return it to IDLE.
	 */
	protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();

	public RewardModule(Activity context) {
		super(context);
		this.mContext = context.getApplicationContext();
		this.mActivity = context;
		this.initUI();
	}

	@Deprecated
	public RewardModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	@Deprecated
	public RewardModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	@Deprecated
	public RewardModule(Context context) {
		super(context);
		this.mContext = context;
		initUI();
	}

	public void setAdInfo(String zoneID) {
		mAdinfo = new AdEntry(zoneID);
	}

	protected void initUI() {
		// A view inflated from an activity's layout has that activity as its context.
		if (mActivity == null && getContext() instanceof Activity) {
			mActivity = (Activity) getContext();
		}
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			// Errors from reading device info or starting the task are only logged, so
			// constructing the view never throws from here.
			new ARPMLabel.AdidTask(this).execute();
		} catch (Exception e) {
			LogUtil.write_Log("", "initUI error : "+e.getMessage());
		}
	}
	
	public void load(AdEntry info, List<AdEntry> entryList) {
		// A new round starts only when IDLE. If an ad is already LOADED, the listener is told
		// again with a null entry and no network request is made.
		if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
			setAdInfo(info.getZoneid());
			mAdinfo.setAdid(info.getAdid());
			mAdinfo.setSsid(info.getSsid());
			mAdinfo.setObhversion(info.getObhversion());
			try {
				mAdList = entryList;
				// An empty list throws here. The catch then calls loadFailed with null, which ends
				// the load at once without trying any fallback.
				mAdinfo = entryList.get(nFailCount);
				String network = mAdinfo.getAdtype();
				LogUtil.write_Log(network, "Adcode : "+(mAdinfo!=null ? mAdinfo.getAdcode():mAdinfo));
				callAdNetwork(network);
			} catch (Exception e) {
				LogUtil.write_Log("","RewardTask onPostExecute Error");		
				e.printStackTrace();
				loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
			}
		}else if(isLoaded()) {
			loadAd(null);
		}
	}

	/**
	 * 광고를 보여주기 위한 함수 입니다.
	 */
	public void show() {
		try {
			if(isShowing) {
				showFailed("You have already showing the ad. Please wait until close the ad", mAdinfo);
				return;
			}

			// If no adapter was ever created, show() does nothing and no listener callback fires.
			if(AdNetworkAdapter != null) {
				AdNetworkAdapter.showAd();
			}
		}catch (Throwable e) {
			e.printStackTrace();
			showFailed(e.getMessage(), mAdinfo);
		}
	}

	/**
	 * 첫 요청이면 가중치를 적용한 뒤, 해당 네트워크의 Adapter를 리플렉션으로 생성하여 광고를 요청하는 함수 입니다.
	 * @param networkName String (어떤 네트워크인지)
	 */
	private void callAdNetwork(String networkName) {
		try {
			LogUtil.write_Log("","callAdNetwork");
			// The first attempt of a round lets the weighting choose the entry. Later attempts
			// come from loadFailed, which has already set mAdinfo to the entry at nFailCount, so
			// this branch only logs a request.
			if(nFailCount < 1) {
				AdWeight adWeight = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_REWARD.getName());
				AdEntry weightEntry = adWeight.applyWeight(mAdinfo, 0);
				LogUtil.write_Log("AdWeight", "getOrder : " +mAdinfo.getOrder());
				
				if(weightEntry == null) {
					// nFailCount jumps to the last index, so the loadFailed call below pushes it
					// past the end and closes the round. For example, with 3 entries it becomes 2,
					// loadFailed makes it 3, 3 is not below 3, and a no-show is logged.
					nFailCount = mAdList.size()-1;
					mAdinfo = mAdList.get(nFailCount);
					new BMAdError(114).printMsg();
					loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), mAdinfo);
					return;
				}else{
					LogUtil.write_Log("AdWeight", "weightEntry getOrder : " +weightEntry.getOrder());
					// Fallback continues from the weighted entry's position. For example, with
					// weight order 1 among 4 entries, failures go on to try index 2 and then index
					// 3.
					nFailCount = weightEntry.getWeightorder();
					mAdinfo = weightEntry;
					networkName = mAdinfo.getAdtype();
				}
			}else {
				ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
			}

			// The adapter class for the named network must have a constructor taking
			// (RewardModule, AdEntry, ARPMEntry).
			String packageAndClassName = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.REWARD.VALUE,  networkName);
			Reflection reflection = new Reflection();
			Constructor constructor = Reflection.getConstructor(packageAndClassName,
					RewardModule.class,
					AdEntry.class,
					ARPMEntry.class);

			AdNetworkAdapter = (RewardBidmad) reflection.createInstance(constructor, new Object[]{this, mAdinfo, labelInfo});
			// A missing instance is turned into an exception, so it counts as a failed entry like
			// any other error.
			if (AdNetworkAdapter ==null) throw new Exception(packageAndClassName+" is not supported!!");
			AdNetworkAdapter.loadAd();
		}catch(Exception e) {
			new BMAdError(115).printMsg(null,e.getMessage());
			// Every failure in this method, including one thrown by the adapter's loadAd, advances
			// to the next entry. loadFailed calls back into callAdNetwork, so the recursion goes
			// at most as deep as the list is long.
			loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), mAdinfo);
		}
	}

	private String getZoneId() {
		return (mAdinfo!=null) ? mAdinfo.getZoneid() : null;
	}

	public boolean isLoaded() {
		if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()))
			return true;
		else
			return false;
	}
	
	/**
	 * RewardListener 를 설정하는 함수 입니다.
	 * @param rewardListener RewardListener 객체
	 */
	public void setRewardListener(RewardListener rewardListener) {
		mRewardListener = rewardListener;
	}
	
	/**
	 * 설정되어 있는 RewardListener 를 리턴하는 함수 입니다.
	 * @return RewardListener
	 */
	public RewardListener getRewardListener() {
		return mRewardListener;
	}
	
	public void loadAd(AdEntry info) {
		if(!isLoaded()) {
			// Only the first load event of a round sends the load log and resets the index. The
			// listener is notified on every call.
			loadStatus = ADS.LOADSTATUS.LOADED.getName();
			// The round ends here, so the next load() begins with a weighted pick again.
			nFailCount = 0;
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), info);
		}
		if(mRewardListener != null) {
			mRewardListener.onLoadAd(createBMAdInfo(info));
		}
	}
	
	public void showAd(AdEntry info) {
		// Showing uses up the loaded ad, so the next load() starts a fresh round.
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccesCode = "-1";
		isShowing = true;
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), info);
		if(mRewardListener != null) {
			mRewardListener.onShowAd(createBMAdInfo(info));
		}
	}
	
	public void loadCompleted(AdEntry info) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), info);
		
		if(mRewardListener != null) {
			mRewardListener.onCompleteAd(createBMAdInfo(info));
		}
	}
	
	public void loadClosed(AdEntry info) {
		// Clearing the shared flag lets any module show again.
		isShowing = false;
		if(mRewardListener != null) {
			mRewardListener.onCloseAd(createBMAdInfo(info));
		}
	}	
	
	public void loadClicked(AdEntry info) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), info);
		
		if(mRewardListener != null) {
			mRewardListener.onClickAd(createBMAdInfo(info));
		}
	}
	
	public void loadSkipped(AdEntry info) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), info);

		if(mRewardListener != null) {
			mRewardListener.onSkipAd(createBMAdInfo(info));
		}
	}
	
	/**
	 * 광고를 로드하는데 실패 했을때 호출하는 함수 입니다.
	 * FailError 이후에 바로 호출하여 재 쿼리 또는 종료 및 Listener를 호출합니다.
	 */
	public void loadFailed(String logType, AdEntry adEntryInfo) {
		// A null entry means the failure happened before any entry was tried. The round ends
		// without logging and without moving to the next entry.
		if(adEntryInfo == null) {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			if(mRewardListener != null) {
				mRewardListener.onLoadFailAd(new BMAdError(111).printMsg());
			}
			return;
		}

		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), logType, adEntryInfo);
		LogUtil.write_Log("","loadFailed adEntryInfo : " +adEntryInfo.toString());
		// Move to the next entry in the list. When entries remain, this re-enters callAdNetwork,
		// which will not reapply weighting because nFailCount is now at least 1.
		nFailCount++;
		if(nFailCount < mAdList.size()) {
			String network = mAdList.get(nFailCount).getAdtype();
			mAdinfo = mAdList.get(nFailCount);
			callAdNetwork(network);
		}else {
			nFailCount = 0;
			ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adEntryInfo);
			loadStatus = ADS.LOADSTATUS.IDLE.getName();

			if(mRewardListener != null) {
				mRewardListener.onLoadFailAd(new BMAdError(111).printMsg());
			}
		}
	}
	
	public void showFailed(final String errorMsg,final AdEntry adEntryInfo) {
		if(adEntryInfo != null)
			ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), adEntryInfo);
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccesCode = "-1";

		// Listener callbacks run on the UI thread. This needs mActivity, which the Activity
		// constructor, an activity context (initUI) or setActivity sets.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BMAdInfo info = createBMAdInfo(adEntryInfo);

				try {
					if(mRewardListener != null) {
						// The error carries the network type of the entry, or null when there is
						// no entry, together with the original message.
						mRewardListener.onShowFailAd(new BMAdError(302).printMsg(adEntryInfo != null ? adEntryInfo.getAdtype() : null, errorMsg), info);
					}
				}catch (AbstractMethodError e) {
					/** onShowFailAd 를 구현하지 않은 리스너는 onShowAd 를 호출 **/
					e.printStackTrace();
					if(mRewardListener != null) {
						mRewardListener.onShowAd(info);
					}
				}
			}
		});
	}

	public void onPause() {
		// onPause and onResume reach the adapter only when an activity is known. onDestroy
		// forwards to the adapter whether or not an activity is set.
		if(mActivity != null) {
			if(AdNetworkAdapter != null) {
				AdNetworkAdapter.onPause();
			}
		}
	}

	public void onDestroy() {
		if(AdNetworkAdapter != null) {
			AdNetworkAdapter.onDestroy();
		}
	}

	public void onResume() {
		if(mActivity != null) {
			if(AdNetworkAdapter != null) {
				AdNetworkAdapter.onResume();
			}
		}
	}

	/**
	 * Activity를 설정하는 함수입니다.
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public Activity getCurrentActivity() {
		return this.mActivity;
	}

	private BMAdInfo createBMAdInfo(AdEntry adinfo) {
		BMAdInfo info = null;
		// A null entry, such as the one load() passes through loadAd(null), throws here. The info
		// then falls back to the network name looked up for an empty type.
		try {
			info = new BMAdInfo(ADS.getNetworkName(adinfo.getAdtype()), ADS.ADTYPE.TYPE_REWARD.getName(),null);
		} catch (Exception e) {
			info = new BMAdInfo(ADS.getNetworkName(""), ADS.ADTYPE.TYPE_REWARD.getName(),null);
			LogUtil.write_Log("", "createBMAdInfo Exception: "+e.getMessage());
		}
		return info;
	}
}
