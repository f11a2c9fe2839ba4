/*
 * Wraps a Google Play Billing client for one Activity. It opens the service connection on demand,
 * queries SKU details and owned purchases, launches purchase flows, and consumes or acknowledges
 * purchases, reporting results through an IBillingUpdatesListener. Most requests go through
 * executeServiceRequest, which runs the task at once when the client is ready and otherwise
 * connects first and runs it from onBillingSetupFinished. Purchase results, whether from a
 * launched flow or from a purchase query via onQueryPurchasesFinished, land in onPurchasesUpdated.
 * That method hands a purchased item to the listener or turns a failure code into a user message
 * plus an onBillingStates callback. The static mIsPurchasing flag decides whether error messages
 * are shown and travels with each handled purchase, while isPendingTransaction and
 * isBillingAvailable let a setup timeout during a pending-order check make the next product query
 * fail fast.
 */
package com.pn.sdk.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理与谷歌支付的所有接口功能
 * 
 * */
public class BillingManager implements PurchasesUpdatedListener {
	private static final String TAG = "PnSDK BillingManager";
	
    private Activity mActivity;
    private IBillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Stays -1 until the first setup callback stores its code. A SERVICE_DISCONNECTED setup
     * returns before the store, so the previous value is kept.
     */
    private int mBillingClientResponseCode = -1;
	// 是否处于购买流程中
	private static boolean mIsPurchasing;
	// 是否正在执行掉单查询
	private boolean isPendingTransaction;
	// Billing是否可用（连接超时后置为false）
	private boolean isBillingAvailable = true;
	private static final int REMEDY_TIMES = 10;
	

	/**
	 * Builds the client with pending purchases enabled and this object as its
	 * PurchasesUpdatedListener, so each launched flow reports back to onPurchasesUpdated. No
	 * connection is opened here; executeServiceRequest connects lazily on first use.
	 */
	public BillingManager(Activity activity, IBillingUpdatesListener updatesListener) {		
		PnLog.v(TAG, "*** BillingManager() *** >>  初始化BillingManager 创建BillingClient");
		mActivity = activity;
		// 创建事件监听器
		mBillingUpdatesListener = updatesListener;
		// 创建BillingClient
		mBillingClient = BillingClient.newBuilder(activity)
				.enablePendingPurchases().setListener(this).build();
	}
	

	/**
	 * Marks a pending-order check in progress, so a SERVICE_TIMEOUT during the next setup disables
	 * billing. executeServiceRequest clears it when the client is already ready, so it only
	 * affects a request that has to connect.
	 */
	public void setIsPendingTransaction(boolean isPendingTransaction) {
		this.isPendingTransaction = isPendingTransaction;
	}


