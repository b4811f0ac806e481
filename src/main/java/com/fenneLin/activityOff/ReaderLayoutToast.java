/*
 * Shows the reader's nine typesetting options with their current values from the static
 * ReaderSettings fields, and opens a slider dialog for the numeric ones. Taps on any row go to one
 * shared ReaderLayoutClickListener. showValueDialog sets up the dialog's bar range and offset for
 * the chosen item and hands the bar and number view to the step, bar and margin-mode listeners.
 * applyValue passes a new value to the TextReader found on ActivityStack, then refreshes the
 * summary text and the bar from ReaderSettings, using the same offsets the dialog uses.
 */
package com.fenneLin.activityOff;

import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;

public class ReaderLayoutToast extends BaseActivity {
    RelativeLayout fontButton, lineSpaceButton, pageMarginButton, fontShadowButton,
    fontUnderlineButton, fontScaleXButton, fontItalicButton, fontBoldButton, fontSmoothButton;
    /**
     * Indexed by item number: 0 font size, 1 line spacing, 2 horizontal margin, 3 character
     * spacing, 4 underline, 5 horizontal stretch, 6 italic, 7 bold, 8 anti-aliasing; applyValue
     * writes slots 0, 1, 2, 3 and 5 by the same numbers.
     */
    TextView[] valueViews = new TextView[9];
    /**
     * Holds the item the latest dialog was opened for; showValueDialog stores it before choosing
     * the bar setup.
     */
    int selectedItem;
    private View.OnClickListener menuClickListener;
    /**
     * False when the starting intent carries no such extra.
     */
    private boolean hasExtraFlag;

