/*
 * A modal message dialog with one button. setContent stores the message and button label, and
 * onCreate writes them into the views. onCreate runs when the dialog is first shown, so setContent
 * has to be called before then. Only the button closes the dialog: it dismisses, then calls onOk
 * if a listener was set.
 */
package cn.dranoren.app.tnwy.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

public class RegistDialog extends Dialog implements View.OnClickListener {
    private TextView tv_info;
    private Button btn_info;
    private ItemClickListener itemClickListener;
    private String content, btnContent;

    public RegistDialog(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_regist);//当前的窗口界面
        // With both flags off, neither an outside touch nor the back key closes the dialog.
        this.setCanceledOnTouchOutside(false);
        setCancelable(false);
        btn_info = (Button) findViewById(R.id.btn_ok);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setText(content);
        btn_info.setText(btnContent);
        btn_info.setOnClickListener(this);
    }

    public void setContent(String content, String btnContent) {
        this.content = content;
        this.btnContent = btnContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The dialog is dismissed before onOk runs, so the callback sees it already
                // closed.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onOk();
                }
                break;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onOk();
    }
}
