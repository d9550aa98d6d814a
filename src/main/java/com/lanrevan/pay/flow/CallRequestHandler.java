/*
 * Sends a card-payment request for a transaction to the server and passes the reply to the
 * inherited onResponse. onSuccess and onFailure both take the same path through requestTwelveCall.
 * That method packs the transaction fields into a map, signs their JSON form with the init auth
 * key and posts it. A failed post is not thrown; it is reported to the stored ResultHandler as
 * event type 14 with CARD_REQUEST_FAILED.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.exception.PayException;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.callback.ApiResponse;
import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.payment.PayInit;

import java.util.HashMap;
import java.util.Map;

public class CallRequestHandler extends PaymentProcessor
{
  /**
   * Receives the failure report when building or posting the request throws.
   */
  ResultHandler listener;

  public CallRequestHandler(ResultHandler cref)
  {
    this.listener = cref;
  }

  private void requestTwelveCall(PayTransaction paramTransaction)
    throws PayException
  {
    Logger.debug("request the 12Call");
    String str = UrlBuilder.getCardUrl(paramTransaction.getProvider(), paramTransaction.getCardNo());
    Map map = new HashMap();
    map.put("transactionId", paramTransaction.getTransactionId());
    // Spaces are stripped from the card number and serial, so grouped input like "1234 5678" is
    // sent as "12345678".
    map.put("cardNo", paramTransaction.getCardNo().replace(" ", ""));
    if ((paramTransaction.getCardNo() != null) && (paramTransaction.getCardNo().length() > 3))
      map.put("serialNo", paramTransaction.getSerialNo().replace(" ", ""));
    map.put("productId", paramTransaction.getProductId());
    map.put("promotionId", paramTransaction.getPromotionId());
    map.put("propsName", paramTransaction.getPropsName());
    map.put("msisdn", paramTransaction.getMsisdn());
    map.put("version", Integer.valueOf(100038000));
    map.put("customerId", paramTransaction.getCustomerId());
    // One provider code is sent under a different provider name with an added cardType field;
    // every other provider code passes through unchanged.
    if ("happy".equals(paramTransaction.getProvider()))
    {
      map.put("cardType", "dtac");
      map.put("provider", "dtac");
    }
    else
    {
      map.put("provider", paramTransaction.getProvider());
    }
    ApiResponse response;
    try
    {
      // The JSON is encoded before "encrypt" is put, so the encrypted value covers every field
      // except itself, with the auth key appended after the JSON.
      String str2 = JsonEncoder.encode(map).toString();
      String str3 = str2 + PayInit.getAuthKey();
      map.put("encrypt", Crypto.encrypt(str3));
      response = HttpClient.post(paramTransaction.getActivity(), str, str2, map);
    }
    catch (Exception localException)
    {
      // Any exception in encoding, encrypting or posting ends here, so onResponse is never reached
      // for that transaction.
      this.listener.onExecuted(14, ErrorCodes.CARD_REQUEST_FAILED, 0, paramTransaction);
      Logger.error("the get is ERROR >>>> " + paramTransaction.getTransactionId());
      return;
    }
    if (onResponse(response, paramTransaction) == -1)
    {
    }
  }

  @Override
  public void onFailure(PayTransaction paramTransaction)
    throws PayException
  {
    requestTwelveCall(paramTransaction);
  }

  @Override
  public void onSuccess(PayTransaction paramTransaction)
    throws PayException
  {
    requestTwelveCall(paramTransaction);
  }
}
