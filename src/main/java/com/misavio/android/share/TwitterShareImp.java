/*
 * Shares text, a link and an optional image to Twitter through the Twitter Kit tweet composer.
 * twitterShare first authorizes the user; on success it stores the session and calls share. For
 * shareType 1 with an image URL, share downloads the picture on a background task, and otherwise
 * it opens the composer at once. twitterSdkShare builds the composer intent from the shared
 * session, bitmap and uri fields. deleteImage later removes whatever image uri was used last.
 */
package com.misavio.android.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.peltatia.base.api.callbacklistener.TwitterShareCallbackListener;
import com.peltatia.base.api.utils.FileUtil;
import com.peltatia.base.api.utils.LogUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterShareImp {
    private static final String TAG = "TwitterShareImp";
    private int shareType;

    Bitmap bitmap;
    TwitterSession session;
    private volatile TwitterAuthClient authClient;
    Uri uri=null;
    private String shareContent;
    private String shareUrl;
    private String shareImage;
    private Activity mContext;

    public TwitterShareImp(Activity context, String shareContent, String shareUrl, String shareImage, int shareType){
        this.mContext = context;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
        this.shareImage = shareImage;
        this.shareType = shareType;
    }

    //子线程下载网络图片
    private Bitmap getPic(final String srcPath) {
        // Blocking OkHttp GET, so it has to run off the main thread, as Task does. Any thrown
        // error yields null, and the response is closed on return.
        try {
            //GET method
            Request request = new Request.Builder()
                    .url(srcPath)
                    .build();
            //request
            try (Response response = new OkHttpClient()
                    .newCall(request)
                    .execute()) {
                //decode response resource stream
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 图片分享.
     */
    private void twitterSdkShare() {
        // For shareType 2 the image string itself is parsed as the uri. A downloaded bitmap, when
        // present, is saved to MediaStore and its uri replaces that one.
        if (shareType == 2 && !TextUtils.isEmpty(shareImage)){
            uri = Uri.parse(shareImage);
        }
        String saved = bitmap == null ? null : MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);
        if (saved != null){
            uri = Uri.parse(saved);
        }
        // The composer text is the content and the url joined by a single space.
        final ComposerActivity.Builder builder = new ComposerActivity.Builder(mContext)
                .session(session)
                .text(shareContent+" "+shareUrl);
        if (uri != null) {
            builder.image(uri);
        }
        final Intent intent = builder.createIntent();
        mContext.startActivity(intent);
    }


    /**
     * 删除文件
     * 使用uri前需要先验证存在
     */
    public void deleteImage() {
        // Removes whatever uri holds. A content uri is deleted through the ContentResolver; any
        // other uri is turned into a path by FileUtil and deleted only if it is a regular file.
        // Every error is swallowed.
        try {
            if (uri != null) {
                if (uri.toString().startsWith("content://")) {
                    mContext.getContentResolver().delete(uri, null, null);
                } else {
                    File file = new File(FileUtil.getPath(mContext, uri));
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取TwitterAuthClient，用于跳转到系统授权
     */
    public TwitterAuthClient getTwitterAuthClient() {
        // Double-checked lazy creation: the volatile field makes the client built under the lock
        // visible to other threads. The lock is the TwitterLoginButton class object.
        if (authClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public void share(){
        // Only shareType 1 with a non-empty image downloads first; every other case goes straight
        // to the composer.
        if (!TextUtils.isEmpty(shareImage) && shareType == 1){
            new Task().execute();
        }else {
            twitterSdkShare();
        }
    }
    class Task extends AsyncTask<String,Integer,Void> {

        @Override
        protected Void doInBackground(String... strings) {
            bitmap = getPic(shareImage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the download, so the composer starts there. A failed
            // download leaves bitmap null, and the composer opens without the fetched picture.
            super.onPostExecute(aVoid);
            //解码完成后才 调用 插入图片
            twitterSdkShare();
        }
    }


    public void twitterShare(final TwitterShareCallbackListener listener){
        getTwitterAuthClient().authorize(mContext, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException exception) {
                LogUtils.i(TAG, "failure: " );
                listener.onAuthorizeFailed();
            }

            @Override
            public void success(Result<TwitterSession> result) {
                // A null result counts as a failure. On success the session has to be stored
                // before share runs, because twitterSdkShare reads it.
                if(result != null ){
                    final TwitterAuthToken authToken = result.data.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    session = result.data;
                    LogUtils.i(TAG, "success: "+session.toString() );
                    listener.onAuthorizeSuccess();
                    share();
                }else{
                    listener.onAuthorizeFailed();
                }
            }
        });
    }



}
