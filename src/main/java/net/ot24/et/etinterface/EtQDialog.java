/*
 * Hands library dialogs to an app-supplied implementation, which decides by its own priorities how
 * to show them. Only the three-argument show is abstract. The shorter overloads pass isOutSide as
 * false and use test type 0 when no type is given, and each dialog supplies a key that marks
 * updates of the same kind.
 */
package net.ot24.et.etinterface;

import android.content.Context;

import net.ot24.et.ui.base.BaseDialog;

/**
 * 自定义dialog弹出，弹起后根据自己jar里面的优先级来决定
 */
public abstract class EtQDialog {
    /**
     * 显示弹出层
     *
     * @param dialogType 弹出类型
     * @param alertDialog
     */
    public abstract void show(int dialogType, EtDialog alertDialog, boolean isOutSide);


    public void show(int dialogType, EtDialog alertDialog) {
        show(dialogType, alertDialog, false);
    }

    public void show(EtDialog alertDialog) {
        show(EtDialogType.getTest(), alertDialog, false);
    }

    public static abstract class EtDialog extends BaseDialog {

        public EtDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * @return 返回dialog key,用于判断同一个类型更新
         */
        public abstract String getKey();

    }

    /**
     * 弹出类型
     */
    public static abstract class EtDialogType {
        /**
         * 测试
         */
        public static int getTest() {
            return 0;
        }
    }
}
