/*
 * Collects transferable accounts from other installed apps that are signed with the same key as
 * this one. At construction it scans the installed packages and binds to each match's service,
 * whose action is the package name plus a fixed suffix. Connections arrive later and are stored as
 * Messengers by package name. getAccount sends a request to each stored Messenger with this
 * object's Messenger as replyTo, and clientHandler merges the replies, calling the listener once
 * the reply count equals the number of stored Messengers.
 */
package com.yy.android.udbopensdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientCenter {
    private static final String TAG = "ClientCenter";
    private static final String SERVICE_ACTION_TAIL = ".udb.service";

    /**
     * Bound services by package name; its size when a reply arrives is how many replies the
     * handler waits for before calling the listener.
     */
    private Map<String, Messenger> messengerMap = new HashMap<String, Messenger>();
    /**
     * Time in ms of the last package scan, compared in getAccount against the five-minute rescan
     * interval.
     */
    private long preUpdateTime = 0;

    /**
     * Binding callbacks arrive asynchronously on the main thread, so the map is filled only after
     * init has returned.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected , name = %s ", name.getPackageName());
            String packageName = name.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // Wraps the service's binder so requests can be sent to it; a reconnect for the
                // same package replaces the old entry.
                Messenger remoteMessenger = new Messenger(service);
                messengerMap.put(packageName, remoteMessenger);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String packageName = name.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // Dropping the entry stops further requests to this service and lowers the reply
                // count the handler waits for.
                messengerMap.remove(packageName);
            }
        }
    };

    /**
     * Reply aggregation state: the replies counted so far in the current round, the listener to
     * call, and the accounts merged so far.
     */
    private int backCount = 0;
    private ITransferAccountBack backListener;
    private List<TransferAccount> backList = new ArrayList<TransferAccount>();
    
    /**
     * Runs on the looper of the thread that creates this object, because the no-argument Handler
     * constructor uses that thread's looper.
     */
    private Handler clientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage");
            switch (msg.what) {
                // Registration codes are only logged and change no state.
                case 1: // register client
                    LogUtil.e(TAG, " MSG_REGISTER_CLIENT ");

                    break;
                case 2: // unregister client
                    LogUtil.e(TAG, " MSG_UNREGISTER_CLIENT ");

                    break;
                case 3: // account list reply from a remote service

                    // The reply bundle carries the sender's package and activity names and a
                    // serialized account list, which may be null.
                    Bundle bundle = msg.getData();
                    String packageName = bundle.getString("packageName");
                    String activityName = bundle.getString("activityName");
                    List<TransferAccount> accountList = (List<TransferAccount>) bundle.getSerializable("accountList");

                    LogUtil.i(TAG, " packageName = " + packageName + " activityName = " + activityName);
                    backCount++;
                    if (accountList != null) {
                        backList.addAll(accountList);
                    }
                    // Example: with two bound services, a first reply with 3 accounts leaves
                    // backCount at 1. A second reply with 2 raises it to 2, equal to the map size,
                    // so the listener gets all 5 and the round resets.
                    if (backCount == messengerMap.size()) {
                        backListener.onSuc(backList);
                        backList.clear();
                        backCount = 0;
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Sent as replyTo on every request so that the remote services answer into clientHandler.
     */
    private Messenger clientMessenger = new Messenger(clientHandler);

    public ClientCenter(Context context) {
        init(context);
    }

    /**
     * Keeps only packages that are neither system nor updated-system apps, are not this app, and
     * have a signature matching this app's.
     */
    private void init(Context context) {
        LogUtil.i(TAG, " init ");
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<PackageInfo> selfInstallPackageList = new ArrayList<>();
        for (PackageInfo pi : packageInfoList) {
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)  {
                    // only apps signed with this app's own key are trusted with accounts
                    if (!pi.packageName.equals(context.getPackageName())
                            && packageManager.checkSignatures(context.getPackageName(), pi.packageName) == PackageManager.SIGNATURE_MATCH) {
                        selfInstallPackageList.add(pi);
                    }
                }
            }
        }

        LogUtil.i(TAG, " selfInstallPackageList size = " + selfInstallPackageList.size());
        for (PackageInfo installPackage : selfInstallPackageList) {
            String packageName = installPackage.packageName;
            // Example: package com.example.app is bound with the action
            // com.example.app.udb.service.
            bindService(context, packageName + SERVICE_ACTION_TAIL, packageName);
        }
        preUpdateTime = System.currentTimeMillis();
    }

    private void bindService(Context context, String action, String packageName) {
        // Packages that already have a Messenger are skipped, so a rescan binds only services that
        // are not yet connected.
        Messenger messenger = messengerMap.get(packageName);

        LogUtil.i(TAG, " messenger = %s", messenger);
        if (messenger == null) {
            LogUtil.i(TAG, " action = %s,| packageName = ", action, packageName);
            Intent intent = new Intent(action);
            intent.setPackage(packageName); // a service intent must be explicit since API 21
            // Binding returns at once; the Messenger appears only when onServiceConnected runs.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void sendMessage(String packageName) {
        Messenger serviceMessenger = messengerMap.get(packageName);
        if (serviceMessenger != null) {
            // Code 3 requests the account list; clientHandler treats incoming messages with that
            // same code as replies.
            Message message = Message.obtain(null, 3);
            message.replyTo = clientMessenger;
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getAccount(ITransferAccountBack iTransferAccountBack) {
        long curTime = System.currentTimeMillis();
        // 5 * 60 * 1000 = 300000 ms. A rescan after that long picks up newly installed matching
        // apps, but their bindings complete later.
        if (curTime - preUpdateTime >= 5 * 60 * 1000) {
            init(OpenUdbSdk.INSTANCE.getContext());
        }
        // Each call replaces the listener, so replies still pending from an earlier call are
        // reported to the latest one.
        backListener = iTransferAccountBack;
        if (messengerMap.isEmpty()) { // no other app bound: nobody would answer
            iTransferAccountBack.onSuc(new ArrayList<TransferAccount>());
        }
        // Sends one request per bound service; the replies are merged in clientHandler.
        for (String packageName : messengerMap.keySet()) {
            sendMessage(packageName);
        }
    }
}