    /**
     * OK and ITEM_ALREADY_OWNED share the success path. Every failure code ends in invokeCancel,
     * and most also show a message, which only appears while mIsPurchasing is true.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    	
		PnLog.d(TAG, "*** onPurchasesUpdated() *** >> 执行完查询, billingResult responseCode: " + billingResult.getResponseCode());
    	PnLog.d(TAG, "BillingManager toString: " + this.toString());
    	
    	BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());
    	
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			PnLog.d(TAG, "onPurchasesUpdated()>> billing查询成功");

			Purchase purchase = null;
			// A null or empty list still calls the listener, with a null purchase, and returns
			// before the trailing error scan and end log.
			if (purchases == null || purchases.size() == 0) {
				PnLog.d(TAG, "onPurchasesUpdated()>> no hava purchase");
				handlePurchase(null);
				return;
			} else {
				// Each purchase overwrites the previous one, so only the last purchase in the list
				// is handled. For example, with a list [A, B], A is only logged and B goes on to
				// the state checks.
				for (Purchase p : purchases) {
					PnLog.d(TAG, "onPurchasesUpdated()>> purchase.toString(): " + p.toString());
					
					if (!p.isAcknowledged()) {
						PnLog.d(TAG, "purchase not acknowledge: " + p.getSkus().toString());
					} else {
						PnLog.d(TAG, "purchase has acknowledge.");
					}
					purchase = p;
				}
			}
			if (purchase != null) {
				PnLog.d(TAG, "onPurchasesUpdated()>> 有效负载：" + purchase.getDeveloperPayload() + "  购买的商品信息：" + purchase.toString());
				
				int purchaseState = purchase.getPurchaseState();
				// 如果是延迟支付，返回值2(挂起支付请求)
				PnLog.d(TAG, "purchaseState: " + purchaseState);
				
				// PENDING and UNSPECIFIED_STATE are only logged; only a PURCHASED item reaches
				// handlePurchase and the listener.
				if(purchaseState == Purchase.PurchaseState.PENDING) {
					PnLog.d(TAG, "onPurchasesUpdated()>> 待处理的购买（应用外）");
				}
				
				if(purchaseState == Purchase.PurchaseState.PURCHASED) {
					PnLog.d(TAG, "onPurchasesUpdated()>> 已经完成Google Play购买");
					
					handlePurchase(purchase);
				}
				
				if(purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
					PnLog.d(TAG, "onPurchasesUpdated()>> 未指明状态");
				}
				
			} else {
				PnLog.d(TAG, "onPurchasesUpdated()>> purchase is null！");
			}
			
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			PnLog.e(TAG, "onPurchasesUpdated()>> user cancelled the purchase flow , skipping");
			invokeCancel(BillingClient.BillingResponseCode.USER_CANCELED);	

		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
			
			PnLog.e(TAG, "打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
			showFailResetGame("05");
			invokeCancel(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
			
		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
			PnLog.e(TAG, "onPurchasesUpdated()>> resultCode: ERROR ");
			
			showFail("13");
			
			invokeCancel(BillingClient.BillingResponseCode.ERROR);	
			
		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
			PnLog.d(TAG, "onPurchasesUpdated()>> resultCode: DEVELOPER_ERROR , 传入的SkuDetail is nll. ");
			
			showFail("06");
			invokeCancel(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
			
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
			PnLog.d(TAG, "onPurchasesUpdated()>> resultCode: SERVICE_TIMEOUT , 请求超时。 ");
			showFail("07");
			invokeCancel(BillingClient.BillingResponseCode.SERVICE_TIMEOUT);
			
		} else {
			PnLog.d(TAG, "onPurchasesUpdated()>>  get unknow resultCode: " + billingResult.getResponseCode());
			showFailResetGame("15");
			invokeCancel(billingResult.getResponseCode());
		}
		
		// For any code other than OK, the first non-null purchase whose SKUs lack the Google test
		// SKU is logged and the method returns, which skips only the end log.
		if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && purchases != null){
			for (Purchase purchase : purchases) {
				// 跳过空项和Google测试模拟的购买
				if (purchase != null && !purchase.getSkus().contains("android.test.purchased")) {
					PnLog.e(TAG, "onPurchasesUpdated()>> 失败：error02:"+ billingResult.getDebugMessage() + "---" + billingResult.getResponseCode());
					return;
				}
			}
		}
		PnLog.d(TAG, "onPurchasesUpdated()>> --end--");
    }
    

    /**
      * 发起购买流
      * @param skuDetails 要购买的商品
    */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
    	PnLog.d(TAG, "**** initiatePurchaseFlow() ****  开始执行购买流");
    	mIsPurchasing = true;
    	
        if (skuDetails == null) {
            PnLog.e(TAG, "initiatePurchaseFlow()>> skuDetails is null , return!");
            return;
        } else {
            PnLog.d(TAG, "initiatePurchaseFlow()>> skuDetails.toString:" + skuDetails.toString());
        }
    	
