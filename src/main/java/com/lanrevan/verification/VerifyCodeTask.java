package com.lanrevan.verification;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;

class VerifyCodeTask
  implements Runnable
{
  final VerifyButtonListener outerListener;
  private final Activity activity;
  private final AlertDialog dialog;
  private final EditText firstInput;
  private final PayTransaction paymentInfo;
  private final ResultHandler resultHandler;
  private final EditText secondInput;
  private final Verification.VerifyListener listener;

  VerifyCodeTask(VerifyButtonListener buttonListener, Activity activity, EditText firstInput, EditText secondInput, PayTransaction paymentInfo, ResultHandler resultHandler, AlertDialog dialog, Verification.VerifyListener listener)
  {
    this.outerListener = buttonListener;
    this.activity = activity;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
    this.paymentInfo = paymentInfo;
    this.resultHandler = resultHandler;
    this.dialog = dialog;
    this.listener = listener;
  }
  
  public void run()
  {
    try
    {
      Verification.verifyCode(this.activity, this.firstInput.getText().toString().trim(), this.secondInput.getText().toString().trim(), new VerifyCodeCallback(this, this.dialog, this.activity, this.listener));
    }
    catch (PayException exception)
    {
      exception.printStackTrace();
      this.paymentInfo.desc = exception.getMessage();
      this.resultHandler.onExecuted(14, ErrorCodes.FAILED, 0, this.paymentInfo);
    }
  }
}
