/*
 * Starts payments for the host app. Each public pay method reports device info, validates its
 * arguments, applies channel-specific rules and then either submits an order through doPay or, in
 * most of them, opens PayListDialog. The list opens when the price gives no positive amount and
 * the call is cancelable. doPay builds a PayOrder, maps the publisher string to a numeric channel
 * type and registers the order with PaymentHandler. It then either asks for confirmation or hands
 * the transaction straight to PaymentHandler's callback listener. A PayException ends in
 * CommonUtils.recordFailure instead of reaching the caller. A lazily created instance holds the
 * pay type stamped on every order.
 */
package com.lanrevan.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevan.exception.PayException;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayOrder;
import com.lanrevan.data.PayParams;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.pay.flow.PaymentHandler;

public class PaymentManager {
	public static PaymentManager instance;
	private static boolean testMode = false;
	private static boolean inProgress = false;
	public final String logTag = "LanreVan";
	public final int TYPE_FIRST = 0;
	public final int TYPE_SECOND = 1;
	public final int TYPE_THIRD = 2;
	/**
	 * Defaults to 6, and setPayType changes it from PayButtonListener and payBySms; because doPay
	 * reads it for each order, a value set by one payment carries over to the next.
	 */
	private byte payType = 6;

	private PaymentManager() {
	}

	/**
	 * A plain integer string is used as is, e.g. "50000" gives 50000; anything that fails to parse
	 * goes through PayOrder.computeAmount with the currency.
	 */
	private int parseAmount(String currency, String pre) {
		int amount = 0;
		try {
			amount = Integer.parseInt(pre);
		} catch (Exception e) {
			amount = PayOrder.computeAmount(currency, pre);
		}
		return amount;
	}

	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	/**
	 * Posts PayListDialog to the UI thread and returns at once. refFileName serves both as the ref
	 * file to list and as the publisher later given to doPay. Callers fill customId with their
	 * transaction id and transactionId with the currency.
	 */
	private void showPayList(final Activity activity, final PayAction callback, final String customId,
			final String transactionId, final int smsId, final String propsName, final String refFileName,
			final String scheme, final boolean cancelable, final int payType) {
	
		activity.runOnUiThread(new PayListDialog(
				this, activity, refFileName, payType, 
				customId, transactionId, propsName, 
				smsId, scheme, cancelable, callback));
		
	}

