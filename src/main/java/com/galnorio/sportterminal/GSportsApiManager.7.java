package com.galnorio.sportterminal;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import app.data.AppContext;
import app.data.DateFormatter;
import app.data.TerminalSession;
import logging.AppLogger;
import network.CrashReportingSetup;
import util.HeaderHelper;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and queues the terminal's JSON requests through Volley. Every send method returns null
 * and queues nothing when the internet is unavailable or the session has no terminal code, so a
 * listener only ever hears back about requests that were actually queued.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

	private Context m_context;

	private DefaultRetryPolicy m_defaultRetryPolicy;

	// Generic request object
	public class ApiRequestToken {
		private long m_tokenId = 0;
		/**
		 * Free slot for the caller. Nothing in this class reads it.
		 */
		public Object m_userInfo = null;
		private GSportsApi_interface m_listener = null;
	}

	// JSON answer listener
	public interface GSPortsApi_answerJson extends GSportsApi_interface {
		/**
		 * May throw JSONException while parsing the answer, so implementers do not need to catch
		 * it themselves.
		 */
		void answerReceived(ApiRequestToken requestToken, JSONObject jsonAnswer)
				throws JSONException;

		/**
		 * The error object is typed as Object, so implementers must not assume a particular error
		 * class.
		 */
		void answerFailed(ApiRequestToken requestToken, Object errorAnswer);
	}

	/**
	 * Callback for the change-password request. isErrorMessage is a boxed Boolean and may be null.
	 */
	public interface GSPortsApi_changePasswordInterface extends GSportsApi_interface {
		void changePasswordSuccessful(ApiRequestToken requestToken);

		void changePasswordFailed(ApiRequestToken requestToken, String message,
				Boolean isErrorMessage);
	}

	/**
	 * Registers this terminal by sending its secure code. The body key here is
	 * "terminalSecureCode", while the other requests use "terminalSecurityCode".
	 */
	public ApiRequestToken registerTerminalRequest(GSPortsApi_answerJson p_listener) {
		ApiRequestToken requestToken = null;
		// The same guard opens every send method. When it fails, nothing is queued and the caller
		// gets null.
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("terminalSecureCode", AppContext.session.terminalCode);
				cashoutjson.put("language", Locale.getDefault().getLanguage());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The token is created before the request is built, because both listeners need the
			// same token instance.
			requestToken = generateNewRequestToken(p_listener, "registerTerminal");

			AppLogger.info("SEND REQUEST - Register Terminal Request (IMEI: " + AppContext.session.terminalCode + ")");

			final JsonObjectRequest jsonObjectRequest;
			// The success and error listeners share one token and differ only by the integer code.
			// The dispatcher decides what each code means.
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/Authentication/RegisterTerminal", cashoutjson,
					new GSportsApiTokenListener(this, requestToken, 20),
					new GSportsApiTokenListener(this, requestToken, 21)) {

				// Volley calls getHeaders when the request is sent, not here. The token and
				// terminal code are therefore read from the session at send time.
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("brandId", "1001");
					headers.put("channelKey", "YOUR_CHANNEL_KEY");
					headers.put("language", Locale.getDefault().getLanguage());
					headers.put("terminal", AppContext.session.terminalCode);
					headers.put("ChannelId","3");

					return headers;
				}
			};

			// All requests share one retry policy instance, held in m_defaultRetryPolicy.
			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}

	/**
	 * Sends a call-me message tied to the current user token.
	 */
	public ApiRequestToken sendCallMeRequest(GSPortsApi_answerJson p_listener, String message) {
		ApiRequestToken requestToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				cashoutjson.put("language", Locale.getDefault().getLanguage());
				cashoutjson.put("userToken", AppContext.session.userToken);
				cashoutjson.put("message", message);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestToken = generateNewRequestToken(p_listener, "callMe");

			AppLogger.info("SEND REQUEST : starting call me request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/user/CallMe", cashoutjson,
					new GSportsApiTokenListener(this, requestToken, 16),
					new GSportsApiTokenListener(this, requestToken, 17)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					// The map is passed to the helper together with the brand and channel pairs.
					// Whatever string the helper returns is stored under "language".
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}


	/**
	 * Cancels an order. The reason type id goes out as a string, while orderId is sent as a
	 * number.
	 */
	public ApiRequestToken sendCancelOrderRequest(GSPortsApi_answerJson p_listener,
												  String cancelReason, String cancelReasonTypeId,
												  int orderId) {
		ApiRequestToken requestToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			final JSONObject cancelOrderjson = new JSONObject();
			try {
				cancelOrderjson.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				cancelOrderjson.put("language", Locale.getDefault().getLanguage());
				cancelOrderjson.put("userToken", AppContext.session.userToken);
				cancelOrderjson.put("cancelReason", cancelReason);
				cancelOrderjson.put("cancelReasonTypeId", cancelReasonTypeId);
				cancelOrderjson.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestToken = generateNewRequestToken(p_listener, "cancelOrder");

			AppLogger.info("SEND REQUEST : starting cancel order request orderId: " + orderId);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/cancelorder", cancelOrderjson,
					new ApiResponseDispatcher(this, requestToken, 2),
					new ApiResponseDispatcher(this, requestToken, 3)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}

	/**
	 * Executes a cashout for the given ticket. Success bypasses the token listeners and goes
	 * straight to handleCashoutAnswer, which also needs the offer and the system notation.
	 */
	public ApiRequestToken sendCashoutRequest(GSPortsApi_answerJson p_listener,
											  final CashoutOffer cashoutOffer, final long ticketID,
											  final int cashoutOfferFullSystemNotation) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("orderId", ticketID);
				// Amounts are rounded to two decimals by formatting and re-parsing, for example
				// 3.14159 becomes "3.14" and then 3.14. Locale.US forces a dot separator, so
				// parseDouble does not fail in locales that format with a comma.
				cashoutjson.put("tax",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getWinningTax())));
				cashoutjson.put("netPayout",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getNetPayout())));
				cashoutjson.put("nakedPayout",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getNakedPayout())));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "executeCashout");

			// A final copy of the token is needed because the lambda below captures it.
			final ApiRequestToken cashoutToken = returnToken;
			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/api/bet/executeTurboCashOut", cashoutjson,
					jsonAnswer -> handleCashoutAnswer(cashoutToken, ticketID, cashoutOffer,
							cashoutOfferFullSystemNotation, jsonAnswer),
					new GSportsApiTokenListener(this, returnToken, 22)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "ChannelId", "3"));
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Changes the password. The header names here are capitalized ("BrandId", "Language",
	 * "Terminal"), unlike most other requests. No user token header is sent.
	 */
	public ApiRequestToken sendChangePasswordRequest(String userName, String oldPassword,
													 String newPassword,
													 final GSPortsApi_changePasswordInterface p_listener) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject changePasswordJson = new JSONObject();
			try {

				changePasswordJson.put("terminalSecurityCode", AppContext.session.terminalCode);
				changePasswordJson.put("userName", userName);
				changePasswordJson.put("oldPassword", oldPassword);
				changePasswordJson.put("newPassword", newPassword);
				// methodName and groupName are fixed values sent with every change-password call.
				changePasswordJson.put("methodName", "ChangePassword");
				changePasswordJson.put("groupName", "Sport");

			} catch (JSONException e) {
				e.printStackTrace();
			}


			String test = changePasswordJson.toString();

			returnToken = generateNewRequestToken(p_listener, "changePassword");


			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/api/authentication/changePassword",
					changePasswordJson, new GSportsApiDispatchListener(this, returnToken, 9),
					new GSportsApiDispatchListener(this, returnToken, 10)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("BrandId", "1001");
					headers.put("Language", Locale.getDefault().getLanguage());
					headers.put("Terminal", AppContext.session.terminalCode);
					headers.put("ChannelId","3");

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Creates a deposit to another user. The password field is filled from the terminal session
	 * key, not from user input.
	 */
	public ApiRequestToken sendCreateDepositRequest(GSPortsApi_answerJson p_listener, Integer amount,
													Long toUserId) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject transfer = new JSONObject();
			try {
				transfer.put("terminalSecurityCode", AppContext.session.terminalCode);
				transfer.put("language", Locale.getDefault().getLanguage());
				transfer.put("userToken", AppContext.session.userToken);
				// amount and toUserId are boxed, so a null value is passed to the JSON object as
				// given.
				transfer.put("amount", amount);
				transfer.put("toUserId", toUserId);
				transfer.put("password", TerminalSession.getInstance().sessionKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createDeposit");

			AppLogger.info("SEND REQUEST : starting create deposit request to User ID: " +
					toUserId + " amount: " + amount);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/CreateDeposit",
					transfer, new ApiResponseDispatcher(this, returnToken, 10),
					new ApiResponseDispatcher(this, returnToken, 11)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Creates a transfer from the first user in the repository.
	 */
	public ApiRequestToken sendCreateTransferRequest(GSPortsApi_answerJson p_listener, Integer amount,
													 String phoneNumber, String comments,
													 PaymentsFragment.ERequestCodeAttribute action) {
		// This lookup runs before the network check. An empty user list therefore throws, even
		// when no request would be sent.
		String fromUserId = ((User) TerminalSession.getInstance().accountManager.userRepository
				.getUsers().get(0)).getData().getId();
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject createTransfer = new JSONObject();
			try {
				createTransfer.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				createTransfer.put("language", Locale.getDefault().getLanguage());
				createTransfer.put("userToken", AppContext.session.userToken);
				createTransfer.put("fromUserId", fromUserId);
				createTransfer.put("requestCodeAttribute", action.toString());
				// requestComments is left out entirely when comments are null or empty, instead of
				// being sent blank.
				if (comments != null && !comments.isEmpty())
					createTransfer.put("requestComments", comments);
				// The amount is sent as a string here, while the deposit request sends it as a
				// number.
				createTransfer.put("requestAmount", String.valueOf(amount));
				createTransfer.put("phoneNumber", phoneNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createTransfer");

			AppLogger.info("SEND REQUEST : starting create Transfer request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/CreateTransfer",
					createTransfer, new GSportsApiTokenListener(this, returnToken, 7),
					new GSportsApiTokenListener(this, returnToken, 8)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Creates a voucher in the currency of the first stored user. This request uses a different
	 * service path from the epapi calls.
	 */
	public ApiRequestToken sendCreateVoucherRequest(GSPortsApi_answerJson p_listener, double amount) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject createVoucher = new JSONObject();
			try {
				// The currency lookup also throws if the user list is empty. It runs inside the
				// JSONException catch, which does not catch that.
				createVoucher.put("currencyId",
						((User) TerminalSession.getInstance().accountManager.userRepository
								.getUsers().get(0)).getData().getCurrency().getId());
				createVoucher.put("amount", amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createVoucher");

			AppLogger.info("SEND REQUEST : starting create voucher request amount: " +
					amount);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/mservices/payment/voucher/api/voucher/CreateVoucherPOS",
					createVoucher, new GSportsApiDispatchListener(this, returnToken, 19),
					new GSportsApiDispatchListener(this, returnToken, 20)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Header names here mix capitalized and lower-case keys, and the language is
					// read directly from the default locale.
					headers.put("Token", AppContext.session.userToken);
					headers.put("BrandId", "1001");
					headers.put("ChannelId", "3");
					headers.put("Terminal", AppContext.session.terminalCode);
					headers.put("language", Locale.getDefault().getLanguage());

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Pays out the ticket identified by the barcode.
	 */
	public ApiRequestToken sendDoPayoutRequest(GSPortsApi_answerJson p_listener, String barcode) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject doPayout = new JSONObject();
			try {

				doPayout.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				doPayout.put("language", Locale.getDefault().getLanguage());
				doPayout.put("userToken", AppContext.session.userToken);
				doPayout.put("barcode", barcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "doPayout");

			AppLogger.info("SEND REQUEST sendDoPayout : informations barcode: " + barcode);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/DoPayout", doPayout,
					new ApiResponseDispatcher(this, returnToken, 27),
					new ApiResponseDispatcher(this, returnToken, 28)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};
			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Requests account reports. The dates are formatted by DateFormatter and nested under
	 * "filter", not placed at the top level.
	 */
	public ApiRequestToken sendGetAccountReportsRequest(GSPortsApi_answerJson p_listener,
														Date dateFrom, Date dateTo,
														String timePeriod) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			final JSONObject getAccReports = new JSONObject();
			try {
				getAccReports.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				getAccReports.put("language", Locale.getDefault().getLanguage());
				getAccReports.put("userToken", AppContext.session.userToken);

				final JSONObject filter = new JSONObject();
				filter.put("dateFrom", DateFormatter.format(dateFrom));
				filter.put("dateTo", DateFormatter.format(dateTo));
				filter.put("timePeriod", timePeriod);
				getAccReports.put("filter", filter);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "getAccountReports");

			AppLogger.info("SEND REQUEST : starting get account reports request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/GetReports",
					getAccReports, new ApiResponseDispatcher(this, returnToken, 19),
					new ApiResponseDispatcher(this, returnToken, 20)) {

				@Override
				public Map<String, String> getHeaders() {

					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);

		}

		return returnToken;
	}

	/**
	 * Requests authorization messages for a single key. The key is wrapped in a one-element array,
	 * the shape the body field expects.
	 */
	public ApiRequestToken sendGetAuthorizationMessagesRequest(GSPortsApi_answerJson p_listener,
															   String authorizationKey) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			final JSONObject getAM = new JSONObject();
			final JSONArray authKeysArray = new JSONArray();
			authKeysArray.put(authorizationKey);

			try {
				getAM.put("terminalSecurityCode",
						AppContext.session.terminalCode);
				getAM.put("language", Locale.getDefault().getLanguage());
				getAM.put("userToken", AppContext.session.userToken);
				getAM.put("authorizationKeys", authKeysArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The request name string is what the token is registered under, so it must stay as it
			// is written here.
			returnToken = generateNewRequestToken(p_listener, "getAuthorizationMessaages");

			AppLogger.info("SEND REQUEST : starting get Authorization Messages request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/GetAuthorizationMessages", getAM,
					new GSportsApiDispatchListener(this, returnToken, 21),
					new GSportsApiDispatchListener(this, returnToken, 22)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();

					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Loads a lotto booking by booking code.
	 */
	public ApiRequestToken sendGetBookBetLottoRequest(GSPortsApi_answerJson p_listener,
													  String bookingCode) {
		ApiRequestToken returnToken = null;
		// Clears the previously booked lotto before the network check. It is cleared even when no
		// request is sent.
		GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			final JSONObject getBookingCode = new JSONObject();
			try {
				getBookingCode.put("bookingCode", bookingCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "getBookBetLotto");

			AppLogger.info("SEND REQUEST : starting get book bet lotto request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/lottoapi/api/Dynamic/Execute/Lotto/LoadBookingCodeLotto",
					getBookingCode, new GSportsApiDispatchListener(this, returnToken, 16),
					new GSportsApiDispatchListener(this, returnToken, 17)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Fetches cancel reason types with a GET. The parameters travel in the query string, and the
	 * values are concatenated as they are, without encoding.
	 */
	public ApiRequestToken sendGetCancelReasonTypeRequest(GSPortsApi_answerJson listener,
														  String language) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {
			returnToken = generateNewRequestToken(listener, "getCancelReasonType");

			AppLogger.info("SEND REQUEST : starting get cancel reason type request");

			final JsonObjectRequest jsonObjectRequest;
			String url =
					"https://api.sportsbook.example/services/epapi/Metadata/GetCancelReasonTypes?userToken="
							+ AppContext.session.userToken + "&language=" +
							language + "&terminalSecurityCode=" +
							AppContext.session.terminalCode;
			// A GET request carries no body, so null is passed as the JSON payload.
			jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
					new ApiResponseDispatcher(this, returnToken, 25),
					new ApiResponseDispatcher(this, returnToken, 26)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.session.terminalCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Fetches cashout rules with a GET and no body. Its answers arrive under codes 14 and 15 of
	 * GSportsApiTokenListener.
	 */
	public ApiRequestToken sendGetCashoutRules(GSPortsApi_answerJson p_listener) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.session.terminalCode != null) {

			returnToken = generateNewRequestToken(p_listener, "getCashoutRules");

			AppLogger.info("SEND REQUEST : starting get cashout rules request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET,
					"https://api.sportsbook.example/services/epapi/api/settings/GetCashoutRules",
					null, new GSportsApiTokenListener(this, returnToken, 14),
					new GSportsApiTokenListener(this, returnToken, 15)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.session.userToken);
					headers.put("brandId", "1001");
					// Here brandId is put directly, and channelKey and ChannelId go through the
					// helper.
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
					headers.put("terminal", AppContext.session.terminalCode);
					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.forContext(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}
}
