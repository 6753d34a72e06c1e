package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronLog;

import java.util.Date;
import java.util.Timer;

/**
 * This class wraps the auction wait logic, in case we need to wait, and calls performAuction when appropriate
 */

final class AuctionWaitTask implements Runnable {

    final AuctionManager manager;

    AuctionWaitTask(AuctionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

        // report any pending items
        if (!manager.pendingItems.isEmpty()) {
            manager.reporter.report(manager.pendingItems);
            // Cleared only after reporting, so the same items are not sent again.
            manager.pendingItems.clear();
        }

        // check time to wait before initiating the auction
        long currTime = new Date().getTime();
        // Zero or negative means the interval has already passed and the auction runs now; for
        // example, a 10000 ms interval with the last auction 4000 ms ago gives a 6000 ms wait.
        long timeToWaitBeforeAuction = manager.config.getAuctionInterval() - (currTime - manager.lastAuctionTime);

        // we need to wait
        if (timeToWaitBeforeAuction > 0) {

            IronLog.INTERNAL.verbose("waiting before auction - timeToWaitBeforeAuction = " + timeToWaitBeforeAuction);

            // schedule fetch with a delay
            new Timer().schedule(new AuctionDelayTask(manager), timeToWaitBeforeAuction);

            // Returning here skips the timeout and the auction request for this run.
            return;
        }

        // Armed before the request so a quick callback cannot arrive before it.
        manager.scheduleTimeout(3500);

        // start auction request
        AuctionClient.performAuction(manager.getWaterfall(), manager.auctionRequestData,

                new AuctionPerformListener() {

                    @Override
                    public void onAuctionSuccess(AuctionResponse auctionResponse) {

                        manager.onAuctionSuccess(auctionResponse);
                    }

                    @Override
                    public void onAuctionFailed(int status, String error) {

                        manager.onAuctionFailed(status, error);
                    }
                });
    }
}
