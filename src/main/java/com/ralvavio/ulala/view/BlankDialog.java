package com.ralvavio.ulala.view;

import android.app.Dialog;

/**
 * Dialog built with a null context.
 */
public class BlankDialog extends Dialog {

  protected BlankDialog() {
    super(null);
  }
}