	/**
	 * A null activity or callback throws RuntimeException, which the public methods' PayException
	 * catches don't handle. The callback is registered with PaymentHandler before the other
	 * checks, so it stays set even if a later check fails. smsId must be 0 to 99 inclusive.
	 * transactionId and scheme are dereferenced, so they must be non-null. Limits are inclusive,
	 * e.g. a 32-character transactionId passes and 33 fails. customId, msisdn, cardNo and serialNo
	 * are only checked when non-empty.
	 */
	private void validatePayParams(Activity activity, PayAction callback, String customId, String transactionId,
			String propsName, String cardNo, String serialNo, int smsId, String scheme, String msisdn) throws PayException {
		if (activity == null)
			throw new RuntimeException("activity can not be null");
		if (callback == null)
			throw new RuntimeException("callback can not be null");
		PaymentHandler.setWallet(callback);
		if ((smsId < 0) || (smsId > 99)) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "smsID should just between 100 and 0");
		}
		if (TextUtils.isEmpty(propsName)) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "propsName is null");
		}
		if (transactionId.length() > 32) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "transactionId length more than 32");
		}
		if (!TextUtils.isEmpty(customId) && customId.length() > 50) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "customId length more than 50");
		}
		if (scheme.length() > 200) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "scheme length more than 200");
		}

		if (propsName.length() > 50) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "propsName length more than 50");
		}
		if (!TextUtils.isEmpty(msisdn) && msisdn.length() > 15) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "msisdn length more than 15");
		}
		if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 25) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "cardNo length must be less  than 25");
		}
		if (!TextUtils.isEmpty(serialNo) && serialNo.length() > 20) {
			throw new PayException(ErrorCodes.INVALID_PARAM, "SerialNo length must be less than 20");
		}
	}

	/**
	 * Sends, with log type 15, the phone model and either the single IMSI or both SIM identifiers
	 * plus the one used for sending.
	 */
	private void reportDeviceInfo(Activity activity, String transactionId) {
		String imsi = PayInit.imsi;
		String sendInfo;
		if (!CommonUtils.isSingleSim()) {
			sendInfo = "double sim|imsi1:" + PayInit.subscriberId + "|imsi2:" + PayInit.imsi2 + "|send_imsi:"
					+ PayInit.imsi;
		} else {
			sendInfo = "single sim|imsi:" + PayInit.imsi;
		}
		String mobileInfo = "Phone Model:" + PayInit.model;
		CommonUtils.reportLog(activity, transactionId, mobileInfo, sendInfo, 15);
	}

	/**
	 * Any exception inside, including a NullPointerException from a null publisher, is printed and
	 * rethrown as a SYSTEM_ERROR PayException. A rejected registration is recorded as a failure
	 * and returns normally. smsId, scheme (line/vnbank only), card data (card path only), channel,
	 * the manager's payType, currency and amount are all copied onto the order before it is
	 * registered under customId.
	 */
	final void doPay(Activity activity, String transactionId, String customId, String currency, String propsName,
			String cardNo, String serialCode, int amount, int smsId, String publisher, String scheme, String msisdn,
			boolean cancelable, PayAction callback) throws PayException {
		try {
			Logger.info("pay");
			PaymentHandler.setWallet(callback);
			
			PayParams tariff = new PayParams(PayInit.operatorId, PayInit.getProductId(), 2, amount, PayInit
					.getPromotionId());
			
			PayOrder request = new PayOrder(activity, transactionId, PayInit.getProductId(), PayInit.getPromotionId(),
					customId, msisdn, propsName, tariff, cancelable, PayInit.operatorId);
			request.setSmsId(smsId);
			
			//check payment channel type 
			int Type = 0;
			int extraCode = 0;
			// Channel type from publisher, e.g. "dcb_xl" gives 5, "vnbank" gives 6 with the scheme
			// attached, "otc" gives 7. Matching is exact and case-sensitive.
			if(publisher.equals("SMS") || publisher.equals("bankcharge")){
				Type = 0;
			}else if(isDcbChannel(publisher) || publisher.equals("telenor")){
				Type = 5;
			}else if(publisher.equals("line") || publisher.equals("vnbank")){
				Type = 6;
				request.setScheme(scheme);
			}else if(publisher.equals("atm") || publisher.equals("otc")){
				Type = 7;
			}else if(publisher.equals("huawei")){
				Type = 8;
			}else{
				// Any publisher not named above takes the card path. extraCode 1 makes it skip the
				// confirmation dialog below.
				Type = 3;
				request.setCardNo(cardNo);
				request.setSerialNo(serialCode);
				extraCode = 1;
			}
			request.setChannel(publisher);
			request.setPayType(payType);
			request.setCurrency(currency);
			request.setAmount(amount);
			
			// A rejected order is recorded under channel "SMS" whatever the publisher was.
			if (PaymentHandler.putRequest(customId, request)) {
				Logger.info("begin to deal billing");
				PayTransaction transaction = new PayTransaction(request);
				
				// Confirmation is asked only when PaymentHandler is initialized and the channel
				// isn't a card one. The confirm choice goes to ConfirmClickListener and the cancel
				// choice to PayCancelListener.
				if (PaymentHandler.isInitialized && extraCode == 0) {
					String tips = Messages.getMessage((byte) 47);
					CommonUtils.showConfirm(transaction.getActivity(), "TIPS", tips, 
							new ConfirmClickListener(transaction, Type, extraCode),
							new PayCancelListener(this, transaction));
				} else {
					PaymentHandler.callbackListener.onExecuted(0, Type, extraCode, transaction);
				}	
			}else {
				CommonUtils.recordFailure(activity, customId, new StringBuilder(String.valueOf(amount)).toString(), ErrorCodes.SYSTEM_ERROR, "SMS",
						"order insert into order list error");
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the try block threw, because its normal path returns.
		throw new PayException(ErrorCodes.SYSTEM_ERROR, "ERROR:do pay get an error.");
	}

	/**
	 * Only stored here and read back by getInProgress; no payment method in this class checks it.
	 */
	public static void setInProgress(boolean inProgress) {
		PaymentManager.inProgress = inProgress;
	}

	
	/**
	 * A positive click reports code 0 with the channel type; a negative click only closes the
	 * dialog without a callback. extraCode is stored, but 0 is sent; doPay builds this listener
	 * only when extraCode is 0.
	 */
	class ConfirmClickListener implements DialogInterface.OnClickListener{
		int channelCode;
		int extraCode;
		PayOrder transaction;
		
		public ConfirmClickListener(PayOrder transaction,int channelCode, int extraCode) {
			this.transaction = transaction;
			this.channelCode = channelCode;
			this.extraCode = extraCode;
		}
		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				PaymentHandler.callbackListener.onExecuted(0, channelCode, 0, transaction);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
		
	}
	
	/**
	 * Exact matches on four dcb names; channel must be non-null.
	 */
	private static boolean isDcbChannel(String channel) {
		if ((channel.equals("dcb")) || (channel.equals("dcb_indosat")) || (channel.equals("dcb_smartfren")) || (channel.equals("dcb_xl")))
			return true;
		return false;
	}

	/**
	 * Used when the tariff info selects channel type 1. An amount below 1 opens the list with
	 * channel "SMS" and pay type 6 if cancelable, or throws otherwise. A positive amount fixes pay
	 * type 6 and passes "000000SMS" as doPay's transactionId.
	 */
	private void payBySms(Activity activity, String customId, String currency, String price, int smsId, String propsName, boolean cancelable,
			PayAction callback) throws PayException {
		int amount = PayOrder.computeAmount(currency, price);
		if (amount < 1) {
			if (!cancelable) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR, "price error:" + price);
			}
			String channel = "SMS";
			String ti = "";

			showPayList(activity, callback, customId, currency, smsId, propsName, channel, ti, cancelable, 6);
		} else {
			String tradeTransactionId = "000000SMS";
			setPayType((byte) 6);
			doPay(activity, tradeTransactionId, customId, currency, propsName, "", "", amount, smsId, "SMS", "", PayInit.getExtraData(), cancelable, callback);
		}
	}

	/**
	 * Stored only; read back by getTestMode and not used by the payment paths here.
	 */
	public static void setTestMode(boolean testMode) {
		PaymentManager.testMode = testMode;
	}

	public static boolean getInProgress() {
		return inProgress;
	}

	/**
	 * Unlike isDcbChannel, plain "dcb" isn't included here while "SMS" and "telenor" are;
	 * PayButtonListener uses this to decide whether to recompute the price.
	 */
	boolean isSmsChannel(String channel) {
		if ((channel.equals("SMS")) || (channel.equals("dcb_indosat")) || (channel.equals("dcb_smartfren"))
				|| (channel.equals("telenor")) || (channel.equals("dcb_xl")))
			return true;
		return false;
	}

	public static boolean getTestMode() {
		return testMode;
	}

	/**
	 * Returns true or throws; a null or empty charge list gives NO_CHANNEL.
	 */
	private boolean checkChannelList() throws PayException {
		if ((PayInit.chargeList == null) || (PayInit.chargeList.size() < 1)) {
			throw new PayException(ErrorCodes.NO_CHANNEL, ErrorCodes.getMessage(ErrorCodes.NO_CHANNEL));
		}
		return true;
	}

	public void setPayType(byte payType) {
		this.payType = payType;
	}

	public void reportOrder(Activity activity, PayAction callback, String customId, String transactionId, int smsId) {
		CommonUtils.sendOrder(activity, callback, customId, transactionId, smsId);
	}

	/**
	 * Validates with an empty customId, then requires a non-empty charge list and checks currency
	 * against the SIM country. For example, "IDR" with country code 66 fails, and country code 86
	 * accepts only THB, IDR, VND and TRF. Tariff channel type 1 goes to payBySms. Types 2, 3, 4, 6
	 * and 7 set the publisher; any other type, or no tariff info, leaves it null. Failures are
	 * recorded under channel "SMS".
	 */
	public void payByCurrency(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, boolean cancelable, PayAction callback) {
		try {
			reportDeviceInfo(activity, transactionId);

			validatePayParams(activity, callback, "", transactionId, propsName, "", "", smsId, "", PayInit.getExtraData());
			checkChannelList();
			if ((currency.equals("THB")) && 
					(PayInit.countryCode != 66)
					&& (PayInit.countryCode != 86)) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR,
						"SIM error:currency is 'THB',SIM must be China or Thailand.");
			}
			if ((currency.equals("IDR")) 
					&& (PayInit.countryCode != 62)
					&& (PayInit.countryCode != 86)) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR,
						"SIM error:currency is 'IDR',SIM must be China or Indonesia.");
			}
			if ((currency.equals("VND")) 
					&& (PayInit.countryCode != 84)
					&& (PayInit.countryCode != 86)) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR,
						"SIM error:currency is 'VND',SIM must be China or Vietnam.");
			}
			if ((PayInit.countryCode == 86) 
					&& (!currency.equals("THB"))
					&& (!currency.equals("IDR")) 
					&& (!currency.equals("VND"))
					&& (!currency.equals("TRF"))) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR, "Currency error:currency " + currency
						+ " is not support in China.");
			}
			Logger.info("begin to deal order:" + transactionId);
			String publisher = null;
			
			if (PayInit.tariffInfo != null) {
				switch (PayInit.tariffInfo.channelType) {
				case 1: 
					Logger.info("begin trade use original channel");
					payBySms(activity, transactionId, currency, price, smsId, propsName, cancelable, callback);
					return;
				case 2: 
					publisher = "dcb";
					break;
				case 3: 
					publisher = "dcb_indosat";
					break;
				case 4: 
				case 6: 
				case 7:
					publisher = "huawei";
					break;
				default:
					break;
				}
			}
			Logger.info("publisher:" + publisher);

			// An amount below 1 opens the list with smsId 0 and pay type 6 when cancelable;
			// otherwise the error is logged and thrown.
			int amount = PayOrder.computeAmount(currency, price);

			if (amount < 1) {
				if (!cancelable) {
					Logger.error(Messages.format(Messages.getMessage((byte) 30),
							new Object[] { "price=" + price + " error!" }));
					throw new PayException(
							ErrorCodes.SYSTEM_ERROR, 
							Messages.format(Messages.getMessage((byte) 30), 
							new Object[] { "price=" + price + " error!" }));
				}
				String ti = "";

				showPayList(activity, callback, transactionId, currency, 0, propsName, publisher, ti, cancelable, 6);
				return;
			}
			// The caller's transactionId fills doPay's customId slot, and doPay's transactionId is
			// empty.
			doPay(activity, "", transactionId, currency == null ? "" : currency, propsName == null ? "" : propsName,
					"", "", amount, smsId, publisher, "", PayInit.getExtraData(), cancelable, callback);
		} catch (PayException e) {
			e.printStackTrace();
			CommonUtils.recordFailure(activity, transactionId, price, e.getCode(), "SMS", e.getMessage());
		}
	}

	/**
	 * Missing promo info allows offline payment; only promo info with offline disabled blocks it.
	 * validatePayParams here receives transactionId in its customId slot and customId in its
	 * transactionId slot. ti is passed to doPay as the msisdn. The order is always cancelable and
	 * uses smsId 0.
	 */
	public void payOffline(Activity activity, String customId, String transactionId, String currency, String price,
			String propsName, String payChannel, String ti, boolean cancelable, PayAction callback) {
		try {
			reportDeviceInfo(activity, customId);
			validatePayParams(activity, callback, transactionId, customId, propsName, "", "", 0, "", PayInit.getExtraData());
			if ((PayInit.promoInfo != null) && (!PayInit.promoInfo.offlineEnabled)) {
				Logger.error("offline channel does  not support");
				throw new PayException(ErrorCodes.SYSTEM_ERROR, "offline channel does  not support");
			}
			int amount = 0;
			// The inner below-10000 PayException is caught by the catch below and rethrown with
			// the combined message, e.g. "9999" ends as "...price error:9999".
			try {
				amount = Integer.parseInt(price);
				if (amount < 10000) {
					throw new PayException(ErrorCodes.SYSTEM_ERROR, "price must more than 10000");
				}
			} catch (Exception e) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR, "parse to int error or price less than 10000.price error:" + price);
			}
			doPay(activity, transactionId, customId, currency, propsName, null, null, amount, 0, payChannel, "", ti, true, callback);
		} catch (PayException e) {
			e.printStackTrace();
			CommonUtils.recordFailure(activity, customId, price, e.getCode(), payChannel, e.getMessage());
		}
	}

	public void payBankCharge(Activity activity, String transactionId, String currency, String price,
			String propsName, boolean cancelable, PayAction callback) {
		try {
			Log.i("LanreVan", "tid:" + transactionId + "  currency:" + currency + "  price:" + price);
			reportDeviceInfo(activity, transactionId);
			validatePayParams(activity, callback, "", transactionId, propsName, "", "", 0, "", PayInit.getExtraData());
			// Without a usable IMSI the call fails with NO_CHANNEL; bank charge also needs promo
			// info present with bank charge enabled.
			if ((TextUtils.isEmpty(PayInit.imsi)) || (PayInit.imsi.equals("0000000000"))) {
				throw new PayException(ErrorCodes.NO_CHANNEL, ErrorCodes.getMessage(ErrorCodes.NO_CHANNEL));
			}
			if ((PayInit.promoInfo == null) || (!PayInit.promoInfo.bankChargeEnabled)) {
				throw new PayException(ErrorCodes.SYSTEM_ERROR, "Bank charge not support");
			}

			int amount = 0;
			amount = parseAmount(currency, price);
			// An amount of 0 or less shows the list with channel "bankcharge" and pay type 5 when
			// cancelable; otherwise it throws.
			if (amount <= 0) {
				if (!cancelable) {
					throw new PayException(ErrorCodes.SYSTEM_ERROR, "price error:" + price);
				}
				showPayList(activity, callback, transactionId, currency, 0, propsName, "bankcharge", "", cancelable, 5);
			} else {
				doPay(activity, "", transactionId, currency == null ? "" : currency, 
						propsName == null ? "" : propsName, "", "", amount, 0, "bankcharge", "", 
						PayInit.getExtraData(), cancelable, callback);
			}
		} catch (PayException e) {
			e.printStackTrace();
			CommonUtils.recordFailure(activity, transactionId, price, e.getCode(), "bankcharge", e.getMessage());
		}
	}

	/**
	 * Returns true even when a failure was recorded. The order uses currency "TRF", amount 0 and
	 * smsId 0 and is never cancelable. customId fills doPay's transactionId slot, with null turned
	 * into "".
	 */
	public boolean payByTransfer(Activity activity, String customId, String transactionId, String propsName,
			String payChannel, String cardNo, String serialNo, PayAction callback) {
		try {
			reportDeviceInfo(activity, transactionId);
			validatePayParams(activity, callback, customId, transactionId, propsName, cardNo, serialNo, 0, "", PayInit.getExtraData());
			doPay(activity, customId == null ? "" : customId, transactionId, "TRF", propsName == null ? "" : propsName, cardNo == null ? ""
					: cardNo, serialNo == null ? "" : serialNo, 0, 0, payChannel, "", PayInit.getExtraData(), false, callback);
		} catch (PayException e) {
			CommonUtils.recordFailure(activity, transactionId, "0", e.getCode(), payChannel, e.getMessage());
		}
		return true;
	}

	/**
	 * For "vnbank" the price must also be an integer of at least 10000 and bank charge must be
	 * enabled. A non-positive amount opens the list with the manager's current pay type. A
	 * positive one is submitted with currency "THB" whatever currency was passed. Failures are
	 * always recorded as SYSTEM_ERROR, not with the exception's own code.
	 */
	public void payVnBank(Activity activity, String customId, String transactionId, String currency, String price,
			String propsName, String payChannel, String scheme, boolean cancelable, PayAction callback) {
		try {
			reportDeviceInfo(activity, transactionId);
			validatePayParams(activity, callback, customId, transactionId, propsName, "", "", 0, scheme, PayInit.getExtraData());
			if ("vnbank".equals(payChannel)) {
				if ((PayInit.promoInfo == null) || (!PayInit.promoInfo.bankChargeEnabled)) {
					throw new PayException(ErrorCodes.SYSTEM_ERROR, "Bank charge not support");
				}
				try {
					int tmp = Integer.parseInt(price);
					if (tmp < 10000) {
						throw new PayException(ErrorCodes.SYSTEM_ERROR, "price must more than 10000");
					}
				} catch (Exception e) {
					throw new PayException(ErrorCodes.SYSTEM_ERROR, 
							"parse to int error or price less than 10000.price error:" + price);
				}
			}
			int amount = parseAmount(currency, price);
			if (amount <= 0) {
				if (!cancelable) {
					throw new PayException(ErrorCodes.SYSTEM_ERROR, "price error;" + price);
				}
				showPayList(activity, callback, transactionId, currency, 0, propsName, payChannel, scheme, cancelable, payType);
			} else {
				doPay(activity, customId, transactionId, "THB", propsName, null, null, amount, 0, payChannel, scheme,
						PayInit.getExtraData(), cancelable, callback);
			}
		} catch (PayException e) {
			e.printStackTrace();
			CommonUtils.recordFailure(activity, transactionId, price, ErrorCodes.SYSTEM_ERROR, payChannel, e.getMessage());
		}
	}
}
