/*
 * Reacts to the idle-quit checkbox on the speech pane and keeps ReaderSettings.ttsIdleQuit in step
 * with it. Checking the box while no idle minutes are set opens a number dialog prefilled with 30.
 * IdleMinutesConfirmListener stores the value on confirm, and IdleDismissListener unchecks the box
 * when the dialog closes with the mode still 0.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenneLin.importer.ReaderSettings;

final class IdleQuitCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final TtsController controller;

  IdleQuitCheckListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // The dialog opens only when turning the option on with no minutes set; with minutes already
    // stored, checking just sets the flag.
    if ((isChecked) && (ReaderSettings.idleExitMode == 0))
    {
      View view = LayoutInflater.from(this.controller.reader).inflate(R.layout.dialog_single_text, null);
      EditText minutesEdit = (EditText)view.findViewById(R.id.edit_entry);
      minutesEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      minutesEdit.setSelectAllOnFocus(true);
      minutesEdit.setText("30");
      AlertDialog dialog = new AlertDialog.Builder(this.controller.reader).setTitle("阅读时空闲退出(分钟)").setView(view).setPositiveButton(R.string.confirm, new IdleMinutesConfirmListener(this.controller, minutesEdit)).setNegativeButton(R.string.cancel, null).create();
      dialog.setOnDismissListener(new IdleDismissListener(this.controller, buttonView));
      // Clearing FLAG_DIM_BEHIND keeps the page behind the dialog undimmed.
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
      // show() does not block, so the box still reads checked here and the flag is stored true. A
      // later uncheck from IdleDismissListener comes back through this method with false.
      isChecked = buttonView.isChecked();
    }
    // Also runs on every plain uncheck, which turns the flag off while idleExitMode keeps its
    // value.
    ReaderSettings.ttsIdleQuit = isChecked;
  }
}
