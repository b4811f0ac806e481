package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenneLin.importer.ReaderSettings;

final class IdleQuitCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final TtsController controller;

  IdleQuitCheckListener(TtsController paramTtsController)
  {
    this.controller = paramTtsController;
  }

  /**
   * Checking the box with no minutes set asks for them, prefilled with 30. show() does not wait,
   * so the box stays checked and the flag is stored true. IdleDismissListener later unchecks it,
   * which runs this again with false.
   */
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if ((paramBoolean) && (ReaderSettings.idleExitMode == 0))
    {
      View localView = LayoutInflater.from(this.controller.reader).inflate(R.layout.dialog_single_text, null);
      EditText localEditText = (EditText)localView.findViewById(R.id.edit_entry);
      localEditText.setInputType(8194);
      localEditText.setSelectAllOnFocus(true);
      localEditText.setText("30");
      AlertDialog localAlertDialog = new AlertDialog.Builder(this.controller.reader).setTitle("阅读时空闲退出(分钟)").setView(localView).setPositiveButton(R.string.confirm, new IdleMinutesConfirmListener(this.controller, localEditText)).setNegativeButton(R.string.cancel, null).create();
      localAlertDialog.setOnDismissListener(new IdleDismissListener(this.controller, paramCompoundButton));
      // Flag 2 removes the dimming behind the dialog.
      localAlertDialog.getWindow().clearFlags(2);
      localAlertDialog.setCanceledOnTouchOutside(true);
      localAlertDialog.show();
      paramBoolean = paramCompoundButton.isChecked();
    }
    ReaderSettings.ttsIdleQuit = paramBoolean;
  }
}
