/*
 * Header view for a pull-to-refresh list: a container holding an arrow, a hint text, a progress
 * spinner and a last-updated text. Callers grow and shrink it with setVisibleHeight and move it
 * between states with setState. setState swaps the arrow animation, the spinner and the hint text
 * for the normal, ready-to-release and refreshing states. setLastUpdated stamps the current time
 * into the update text.
 */
package com.meldarix.temperature.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarix.temperature.helper.RHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RefreshListHeader extends LinearLayout {
    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    public TextView mHintTextView;
    private TextView mUpdateTextView;
    private ProgressBar mProgressBar;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    /**
     * Duration in milliseconds of each half-turn of the arrow.
     */
    private final int ROTATE_ANIM_DURATION = 180;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) does nothing.
     */
    private int mState = STATE_NORMAL;
    private Context mContext = null;


    public RefreshListHeader(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 顶部刷新栏整体内容
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        mContext = context;
        mContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(RHelper.getIdByName(mContext, "layout", "temperature_sdk_refresh_swipe_header"), this, false);
        // The container is added at full width but zero height, so the header starts collapsed
        // until setVisibleHeight opens it.
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);

        // 箭头
        mArrowImageView = (ImageView) mContainer.findViewById(RHelper.getId(mContext, "pull_to_refresh_image"));
        mHintTextView = (TextView) mContainer.findViewById(RHelper.getId(mContext, "pull_to_refresh_text"));
        mUpdateTextView = (TextView) mContainer.findViewById(RHelper.getId(mContext, "pull_to_refresh_updated_at"));
        mProgressBar = (ProgressBar) mContainer.findViewById(RHelper.getId(mContext, "pull_to_refresh_progress"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        // The spinner is fixed at 25 dp square, converted to pixels for the current screen.
        params.width = dp2px(25);
        params.height = dp2px(25);
        mProgressBar.setLayoutParams(params);

        // Turns the arrow from 0 to -180 degrees around its centre. fillAfter keeps it at the end
        // angle, so it stays flipped while ready; the down animation reverses the turn.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    private int dp2px(int dp) {
        // Scales by screen density, so 25 dp at density 2.0 gives 50 px; the cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setState(int state) {
        // Repeating the current state returns early, so animations and texts are not restarted.
        if (state == mState) return;

        // Refreshing hides the arrow and shows the spinner, and every other state does the
        // reverse.
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Coming back from READY, the arrow rotates down to rest; coming back from
                // REFRESHING, any held rotation is simply cleared.
                if (mState == STATE_READY) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                }
                if (mState == STATE_REFRESHING) {
                    mArrowImageView.clearAnimation();
                }
                mHintTextView.setText(RHelper.getStringId(mContext, "tempsdk_pull_to_refresh_pull_label"));
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);
                    mHintTextView.setText(RHelper.getStringId(mContext, "tempsdk_pull_to_refresh_release_label"));
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(RHelper.getStringId(mContext, "tempsdk_pull_to_refresh_refreshing_label"));
                break;
            default:
        }

        // The state is stored last so that the switch above can compare against the previous
        // state.
        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, which fully collapses the header.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // This returns the laid-out height, which can lag behind the last setVisibleHeight call
        // until the next layout pass.
        return mContainer.getHeight();
    }

    public void setLastUpdated() {
        Calendar calendar = Calendar.getInstance();
        // hh with aaa gives 12-hour time with an AM/PM marker in the default locale. The text is
        // appended directly after the label string, with no separator added.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
        String date = getResources().getString(RHelper.getStringId(mContext, "tempsdk_pull_to_refresh_last_update")) + formatter.format(calendar.getTime());
        mUpdateTextView.setText(date);
        mUpdateTextView.setVisibility(View.VISIBLE);
    }
}
