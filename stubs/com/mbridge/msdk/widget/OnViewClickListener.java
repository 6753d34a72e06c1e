// Stands in for the MBridge SDK's click listener base (com.mbridge.msdk.widget.OnViewClickListener).
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
