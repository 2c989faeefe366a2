/*
 * Provides a settings dialog that edits a center margin percentage and a switch that turns center
 * margin mode on or off. When the dialog view is bound, it loads both values from the default
 * SharedPreferences and maps the stored percent onto the seek bar by adding
 * PREF_CENTER_MARGIN_OFFSET. It keeps the label in step as the bar moves. The layout's own OK
 * button subtracts the offset again and commits both values, while its Cancel button only closes
 * the dialog, so edits are discarded. The switch only enables or disables the bar, and the bar's
 * value is kept either way.
 */
package com.belreren.scv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.belreren.scv.util.MLog;

public class CenterMarginbarPreference extends DialogPreference {
    private static final String TAG = CenterMarginbarPreference.class.getSimpleName();
    private View mPreviewLayout;
    private TextView mTxtCenter;
    private SeekBar mCenterSeekBar;
    private Switch mUseMode;
    private Button mButton_ok;
    private Button mButton_cancel;
    private Context mContext;

    public CenterMarginbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        MLog.i(TAG,"CenterMarginbarPreference");
        mContext = context;

        setDialogLayoutResource(R.layout.centermarginbar);

        // Empty button text makes the dialog leave out its standard buttons, so only the layout's
        // own OK and Cancel buttons act on the values.
        setPositiveButtonText("");
        setNegativeButtonText("");
    }

    @Override
    protected void onBindDialogView(View view) {
        MLog.i(TAG,"onBindDialogView");
        mPreviewLayout = view.findViewById(R.id.center_margin_preview_layout);
        mTxtCenter = (TextView) view.findViewById(R.id.centermargin_textView);
        mCenterSeekBar = (SeekBar) view.findViewById(R.id.centermargin_dialog_seekbar);
        mUseMode = (Switch)view.findViewById(R.id.use_center_margin_mode);
        mButton_ok = (Button)view.findViewById(R.id.button_ok);
        mButton_cancel = (Button)view.findViewById(R.id.button_cancel);

        SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(mContext);

        int offset = pref.getInt("SCViewerSharedPref_center_margin", SCVData.PREF_CENTER_MARGIN_DEFAULT_VALUE);
        boolean useCenterMargin = SettingsValues.getUseCenterMarginMode(pref);

        String offsetStr = String.valueOf(offset) + " %";
        mTxtCenter.setText(offsetStr);
        // The seek bar covers -20..+20 percent, shifted by 20 to start at 0
        mCenterSeekBar.setMax(SCVData.PREF_CENTER_MARGIN_MAX);
        // A stored -5 becomes progress 15, and a stored value outside -20 to +20 is clamped by the
        // seek bar to its nearest end.
        mCenterSeekBar.setProgress(offset+SCVData.PREF_CENTER_MARGIN_OFFSET);


        // The listener is attached after the initial setProgress, so the first label comes from
        // the text set above rather than from a change callback.
        mCenterSeekBar.setOnSeekBarChangeListener(centerSeekBarListener);
        mUseMode.setOnClickListener(useModeClicked);
        mUseMode.setChecked(useCenterMargin);
        // setChecked does not fire the click listener, so the initial enabled state is set here.
        // Only the off case needs handling because the bar starts enabled.
        if(!useCenterMargin) {
            mCenterSeekBar.setEnabled(false);
        }

        mPreviewLayout.setVisibility(View.GONE);

        mButton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref =
                        PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = pref.edit();
                // This reverses the shift, so progress 30 is saved as 10. The margin is saved even
                // when the switch is off.
                editor.putInt("SCViewerSharedPref_center_margin", mCenterSeekBar.getProgress()-SCVData.PREF_CENTER_MARGIN_OFFSET);
                editor.putBoolean("pref_use_center_margin_mode", mUseMode.isChecked());
                // commit writes synchronously, so the values are stored before the dialog is
                // dismissed.
                editor.commit();
                getDialog().dismiss();
            }
        });

        mButton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        super.onBindDialogView(view);
    }

    View.OnClickListener useModeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = ((Switch)v).isChecked();

            if(!checked) {
                mCenterSeekBar.setEnabled(false);
            } else {
                mCenterSeekBar.setEnabled(true);
            }
        }
    };

    // ##################### CENTER MODE START ##################################
    SeekBar.OnSeekBarChangeListener centerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for user drags and programmatic changes alike, so progress 0 shows -20 %
            // and progress 40 shows 20 %.
            String offset = String.valueOf(progress - SCVData.PREF_CENTER_MARGIN_OFFSET) + " %";
            mTxtCenter.setText(offset);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    // ##################### CENTER MODE END ##################################
}
