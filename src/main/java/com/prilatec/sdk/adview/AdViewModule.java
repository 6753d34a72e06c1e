/*
 * A banner container that works through an ordered list of ad entries. For each entry it creates a
 * network-specific banner adapter by reflection and moves on to the next entry when one fails.
 * load starts the chain through callAdNetwork. On the first attempt AdWeight chooses the starting
 * entry. The adapters report back through loadSuccess, loadFailed and loadClicked, which send
 * ConnectionUtil logs and notify AdViewListener. statusAdCall, keyed by ssid, gates the load
 * callbacks. nFailCount is shared state indexing mAdList. When every entry fails, a house image is
 * shown if one is set; otherwise an error is reported. setPlaceCenter wraps each network's view in
 * a centered, sized layout.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdExtraEventListner;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdViewModule extends BaseAdLayout {

	private Activity mActivity;
	private Context mContext;
	/**
	 * Replaced by every adapter that callAdNetwork creates; paused and destroyed in onPause.
	 */
	private AdViewBidmad AdNetworkAdapter = null;
	private AdViewListener AdViewListener = null;

	protected List<AdEntry> mAdList;
	protected ARPMEntry labelInfo;
	protected AdEntry mAdinfo;
	private RelativeLayout mLoadHouseLayout;
	private RelativeLayout mLoadLayout;

	private View mLoadView;
	private ImageView mHouseAd;
	/**
	 * Index into mAdList of the entry being tried, not only a failure tally; weighting can move it
	 * ahead, and success or a finished chain sets it back to 0.
	 */
	private int nFailCount = 0;
	/**
	 * Milliseconds; setInterval keeps it between 60000 and 120000.
	 */
	private long nIntervalTime = 60000;
	private boolean bHouseAd = true;
	private boolean bPreloadHouseBanner;
	/**
	 * Drawable resource id for the house image; 0 means none has been set.
	 */
	private int bHouseImg;
	private boolean isUnity = false;
	private boolean isFlutter = false;
	private DeviceInfo info;
	private boolean isFirst = false;
	Timer mTimer;
	TimerTask mTimerTask;
	private byte[] uHouseImg;
	private String originalZoneId;
	public ARPMLabel mArpmLabel;
	private AdExtraEventListner extraEventListner;
	private boolean isFullBanner = true;
	private boolean isFirstAdRequest = true;

	/**
	 * A true value for an ssid means a request chain is in progress; load callbacks for any other
	 * ssid return early, which drops duplicate or late reports.
	 */
	private Map<String, Boolean> statusAdCall = new HashMap<>();
	
	public AdViewModule(Activity mActivity){
		super(mActivity);
		this.mActivity = mActivity;
		this.mContext = mActivity;
		initUI();
	}
	
	public AdViewModule(Context mContext){
		super(mContext);
		if(mContext instanceof Activity){
			this.mActivity = (Activity)mContext;
		}
		this.mContext = mContext;
		initUI();
	}

	/**
	 * This form is what sets isFlutter.
	 */
	public AdViewModule(Activity mActivity, Context mContext) {
		super(mContext);

		this.mActivity = mActivity;
		this.mContext = mContext;
		isFlutter = true;
		initUI();
	}

	/**
	 * Creates a fresh entry, so any age, gender or keyword set earlier is dropped.
	 */
	public void setAdInfo(String strZoneId){
		mAdinfo = new AdEntry(strZoneId);
		originalZoneId = strZoneId;
	}

	private void setAge(int nAge){
		mAdinfo.setAge(nAge);
	}
	
	private void setGender(String mGender){
		mAdinfo.setGender(mGender);
	}
	
	private void setKeyword(String mKeyword){
		mAdinfo.setKeyword(mKeyword);
	}

	public void setFullBanner(boolean isFull) {
		isFullBanner = isFull;
	}

	public boolean isFullBanner() {
		return isFullBanner;
	}

	public boolean isFlutter() {
		return isFlutter;
	}

	public void setFlutter(boolean flutter) {
		isFlutter = flutter;
	}

	public boolean isFirstAdRequest() {
		return isFirstAdRequest;
	}

	public void setFirstAdRequest(boolean firstAdRequest) {
		isFirstAdRequest = firstAdRequest;
	}

	public void setExtraEventListner(AdExtraEventListner extraEventListner) {
		this.extraEventListner = extraEventListner;
	}

	/**
	 * Failures are only logged, so info and mHouseAd may be left unset if DeviceInfo throws.
	 */
	protected void initUI(){
		try{
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			mHouseAd = new ImageView(getContext());
			removeAllViews();
		}catch(Exception e){
			LogUtil.write_Log("", "Bidmad BaseAdView initUI error : "+e.toString());
		}

		
	}
	
	public void load(AdEntry adinfo, List<AdEntry> aDList){
		setAdInfo(adinfo.getZoneid());
		mAdinfo.setAdid(adinfo.getAdid());
		mAdinfo.setUuid(adinfo.getUuid());
		mAdinfo.setObhversion(adinfo.getObhversion());
		mAdList = aDList;

		// aDList must have an element at nFailCount, which is 0 on a new module and after a
		// finished chain; this replaces the fields copied just above.
		mAdinfo = mAdList.get(nFailCount);
		// Opens the gate so loadSuccess and loadFailed accept callbacks for this ssid.
		statusAdCall.put(mAdinfo.getSsid(), true);
		callAdNetwork(mAdinfo.getAdtype(),mAdinfo);
	}

	/**
	 * Example: numHours 1 gives 3600000 ms, so a timestamp 3600001 ms old returns true and one
	 * exactly 3600000 ms old returns false.
	 */
	private boolean wasLoadTimeMoreThanNHoursAgo(long numHours, long timestamp) {
		Date dateNow = new Date();
		long intervalMs = dateNow.getTime() - timestamp;
		long timeoutMs = numHours * 3600000;
		return intervalMs > timeoutMs;
	}
	
	/**
	 * nTime is in seconds; 30 gives 60000, 90 gives 90000, 200 gives 120000.
	 */
	public void setInterval(int nTime){
		if(nTime > 120){
			nIntervalTime = 120000;
		}else if(nTime < 60){
			nIntervalTime = 60000;
		}else{
			nIntervalTime = nTime * 1000;
		}
	}
	
	private void setHouseAd(boolean bHouseAd){
		this.bHouseAd = bHouseAd;
	}
	
	public void setHouseImg(int nResourceId){
		bHouseImg = nResourceId;
	}

	public void setHouseImgPreload(boolean preload){
		bPreloadHouseBanner = preload;
		// The image is shown only when a resource id was set before this call.
		if(bPreloadHouseBanner && bHouseImg > 0){
			loadHouseAd();
		}
	}
	
	public void setHouseImg(byte[] houseImage){
		uHouseImg = houseImage;
		// isUnity routes the fallback to the decoded byte image instead of the resource id.
		isUnity = true;
	}
	
	private void loadHouseAd(){
		// onPause clears bHouseAd and nulls mHouseAd, so this guard keeps the image from being
		// used afterward.
		if(bHouseAd){
			removeAllViews();

			RelativeLayout layout = new RelativeLayout(getContext());
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);

			// Width and height are dp strings; "320" by "50" at density 2.0 gives 640x100 px. An
			// empty width leaves mHouseAd's layout params unchanged.
			if(mAdinfo != null && !mAdinfo.getWidth().isEmpty()) {
				int width = Integer.parseInt(mAdinfo.getWidth());
				int height = Integer.parseInt(mAdinfo.getHeight());
				float density = getContext().getResources().getDisplayMetrics().density;
				width = (int) (width * density);
				height = (int) (height * density);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				mHouseAd.setLayoutParams(params);
				mHouseAd.setAdjustViewBounds(true);
				mHouseAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			mHouseAd.setImageResource(bHouseImg);

			// Detaching first matters because addView throws IllegalStateException for a view that
			// already has a parent.
			if(getChildCount() == 0 ){
				removeHouseView();
				mLoadHouseLayout = layout;
				layout.addView(mHouseAd);
				addView(layout);
			}
		}
	}

	/**
	 * Does nothing when neither view is attached.
	 */
	private void removeHouseView(){
		if(mHouseAd != null && mHouseAd.getParent() != null){
			LogUtil.write_Log("", "mHouseAd remove : ");
			ViewGroup parent = (ViewGroup)mHouseAd.getParent();
			parent.removeView(mHouseAd);
		}

		if(mLoadHouseLayout != null && mLoadHouseLayout.getParent() != null){
			LogUtil.write_Log("", "banner AD remove Layout : ");
			ViewGroup parent = (ViewGroup)mLoadHouseLayout.getParent();
			parent.removeView(mLoadHouseLayout);
		}
	}
	
	/**
	 * Scales the decoded bytes to a fixed 320x50 dp, ignoring the entry's size, and adds the image
	 * directly without a wrapper layout.
	 */
	private void loadHouseAdInUnity(){
		if(bHouseAd && getResources() != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mHouseAd.setLayoutParams(params);
			mHouseAd.setAdjustViewBounds(true);
			int nWidth =(int)ARPMLabel.dp2pixel(getResources(), 320);
            int nHeight =(int)ARPMLabel.dp2pixel(getResources(), 50);
            Bitmap bitMap = BitmapFactory.decodeByteArray(uHouseImg, 0, uHouseImg.length);
            Bitmap tempBitmap = Bitmap.createScaledBitmap(bitMap, nWidth, nHeight, true);
			mHouseAd.setImageBitmap(tempBitmap);
			if(getChildCount() == 0){
				removeHouseView();
				addView(mHouseAd);
			}
		}
	}
	
	/**
	 * Detaches the previous network view and wrapper, then returns a new wrapper; the caller
	 * attaches it, since this method does not add it to this layout.
	 */
	public View setPlaceCenter(View mView,AdEntry adUnitSize){
		RelativeLayout.LayoutParams params;

		if(bHouseAd){
			removeHouseView();
		}

		if(mLoadView != null){
			ViewGroup viewGroup =(ViewGroup)mLoadView.getParent();
			if(viewGroup != null){
				LogUtil.write_Log("", "banner AD removeView.");
				viewGroup.removeView(mLoadView);
			}
		}

		if(mLoadLayout != null){
			ViewGroup viewGroup =(ViewGroup)mLoadLayout.getParent();
			if(viewGroup != null){
				LogUtil.write_Log("", "banner AD remove Layout.");
				viewGroup.removeView(mLoadLayout);
			}
		}

		RelativeLayout layout = new RelativeLayout(getContext());

		if(isFullBanner()) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// Sizes are dp strings; a width of "0" becomes 320, so "0" by "50" at density 3.0
			// gives 960x150 px.
			int width = Integer.parseInt(adUnitSize.getWidth());

			if(width == 0) {
				// default width when the ad unit has none
				width = 320;
			}

			int height = Integer.parseInt(adUnitSize.getHeight());
			float density = getContext().getResources().getDisplayMetrics().density;
			width = (int) (width * density);
			height = (int) (height * density);
			params = new RelativeLayout.LayoutParams(width, height);
		}
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		layout.addView(mView);

		mLoadView = mView;
		mLoadLayout = layout;
		
		return layout;
	}

	public void setAdViewListener(AdViewListener AdViewListener){
		this.AdViewListener = AdViewListener;
	}
	
	public void loadSuccess(AdEntry adinfo){
		if(statusAdCall.get(adinfo.getSsid()) == null || !statusAdCall.get(adinfo.getSsid())) {
			return;
		}

		// Removing the key closes the gate, so a repeated success callback is ignored.
		statusAdCall.remove(adinfo.getSsid());
		nFailCount = 0;
		// The house view is removed only when a preloaded resource image may be showing.
		if(bHouseImg > 0 && bPreloadHouseBanner){
			removeHouseView();
		}
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
		if(this.AdViewListener != null){
			BMAdInfo bmAdInfo = createBMAdInfo(adinfo);
			this.AdViewListener.onLoadAd(bmAdInfo);
		}
	}
	


	public void loadFailed(String reason, AdEntry adInfo){
		if(statusAdCall.get(adInfo.getSsid()) == null || !statusAdCall.get(adInfo.getSsid())) {
			return;
		}

		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), reason, adInfo);
		nFailCount++;
		// With 3 entries, failures at index 0 and 1 try the next entry; the third failure makes
		// nFailCount 3 and ends the chain.
		if(nFailCount < mAdList.size()){
			AdEntry nextAdInfo = mAdList.get(nFailCount);
			callAdNetwork(nextAdInfo.getAdtype(),nextAdInfo);
		} else {
			statusAdCall.remove(adInfo.getSsid());
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adInfo);

			BMAdInfo bmAdInfo = createBMAdInfo(adInfo);
			// The house-image fallback reports onLoadAd, not a failure, using the failed entry's
			// info.
			if(uHouseImg != null || bHouseImg != 0){
				if(isUnity){
					loadHouseAdInUnity();
				}else{
					loadHouseAd();
				}
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), adInfo);
				if(this.AdViewListener != null){
					this.AdViewListener.onLoadAd(bmAdInfo);
				}
			}else{
				if(this.AdViewListener != null){
					BMAdError bmError = new BMAdError(111);
					this.AdViewListener.onLoadFailAd(bmError.printMsg());
				}
			}

			nFailCount = 0;

		}

	}
	
	
	/**
	 * Clicks are not gated by statusAdCall, which loadSuccess has already cleared by this point.
	 */
	public void loadClicked(AdEntry adinfo){
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
		if(this.AdViewListener != null){
			BMAdInfo bmAdInfo = createBMAdInfo(adinfo);
			this.AdViewListener.onClickAd(bmAdInfo);
		}
	}

	public void loadClose() {
	}
	
	/**
	 * Besides pausing, this destroys the current adapter, cancels the timers and turns off the
	 * house image by clearing bHouseAd and nulling mHouseAd.
	 */
	public void onPause() {
		LogUtil.write_Log("", "onPause : " + (getContext() != null));
		if (getContext() != null) {
			isFirst = true;
			if (AdNetworkAdapter != null) {
				AdNetworkAdapter.onPause();
				AdNetworkAdapter.onDestroy();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			bHouseAd = false;
			mHouseAd = null;
		}
	}

	public void onExtraEvent(AdExtraEventListner.ExtarEventType type, AdEntry adInfo) {
		if(this.extraEventListner != null){
			BMAdInfo bmAdInfo = createBMAdInfo(adInfo);
			this.extraEventListner.onExtraEvent(type, bmAdInfo);
		}
	}

	private void callAdNetwork(String nAdType, AdEntry adinfo){
		AdEntry returnEntry = adinfo;
		try{
			// On the first attempt the weighted entry replaces adinfo and nFailCount jumps to its
			// weight order, so later fallbacks continue from there; later attempts only log a
			// request.
			if(nFailCount >= 1) {
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
			} else {
				AdWeight adWeight = new AdWeight(mContext, mAdList, ADS.ADTYPE.TYPE_BANNER.getName());
				AdEntry weightEntry = adWeight.applyWeight(adinfo, 0);
				LogUtil.write_Log("AdWeight", "getOrder : " + adinfo.getOrder());
				if(weightEntry != null) {
					LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
					nFailCount = weightEntry.getWeightorder();
					nAdType = weightEntry.getAdtype();
					returnEntry = weightEntry;
					adinfo = returnEntry;
				} else {
					// With no weighted entry, nFailCount is set to the last index, so the
					// loadFailed call below takes the chain-exhausted path directly.
					nFailCount = mAdList.size() - 1;
					returnEntry = mAdList.get(nFailCount);
					new BMAdError(114).printMsg();

					loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), returnEntry);
					return;
				}
			}

			String mAdNetworkPath = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.BANNER.VALUE, nAdType) ;
			Reflection adnetObj = new Reflection();
			Constructor adnetCon = null;

			// The adapter class needs an (AdViewModule, AdEntry, ARPMEntry) constructor; labelInfo
			// is passed as it stands and may be null.
			adnetCon = Reflection.getConstructor(mAdNetworkPath, AdViewModule.class, AdEntry.class, ARPMEntry.class);	// 객체 생성

			Object[] paramArray = new Object[3];
			paramArray[0] = this;
			paramArray[1] = adinfo;
			paramArray[2] = labelInfo;

			AdNetworkAdapter = (AdViewBidmad) adnetObj.createInstance(adnetCon, paramArray);
			if(AdNetworkAdapter != null)
				AdNetworkAdapter.loadAd();
			else {
				// A null instance is turned into an exception so it takes the same failure path as
				// a missing class.
				throw new Exception(mAdNetworkPath + " is not supported!!");
			}
		}catch(Exception e){
			BMAdError adError = new BMAdError(115);
			adError.printMsg(null, e.getMessage());
			// returnEntry is the weighted entry when weighting succeeded, so the failure is logged
			// against the entry actually tried.
			loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), returnEntry);
		}

	}

	/**
	 * @return The {@link Activity} hosting this ad instance, or null if none was given.
	 */
	public Activity getCurrentActivity() {
		return mActivity;
	}

	public Context getCurrentContext() {
		return mContext;
	}


	private BMAdInfo createBMAdInfo(AdEntry adInfo) {
		BMAdInfo bmAdInfo;
		try {
			// Empty or non-numeric width or height falls to the catch, which returns a 0x0 info
			// instead of throwing.
			bmAdInfo = new BMAdInfo(ADS.getNetworkName(adInfo.getAdtype()), ADS.ADTYPE.TYPE_BANNER.getName(), new Size(Integer.parseInt(adInfo.getWidth()), Integer.parseInt(adInfo.getHeight())));
		} catch (Exception e) {
			bmAdInfo = new BMAdInfo(ADS.getNetworkName(""), ADS.ADTYPE.TYPE_BANNER.getName(), new Size(0, 0));
			LogUtil.write_Log("", "createBMAdInfo Exception: " + e.getMessage());
		}

		return bmAdInfo;
	}
}
