/*
 * Builds a loading dialog, themed by default with the loadingDialog style, whose content view
 * shows a text image decoded from a raw resource. Decoding happens in onCreate. A decode failure
 * is only printed, so the dialog still shows its layout, just without the image.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvavio.ulala.R;

import java.io.InputStream;

public class LoadingDialog extends Dialog
{
  private Context context;

  public LoadingDialog(Context context)
  {
    this(context, R.style.loadingDialog);
    this.context = context;
  }

  public LoadingDialog(Context context, int theme)
  {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    View view = View.inflate(context, R.layout.view_loading, null);

    ImageView textImage = (ImageView) view.findViewById(R.id.text_iv);

    BitmapFactory.Options options;
    try
    {
      int[] frames = {R.drawable.loading_text};
      options = new BitmapFactory.Options();
      // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      InputStream is = getContext().getResources().openRawResource(frames[0]);
      Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
      textImage.setImageBitmap(bitmap);
      is.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.setContentView(view);

  }

}
