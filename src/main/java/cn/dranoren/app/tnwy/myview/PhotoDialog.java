/*
 * A dialog offering take photo, pick from album or cancel. onCreate sets the layout, stretches the
 * window to full width, then init finds the three text views and setListener routes their clicks
 * to this dialog's onClick. onClick forwards a choice to the optional PhotoItemClickListener and
 * closes the dialog. onTouchEvent closes it when a finger lifts above the content block.
 */
package cn.dranoren.app.tnwy.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

public class PhotoDialog extends Dialog implements View.OnClickListener{
    private TextView tv_cancel,tv_takePhoto, tv_picPhoto;
    private PhotoItemClickListener itemClickListener;

    public PhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setItemClickListener(PhotoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dialog_pic);//当前的窗口界面
        // Width fills the screen and height wraps the content.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // init must run before setListener, because setListener calls methods on the views that
        // init finds; reversed, those fields would still be null.
        init();
        setListener();
    }

    public void init(){
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_takePhoto = (TextView) findViewById(R.id.tv_takePhoto);
        tv_picPhoto = (TextView) findViewById(R.id.tv_picPhoto);
    }

    private void setListener(){
        tv_cancel.setOnClickListener(this);
        tv_takePhoto.setOnClickListener(this);
        tv_picPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_takePhoto:
                if (itemClickListener !=null){
                    itemClickListener.takephoto();
                }
                break;
            case R.id.tv_picPhoto:
                if (itemClickListener !=null){
                    itemClickListener.album();
                }
                break;

        }
        // Reached after every click, so cancel, which has no case, only closes the dialog, and a
        // click with no listener set still closes it.
        dismiss();
    }

    /**
     * 监听touch事件，解决窗口外触摸无反应的问题
     *
     * @param event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The content block's top edge is compared with the touch's y; a lift above it counts as a
        // touch outside the dialog.
        int dialog_height = findViewById(R.id.ll_content).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {//表示抬起
            if (y < dialog_height) {//如果点击在内容区域上方，让对话框dismiss掉
                dismiss();
            }
        }
        // Returns true for every touch, so the dialog consumes all of them.
        return true;
    }

    /**
     * 拍照和相册的点击事件
     */
    public interface PhotoItemClickListener {
        void takephoto();
        void album();
    }
}
