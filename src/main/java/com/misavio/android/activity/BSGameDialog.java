/*
 * Dialog whose content comes from a caller-chosen layout. Builder inflates that layout with the
 * bsgamesdk_dialog style and passes the view and dialog to a CallBack so the caller can bind
 * views. It then installs the layout as content and shows the dialog before returning it.
 */
package com.misavio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavio.android.utils.ResourceUtil;

public class BSGameDialog extends Dialog {

    public BSGameDialog(Context context) {
        super(context);
    }

    public BSGameDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 弹窗的Builder实现类
     *
     */
    public static class Builder {
        private Context context;//上下文
        /**
         * Must be set before create, which calls it without a null check.
         */
        private CallBack callBack;
        /**
         * Stays 0 when setLayout is never called, and inflating resource 0 throws
         * Resources.NotFoundException.
         */
        private int layoutId;//自定义的布局文件ID

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallBack(CallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public BSGameDialog create() {
            // 获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 创建自定义样式的Dialog
            BSGameDialog dialog = new BSGameDialog(context, ResourceUtil.getStyleId(context, "bsgamesdk_dialog"));
            // Touches outside the window do not dismiss it, so the layout needs its own way to
            // close.
            dialog.setCanceledOnTouchOutside(false);
            // 获得dialog的布局文件
            View layout = inflater.inflate(layoutId, null);
            // Runs before the view is attached and before show, so the callback can find child
            // views and wire listeners, including dismissing the dialog.
            callBack.callBack(layout,dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // 将布局设置给Dialog
            dialog.setContentView(layout);
            // 最后显示dailog
            dialog.show();
            // The dialog is already showing when it is returned.
            return dialog;
        }
    }

    /**
     * Receives the inflated layout and its dialog together so one callback can both bind views and
     * close the dialog.
     */
    public interface CallBack{
        public void callBack(View layout, Dialog dialog);
    }
}
