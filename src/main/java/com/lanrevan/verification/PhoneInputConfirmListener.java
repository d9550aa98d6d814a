package com.lanrevan.verification;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrevan.callback.ResultCallback;
import com.lanrevan.data.Messages;
import com.lanrevan.payment.PayInit;

class PhoneInputConfirmListener
  implements View.OnClickListener
{
  private final Context context;
  private final EditText input;
  private final ResultCallback callback;
  private final AlertDialog dialog;
  final PhoneInputDialog outerTask;
  
  PhoneInputConfirmListener(PhoneInputDialog inputDialog, EditText input, Context context, ResultCallback callback, AlertDialog dialog)
  {
    this.outerTask = inputDialog;
    this.input = input;
    this.context = context;
    this.callback = callback;
    this.dialog = dialog;
  }
  
  public void onClick(View view)
  {
    String phone = this.input.getText().toString();
    if ((!TextUtils.isEmpty(phone)) && (!TextUtils.isEmpty(CommonUtils.normalizePhoneNumber(phone)))) {
      if ((PayInit.tariffInfo.allowOtherTelco == 0) && (CommonUtils.isOtherTelcoNumber(phone))) {
        CommonUtils.showToast(this.context, Messages.formatMessage((byte) 57, new Object[]{PayInit.telco}));
      }
      else
      {
        new Thread(new PhoneSubmitTask(this, this.context, phone, this.callback, this.dialog)).start();
        return;
      }
    }
    else
    {
      CommonUtils.showToast(this.context, Messages.formatMessage((byte) 56, new Object[0]));
    }
  }
}