    // 弹出调节所选排版项数值的对话框
    static void showValueDialog(ReaderLayoutToast toast, int item) {
        toast.selectedItem = item;
        Dialog dialog = new Dialog(toast, R.style.customdlg_nobg_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.read_popup_layout);
        Window window = dialog.getWindow();
        // The dialog is 30 pixels narrower than the activity's decor view and 110dp tall; for
        // example, a 720-pixel-wide decor gives a 690-pixel dialog.
        window.setLayout(toast.getWindow().getDecorView().getWidth() - 30, AppUtils.dpToPx(toast, 110.0F));
        window.setGravity(Gravity.CENTER);
        TextView numberView = (TextView)dialog.findViewById(R.id.name_tv);
        TextView labelView = (TextView)dialog.findViewById(R.id.value_tv);
        ImageView prevButton = (ImageView)dialog.findViewById(R.id.prev_btn);
        ImageView nextButton = (ImageView)dialog.findViewById(R.id.next_btn);
        SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.seekbar_entry);
        // Only items 0, 1, 2, 3 and 5 configure the bar and labels; any other item still gets the
        // step and bar listeners below but keeps the layout's default bar.
        switch (toast.selectedItem) {
            case 0:
                // The bar works as an offset from 8, so progress 0..72 covers font sizes 8..80.
                // For example, fontHeight 16 sits at progress 8.
                seekBar.setMax(72);
                seekBar.setProgress(ReaderSettings.fontHeight - 8);
                numberView.setText(String.valueOf(ReaderSettings.fontHeight));
                labelView.setText("字体大小");
                break;
            case 1:
                // The bar works as an offset from 2, so progress 0..18 covers line heights 2..20;
                // for example, lineHeight 5 sits at progress 3.
                seekBar.setMax(18);
                seekBar.setProgress(ReaderSettings.lineHeight - 2);
                numberView.setText(String.valueOf(ReaderSettings.lineHeight));
                labelView.setText("行间距");
                break;
            case 2: {
                // Progress maps one to one onto horizontalMargin, 0..40.
                seekBar.setMax(40);
                seekBar.setProgress(ReaderSettings.horizontalMargin);
                numberView.setText(String.valueOf(ReaderSettings.horizontalMargin));
                labelView.setText("水平页边距");
                // In the margin case the label becomes a clickable control: it gets tag 0 and a
                // background that changes when pressed, and MarginModeClickListener gets the
                // label, bar and number view so it can change all three.
                labelView.setTag(Integer.valueOf(0));
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed},
                        toast.getResources().getDrawable(R.drawable.center_tip2));
                drawable.addState(new int[]{-android.R.attr.state_pressed},
                        toast.getResources().getDrawable(R.drawable.center_tip3));
                labelView.setBackgroundDrawable(drawable);
                labelView.setPadding(10, 0, 10, 4);
                labelView.setOnClickListener(new MarginModeClickListener(toast, labelView, seekBar, numberView));
                break;
            }
            case 3:
                // Progress maps one to one onto charDistance, 0..30, which is labelled as character
                // spacing.
                seekBar.setMax(30);
                seekBar.setProgress(ReaderSettings.charDistance);
                numberView.setText(String.valueOf(ReaderSettings.charDistance));
                labelView.setText("字体间距");
                break;
            case 5:
                // The bar works as an offset from 50, so progress 0..150 covers 50%..200%; for
                // example, 100% sits at progress 50.
                seekBar.setMax(150);
                seekBar.setProgress(ReaderSettings.fontScaleX - 50);
                numberView.setText(String.valueOf(ReaderSettings.fontScaleX) + "%");
                labelView.setText("字体水平拉伸");
                break;
            default:
                break;
        }
        prevButton.setOnClickListener(new StepDownClickListener(toast, seekBar));
        nextButton.setOnClickListener(new StepUpClickListener(toast, seekBar));
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(toast, numberView));
        dialog.show();
    }

    // 将新数值交给阅读界面，并同步显示的数值和进度条
    static void applyValue(ReaderLayoutToast toast, int item, int value, SeekBar bar) {
        // A TextReader must be on the activity stack, because the looked-up reader is used without
        // a null check.
        TextReader reader = (TextReader)ActivityStack.getInstance().findActivity(TextReader.class);
        switch (item) {
            case 0:
                // The summary text and bar are read back from ReaderSettings after the call, not
                // from value, so they show whatever the setting holds once the reader has handled
                // it.
                reader.onSettingChanged(0, value);
                toast.valueViews[0].setText(String.valueOf(ReaderSettings.fontHeight));
                // bar may be null when the caller has no slider to keep in step; then only the
                // summary text changes.
                if (bar != null) {
                    bar.setProgress(ReaderSettings.fontHeight - 8);
                }
                break;
            case 1:
                reader.onSettingChanged(1, value);
                toast.valueViews[1].setText(String.valueOf(ReaderSettings.lineHeight));
                if (bar != null) {
                    bar.setProgress(ReaderSettings.lineHeight - 2);
                }
                break;
            case 2:
                reader.onSettingChanged(2, value);
                toast.valueViews[2].setText(String.valueOf(ReaderSettings.horizontalMargin));
                if (bar != null) {
                    bar.setProgress(ReaderSettings.horizontalMargin);
                }
                break;
            case 3:
                reader.onSettingChanged(3, value);
                toast.valueViews[3].setText(String.valueOf(ReaderSettings.charDistance));
                if (bar != null) {
                    bar.setProgress(ReaderSettings.charDistance);
                }
                break;
            case 5:
                reader.onSettingChanged(5, value);
                toast.valueViews[5].setText(String.valueOf(ReaderSettings.fontScaleX) + "%");
                if (bar != null) {
                    bar.setProgress(ReaderSettings.fontScaleX - 50);
                }
                break;
            // Items 102 and 103 are the top and bottom page margins; they have no valueViews slot,
            // so only the bar is updated, one to one with the stored margin.
            case 102:
                reader.onSettingChanged(102, value);
                if (bar != null) {
                    bar.setProgress(ReaderSettings.pageTopMargin);
                }
                break;
            case 103:
                reader.onSettingChanged(103, value);
                if (bar != null) {
                    bar.setProgress(ReaderSettings.pageBottomMargin);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readerlayouttoast);
        hasExtraFlag = getIntent().getBooleanExtra(null, false);
        // One listener instance serves all nine option rows.
        menuClickListener = new ReaderLayoutClickListener(this);
        fontButton = (RelativeLayout)findViewById(R.id.btn_font);
        fontButton.setOnClickListener(menuClickListener);
        lineSpaceButton = (RelativeLayout)findViewById(R.id.btn_linespace);
        lineSpaceButton.setOnClickListener(menuClickListener);
        pageMarginButton = (RelativeLayout)findViewById(R.id.btn_pagemargin);
        pageMarginButton.setOnClickListener(menuClickListener);
        fontShadowButton = (RelativeLayout)findViewById(R.id.btn_font_shadow);
        fontShadowButton.setOnClickListener(menuClickListener);
        fontUnderlineButton = (RelativeLayout)findViewById(R.id.btn_font_underline);
        fontUnderlineButton.setOnClickListener(menuClickListener);
        fontScaleXButton = (RelativeLayout)findViewById(R.id.btn_font_scalex);
        fontScaleXButton.setOnClickListener(menuClickListener);
        fontItalicButton = (RelativeLayout)findViewById(R.id.btn_font_italic);
        fontItalicButton.setOnClickListener(menuClickListener);
        fontBoldButton = (RelativeLayout)findViewById(R.id.btn_font_bold);
        fontBoldButton.setOnClickListener(menuClickListener);
        fontSmoothButton = (RelativeLayout)findViewById(R.id.btn_font_smooth);
        fontSmoothButton.setOnClickListener(menuClickListener);
        // Each value view is filled from ReaderSettings as soon as it is found, so the list
        // reflects the settings current when the activity is created.
        valueViews[0] = (TextView)findViewById(R.id.font_tv);
        valueViews[0].setText(String.valueOf(ReaderSettings.fontHeight));
        valueViews[1] = (TextView)findViewById(R.id.linespace_tv);
        valueViews[1].setText(String.valueOf(ReaderSettings.lineHeight));
        valueViews[2] = (TextView)findViewById(R.id.pagemargin_tv);
        valueViews[2].setText(String.valueOf(ReaderSettings.horizontalMargin));
        valueViews[3] = (TextView)findViewById(R.id.font_shadow_tv);
        valueViews[3].setText(String.valueOf(ReaderSettings.charDistance));
        valueViews[4] = (TextView)findViewById(R.id.font_underline_tv);
        // Underline codes 1 to 4 show dotted, dashed, dash-dot and solid; any other code shows
        // off.
        valueViews[4].setText(ReaderSettings.fontUnderline==1 ? "点线" : ReaderSettings.fontUnderline == 2 ? "虚线" 
                : ReaderSettings.fontUnderline == 3 ? "点划线" : ReaderSettings.fontUnderline == 4 ? "实线" : "关");
        valueViews[5] = (TextView)findViewById(R.id.font_scalex_tv);
        valueViews[5].setText(String.valueOf(ReaderSettings.fontScaleX) + "%");
        valueViews[6] = (TextView)findViewById(R.id.font_italic_tv);
        // The three boolean styles show on or off.
        valueViews[6].setText(ReaderSettings.fontItalic ? "开" : "关");
        valueViews[7] = (TextView)findViewById(R.id.font_bold_tv);
        valueViews[7].setText(ReaderSettings.fontBold ? "开" : "关");
        valueViews[8] = (TextView)findViewById(R.id.font_smooth_tv);
        valueViews[8].setText(ReaderSettings.fontAntiAlias ? "开" : "关");
    }
}
