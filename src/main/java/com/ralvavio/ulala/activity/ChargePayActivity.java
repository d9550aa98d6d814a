/*
 * Runs a checkout screen for one payment method passed in the launching intent. It lists that
 * method's price tiers, lets the user pick one, and pays either through in-app billing or by
 * creating a server order and handing it to a payment manager. In onCreate the billing helper
 * starts setup. Success marks billing available, registers a purchases-updated receiver and
 * queries owned purchases, which are consumed and then verified with the server. For the
 * GOOGLEPLAY method a background thread fetches store SKU details, and a main-looper handler
 * copies the store prices into the tiers. Other methods get an order number from the server, then
 * dispatch by method name to a payment call whose outcome is shown in a dialog.
 */
package com.ralvavio.ulala.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.adapter.PriceAdapter;
import com.ralvavio.ulala.common.BluePrice;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.Order;
import com.ralvavio.ulala.common.PayStatus;
import com.ralvavio.ulala.common.PayWay;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.registry.BillingHelper;
import com.ralvavio.ulala.registry.BillingHelper.ConsumeListener;
import com.ralvavio.ulala.registry.BillingHelper.PayResultListener;
import com.ralvavio.ulala.registry.BillingHelper.PurchaseFinishedListener;
import com.ralvavio.ulala.registry.BillingHelper.QueryListener;
import com.ralvavio.ulala.registry.BillingHelper.SetupListener;
import com.ralvavio.ulala.registry.ErrorDetail;
import com.ralvavio.ulala.registry.GooglePurchase;
import com.ralvavio.ulala.registry.ItemRegistry;
import com.ralvavio.ulala.registry.NetworkException;
import com.ralvavio.ulala.registry.NetworkReceiver;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.model.IabSku;
import com.lanrevan.callback.PayCallback;
import com.lanrevan.payment.PayAction;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.PayResult;
import com.lanrevan.payment.PaymentManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChargePayActivity extends BaseActivity implements NetworkReceiver.ChangeListener
{
	/**
	 * Set true only by BillingSetupListener after a successful setup. querySkus and
	 * startGooglePurchase read it before touching billingClient.
	 */
	private boolean		iabAvailable		= false;
	/**
	 * Created in takePhoto and reset to null by the setup listener when registering or querying
	 * throws. The billing listeners below then ignore their callbacks, because each checks this
	 * field first.
	 */
	private BillingHelper	billingClient			= null;
	/**
	 * Registered only after a successful billing setup. onDestroy unregisters it only when it is
	 * non-null.
	 */
	private NetworkReceiver		purchaseReceiver	= null;

	private PaymentManager payManager;

	private List<BluePrice> prices = new ArrayList<BluePrice>();

	private PayWay payWay;
	private TextView priceText;
	/**
	 * Written only by itemClickListener, so it stays null for category 4 methods. The pay helpers
	 * read its amount and IAB id.
	 */
	private BluePrice selectedPrice;
	private PriceAdapter skuAdapter;

	/**
	 * Keeps a single selection: every adapter item is cleared before the clicked one is flagged,
	 * then the list is redrawn. The price label is "diamonds/price", and non-store methods add the
	 * currency; for example 100 diamonds at price 30 with currency THB gives "100/30THB".
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Category 4 lists are display-only, so clicks change neither the selection nor the
			// label.
			if(payWay.getCategory() != 4)
			{
				int count = skuAdapter.getCount();

				for(int i = 0; i < count; i++)
				{
					BluePrice p1 = (BluePrice) skuAdapter.getItem(i);
					p1.setSelected(false);
				}

				BluePrice p = (BluePrice) skuAdapter.getItem(position);
				p.setSelected(true);
				selectedPrice = p;

				skuAdapter.notifyDataSetChanged();

				if(payWay.getName().equals("GOOGLEPLAY"))
				{
					priceText.setText(selectedPrice.getDiamonds() + "/" + selectedPrice.getPrice());
				}
				else
				{
					priceText.setText(selectedPrice.getDiamonds() + "/" + selectedPrice.getPrice() + payWay.getCurrency());
				}
			}
		}
	};

	/**
	 * Receives the owned-purchase query started after setup or on a purchases-updated change. On
	 * success every returned purchase goes to consumePurchases; a failed query is dropped without
	 * a message.
	 */
	private QueryListener queryListener = new QueryListener()
	{
		@Override
		public void onQueryFinished(ErrorDetail result, ItemRegistry registry)
		{
			if( billingClient != null )
			{
				if (! result.isFailure())
				{
					List<GooglePurchase> purchases = registry.getItems();
					consumePurchases( purchases );
				}
			}
		}
	};

	/**
	 * Used as the consume callback from payResultListener, so verification runs only after the
	 * purchase has been consumed. A failed consume shows the helper's message and is tracked.
	 */
	private PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener()
	{
		@Override
		public void onPurchaseFinished(GooglePurchase purchase, ErrorDetail result)
		{
			if( billingClient != null )
			{
				if( result.isSuccess())
				{
					verifyGooglePurchase( purchase );
				}
				else
				{
					ToastHelper.showToast( ChargePayActivity.this, result.getMessage() );
					ChargePayActivity.this.trackEvent("谷歌支付失败","谷歌支付失败");
				}
			}
		}
	};

	/**
	 * Receives the outcome of startPurchase. The flow runs purchase, then consume, then server
	 * verification through purchaseFinishedListener. A NetworkException from the consume call is
	 * reported the same way as a failed purchase.
	 */
	private PayResultListener payResultListener = new PayResultListener()
	{
		@Override
		public void onPayResult(ErrorDetail result, GooglePurchase purchase)
		{
			if( billingClient != null )
			{
				if( result.isFailure() )
				{
					ChargePayActivity.this.trackEvent("谷歌支付失败","谷歌支付失败");
					ToastHelper.showToast( ChargePayActivity.this, result.getMessage() );
				}
				else
				{
					try
					{
						billingClient.consumePurchase( purchase, purchaseFinishedListener );
					}
					catch (NetworkException e)
					{
						ToastHelper.showToast( ChargePayActivity.this, e.getMessage() );
						ChargePayActivity.this.trackEvent("谷歌支付失败",e.getMessage());
					}
				}
			}
		}
	};

	/**
	 * Shared result handler for every non-store payment call. A user-info-updated broadcast is
	 * sent before the outcome is checked, so listeners refresh even on failure or cancel.
	 */
	private PayAction payCallback = new PayAction() {

		@Override
		public void execute(PayResult payResult) {
			Log.e("ChargePayActivity", " message:" + payResult.getMessage() +" code :"+ payResult.getCode() + " prop's name:" + payResult.getPropsName());
			String msg = payResult.getMessage() + ":" + payResult.getPrice() + " Payment channel:"
					+ payResult.getProvider();
			System.out.println(msg);
			sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
			// A non-empty description means the payment is still open at the provider, so the
			// message tells the user to finish it there.
			if(!TextUtils.isEmpty(payResult.getDescription())){
				msg += ", " + payResult.getDescription()+". please go to " +payResult.getProvider()+ " to finish this payment";
			}

			String title = "";

			// Codes 200 and 201 count as success and 603 as a user cancel. Any other code, for
			// example 500, is titled Fail.
			if(payResult.getCode() == 200 || payResult.getCode() == 201){
				title = " Success";
			}else if(payResult.getCode() == 603){
				title = "user cancel";
			}else{
				title = "Fail";
			}

			AlertDialog myDialog = new AlertDialog.Builder(ChargePayActivity.this).create();
			myDialog.setTitle(title);
			myDialog.setMessage(msg);
			// The OK handler is empty; the AlertDialog button dismisses the dialog by itself.
			myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			myDialog.show();
		}

	};

	/**
	 * Bound to the main looper so adapter updates run on the UI thread. It holds the activity
	 * weakly so a late message does not keep a destroyed screen alive.
	 */
	private static class SkuDetailsHandler extends Handler
	{
		private final WeakReference<ChargePayActivity> activityRef;
		public SkuDetailsHandler(ChargePayActivity activity)
		{
			super(Looper.getMainLooper());
			activityRef = new WeakReference<ChargePayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			ChargePayActivity act = activityRef.get();

			if( act != null )
			{
				// What 0 carries the parsed List of IabSku. Any other what, such as the 1 sent on
				// a failed query, only hides the loading indicator.
				if( msg.what == 0 )
				{
					try
					{
						PayWay payWay = act.payWay;

						if(! payWay.getName().equals("GOOGLEPLAY"))
						{
							return;
						}

						List<BluePrice> skus = payWay.getPrices();
						List<IabSku> iabskus = (List<IabSku>) msg.obj;

						// Each tier takes the price of the first store entry whose product id
						// equals its IAB id. Tiers with no match keep their preset price.
						for (BluePrice sku : skus)
						{
							for (IabSku iabsku : iabskus)
							{
								if (sku.getIabId().equals(iabsku.getProductId()))
								{
									sku.setPrice(iabsku.getPrice());
									break;
								}
							}
						}

						act.skuAdapter.notifyDataSetChanged();
					}
					catch (Exception ex)
					{

					}
				}

				// Pairs with the showLoading call in querySkus.
				act.hideLoading();
			}
		}
	}

	/**
	 * Runs the SKU details request on its own thread, then posts the result to resultHandler as
	 * what 0 with a list, or what 1.
	 */
	private static class SkuQueryThread extends Thread
	{
		private BillingHelper billingClient = null;
		private Handler resultHandler = null;
		private ArrayList<String> skuIds;

		public SkuQueryThread(ArrayList<String> skuIds, BillingHelper billingClient, Handler resultHandler )
		{
			super();
			this.skuIds        = skuIds;
			this.resultHandler = resultHandler;
			this.billingClient = billingClient;
		}

		@Override
		public void run()
		{
			if( billingClient != null )
			{
				// Requests details for the collected IAB ids under the app's package name.
				Bundle bundle 	 = billingClient.getSkuDetails("com.ralvavio.ulala", skuIds);

				if( bundle != null )
				{
					int 	response = bundle.getInt("RESPONSE_CODE");

					// A response code of 0 is the billing API's OK result.
					if (response == 0)
					{
						ArrayList<String> detailsList = bundle.getStringArrayList("DETAILS_LIST");

						// A missing details list returns without posting any message.
						if (detailsList == null) return;

						Gson g = new Gson();
						List<IabSku> skus = new ArrayList<>();

						for (String json : detailsList)
						{
							// Each entry is a JSON string that Gson maps into an IabSku.
							IabSku iabSku = g.fromJson(json, IabSku.class);
							skus.add(iabSku);
						}

						Message msg = resultHandler.obtainMessage();
						msg.what = 0;
						msg.obj  = skus;

						resultHandler.sendMessage(msg);
					}
					else
					{
						// Only the what value 1 reaches the handler, through sendEmptyMessage.
						Message msg = resultHandler.obtainMessage();
						msg.what = 1;

						resultHandler.sendEmptyMessage(1);
					}

					super.run();
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so a setup that finishes after the screen is gone does nothing. A
	 * failed setup leaves iabAvailable false, and later purchase attempts show the not-available
	 * dialog.
	 */
	public static class BillingSetupListener implements SetupListener
	{
		private WeakReference<ChargePayActivity> activityRef = null;

		public BillingSetupListener( ChargePayActivity act )
		{
			activityRef = new WeakReference<ChargePayActivity>( act );
		}

		@Override
		public void onSetupFinished(ErrorDetail result)
		{
			ChargePayActivity act = activityRef.get();

			if( act != null )
			{
				if( result.isSuccess() )
				{
					act.iabAvailable 	 = true;

					try
					{
						// The receiver is given the activity as its change listener, and it is
						// registered for the store's purchases-updated broadcast.
						act.purchaseReceiver = new NetworkReceiver( act );

						IntentFilter iFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

						act.registerReceiver(act.purchaseReceiver, iFilter);

						if( act.billingClient != null )
						{
							// Picks up purchases that are still owned, so they are consumed and
							// verified on this screen.
							act.billingClient.queryPurchases( act.queryListener );
						}
					}
					catch (NetworkException e)
					{
						// Both references are cleared, so the billing listeners and
						// onActivityResult skip all later billing work.
						act.purchaseReceiver = null;
						act.billingClient 	 = null;
					}
				}
			}
		}
	}

	/**
	 * Collects the IAB id of every tier for the store query. iabAvailable is read at this moment,
	 * so if setup has not yet reported success, no query starts and the tiers keep their preset
	 * prices.
	 */
	private void querySkus(PayWay payWay)
	{
		if(payWay.getName().equals("GOOGLEPLAY"))
		{
			List<BluePrice> skuList = payWay.getPrices();

			ArrayList<String> skuIds = new ArrayList<String>();

			for(BluePrice sku : skuList)
			{
				skuIds.add(sku.getIabId());
			}

			if(iabAvailable)
			{
				new SkuQueryThread(skuIds, billingClient, new SkuDetailsHandler(this)).start();

				// The handler hides this indicator when the thread posts its result.
				showLoading();
			}
		}
	}

	@Override
	public void onChanged()
	{
		try
		{
			billingClient.queryPurchases(queryListener);
		}
		catch (NetworkException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		if( billingClient != null )
		{
			billingClient.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the purchase, the user id and the count 1 to the server. Success needs error code 0
	 * and returned user info. That info then replaces the cached user and the database row, and a
	 * user-info-updated broadcast goes out. The screen finishes after both success and failure.
	 */
	private void verifyGooglePurchase(GooglePurchase purchase){

		trackEvent("谷歌支付验证","谷歌支付验证");
		DataService.getInstance(this).googlePayVerify(purchase,AppUtils.getUid(this), 1, new ServiceCallback()
		{
			public void onPayStatus(PayStatus status)
			{
				super.onFinished(status);

				UserInfo info = status.getUserInfo();

				if(status.getErrCode() == 0 && info != null)
				{
					trackEvent("谷歌支付验证成功","谷歌支付验证成功");
					ToastHelper.showToastRes(ChargePayActivity.this, R.string.pay_success );
					AppUtils.setUserInfo(info);
					AppUtils.getDaoSession(ChargePayActivity.this).getUserInfoDao().insertOrReplaceInTx(info);

					Intent userInfoIntent = new Intent("com.ralvavio.ulala.userinfoupdated");
					sendBroadcast( userInfoIntent );
					ChargePayActivity.this.finish();
				}
				else
				{
					trackEvent("谷歌支付验证失败",status.getErrMsg());
					ToastHelper.showToast( ChargePayActivity.this, status.getErrMsg() );
					ChargePayActivity.this.finish();
				}
			}

			@Override
			public void onFinished(Object result)
			{
				// The base callback delivers an Object; this casts it to PayStatus and routes it
				// to onPayStatus.
				onPayStatus((PayStatus) result);
			}
		});
	}

	/**
	 * Without billing it only shows a not-available dialog. Otherwise it launches the store
	 * purchase with request code 1000, and the result reaches payResultListener.
	 */
	private void startGooglePurchase(String productId)
	{
		trackEvent("谷歌支付", "谷歌支付");

		if(! iabAvailable)
		{
			new AlertDialog.Builder(this)
					.setMessage(R.string.iab_not_available)
					.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.show()
					.show();
		}
		else
		{
			try {
				billingClient.startPurchase(this, productId, 1000, payResultListener);
			} catch (Exception e) {
				e.printStackTrace();
				trackEvent("支付失败",e.getMessage());
			}
		}
	}

	/**
	 * Does nothing for a null or empty list. The results list is read by the same index as
	 * purchases, and only successfully consumed purchases are verified.
	 */
	private void consumePurchases(List<GooglePurchase> purchases)
	{
		if( purchases != null && purchases.isEmpty() == false )
		{
			try
			{
				billingClient.consumeAll( purchases, new ConsumeListener()
				{
					@Override
					public void onConsumeFinished(List<GooglePurchase> purchases,
							List<ErrorDetail> results)
					{
						for (int i = 0; i < purchases.size(); i++)
						{
							if (results.get(i).isSuccess())
							{
								verifyGooglePurchase(purchases.get(i));
							}
						}
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charge_pay);

		Intent intent   = getIntent();
		this.payWay  = (PayWay)intent.getSerializableExtra("selectedPayWay");
		prices			= payWay.getPrices();

		takePhoto();
		pickImage();

		initViews();
	}

	@Override
	protected void onDestroy()
	{
		if( purchaseReceiver != null )
		{
			unregisterReceiver( purchaseReceiver );
		}

		PayInit.reset();

		super.onDestroy();
	}

	/**
	 * Stores the payment manager singleton and initializes it. The init callback may run off the
	 * main thread, which is why the error toast is posted with runOnUiThread.
	 */
	private void pickImage(){

		payManager = PaymentManager.getInstance();
		PayInit.init(this, new PayCallback() {

					@Override
					public void onResult(String errorCode, final String description) {//errorCode : 200 load config success
						Log.d("ChargePayActivity","initComplete: "+ Thread.currentThread().getName());
						if (errorCode.equals("200")){
							PaymentManager.setInProgress(false);
							PaymentManager.setTestMode(true);
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.showToast( ChargePayActivity.this, description );
								}
							});
						}
					}
				}
		);
	}

	/**
	 * Creates the billing helper with the key and starts setup. The result is handled by a
	 * listener that holds this activity weakly.
	 */
	private void takePhoto()
	{
		trackEvent("初始化GooglePay", "初始化GooglePlay");

		String key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
		billingClient = new BillingHelper( this, key );
		billingClient.startSetup(new BillingSetupListener(this) );
	}

	/**
	 * GOOGLEPLAY buys the selected tier by its IAB id; every other method first creates a server
	 * order.
	 */
	public void pay(View view)
	{
		if(payWay.getName().equals("GOOGLEPLAY"))
		{
			startGooglePurchase(selectedPrice.getIabId());
		}
		else
		{
			createOrder2(payWay.getName());
		}
	}

	private void createOrder2(final String subName)
	{
		// Requests an order for the method name with quantity "1". A non-zero error code shows the
		// server's message. On success the order number is passed to the helper whose name
		// matches; names not listed here do nothing.
		DataService.getInstance(this).createOrder( subName, "1", new ServiceCallback()
		{
			public void onOrderResult(Order order)
			{
				super.onFinished(order);

				if(order.getErrCode() != 0 )
				{
					ToastHelper.showToast( ChargePayActivity.this, order.getErrMsg() );
				}
				else
				{
					String orderNo = order.getOrder().getNo();

					if( subName.equals("SMS") )
					{
						payWithSms( orderNo );
					}

					if( subName.equals("ATM") )
					{
						payWithAtm(orderNo);
					}

					if( subName.equals("OTC") )
					{
						payWithOtc( orderNo );
					}

					if( subName.equals("12CALL") )
					{
						payWith12Call( orderNo );
					}

					if( subName.equals("BANK") )
					{
						payWithBank( orderNo );
					}

					if( subName.equals("COINS") )
					{
						payWithCoins( orderNo );
					}

					if( subName.equals("HAPPY") )
					{
						payWithHappy( orderNo );
					}

					if( subName.equals("LINEPAY") )
					{
						payWithLine( orderNo );
					}

					if( subName.equals("MOBIFONE") )
					{
						payWithMobifone( orderNo );
					}

					if( subName.equals("TRUEMONEY") )
					{
						payWithTrueMoney( orderNo );
					}

					if( subName.equals("VIETTEL") )
					{
						payWithViettel( orderNo );
					}

					if( subName.equals("VINAFONE") )
					{
						payWithVinafone( orderNo );
					}

					if( subName.equals("MOGPLAY") )
					{
						payWithMogplay( orderNo );
					}

					if( subName.equals("VTC") )
					{
						payWithVtc( orderNo );
					}

					// The GAMEON method is paid through payWithCard.
					if( subName.equals("GAMEON") )
					{
						payWithCard( orderNo );
					}

					if( subName.equals("VNBANK") )
					{
						payWithVnBank( orderNo );
					}
				}
			}

			@Override
			public void onFinished(Object result)
			{
				onOrderResult((Order) result);
			}
		});
	}

	/**
	 * Binds the adapter to the tier list and sets up selection by category. Category 4 has no
	 * selection and uses the white divider. Categories 1 and 2 relabel the pay button, and the
	 * other categories keep the layout's text.
	 */
	private void initViews()
	{
		Resources res = getResources();

		priceText  = (TextView)findViewById(R.id.price);
		TextView describe = (TextView)findViewById(R.id.describe);

		// The description view is hidden when the method has no description text.
		if(TextUtils.isEmpty(payWay.getDescribtion())) {
			describe.setVisibility(View.GONE);
		}else {
			describe.setText(payWay.getDescribtion());
		}


		ListView skuList = (ListView)findViewById(R.id.sku_list);

		skuAdapter = new PriceAdapter(prices, this);

		skuList.setAdapter(skuAdapter);
		skuList.setOnItemClickListener(itemClickListener);

		if(payWay.getCategory() != 4)
		{
			skuAdapter.setSelectedState(true);
			// Selects the first tier through the click listener, with a null view, so
			// selectedPrice and the label are set before any payment. This assumes at least one
			// tier.
			itemClickListener.onItemClick(skuList, null, 0, 0);
			skuList.setDivider(res.getDrawable(R.drawable.divi_grey));
			skuList.setDividerHeight((int)res.getDimension(R.dimen.divider_size));
		}
		else
		{
			skuAdapter.setSelectedState(false);
			skuList.setDivider(res.getDrawable(R.drawable.divi_white));
			skuList.setDividerHeight((int)res.getDimension(R.dimen.divider_size));
		}

		if(payWay.getName().equals("GOOGLEPLAY"))
		{
			querySkus(payWay);
		}

		Button payButton = (Button)findViewById(R.id.pay);

		switch (payWay.getCategory())
		{
			case 1:
			case 2:
				payButton.setText(R.string.pay);
				break;
		}
	}

	/**
	 * Line payments reuse the payVnBank call with their own channel tag, the method's currency and
	 * the app's return URI.
	 */
	private void payWithLine(String oderNo){
		payManager.payVnBank(this, String.valueOf(AppUtils.getUid(this)), oderNo, payWay.getCurrency(), selectedPrice.getAmount(),
				buildPayDescription(), "line", "uapp://com.ralvavio.ulala", true, payCallback);
	}

	/**
	 * For category 4 this is just the method name. Otherwise the label is added, for example
	 * "HAPPY" and "100/30THB" give "HAPPY/100/30THB".
	 */
	private String buildPayDescription(){
		return payWay.getCategory()==4?payWay.getName():payWay.getName()+"/"+priceText.getText().toString();
	}

	private void payWithCard(String oderNo){
		payManager.payByTransfer(this, String.valueOf(AppUtils.getUid(this)), oderNo, buildPayDescription(), "lytoCard", null, null, payCallback);

	}

	private void payWithVnBank(String oderNo){
		// This path always pays in VND, whatever currency the method declares.
		payManager.payVnBank(this, String.valueOf(AppUtils.getUid(this)), oderNo, "VND", selectedPrice.getAmount(),
				buildPayDescription(), "vnbank", "uapp://com.ralvavio.ulala", true, payCallback);
	}

	private void payWithHappy(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "happy", "", null, payCallback);
	}

	private void payWithCoins(String oderNo){
		// This channel sends the fixed "PropsName" instead of buildPayDescription.
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", "PropsName", "bluecoins", "", null, payCallback);
	}

	private void payWithBank(String oderNo){
		// The bank charge uses a fixed THB currency and sends no user id.
		payManager.payBankCharge(this, oderNo,"THB", selectedPrice.getAmount(), "PropsName", true, payCallback);
	}

	private void payWithMobifone(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "mobifone", null, null, payCallback);
	}

	private void payWithTrueMoney(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "truemoney", "", null, payCallback);
	}

	private void payWithViettel(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "viettel", null, null, payCallback);
	}

	private void payWithVinafone(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "vinaphone", null, null, payCallback);
	}

	private void payWithMogplay(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "indomog", null, null, payCallback);
	}

	private void payWithVtc(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "vtc", "", null, payCallback);
	}

	private void payWith12Call(String oderNo){
		payManager.payByTransfer(this, AppUtils.getUid(this)+"", oderNo+"", buildPayDescription(), "12call", null, null, payCallback);
	}


	private void payWithSms(String oderNo){
		// Sends the method's currency, the selected amount, 0 and the price label as the item
		// text.
		payManager.payByCurrency(this, oderNo, payWay.getCurrency(),
				selectedPrice.getAmount(), 0, priceText.getText().toString(), true, payCallback);
	}


	private void payWithAtm(String oderNo){
		// ATM and OTC share the offline call and differ only in their channel tag.
		payManager.payOffline(this, oderNo, ""+AppUtils.getUid(this), payWay.getCurrency(), selectedPrice.getAmount(),
				priceText.getText().toString(), "atm", "1234567890", true, payCallback);
	}

	private void payWithOtc(String oderNo){
		payManager.payOffline(this, oderNo, ""+AppUtils.getUid(this), payWay.getCurrency(), selectedPrice.getAmount(),
				priceText.getText().toString(), "otc", "1234567890", true, payCallback);
	}
}
