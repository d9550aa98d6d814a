package com.lanrevan.verification;

import android.app.AlertDialog;
import android.content.Context;

import com.lanrevan.callback.ResultCallback;

class PhoneSubmitTask
  implements Runnable
{
  private final Context context;
  private final ResultCallback callback;
  final PhoneInputConfirmListener outerListener;
  private final String phone;
  private final AlertDialog dialog;
  
  PhoneSubmitTask(PhoneInputConfirmListener confirmListener, Context context, String phone, ResultCallback callback, AlertDialog dialog)
  {
    this.outerListener = confirmListener;
    this.context = context;
    this.phone = phone;
    this.callback = callback;
    this.dialog = dialog;
  }
  
  public void run()
  {
    CommonUtils.savePhoneNumber(this.context, this.phone);
    this.callback.onResult(1, this.phone);
    this.dialog.dismiss();
  }
}
