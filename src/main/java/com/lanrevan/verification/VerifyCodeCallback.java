package com.lanrevan.verification;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrevan.data.Messages;
import com.lanrevan.payment.PayInit;
import com.lanrevan.storage.Logger;

class VerifyCodeCallback
  implements Verification.VerifyListener
{
  private final Activity activity;
  private final AlertDialog dialog;
  final VerifyCodeTask outerTask;
  private final Verification.VerifyListener listener;
  
  VerifyCodeCallback(VerifyCodeTask task, AlertDialog dialog, Activity activity, Verification.VerifyListener listener)
  {
    this.outerTask = task;
    this.dialog = dialog;
    this.activity = activity;
    this.listener = listener;
  }
  
  public void onProgress(int progress) {}
  
  public void onResult(int state, String message)
  {
    if (state == 1)
    {
      this.dialog.dismiss();
      Logger.debug("---------Verification.VERIFI_SUCCESS");
      CommonUtils.savePhoneNumber(this.activity, message);
      PayInit.setExtraData(message);
      this.listener.onResult(1, message);
    }
    else
    {
      CommonUtils.showToast(this.activity, Messages.getMessage((byte)59));
    }
  }
}
