/*
 * Parses an ad code JSON into a RewardAtomEntry, preloads that ad's image and video, and launches
 * RewardAtomActivity to show it. loadAd starts an image download on an io thread and prepares a
 * MediaPlayer. Each result is stored in RewardMediaMap under a fresh random UUID, and
 * contentsListener reports the load once both UUIDs are set. show passes the entry, both UUIDs and
 * the listener key to the activity, so setRewardAtomListener and loadAd are meant to come first.
 * Tracking events go through the static requestAtomVideoLog, which reads the shared static entry
 * and sends its URL through ConnectionUtil.callApi off the main thread.
 */
package com.prilatec.adapter.fnc.reward.adop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class RewardedVideoAtom {

    private Context mContext;
    /**
     * Static, so the static requestAtomVideoLog logs against the entry of the instance that last
     * reported its load or showed its ad. Each instance keeps its own entry in atomEntry.
     */
    private static RewardAtomEntry rewardAtomEntry;
    private RewardAtomEntry atomEntry; // json 파싱하는 곳

    private RewardAtomListener mRewardAtomListener = null;
    /**
     * Listener key from setRewardAtomListener; show hands it to the activity as "listener_key" so
     * the activity finds the same listener.
     */
    private String sessionId;
    /**
     * Key of the downloaded bitmap in RewardMediaMap; it stays empty until the image task
     * succeeds.
     */
    private String imageUuid = "";
    private MediaPlayer mediaPlayer = null;
    /**
     * Key of the prepared player in RewardMediaMap; it stays empty until the prepared listener
     * runs.
     */
    private String mediaUuid = "";

    /**
     * Joins the two asynchronous loads: the image task and the prepared listener each call onNext,
     * and any failure goes to onFailed.
     */
    private ContentsLoadListener contentsListener = new ContentsLoadListener() {

        @Override
        public void onNext() {
            // Completes only once both keys are non-empty, so the first of the two loads to finish
            // returns here and the second one triggers onComplete.
            if(imageUuid!= null && !imageUuid.equals("") &&  mediaUuid != null && !mediaUuid.equals("")){
                onComplete();
            }
        }

        @Override
        public void onComplete() {
            FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "ContentsLoadListener onComplete");
            //광고 데이터 로딩!
            mRewardAtomListener.onLoadAd();
            //로깅 imp
            rewardAtomEntry = atomEntry;
            // requestAtomVideoLog reads only the static entry, which is why the static entry is
            // pointed at this instance on the line before.
            requestAtomVideoLog("imp");
        }

        // Like onComplete, this needs mRewardAtomListener to be set already; with a null listener
        // the call throws.
        @Override
        public void onFailed() {
            //데이터 받아오다 실패!
            mRewardAtomListener.onFailedAd();
        }

    };

    /**
     * Parses the ad code JSON into this instance's entry before loadAd or show can use it.
     */
    public RewardedVideoAtom(Context context, AdEntry adEntry) throws Exception{
        this.mContext = context;
        try {
            // The ad code is JSON text that Gson maps field by field onto RewardAtomEntry.
            atomEntry = atomRewardInfoJonToObject(adEntry.getAdcode());
        } catch (Exception  e) {
            e.printStackTrace();

            if(adEntry != null) {
                FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", adEntry.toString());
            }

            // The listener is set only after construction; without it, loadAd reports the failure.
            if(mRewardAtomListener != null) {
                mRewardAtomListener.onFailedAd();
            }
            // The exception is rethrown only when some instance has already set the static entry;
            // otherwise construction succeeds and atomEntry stays null.
            if(rewardAtomEntry != null) {
                FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", rewardAtomEntry.toString());
                throw new Exception(e.getMessage());
            }

        }
    }

    /*
    * 광고 로드해서 MapSession에 올린 대기시키기
    */
    public void loadAd(){
        try {
            // Both the image URL (getAic) and the video source (getAit) are required, and if
            // either is missing the load fails before anything starts. A null atomEntry throws
            // here instead, and the catch reports the failure.
            if(atomEntry.getAic() == null || atomEntry.getAit() ==null){
                contentsListener.onFailed();
            } else{
                //이미지 다운로드
                new DownloadImageTask(atomEntry.getAic()).execute();

                // A player kept from an earlier loadAd is reset, because MediaPlayer accepts
                // setDataSource only in its idle state.
                if(mediaPlayer == null){
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(atomEntry.getAit());
                // prepare blocks the calling thread until the source is ready; if it throws,
                // control goes to the catch, which reports the failure.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The player is stored under a new random key each time this listener
                        // runs.
                        mediaUuid = UUID.randomUUID().toString();
                        //맵세션에 올릴 데이터 생성
                        RewardMediaMap.getInstance(mediaUuid, mediaPlayer);
                        contentsListener.onNext();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "mediaPlayer Data load fail : " + e.getMessage());
            contentsListener.onFailed();
        }
    }

    /**
     * Stores the listener here and in RewardAtomActivity's registry under the same key, so the
     * activity that show launches reaches the same object.
     */
    public void setRewardAtomListener(String listenerKey, RewardAtomListener rewardAtomListener) {
        this.mRewardAtomListener = rewardAtomListener;
        this.sessionId = listenerKey;
        RewardAtomActivity.setRewardAtomListener(listenerKey, rewardAtomListener);
    }

    public void show() {//실제 사용될 액티비티
        // Points the static entry at this ad so that events logged while the activity runs refer
        // to it.
        rewardAtomEntry = atomEntry;
        Intent intent = new Intent(mContext, RewardAtomActivity.class);
        intent.putExtra("adcode", rewardAtomEntry);
        intent.putExtra("image", imageUuid);
        intent.putExtra("player", mediaUuid);
        intent.putExtra("listener_key", sessionId);
        mContext.startActivity(intent);

        // onShowAd fires as soon as startActivity returns, which is before the activity is on
        // screen.
        mRewardAtomListener.onShowAd();
    }

    public void onPause() {

        // Forwards to whichever RewardAtomActivity instance is held in its static mContext; the
        // cast assumes one has been created.
        RewardAtomActivity s = (RewardAtomActivity) RewardAtomActivity.mContext;
        s.onPause();
    }

    public void onResume() {

        RewardAtomActivity s = (RewardAtomActivity) RewardAtomActivity.mContext;
        s.onResume();
    }

    /**
     * Gson's parse errors are unchecked exceptions; the constructor's catch handles them all the
     * same.
     */
    public static RewardAtomEntry atomRewardInfoJonToObject(String adCode) throws Exception{
        Gson gson = new Gson();
        return gson.fromJson(adCode, RewardAtomEntry.class);
    }

    public static void requestAtomVideoLog(String type) {

        // Uses the static entry, which belongs to the instance that last completed a load or
        // called show; each call builds and runs a new task.
        AtomRewardTask atomRewardTask = new AtomRewardTask(rewardAtomEntry, type);
        atomRewardTask.execute();
    }

    /**
     * Fetches the ad image and decodes it with BitmapFactory on an io thread, then delivers the
     * resulting map key on the main thread.
     */
    private class DownloadImageTask {

        String imageUrl;
        Disposable backgroundTask;

        public DownloadImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        protected void execute() {

            // Runs on an io thread; a failure is thrown on, so onFailed is called once, from the
            // error consumer on the main thread.
            backgroundTask = Observable.fromCallable(() -> {
                String result = null;

                try {
                    URL url = new URL(imageUrl);
                    final URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // The key is created only after the stream has been read and closed.
                    result = UUID.randomUUID().toString();
                    RewardMediaMap.getInstance(result, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "bitmap download error: " + e.getMessage());
                    // Rethrowing sends the error to the subscriber's error consumer, so no value
                    // is emitted.
                    throw e;
                }
                return result;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // Records the image key, then lets contentsListener check whether the
                        // video is ready too.
                        if(s != null) {
                            FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "img download result ok!");
                            imageUuid = s;
                            contentsListener.onNext();
                        }
                    }, throwable -> {
                        FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "img download error!");
                        contentsListener.onFailed();
                    });
        }
    }

    //Adop 내부로깅 코드
    public static class AtomRewardTask {
        /**
         * Kept so that the success consumer can dispose of the subscription once the response has
         * been logged.
         */
        Disposable backgroundTask;

        private RewardAtomEntry entry;
        private String type;

        public AtomRewardTask(RewardAtomEntry entry, String type) {
            this.entry = entry;
            this.type = type;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String url = "";

                try {

                    // "imp" and every other type produce the same URL layout, with the ty
                    // parameter carrying the type in both branches; for example, "sk" gives ty=sk.
                    switch (type) {
                        case "imp":
                            url = String.format("https://videolog.example/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                    entry.getUi(),
                                    entry.getGi(),
                                    entry.getCi(),
                                    entry.getCmi(),
                                    entry.getTi(),
                                    entry.getIi(),
                                    entry.getIgi(),
                                    entry.getArea_idx(),
                                    entry.getTp(),
                                    entry.getTar_price_agency(),
                                    entry.getTar_price_fee(),
                                    entry.getTar_price_adop(),
                                    entry.getTr(),
                                    "imp");
                            break;
                        default:
                            url = String.format("https://videolog.example/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                    entry.getUi(),
                                    entry.getGi(),
                                    entry.getCi(),
                                    entry.getCmi(),
                                    entry.getTi(),
                                    entry.getIi(),
                                    entry.getIgi(),
                                    entry.getArea_idx(),
                                    entry.getTp(),
                                    entry.getTar_price_agency(),
                                    entry.getTar_price_fee(),
                                    entry.getTar_price_adop(),
                                    entry.getTr(),
                                    type);
                    }

                    // The response from ConnectionUtil.callApi becomes the emitted value, and it
                    // is only logged.
                    return ConnectionUtil.callApi(url);
                } catch(Exception e) {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "ADOP Atom Reward Tracking url encode error : " + e.toString());
                    // Any failure while building or sending the URL becomes the string "400",
                    // which is then logged like an ordinary result.
                    return "400";
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "ADOP Atom Reward Tracking result : " + type + " : " + s);
                        // Disposes of its own subscription after the single result arrives; the
                        // error path leaves it as it is.
                        backgroundTask.dispose();
                    }, throwable -> FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "ADOP Atom Reward subscribe onError : " + throwable.toString()));
        }
    }
}
