/*
 * Coordinates a payment from the pre-send check to the result shown to the user, keeping most of
 * its state in static fields. handleSendCheck turns a PayOrder into a PayTransaction with a flow
 * type, queues it in pendingRequests, sets smsSending and asks the shared CallbackListener to
 * dispatch. Later events routed through that listener end in handleResult, which builds a
 * PayResult, may send a failure log and shows the result on the UI thread. putRequest and
 * getRequestValue keep one PayOrder per customer id until its result arrives. showCardDialog
 * builds the card-entry dialog, picks fields per provider, chains input focus with
 * SerialInputWatcher and closes on the home key through HomeKeyReceiver.
 */
package com.lanrevan.pay.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevan.exception.PayException;
import com.lanrevan.storage.Logger;
import com.lanrevan.storage.PreferenceStore;
import com.lanrevan.core.verification.BrowserLauncher;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.Defaults;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayOrder;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.payment.PaymentManager;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.RequestHelper;
import com.lanrevan.payment.PayAction;
import com.lanrevan.payment.PayResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PaymentHandler
{
  static PayAction wallet = null;
  /**
   * True from handleSendCheck until CallbackListener handles a send-finish or send-success event
   * or catches an exception; while false, dispatch, send-finish and send-success events are
   * ignored.
   */
  static boolean smsSending = false;
  public static boolean isInitialized = false;
  public static boolean isTesting = false;
  public static String apiUrl = null;
  /**
   * Loaded in initConfig; when null or shorter than three characters, showMessage does nothing.
   */
  public static String statUrl = null;
  public static String queryUrl = null;
  public static String userCentreUrl = null;
  public static String delimiter = null;
  /** Server addresses by country, as sent in the init reply. */
  public static HashMap apiUrls = null;
  public static String sendImsi = null;
  public static String deviceKey = null;
  /**
   * Saved time compared with RequestHelper.currentHour() in initConfig to decide whether the saved
   * URLs are still used.
   */
  public static int versionTime = 0;
  public static String lastMessage = null;
  public static Map pendingMap = null;
  /**
   * PayTransactions queued by handleSendCheck, one per accepted call, before dispatch is
   * requested.
   */
  public static Vector pendingRequests = new Vector<Object>();
  /**
   * Maps a customer id to its PayOrder; putRequest adds only new keys, getRequestValue reads the
   * price and handleResult removes the entry.
   */
  static HashMap requestMap = new HashMap();
  public static int[] codes = null;
  public static int count = 0;
  /**
   * Set by showCardDialog from the provider shown; since the field is static, the most recently
   * built dialog decides its value.
   */
  static boolean isSerialRequired = false;

  /**
   * Wraps the order in a new PayTransaction with the same transaction id, marks sending, picks a
   * flow type from paramInt1 and queues it. It then fires event type 5 so CallbackListener calls
   * PayDispatcher.dispatchNext. An unmatched paramInt1 queues nothing but still fires the event.
   * Exceptions are logged and wrapped in a PayException, and that wrapper is caught here as well,
   * so callers never see a failure.
   */
  public static void handleSendCheck(int paramInt1, int paramInt2, PayOrder paramTransaction)
  {
    Logger.debug("checkPreState");
    try
    {
      PayTransaction localPayTransaction = new PayTransaction(paramTransaction);
      localPayTransaction.setTransactionId(paramTransaction.getTransactionId());
      // Set before the event below so the type 5 event passes the isSending check in
      // CallbackListener.
      smsSending = true;
      if (paramTransaction.isShowDialog())
        CommonUtils.showProgress(paramTransaction.getActivity(), "", Messages.getMessage((byte)6));
      switch (paramInt1)
      {
      case 0:
        // Example: paramInt1 0 with charge type 3 gives flow type 1, and any other charge type
        // gives 0; provider "bankcharge" then overrides either value with 8.
        if (paramTransaction.getChargeType() == 3)
          localPayTransaction.setFlowType(1);
        else
          localPayTransaction.setFlowType(0);
        if (paramTransaction.getProvider().equals("bankcharge"))
          localPayTransaction.setFlowType(8);
        pendingRequests.add(localPayTransaction);
        break;
      case 3:
        localPayTransaction.setFlowType(5);
        String str = paramTransaction.getCardNo();
        // A missing or blank card number skips queueing and dispatch and runs
        // ExecuteActionRunnable on the UI thread instead; smsSending stays true.
        if ((str == null) || (str.trim().length() < 1))
        {
          paramTransaction.getActivity().runOnUiThread(new ExecuteActionRunnable(paramTransaction));
          return;
        }
        if (PaymentManager.getTestMode())
          CommonUtils.showProgress(paramTransaction.getActivity(), "", Messages.getMessage((byte)6));
        pendingRequests.add(localPayTransaction);
        break;
      case 5:
        localPayTransaction.setFlowType(6);
        pendingRequests.add(localPayTransaction);
        break;
      case 6:
        localPayTransaction.setFlowType(7);
        pendingRequests.add(localPayTransaction);
        break;
      case 7:
        localPayTransaction.setFlowType(9);
        pendingRequests.add(localPayTransaction);
        break;
      case 8:
        localPayTransaction.setFlowType(11);
        pendingRequests.add(localPayTransaction);
        break;
      default:
        break;
      }
      callbackListener.onExecuted(5, paramInt1, 0, localPayTransaction);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Logger.error("error:checkPreState():");
      try
      {
        throw new PayException(ErrorCodes.CHECK_STATE_FAILED, "error:checkPreState()", localException);
      }
      catch (PayException localPayException)
      {
        localPayException.printStackTrace();
      }
    }
  }

  /**
   * Builds a PayResult from a result code and transaction and shows it; CallbackListener sends
   * event types 3 and 14 here.
   */
  public static void handleResult(int paramInt, PayTransaction paramTransaction)
  {
    Logger.debug("handlerCallback");
    // Closes any progress dialog opened by handleSendCheck or the SMS steps before the result is
    // shown.
    CommonUtils.dismissProgress();
    PayResult localPayResult = new PayResult(paramInt, paramTransaction.getTransactionId(), paramTransaction.getPropsName(), paramTransaction.getPrice()+"", paramTransaction.getProvider());
    String str = paramTransaction.getDescription();
    localPayResult.setDescription(str);
    if (paramTransaction.getProvider().equals("huawei"))
      localPayResult.setDetail("SMS");
    // Removing the entry means a second result for the same customer id falls back to the
    // transaction price. Example: a stored order price of 0 with a transaction price of 30 gives
    // "30"; a stored price of 50 gives "50".
    PayOrder localPayOrder = (PayOrder)requestMap.remove(paramTransaction.getCustomerId());
    if (localPayOrder != null)
      localPayResult.setPrice(new StringBuilder(String.valueOf(localPayOrder.getPrice() == 0 ? paramTransaction.getPrice() : localPayOrder.getPrice())).toString());
    else
      localPayResult.setPrice(paramTransaction.getPrice()+"");
    // Three codes pass the transaction's own message through. The bank-charge code builds its own
    // message and may register the close listener. Any other code uses the fixed text from
    // ErrorCodes.getMessage.
    if (paramInt == ErrorCodes.PAY_FAILED)
      localPayResult.setMessage(paramTransaction.message);
    else if (paramInt == ErrorCodes.CUSTOM_MESSAGE)
      localPayResult.setMessage(paramTransaction.message);
    else if (paramInt == ErrorCodes.CUSTOM_DETAIL)
      localPayResult.setMessage(paramTransaction.message);
    else if (paramInt == ErrorCodes.BANK_CHARGE)
    {
      paramTransaction.message = (Messages.getMessage((byte)61) + " " + "http://www.payment-portal.example/bank/");
      localPayResult.setMessage(paramTransaction.message);
      if (paramTransaction.isShowDialog())
        registerCloseListener(paramTransaction.getActivity());
    }
    else
      localPayResult.setMessage(ErrorCodes.getMessage(paramInt));
    // Only codes in PayInit.reportCodes are logged remotely. The info string is "ER", the code,
    // "|", then the transaction message, or the result detail when that message is empty. On a
    // device that is not single-SIM, the IMSI field lists both subscriber ids and the sending
    // IMSI.
    if (PayInit.reportCodes.contains(Integer.valueOf(paramInt)))
    {
      String errorInfo = "ER" + localPayResult.getCode() + "|" + (TextUtils.isEmpty(paramTransaction.message) ? localPayResult.getDetail() : paramTransaction.message);
      String imsi = PayInit.imsi;
      if (!CommonUtils.isSingleSim())
        imsi = "double sim|imsi1:" + PayInit.subscriberId + "|imsi2:" + PayInit.imsi2 +"|send_imsi:"+PayInit.imsi;
      CommonUtils.reportLog(paramTransaction.getActivity(), paramTransaction.getTransactionId(), errorInfo, imsi, 13);
    }
    Log.i("PaySdk", paramTransaction.getChargeType() + " result:code" + paramInt + ", msg:" + paramTransaction.message + " price :" + paramTransaction.getPrice());
    // Throws RuntimeException through showResult when the transaction has no activity.
    showResult(paramTransaction.getActivity(), localPayResult, paramTransaction.isShowDialog());
  }

  /**
   * Loads the saved stat and API URLs and their version time from the "LanreVan" preferences,
   * falling back to defaults. When the saved time is more than 500 away from
   * RequestHelper.currentHour() in either direction, both URLs revert to defaults and versionTime
   * becomes 0. Example: saved 1000 and current 1600 differ by 600, so the defaults are used. Any
   * exception leaves both URLs null, which disables showMessage.
   */
  public static void initConfig(Activity paramActivity)
  {
    try
    {
      paramActivity.getSharedPreferences("LanreVan", 0);
      PreferenceStore.initPreferences(paramActivity, "LanreVan");
      statUrl = PreferenceStore.loadString("LanreVan_statUrl", UrlBuilder.getStatUrl());
      apiUrl = PreferenceStore.loadString("LanreVan_apiUrl", Defaults.getApiUrl());
      versionTime = PreferenceStore.loadInt("LanreVan_verionTime", 0);
      int i = RequestHelper.currentHour();
      if (Math.abs(versionTime - i) > 500)
      {
        versionTime = 0;
        statUrl = UrlBuilder.getStatUrl();
        apiUrl = Defaults.getApiUrl();
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      statUrl = null;
      apiUrl = null;
    }
  }

  /**
   * Posts the result to the UI thread through ShowResultRunnable; with no activity it throws
   * rather than dropping the result silently.
   */
  private static void showResult(Activity paramActivity, PayResult paramPayResult, boolean paramBoolean)
  {
    if (paramActivity == null)
    {
      Logger.debug("activity null");
      throw new RuntimeException("run on ui error,activity == null");
    }
    paramActivity.runOnUiThread(new ShowResultRunnable(paramPayResult));
  }

  /**
   * Shows nothing unless initConfig loaded a stat URL of at least three characters.
   */
  public static void showMessage(Activity paramActivity, String paramString1, String paramString2)
  {
    if ((statUrl == null) || (statUrl.length() < 3))
      return;
    paramActivity.runOnUiThread(new ShowMessageRunnable(paramActivity, paramString1, paramString2));
  }

  public static void setWallet(PayAction paramPayAction)
  {
    wallet = paramPayAction;
  }

  /**
   * Stores the order only if the key is free; returns true when stored and false for a duplicate,
   * which keeps the first order in place.
   */
  public static boolean putRequest(String paramString, PayOrder paramPayOrder)
  {
    boolean bool = false;
    if (!requestMap.containsKey(paramString))
    {
      requestMap.put(paramString, paramPayOrder);
      bool = true;
    }
    return bool;
  }

  /**
   * Runs RegisterCloseListenerRunnable on the UI thread; handleResult calls it for bank-charge
   * results shown with a dialog.
   */
  private static void registerCloseListener(Activity paramActivity)
  {
    paramActivity.runOnUiThread(new RegisterCloseListenerRunnable(paramActivity));
  }

  /**
   * Shared listener that handleSendCheck, showCardDialog and CallbackListener itself use to route
   * events.
   */
  public static CallbackListener callbackListener = new CallbackListener();

  /**
   * Returns the price of the order stored under the key, or paramInt when there is none; once
   * handleResult removes the entry, paramInt is returned again.
   */
  public static int getRequestValue(String paramString, int paramInt)
  {
    if (requestMap.containsKey(paramString))
      paramInt = ((PayOrder)requestMap.get(paramString)).getPrice();
    return paramInt;
  }

  public static PayAction getWallet()
  {
    return wallet;
  }

  public static boolean isSending()
  {
    return smsSending;
  }

  /**
   * Opens the wallet app through the country's wallet scheme on the UI thread when
   * CommonUtils.isAppInstalled reports it present; otherwise opens the country's download URL in a
   * browser. Exceptions are only printed.
   */
  static void openBlueWallet(PayOrder order)
  {
    try
    {
      boolean isInstall = CommonUtils.isAppInstalled(order.getActivity(),"asia.lanrevan.client", 3018);
      if (isInstall)
      {
        try
        {
          String walletScheme = PayInit.countryInfo.walletScheme;
          Log.i("PaySdk", "------walletScheme------" + walletScheme);
          order.getActivity().runOnUiThread(new OpenWalletRunnable(walletScheme,order));
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }else{
          Log.i("PaySdk", "------未安装------" + PayInit.countryInfo.walletDownloadUrl);
          BrowserLauncher.open(order.getActivity(), PayInit.countryInfo.walletDownloadUrl);
      }
    }
    catch (Exception localException1)
    {
        localException1.printStackTrace();
    }
  }

  /**
   * Builds the card-entry dialog for an order and wires its buttons. The dialog is shown first,
   * then its window content is set to a layout resource and the views are looked up by resource
   * name. Any failure, such as a view that is not found, reports PAY_FAILED with the message
   * "showCardDialog error" through callbackListener as event type 14.
   */
  static void showCardDialog(PayOrder order)
  {
    try
    {
      order.setShowingDialog(true);
      final Activity localActivity = order.getActivity();
      AlertDialog localAlertDialog = new AlertDialog.Builder(localActivity).create();
      localAlertDialog.show();
      // The receiver is registered while the dialog is open and is handed to
      // DialogDismissListener.
      HomeKeyReceiver localHomeKeyReceiver = new HomeKeyReceiver(order.getActivity(), localAlertDialog);
      localHomeKeyReceiver.register();
      localAlertDialog.setOnDismissListener(new DialogDismissListener(localHomeKeyReceiver));
      // Each else binds to the nearest if. When getInProgress() is true, one of the two layouts
      // named landscape is used; otherwise one of the portrait pair. Each pair has a separate
      // layout for one provider code.
      if (PaymentManager.getInProgress())
        if (order.getProvider().equals("happy"))
          localAlertDialog.getWindow().setContentView(CommonUtils.getResourceId(localActivity, "layout", "bluep_by_otc_landscape_happy"));
      else
          localAlertDialog.getWindow().setContentView(CommonUtils.getResourceId(localActivity, "layout", "bluep_by_otc_landscape"));
      else if (order.getProvider().equals("happy"))
        localAlertDialog.getWindow().setContentView(CommonUtils.getResourceId(localActivity, "layout", "bluep_pay_otc_portrait_happy"));
      else
        localAlertDialog.getWindow().setContentView(CommonUtils.getResourceId(localActivity, "layout", "bluep_by_otc_portrait"));
      
      final EditText etKey = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "payEdit"));
      TextView tvNotice = (TextView)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "payTip"));
      Button btnConfirm = (Button)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "paybyYes"));
      Button btnCancel = (Button)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "paybyNo"));
      ImageView carrierImgView = (ImageView)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "tipIv"));
      TextView serialNoTip = (TextView)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "Bluep_paySerialNoTip"));
      final EditText etSerial = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "Bluep_paySerialNoEdit"));
      LinearLayout rlCardNo = (LinearLayout)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "rl_CardNo_for_unipin"));
      LinearLayout rlserialNo = (LinearLayout)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "rl_serialNo_for_unipin"));
      EditText etUnipinFristGet = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_unipin_first_input"));
      EditText etUnipinLastGet = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_unipin_last_input"));
      EditText etSerialFrist = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_Seral_first"));
      EditText etSerialSecond = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_Seral_second"));
      EditText etSerialThird = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_Seral_third"));
      EditText etSerialFourth = (EditText)localAlertDialog.getWindow().findViewById(CommonUtils.getResourceId(localActivity, "id", "et_Seral_fourth"));

      // Focus chain: the four serial fields lead in turn to the first unipin field, then to the
      // last unipin field, then to the confirm button.
      etUnipinFristGet.addTextChangedListener(new SerialInputWatcher(etUnipinFristGet, etUnipinLastGet, order.getActivity()));
      etUnipinLastGet.addTextChangedListener(new SerialInputWatcher(etUnipinLastGet, btnConfirm, order.getActivity()));
      etSerialFrist.addTextChangedListener(new SerialInputWatcher(etSerialFrist, etSerialSecond, order.getActivity()));
      etSerialSecond.addTextChangedListener(new SerialInputWatcher(etSerialSecond, etSerialThird, order.getActivity()));
      etSerialThird.addTextChangedListener(new SerialInputWatcher(etSerialThird, etSerialFourth, order.getActivity()));
      etSerialFourth.addTextChangedListener(new SerialInputWatcher(etSerialFourth, etUnipinFristGet, order.getActivity()));
      btnConfirm.setText(Messages.getMessage((byte) 0));
      btnCancel.setText(Messages.getMessage((byte) 1));
      // The logo drawable name is "bluep_logo_" plus the lowercased provider code, so each
      // provider code needs a drawable named that way.
      carrierImgView.setImageResource(CommonUtils.getResourceId(localActivity, "drawable", "bluep_logo_" + order.getProvider().toLowerCase()));
      // For these four card providers, only the key field is shown with its hint and
      // isSerialRequired is true; two of them also show a provider-specific note.
      if ((order.getProvider().equals("12call")) || order.getProvider().equals("truemoney") || order.getProvider().equals("indomog") || order.getProvider().equals("lytoCard"))
      {
        serialNoTip.setVisibility(8);
        isSerialRequired = true;
        etKey.setHint(Messages.getMessage((byte) 33));
        etSerial.setVisibility(8);
        tvNotice.setTextSize(13.0F);
        tvNotice.setSingleLine(false);
        tvNotice.setTextColor(-16777216);
        if (order.getProvider().equals("indomog"))
        {
          tvNotice.setVisibility(0);
          tvNotice.setText("Note : Kamu dapat membeli voucher MOGPLAY di Alfamart dan 7-11 (Seven Eleven)");
        }
        else if (order.getProvider().equals("lytoCard"))
        {
          tvNotice.setVisibility(0);
          tvNotice.setText("Note : Kamu dapat membeli voucher game on melalui warnet dan indomaret terdekat");
        }
      }
      else if (order.getProvider().equals("bluecoins"))
        {
          serialNoTip.setVisibility(8);
          isSerialRequired = true;
          etKey.setHint(Messages.getMessage((byte) 33));
          etSerial.setVisibility(8);
          // Guide mode 1 turns the notice into a clickable link handled by TermsClickSpan; any
          // other mode hides the notice.
          if (PayInit.countryInfo.coinsGuideMode == 1)
          {
            tvNotice.setVisibility(0);
            SpannableString termsSpannable = new SpannableString("How to get PayCoins?");
            termsSpannable.setSpan(new TermsClickSpan(order), 0, termsSpannable.length(), 33);
            tvNotice.setHighlightColor(0);
            tvNotice.setText(termsSpannable);
            tvNotice.setMovementMethod(LinkMovementMethod.getInstance());
          }
          else
          {
            tvNotice.setVisibility(8);
          }
        }
        else if (order.getProvider().equals("unipin"))
        {
          // This provider hides both plain fields and uses the split card-number and serial rows
          // instead.
          etKey.setVisibility(8);
          etSerial.setVisibility(8);
          isSerialRequired = false;
          rlCardNo.setVisibility(0);
          rlserialNo.setVisibility(0);
        }
        else if (order.getProvider().equals("happy"))
        {
          isSerialRequired = false;
          etSerial.setVisibility(0);
        }
        else
        {
          // Any other provider shows both key and serial fields with hints and the serial tip.
          isSerialRequired = false;
          etKey.setHint(Messages.getMessage((byte) 33));
          etSerial.setHint(Messages.getMessage((byte) 63));
          serialNoTip.setVisibility(0);
          etSerial.setVisibility(0);
        }      
      localAlertDialog.getWindow().clearFlags(131080);
      // Not cancelable, so the back key does not close it; the buttons and HomeKeyReceiver close
      // it.
      localAlertDialog.setCancelable(false);
      // CardConfirmListener receives every input view so it can read whichever set this provider
      // made visible.
      btnConfirm.setOnClickListener(new CardConfirmListener(order,etSerialFrist,etSerialSecond,etSerialThird,etSerialFourth,etKey,etSerial,etUnipinFristGet,etUnipinLastGet,tvNotice,carrierImgView,localActivity,localAlertDialog));
      btnCancel.setOnClickListener(new CardCancelListener(order,localAlertDialog));
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      PayTransaction failTrans = new PayTransaction(order);
      failTrans.message = "showCardDialog error";
      callbackListener.onExecuted(14, ErrorCodes.PAY_FAILED, 0, failTrans);
    }
  }

  /**
   * Routes events by paramInt1. Type 5 dispatches the next request, 2 ends an SMS send and checks
   * its result, 3 ends a send and shows the result, 14 shows a result and 0 runs handleSendCheck;
   * other types are ignored. Types 5, 2 and 3 act only while smsSending is true, so a repeated
   * finish or success event after the first is dropped. paramObject must be a PayTransaction; a
   * failed cast or any other exception clears smsSending and shows PAY_FAILED.
   */
  public static class CallbackListener
    implements ResultHandler
  {
    @Override
    public void onExecuted(int paramInt1, int paramInt2, int paramInt3, PayOrder paramObject)
    {
      try
      {
        PayTransaction localPayTransaction = (PayTransaction)paramObject;
        switch (paramInt1)
        {
        case 5:
          Logger.debug("onExecuted:SHOW_LOGIC");
          if (PaymentHandler.isSending())
            PayDispatcher.dispatchNext(PaymentHandler.callbackListener);
          break;
        case 2:
          if (PaymentHandler.isSending())
          {
            Logger.debug("onExecuted:SHOW_SMS_SEND_FINISH");
            PaymentHandler.smsSending = false;
            PayTransaction localPayTransaction2 = (PayTransaction)paramObject;
            if (paramObject.isShowDialog())
              CommonUtils.showProgress(paramObject.getActivity(), "", Messages.formatMessage((byte)10, new Object[] { Integer.valueOf(4) }));
            CommonUtils.checkSmsResult(localPayTransaction2, localPayTransaction2.getTransactionId(), localPayTransaction2.getSmsCount());
          }
          break;
        case 3:
          PayTransaction localPayTransaction1;
          if (PaymentHandler.isSending())
          {
            Logger.debug("onExecuted:SHOW_SMS_SEND_SUCCESS");
            PaymentHandler.smsSending = false;
            localPayTransaction1 = (PayTransaction)paramObject;
            PaymentHandler.handleResult(paramInt2, localPayTransaction1);
          }
          break;
        case 14:
          PaymentHandler.handleResult(paramInt2, localPayTransaction);
          break;
        case 0:
          Logger.debug("onExecuted:SHOW_SEND_CHECK_SAFE");
          // handleSendCheck queues and dispatches, which fires a type 5 event back into this
          // method.
          PaymentHandler.handleSendCheck(paramInt2, paramInt3, localPayTransaction);
          break;
        default:
          break;
        }
      }
      catch (Exception localException)
      {
        // Clearing the flag first stops later type 5, 2 and 3 events from acting on the failed
        // send.
        PaymentHandler.smsSending = false;
        localException.printStackTrace();
        PayTransaction payTransaction = new PayTransaction(paramObject);
        PaymentHandler.handleResult(ErrorCodes.PAY_FAILED, payTransaction);
      }
    }
  }

  // Closes the card dialog when the home or recent-apps key is pressed.
  static class HomeKeyReceiver extends BroadcastReceiver
  {
    /**
     * Used both to register and to unregister, so both calls go to the same context.
     */
    private Context context;
    /**
     * Dialog closed when a home or recent-apps close reason arrives.
     */
    private AlertDialog dialog;

    public HomeKeyReceiver(Context paramContext, AlertDialog paramAlertDialog)
    {
      this.context = paramContext;
      this.dialog = paramAlertDialog;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Only the "homekey" and "recentapps" reasons close the dialog and any progress; other close
      // reasons are ignored.
      if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(paramIntent.getAction()))
      {
        String str = paramIntent.getStringExtra("reason");
        if ("homekey".equals(str))
        {
          Log.i("PaySdk", "home key");
          CommonUtils.dismissProgress();
          this.dialog.dismiss();
        }
        else if ("recentapps".equals(str))
        {
          CommonUtils.dismissProgress();
          this.dialog.dismiss();
          Log.i("PaySdk", "home key long press");
        }
      }
    }

    public void register()
    {
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
      // Each register needs a matching unregister on this context, or the receiver stays
      // registered after the dialog is gone.
      this.context.registerReceiver(this, localIntentFilter);
    }

    public void unregister()
    {
      // Unregistering a receiver that is not registered throws IllegalArgumentException, so call
      // this once per register.
      this.context.unregisterReceiver(this);
    }
  }

  // Moves focus to the next view once the current input holds a full segment.
  static class SerialInputWatcher
    implements TextWatcher
  {
    /**
     * Set when the field reaches its full length during a call, and reset at the end of every
     * call.
     */
    boolean moved = false;
    EditText editText;
    /**
     * View that gets focus when this field is full; it may be a button at the end of the chain.
     */
    TextView nextView;
    Context context;

    public SerialInputWatcher(EditText editText, TextView nextView, Context context)
    {
      this.editText = editText;
      this.nextView = nextView;
      this.context = context;
    }

    @Override
    public void afterTextChanged(Editable paramEditable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int paramInt1, int paramInt2, int paramInt3)
    {
        // Focus moves only when the new text length exactly equals the field's segment length: 4
        // for the first three serial fields, 8 for the fourth, 1 for et_unipin_first_input and 15
        // for et_unipin_second_input. Example: typing the fourth character into et_Seral_first
        // moves focus to its next view.
        if(editText!=null)
	        {
	          if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id", "et_Seral_first"))&&(sequence.length()==4)&&(editText!=null))
	            this.moved = true;
	          else if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id", "et_Seral_second"))&&(sequence.length()==4)&&(editText!=null))
	            this.moved = true;
	          else if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id", "et_Seral_third"))&&(sequence.length()==4)&&(editText!=null))
	            this.moved = true;
	          else if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id", "et_Seral_fourth"))&&(sequence.length()==8)&&(editText!=null))
	            this.moved = true;
	          else if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id","et_unipin_first_input"))&&(sequence.length()==1)&&(editText!=null))
	            this.moved = true;
	          else if ((this.editText.getId() == CommonUtils.getResourceId(this.context, "id","et_unipin_second_input"))&&(sequence.length()==15)&&(editText!=null))
	            this.moved = true;
	            if(moved){
		          this.editText.clearFocus();
		          this.nextView.requestFocus();
	            }
	        }
 	        // Cleared after every change so the flag never carries over to the next edit.
 	        this.moved = false;
    }
  }
}
