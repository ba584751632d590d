/*
 * A bound service that answers client requests sent through a Messenger, running each request
 * through the handler below. A message with what 1 or 2 is only logged. On what 3 the service
 * opens the account database, reads the stored account list, turns it into TransferAccount objects
 * with CommonUtils.encryptAccount, and sends it back to msg.replyTo. The reply also carries the
 * package name and a fixed activity name. Clients reach the handler only through the binder that
 * onBind returns, so they must bind before sending anything.
 */
package com.yy.android.udbopensdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yy.android.tools.ShowMsg;
import com.yy.android.udbopensdk.db.AccountFactory;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class MessengerService extends Service {


    private String TAG = "MessengerService";

    /**
     * Set from replyTo on each what-3 request, so it holds only the most recent requester.
     */
    private Messenger clientMessenger;//客户端Messenger
    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * service instance.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage");
            switch (msg.what) {
                case 1:
                    LogUtil.i(TAG, " register client ");
                    break;
                case 2:
                    LogUtil.i(TAG, " unRegister client");
                    break;
                case 3:
                    try {
                        // The reply reuses what code 3, which lets the client tell it is the
                        // answer to its account-list request.
                        Message message = Message.obtain(null, 3);
                        Bundle data = new Bundle();
                        Context context = getApplicationContext();
                        // With no context the reply is still sent, but its Bundle carries no
                        // package name and no account list.
                        if (context != null) {
                            data.putString("packageName", context.getPackageName());
                            data.putString("activityName", "BindActivity");
                            // The database has to be initialised before getAccountList is called,
                            // and this is repeated on every request.
                            AccountFactory.INSTANCE.initDb(context);
                            //获取多帐号列表
                            List<AccountData> list = AccountFactory.INSTANCE.getAccountList();
                            List<TransferAccount> transferAccounts = encryptAccount(list);
                            LogUtil.i(TAG, " list = " + list.size());
                            // encryptAccount builds an ArrayList, which is Serializable, so the
                            // cast lets the list go into the Bundle.
                            data.putSerializable("accountList", (Serializable) transferAccounts);
                        } else {
                            LogUtil.i(TAG, "Context == null ");
                        }

                        message.setData(data);

                        clientMessenger = msg.replyTo;
                        LogUtil.i(TAG, " is Null " + (clientMessenger == null));
                        // A request sent without replyTo is processed but gets no answer.
                        if (clientMessenger != null) {
                            clientMessenger.send(message);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Wraps the handler so that messages arriving through its binder are delivered to
     * handleMessage.
     */
    private Messenger messenger = new Messenger(handler);

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "service start...");
        ShowMsg.showMsg(getApplicationContext(), "services服务器启动");
    }

    private List<TransferAccount> encryptAccount(List<AccountData> list){
        return CommonUtils.encryptAccount(list);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the binder of the same Messenger, so all clients share one handler.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        messenger = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.i(TAG, "onRebind");
    }

}
