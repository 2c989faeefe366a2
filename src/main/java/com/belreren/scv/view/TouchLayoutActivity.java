/*
 * Lets the user pick one of six touch layouts and assign an action to each touch area or button of
 * that layout, storing the choices in the default SharedPreferences. Choosing a layout redraws the
 * preview and shows only the labels and spinners that layout uses. It then loads each visible
 * spinner's current value from the stored settings. All action spinners share one adapter, whose
 * item positions are converted to and from stored action codes by getTouchValueWithPosition and
 * getPositionWithTouchValue. Save writes the layout number plus only the selected layout's keys
 * and finishes with RESULT_OK; Cancel finishes with RESULT_CANCELED and writes nothing.
 */
package com.belreren.scv.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.CommonUtils;

public class TouchLayoutActivity extends Activity {
  private static final String TAG = TouchLayoutActivity.class.getSimpleName();
  
  /**
   * Shows the chosen layout; updatePreview sets its layout number and requests a redraw whenever
   * the layout selection changes.
   */
  private PreviewImageView mPreview;
  
  /**
   * Layout selector whose item position is the layout number stored under pref_touch_layout_number
   * and used as the switch value in saveValues, updateSpinner and updateSubItems.
   */
  private Spinner mSplayout;
  /**
   * Button visibility choice for layout 1: position 0 is use, 1 is hide, 2 is none.
   */
  private Spinner mSpButtonVisible;
  private Spinner mSpButtonTouchScreen;
  /**
   * Left and right button actions, shown only in layout 1.
   */
  private Spinner mSpButtonLeft;
  private Spinner mSpButtonRight;
  /**
   * Area visibility choice for layouts 2 to 5: position 0 means visible, 1 means hidden.
   */
  private Spinner mSpAreaVisible;
  /**
   * Area action spinners for areas 1 to 6; a layout uses the first two, four or six of them.
   */
  private Spinner mSp1;
  private Spinner mSp2;
  private Spinner mSp3;
  private Spinner mSp4;
  private Spinner mSp5;
  private Spinner mSp6;

  /**
   * Labels paired with the spinners; updateSpinner hides and shows each label together with its
   * spinner.
   */
  private TextView mTxtButtonVisible;
  private TextView mTxtAreaVisible;
  private TextView mTxtButtonScreen;
  private TextView mTxtButtonLeft;
  private TextView mTxtButtonRight;
  private TextView mTxtSp1;
  private TextView mTxtSp2;
  private TextView mTxtSp3;
  private TextView mTxtSp4;
  private TextView mTxtSp5;
  private TextView mTxtSp6;
  
