/*
 * Connects RecordPlayerActivity's view fields to the views found in its layout and sends clicks on
 * the play surface and the capture, slow, play and fast buttons to the activity's onClick. The
 * constructor looks up and casts each required view and attaches a debouncing listener to the five
 * clickable ones, keeping them in fields. unbind reverses this once: it clears the activity's
 * fields, detaches those listeners and drops its own references.
 */
package com.dalverix.mvms.ui.manager.file;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.widget.MarqueeTextView;
import com.dalverix.mvms.widget.gl.FileManagerPlayView;

public class RecordPlayerActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the bindings as already released.
     */
    private RecordPlayerActivity target;

    /**
     * Kept only so unbind can remove the click listeners it set on these views.
     */
    private View glSvView;
    private View btnCaptureView;
    private View btnSlowView;
    private View btnPlayView;
    private View btnFastView;

    @UiThread
    public RecordPlayerActivity_ViewBinding(RecordPlayerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field description if the id is missing or
        // the view has the wrong type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The GL view is both a bound field and a click source, so it is looked up once and then
        // cast into mPlayView.
        View view = Utils.findRequiredView(source, R.id.gl_sv, "field 'mPlayView' and method 'onClick'");
        target.mPlayView = Utils.castView(view, R.id.gl_sv, "field 'mPlayView'", FileManagerPlayView.class);
        glSvView = view;
        // Each listener forwards to the activity's single onClick, which switches on the view id;
        // DebouncingOnClickListener drops a repeated tap that arrives too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mVideoMsg = Utils.findRequiredViewAsType(source, R.id.mtv_msg, "field 'mVideoMsg'", MarqueeTextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mControl = Utils.findRequiredViewAsType(source, R.id.ll_control, "field 'mControl'", LinearLayout.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.btn_capture, "field 'mBtnCapture' and method 'onClick'");
        target.mBtnCapture = Utils.castView(view, R.id.btn_capture, "field 'mBtnCapture'", Button.class);
        btnCaptureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_slow, "field 'mBtnSlow' and method 'onClick'");
        target.mBtnSlow = Utils.castView(view, R.id.btn_slow, "field 'mBtnSlow'", Button.class);
        btnSlowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onClick'");
        target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", Button.class);
        btnPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fast, "field 'mBtnFast' and method 'onClick'");
        target.mBtnFast = Utils.castView(view, R.id.btn_fast, "field 'mBtnFast'", Button.class);
        btnFastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mRlPlayContainer = Utils.findRequiredViewAsType(source, R.id.rl_play_container, "field 'mRlPlayContainer'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecordPlayerActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        else {
            // Nulled first so any later unbind call hits the check above.
            this.target = null;

            target.mToolbar = null;
            target.mPlayView = null;
            target.mVideoMsg = null;
            target.mTvTime = null;
            target.mControl = null;
            target.mSeekBar = null;
            target.mBtnCapture = null;
            target.mBtnSlow = null;
            target.mBtnPlay = null;
            target.mBtnFast = null;
            target.mRlPlayContainer = null;

            // Listeners are removed before the references are dropped, so the views no longer call
            // into the activity after unbind.
            this.glSvView.setOnClickListener(null);
            this.glSvView = null;
            this.btnCaptureView.setOnClickListener(null);
            this.btnCaptureView = null;
            this.btnSlowView.setOnClickListener(null);
            this.btnSlowView = null;
            this.btnPlayView.setOnClickListener(null);
            this.btnPlayView = null;
            this.btnFastView.setOnClickListener(null);
            this.btnFastView = null;
        }
    }
}
