/*
 * Keeps three static UnionLogin slots (local, English corner, other) that setServerAddress builds,
 * the Login overloads sign in together, and logout and clearData tear down. Every Login overload
 * checks serverSettingSuccess, so setServerAddress has to succeed first. mDeviceModel is read from
 * the static field when each UnionLogin is built, so a device model set later does not reach
 * services that already exist. Slots with matching settings share one instance, and later code
 * compares slots with == to skip repeated logins and to share one WEFS TIF data object instead of
 * logging in again. A successful Login returns app code 201 when any slot was rebuilt, re-pointed
 * or got new TIF data, and 200 otherwise. Any failed Login logs out of every slot.
 */
package com.syterix.unionlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.apps.AquaPaSsAppUser;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.aqua.AquaDomain;
import com.syterix.unionlogin.aqua.RegAgreementList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUnionLogin {
	/**
	 * The logger is obtained for UnionLogin.class rather than for this class.
	 */
	private static Logger Log = Logger.getLogger(UnionLogin.class);

	public static Context mContext;
	public static String mDeviceModel;
	/**
	 * Set only by a successful Login, and cleared again by logout, clearData and the password-only
	 * overload.
	 */
	protected static boolean isGuest = false;
	/**
	 * True only after a setServerAddress call has built every slot without an exception; each
	 * Login overload requires it before it touches the slots.
	 */
	public static boolean serverSettingSuccess = false;

	/**
	 * These three slots may refer to one shared instance, and the Login code tells shared slots
	 * from separate ones with == rather than by comparing settings.
	 */
	public static UnionLogin mLocalService;
	public static UnionLogin mEnglishCornerService;
	public static UnionLogin mOtherService;

	/**
	 * Rejects an empty device model but stores the context without a check; both go into static
	 * fields, so each new instance overwrites the values that the previous one set.
	 */
	public AppUnionLogin(Context con, String deviceModel) throws Exception {
		if (TextUtils.isEmpty(deviceModel)) {
			throw new Exception("Some parameters are null.");
		}
		mContext = con;
		mDeviceModel = deviceModel;
	}

	/**
	 * Needs all eighteen per-server strings plus authKey and authSecret to be non-empty; appKey is
	 * passed on but never checked. If a value is empty or a constructor throws, the method returns
	 * false.
	 */
	public static boolean setServerAddress(String localAppSecret, String localAquaAddress, String localDomainUri,
			String localTifDomainUri, String localWedoAddress, String localNetwork, String englishAppSecret,
			String englishAquaAddress, String englishDomainUri, String englishTifDomainUri, String englishWedoAddress,
			String englishNetwork, String otherAppSecret, String otherAquaAddress, String otherDomainUri,
			String otherTifDomainUri, String otherWedoAddress, String otherNetwork, String appKey, String authKey,
			String authSecret) {
		// Runs before the checks, so a failed call also discards any earlier configuration and
		// leaves serverSettingSuccess false.
		clearData();
		if (!TextUtils.isEmpty(authKey) && !TextUtils.isEmpty(authSecret) && !TextUtils.isEmpty(localAppSecret)
				&& !TextUtils.isEmpty(localAquaAddress) && !TextUtils.isEmpty(localDomainUri)
				&& !TextUtils.isEmpty(localTifDomainUri) && !TextUtils.isEmpty(localWedoAddress)
				&& !TextUtils.isEmpty(localNetwork) && !TextUtils.isEmpty(englishAppSecret)
				&& !TextUtils.isEmpty(englishAquaAddress) && !TextUtils.isEmpty(englishDomainUri)
				&& !TextUtils.isEmpty(englishTifDomainUri) && !TextUtils.isEmpty(englishWedoAddress)
				&& !TextUtils.isEmpty(englishNetwork) && !TextUtils.isEmpty(otherAppSecret)
				&& !TextUtils.isEmpty(otherAquaAddress) && !TextUtils.isEmpty(otherDomainUri)
				&& !TextUtils.isEmpty(otherTifDomainUri) && !TextUtils.isEmpty(otherWedoAddress)
				&& !TextUtils.isEmpty(otherNetwork)) {
			try {
				// Each group is joined with commas into one key, and identical keys let a slot
				// reuse an instance built earlier instead of constructing its own. For example, if
				// the English group equals the local group, mEnglishCornerService ends up ==
				// mLocalService and is logged in only once.
				String localAllString = localAppSecret + "," + localAquaAddress + "," + localDomainUri + ","
						+ localTifDomainUri + "," + localWedoAddress + "," + localNetwork;
				String englishAllString = englishAppSecret + "," + englishAquaAddress + "," + englishDomainUri + ","
						+ englishTifDomainUri + "," + englishWedoAddress + "," + englishNetwork;
				String otherAllString = otherAppSecret + "," + otherAquaAddress + "," + otherDomainUri + ","
						+ otherTifDomainUri + "," + otherWedoAddress + "," + otherNetwork;
				mLocalService = new UnionLogin(localAquaAddress, localDomainUri, localTifDomainUri, localWedoAddress,
						localNetwork, appKey, localAppSecret, authKey, authSecret, mDeviceModel);
				// Only this instance gets the flag set, but a slot that shares it also sees the
				// flag as true, because it is the same object.
				mLocalService.isLocalService = true;
				if (localAllString.contentEquals(englishAllString)) {
					mEnglishCornerService = mLocalService;
				} else {
					mEnglishCornerService = new UnionLogin(englishAquaAddress, englishDomainUri, englishTifDomainUri,
							englishWedoAddress, englishNetwork, appKey, englishAppSecret, authKey, authSecret,
							mDeviceModel);
				}
				// The local group is checked before the English one, so when all three groups
				// match, the other slot shares the local instance.
				if (localAllString.contentEquals(otherAllString)) {
					mOtherService = mLocalService;
				} else if (englishAllString.contentEquals(otherAllString)) {
					mOtherService = mEnglishCornerService;
				} else {
					mOtherService = new UnionLogin(otherAquaAddress, otherDomainUri, otherTifDomainUri, otherWedoAddress,
							otherNetwork, appKey, otherAppSecret, authKey, authSecret, mDeviceModel);
				}
				serverSettingSuccess = true;
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return serverSettingSuccess;
	}

	/**
	 * The single-server variant puts one instance in all three slots, so every later Login skips
	 * the English and other steps because those slots are == local. wedoAddress is not checked for
	 * emptiness here.
	 */
	public static boolean setServerAddress(String network, String aquaAddress, String domainUri, String tifDomainUri,
			String wedoAddress, String appKey, String appSecret) {
		clearData();
		if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(network)
				&& !TextUtils.isEmpty(aquaAddress) && !TextUtils.isEmpty(domainUri)
				&& !TextUtils.isEmpty(tifDomainUri)) {
			try {
				mLocalService = new UnionLogin(aquaAddress, domainUri, tifDomainUri, wedoAddress, network, appKey,
						appSecret, mDeviceModel);
				mEnglishCornerService = mLocalService;
				mOtherService = mLocalService;
				serverSettingSuccess = true;
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return serverSettingSuccess;
	}

	/**
	 * Slots are set one by one, so an instance shared by two or three slots receives setWeid that
	 * many times.
	 */
	public static void setWedoId(String wedoId) {
		if (mLocalService != null) {
			mLocalService.setWeid(wedoId);
		}
		if (mEnglishCornerService != null) {
			mEnglishCornerService.setWeid(wedoId);
		}
		if (mOtherService != null) {
			mOtherService.setWeid(wedoId);
		}
	}

	/**
	 * Logs in by phone alone, with no password passed on. It runs the local login first and then
	 * the local WEFS TIF login. Only when both succeed does it try the English and other slots,
	 * each under the account "<localDomain>_<phone>" with the local domain name. Results from
	 * those two slots are tagged and logged but never copied into result, so a failure there does
	 * not fail the call.
	 */
	public static XHResult Login(String userPhone, boolean isGuest) {
		XHResult result = new XHResult();
		boolean isChange = false;
		if (!TextUtils.isEmpty(userPhone) && serverSettingSuccess) {
			try {
				result = mLocalService.Login(userPhone, null);
				if (result.isSuccess()) {
					result = mLocalService.loginWEFSTIF();
					if (!result.isSuccess()) {
						// The prefix tells the caller which server produced the message.
						Log.info("本地服务器-" + result.getDetailMessage());
						result.setDetailMessage("本地服务器-" + result.getDetailMessage());
					} else {
						// An app code of 201 from a TIF login marks changed data and is folded
						// into the final app code.
						if (result.getAppCode() == 201) {
							isChange = true;
						}
					}
				} else {
					Log.info("本地服务器-" + result.getDetailMessage());
					result.setDetailMessage("本地服务器-" + result.getDetailMessage());
				}
				// Skipped when the English slot is the local instance. If getDomainName returns
				// "schoolA" and the phone is "12345", the English login uses the account
				// "schoolA_12345" and the domain "schoolA".
				if (result.isSuccess() && mLocalService != mEnglishCornerService) {
					String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
					XHResult englishCornerResult = mEnglishCornerService.Login(localDomainName + "_" + userPhone,
							localDomainName);
					if (!englishCornerResult.isSuccess()) {
						Log.info("英语角服务器-" + englishCornerResult.getDetailMessage());
						englishCornerResult.setDetailMessage("英语角服务器-" + englishCornerResult.getDetailMessage());
					} else {
						// When both slots reach the same WEFS server as the same user and domain,
						// no second TIF login runs. The English slot takes the local TIF data
						// object instead, and this counts as a change only if it held a different
						// object before.
						if (!equalsWefsSever(mLocalService, mEnglishCornerService)) {
							XHResult englishCornerTifResult = mEnglishCornerService.loginWEFSTIF();
							if (!englishCornerTifResult.isSuccess()) {
								Log.info("英语角服务器-" + englishCornerTifResult.getDetailMessage());
								englishCornerTifResult
										.setDetailMessage("英语角服务器-" + englishCornerTifResult.getDetailMessage());
							} else {
								if (englishCornerTifResult.getAppCode() == 201) {
									isChange = true;
								}
							}
						} else {
							if (mEnglishCornerService.mWfesTifData != mLocalService.mWfesTifData) {
								mEnglishCornerService.mWfesTifData = mLocalService.mWfesTifData;
								isChange = true;
							}
						}
					}
				}
				// Runs only when the other slot is separate from both the local and the English
				// instance; if it shares the English instance, it was already handled above.
				if (result.isSuccess() && mLocalService != mOtherService && mOtherService != mEnglishCornerService) {
					String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
					XHResult otherResult = mOtherService.Login(localDomainName + "_" + userPhone, localDomainName);
					if (!otherResult.isSuccess()) {
						Log.info("其它服务器-" + otherResult.getDetailMessage());
						otherResult.setDetailMessage("其它服务器-" + otherResult.getDetailMessage());
					} else {
						// Looks for TIF data to reuse from the local slot first and then from the
						// English slot; only when neither matches does the other slot do its own
						// TIF login.
						if (equalsWefsSever(mLocalService, mOtherService)) {
							if (mOtherService.mWfesTifData != mLocalService.mWfesTifData) {
								mOtherService.mWfesTifData = mLocalService.mWfesTifData;
								isChange = true;
							}
						} else if (equalsWefsSever(mEnglishCornerService, mOtherService)) {
							if (mOtherService.mWfesTifData != mEnglishCornerService.mWfesTifData) {
								mOtherService.mWfesTifData = mEnglishCornerService.mWfesTifData;
								isChange = true;
							}
						} else {
							XHResult otherTifResult = mOtherService.loginWEFSTIF();
							if (!otherTifResult.isSuccess()) {
								Log.info("其它服务器-" + otherTifResult.getDetailMessage());
								otherTifResult.setDetailMessage("其它服务器-" + otherTifResult.getDetailMessage());
							} else {
								if (otherTifResult.getAppCode() == 201) {
									isChange = true;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// An exception thrown in the English or other step is caught after result already holds
		// the local success, so the call still succeeds. Only a non-successful result triggers a
		// logout of every slot.
		if (!result.isSuccess()) {
			logout();
		} else {
			// Whatever app code the last TIF login left behind is overwritten here: 201 if any
			// slot changed during this call, otherwise 200.
			AppUnionLogin.isGuest = isGuest;
			if (isChange) {
				result.setAppCode(201);
			} else {
				result.setAppCode(200);
			}
		}
		return result;
	}

	/**
	 * Uses the local slot's aqua address with no domain name, so mLocalService must already be set
	 * by setServerAddress.
	 */
	public static void getAuthCode(String userId, String userPhone, String userName, String schoolNumber,
			Handler handler) {
		AquaPaSsAppUser appUser = new AquaPaSsAppUser(mLocalService.iecsAquaAddress, mDeviceModel, null);
		appUser.getAuthCode(userId, userPhone, userName, schoolNumber, handler);
	}

	public static void checkCodePublic(String authCode, String orgCode, String orgName, String userPhone,
			Handler handler) {
		AquaPaSsAppUser appUser = new AquaPaSsAppUser(mLocalService.iecsAquaAddress, mDeviceModel, null);
		appUser.checkCodePublic(authCode, orgCode, orgName, userPhone, handler);
	}

	/**
	 * Runs on aqua.fixedThreadPool and posts its Message from there. Only the first agreement in
	 * the list is sent as obj, and the list is then cleared. On failure or an empty list, obj
	 * stays as toMessage left it.
	 */
	public static void getRegisterUserAgreement(Handler handler) {
		MyRunnable runnable = new MyRunnable(handler) {
			@Override
			public void run() {
				RegAgreementList agreementList = new RegAgreementList(mLocalService,
						mLocalService.getUnLoginTifAqua());
				XHResult result = agreementList.get(true, 1);
				Message mes = result.toMessage();
				if (result.isSuccess()) {
					ArrayList<aquaObject> list = agreementList.getList();
					if (list.size() > 0) {
						mes.obj = list.get(0);
						list.clear();
					}
				}
				wHandler.sendMessage(mes);
			}

		};
		aqua.fixedThreadPool.execute(runnable);
	}

	/**
	 * The arguments travel to the worker inside a JSONObject and are read back by key. A
	 * JSONException while packing is only logged, and the worker then reads whatever keys were
	 * put. This work runs on AquaPaas.fixedThreadPool, not the aqua pool used for the agreement
	 * fetch.
	 */
	public static void createUser(String userId, String userPhone, String userName, String password, Handler handler) {
		JSONObject arg = new JSONObject();
		try {
			arg.put("userId", userId);
			arg.put("userPhone", userPhone);
			arg.put("userName", userName);
			arg.put("password", password);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		MyRunnable runnable = new MyRunnable(arg, handler) {
			@Override
			public void run() {
				Message msg = new Message();
				JSONObject arg = (JSONObject) obj;
				String userIdtemp = null;
				String nametemp = null;
				String passwordtemp = null;
				String phonetemp = null;
				userIdtemp = JSONUtils.getString(arg, "userId");
				nametemp = JSONUtils.getString(arg, "userName");
				passwordtemp = JSONUtils.getString(arg, "password");
				phonetemp = JSONUtils.getString(arg, "userPhone");
				// Unlike getAuthCode, this user is created under the local slot's domain name.
				String domainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
				AquaPaSsAppUser createUser = new AquaPaSsAppUser(mLocalService.iecsAquaAddress, mDeviceModel,
						domainName);
				// The organization code and name are fixed literals, so every user created here
				// goes into the same organization.
				XHResult createUserResult = createUser.createUser(userIdtemp, nametemp, passwordtemp, "GR1709",
						phonetemp, "个人组织");
				// Turns the result code into a user-facing message. For 200 the message is left as
				// it is. A 409 gets the already-registered message only when the error code is
				// webpanel.user_id_exist, ignoring case; any other 409 is treated like a 400.
				switch (createUserResult.getCode()) {
				case 200:
					break;
				case 400:
					createUserResult.setDetailMessage("您输入的信息有误(" + createUserResult.getErrorCode() + "), 请检查");
					break;
				case 409:
					if (createUserResult.getErrorCode().equalsIgnoreCase("webpanel.user_id_exist")) {
						createUserResult.setDetailMessage("您输入的手机号已经注册, 请直接登录");
					} else {
						createUserResult.setDetailMessage("您输入的信息有误(" + createUserResult.getErrorCode() + "), 请检查");
					}
					break;
				case 500:
					createUserResult
							.setDetailMessage("系统创建用户错误(" + createUserResult.getErrorCode() + "), 请联系客服");
					break;
				default:
					createUserResult.setDetailMessage("注册失败(" + createUserResult.getErrorCode() + ")，请联系客服");
					break;
				}
				// what carries the raw code, and obj carries the message only on failure, so the
				// receiver should tell success by what.
				msg.what = createUserResult.getCode();
				if (!createUserResult.isSuccess()) {
					msg.obj = createUserResult.getDetailMessage();
				}
				wHandler.sendMessage(msg);
			}
		};
		AquaPaas.fixedThreadPool.execute(runnable);
	}

	/**
	 * Logs in with a password through Login2. Unlike the phone-only overload, the English and
	 * other slots are placed according to mLocalService.appIPAddressConfig after the local login.
	 * A slot may be pointed at the local or English instance, reconfigured with setData, or
	 * rebuilt, and each such move sets the change flag. A success always resets isGuest to false.
	 */
	public static XHResult Login(String userPhone, String userPwd) {
		XHResult result = new XHResult();
		boolean isChange = false;
		if (!TextUtils.isEmpty(userPhone) && !TextUtils.isEmpty(userPwd) && serverSettingSuccess) {
			try {
				// The TIF login runs only after the local login succeeds, and its result replaces
				// the login result.
				result = mLocalService.Login2(userPhone, userPwd, null);
				if (result.isSuccess()) {
					result = mLocalService.loginWEFSTIF();
					if (!result.isSuccess()) {
						result.setDetailMessage("本地服务器-" + result.getDetailMessage());
					} else {
						if (result.getAppCode() == 201) {
							isChange = true;
						}
					}
				} else {
					result.setDetailMessage("本地服务器-" + result.getDetailMessage());
				}
				if (result.isSuccess()) {
					// Needs both the English address and the English domain in the config;
					// otherwise the English slot falls back to the local instance further down.
					if (mLocalService.appIPAddressConfig != null
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.englishCornerAquaAddress)
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.englishCornerDomainUri)) {
						boolean isCreate = true;
						// The match against the local iecs aqua is exact (contentEquals). When
						// both the IP address and the domain URI match, the English slot shares
						// the local instance instead of getting its own.
						if (mLocalService.appIPAddressConfig.englishCornerAquaAddress
								.contentEquals(mLocalService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.englishCornerDomainUri
										.contentEquals(mLocalService.getIecsAqua().mDomainURI)) {
							isCreate = false;
						}
						if (!isCreate) {
							// the English corner server is the local server
							if (mEnglishCornerService != mLocalService) {
								isChange = true;
								mEnglishCornerService = mLocalService;
							}
						} else {
							// A separate English instance that already exists is reused. The
							// change flag is set only if its current address or domain is empty or
							// differs, ignoring case, from the config.
							if (mEnglishCornerService != mLocalService && mEnglishCornerService != null) {
								if (TextUtils.isEmpty(mEnglishCornerService.iecsAquaAddress)
										|| TextUtils.isEmpty(mEnglishCornerService.mAquaData.getIecsDomainUri())
										|| !mEnglishCornerService.iecsAquaAddress
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.englishCornerAquaAddress)
										|| !mEnglishCornerService.mAquaData.getIecsDomainUri()
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.englishCornerDomainUri)) {
									isChange = true;
								}
								// setData runs even when nothing differs. The TIF domain, wedo
								// address, network, keys and device model are always copied from
								// the local slot.
								mEnglishCornerService.setData(mLocalService.appIPAddressConfig.englishCornerAquaAddress,
										mLocalService.appIPAddressConfig.englishCornerDomainUri,
										mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
										mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
										mLocalService.deviceModel);
							} else {
								// A new instance is built when the English slot was shared with
								// local or was null. A rethrow reaches the outer catch with result
								// still successful and isChange true, so the call returns app code
								// 201, the English slot keeps its old value, and the other-slot
								// step is skipped.
								try {
									mEnglishCornerService = new UnionLogin(
											mLocalService.appIPAddressConfig.englishCornerAquaAddress,
											mLocalService.appIPAddressConfig.englishCornerDomainUri,
											mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
											mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
											mLocalService.deviceModel);
									isChange = true;
								} catch (Exception e) {
									// a failed creation is still reported as changed
									isChange = true;
									throw e;
								}

							}
							// Uses the same "<localDomain>_<phone>" account scheme as the
							// phone-only login, and a failure here is logged without failing the
							// call.
							String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
							XHResult englishCornerResult = mEnglishCornerService.Login(localDomainName + "_" + userPhone,
									localDomainName);
							if (!englishCornerResult.isSuccess()) {
								Log.info("英语角服务器-" + englishCornerResult.getDetailMessage());
								englishCornerResult.setDetailMessage("英语角服务器-" + englishCornerResult.getDetailMessage());
							} else {
								if (!equalsWefsSever(mLocalService, mEnglishCornerService)) {
									XHResult englishCornerTifResult = mEnglishCornerService.loginWEFSTIF();
									if (!englishCornerTifResult.isSuccess()) {
										Log.info("英语角服务器-" + englishCornerTifResult.getDetailMessage());
										englishCornerTifResult
												.setDetailMessage("英语角服务器-" + englishCornerTifResult.getDetailMessage());
									} else {
										if (englishCornerTifResult.getAppCode() == 201) {
											isChange = true;
										}
									}
								} else {
									if (mEnglishCornerService.mWfesTifData != mLocalService.mWfesTifData) {
										mEnglishCornerService.mWfesTifData = mLocalService.mWfesTifData;
										isChange = true;
									}
								}
							}
						}
					} else {
						// With no English config, the English slot follows the local instance.
						if (mEnglishCornerService != mLocalService) {
							mEnglishCornerService = mLocalService;
							isChange = true;
						}
					}

				}
				// The English step must come first, because this branch compares the configured
				// other address with the English slot as it was just updated. Example: if the
				// config gives the English address and domain for other, the other slot becomes ==
				// mEnglishCornerService and no login is needed.
				if (result.isSuccess()) {
					if (mLocalService.appIPAddressConfig != null
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.otherAquaAddress)
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.otherDomainUri)) {
						if (mLocalService.appIPAddressConfig.otherAquaAddress
								.contentEquals(mLocalService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.otherDomainUri
										.contentEquals(mLocalService.getIecsAqua().mDomainURI)) {
							if (mOtherService != mLocalService) {
								isChange = true;
								mOtherService = mLocalService;
							}
						} else if (mLocalService.appIPAddressConfig.otherAquaAddress
								.contentEquals(mEnglishCornerService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.otherDomainUri
										.contentEquals(mEnglishCornerService.getIecsAqua().mDomainURI)) {
							if (mOtherService != mEnglishCornerService) {
								isChange = true;
								mOtherService = mEnglishCornerService;
							}
						} else {
							// setData is applied only to an instance that neither the local nor
							// the English slot shares, so reconfiguring it cannot change those
							// slots. A shared or null other slot gets a new instance instead.
							if (mOtherService != mLocalService && mOtherService != null
									&& mOtherService != mEnglishCornerService) {
								if (TextUtils.isEmpty(mOtherService.iecsAquaAddress)
										|| TextUtils.isEmpty(mOtherService.mAquaData.getIecsDomainUri())
										|| !mOtherService.iecsAquaAddress
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.otherAquaAddress)
										|| !mOtherService.mAquaData.getIecsDomainUri()
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.otherDomainUri)) {
									isChange = true;
								}
								mOtherService.setData(mLocalService.appIPAddressConfig.otherAquaAddress,
										mLocalService.appIPAddressConfig.otherDomainUri,
										mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
										mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
										mLocalService.deviceModel);
							} else {
								// On a failed creation the other slot keeps its previous instance,
								// and the outer catch leaves result as the local success.
								try {
									mOtherService = new UnionLogin(mLocalService.appIPAddressConfig.otherAquaAddress,
											mLocalService.appIPAddressConfig.otherDomainUri,
											mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
											mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
											mLocalService.deviceModel);
									isChange = true;
								} catch (Exception e) {
									// a failed creation is still reported as changed
									isChange = true;
									throw e;
								}

							}
							String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
							XHResult otherResult = mOtherService.Login(localDomainName + "_" + userPhone, localDomainName);
							if (!otherResult.isSuccess()) {
								Log.info("其它服务器-" + otherResult.getDetailMessage());
								otherResult.setDetailMessage("其它服务器-" + otherResult.getDetailMessage());
							} else {
								// Reuses TIF data from the local slot first and then from the
								// English slot, and otherwise runs a separate TIF login.
								if (equalsWefsSever(mLocalService, mOtherService)) {
									if (mOtherService.mWfesTifData != mLocalService.mWfesTifData) {
										mOtherService.mWfesTifData = mLocalService.mWfesTifData;
										isChange = true;
									}
								} else if (equalsWefsSever(mEnglishCornerService, mOtherService)) {
									if (mOtherService.mWfesTifData != mEnglishCornerService.mWfesTifData) {
										mOtherService.mWfesTifData = mEnglishCornerService.mWfesTifData;
										isChange = true;
									}
								} else {
									XHResult otherTifResult = mOtherService.loginWEFSTIF();
									if (!otherTifResult.isSuccess()) {
										Log.info("其它服务器-" + otherTifResult.getDetailMessage());
										otherTifResult.setDetailMessage("其它服务器-" + otherTifResult.getDetailMessage());
									} else {
										if (otherTifResult.getAppCode() == 201) {
											isChange = true;
										}
									}
								}
							}
						}
					} else {
						// With no other config, the other slot follows the local instance.
						if (mOtherService != mLocalService) {
							mOtherService = mLocalService;
							isChange = true;
						}
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// A failure logs out of every slot but does not clear them, so a later Login can run
		// without calling setServerAddress again.
		if (!result.isSuccess()) {
			logout();
		} else {
			isGuest = false;
			if (isChange) {
				result.setAppCode(201);
			} else {
				result.setAppCode(200);
			}
		}
		return result;
	}

	/**
	 * Follows the same steps as the Login2-based overload, except that the local step calls Login
	 * with the password and a null third argument, and the caller's isGuest flag is stored when
	 * the call succeeds.
	 */
	public static XHResult Login(String userPhone, String userPwd, boolean isGuest) {
		XHResult result = new XHResult();
		boolean isChange = false;
		if (!TextUtils.isEmpty(userPhone) && !TextUtils.isEmpty(userPwd) && serverSettingSuccess) {
			try {
				result = mLocalService.Login(userPhone, userPwd, null);
				if (result.isSuccess()) {
					result = mLocalService.loginWEFSTIF();
					if (!result.isSuccess()) {
						result.setDetailMessage("本地服务器-" + result.getDetailMessage());
					} else {
						if (result.getAppCode() == 201) {
							isChange = true;
						}
					}
				} else {
					result.setDetailMessage("本地服务器-" + result.getDetailMessage());
				}
				if (result.isSuccess()) {
					// The English slot is placed by the same config checks, reuse rules and change
					// flags as in the Login2-based overload.
					if (mLocalService.appIPAddressConfig != null
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.englishCornerAquaAddress)
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.englishCornerDomainUri)) {
						boolean isCreate = true;
						if (mLocalService.appIPAddressConfig.englishCornerAquaAddress
								.contentEquals(mLocalService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.englishCornerDomainUri
										.contentEquals(mLocalService.getIecsAqua().mDomainURI)) {
							isCreate = false;
						}
						if (!isCreate) {
							// the English corner server is the local server
							if (mEnglishCornerService != mLocalService) {
								isChange = true;
								mEnglishCornerService = mLocalService;
							}
						} else {
							if (mEnglishCornerService != mLocalService && mEnglishCornerService != null) {
								if (TextUtils.isEmpty(mEnglishCornerService.iecsAquaAddress)
										|| TextUtils.isEmpty(mEnglishCornerService.mAquaData.getIecsDomainUri())
										|| !mEnglishCornerService.iecsAquaAddress
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.englishCornerAquaAddress)
										|| !mEnglishCornerService.mAquaData.getIecsDomainUri()
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.englishCornerDomainUri)) {
									isChange = true;
								}
								mEnglishCornerService.setData(mLocalService.appIPAddressConfig.englishCornerAquaAddress,
										mLocalService.appIPAddressConfig.englishCornerDomainUri,
										mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
										mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
										mLocalService.deviceModel);
							} else {
								try {
									mEnglishCornerService = new UnionLogin(
											mLocalService.appIPAddressConfig.englishCornerAquaAddress,
											mLocalService.appIPAddressConfig.englishCornerDomainUri,
											mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
											mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
											mLocalService.deviceModel);
									isChange = true;
								} catch (Exception e) {
									// a failed creation is still reported as changed
									isChange = true;
									throw e;
								}

							}
							String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
							XHResult englishCornerResult = mEnglishCornerService.Login(localDomainName + "_" + userPhone,
									localDomainName);
							if (!englishCornerResult.isSuccess()) {
								Log.info("英语角服务器-" + englishCornerResult.getDetailMessage());
								englishCornerResult.setDetailMessage("英语角服务器-" + englishCornerResult.getDetailMessage());
							} else {
								if (!equalsWefsSever(mLocalService, mEnglishCornerService)) {
									XHResult englishCornerTifResult = mEnglishCornerService.loginWEFSTIF();
									if (!englishCornerTifResult.isSuccess()) {
										Log.info("英语角服务器-" + englishCornerTifResult.getDetailMessage());
										englishCornerTifResult
												.setDetailMessage("英语角服务器-" + englishCornerTifResult.getDetailMessage());
									} else {
										if (englishCornerTifResult.getAppCode() == 201) {
											isChange = true;
										}
									}
								} else {
									if (mEnglishCornerService.mWfesTifData != mLocalService.mWfesTifData) {
										mEnglishCornerService.mWfesTifData = mLocalService.mWfesTifData;
										isChange = true;
									}
								}
							}
						}
					} else {
						if (mEnglishCornerService != mLocalService) {
							mEnglishCornerService = mLocalService;
							isChange = true;
						}
					}

				}
				if (result.isSuccess()) {
					if (mLocalService.appIPAddressConfig != null
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.otherAquaAddress)
							&& !TextUtils.isEmpty(mLocalService.appIPAddressConfig.otherDomainUri)) {
						// The other slot is matched against local first and then against the
						// English slot just placed above.
						if (mLocalService.appIPAddressConfig.otherAquaAddress
								.contentEquals(mLocalService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.otherDomainUri
										.contentEquals(mLocalService.getIecsAqua().mDomainURI)) {
							if (mOtherService != mLocalService) {
								isChange = true;
								mOtherService = mLocalService;
							}
						} else if (mLocalService.appIPAddressConfig.otherAquaAddress
								.contentEquals(mEnglishCornerService.getIecsAqua().mIPAddress)
								&& mLocalService.appIPAddressConfig.otherDomainUri
										.contentEquals(mEnglishCornerService.getIecsAqua().mDomainURI)) {
							if (mOtherService != mEnglishCornerService) {
								isChange = true;
								mOtherService = mEnglishCornerService;
							}
						} else {
							if (mOtherService != mLocalService && mOtherService != null
									&& mOtherService != mEnglishCornerService) {
								if (TextUtils.isEmpty(mOtherService.iecsAquaAddress)
										|| TextUtils.isEmpty(mOtherService.mAquaData.getIecsDomainUri())
										|| !mOtherService.iecsAquaAddress
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.otherAquaAddress)
										|| !mOtherService.mAquaData.getIecsDomainUri()
												.equalsIgnoreCase(mLocalService.appIPAddressConfig.otherDomainUri)) {
									isChange = true;
								}
								mOtherService.setData(mLocalService.appIPAddressConfig.otherAquaAddress,
										mLocalService.appIPAddressConfig.otherDomainUri,
										mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
										mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
										mLocalService.deviceModel);
							} else {
								// A failed creation leaves the other slot unchanged and lands in
								// the outer catch with the local success still in result.
								try {
									mOtherService = new UnionLogin(mLocalService.appIPAddressConfig.otherAquaAddress,
											mLocalService.appIPAddressConfig.otherDomainUri,
											mLocalService.getTifAqua().mDomainURI, mLocalService.wedoAddress,
											mLocalService.network, mLocalService.appKey, mLocalService.appSecret,
											mLocalService.deviceModel);
									isChange = true;
								} catch (Exception e) {
									// a failed creation is still reported as changed
									isChange = true;
									throw e;
								}

							}
							String localDomainName = AquaDomain.getDomainName(mLocalService.getIecsDomainUri());
							XHResult otherResult = mOtherService.Login(localDomainName + "_" + userPhone, localDomainName);
							if (!otherResult.isSuccess()) {
								Log.info("其它服务器-" + otherResult.getDetailMessage());
								otherResult.setDetailMessage("其它服务器-" + otherResult.getDetailMessage());
							} else {
								if (equalsWefsSever(mLocalService, mOtherService)) {
									if (mOtherService.mWfesTifData != mLocalService.mWfesTifData) {
										mOtherService.mWfesTifData = mLocalService.mWfesTifData;
										isChange = true;
									}
								} else if (equalsWefsSever(mEnglishCornerService, mOtherService)) {
									if (mOtherService.mWfesTifData != mEnglishCornerService.mWfesTifData) {
										mOtherService.mWfesTifData = mEnglishCornerService.mWfesTifData;
										isChange = true;
									}
								} else {
									XHResult otherTifResult = mOtherService.loginWEFSTIF();
									if (!otherTifResult.isSuccess()) {
										Log.info("其它服务器-" + otherTifResult.getDetailMessage());
										otherTifResult.setDetailMessage("其它服务器-" + otherTifResult.getDetailMessage());
									} else {
										if (otherTifResult.getAppCode() == 201) {
											isChange = true;
										}
									}
								}
							}
						}
					} else {
						if (mOtherService != mLocalService) {
							mOtherService = mLocalService;
							isChange = true;
						}
					}
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		// Only a non-successful result logs out; exceptions thrown after the local success do not.
		if (!result.isSuccess()) {
			logout();
		} else {
			AppUnionLogin.isGuest = isGuest;
			if (isChange) {
				result.setAppCode(201);
			} else {
				result.setAppCode(200);
			}
		}
		return result;
	}

	/**
	 * Returns true at once for the same instance. Otherwise it needs both WFES addresses non-null
	 * and equal, plus an equal network, iecs aqua user Id and iecs domain URI, all compared
	 * exactly. For example, the same address and network but a different user Id gives false, so
	 * each slot does its own TIF login.
	 */
	private static boolean equalsWefsSever(UnionLogin ul1, UnionLogin ul2) {
		if (ul1 == ul2) {
			return true;
		}
		if (ul1.getWfesAddress() != null && ul2.getWfesAddress() != null
				&& ul1.getWfesAddress().contentEquals(ul2.getWfesAddress()) && ul1.network.contentEquals(ul2.network)
				&& ul1.mAquaData.getIecsAquaUser().Id.contentEquals(ul2.mAquaData.getIecsAquaUser().Id)
				&& ul1.mAquaData.getIecsDomainUri().contentEquals(ul2.mAquaData.getIecsDomainUri())) {
			return true;
		}
		return false;
	}

	/**
	 * Logs each slot's three data objects out when they are non-null. An instance shared by
	 * several slots is logged out once per slot that holds it. The slots themselves stay set.
	 */
	public static void logout() {
		isGuest = false;
		if (mLocalService != null) {
			if (mLocalService.mAquaData != null) {
				mLocalService.mAquaData.logout();
			}
			if (mLocalService.mAquaPasSData != null) {
				mLocalService.mAquaPasSData.logout();
			}
			if (mLocalService.mWfesTifData != null) {
				mLocalService.mWfesTifData.logout(true);
			}
		}
		if (mEnglishCornerService != null) {
			if (mEnglishCornerService.mAquaData != null) {
				mEnglishCornerService.mAquaData.logout();
			}
			if (mEnglishCornerService.mAquaPasSData != null) {
				mEnglishCornerService.mAquaPasSData.logout();
			}
			if (mEnglishCornerService.mWfesTifData != null) {
				mEnglishCornerService.mWfesTifData.logout(true);
			}
		}
		if (mOtherService != null) {
			if (mOtherService.mAquaData != null) {
				mOtherService.mAquaData.logout();
			}
			if (mOtherService.mAquaPasSData != null) {
				mOtherService.mAquaPasSData.logout();
			}
			if (mOtherService.mWfesTifData != null) {
				mOtherService.mWfesTifData.logout(true);
			}
		}
	}

	/**
	 * Resets both flags, then calls clear() on each slot and nulls it. A shared instance gets
	 * clear() once per slot that refers to it, because each slot is checked before the earlier
	 * ones are nulled.
	 */
	private static void clearData() {
		serverSettingSuccess = false;
		isGuest = false;
		if (mLocalService != null) {
			mLocalService.clear();
			mLocalService = null;
		}
		if (mEnglishCornerService != null) {
			mEnglishCornerService.clear();
			mEnglishCornerService = null;
		}
		if (mOtherService != null) {
			mOtherService.clear();
			mOtherService = null;
		}
	}
}