  private Button mBtnSave;
  private Button mBtnCancel;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so that the inflated views
    // pick it up.
    setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), true));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.touch_layout);
    
    mPreview = (PreviewImageView) findViewById(R.id.layout_preview);

    mSplayout = (Spinner) findViewById(R.id.layoutSelectionSpinner);
    mSpButtonVisible = (Spinner) findViewById(R.id.spinner_button_visible);
    mSpButtonTouchScreen = (Spinner) findViewById(R.id.spinner_buttons_screen);
    mSpButtonLeft = (Spinner) findViewById(R.id.spinner_buttons_left);
    mSpButtonRight = (Spinner) findViewById(R.id.spinner_buttons_right);
    mSpAreaVisible = (Spinner) findViewById(R.id.spinner_area_visible);
    mSp1 = (Spinner) findViewById(R.id.spinner1);
    mSp2 = (Spinner) findViewById(R.id.spinner2);
    mSp3 = (Spinner) findViewById(R.id.spinner3);
    mSp4 = (Spinner) findViewById(R.id.spinner4);
    mSp5 = (Spinner) findViewById(R.id.spinner5);
    mSp6 = (Spinner) findViewById(R.id.spinner6);
    
    mTxtButtonVisible = (TextView) findViewById(R.id.spinner_button_visible_txt);
    mTxtAreaVisible = (TextView) findViewById(R.id.spinner_area_visible_txt);
    mTxtButtonScreen = (TextView) findViewById(R.id.spinner_buttons_screen_txt);
    mTxtButtonLeft = (TextView) findViewById(R.id.spinner_buttons_left_txt);
    mTxtButtonRight = (TextView) findViewById(R.id.spinner_buttons_right_txt);
    mTxtSp1 = (TextView) findViewById(R.id.spinner1_txt);
    mTxtSp2 = (TextView) findViewById(R.id.spinner2_txt);
    mTxtSp3 = (TextView) findViewById(R.id.spinner3_txt);
    mTxtSp4 = (TextView) findViewById(R.id.spinner4_txt);
    mTxtSp5 = (TextView) findViewById(R.id.spinner5_txt);
    mTxtSp6 = (TextView) findViewById(R.id.spinner6_txt);
    
    mBtnSave = (Button) findViewById(R.id.button_ok);
    mBtnCancel = (Button) findViewById(R.id.button_cancel);
    
    mBtnSave.setText(getResources().getString(R.string.crop_save_text));
    mBtnSave.setOnClickListener(mSaveButtonListener);
    mBtnCancel.setOnClickListener(mCancelButtonListener);
    
    // Each button label joins an area title with the matching key setting title in parentheses.
    mTxtButtonScreen.setText(getStr(R.string.touch_layout_area1) + " (" + getStr(R.string.setting_title_key_touch_screen) + ")");
    mTxtButtonLeft.setText(getStr(R.string.touch_layout_area2) + " (" + getStr(R.string.setting_title_key_left_button) + ")");
    mTxtButtonRight.setText(getStr(R.string.touch_layout_area3) + " (" + getStr(R.string.setting_title_key_right_button) + ")");
    
    ArrayAdapter<CharSequence> layoutAdapter = 
            ArrayAdapter.createFromResource(this, R.array.entries_list_touch_layouts, 
                    android.R.layout.simple_spinner_item);
    layoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSplayout.setAdapter(layoutAdapter);
    
    ArrayAdapter<CharSequence> visibleButtonsAdapter = 
            ArrayAdapter.createFromResource(this, R.array.entries_list_enable_buttons, 
                    android.R.layout.simple_spinner_item);
    visibleButtonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSpButtonVisible.setAdapter(visibleButtonsAdapter);
 
    ArrayAdapter<CharSequence> visibleAreaAdapter = 
            ArrayAdapter.createFromResource(this, R.array.entries_list_enable_area, 
                    android.R.layout.simple_spinner_item);
    visibleAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSpAreaVisible.setAdapter(visibleAreaAdapter);
 
    // One adapter serves all nine action spinners, so they share the same item order.
    // getTouchValueWithPosition and getPositionWithTouchValue both depend on that order.
    ArrayAdapter<CharSequence> controlsAdapter = 
            ArrayAdapter.createFromResource(this, R.array.entries_list_define_controls, 
                    android.R.layout.simple_spinner_item);
    controlsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSpButtonTouchScreen.setAdapter(controlsAdapter);
    mSpButtonLeft.setAdapter(controlsAdapter);
    mSpButtonRight.setAdapter(controlsAdapter);
    mSp1.setAdapter(controlsAdapter);
    mSp2.setAdapter(controlsAdapter);
    mSp3.setAdapter(controlsAdapter);
    mSp4.setAdapter(controlsAdapter);
    mSp5.setAdapter(controlsAdapter);
    mSp6.setAdapter(controlsAdapter);
   
    // Left and right button spinners stay enabled only for positions 0 and 1 (use and hide, per
    // the mapping in saveValues). Position 2 (none) disables them, though saveValues still writes
    // their selections.
    mSpButtonVisible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 || position == 1) {
          mSpButtonLeft.setEnabled(true);
          mSpButtonRight.setEnabled(true);
        } else {
          mSpButtonLeft.setEnabled(false);
          mSpButtonRight.setEnabled(false);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // Visibility is updated before updateSubItems because it fills only spinners that are
    // currently VISIBLE. Swapping the calls would load values into the previous layout's set of
    // spinners.
    mSplayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updatePreviewAndSpinners(position);
        updateSubItems();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    
    // set layout item
    updateLayoutItem();
  }

  private String getStr(int itemId) {
    return getResources().getString(itemId);
  }
  
  /**
   * Restores the last saved layout number, or the SCVData default when none is stored, and sets up
   * the preview and visible controls for it. Sub-spinner values are not loaded here; they are left
   * to mSplayout's selection listener, which calls updateSubItems.
   */
  private void updateLayoutItem() {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    int lastLayoutNumber = pref.getInt("pref_touch_layout_number", SCVData.PREF_DEFAULT_TOUCH_LAYOUT_NUMBER);
    mSplayout.setSelection(lastLayoutNumber);
    updatePreviewAndSpinners(lastLayoutNumber);
  }
  
  /**
   * Save values
   */
  protected void saveValues() {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor edit = pref.edit();
    
    // レイアウト設定
    int selItem = mSplayout.getSelectedItemPosition();
    // The layout number is written for every layout. A number outside 0 to 5 falls through the
    // switch, so nothing else is written.
    edit.putInt("pref_touch_layout_number", selItem);
    // Only the chosen layout's keys are written; the other layouts keep their stored values.
    switch (selItem) {
      // Layout 0 stores its touch-screen action under its own key, separate from the buttons
      // layout's pref_key_touch_screen.
      case 0: // none
        // タッチスクリーンの操作
        edit.putString("pref_key_touch_none_touch_screen", getTouchValueWithPosition(mSpButtonTouchScreen.getSelectedItemPosition()));
        break;
      case 1: // buttons
        // ボタン表示
        int buttonVisibleItem = mSpButtonVisible.getSelectedItemPosition();
        // Starts from the default so an unexpected position still stores an option string.
        // Positions 0, 1 and 2 map to use, hide and none, the reverse of the lookup in
        // updateSubItems.
        String buttonsOption = SCVData.DEFAULT_BUTTONS_ENALBE_OPTION;
        if (buttonVisibleItem == 0) {
          buttonsOption = "use";
        } else if (buttonVisibleItem == 1) {
          buttonsOption = "hide";
        } else if (buttonVisibleItem == 2) {
          buttonsOption = "none";
        }
        edit.putString("pref_key_enable_buttons", buttonsOption);
        
        // タッチスクリーンの操作
        edit.putString("pref_key_touch_screen", getTouchValueWithPosition(mSpButtonTouchScreen.getSelectedItemPosition()));
        // 左ボタンの操作
        edit.putString("pref_key_left_button", getTouchValueWithPosition(mSpButtonLeft.getSelectedItemPosition()));
        // 右ボタンの操作
        edit.putString("pref_key_right_button", getTouchValueWithPosition(mSpButtonRight.getSelectedItemPosition()));
        break;
      case 2: // touch-21
        // Position 0 of the visibility spinner stores true; any other position stores false.
        edit.putBoolean("pref_key_touch_screen21_visible", (mSpAreaVisible.getSelectedItemPosition() == 0));
        edit.putString("pref_key_touch_screen21_area1", getTouchValueWithPosition(mSp1.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen21_area2", getTouchValueWithPosition(mSp2.getSelectedItemPosition()));
        break;
      case 3: // touch-22
        edit.putBoolean("pref_key_touch_screen22_visible", (mSpAreaVisible.getSelectedItemPosition() == 0));
        edit.putString("pref_key_touch_screen22_area1", getTouchValueWithPosition(mSp1.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen22_area2", getTouchValueWithPosition(mSp2.getSelectedItemPosition()));
        break;
      // Layouts 4 and 5 store four and six area actions, matching the spinners updateSpinner shows
      // for them.
      case 4: // touch-4
        edit.putBoolean("pref_key_touch_screen4_visible", (mSpAreaVisible.getSelectedItemPosition() == 0));
        edit.putString("pref_key_touch_screen4_area1", getTouchValueWithPosition(mSp1.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen4_area2", getTouchValueWithPosition(mSp2.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen4_area3", getTouchValueWithPosition(mSp3.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen4_area4", getTouchValueWithPosition(mSp4.getSelectedItemPosition()));
        break;
      case 5: // touch-6
        edit.putBoolean("pref_key_touch_screen6_visible", (mSpAreaVisible.getSelectedItemPosition() == 0));
        edit.putString("pref_key_touch_screen6_area1", getTouchValueWithPosition(mSp1.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen6_area2", getTouchValueWithPosition(mSp2.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen6_area3", getTouchValueWithPosition(mSp3.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen6_area4", getTouchValueWithPosition(mSp4.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen6_area5", getTouchValueWithPosition(mSp5.getSelectedItemPosition()));
        edit.putString("pref_key_touch_screen6_area6", getTouchValueWithPosition(mSp6.getSelectedItemPosition()));
        break;
    }
    // commit writes synchronously, so the values are stored before the save listener finishes the
    // activity.
    edit.commit();
  }
  
  /**
   * Update sub-items
   */
  private void updateSubItems() {
    // The layout is read from the spinner, so it reflects the selection that triggered the
    // listener.
    final int layoutNumber = mSplayout.getSelectedItemPosition();
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

    // button visible
    if (mSpButtonVisible.getVisibility() == View.VISIBLE) {
      int position = 0;
      // A stored string other than use, hide or none leaves position 0.
      String buttonsOption = pref.getString("pref_key_enable_buttons", SCVData.DEFAULT_BUTTONS_ENALBE_OPTION);
      if (buttonsOption.equals("use")) {
        position = 0;
      } else if (buttonsOption.equals("hide")) {
        position = 1;
      } else if (buttonsOption.equals("none")) {
        position = 2;
      }
      // Changing this selection can fire its listener, which enables or disables the left and
      // right button spinners.
      mSpButtonVisible.setSelection(position);
    }
    
    // button screen
    if (mSpButtonTouchScreen.getVisibility() == View.VISIBLE) {
      // The touch-screen action is looked up by layout because saveValues stores it under
      // different keys for layouts 0 and 1.
      int value_touch_screen = SettingsValues.getExecuteCodeTouchWithLayout(pref, layoutNumber);
      mSpButtonTouchScreen.setSelection(getPositionWithTouchValue(value_touch_screen));
    }
    
    // button left
    if (mSpButtonLeft.getVisibility() == View.VISIBLE) {
      // Left and right button actions are read without the layout number, matching the single keys
      // saveValues writes for them.
      int value_left = SettingsValues.getExecuteCodeLeftButton(pref);
      mSpButtonLeft.setSelection(getPositionWithTouchValue(value_left));
    }

    // button right
    if (mSpButtonRight.getVisibility() == View.VISIBLE) {
      int value_right = SettingsValues.getExecuteCodeRightButton(pref);
      mSpButtonRight.setSelection(getPositionWithTouchValue(value_right));
    }

    // area visible
    if (mSpAreaVisible.getVisibility() == View.VISIBLE) {
      // true selects position 0 (visible) and false selects position 1, mirroring what saveValues
      // writes.
      boolean isVisible = SettingsValues.getVisibilityAreaWithLayout(pref, layoutNumber);
      if (isVisible) {
        mSpAreaVisible.setSelection(0);
      } else {
        mSpAreaVisible.setSelection(1);
      }
    }
    
    // sp1
    if (mSp1.getVisibility() == View.VISIBLE) {
      // The area index, 1 to 6, selects which of the layout's area settings is read.
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 1);
      mSp1.setSelection(getPositionWithTouchValue(value_area));
    }
    // sp2
    if (mSp2.getVisibility() == View.VISIBLE) {
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 2);
      mSp2.setSelection(getPositionWithTouchValue(value_area));
    }
    // sp3
    if (mSp3.getVisibility() == View.VISIBLE) {
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 3);
      mSp3.setSelection(getPositionWithTouchValue(value_area));
    }
    // sp4
    if (mSp4.getVisibility() == View.VISIBLE) {
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 4);
      mSp4.setSelection(getPositionWithTouchValue(value_area));
    }
    // sp5
    if (mSp5.getVisibility() == View.VISIBLE) {
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 5);
      mSp5.setSelection(getPositionWithTouchValue(value_area));
    }
    // sp6
    if (mSp6.getVisibility() == View.VISIBLE) {
      int value_area = SettingsValues.getActionAreaWithLayout(pref, layoutNumber, 6);
      mSp6.setSelection(getPositionWithTouchValue(value_area));
    }
  }
  
  /**
   * Get touch value with position
   * 
   * @param pos Position of spinner
   * @return Value
   */
  private String getTouchValueWithPosition(int pos) {
    // Starts at EXE_NONE, so position 0 and any position outside 1 to 9 store no action.
    int value = SCVData.EXE_NONE;
    // Positions follow the item order of the shared action adapter, and this switch must stay the
    // exact inverse of getPositionWithTouchValue. For example, position 3 gives EXE_NEXTPAGE,
    // which maps back to 3.
    switch (pos) {
      case 1:
        value = SCVData.EXE_FIRSTPAGE;
        break;
      case 2:
        value = SCVData.EXE_PREVPAGE;
        break;
      case 3:
        value = SCVData.EXE_NEXTPAGE;
        break;
      case 4:
        value = SCVData.EXE_PREV_SCROLL;
        break;
      case 5:
        value = SCVData.EXE_NEXT_SCROLL;
        break;
      case 6:
        value = SCVData.EXE_LASTPAGE;
        break;
      case 7:
        value = SCVData.EXE_PREV_CHAPTER;
        break;
      case 8:
        value = SCVData.EXE_NEXT_CHAPTER;
        break;
      case 9:
        value = SCVData.EXE_GO_TO;
        break;
    }
    // The action code is returned as a string because saveValues stores it with putString.
    return String.valueOf(value);
  }
  
  /**
   * Update preview and spinners
   * @param touchLayoutNumber The layout number.
   */
  private void updatePreviewAndSpinners(int touchLayoutNumber) {
    // Both the preview and the control visibility are driven by the same layout number.
    updatePreview(touchLayoutNumber);
    updateSpinner(touchLayoutNumber);
  }
  
  /**
   * Update spinner
   * 
   * @param touchLayoutNumber The layouts number.
   */
  private void updateSpinner(int touchLayoutNumber) {
    // hide all
    mTxtButtonVisible.setVisibility(View.GONE);
    // Hiding everything first means each case only lists what to show, and a layout number outside
    // 0 to 5 leaves every control hidden.
    mSpButtonVisible.setVisibility(View.GONE);
    mTxtButtonScreen.setVisibility(View.GONE);
    mSpButtonTouchScreen.setVisibility(View.GONE);
    mTxtButtonLeft.setVisibility(View.GONE);
    mSpButtonLeft.setVisibility(View.GONE);
    mTxtButtonRight.setVisibility(View.GONE);
    mSpButtonRight.setVisibility(View.GONE);

    mTxtAreaVisible.setVisibility(View.GONE);
    mSpAreaVisible.setVisibility(View.GONE);
    mTxtSp1.setVisibility(View.GONE);
    mSp1.setVisibility(View.GONE);
    mTxtSp2.setVisibility(View.GONE);
    mSp2.setVisibility(View.GONE);
    mTxtSp3.setVisibility(View.GONE);
    mSp3.setVisibility(View.GONE);
    mTxtSp4.setVisibility(View.GONE);
    mSp4.setVisibility(View.GONE);
    mTxtSp5.setVisibility(View.GONE);
    mSp5.setVisibility(View.GONE);
    mTxtSp6.setVisibility(View.GONE);
    mSp6.setVisibility(View.GONE);
    
    // update spinner
    switch (touchLayoutNumber) {
      case 0:
        mTxtButtonScreen.setVisibility(View.VISIBLE);
        mSpButtonTouchScreen.setVisibility(View.VISIBLE);
        break;
      case 1:
        mTxtButtonVisible.setVisibility(View.VISIBLE);
        mSpButtonVisible.setVisibility(View.VISIBLE);
        mTxtButtonScreen.setVisibility(View.VISIBLE);
        mSpButtonTouchScreen.setVisibility(View.VISIBLE);
        mTxtButtonLeft.setVisibility(View.VISIBLE);
        mSpButtonLeft.setVisibility(View.VISIBLE);
        mTxtButtonRight.setVisibility(View.VISIBLE);
        mSpButtonRight.setVisibility(View.VISIBLE);
        break;
      // Layouts 2 and 3 show the same controls; only the keys saveValues writes for them differ.
      case 2:
        mTxtAreaVisible.setVisibility(View.VISIBLE);
        mSpAreaVisible.setVisibility(View.VISIBLE);
        mTxtSp1.setVisibility(View.VISIBLE);
        mSp1.setVisibility(View.VISIBLE);
        mTxtSp2.setVisibility(View.VISIBLE);
        mSp2.setVisibility(View.VISIBLE);
        break;
      case 3:
        mTxtAreaVisible.setVisibility(View.VISIBLE);
        mSpAreaVisible.setVisibility(View.VISIBLE);
        mTxtSp1.setVisibility(View.VISIBLE);
        mSp1.setVisibility(View.VISIBLE);
        mTxtSp2.setVisibility(View.VISIBLE);
        mSp2.setVisibility(View.VISIBLE);
        break;
      case 4:
        mTxtAreaVisible.setVisibility(View.VISIBLE);
        mSpAreaVisible.setVisibility(View.VISIBLE);
        mTxtSp1.setVisibility(View.VISIBLE);
        mSp1.setVisibility(View.VISIBLE);
        mTxtSp2.setVisibility(View.VISIBLE);
        mSp2.setVisibility(View.VISIBLE);
        mTxtSp3.setVisibility(View.VISIBLE);
        mSp3.setVisibility(View.VISIBLE);
        mTxtSp4.setVisibility(View.VISIBLE);
        mSp4.setVisibility(View.VISIBLE);
        break;
      case 5:
        mTxtAreaVisible.setVisibility(View.VISIBLE);
        mSpAreaVisible.setVisibility(View.VISIBLE);
        mTxtSp1.setVisibility(View.VISIBLE);
        mSp1.setVisibility(View.VISIBLE);
        mTxtSp2.setVisibility(View.VISIBLE);
        mSp2.setVisibility(View.VISIBLE);
        mTxtSp3.setVisibility(View.VISIBLE);
        mSp3.setVisibility(View.VISIBLE);
        mTxtSp4.setVisibility(View.VISIBLE);
        mSp4.setVisibility(View.VISIBLE);
        mTxtSp5.setVisibility(View.VISIBLE);
        mSp5.setVisibility(View.VISIBLE);
        mTxtSp6.setVisibility(View.VISIBLE);
        mSp6.setVisibility(View.VISIBLE);
        break;
    }
  }
  
  /**
   * Update preview
   * 
   * @param touchLayoutNumber The layout number.
   */
  private void updatePreview(int touchLayoutNumber) {
    // invalidate asks the view to redraw with the new layout number and alpha.
    mPreview.setLayoutNumber(touchLayoutNumber);
    mPreview.setAlpha(150);
    mPreview.invalidate();
  }

  /**
   * showToast
   */
  void showToast(CharSequence string) {
    Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
    toast.show();
  }

  View.OnClickListener mSaveButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Values are saved before finish, so they are already stored when the caller receives
      // RESULT_OK.
      saveValues();
      setResult(RESULT_OK, null);
      finish();
    }
  };

  View.OnClickListener mCancelButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // No preferences are written, so any spinner changes are discarded.
      setResult(RESULT_CANCELED, null);
      finish();
    }
  };
  
  /**
   * Turns a stored action code back into a spinner position, and unknown codes fall to 0, the
   * entry that saves EXE_NONE. For example, EXE_LASTPAGE gives 6, and position 6 saves
   * EXE_LASTPAGE again.
   */
  private int getPositionWithTouchValue(int value) {
    int result = 0;
    switch (value) {
      case SCVData.EXE_FIRSTPAGE:
        result = 1;
        break;
      case SCVData.EXE_PREVPAGE:
        result = 2;
        break;
      case SCVData.EXE_NEXTPAGE:
        result = 3;
        break;
      case SCVData.EXE_PREV_SCROLL:
        result = 4;
        break;
      case SCVData.EXE_NEXT_SCROLL:
        result = 5;
        break;
      case SCVData.EXE_LASTPAGE:
        result = 6;
        break;
      case SCVData.EXE_PREV_CHAPTER:
        result = 7;
        break;
      case SCVData.EXE_NEXT_CHAPTER:
        result = 8;
        break;
      case SCVData.EXE_GO_TO:
        result = 9;
        break;
    }
    return result;
  }
}
