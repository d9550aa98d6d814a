package com.lanrevan.verification;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;

class SendCodeTask
  implements Runnable
{
  private final Activity activity;
  private final EditText phoneField;
  private final PayTransaction paymentInfo;
  private final ResultHandler resultHandler;
  private final ProgressBar progressBar;
  private final Button sendButton;
  private final EditText codeField;
  
  SendCodeTask(Activity activity, EditText phoneField, PayTransaction paymentInfo, ResultHandler resultHandler, ProgressBar progressBar, Button sendButton, EditText codeField)
  {
    this.activity = activity;
    this.phoneField = phoneField;
    this.paymentInfo = paymentInfo;
    this.resultHandler = resultHandler;
    this.progressBar = progressBar;
    this.sendButton = sendButton;
    this.codeField = codeField;
  }
  
  public void run()
  {
    try
    {
      Verification.sendVerificationCode(this.activity, this.phoneField.getText().toString().trim(), new SendCodeCallback(this, this.activity, this.progressBar, this.sendButton, this.codeField));
    }
    catch (PayException exception)
    {
      this.activity.runOnUiThread(new SendCodeFailureUpdate(this, this.progressBar, this.sendButton));
      exception.printStackTrace();
      this.paymentInfo.desc = exception.getMessage();
      this.resultHandler.onExecuted(14, ErrorCodes.FAILED, 0, this.paymentInfo);
    }
  }
}
