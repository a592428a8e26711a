package com.norvirel.finalgear;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.misavio.android.dc.DataCollect;
import com.misavio.android.dc.domain.model.DataParamsModel;
import com.sdk.zzzj.bili.BSGameSdkCallBack;
import com.sdk.zzzj.bili.BSGameSdkCenter;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity host activity that starts Firebase and OBB extraction, and reports its resume, stop and
 * destroy events to DataCollect. It also offers static entry points to set up data collection and
 * to push a fixed channel id into Unity. Storage permission results arrive with RequestBaseCode
 * added; the handler removes that offset and reports the outcome as JSON through
 * BSGameSdkCallBack.
 */
public class MainActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int RequestBaseCode = 1000;
    public static FirebaseApp firebaseApp;
    private AlertDialog dialog;
    private static  MainActivity instance;
    /**
     * Each new instance overwrites the static reference, so it always points at the most recently
     * built activity.
     */
    public MainActivity(){super();instance = this;}//单例
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase is initialized before super.onCreate, so it is ready before the Unity player
        // starts.
        firebaseApp = FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        BSGameSdkCenter.unzipObbFile(true); //解压obb
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //客制化SDK binding接口
    public static void initDC(String merchant_id, String app_id, String server_id, String uid) {

        // The four ids go into the model unchanged, and the SDK is started with
        // UnityPlayer.currentActivity rather than this instance.
        DataParamsModel dataParamsModel = new DataParamsModel();
        dataParamsModel.setMerchant_id(merchant_id);
        dataParamsModel.setApp_id(app_id);
        dataParamsModel.setServer_id(server_id);
        dataParamsModel.setUid(uid);
        DataCollect.getInstance().dCInit(UnityPlayer.currentActivity, dataParamsModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // appOnline runs on every resume and appOffline on every stop, so each return to the
        // foreground pairs with one stop.
        DataCollect.getInstance().appOnline(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataCollect.getInstance().appOffline(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCollect.getInstance().appDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void installAPK(String apkPath) {
    }

    public static void makeChannel() {
        // Calls the getChannelid method on the Unity object named "Main Camera", passing a fixed
        // channel id string.
        UnityPlayer.UnitySendMessage("Main Camera","getChannelid","31031004");
    }

    @Override
    public void onRequestPermissionsResult(int requestCodeParam, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCodeParam, permissions, grantResults);
        // only codes above the base are handled; the offset from the base is the actual request
        int requestCode = requestCodeParam - RequestBaseCode;
        if (requestCode == BSGameSdkCenter.MSGTYPE_UNZIPOBB) {
            // On API levels below 23 the branch is skipped, so no callback is sent at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //jud whether grant permission
                boolean granted = true;
                // Both storage permissions are needed; if either is missing, granted is false.
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) granted = false;
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) granted = false;
                if (granted) {
                    Log.d("Finalgear", "ReqPermision success");
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("reqCode",requestCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code 10010 signals success; the JSON carries only the offset-free reqCode.
                    BSGameSdkCallBack.callback("reqPermision", 10010, jObject.toString());
                }
                else {
                    //没有授权
                    JSONObject jObject = new JSONObject();
                    //grant failed & has stopped ask
                    boolean reqAgain = true;
                    // reqAgain becomes false if the system gives no rationale for either
                    // permission, which is what happens after the user has chosen not to be asked
                    // again.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        reqAgain = false;
                    }
                    Log.d("Finalgear", "ReqPermision Failed");
                    try {
                        jObject.put("reqCode",requestCode);
                        jObject.put("reqAgain",reqAgain);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code 200 signals failure; the JSON carries reqCode and the reqAgain flag.
                    BSGameSdkCallBack.callback("reqPermision", 200, jObject.toString());
                }}}
    }
}
