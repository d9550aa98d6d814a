package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog built with the given context.
 */
public class BlankDialog extends Dialog {

  protected BlankDialog(Context context) {
    super(context);
  }
}
