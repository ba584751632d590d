/*
 * Provides the SDK's login API as a single enum instance. Each public login, SMS or picture-code
 * call first checks the network, then builds a request object and hands it to SocketConnect. The
 * callback records elapsed-time statistics through HiidoHelper and forwards the outcome to the
 * caller's listener. Login replies pass through accountMemory, which keeps the current account in
 * memory, remembers its uid by name and saves it to the database when the result code is zero.
 * Later calls such as staticVerification, dynamicLogin and sendSMS reuse that held account's
 * credentials. init(Context) must run before the others, because it creates the account holder,
 * database helper and client center they use.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.request.UdbGetPicReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OpenUdbSdk {
    INSTANCE;

    private static final String TAG = "OpenUdbSdk";

    /**
     * Created in init. Supplies other apps' account lists for getOtherLoginList.
     */
    private ClientCenter clientCenter;
    private Context context;
    /**
     * Current account. accountMemory replaces it with the account object from each login reply
     * that carries a non-empty name, and the verification, SMS and dynamic-login calls read their
     * credentials from it. It is null until init runs.
     */
    private AccountData accountData;
    /**
     * Decrypted accounts from other apps, filled by getOtherLoginList. Their passwords back
     * staticLogin(name) and their accountInfo values back fastLogin, so those calls find nothing
     * here until the list has been loaded.
     */
    private List<AccountData> otherAppAccountList = new ArrayList<AccountData>();
    /**
     * Maps account name to yy uid. It is filled from login replies that carry a positive uid, so a
     * later reply for the same name whose uid is zero or less gets the uid back.
     */
    private Map<String,Long> uidMap = new HashMap<String,Long>();

    /**
     * Time of the last successful SMS send. It starts at 0, so the first send is never throttled.
     */
    private long preSendSmsMills;

    /**
     * Order matters here. The database helper is set up before any DbUtils call, and accountData
     * is reset to a fresh object, so login state held from before is dropped on a repeated init.
     */
    public void init(Context context) {
        this.context = context;
        DbUtils.init(context);
        accountData = new AccountData();
        init();
        HiidoHelper.INSTANCE.init(context);
    }

    /**
     * Creates a new ClientCenter for the stored context on every call.
     */
    private void init() {
        clientCenter = new ClientCenter(context);
    }


    public Context getContext() {
        return context;
    }

    /**
     * 静态码登陆接口
     * @param uname
     * @param pwd
     * @param listener
     */
    public void staticLogin(final String uname,final String pwd, final OnResultListener listener) {
        staticLogin(uname,pwd,null,null,listener);
    }

    /**
     * Sends a password login: stt 0 marks the password as the static token, with login type 0 and
     * no dynamic token. The jump arrays are set only when non-null. The reply is stored through
     * accountMemory only when a listener is given, so a call with a null listener does not change
     * the current account.
     */
    public void staticLogin(final String uname,final String pwd,
                            final String[] jumpAppids,
                            final String[] jumpSessionids,final OnResultListener listener) {
        if (!checkNetWorkFail(listener)) {
            UdbLoginReq params = new UdbLoginReq();
            params.setUser(uname);
            params.setStt((short)0);
            params.setStaticToken(pwd);
            params.setLoginType((short)0);
            params.setDynamicToken(null);
            if (jumpAppids!=null) {
                params.setJumpAppids(jumpAppids);
            }
            if (jumpSessionids!=null) {
                params.setJumpSession(jumpSessionids);
            }

            // Start time used to report the elapsed milliseconds in both the success and the
            // failure statistics.
            final Long start = System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(IUdbResult iUdbResult, Object obj) {
                    //成功统计
                    HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult, System.currentTimeMillis()-start, "NOPICSTATICLOGIN");
                    if (listener!=null){
                        accountMemory(iUdbResult,obj);
                        listener.onResult(iUdbResult);
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    //失败统计
                    HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis()-start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                    if (listener!=null){
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     * 静态码登陆接口
     * @param name
     * @param listener
     */
    public void staticLogin(final String name, final OnResultListener listener) {
        // Looks the password up first in the other-app list and then in the local database,
        // requiring an exact name match, and then delegates to the password overload. That
        // overload runs the network check again. If neither source has the name, the listener gets
        // a failure and nothing is sent.
        if (!checkNetWorkFail(listener)) {
            String pwd = "";
            boolean isFind = false;
            if (otherAppAccountList != null) {
                for (AccountData account : otherAppAccountList) {
                    if (account != null && account.getAccount().equals(name)) {
                        pwd = account.getPwd();
                        isFind = true;
                        break;
                    }
                }
            }
            if (!isFind) {
                AccountData tmp = DbUtils.getAccountDataByName(name);
                if (tmp != null) {
                    pwd = tmp.getPwd();
                    isFind = true;
                }
            }

            if (isFind) {
                staticLogin(name, pwd, listener);
            } else {
                if (listener != null) {
                    listener.onFail("accountName not exist");
                }
            }
        }
    }

    /**
     * 静态码登陆接口
     * @param name
     * @param jumpAppids
     * @param jumpSessionids
     * @param listener
     */
    public void staticLogin(final String name,
                            final String[] jumpAppids,
                            final String[] jumpSessionids,
                            final OnResultListener listener) {
        // Uses the same two-step password lookup as the two-argument overload, but passes the jump
        // app ids and session ids on to the five-argument login.
        if (!checkNetWorkFail(listener)) {
            String pwd = "";
            boolean isFind = false;
            if (otherAppAccountList != null) {
                for (AccountData account : otherAppAccountList) {
                    if (account != null && account.getAccount().equals(name)) {
                        pwd = account.getPwd();
                        isFind = true;
                        break;
                    }
                }
            }
            if (!isFind) {
                AccountData tmp = DbUtils.getAccountDataByName(name);
                if (tmp != null) {
                    pwd = tmp.getPwd();
                    isFind = true;
                }
            }

            if (isFind) {
                staticLogin(name, pwd,jumpAppids,jumpSessionids, listener);
            } else {
                if (listener != null) {
                    listener.onFail("accountName not exist");
                }
            }
        }
    }

    /**
     * 先用静态验证码登录，登录成功后，带上动态保护组验证码
       调用这个接口，完成保护组验证
       静态码登陆接口
     * @param dynamicStra
     * @param jumpAppids
     * @param jumpSessionids
     * @param dynamicToken
     * @param listener
     */
    public void staticVerification(final int dynamicStra,
                                   final String[] jumpAppids,
                                   final String[] jumpSessionids,
                                   final DynamicToken dynamicToken,
                                   final OnResultListener listener){
        // Resends the held account's credentials with the dynamic strategy and token added,
        // keeping login type 0, whereas dynamicLogin sends 1. Without held login data it fails
        // with a message and sends nothing. For a password login the user field is the account
        // name with stt 0 and the password; otherwise it is the uid as text with stt 1 and the
        // access token.
        if (!checkNetWorkFail(listener)) {
            if (accountData.isLoginDataOK()) {
                final UdbLoginReq params = new UdbLoginReq();

                LogUtil.e(TAG, " dynamicLogin pic mode = %s", accountData.isStaticLogin());

                if (accountData.isStaticLogin()) {
                    params.setUser(accountData.getAccount());
                    params.setStt((short) 0);
                    params.setStaticToken(accountData.getPwd());
                    LogUtil.e(TAG, "account = %s", accountData.getAccount());
                }else {
                    params.setUser(String.valueOf(accountData.getYyUid()));
                    params.setStt((short) 1);
                    params.setStaticToken(accountData.getAccessToken());
                }
                params.setDynamicStra((short) dynamicStra);
                params.setLoginType((short) 0);
                params.setDynamicToken(dynamicToken);
                if (jumpAppids!=null) {
                    params.setJumpAppids(jumpAppids);
                }
                if (jumpSessionids!=null) {
                    params.setJumpSession(jumpSessionids);
                }

                final Long start = System.currentTimeMillis();
                SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                    @Override
                    public void onResult(IUdbResult iUdbResult, Object obj) {
                        //成功统计
                        if (params.getStt() == 0) {
                            // The statistics label follows stt, so password-based and token-based
                            // verifications are counted separately.
                            HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult, System.currentTimeMillis() - start, "PICSTATICLOGIN");
                        } else {
                            HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult, System.currentTimeMillis() - start, "TOKENSTATICLOGIN");
                        }

                        if (listener!=null){
                            accountMemory(iUdbResult,obj);
                            listener.onResult(iUdbResult);
                        }
                    }

                    @Override
                    public void onFail(String failMsg) {
                        //失败统计
                        if (params.getStt() == 0) {
                            HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis() - start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                        } else {
                            HiidoHelper.INSTANCE.StaticLoginFailure(null, System.currentTimeMillis() - start,"EXCEPTION",failMsg, "TOKENSTATICLOGIN");
                        }

                        if (listener!=null){
                            listener.onFail(failMsg);
                        }
                    }
                });
            }else{
                if (listener!=null){
                    listener.onFail(" not login account");
                }
            }
        }
    }

    /**
     * 静态码登陆接口
     * @param dynamicStra
     * @param dynamicToken
     * @param listener
     */
    public void staticVerification(final int dynamicStra,final DynamicToken dynamicToken,final OnResultListener listener){
        staticVerification(dynamicStra,null,null,dynamicToken,listener);
    }
    /**
     * 发动态码给该号码，当用户登录时，需要请求这个接口
     * @param listener
     *
     **/
    public void sendSMS(final OnResultListener listener){
        // Throttles sends by measuring from the last successful send, and refuses any gap of 60000
        // ms or less. For example, a success at 1,000,000 ms blocks calls up to and including
        // 1,060,000 and allows one at 1,060,001. Failed sends do not start the window.
        if (!checkNetWorkFail(listener)) {
            long currentMills = System.currentTimeMillis();
            if (currentMills - preSendSmsMills <= 60000) {
                if (listener != null) {
                    listener.onFail("一分钟内只能发送一次");
                }
                return;
            }
            if(accountData.isLoginDataOK()){
                final UdbSendSmsReq params= new UdbSendSmsReq();
                // Chooses credentials the same way staticVerification does: account name and
                // password with stt 0, or uid text and access token with stt 1.
                if (accountData.isStaticLogin()) {
                    params.setUser(accountData.getAccount());
                    params.setStt((short) 0); //static token
                    params.setStaticToken(accountData.getPwd());
                }else {
                    params.setUser(String.valueOf(accountData.getYyUid()));
                    params.setStt((short) 1); //token
                    params.setStaticToken(accountData.getAccessToken());
                }

                final long start = System.currentTimeMillis();

                SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {

                    @Override
                    public void onResult(IUdbResult iUdbResult, Object obj) {
                        //成功统计
                        if (params.getStt()==0) {
                            HiidoHelper.INSTANCE.sendSMSSuccess(iUdbResult, System.currentTimeMillis() - start,"PICSTATICLOGIN");
                        }else {
                            HiidoHelper.INSTANCE.sendSMSSuccess(iUdbResult, System.currentTimeMillis() - start,"TOKENSTATICLOGIN");
                        }
                        // Set before the listener is notified, so a send attempted from inside the
                        // listener is already throttled.
                        preSendSmsMills = System.currentTimeMillis();

                        if (listener!=null){
                            listener.onResult(iUdbResult);
                        }
                    }

                    @Override
                    public void onFail(String failMsg) {
                        //失败统计
                        if (params.getStt() == 0) {
                            HiidoHelper.INSTANCE.SendSMSFailure(null, System.currentTimeMillis() - start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                        } else {
                            HiidoHelper.INSTANCE.SendSMSFailure(null, System.currentTimeMillis() - start,"EXCEPTION",failMsg, "TOKENSTATICLOGIN");
                        }

                        if (listener!=null){
                            listener.onFail(failMsg);
                        }
                    }
                });
            }else{
                if (listener!=null){
                    listener.onFail("no login");
                }
            }

        }
    }


    /**
     * 刷新验证码
     * @param listener
     */
    public void refreshIdentifyCode(final OnResultListener listener){
        // Requests a new picture code for the current account's uid. The request sequence is a
        // fixed prefix plus the current time in ms. The reply is passed on only if it echoes that
        // same sequence, which ties the reply to this request; a different sequence is reported to
        // the listener as a failure.
        if (!checkNetWorkFail(listener)) {
            final UdbGetPicReq udbGetPicReq = new UdbGetPicReq();
            udbGetPicReq.strSeq = "test_udb" + System.currentTimeMillis();
            udbGetPicReq.uPicCodeType = 1;
            udbGetPicReq.uYyuid = accountData.getYyUid();
            udbGetPicReq.strExtraData = "用户自定义数据，可以不填";

            final long start = System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(udbGetPicReq, new ISocketCallBack() {
                @Override
                public void onResult(IUdbResult iUdbResult, Object obj) {
                    //成功统计
                    HiidoHelper.INSTANCE.refreshIdentifySuccess(iUdbResult, System.currentTimeMillis()-start);
                    LogUtil.e(TAG," UdbGetPicReq onResult ");
                    if (iUdbResult!=null && iUdbResult instanceof GetPicCodeAck){
                        String strSeq_rep = ((GetPicCodeAck) iUdbResult).strSeq;
                        if (strSeq_rep.equals(udbGetPicReq.strSeq)){
                            if (listener!=null){
                                listener.onResult(iUdbResult);
                            }

                        }else{
                            if (listener!=null){
                                listener.onFail("strSeq not the same ");
                            }

                        }
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    //失败统计
                    HiidoHelper.INSTANCE.refreshIdentifyFailure(null, System.currentTimeMillis() - start, "EXCEPTION", failMsg);
                    if (listener!=null){
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     * 动态码or语言登陆
     * @param dynamicStra
     * @param dynamicToken
     * @param listener
     */
    public void dynamicLogin(final int dynamicStra,final DynamicToken dynamicToken,final OnResultListener listener){
        dynamicLogin(dynamicStra,null,null,dynamicToken,listener);
    }

    /**
     * 动态码or语言登陆
     * @param dynamicStra
     * @param jumpAppids 跳转appid
     * @param jumpSessionids 跳转sessionid
     * @param dynamicToken 动态码
     * @param listener
     */
    public void dynamicLogin(final int dynamicStra,
                             final String[] jumpAppids,
                             final String[] jumpSessionids,
                             final DynamicToken dynamicToken,
                             final OnResultListener listener){
        // Second-step login. It sends the held credentials, chosen as in staticVerification, with
        // login type 1 plus the dynamic strategy and token. The strategy number, as text, also
        // serves as the statistics label. Without held login data it fails with a message and
        // sends nothing.
        if (!checkNetWorkFail(listener)) {
            if (accountData.isLoginDataOK()) {
                LogUtil.e(TAG, " accountData.isLoginDataOK() = %s", accountData.isLoginDataOK());
                final UdbLoginReq params = new UdbLoginReq();
                LogUtil.e(TAG, " dynamicLogin = %s", accountData.isStaticLogin());
                if (accountData.isStaticLogin()) {
                    params.setUser(accountData.getAccount());
                    params.setStt((short) 0);
                    params.setStaticToken(accountData.getPwd());
                }else {
                    params.setUser(String.valueOf(accountData.getYyUid()));
                    params.setStt((short) 1);
                    params.setStaticToken(accountData.getAccessToken());
                }

                params.setDynamicStra((short) dynamicStra);
                params.setLoginType((short) 1);
                params.setDynamicToken(dynamicToken);

                if (jumpAppids!=null) {
                    params.setJumpAppids(jumpAppids);
                }
                if (jumpSessionids!=null) {
                    params.setJumpSession(jumpSessionids);
                }

                final long start = System.currentTimeMillis();
                SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                    @Override
                    public void onResult(IUdbResult iUdbResult, Object obj) {
                        //成功统计
                        HiidoHelper.INSTANCE.DynamicLoginSuccess(iUdbResult, System.currentTimeMillis() - start, "" + params.getDynamicStra());

                        if (listener != null) {
                            accountMemory(iUdbResult, obj);
                            listener.onResult(iUdbResult);
                        }
                    }

                    @Override
                    public void onFail(String failMsg) {
                        //失败统计
                        HiidoHelper.INSTANCE.DynamicLoginFailure(null, System.currentTimeMillis() - start, "EXCEPTION", failMsg, "" + params.getDynamicStra());

                        if (listener != null) {
                            listener.onFail(failMsg);
                        }
                    }
                });
            }else{
                LogUtil.e(TAG," FIAL to run dynamicLogin ");
                if (listener!=null){
                    listener.onFail(" not login account");
                }
            }
        }
    }


    /**
     * 快速登录
     * @param yyUid 需要快速登录的UID
     * @param listener
     */
    public void fastLogin(final String yyUid,final OnResultListener listener){
        // Token login for an account seen in another app. The uid string is matched against the
        // other-app list, and that entry's accountInfo is sent as the static token with stt 1.
        // getOtherLoginList must have loaded the list first; a uid with no match leaves the token
        // empty. No statistics are recorded for this call.
        if (!checkNetWorkFail(listener)) {
            final UdbLoginReq params = new UdbLoginReq();
            params.setUser(yyUid);
            params.setLoginType((short) 0);
            params.setStt((short) 1); //token
            String staticToken = "";

            for (AccountData account : otherAppAccountList) {
                if (account != null && String.valueOf(account.getYyUid()).equals(yyUid)) {
                    staticToken = account.getAccountInfo();
                    break;
                }
            }
            params.setStaticToken(staticToken);

            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {

                @Override
                public void onResult(IUdbResult iUdbResult, Object obj) {
                    LogUtil.e(TAG, " fastLogin  onResult ");
                    if (listener != null) {
                        accountMemory(iUdbResult, obj);
                        listener.onResult(iUdbResult);
                    }
                }

                @Override
                public void onFail(String failMsg) {
                    LogUtil.e(TAG, "fastLogin  onFail = %s", failMsg);
                    if (listener != null) {
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     * 获取自身DB账户列表
     */
    public List<AccountData> getSelfLoginList(){
        // Only the name, yy uid and last login type and time are returned, so callers never get stored
        // passwords or tokens.
        return hideLoginSecret(DbUtils.getAccountDataList());
    }

    /**
     * 清空DB数据
     */
    public void clearDbAccount(){
        // Deletes only the stored accounts. The in-memory current account and the other-app list
        // are left as they are.
        DbUtils.clearAccount();
    }

    /**
     * 获取其它APP账户列表
     * @param listener
     */
    public void getOtherLoginList(final IAccountBackListener listener){
        // Fetches other apps' accounts through ClientCenter, decrypts them into
        // otherAppAccountList and returns copies without secrets. The in-memory list is replaced
        // only when a listener is given, so staticLogin(name) and fastLogin see new entries only
        // after a call with a listener.
        getAccountList(new ITransferAccountBack(){

            @Override
            public void onSuc(List<TransferAccount> list) {
                if (listener!=null){
                    otherAppAccountList = CommonUtils.decryptAccount(list);
                    listener.onSuc(hideLoginSecret(otherAppAccountList));
                }
            }

            @Override
            public void onFail(int failCode) {
                if (listener!=null){
                    listener.onFail(failCode);
                }
            }
        });
    }

    /**
     * 获取内存中的当前账号
     */
    public AccountData getAccount(){
        // Returns null when no login data is held. Otherwise it returns a new object holding only
        // the name, last login type and time, and uid, so callers can neither change the held
        // account nor read its credentials.
        AccountData data = null;
        if (accountData.isLoginDataOK()) {
            data = new AccountData();
            data.accountName = accountData.getAccount();
            data.last_loginType = accountData.getLastLoginType();
            data.last_loginTime = accountData.getLastLoginTime();
            data.yyUid = accountData.getYyUid();

        }
        return data;
    }
    /**
     * 是否登录
     * @return
     */
    public boolean isLogin(){
        // True only when login data is held and an access token is also present; login data alone
        // is not enough.
        return accountData.isLoginDataOK() && !TextUtils.isEmpty(accountData.getAccessToken());
    }

    static {
        // Loads the JNI library when the enum class is initialized, which happens on the first use
        // of OpenUdbSdk.INSTANCE.
        System.loadLibrary("udbopensdkjni");
    }


    /**
     * Requires init to have run, since clientCenter is created there.
     */
    private void getAccountList(ITransferAccountBack iTransferAccountBack){
        clientCenter.getAccount(iTransferAccountBack);
    }

    //隐藏验证信息{账号，token，stt}
    private List<AccountData> hideLoginSecret(List<AccountData> list) {
        // Returns null for a null list. Otherwise it builds a new list of new objects, leaving the
        // source objects untouched.
        List<AccountData> hiddenList = null;
        if (list != null) {
            hiddenList = new ArrayList<AccountData>();
            for (AccountData accountDataTmp : list) {
                //引用只用赋值去掉accountInfo
                AccountData data = new AccountData();
                data.accountName = accountDataTmp.getAccount();
                data.last_loginType = accountDataTmp.getLastLoginType();
                data.last_loginTime = accountDataTmp.getLastLoginTime();
                data.yyUid = accountDataTmp.getYyUid(); // fastLogin(yyUid) needs it
                hiddenList.add(data);
            }
        }
        return hiddenList;
    }


    /**
     *账号内存化
     * @param iUdbResult
     * @param obj
     */
    private void accountMemory(IUdbResult iUdbResult,Object obj){
        // Acts only when the reply object is an AccountData with a non-empty account name; that
        // object then becomes the current account. Its uid is recorded by name when positive and
        // restored from an earlier reply when not. For example, a reply for name A with uid 5
        // stores A→5, and a later reply for A with uid 0 gets uid 5. The account is written to the
        // database only when the result is a LoginAck with resCode 0.
        if (obj!=null && obj instanceof AccountData) {
            String accountName = ((AccountData) obj).getAccount();
            if (!TextUtils.isEmpty(accountName)) {
                accountData = (AccountData) obj;
                LogUtil.e(TAG, " accountMemory setAccount = %s", accountData);
                if (accountData.getYyUid() > 0) {
                    uidMap.put(accountName, accountData.getYyUid());
                } else {
                    Long yyUid = uidMap.get(accountName);
                    if (yyUid != null) {
                        accountData.yyUid = yyUid;
                    }
                }

                if (iUdbResult != null && iUdbResult instanceof LoginAck) {
                    LoginAck ack = (LoginAck) iUdbResult;
                    if (ack.resCode == 0) {
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1, accountName, 0);//0显示 ，1隐藏
                    }
                }

            }
        }
    }

    /**
     * Returns true when the network is unavailable, after it has already sent the failure to the
     * listener, so callers only need to skip their work. False means the caller should proceed.
     */
    private boolean checkNetWorkFail(final OnResultListener listener){
        if (!CommonUtils.isNetworkAvailable()) {
            LogUtil.e(TAG, "  NetWork unAvailable  ");
            if (listener != null) {
                listener.onFail(" NetWork unAvailable ");
            }

            return true;
        }
        return false;
    }
}
