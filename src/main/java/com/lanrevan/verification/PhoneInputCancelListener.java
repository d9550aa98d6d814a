package com.lanrevan.verification;

import android.app.AlertDialog;
import android.view.View;

import com.lanrevan.callback.ResultCallback;

class PhoneInputCancelListener
  implements View.OnClickListener
{
  private final ResultCallback callback;
  private final AlertDialog dialog;
  final PhoneInputDialog outerTask;
  
  PhoneInputCancelListener(PhoneInputDialog phoneInputDialog, ResultCallback callback, AlertDialog dialog)
  {
    this.outerTask = phoneInputDialog;
    this.callback = callback;
    this.dialog = dialog;
  }
  
  public void onClick(View view)
  {
    this.callback.onResult(2, null);
    this.dialog.dismiss();
  }
}
