/*
 * Wraps an ad view from the base class for display inside a Flutter widget. makeAdView builds a
 * centering RelativeLayout around it, load or onceLoad request an ad on the UI thread, and a load
 * callback leads, through the controller's listener, to attachView, which nests the ad view in
 * that layout and the layout in the widget's layout. loadState follows each step, and release
 * reads it to decide whether to tear down now or wait for the pending load to end.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.FlutterCommon;
import ad.helper.openbidding.adview.BaseAdView;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdExtraEventListner;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

public class FlutterBannerRefined extends BaseAdView {

    /**
     * READY after makeAdView and removeBanner, LOADING once a request is issued, LOAD or FAIL from
     * the callbacks, IDLE after release; only release reads it.
     */
    private FlutterBannerRefinedState loadState = FlutterBannerRefinedState.IDLE;
    /**
     * Set by release while a load is in flight, so that the next load or fail callback finishes
     * the teardown through relaseBanner.
     */
    private boolean isWaitRelease = false;

    /**
     * Centering wrapper; it, not the ad view itself, is what gets added to the widget's layout,
     * and removeView detaches both.
     */
    private RelativeLayout relativeLayout;
    private FlutterBannerRefinedWidget widget;
    /**
     * When true, dispose pauses and detaches through removeBanner; when false, dispose only
     * detaches the views. The controller sets it false before onceLoad.
     */
    private boolean isRemoveDispose = true;
    public void setRemoveDispose(boolean removeDispose){
        isRemoveDispose = removeDispose;
    }
    public FlutterBannerRefined(Activity activity) {
        super(activity);
    }

    /**
     * Must run before attachView, which needs the relativeLayout built here. It stores the zone,
     * calls the base class's setObject, then gives mAdView wrap-content params centered inside the
     * new wrapper and marks the banner READY.
     */
    public void makeAdView(String zoneId){
        LogUtil.write_Log("FlutterBanner", "FlutterBanner - OBH ");
        mZoneid = zoneId;
        setObject();

        relativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        mAdView.setLayoutParams(rParams);

        loadState = FlutterBannerRefinedState.READY;
    }

    @Override
    public void setListener(AdViewListener adViewListener) {
        mListener = adViewListener;
        // Installs a wrapper instead of the caller's listener, so the state and any deferred
        // release are handled first. Callbacks are forwarded only while mListener is non-null, and
        // release clears it, so a released banner reports nothing further.
        mAdView.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd(BMAdInfo adInfo) {
                loadState = FlutterBannerRefinedState.LOAD;
                // A release that arrived during LOADING is completed here, once the outcome of the
                // load is known.
                if(isWaitRelease) relaseBanner();
                if (mListener != null) mListener.onLoadAd(adInfo);
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                loadState = FlutterBannerRefinedState.FAIL;
                if(isWaitRelease) relaseBanner();
                if (mListener != null) mListener.onLoadFailAd(bmAdError);
            }

            @Override
            public void onClickAd(BMAdInfo adInfo) {
                if (mListener != null) mListener.onClickAd(adInfo);
            }
        });
    }

    public void setExtraEventListener(AdExtraEventListner extraEventListener) {
        mAdView.setExtarEvenListener(extraEventListener);
    }

    public void setWidget(FlutterBannerRefinedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void load() {
        LogUtil.write_Log("FlutterBannerRefined", "FlutterBannerWidget - OBH ");
        LogUtil.write_Log("FlutterBannerRefined", "Flutter addView for Widget ");

        // When BaseAuthTask reports no initialisation, the listener gets error code 100 at once
        // and the view is never touched.
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError bmAdError = new BMAdError(100).printMsg();
            if (mListener != null) mListener.onLoadFailAd(bmAdError);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setFlutter(true);
                    mAdView.load();
                    // Set on the UI thread after the request; release checks for LOADING to decide
                    // whether to defer.
                    loadState = FlutterBannerRefinedState.LOADING;
                }
            }
        });
    }

    /**
     * Same flow as load, including the initialisation check, but calls the ad view's onceLoad; the
     * controller pairs it with setRemoveDispose(false).
     */
    public void onceLoad(){
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError bmAdError = new BMAdError(100).printMsg();
            if (mListener != null) mListener.onLoadFailAd(bmAdError);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    LogUtil.write_Log("sok", "call onceLoad");
                    mAdView.setFlutter(true);
                    mAdView.onceLoad();
                    loadState = FlutterBannerRefinedState.LOADING;
                }
            }
        });
    }

    public void attachView() {

        LogUtil.write_Log("FlutterBannerRefined", "Flutter attachView Widget : " + widget);
        if (widget != null) {
            // A null widget or an ad view that already has a parent makes this a no-op. Exceptions
            // while adding, such as one from a wrapper that still has a parent, are only logged.
            if (mAdView != null && mAdView.getParent() == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup widgetLayout = widget.getLayout();
                            relativeLayout.addView(mAdView);
                            widgetLayout.addView(relativeLayout);
                        } catch (Exception e) {
                            LogUtil.write_Log("FlutterBannerRefined", "An error occurred while attaching the adView. [" + e.getMessage() + "]");
                        }
                    }
                });
            }
        }
    }

    /**
     * Detaches the ad view from the wrapper and the wrapper from the widget, each only if it has a
     * parent, so repeated calls do nothing. It does not post to the UI thread itself.
     */
    protected void removeView() {
        if (mAdView != null && mAdView.getParent() != null) {
            LogUtil.write_Log("FlutterBannerRefined","Flutter banner AD remove : ");
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
        }
        if (relativeLayout != null && relativeLayout.getParent() != null){
            LogUtil.write_Log("FlutterBannerRefined","Flutter banner AD remove Layout : ");
            ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    /**
     * Pauses the ad view before detaching and resets the state to READY.
     */
    public void removeBanner() {
        LogUtil.write_Log("FlutterBannerRefined","Flutter removeBanner : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onPause();
                    removeView();
                    loadState = FlutterBannerRefinedState.READY;
                }
            }
        });
    }

    /**
     * GONE is applied to the wrapper as well as the ad view so neither takes space; showBannerView
     * reverses both.
     */
    public void hideBannerView() {
        LogUtil.write_Log("FlutterBannerRefined","Flutter hideBannerView : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if(relativeLayout != null){
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showBannerView() {
        LogUtil.write_Log("",  "Flutter showBannerView : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                if(relativeLayout != null){
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the banner size in dp, or 0 x 0 without an ad view, and as a side effect lays the
     * view out at a pixel size derived from it. Measurement is unconstrained, a zero or
     * wider-than-screen width falls back to the screen width, and density is either the display's
     * or the Flutter JS dpi divided by 160.
     */
    public Size getBannerSize() {
        Size size = new Size(0, 0);
        if (mAdView != null) {
            DisplayMetrics displayMetrics = mAdView.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mAdView.measure(widthMeasureSpec, heightMeasureSpec);

            int width = mAdView.getMeasuredWidth();
            int height = mAdView.getMeasuredHeight();

            if (width == 0 || width > screenWidth) width = screenWidth;

            float density = displayMetrics.density;
            if (FlutterCommon.isFlutterJS()) density = FlutterCommon.getJSDpi() / 160f;

            // Example: a 1080 px screen, density 2.625 and a measured 0 x 131 px give width 1080,
            // so scaled size 411 x 50 dp.
            int scaledWidth = Math.round(width / density);
            int scaledHeight = Math.round(height / density);

            // integer division: whole-number ratio of screen pixels to the dp width
            float scale = displayMetrics.widthPixels / scaledWidth;
            // Continuing the example, scale is 1080 / 411 = 2, so the view is laid out at 822 x
            // 100 px rather than the full 1080 width.
            int layoutWidth = Math.round(scaledWidth * scale);
            int layoutHeight = Math.round(scaledHeight * scale);

            mAdView.layout(mAdView.getLeft(), mAdView.getTop(), mAdView.getLeft() + layoutWidth, mAdView.getTop() + layoutHeight);
            mAdView.requestLayout();

            size = new Size(scaledWidth, scaledHeight);
        }
        return size;
    }

    /**
     * The listener is cleared first. During LOADING the views are detached now and the rest waits
     * for the next load or fail callback; otherwise relaseBanner runs at once. Either way the
     * state ends as IDLE.
     */
    public void release() {
        mListener = null;
        LogUtil.write_Log("release",  "status : " + (loadState.name()));
        if (loadState == FlutterBannerRefinedState.LOADING) {
            isWaitRelease = true;
            removeView();
        } else relaseBanner();

        loadState = FlutterBannerRefinedState.IDLE;
    }

    /**
     * Called from the controller's removeView; unlike release it keeps mAdView, so the banner can
     * be attached again.
     */
    public void dispose() {
        LogUtil.write_Log("FlutterBannerRefined","Flutter dispose remove : " + isRemoveDispose);
        if(isRemoveDispose) removeBanner();
        else removeView();
    }

    /**
     * Hands the view to removeBanner, then drops mAdView so that load, onceLoad, attachView and
     * the visibility and size methods skip their work through their null checks.
     */
    private void relaseBanner() {
        removeBanner();
        mAdView = null;
    }

    /**
     * Stages recorded in loadState; only LOADING changes behaviour, in release.
     */
    protected enum FlutterBannerRefinedState {
        IDLE /*초기화 전*/,
        READY /*생성 완료*/,
        LOADING,
        LOAD,
        FAIL;
    }

}
