package com.lanrevan.verification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanrevan.data.Defaults;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.payment.PayInit;
import com.lanrevan.pay.flow.PaymentHandler;
import com.lanrevan.storage.Logger;

import java.lang.reflect.Method;

public class SmsSender
{
  private static String deliveredAction = "SMS_DELIVERED_ACTION";
  
  public static void sendDualSimSms(Context context, String destAddr, String smsContent, int simSlot, PendingIntent sentIntent, PendingIntent deliveryIntent)
    throws Exception
  {
    Class[] paramTypes = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
    Logger.debug("---sendMsgByDualSim---defaultPhoneSoltSim---" + CommonUtils.defaultSimSlot + "---imsi---" + PayInit.imsi);
    if (Build.VERSION.SDK_INT >= 21)
    {
      Class smsManagerClass = Class.forName("android.telephony.SmsManager");
      Method getManagerMethod;
      if (Build.VERSION.SDK_INT == 21) {
        getManagerMethod = smsManagerClass.getMethod("getSmsManagerForSubscriber",
                long.class);
      } else {
        getManagerMethod = smsManagerClass.getMethod("getSmsManagerForSubscriptionId",
                int.class);
      }
      SmsManager smsManager = (SmsManager) getManagerMethod.invoke(smsManagerClass, CommonUtils.getSubscriptionId(context, CommonUtils.defaultSimSlot));
      Method sendMethod = smsManagerClass.getDeclaredMethod("sendTextMessage", paramTypes);
      sendMethod.invoke(smsManager, new Object[] { destAddr, null, smsContent, sentIntent, deliveryIntent });
    }
    else
    {
      Class[] paramTypesWithSlot = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class };
      switch (simSlot)
      {
        case 0:
          Class mtkSmsManagerClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
          Method getDefaultMethod = mtkSmsManagerClass.getMethod("getDefault");
          getDefaultMethod.setAccessible(true);
          Object mtkSmsManager = getDefaultMethod.invoke(mtkSmsManagerClass);
          mtkSmsManagerClass.getMethod("sendTextMessage", paramTypesWithSlot).invoke(mtkSmsManager, destAddr, null, smsContent, sentIntent, deliveryIntent, CommonUtils.defaultSimSlot);
          break;
        case 1:
          SmsManager methodSMSMgnr = SmsManager.getDefault();
          Method dymMethod = methodSMSMgnr.getClass().getDeclaredMethod("sendTextMessage", paramTypesWithSlot);
          dymMethod.invoke(methodSMSMgnr, new Object[]{destAddr, null, smsContent, sentIntent, deliveryIntent, Integer.valueOf(CommonUtils.defaultSimSlot)});
          break;
        case 2:
          Class dualSmsMgr = Class.forName("android.telephony.SmsManager");
          Method mtdGetSubscriber = dualSmsMgr.getDeclaredMethod("getSmsManagerForSubscriber", new Class[] { Long.TYPE });
          mtdGetSubscriber.setAccessible(true);
          Object params[] = new Object[] {Long.valueOf(CommonUtils.defaultSimSlot)};
          Object subscriberManager = mtdGetSubscriber.invoke(dualSmsMgr, params);
          Method dualSmsFn = subscriberManager.getClass().getDeclaredMethod("sendTextMessage", paramTypes);
          Object[] dualParams = new Object[] { destAddr, null, smsContent, sentIntent, deliveryIntent };
          dualSmsFn.invoke(subscriberManager, dualParams);
          break;
        case 3:
          Class mSimSmsmgr = Class.forName("android.telephony.MSimSmsManager");
          Object mSim = mSimSmsmgr.getMethod("getDefault").invoke(mSimSmsmgr);
          Method mSmsFn = mSimSmsmgr.getDeclaredMethod("sendTextMessage", paramTypesWithSlot);
          Object[] mSimParams = new Object[] { destAddr, null, smsContent, sentIntent, deliveryIntent, Integer.valueOf(CommonUtils.defaultSimSlot) };
          mSmsFn.invoke(mSim, mSimParams);
          break;
        default:
          break;
      }
    }
  }
  
  private static boolean sendSmsAndReport(Context context, PayTransaction paymentInfo, String destAddr, String content, PendingIntent sentIntent, PendingIntent deliveryIntent) throws PayException {
    try
    {
      Logger.debug("content:" + content + " length:" + content.length());

      if (!CommonUtils.isSingleSim())
      {
        try
        {
          sendDualSimSms(context, destAddr, content, Defaults.dualSimMode, sentIntent, deliveryIntent);
        }
        catch (Exception e) {
          Logger.debug("sigle sim send,dest:" + destAddr + " content:" + content);
          SmsManager.getDefault().sendTextMessage(destAddr, null, content, sentIntent, deliveryIntent);
        }
      }
      else
      {
        Logger.debug("sigle sim send,dest:" + destAddr + " content:" + content);
        SmsManager.getDefault().sendTextMessage(destAddr, null, content, sentIntent, deliveryIntent);
      }
      Logger.debug("send sms finish");
      if ((paymentInfo != null)) {
        String logextData = "Phone Model:" + PayInit.model;
        String isDualSimStr = "";
        String imsi = PayInit.imsi;
        if (CommonUtils.isSingleSim()) {
          isDualSimStr = "single sim" + "|imsi:" + PayInit.imsi;
        } else {
          isDualSimStr = "double sim" + "|imsi1:" + PayInit.subscriberId + "|imsi2:" + PayInit.imsi2 + "|send_imsi:" + PayInit.imsi;
        }
        CommonUtils.reportLog(paymentInfo.getActivity(), paymentInfo.getTransactionId() + "|" + PayInit.telco + "|" + content + "|" + destAddr, logextData, isDualSimStr, 10);
        PaymentHandler.callbackListener.onExecuted(2, 0, 0, paymentInfo);
      }
      return true;
    }
    catch (SecurityException securityException) {
      throw new PayException(ErrorCodes.FAILED, "please granted send sms permission then try again.");
    }
    catch (Exception exception) {
      throw new PayException(ErrorCodes.FAILED, exception.getMessage());
    }
  }
  
  public static boolean sendSms(Context context, String destAddr, String content) {
    boolean result;
    try {
      sendSmsAndReport(context, null, destAddr, content, null, null);
      result = true;
    } catch (PayException exception) {
      Logger.error(exception.getMessage());
      result = false;
    }
    return result;
  }
  
  public static boolean sendPaymentSms(PayTransaction paymentInfo, String preStr) throws PayException {
    paymentInfo.desc = new String(preStr);
    Logger.debug("preStr:" + preStr);
    boolean result;
    if (paymentInfo.getPayType() == 8) {
      Logger.debug("PayByBank");
      String postStr = paymentInfo.getContent();
      String regex = new String();
      if (PayInit.countryCode == 86) {
        regex = String.valueOf(paymentInfo.getProductId()) + "_";
      }
      result = sendPrefixedSms(paymentInfo, PayInit.promoInfo.shortCode, preStr, regex, postStr);
    } else {
      result = sendRegularSms(paymentInfo, preStr);
    }
    return result;
  }
  
  @SuppressLint("NewApi")
  private static boolean sendPrefixedSms(PayTransaction paymentInfo, String telcoCode, String preStr, String postStr, String postfix) throws PayException
  {
    Activity activity = paymentInfo.getActivity();
    PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SENT_SMS_ACTION"), 0);
    PendingIntent deliveredIntent = PendingIntent.getBroadcast(activity, 0, new Intent(deliveredAction), 0);
    Logger.debug("preStr:" + preStr + "  smsPre:" + postStr + "   content:" + postfix);
    sendSmsAndReport(activity, paymentInfo, telcoCode, preStr + postStr + postfix, sentIntent, deliveredIntent);
    return true;
  }
  
  public static boolean sendRegularSms(PayTransaction paymentInfo, String preStr) throws PayException
  {
    return sendPrefixedSms(paymentInfo, paymentInfo.getDestination(), preStr, paymentInfo.getSmsPrefix(), paymentInfo.getContent());
  }
}
