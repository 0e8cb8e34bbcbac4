/*
 * A settings row that pairs a title, an on/off switch and a radio group of sound choices. It finds
 * its children after inflation, so the layout must supply the title, wiper and radio_group ids.
 * Turning the switch shows or hides the radio group and tells the listener. Picking a radio option
 * plays a preview sound and reports the pick. Both callbacks carry the integer set by setType. The
 * setDefault methods apply an initial state with listeners detached, so no sound or callback
 * fires.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.ViewUtils;

public class DDSoundSettingView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, WiperSwitch.OnChangedListener {
    private TextView mTitle;
    private WiperSwitch mSwitch;
    private RadioGroup mRadioGroup;
    /**
     * Passed back unchanged in every listener callback, so one listener can tell several rows
     * apart; it stays 0 until setType is called.
     */
    private int mType;
    private DDSoundSettingListener mListener;

    public DDSoundSettingView(Context context) {
        super(context);
    }

    public DDSoundSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DDSoundSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the lookups run here rather than in the
        // constructors; until then the setters see null fields and silently do nothing.
        setup();
    }

    private void setup() {
        mSwitch = (WiperSwitch) findViewById(R.id.wiper);
        mTitle = (TextView) findViewById(R.id.title);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

        mSwitch.setOnChangedListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    public DDSoundSettingView setTitle(CharSequence text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
        return this;
    }

    public DDSoundSettingView setTitle(@StringRes int resID) {
        if (mTitle != null) {
            mTitle.setText(resID);
        }
        return this;
    }

    public DDSoundSettingView setType(int type) {
        mType = type;
        return this;
    }

    public DDSoundSettingView setDefaultWiperSwitch(boolean check) {
        if (mSwitch != null) {
            // The listener is removed around setChecked so that applying a stored value does not
            // run onChanged and echo it back to the listener; radio group visibility is then
            // synced by hand instead.
            mSwitch.setOnChangedListener(null);
            mSwitch.setChecked(check);
            mSwitch.setOnChangedListener(this);
            ViewUtils.setViewVisible(mRadioGroup,check);
        }

        return this;
    }

    public DDSoundSettingView setDefaultRadioGroupCheckID(int sel) {
        if (mRadioGroup != null) {
            // Same detach pattern: check() would otherwise run onCheckedChanged, playing a preview
            // sound and notifying the listener about a value that came from settings.
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup.check(sel);
            mRadioGroup.setOnCheckedChangeListener(this);
        }

        return this;
    }

    public DDSoundSettingView setDDSoundSetiingViewListener(DDSoundSettingListener listener) {
        mListener = listener;
        return this;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int sel) {
        // The system ringtone option and any unrecognised id both pass 0 to playSoundAtResource;
        // only the two app sounds pass a raw resource.
        switch (sel) {
            case R.id.dongdongRingtone:
                NotifyUtils.getInst().playSoundAtResource(R.raw.msg);
                break;
            case R.id.dongdongNotice:
                NotifyUtils.getInst().playSoundAtResource(R.raw.notice);
                break;
            case R.id.defaultSystemRingtone:
                NotifyUtils.getInst().playSoundAtResource(0);
                break;
            default:
                NotifyUtils.getInst().playSoundAtResource(0);
                break;
        }
        if (null != mListener) {
            mListener.onRadioGroupChanged(mType, group, sel);
        }
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        if (null != mListener) {
            mListener.onWiperSwitchChanged(mType, wiperSwitch, checkState);
        }
        // The radio group is visible only while the switch is on; this runs after the listener has
        // been told.
        ViewUtils.setViewVisible(mRadioGroup, checkState);
    }

    public interface DDSoundSettingListener {
        void onRadioGroupChanged(int type, RadioGroup group, int sel);

        void onWiperSwitchChanged(int type, WiperSwitch wiperSwitch, boolean checkState);
    }
}