    	// The flow may start immediately or only after a successful connection. The
    	// launchBillingFlow return value is not inspected; the outcome arrives later through
    	// onPurchasesUpdated.
    	executeServiceRequest(new Runnable() {
    	    public void run() {
    	        // A signed-out user is only logged; the purchase flow still launches.
    	        if (!Api.isSigned())
    	            PnLog.e(TAG, "initiatePurchaseFlow()>> uid 是0！用户没登录！不应该看到此日志！");
    	        PnLog.d(TAG, "initiatePurchaseFlow()>> 执行购买弹框 start");
    	        
    			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
    					.setSkuDetails(skuDetails).build();
    			mBillingClient.launchBillingFlow(mActivity, flowParams);
    			// The listener is told right after launch, before any purchase result exists.
    			if(null != mBillingUpdatesListener) {
    			    mBillingUpdatesListener.launchBillingFlow();
    			}
    			
    			PnLog.d(TAG, "initiatePurchaseFlow(object , string)>> end");
    			}});
    }
	
    /**
     * 需要手动释放
     */
    public void destroy() {
    	PnLog.d(TAG, "*** destroy() *** >> BillingManager destroy. 销毁购买功能");
    	
    	if ((mBillingClient != null) && (mBillingClient.isReady())) {
    		mBillingClient.endConnection();
    		mBillingClient = null;
    	}
    }
    
    /**
     * Setting false makes the next queryProductDetailsAsync call report SERVICE_TIMEOUT without
     * querying.
     */
    public void setBillingAvailable(boolean isAvailable) {
    	isBillingAvailable = isAvailable;
    }
	/**
	 * 请求商品详情
	 * 
	 * @param itemType      商品类型（"inapp", "subs"）
	 * @param productIdList 请求商品SKU
	 * @param listener      回调接口
	 * 
	 */
    public void queryProductDetailsAsync(final String itemType, final List<String> productIdList, final SkuDetailsResponseListener listener) {
    	PnLog.d(TAG, "*** queryProductDetailsAsync() *** 查询productDetail。 isBillingAvailable："+ isBillingAvailable);
    	if (!isBillingAvailable) {
    		PnLog.w(TAG, "当前超时，状态不可用");
    		if (mBillingUpdatesListener != null) {
        		PnLog.w(TAG, "当前超时，状态不可用，返回-3");
    			mBillingUpdatesListener.onBillingStates(BillingClient.BillingResponseCode.SERVICE_TIMEOUT);
    			isBillingAvailable = true;
    			return;
    		}
    	}
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
            	PnLog.v(TAG, "使用新版billing(4.0.0)查询方式");
            	SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            	skuDetailsParamsBuilder.setType(itemType);
            	skuDetailsParamsBuilder.setSkusList(productIdList);
            	// The billing result and list are forwarded unchanged, whatever the response code,
            	// so the caller must check the code itself.
            	mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
            			new SkuDetailsResponseListener() {
            		@Override
            		public void onSkuDetailsResponse(BillingResult billingResult,
            				List <SkuDetails> skuDetailsList) {
            			PnLog.d(TAG,"queryProductDetailsAsync()>> 查询productDetail结束" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
    					listener.onSkuDetailsResponse(billingResult, skuDetailsList);
           		}});
            }
        };
        executeServiceRequest(queryRequest);
    }
    
    /**
     * Any non-OK response is reported as a null list. An OK response passes the list as returned,
     * which may be empty. If connection setup fails, the task never runs and this listener is not
     * called.
     */
    public void querySubsWithProductIds(final List<String> skuList, ISkuDetailsResponseListener listener) {
    	executeServiceRequest(new Runnable() {
    		
    		@Override
    		public void run() {
    			// The client is null after destroy succeeded, so the caller gets null and a
    			// restart-game message rather than a crash.
    			if (mBillingClient == null) {
    				showFailResetGame("11");
    				PnLog.e(TAG, "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
    				listener.onSkuDetailsResponse(null);
    				return;
    			}
    			SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
    			skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
    			
    			mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
    				
    				@Override
    				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
    					
    					if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
    						PnLog.e(TAG, "queryWithProducts failed!");
    	    				listener.onSkuDetailsResponse(null);
    						return;
    					}
    					listener.onSkuDetailsResponse(details);
    				}
    			});
    		}
    	});
    }
	
	/**
	 * Queries in-app items first, then subscriptions for the same IDs, merging both lists. When
	 * nothing comes back, it falls back to the bundled HTML product page. For example, INAPP [a]
	 * plus SUBS [b] gives [a, b], and INAPP [] with a failed SUBS query opens the page.
	 */
	private void querySkusWithProductIds(final List<String> skuList, ISkuDetailsResponseListener listener) {
		executeServiceRequest(new Runnable() {
			
			@Override
			public void run() {
				if (mBillingClient == null) {
    				showFailResetGame("11");
					PnLog.e(TAG, "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
					listener.onSkuDetailsResponse(null);
					return;
				}
				SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
				skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
				
				mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
					
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
						
						// On an INAPP failure, the subscription result alone decides the answer.
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							PnLog.e(TAG, "查询消费项失败，开始查询订阅项"); 
		    				querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
		    					
		    					@Override
		    					public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
		    	    				if (hasResponse(skuDetailsList)) {
		    	    					listener.onSkuDetailsResponse(skuDetailsList);
		    	    				} else {
		    	    					PnLog.d(TAG, "页面查询0");
		    	    					openProductsHtml(skuList, listener);
		    	    				}
		    					}
		    				});
							return;
						}
    					PnLog.d(TAG, "查询消费项结束，开始查询订阅项"); 
						querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
		    				
		    				@Override
		    				public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
		    					// A null list means the subscription query failed, so the in-app
		    					// details are returned alone, or the page opens if they are empty.
		    					if (skuDetailsList != null) {
		        					PnLog.v(TAG, "订阅项不为null"); 

		    						if (details == null) {
		    	    					PnLog.d(TAG, "消费项列表为null ， 返回订阅项列表");

		    	    					if (hasResponse(skuDetailsList)) {
			    	    					listener.onSkuDetailsResponse(skuDetailsList);
		    	    					} else {
		    	    						PnLog.d(TAG, "页面查询1");
		    	    						openProductsHtml(skuList, listener);
		    	    					}
		    							return;
		    						} else {
		        						PnLog.d(TAG, "消费项列表增加订阅项列表");
		    							// The subscription details are appended to the list object
		    							// the billing library returned for the in-app query.
		    							details.addAll(skuDetailsList);
		    						}
		    					}
		        				PnLog.d(TAG, "返回消费项列表&订阅项列表");
		    					if (hasResponse(details)) {
			    					listener.onSkuDetailsResponse(details);
			    				} else {
			    					PnLog.d(TAG, "页面查询2");
			    					openProductsHtml(skuList, listener);
			    				}
		    				}
		    			});
					}
				});
			}
		});
	}
	
	/**
	 * Null and empty lists both count as no response, which routes the caller to the HTML
	 * fallback.
	 */
	private boolean hasResponse(List<SkuDetails> skuDetailsList) {
		if(skuDetailsList == null || skuDetailsList.isEmpty()) {
			PnLog.d(TAG, "skuDetailsList isEmpty , return false.");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Runs on the main thread through JsUtils.executeMain and builds a PnWebView on the
	 * application context. The page asks for its input through onPageData and returns products
	 * through onProduct, which forwards them to the listener.
	 */
	private void openProductsHtml(final List<String> skuList, final ISkuDetailsResponseListener listener) {
		PnLog.d(TAG, "openProductsHtml()");
		JsUtils.executeMain(new Runnable() {
			
			@Override
			public void run() {
				
				PnWebView pnWebView = new PnWebView(PnApplication.mPnApplication) {
					@Override
					public void onPageData() {
						// For skuList ["a","b"] the page receives
						// {"productIdentifiers":["a","b"]}; a null or empty skuList sends an empty
						// array.
						String jsonStr = "";
						JSONObject jsonObject = new JSONObject();
						JSONArray array = new JSONArray();
						if (skuList == null || skuList.isEmpty()) {
							PnLog.d(TAG, "skuList isEmpty");
						} else {
							PnLog.d(TAG, "skuList: " + skuList.toString());
							for (int i = 0; i < skuList.size(); i++) {
								array.put(skuList.get(i));
							}
						}
						
						try {
							jsonObject.put("productIdentifiers", array);
							jsonStr = jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						PnLog.d(TAG, "jsonStr to js: "+jsonStr);
						setPageData(jsonStr);
					}

					@Override
					public void onProduct(List<SkuDetails> skuDetailsList) {
						super.onProduct(skuDetailsList);

						if (listener != null) {
							listener.onSkuDetailsResponse(skuDetailsList);
						}
					}
				};
				
				// The JsApi bridge is exposed to page script under the name PnSDKNative, so it
				// must be registered before the page loads.
				JsApi jsApi = new JsApi(pnWebView, null);
				pnWebView.addJavascriptInterface(jsApi, "PnSDKNative");
				
				pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
			}
		});
	}

	/**
	 * The public entry point for product lookup; it only logs and then uses the INAPP-then-SUBS
	 * path with the HTML fallback.
	 */
	public void queryWithProductIds(List<String> skuList, ISkuDetailsResponseListener listener) {
		if (skuList != null) {
			PnLog.d(TAG, "productIdList:" + skuList.toString());
		}
		
		PnLog.v(TAG,"使用billing(4.0.0)查询方式");
		querySkusWithProductIds(skuList, listener);
	}

    /**
     * Only the purchase token is sent to the billing library; transactionid is logged. The
     * listener gets onConsumeFinished with the token and code on success and on failure alike.
     */
    public void consumeAsync(final String purchasetoken, final String transactionid, final String pnOrderId, final String payChannel) {
    	PnLog.v(TAG, "*** consumeAsync() *** 执行消费");
    	PnLog.d(TAG, "执行消费 purchaseToken: "+purchasetoken+" transactionid："+transactionid);

		final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					PnLog.d(TAG, "consumeAsync()>> onConsumeResponse完成消费");
				} else {
					PnLog.e(TAG, "consumeAsync()>> onConsumeResponse消费失败");
				}
				if (mBillingUpdatesListener != null) {
					mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
				}
			}
		};

        // 执行消费
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
            	ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchasetoken);
            	
            	PnLog.d(TAG, "执行消费 没有负载");
				mBillingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        };
        PnLog.d(TAG, "consumeAsync()>> 执行消费：BillingClient.consumeAsync");
        executeServiceRequest(consumeRequest);
    }
    
    /**
     * 处理订阅项是否确认
     * @param purchase
     */
    public void acknowledgePurchase(Purchase purchase) {
    	
    	if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
            	AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
            	mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						PnLog.d(TAG, "subscriptions acknowledge : " + billingResult.getResponseCode());
					}
				});
            }
    	}
    }

    public interface OnVerifyListener {
        void onVerifyFinished(boolean isVerified, String message);
    }

    public interface IAcknowledgePurchaseListener {
    	
        /**
         * 确认请求完成后回调
         */
        void onAcknowledged();
    }
    
    /**
     * 确认购买
     * 
     * @param purchaseToken
     * @param listener
     */
    public void acknowledgePurchase(String purchaseToken, final IAcknowledgePurchaseListener listener) {
    	PnLog.v(TAG, "**--acknowledgePurchase()--**");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				PnLog.d(TAG, "acknowledge : " + billingResult.getResponseCode());
				listener.onAcknowledged();
			}
		});
    }
    
    /**
     * Returns the code from the last recorded setup callback, or -1 before one arrives.
     */
    public int getBillingClientResponseCode() {
    	return mBillingClientResponseCode;
    }

    /**
     * 将购买结果交给监听器处理
     * @param purchase 要处理的purchase。
     */
    private void handlePurchase(Purchase purchase) {
		PnLog.d(TAG, "*** handlePurchase() *** 验证购买 callback");
    	if (purchase != null) {
    		PnLog.d(TAG, "handlePurchase()>> purchase.getOrderId():" + purchase.getOrderId());
    	}
    	if (mBillingUpdatesListener != null) {
    		PnLog.d(TAG, "handlePurchase()>> mBillingUpdatesListener.onPurchaseUpdate(..)");
    		mBillingUpdatesListener.onPurchaseUpdate(purchase, mIsPurchasing);
    	}
    }

    // Handle a result from querying of purchases and pass it on to onPurchasesUpdated
    // 处理查询购买的结果
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> list, boolean isPurchasing) {
    	PnLog.d(TAG, "*** onQueryPurchasesFinished() ***  查询购买结束");
        // Bad result code, then quit
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        	PnLog.w(TAG, "onQueryPurchasesFinished()>>  result code (" + billingResult.getResponseCode() + ") was bad -quitting");
        	if (mIsPurchasing) {
        		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
        			PnLog.e(TAG, "onQueryPurchasesFinished()>>  billingClient isReady == false! showFail(12)  ");
        			showFail("12");
        		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
					PnLog.e(TAG, "onQueryPurchasesFinished()>>  PurchasesResult>>  resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
					showFail("07");
				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
					PnLog.e(TAG, "onQueryPurchasesFinished()>>  PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
					showFailResetGame("13");
				} 
        		PnLog.d(TAG, "onQueryPurchasesFinished()>>  result code (" + billingResult.getResponseCode() + ") was bad -quitting ! ");
        	}
			invokeCancel(billingResult.getResponseCode());
            return;
        }
        
        PnLog.d(TAG, "onQueryPurchasesFinished()>>  Query inventory was successful");			
        // Every caller in this class passes false, so after any successful query, purchases are
        // reported as not purchasing and error messages stay hidden until the next
        // initiatePurchaseFlow.
        mIsPurchasing = isPurchasing;
        onPurchasesUpdated(billingResult, list);
    }
    
    /**
     * 开始连接Google Play
     * 
     * @param executeOnSuccess 服务连接后要执行的action
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
    	PnLog.d(TAG, "**** startServiceConnection() **** 开始连接Google play");
    	mBillingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				PnLog.d(TAG, "startServiceConnection()>>  onBillingSetupFinished()>> billing 设置完毕，返回code: " + billingResult.getResponseCode());

				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					
					PnLog.d(TAG, "startServiceConnection()>>  Service connection is valid ");
					
					if (executeOnSuccess != null) {
						PnLog.d(TAG, "startServiceConnection()>>  Service connection is valid,Action.");
						executeOnSuccess.run();
					}
				} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
					PnLog.e(TAG, "startServiceConnection()>>  Client is already in the process of connecting to billing service , 稍后再试!");
					showFail("08");
					invokeCancel(billingResult.getResponseCode());
				} else {
					// A closed client is destroyed and the method returns early, which skips both
					// invokeCancel and the update of mBillingClientResponseCode.
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
						PnLog.e(TAG, "startServiceConnection()>>  Client was already closed and can't be reused. Please create another instance ,billingClent失效");
						try {
							destroy();
							PnLog.w(TAG, "startServiceConnection()>>  已经销毁client,重新执行购买时会重新实例client。");
							showFail("09");
						} catch (Exception e1) {
							PnLog.e(TAG, e1.toString());
							PnLog.e(TAG, "startServiceConnection()>>  发生严重错误，需要重启游戏才能继续充值");
							showFailResetGame("11");
						}
						return;
						
					} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
						PnLog.e(TAG,"执行掉单查询时，发现超时不可用，检查网络..-3"); 
						
						// A timeout only disables billing while a pending-order check is running;
						// both flags change together, so the next product query fails fast exactly
						// once.
						if (isPendingTransaction) {
	    					PnLog.d(TAG,"执行掉单查询时，发现超时不可用");
	    					isBillingAvailable = false;
	    					isPendingTransaction = false;
						}
					} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
						PnLog.e(TAG, "Client UNAVAILABLE! ， 检查Google play 服务、是否设置Google账户、国家地区...");
						showFail("03-BILLING_UNAVAILABLE");
					}
					
					// Reached for SERVICE_TIMEOUT, BILLING_UNAVAILABLE and any other unlisted
					// code, so each reports its code to the listener once here.
					invokeCancel(billingResult.getResponseCode());
				}
				mBillingClientResponseCode = billingResult.getResponseCode();
			}

			@Override
			public void onBillingServiceDisconnected() {
				PnLog.e(TAG, "startServiceConnection()>>  onBillingServiceDisconnected()");
				
				if (null != mBillingUpdatesListener) {
					mBillingUpdatesListener.onBillingClientSetupFinished(false);
				}
			}
		});
    }
    
    /**
     * 连接可用时直接执行任务，否则先连接再执行
     * @param runnable 要执行的任务
     */
    private void executeServiceRequest(Runnable runnable) {
    	PnLog.d(TAG, "*** executeServiceRequest() *** 执行任务");
    	PnLog.d(TAG, "executeServiceRequest()>>  mBillingClient.isReady(): " + mBillingClient.isReady());
    	
		if (mBillingClient.isReady()) {
			PnLog.d(TAG, "executeServiceRequest()>>   serviceConnected!");
			if (isPendingTransaction) {
				isPendingTransaction = false;
			}
			
			runnable.run();
		} else {
			PnLog.d(TAG, "executeServiceRequest()>>  mBillingClient startConnection and execute.");
			startServiceConnection(runnable);
		}
    }
    
    /**
     * 购买流程中显示可重试的错误提示
     * 
     * @param code 错误码
     */
    private void showFail(String code) {
    	if (mIsPurchasing) {
        	PnLog.e(TAG, "*** showFail() *** " + code);
        	PnMessage.showMessageTranslate("ERROR_INFO_RETRY", code);
    	}
    }
    
    /**
     * 购买流程中显示需要重启游戏的错误提示
     * 
     * @param code 错误码
     */
    private void showFailResetGame(String code) {
    	// Same as showFail but with the restart-game message key.
    	if (mIsPurchasing) {
        	PnLog.e(TAG, "*** showFail() *** " + code);
        	PnMessage.showMessageTranslate("ERROR_INFO", code);
    	}
    }
    
    /**
     * 支付取消或结束时通知监听器
     * @param code 
     */
    private void invokeCancel(int code) {
    	PnLog.d(TAG, "*** invokeCancel() ***");
    	if (mBillingUpdatesListener != null) {
    		mBillingUpdatesListener.onBillingStates(code);
    	}
    	invoke(false, null);
    }
    
    /**
     * 记录支付开始或结束
     * @param isStart 
     */
    private void invoke(boolean isStart, SkuDetails skuDetails) {
		if (isStart) {
	    	PnLog.d(TAG, "onPayment start");
		} else {
	    	PnLog.d(TAG, "onCancel end");
		}
    }
    
    /**
     * 查询指定的订阅项目是否有效
     * 
     * @param subscriptionId 要检查的订阅项
     * @param listener 查询后处理的回调
     */
    public void querySubscription(final String subscriptionId, final ISpeificPurchaseListener listener) {
    	PnLog.d(TAG, "**** querySubscription() **** 查询指定的订阅项目是否有效");
		executeServiceRequest(new Runnable() {
			
			@Override
			public void run() {
				if (mBillingClient == null) {
					showFailResetGame("11");
					PnLog.e(TAG, "querySubscription()>> billingClient was null  -quitting ! showFail(11) ");
					if (listener != null) {
						listener.onPurchaseResponse(null);
					}
					return;
				}
				PnLog.d(TAG, "querySubscription()>> Querying subscriptions start");
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							PnLog.d(TAG, "querySubscription()>> result code (" + billingResult.getResponseCode() + ") was bad -quitting");
							if (listener != null) {
								listener.onPurchaseResponse(null);
							}
							invokeCancel(billingResult.getResponseCode());
							return;
						}
						
						Purchase purchase = null;
						// On OK the list is iterated without a null check; null entries are
						// skipped.
						for (Purchase item : purchases) {
							if (item == null) {
								PnLog.d(TAG, "purchase is null, continue");
								continue;
							}
							
							// 查询指定的订阅项是否有效
							if (item.getSkus().contains(subscriptionId)) {
								PnLog.d(TAG, "查询到指定的订阅项：" + item.getSkus().toString() + "  是否确认：" + item.isAcknowledged());
								// Only an acknowledged purchase containing subscriptionId counts. If
								// several match, the last one wins, and an unacknowledged match
								// alone yields null.
								if (item.isAcknowledged()) {
									purchase = item;
								}
							}
						}
						
						if (listener != null) {
							listener.onPurchaseResponse(purchase);
						}
					}
				});
			}
		});
    }
    
    /**
     * 查询所有有效的订阅项
     * 
     * @param listener 查询后处理的回调
     */
    public void querySubscriptions(final IPurchaseResponseListener listener) {
    	PnLog.d(TAG, "**** querySubscriptions() **** 查询所有有效的订阅项目");
		executeServiceRequest(new Runnable() {
			
			@Override
			public void run() {
				if (mBillingClient == null) {
					showFailResetGame("11");
					PnLog.e(TAG, "querySubscriptions()>> billingClient was null  -quitting ! showFail(11) ");
					if (listener != null) {
						listener.onPurchaseResponse(null);
					}
					return;
				}

				PnLog.d(TAG, "querySubscriptions()>> Querying subscriptions start");
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							PnLog.d(TAG, "querySubscriptions()>> result code (" + billingResult.getResponseCode() + ") was bad -quitting");
							if (listener != null) {
								listener.onPurchaseResponse(null);
							}
							invokeCancel(billingResult.getResponseCode());
							return;
						}

						// 查询purchase服务器返回值ok，但是没结果
						if (purchaseList != null && purchaseList.size() == 0) {
							PnLog.d(TAG, "querySubscriptions()>> Purchase list is null! ");
							if (listener != null) {
								listener.onPurchaseResponse(null);
							}
							invokeCancel(billingResult.getResponseCode());
							return;
						}
						
						List<Purchase> confirmList = new ArrayList<Purchase>();
						for (Purchase item : purchaseList) {
							if (item == null) {
								PnLog.d(TAG, "purchase is null, continue");
								continue;
							}

							// Each unacknowledged item re-runs onQueryPurchasesFinished with the
							// whole list, which hands the last PURCHASED entry to the listener.
							// For example, [acked A, unacked B] triggers one hand-over for B and
							// then returns [A].
							if (item.isAcknowledged()) {
								PnLog.d(TAG, "已确认订阅：" + item.getSkus().toString());
								confirmList.add(item);
							}
							else {
								PnLog.d(TAG, "订阅未确认：" + item.getSkus().toString());
								onQueryPurchasesFinished(billingResult, purchaseList, false);
							}
						}
						
						if (listener != null) {
							listener.onPurchaseResponse(confirmList);
						}
					}
				});
			}
		});
    }

    /**
     * 查询GooglePlay中“订阅项”和“消费项”是否存在未确认的购买
     * 
     */
	public void queryUnacknowledgedPurchase() {
    	PnLog.d(TAG,
				"**** queryUnacknowledgedPurchase() **** 查询未确认的购买项"); 
    	executeServiceRequest(new Runnable() {

			@Override
			public void run() {
				if (mBillingClient == null) {
    				showFailResetGame("11");
					PnLog.e(TAG, "queryUnacknowledgedPurchase()>> billingClient was null  -quitting ! showFail(11) ");
					return;
				}
				
				PnLog.d(TAG, "queryUnacknowledgedPurchase()>> Querying consum & subscriptions start");
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
						new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
						PnLog.d(TAG, "queryUnacknowledgedPurchase()>> INAPP onQueryPurchasesResponse");
						// Any returned in-app purchase, acknowledged or not, is handed to
						// onPurchasesUpdated, and the subscription query is skipped.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList.size() > 0) {
							PnLog.d(TAG, "queryUnacknowledgedPurchase()>> 存在未确认的消费项");
							onQueryPurchasesFinished(billingResult, purchaseList, false);
							return;
						} 
						
						mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {

							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
								PnLog.d(TAG, "queryUnacknowledgedPurchase()>> SUBS onQueryPurchasesResponse");
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList.size() > 0) {
									// Only an unacknowledged subscription triggers the hand-over,
									// and then the whole list goes through, so the last PURCHASED
									// entry is handled.
									for (Purchase purchase : purchaseList) {
										if (!purchase.isAcknowledged()) {
											PnLog.d(TAG, "queryUnacknowledgedPurchase()>> 存在未确认的订阅项："  + purchase.getSkus().toString());
											onQueryPurchasesFinished(billingResult, purchaseList, false);
											return;
										}
									}
								}
								
								onQueryPurchasesFinished(billingResult, null, false);
								PnLog.d(TAG, "queryUnacknowledgedPurchase()>> 不存在未确认的订阅项");
								// When the SUBS query failed, onQueryPurchasesFinished has already
								// called invokeCancel, so the listener gets onBillingStates twice
								// with the same code. On OK it first receives
								// handlePurchase(null), then onBillingStates(OK).
								invokeCancel(billingResult.getResponseCode());
							}
						});
					} 
    	});
			}
		});
    }
}
