/*
 * Stand-in for the Play services ad banner, which is not available here. It serves no ads: a
 * request makes it show a plain band in place of one, and it keeps the state the calls left.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class AdView extends View {

    private List<String> request = null;
    private String state = "new";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for the request; the test device ids it was built with are kept. */
    public void loadAd(AdRequest adRequest) {
        // Unlike Play services, which fetches and renders an ad, this only paints a yellow band
        // and asks for a 50 dp height.
        this.request = adRequest.testDevices;
        this.state = "loaded";
        setBackgroundColor(Color.rgb(255, 204, 0));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = request == null ? 0 : (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }

    public List<String> getRequest() {
        return request;
    }

    public String getState() {
        return state;
    }
}
