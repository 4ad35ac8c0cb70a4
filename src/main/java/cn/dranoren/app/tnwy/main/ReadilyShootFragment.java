/*
 * Lets a user report a fault by entering an address, a description of up to 200 characters and up
 * to four pictures, and then submitting it. bitmap_list holds the picked picture paths. While
 * fewer than four are picked, the addpic marker follows them, and the grid shows it as an add
 * tile. The camera, album and delete paths all keep Constant.SELECTIMAGES equal to the number of
 * pictures. On submit, publish checks the fields and requestData uploads each picture through
 * uploadFile. onResultListener gathers the returned ids into pid and sends the repair request once
 * fileCount uploads have succeeded; result then shows a dialog whose OK resets the form.
 */
package cn.dranoren.app.tnwy.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.PublishPicAdpter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.photo.LookBigActivity;
import cn.dranoren.app.tnwy.property.PhotoAlbumActivity;
import cn.dranoren.app.tnwy.property.PhotoDialog;
import cn.dranoren.app.tnwy.util.Constant;
import cn.dranoren.app.tnwy.util.PicCameraLocalUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UploadFiletwo;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class ReadilyShootFragment extends BaseFragment implements View.OnClickListener, PhotoDialog.PhotoItemClickListener, UploadFiletwo.OnUploadFileForResultListener, TextWatcher, MyClicker, TextView.OnEditorActionListener {
    private RegistDialog dialog;
    private GridView mgv_content;
    private Button btn_submit;
    private PublishPicAdpter adapter;
    /**
     * Tells the album result apart from the camera result in onActivityResult.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Picture paths in the order they were added, with addpic as the last entry while there is
     * room for more. It also backs the grid adapter, so each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> bitmap_list;
    /**
     * Marker entry compared with equals to tell the add tile from a picture; requestData skips it,
     * so it is never opened as a file.
     */
    private String addpic;
    private PhotoDialog photoDialog;
    /**
     * The file the camera writes to; takephoto sets it and the camera branch of onActivityResult
     * reads it.
     */
    private File cameraFile;
    private EditText et_address;
    private EditText et_content;
    /**
     * Read in publish and read again when the upload callback sends the request, so they hold the
     * values from the latest submit.
     */
    private String address;
    private String content;
    private String pid = "";  //图片ID，多个以逗号隔开

    private TextView tv_length;  //输入文字长度
    private UploadFiletwo uploadFile;
    private int fileCount;   //保存文件张数
    private ArrayList<File> files;   //根据路径取文件获取流信息

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_readily_shoot, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must find the views before initdata sets the grid adapter and addListener attaches
        // listeners, or those calls would hit null fields.
        init(view);
        initdata();
        addListener();
    }

    private void init(View view) {
        // Top padding of the status bar height keeps the form below the status bar.
        view.findViewById(R.id.rl_root).setPadding(0, getStatusBarHeight(), 0, 0);
        tv_length = (TextView) view.findViewById(R.id.tv_length);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_content = (EditText) view.findViewById(R.id.et_content);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        mgv_content = (GridView) view.findViewById(R.id.photo_gridview);
        photoDialog = new PhotoDialog(getActivity(), R.style.MyDialogStyleBottom);
    }

    private void initdata() {
        uploadFile = new UploadFiletwo();
        // The form starts with no pictures, so the shared counter starts at zero.
        Constant.SELECTIMAGES = 0;
        addpic = "0x11@type_add";
        files = new ArrayList<>();
        bitmap_list = new ArrayList<>();
        // The grid starts with only the add tile.
        bitmap_list.add(addpic);
        adapter = new PublishPicAdpter(getActivity(), bitmap_list);
        mgv_content.setAdapter(adapter);
    }

    private void addListener() {
        et_content.addTextChangedListener(this);
        et_content.setOnEditorActionListener(this);
        btn_submit.setOnClickListener(this);
        photoDialog.setItemClickListener(this);
        uploadFile.setListener(this);
        adapter.setMyClicker(this);
        mgv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = bitmap_list.get(position);
                // Tapping a picture opens LookBigActivity at that position; tapping the add tile
                // opens the photo dialog, which leads to album() or takephoto().
                if (!addpic.equals(item)) {
                    Intent intent = new Intent(context, LookBigActivity.class);
                    intent.putExtra("image_list", bitmap_list);
                    intent.putExtra("i", position);
                    startActivity(intent);
                } else {
                    photoDialog.show();
                }
            }
        });
    }

    /**
     * 请求数据
     */
    private void requestData() {
        files.clear();
        // Each submit collects its own ids, so none are left from an earlier submit that failed.
        pid = "";
        // Builds files from every entry except the marker.
        for (int i = 0; i < bitmap_list.size(); i++) {
            if (!bitmap_list.get(i).equals(addpic)) {
                File file = new File(bitmap_list.get(i));
                files.add(file);
            }
        }
        if (files.size() > 0) {
            // Set before any upload starts, so the callback counts down from the full number of
            // pictures.
            fileCount = files.size();
            showWaitDialog();
            /* 获取用户信息 */
            UserInfoBean user = UserInfoUtil.init(getActivity()).getUserInfo();
            for (int i = 0; i < files.size(); i++) {
                // Each picture goes as its own multipart request with the user id and token: three
                // pictures give three uploads and three callbacks.
                MultipartEntityBuilder entity = uploadFile.getPicEntity(files.get(i), user.getUid(), user.getUsertoken());
                uploadFile.uploadFile(HttpUrlConfig.REPAIRPIC, entity);
            }
        } else {
            // With no pictures the report is sent directly with the pid just emptied.
            UserInfoBean user = UserInfoUtil.init(context).getUserInfo();
            RequestMethod.propertyRepair(context, this, user.getUid(), user.getUsertoken(), "1", content, pid, address);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:   //提交
                publish();
                break;
            default:
                break;
        }
    }

    /** 发布 */
    private void publish() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        address = et_address.getText().toString().trim();
        content = et_content.getText().toString().trim();
        if (Utils.isEmpty(address)) {
            ToastUtil.makeShortText(context, "请输入地址");
        } else if (Utils.isEmpty(content)) {
            ToastUtil.makeShortText(context, "请输入故障描述");
        } else {
            // Checks run in the order address, content, network; the first one that fails shows a
            // toast, and nothing is sent.
            if (Utils.isNetworkConnected(context)) {
                requestData();
            } else {
                ToastUtil.makeShortText(context, "请检查网络！");
            }
        }
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_PROPERTY_REPAIR:
                // Parsed before the state check so the failure branch can show the server message.
                Bundle bundle = ParserUtil.parserBase(data);
                if (state) {
                    // Built once and reused for later successful submits.
                    if (dialog == null) {
                        dialog = new RegistDialog(context, R.style.MyDialog);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContent(getResources().getString(R.string.repair_tip), getResources().getString(R.string.ok));
                        dialog.setItemClickListener(new RegistDialog.ItemClickListener() {
                            @Override
                            public void onOk() {
                                // Puts the form back to its starting state: empty fields, only the
                                // add tile, no ids and no files.
                                et_content.setText("");
                                et_address.setText("");
                                bitmap_list.clear();
                                bitmap_list.add(addpic);
                                pid = "";
                                files.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    dialog.show();
                } else {
                    ToastUtil.makeShortText(context, bundle.getString(ParserUtil.MESSAGE));
                }
                break;
        }
    }

    @Override
    public void album() {
        // SELECTIMAGES is shared with the other photo forms (the home repair screen resets it), so
        // it is set to this form's photo count before the album reads it.
        Constant.SELECTIMAGES = bitmap_list.size() - 1;
        Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void takephoto() {
        // Returns the file the camera will write to, which is kept for onActivityResult.
        cameraFile = PicCameraLocalUtil.selectPicFromCamera(cameraFile, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PicCameraLocalUtil.REQUEST_CODE_CAMERA:
                    if (cameraFile != null && cameraFile.exists()) {
                        String path = cameraFile.getAbsolutePath();
                        try {
                            // If resizing throws, the original camera path is kept.
                            path = PicCameraLocalUtil.revitionImageSize(path, getActivity());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Inserting at size - 1 places the picture just before the add tile, which
                        // stays last.
                        bitmap_list.add(bitmap_list.size() - 1, path);
                        // Four pictures plus the tile make 5 entries, so the tile is dropped and
                        // the grid stops at four. For example, 3 pictures and the tile make 4; one
                        // photo more makes 5, and removing the tile leaves 4 pictures.
                        if (bitmap_list.size() == 5) {
                            bitmap_list.remove(addpic);
                        }
                        // Both branches give the picture count: size - 1 while the tile is
                        // present, size without it.
                        if (bitmap_list.contains(addpic)) {
                            Constant.SELECTIMAGES = bitmap_list.size() - 1;
                        } else {
                            Constant.SELECTIMAGES = bitmap_list.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_CODE_GALLERY:
                    if (data != null && data.hasExtra("data")) {
                        ArrayList<String> paths = data.getStringArrayListExtra("data");
                        ArrayList<String> spaths = new ArrayList<String>();
                        for (int j = 0; j < paths.size(); j++) {
                            String spath;
                            try {
                                // A picture whose resize throws is left out of spaths and is not
                                // added.
                                spath = PicCameraLocalUtil.revitionImageSize(paths.get(j), getActivity());
                                spaths.add(spath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The batch goes in front of the tile, in album order.
                        bitmap_list.addAll(bitmap_list.size() - 1, spaths);
                        if (bitmap_list.size() == 5) {
                            bitmap_list.remove(addpic);
                        }
                        if (bitmap_list.contains(addpic)) {
                            Constant.SELECTIMAGES = bitmap_list.size() - 1;
                        } else {
                            Constant.SELECTIMAGES = bitmap_list.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    }

    @Override
    public void onResultListener(final String result, final boolean isUploadSuccess) {
        // The upload callback is moved to the UI thread before it touches views and shared fields;
        // once the user has left the screen it is dropped there.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (isUploadSuccess) {
                    // The picked pictures stay in the grid until the report is sent (OK clears them).
                    Bundle bundle = ParserUtil.parserUploadImg(result);
                    String id = bundle.getString("id");
                    // An empty id still counts as a successful upload but adds nothing to pid.
                    if (!StringUtil.isEmpty(id)) {
                        // Ids are joined with a trailing comma; ids 7 and then 9 give "7,9,". They
                        // are in callback order, not grid order.
                        pid += id + ",";
                    }
                    fileCount--;
                    // The last successful upload triggers the repair request.
                    if (fileCount <= 0) {
                        UserInfoBean user = UserInfoUtil.init(getActivity()).getUserInfo();
                        // Drops the trailing comma, so "7,9," becomes "7,9"; the guard skips this
                        // when no id came back.
                        if(pid.length() > 0)
                            pid = pid.substring(0, pid.length() - 1);
                        RequestMethod.propertyRepair(context,ReadilyShootFragment.this, user.getUid(), user.getUsertoken(), "1", content, pid, address);
                    }
                } else {
                    // A failed upload does not decrement fileCount, so this submit sends no repair
                    // request.
                    dismissWaitDialog();
                    ToastUtil.makeShortText(getActivity(), "提交失败,请稍后再试");
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Shows the current length against the limit, for example "37/200".
        tv_length.setText(charSequence.length() + "/" + 200);
        // Longer text, such as a pasted 250 characters, is cut to the first 200. The setText call
        // runs onTextChanged again with 200 characters, which passes this check and stops. The
        // cursor is then moved to the end.
        if (charSequence.toString().length() > 200) {
            CharSequence newCharSequence = charSequence.toString().substring(0, 200);
            et_content.setText(newCharSequence);
            et_content.setSelection(newCharSequence.length());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void doWork(View v, int type, int pos) {
        // Called by the adapter through MyClicker; it removes the picture at pos and ignores the
        // add tile. type is not used.
        String item = bitmap_list.get(pos);
        if (!addpic.equals(item)) {
            bitmap_list.remove(pos);
            // 5 - 1 is 4. For example, four pictures with no tile, minus one, leave 3 entries, so
            // the tile is appended again. The contains check keeps the tile from being added
            // twice.
            if (bitmap_list.size() < 5 - 1) {
                if (!bitmap_list.contains(addpic)) {
                    bitmap_list.add(bitmap_list.size(), addpic);
                }
            }
            if (bitmap_list.contains(addpic)) {
                Constant.SELECTIMAGES = bitmap_list.size() - 1;
            } else {
                Constant.SELECTIMAGES = bitmap_list.size();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Enter, so it does not act on the description field. The keyboard's
        // action button sends no key event and keeps its default action.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return false;
        }
    }
}
