/*
 * Handles the SMS side of a payment for one transaction and reports the outcome to the stored
 * ResultHandler as event type 14. onSuccess asks the server to handle the SMS when
 * PayDispatcher.enabled is set, and otherwise sends the payment SMS from the device; onFailure
 * always sends it from the device. The server path needs the transaction price as a key in
 * PayInit.chargeList, which also supplies the SMS destination.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.exception.PayException;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.verification.JsonEncoder;
import com.lanrevan.verification.SmsSender;
import com.lanrevan.data.ChargeParser;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.RequestHelper;

import java.util.HashMap;
import java.util.Map;

class SmsRequestHandler extends PaymentProcessor
{
  private ResultHandler listener;

  public SmsRequestHandler(ResultHandler paramResultHandler)
  {
    this.listener = paramResultHandler;
  }

  private void requestSms(PayTransaction paramTransaction)
    throws PayException
  {
    // Prices are looked up as strings, so a price of 30 needs the key "30"; a missing key ends
    // with PAY_FAILED before any request is made.
    if (!PayInit.chargeList.containsKey(paramTransaction.getPrice()+""))
    {
      paramTransaction.message = "PRICE IS ERROR!";
      this.listener.onExecuted(14, ErrorCodes.PAY_FAILED, 0, paramTransaction);
      return;
    }
    
    if ((PaymentHandler.isSending()) && (paramTransaction.isShowDialog()))
      CommonUtils.showProgress(paramTransaction.getActivity(), "", Messages.formatMessage((byte)10, new Object[] { "5" }));
    String str2 = UrlBuilder.getSmsUrl();
    String str3 = paramTransaction.getTransactionId();
    // The reference id is derived from the transaction id by the transaction's reference provider.
    // It is then signed together with the transaction id, msisdn, device id and SMS id.
    String str1 = paramTransaction.getReferenceProvider().createReferenceId(str3);
    String str4 = paramTransaction.getMsisdn();

    String str5 = PayInit.getImei();
    int i2 = paramTransaction.getSmsId();
    String str6 = ((ChargeParser)PayInit.chargeList.get(paramTransaction.getPrice()+"")).getDestination();
    String smsJsonStr = JsonEncoder.sign(str1,str3,str4,str5,String.valueOf(i2));

    Map params = new HashMap();
    params.put("referenceId",str1);
    params.put("transactionId",str3);
    params.put("msisdn",str4);
    params.put("deviceId", str5);
    params.put("smsId", i2);
    params.put("dest",str6);
    params.put("encrypt",smsJsonStr);
    // A failed post reports PAY_FAILED and returns, so the SMS count check below is skipped.
    try{
      HttpClient.post(str2,params);
    }catch(Exception e){
      this.listener.onExecuted(14, ErrorCodes.PAY_FAILED, 0, paramTransaction);
      return;
    }
        
    // The result is reported only while a send is still marked in progress. An SMS count below 1
    // reports SMS_NOT_SENT with message 17; otherwise SMS_SENT is reported.
    if(PaymentHandler.isSending())
      if(paramTransaction.getSmsCount() < 1){
        paramTransaction.message = Messages.getMessage((byte)17);
        this.listener.onExecuted(14, ErrorCodes.SMS_NOT_SENT, 0, paramTransaction);
      }else{
        this.listener.onExecuted(14, ErrorCodes.SMS_SENT, 0, paramTransaction);
      }
  }

  private void verifyPayment(PayTransaction paramTransaction)
    throws PayException
  {
    // Reports PAY_FAILED only when SmsSender returns false; when it returns true, nothing is
    // reported here.
    if (SmsSender.sendPaymentSms(paramTransaction, RequestHelper.getPlaceholder(paramTransaction.getPrice())))
      return;
    this.listener.onExecuted(14, ErrorCodes.PAY_FAILED, 0, paramTransaction);
  }

  @Override
  public void onFailure(PayTransaction paramResp)
    throws PayException
  {
    verifyPayment(paramResp);
  }

  @Override
  public void onSuccess(PayTransaction paramResp)
    throws PayException
  {
    if (PayDispatcher.enabled)
      requestSms(paramResp);
    else
      verifyPayment(paramResp);
  }
}
