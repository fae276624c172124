/*
 * Connects a game center SDK to the BasePayAgent payment flow and enforces age-based limits on
 * play time and spending. init loads the fee table, builds blocking dialogs, starts the SDK and
 * begins login. Login chains into an ssoid lookup and then an age lookup, each writing shared
 * fields (isLogined, userSsoid, AGE_TYPE, isRealNameVerified). When OppoUtils.isAgeLimited() is
 * true, pay reads those fields; if login or verification is missing, it stores a one-shot
 * callback, runs that step and calls itself again. onPause and onResume add foreground intervals
 * to a per-ssoid daily total, which checkIfCanPlay compares against night hours and daily limits.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.google.extra.platform.Utils;
import com.lanreLio.BasePayAgent;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.bv;
import unnamed.bx;
import unnamed.ct;

public class OppoCasualAgent extends BasePayAgent {

    /**
     * Codes for AGE_TYPE rather than ages: 816 labels the 8 to 16 band, so AGE_TYPE should only be
     * compared against these constants.
     */
    public static final int AGE_TYPE_0 = 0;
    public static final int AGE_TYPE_8 = 8;
    public static final int AGE_TYPE_8_16 = 816;
    public static final int AGE_TYPE_16 = 16;
    public static final int AGE_TYPE_18 = 18;

    /**
     * Values returned by getFeeInfoFileName, getPayAttribute and getPayType at the end of the
     * class.
     */
    public static final String PAYFILE = "feedata_oppo.xml";
    public static final int PAYTYPE = 104;
    public static final int PAYATTR = 3;

    private static final String TAG = "OppoAgent";

    /**
     * Zero means the age is unknown; setAgeType turns this value into AGE_TYPE.
     */
    int userAge = 0;
    /**
     * Key under which OppoUtils stores both the daily play time and the monthly spend; it is reset
     * when the ssoid fetch or login fails.
     */
    String userSsoid = "";
    boolean isLogined = false;
    /**
     * Becomes true only after doGetVerifiedInfo returned a string that parsed as an integer age.
     */
    boolean isRealNameVerified = false;

    //0：未实名认证或年龄未知，8：8岁以下，816：8到16岁，16：16到18岁，18：已成年
    public int AGE_TYPE = 0;

    /**
     * Built once in init and made non-cancelable, so only their buttons can close them.
     */
    private AlertDialog finishDialog;
    private AlertDialog realNameVerifyDialog;

    //未成年人每日22点到次日8点禁止游戏（以当天分钟数表示）
    private static final int NIGHT_START_TIME = 22 * 60;//十点
    /**
     * Minutes since midnight, 480; isNight compares the current minute of the day against this and
     * NIGHT_START_TIME (1320).
     */
    private static final int NIGHT_END_TIME = 8 * 60;

    //判断时间超过设定值
    private long resumeTime = 0;
    /**
     * Wall-clock millis written by onResume and onPause; pauseTime minus resumeTime is the last
     * foreground interval.
     */
    private long pauseTime = 0;

    private AlertDialog threeHoursDialog;
    private AlertDialog oneAndAHalfHoursDialog;

    //登录与实名认证回调
    OnLoginCallback mOnLoginCallback;
    /**
     * One-shot callbacks installed only by pay; each is cleared right after it fires, so a later
     * login or verification does not rerun an old payment.
     */
    OnVerifyCallback mOnVerifyCallback;

    /**
     * Set by doLogin() and cleared when login or the ssoid fetch fails or verification answers.
     * While it is set, checkIfCanPlay() shows nothing, so no dialog pops up in the middle of the
     * login flow.
     */
    boolean isLoginingAndRealNameVerifing = false;
    /**
     * Set just before checkIfCanPlay shows a dialog, and cleared by the verify dialog's positive
     * button or by dismissAllDialog; while it is set, onResume and a successful age lookup skip
     * checkIfCanPlay, so no second dialog is stacked.
     */
    boolean isDialogShowing = false;

    /**
     * The first resume has no earlier play interval, so it adds nothing to today's play time.
     */
    private boolean isFirstOnResume = true;

    /**
     * Second step of login: reads "ssoid" from the JSON result. If a login callback is pending,
     * control goes to it (a pay retry) instead of to age verification; otherwise the chain
     * continues with doRealNameVerifyAndSaveAge.
     */
    public void doGetTokenAndSsoid() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject tmp = new JSONObject(resultMsg);
                    String ssoid = tmp.getString("ssoid");
                    Log.e(TAG, "获取用户唯一标识成功，ssoid：" + ssoid);
                    userSsoid = ssoid;
                    isLogined = true;
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginSuccess();
                        mOnLoginCallback = null;
                    } else {
                        doRealNameVerifyAndSaveAge();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "解析用户唯一标识失败");
                    isLoginingAndRealNameVerifing = false;
                    isLogined = false;
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginFail();
                        mOnLoginCallback = null;
                    }
                    userSsoid = "";
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Same reset as the parse failure above, so a pending pay gets its failure result
                // in either case.
                Log.e(TAG, "获取用户唯一标识失败");
                isLoginingAndRealNameVerifing = false;
                isLogined = false;
                if (mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginFail();
                    mOnLoginCallback = null;
                }
                userSsoid = "";
            }
        });
    }

    /**
     * Asks the SDK for the verified age and parses its result string as an integer. Both callbacks
     * clear isLoginingAndRealNameVerifing so that checkIfCanPlay can act again, and each notifies
     * and clears any pending verify callback.
     */
    final void doRealNameVerifyAndSaveAge() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                isLoginingAndRealNameVerifing = false;
                try {
                    // Example: "12" gives userAge 12 and AGE_TYPE_8_16; a non-numeric string
                    // throws and is caught below, which resets the age to 0.
                    int realAge = Integer.parseInt(msg);
                    userAge = realAge;
                    Log.e(TAG, "已实名认证，获取用户年龄成功,age= " + realAge);
                    setAgeType();
                    isRealNameVerified = true;

                    if (mOnVerifyCallback != null) {
                        mOnVerifyCallback.onRealNameVerifySuccess();
                        mOnVerifyCallback = null;
                    }
                }
                catch (Exception e) {
                    // Any parse failure counts as unverified, and age 0 maps to AGE_TYPE_0.
                    e.printStackTrace();
                    Log.e(TAG, "解析年龄失败");
                    userAge = 0;
                    setAgeType();
                    isRealNameVerified = false;

                    if (mOnVerifyCallback != null) {
                        mOnVerifyCallback.onRealNameVerifyFail();
                        mOnVerifyCallback = null;
                    }
                }

                //如果dialog正在显示的时候进行验证和登录，则不进行dialog判定，防止重复弹出dialog
                if (!isDialogShowing) {
                    // Only the success path reruns the play-time check with the new age; onFailure
                    // below does not call checkIfCanPlay.
                    checkIfCanPlay();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                isLoginingAndRealNameVerifing = false;
                Log.e(TAG, "未实名认证，获取用户年龄失败");
                // Sets AGE_TYPE directly and leaves userAge unchanged, unlike the parse-failure
                // path.
                AGE_TYPE = AGE_TYPE_0;
                isRealNameVerified = false;

                if (mOnVerifyCallback != null) {
                    mOnVerifyCallback.onRealNameVerifyFail();
                    mOnVerifyCallback = null;
                }
            }
        });
    }


    /**
     * The first matching branch wins: 0 gives AGE_TYPE_0, below 8 (negatives included) gives
     * AGE_TYPE_8, 8 to 15 gives 816, 16 and 17 give AGE_TYPE_16, and 18 or more gives AGE_TYPE_18.
     * Example: 16 fails the "< 16" test and lands in AGE_TYPE_16.
     */
    final void setAgeType() {
        if (userAge == 0) {
            AGE_TYPE = AGE_TYPE_0;
        }
        else if (userAge < 8) {
            AGE_TYPE = AGE_TYPE_8;
        }
        else if (userAge >= 8 && userAge < 16) {
            AGE_TYPE = AGE_TYPE_8_16;
        }
        else if (userAge >= 16 && userAge < 18){
            AGE_TYPE = AGE_TYPE_16;
        }
        else if (userAge >= 18) {
            AGE_TYPE = AGE_TYPE_18;
        }
    }

    final void doLogin(final Activity activity) {
        // Set before the SDK call, so checkIfCanPlay stays silent while the login UI and the later
        // lookups run.
        isLoginingAndRealNameVerifing = true;
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {

            @Override
            public void onSuccess(String s1) {
                Log.e(TAG, "登录成功");
                doGetTokenAndSsoid();
            }

            @Override
            public void onFailure(String s, int i) {
                isLoginingAndRealNameVerifing = false;
                isLogined = false;
                if (mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginFail();
                    mOnLoginCallback = null;
                }
                Log.e(TAG, "登录失败");
            }
        });
    }

    @Override
    public boolean init(final Activity activity) {

        // Both conditions are needed: initFeeInfo must succeed and AppSecret must be non-empty;
        // otherwise this returns false without SDK init or onInitFinish. The dialogs are built
        // before the key check.
        if (initFeeInfo(activity)) {
            initFinishDialog(activity);
            initRealNameVerifyDialog(activity);
            initThreeHoursDialog(activity);
            initOnePointFiveDialog(activity);

            final String key = mFeeInfo.getValue("AppSecret");
            if (key != null && key.length() > 0) {
                // SDK init runs before doLogin and before the callbacks below, all of which go
                // through GameCenterSDK.getInstance().
                GameCenterSDK.init(key, activity);

                doLogin(activity);

                bx.getInstance().setOpenExitGameCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Hands exiting over to the SDK's exit flow; once it confirms, the branch
                        // on bx.getInstance().isOpenCMExitGameCallback() picks which bx exit call
                        // runs.
                        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
                            @Override
                            public void exitGame() {
                                if (bx.getInstance().isOpenCMExitGameCallback()) {
                                    bx.getInstance().openCmExitGame();
                                } else {
                                    bx.getInstance().onConfirmExitGame();
                                }
                            }
                        });
                    }
                });

                bx.getInstance().setOpenMoreGameCallback(new Runnable() {
                    @Override
                    public void run() {
                        GameCenterSDK.getInstance().jumpLeisureSubject();
                    }
                });

                bx.getInstance().setSecondPay(2);
                // The second-pay callback copies context, pay id, price and description into a
                // fresh ct with payTimes 2 and this agent, then routes it through pay, so all age
                // checks apply to it as well.
                bx.getInstance().setPaySecondCallback(new bx.d() {
                    @Override
                    public void onPay(ct payParams) {
                        ct info = new ct();
                        info.setContext(payParams.getContext());
                        info.setPayId(payParams.getPayId());
                        info.setPayPrice(payParams.getPayPrice());
                        info.setPayDesc(payParams.getPayDesc());
                        info.setPayTimes(2);
                        info.setPayAgent(OppoCasualAgent.this);
                        pay(activity, info);
                    }
                });

                onInitFinish();
                return true;
            }
        }
        return false;
    }

    /**
     * The only button ends the activity and then the whole process.
     */
    private void initFinishDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年人于每日22时到次日8时禁止登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });

        finishDialog = builder.create();
        finishDialog.setCancelable(false);
    }

    /**
     * The positive button retries login when not logged in, or else refetches the age, then
     * dismisses the dialog and clears isDialogShowing; the negative button exits the process.
     */
    private void initRealNameVerifyDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("请完成实名认证后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isLogined) {
                    doLogin(activity);
                } else {
                    doRealNameVerifyAndSaveAge();
                }
                dialog.dismiss();
                isDialogShowing = false;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });

        realNameVerifyDialog = builder.create();
        realNameVerifyDialog.setCancelable(false);
    }

    /**
     * Like the night dialog, its button exits the process.
     */
    private void initThreeHoursDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年法定节假日每日游戏时间不得超过3小时");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });

        threeHoursDialog = builder.create();
        threeHoursDialog.setCancelable(false);
    }

    private void initOnePointFiveDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年人非法定节假日每日游戏时间不得超过1.5小时");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });

        oneAndAHalfHoursDialog = builder.create();
        oneAndAHalfHoursDialog.setCancelable(false);
    }

    /**
     * Called from onPause. Clearing isDialogShowing lets the next onResume run checkIfCanPlay
     * again, so a limit that still applies shows its dialog again.
     */
    private void dismissAllDialog() {
        if (finishDialog != null) {
            finishDialog.dismiss();
        }
        if (realNameVerifyDialog != null) {
            realNameVerifyDialog.dismiss();
        }
        if (threeHoursDialog != null) {
            threeHoursDialog.dismiss();
        }
        if (oneAndAHalfHoursDialog != null) {
            oneAndAHalfHoursDialog.dismiss();
        }
        isDialogShowing = false;
    }

    public interface OnLoginCallback {
        void onLoginSuccess();

        void onLoginFail();
    }

    public interface OnVerifyCallback {
        void onRealNameVerifySuccess();

        void onRealNameVerifyFail();
    }

    /**
     * Each setter overwrites any pending callback, so only the most recent pay request waiting on
     * login or verification is retried.
     */
    private void setOnLoginCallback(OnLoginCallback callback) {
        mOnLoginCallback = callback;
    }

    private void setOnVerifyCallback(OnVerifyCallback callback) {
        mOnVerifyCallback = callback;
    }

    @Override
    public void pay(final Activity activity, final ct payParams) {
        if (!isInited()) {
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return;
        }

        // Looked up by pay id and price; a null item falls through to the -3 result at the end.
        bv.a feeItem = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
        if (feeItem != null) {

            //如果需要校验年龄并做出相应限制则进行以下判断
            if (OppoUtils.isAgeLimited()) {
                //如果未登录，则进行登录
                if (!isLogined) {
                    // On success, pay re-enters with the same params, now logged in, and reaches
                    // the verification check.
                    setOnLoginCallback(new OnLoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            pay(activity, payParams);
                        }

                        @Override
                        public void onLoginFail() {
                            Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
                            payParams.setPayResult(1);
                            onPayFinish(payParams);
                        }
                    });

                    // doLogin sets isLoginingAndRealNameVerifing, so no play-time dialog appears
                    // during this detour.
                    doLogin(activity);
                    return;
                } else {
                    //已登录则校验实名认证
                    if (!isRealNameVerified) {
                        // On success, pay re-enters and goes on to the age checks.
                        setOnVerifyCallback(new OnVerifyCallback() {
                            @Override
                            public void onRealNameVerifySuccess() {
                                pay(activity, payParams);
                            }

                            @Override
                            public void onRealNameVerifyFail() {
                                Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
                                payParams.setPayResult(1);
                                onPayFinish(payParams);
                            }
                        });
                        doRealNameVerifyAndSaveAge();

                        return;
                    } else {
                        // Users under 8 are refused before any price check.
                        if (AGE_TYPE == AGE_TYPE_8) {
                            Toast.makeText(activity, "不得为未满8周岁的用户提供游戏付费服务", Toast.LENGTH_SHORT).show();
                            payParams.setPayResult(1);
                            onPayFinish(payParams);
                            return;
                        }
                    }
                }
            }


            // Code and description are copied onto payParams before the null check, so even a -3
            // result carries them.
            String code = feeItem.getCode();
            String desc = feeItem.getDesc();
            payParams.setPayCode(code);
            payParams.setPayDesc(desc);

            //如果道具存在且可以进行计费，则进行下一步判断，不存在则走计费点失败
            if (desc != null) {

                if (OppoUtils.isAgeLimited()) {
                    // Prices are in hundredths, since 5000 matches the 50 in the message. The
                    // per-payment limits are checked before the monthly ones. Example for
                    // AGE_TYPE_8_16: a price of 6000 is refused here, while a price of 5000 with
                    // 15000 already stored gives 20000, which is not above 20000, so it is
                    // allowed.
                    if (AGE_TYPE == AGE_TYPE_8_16 && payParams.getPayPrice() > 5000) {
                        Toast.makeText(activity, "8周岁以上未满16周岁未成年人，单次充值不得超过50元人民币", Toast.LENGTH_SHORT).show();
                        payParams.setPayResult(1);
                        onPayFinish(payParams);
                        return;
                    } else if (AGE_TYPE == AGE_TYPE_16 && payParams.getPayPrice() > 10000) {
                        Toast.makeText(activity, "16周岁以上未成年人，单次充值不得超过100元人民币", Toast.LENGTH_SHORT).show();
                        payParams.setPayResult(1);
                        onPayFinish(payParams);
                        return;
                    } else if (AGE_TYPE == AGE_TYPE_8_16 && OppoCasualAgent.this.getThisMonthAmount() + payParams.getPayPrice() > 20000) {
                        Toast.makeText(activity, "8周岁以上未满16周岁未成年人，每月充值累计不得超过200元人民币", Toast.LENGTH_SHORT).show();
                        payParams.setPayResult(1);
                        onPayFinish(payParams);
                        return;
                    } else if (AGE_TYPE == AGE_TYPE_16 && OppoCasualAgent.this.getThisMonthAmount() + payParams.getPayPrice() > 40000) {
                        Toast.makeText(activity, "16周岁以上未成年人，每月充值累计不得超过400元人民币", Toast.LENGTH_SHORT).show();
                        payParams.setPayResult(1);
                        onPayFinish(payParams);
                        return;
                    }
                }

                //走正常的支付流程
                long currentTimeMillis = System.currentTimeMillis();
                // The trade number is the millis followed by an unpadded value from 0 to 999.
                // Example: millis 123456 and num 7 give "1234567", so lengths vary.
                Random rand = new Random();
                int num = rand.nextInt(1000);
                String tradeNumber = currentTimeMillis + "" + num;

                // The attach JSON carries prjid, imsi and userdata (empty string when null); a
                // JSONException is only printed, and the attach string is still built.
                JSONObject object = new JSONObject();
                try {
                    object.put("prjid", Utils.get_prjid());
                    object.put("imsi", Utils.get_imsi());
                    object.put("userdata", payParams.getUserdata() == null ? "" : payParams.getUserdata());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String attach = object.toString();

                // The fee item's description serves as both product name and product description,
                // and the SMS channel is turned off.
                PayInfo payInfo = new PayInfo(tradeNumber, attach, payParams.getPayPrice());
                payInfo.setProductDesc(desc);
                payInfo.setProductName(desc);
                payInfo.setShowCpSmsChannel(false);
                payInfo.setCallbackUrl("http://pay.example:6998/checkPay");

                // Stored before the SDK call, so payParams carries the trade id on every result
                // path.
                payParams.setTradeId(tradeNumber);

                GameCenterSDK.getInstance().doSinglePay(activity, payInfo, new SinglePayCallback() {
                    @Override
                    public void onCallCarrierPay(PayInfo payInfo, boolean b) {
                        payParams.setReason("OPPO支付失败，尚未开通该地区支付");
                        payParams.setPayResult(-4);
                        onPayFinish(payParams);
                    }

                    @Override
                    public void onSuccess(String s) {
                        payParams.setReason("支付成功");
                        payParams.setReasonCode("");
                        payParams.setPayResult(0);
                        onPayFinish(payParams);

                        Log.d(TAG, "saveThisMonthAmount, ssoid:" + OppoCasualAgent.this.userSsoid + " payPrice:" + payParams.getPayPrice());
                        // The monthly total grows only on success, after onPayFinish, under
                        // whatever userSsoid holds at that moment.
                        OppoUtils.getInstance(activity).saveThisMonthAmount(OppoCasualAgent.this.userSsoid, payParams.getPayPrice());
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        // The reason text includes the SDK code and message; reasonCode receives
                        // the message string.
                        payParams.setReason("支付失败：" + "code：" + i + "， des：" + s);
                        payParams.setReasonCode(s);
                        payParams.setPayResult(1);
                        onPayFinish(payParams);
                    }
                });

                return;
            }

        }

        // Reached when the fee item is null or its description is null.
        payParams.setPayResult(-3);
        onPayFinish(payParams);

    }

    //根据年龄、时段与当日游戏时长弹出相应提示框：
    //1、未实名认证：夜间或超过时长时弹窗提示实名认证
    //2、未成年人：22:00 - 次日08:00 禁止游戏
    //3、未成年人：工作日总游戏时长 > 1.5 小时、法定节假日 > 3 小时 退出游戏
    final void checkIfCanPlay() {
        // Does nothing unless age limiting is on and no login or verification is in flight.
        // Unknown age gets the retryable verify dialog; ages 8, 816 and 16 get dialogs that exit;
        // AGE_TYPE_18 gets none. The limits are 10,800,000 ms (3 h) on holidays and 5,400,000 ms
        // (1.5 h) otherwise, and both comparisons are strictly greater-than.
        Log.d(TAG, "checkIfCanPlay, ssoid:" + userSsoid);
        Log.d(TAG, "checkIfCanPlay, isNight:" + isNight());
        Log.d(TAG, "checkIfCanPlay, isHoliday:" + isHoliday());
        Log.d(TAG, "checkIfCanPlay, OppoUtils.isAgeLimited():" + OppoUtils.isAgeLimited());
        if (!OppoUtils.isAgeLimited()) {
            return;
        }

        if (isLoginingAndRealNameVerifing) {
            return;
        }

        // Unknown age is held to the same night and time limits as minors, but the dialog offers
        // verification instead of only exiting.
        if (AGE_TYPE == AGE_TYPE_0) {
            if (isNight()){
                isDialogShowing = true;
                realNameVerifyDialog.show();
            } else {
                if (isHoliday()) {
                    if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
                        isDialogShowing = true;
                        realNameVerifyDialog.show();
                    }
                } else {
                    if (getGameTimeToday() > 3 * 60 * 60 * 1000 / 2) {
                        isDialogShowing = true;
                        realNameVerifyDialog.show();
                    }
                }
            }
        } else if (AGE_TYPE != AGE_TYPE_18) {
            if (isNight()){
                isDialogShowing = true;
                finishDialog.show();
            } else {
                if (isHoliday()) {
                    if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
                        isDialogShowing = true;
                        threeHoursDialog.show();
                    }
                } else {
                    if (getGameTimeToday() > 3 * 60 * 60 * 1000 / 2) {
                        isDialogShowing = true;
                        oneAndAHalfHoursDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Reads this ssoid's spend for the month from OppoUtils, using mActivity from the base class.
     */
    private int getThisMonthAmount() {
        Log.d(TAG, "getThisMonthAmount:" + OppoUtils.getInstance(this.mActivity).getThisMonthAmount(this.userSsoid));
        return OppoUtils.getInstance(this.mActivity).getThisMonthAmount(this.userSsoid);
    }

    /**
     * Total foreground millis recorded today for this ssoid, as stored by onResume.
     */
    private long getGameTimeToday() {
        Log.d(TAG, "getGameTimeToday:" + OppoUtils.getInstance(this.mActivity).getTotalGameTimeToday(this.userSsoid));
        return OppoUtils.getInstance(this.mActivity).getTotalGameTimeToday(this.userSsoid);
    }

    /**
     * OppoUtils decides whether the current date counts as a holiday.
     */
    private boolean isHoliday() {
        return OppoUtils.isHoliday(new Date(System.currentTimeMillis()), this.mActivity);
    }

    @Override
    public void onResume(Activity activity) {
        // Adds the time from the previous resume to the pause after it to today's stored total
        // for this ssoid, so time spent in the background is not counted.
        long l = this.pauseTime - this.resumeTime;
        // A negative difference, from the clock going backwards or a resume with no pause since
        // the last one, adds nothing, but resumeTime is still reset below.
        if (l >= 0) {
            // Zeroes the first interval: if onPause ran before any resume, pauseTime minus a
            // resumeTime of 0 would add the whole epoch time.
            if (this.isFirstOnResume) {
                this.isFirstOnResume = false;

                // 首次onResume时不累加游戏时长
                l = 0L;
            }

            Log.d(TAG, "saveTotalGameTimeToday, ssoid:" + this.userSsoid + " appendTime:" + l);
            // Called even when the interval is 0; OppoUtils keeps the running total per ssoid.
            OppoUtils.getInstance(activity).saveTotalGameTimeToday(this.userSsoid, l);
        }

        // Reset on every resume, including when the difference was negative, so the next interval
        // starts now.
        this.resumeTime = System.currentTimeMillis();
        Log.d(TAG, "onResume, resumeTime:" + this.resumeTime);

        if (!isDialogShowing) {
            // Rechecks the limits on each return to the foreground, since time and date may have
            // crossed a boundary.
            checkIfCanPlay();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The interval ending here is only added at the next onResume.
        this.pauseTime = System.currentTimeMillis();
        //暂停时关闭所有提示框
        dismissAllDialog();
    }

    /**
     * Uses the device's default calendar. Both comparisons are strict: 22:00 is minute 1320, which
     * is not night, while 22:01 (1321) is; 07:59 (479) is night and 08:00 (480) is not.
     */
    private boolean isNight() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int nowInMinute = hour * 60 + minute;
        if (nowInMinute < NIGHT_END_TIME || nowInMinute > NIGHT_START_TIME) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void reportUserGameInfo(String roleId, String roleName, int roleLevel, String uid, String headImgUrl, String extraInfo,
                                   int battleValue, int experience, String isPaidUser) {
        // battleValue goes under "combatValue" and experience under "pointValue"; the other
        // arguments pass straight into ReportUserGameInfoParam, and the SDK result is only logged.
        Map<String, Number> extras = new HashMap<String, Number>();
        extras.put("combatValue",battleValue);
        extras.put("pointValue", experience);
        ReportUserGameInfoParam reportParams = new ReportUserGameInfoParam(roleId,roleName,roleLevel,uid,headImgUrl,extraInfo,extras);
        GameCenterSDK.getInstance().doReportUserGameInfoData(reportParams, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "reportUserGameInfo onSuccess " + s);
            }

            @Override
            public void onFailure(String s, int i) {
                Log.d(TAG, "reportUserGameInfo onFailure " + s + " " + i);
            }
        });
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

}
