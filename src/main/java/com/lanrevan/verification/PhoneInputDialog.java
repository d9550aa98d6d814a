package com.lanrevan.verification;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrevan.callback.ResultCallback;
import com.lanrevan.data.Messages;

class PhoneInputDialog
  implements Runnable
{
  private final Context context;
  private final ResultCallback callback;
  private final CharSequence message;
  
  PhoneInputDialog(Context context, CharSequence message, ResultCallback resultCallback)
  {
    this.context = context;
    this.message = message;
    this.callback = resultCallback;
  }
  
  public void run()
  {
    CommonUtils.dismissProgress();
    AlertDialog dialog = CommonUtils.createDialog(this.context, "Tips", this.message);
    LinearLayout linearLayout = new LinearLayout(this.context);
    linearLayout.setGravity(17);
    linearLayout.setPadding(CommonUtils.dpToPx(this.context, 10.0F), CommonUtils.dpToPx(this.context, 10.0F), CommonUtils.dpToPx(this.context, 10.0F), CommonUtils.dpToPx(this.context, 5.0F));
    EditText phoneNum = new EditText(this.context);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
    phoneNum.setLayoutParams(layoutParams);
    if (!TextUtils.isEmpty(CommonUtils.getSavedPhoneNumber(this.context))) {
      phoneNum.setText(CommonUtils.getSavedPhoneNumber(this.context));
    }
    phoneNum.setHint(Messages.getMessage((byte) 3));
    phoneNum.setInputType(3);
    linearLayout.addView(phoneNum);
    dialog.setView(linearLayout);
    dialog.show();
    dialog.getButton(-1).setOnClickListener(new PhoneInputConfirmListener(this, phoneNum, context, callback, dialog));
    dialog.getButton(-2).setOnClickListener(new PhoneInputCancelListener(this, callback, dialog));
  }
}
