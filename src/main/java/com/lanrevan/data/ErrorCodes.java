package com.lanrevan.data;

/**
 * Result codes handed to PayAction. 200 and 201 mean paid or charged, 603 a cancel by the user;
 * the server may also send codes of its own, which are passed on as they are.
 */
public class ErrorCodes {
	public static final int SUCCESS = 200;
	public static final int SMS_SENT = 201;
	public static final int LAUNCHED = 202;
	public static final int BANK_CHARGE = 203;
	public static final int CUSTOM_MESSAGE = 204;
	public static final int CUSTOM_DETAIL = 205;
	public static final int SYSTEM_ERROR = 600;
	public static final int FAILED = 601;
	public static final int INVALID_PARAM = 602;
	public static final int CANCELLED = 603;
	public static final int NO_CHANNEL = 604;
	public static final int NETWORK_ERROR = 605;
	public static final int INTERNAL_ERROR = 606;
	public static final int PAY_FAILED = 607;
	public static final int SEND_FAILED = 608;
	public static final int SMS_NOT_SENT = 609;
	public static final int CARD_REQUEST_FAILED = 610;
	public static final int CHECK_STATE_FAILED = 611;
	public static final int OTHER_ERROR = 612;

	public static String getMessage(int code) {
		switch (code) {
		case SUCCESS:
			return "The payment was accepted.";
		case SMS_SENT:
			return "The payment SMS was sent; the operator charges the amount.";
		case LAUNCHED:
			return "The payment app or page was opened to finish the payment.";
		case BANK_CHARGE:
			return "Finish the payment on the bank's page.";
		case CUSTOM_MESSAGE:
		case CUSTOM_DETAIL:
			return "See the message of the payment server.";
		case SYSTEM_ERROR:
			return "The payment could not be started.";
		case FAILED:
			return "The payment failed.";
		case INVALID_PARAM:
			return "A payment parameter is not valid.";
		case CANCELLED:
			return "The payment was cancelled by the user.";
		case NO_CHANNEL:
			return "No payment channel is available: the SDK is not initialised or there is no SIM card.";
		case NETWORK_ERROR:
			return "The payment server could not be reached.";
		case INTERNAL_ERROR:
			return "The payment could not be processed.";
		case PAY_FAILED:
			return "The payment failed.";
		case SEND_FAILED:
			return "The payment SMS could not be sent.";
		case SMS_NOT_SENT:
			return "The payment server did not send the payment SMS.";
		case CARD_REQUEST_FAILED:
			return "The card payment request could not be sent.";
		case CHECK_STATE_FAILED:
			return "The payment could not be prepared.";
		case OTHER_ERROR:
			return "The payment SMS of an unknown channel could not be sent.";
		default:
			return "Payment result code " + code + ".";
		}
	}
}
