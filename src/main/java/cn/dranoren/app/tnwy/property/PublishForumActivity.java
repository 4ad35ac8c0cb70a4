/*
 * Lets the user write a forum post with a title, content of at most 200 characters and pictures,
 * then publish it. Pictures are kept in bitmap_list as file paths, followed by the add-tile marker
 * until the list reaches four pictures. The album, camera and delete handlers keep the marker and
 * Constant.SELECTIMAGES in step with that list. Publishing checks the input, uploads each picture,
 * collects the returned ids into pid and sends adddiscuss once every upload has succeeded. Without
 * pictures it sends adddiscuss at once.
 */
package cn.dranoren.app.tnwy.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.PublishPicAdpter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.ForumBean;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.photo.LookBigActivity;
import cn.dranoren.app.tnwy.util.Constant;
import cn.dranoren.app.tnwy.util.GsonUtil;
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
import org.simple.eventbus.EventBus;

public class PublishForumActivity extends BaseActivity implements View.OnClickListener, PhotoDialog.PhotoItemClickListener, UploadFiletwo.OnUploadFileForResultListener, MyClicker {
    /**
     * Request code for the album screen, told apart in onActivityResult from the camera code.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    /***添加***/
    private String addpic;
    private GridView mgv_content;
    private UploadFiletwo uploadFile;
    private PublishPicAdpter adapter;
    private PhotoDialog photoDialog;
    /**
     * Target file of the last camera capture: set by takephoto and read when the camera result
     * arrives.
     */
    private File cameraFile;
    /**
     * Picture paths shown in the grid, with the add marker last while it is present. The adapter
     * renders this same list.
     */
    private ArrayList<String> bitmap_list;
    /**
     * Files for the current upload round, rebuilt by requestData.
     */
    private ArrayList<File> files;
    /***标题***/
    private TitleBar titleBar;
    /***内容***/
    private EditText et_content;
    /***标题***/
    private EditText et_title;
    /***长度***/
    private TextView tv_length;
    /***发布***/
    private Button btn_publish;
    private String title;
    private String content;
    /**
     * Comma-separated picture ids from the server, built as uploads succeed and sent with
     * adddiscuss.
     */
    private String pid = "";
    /**
     * Uploads still awaited. adddiscuss goes out when this reaches zero.
     */
    private int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        init();
        initdata();
        addListener();

    }

    private void addListener() {
        titleBar.setTopBarClickListener(this);
        et_content.addTextChangedListener(mTextWatcher);
        btn_publish.setOnClickListener(this);
        photoDialog.setItemClickListener(this);
        uploadFile.setListener(this);
        adapter.setMyClicker(this);
        mgv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A real picture opens the viewer with the whole list and its index. The add tile
                // opens the photo source dialog instead.
                String item = bitmap_list.get(position);
                if (!addpic.equals(item)) {
                    Intent intent = new Intent(PublishForumActivity.this, LookBigActivity.class);
                    intent.putExtra("image_list", bitmap_list);
                    intent.putExtra("i", position);
                    startActivity(intent);
                } else {
                    photoDialog.show();
                }
            }
        });
    }

    private void initdata() {
        uploadFile = new UploadFiletwo();
        // The count of chosen pictures starts at zero for a new post.
        Constant.SELECTIMAGES = 0;
        // Marker for the add tile, compared by equals in the grid handlers and skipped when files
        // are collected.
        addpic="0x11@type_add";
        files = new ArrayList<>();
        bitmap_list = new ArrayList<>();
        // The grid starts with only the add tile.
        bitmap_list.add(addpic);
        adapter = new PublishPicAdpter(PublishForumActivity.this, bitmap_list);
        mgv_content.setAdapter(adapter);
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_content = (EditText) findViewById(R.id.et_content);
        et_title = (EditText) findViewById(R.id.et_title);
        tv_length = (TextView) findViewById(R.id.tv_length);
        btn_publish = (Button) findViewById(R.id.btn_publish);
        mgv_content = (GridView) findViewById(R.id.photo_gridview);
        photoDialog = new PhotoDialog(this, R.style.MyDialogStyleBottom);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;// 当前文本

        private int editStart;// 光标开始位置

        private int editEnd;// 光标结束位置

        private final int charMaxNum = 200;// 最大字数

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count shown is the length before any trim. For example, typing a 201st character
            // shows "201/200", and the character just before the cursor is then deleted.
            editStart = et_content.getSelectionStart();
            editEnd = et_content.getSelectionEnd();
            tv_length.setText(temp.length() + "/" + charMaxNum);
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                // 新光标所在位置
                int tempSelection = editStart;
                // setText runs this watcher again on the trimmed text, which redraws the count as
                // 200/200.
                et_content.setText(s);
                et_content.setSelection(tempSelection);
            }

        }
    };

    private void requestData() {
        // Rebuilt on each publish from the current list, skipping the add tile. Every picture is
        // uploaded again, so pid starts empty.
        files.clear();
        pid = "";
        for (int i = 0; i < bitmap_list.size(); i++) {
            if (!bitmap_list.get(i).equals(addpic)) {
                File file = new File(bitmap_list.get(i));
                files.add(file);
            }
        }
        if (files.size() > 0) {
            // Set before the uploads start, so each success callback can count down from the
            // number of files.
            fileCount=files.size();
            showWaitDialog();
            for (int i = 0; i < files.size(); i++) {
                uploadFile.uploadFile(HttpUrlConfig.PICTURES, MultipartEntityBuilder.create().addBinaryBody("file", files.get(i)));
            }
        } else {
            UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
            // With no pictures pid is empty, so the post is sent with no picture ids.
            RequestMethod.adddiscuss(this, this, user.getUid(), user.getUsertoken(), title, content, pid, user.getCommunity());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
            /*****发布******/
                publishForum();
                break;
        }
    }

    private void publishForum() {
        // Both fields are trimmed, so text made only of spaces counts as empty.
        title = et_title.getText().toString().trim();
        content = et_content.getText().toString().trim();
        if (Utils.isEmpty(title)) {
            ToastUtil.makeShortText(this, "请输入标题");
        } else if (title.length() < 3) {
            ToastUtil.makeShortText(this, "标题长度为3-30字");
        } else if (Utils.isEmpty(content)) {
            ToastUtil.makeShortText(this, "请输入内容");
        } else {
            // Nothing is uploaded or sent without a network connection.
            if (Utils.isNetworkConnected(this)) {
                requestData();
            } else {
                ToastUtil.makeShortText(this, "请检查网络！");
            }
        }
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_ADDDISCUSS:
                // A reply that fails to parse gives null and shows nothing.
                ForumBean.ListEntity listEntity = GsonUtil.GsonToBean(data, ForumBean.ListEntity.class);
                if (listEntity != null && listEntity.getState() == 1) {
                    ToastUtil.makeShortText(this, "发布成功");
                    // Once the post is accepted, the grid is reset to just the add tile.
                    bitmap_list.clear();
                    // The list is cleared before the marker is added back, so the count becomes
                    // zero.
                    Constant.SELECTIMAGES = bitmap_list.size();
                    bitmap_list.add(addpic);
                    adapter.notifyDataSetChanged();
                    UserInfoBean userInfo = UserInfoUtil.init(this).getUserInfo();
                    // Title, user name and logo are filled in locally. The entity is then posted
                    // as a sticky event under tag_publish_forum for any subscriber to that tag.
                    listEntity.setTitle(title);
                    listEntity.setUsername(userInfo.getUsername());
                    listEntity.setUserlogo(userInfo.getImg());
                    EventBus.getDefault().postSticky(listEntity, "tag_publish_forum");
                    finish();
                } else if (listEntity != null) {
                    ToastUtil.makeShortText(this, listEntity.getMessage());
                }
                break;
        }
    }

    @Override
    public void album() {
        Intent album = new Intent(this, PhotoAlbumActivity.class);
        // Chosen paths come back in onActivityResult under the "data" extra.
        startActivityForResult(album, REQUEST_CODE_GALLERY);
    }

    @Override
    public void takephoto() {
        // The returned file is kept so the camera result can find the captured image.
        cameraFile = PicCameraLocalUtil.selectPicFromCamera(cameraFile, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // Each returned path is resized. A path whose resize throws is left out, with a
                    // toast.
                    if (data != null && data.hasExtra("data")) {
                        ArrayList<String> paths = data.getStringArrayListExtra("data");
                        ArrayList<String> spaths = new ArrayList<>();
                        for (int j = 0; j < paths.size(); j++) {
                            try {
                                String spath = PicCameraLocalUtil.revitionImageSize(paths.get(j), this);
                                spaths.add(spath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtil.makeShortText(this, "图片读取失败");
                            }
                        }
                        // New paths go before the last item, which is the add tile while it is
                        // present. Example: one picture plus the tile makes 2 items. Adding 3
                        // makes 5, so the tile is removed and SELECTIMAGES becomes 4.
                        bitmap_list.addAll(bitmap_list.size() - 1, spaths);
                        if (bitmap_list.size() == 5) {
                            bitmap_list.remove(addpic);
                        }
                        // SELECTIMAGES counts real pictures only, so the tile is subtracted when
                        // present.
                        if (bitmap_list.contains(addpic)) {
                            Constant.SELECTIMAGES = bitmap_list.size() - 1;
                        } else {
                            Constant.SELECTIMAGES = bitmap_list.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case PicCameraLocalUtil.REQUEST_CODE_CAMERA:
                    // 拍照返回
                    if (cameraFile != null && cameraFile.exists()) {
                        String path = cameraFile.getAbsolutePath();
                        try {
                            // If resizing throws, the original capture path is still added. The
                            // album branch drops such a path instead.
                            path = PicCameraLocalUtil.revitionImageSize(path, this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Inserted before the add tile. At 5 items the tile is removed, as in the
                        // album branch.
                        bitmap_list.add(bitmap_list.size() - 1, path);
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
        // Views and dialogs are touched here, so the work is posted to the UI thread from whatever
        // thread the upload reports on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUploadSuccess) {
                    Bundle bundle = ParserUtil.parserUploadImg(result);
                    String id = bundle.getString(ParserUtil.PIC_ID);
                    // Ids are appended as "id,". An empty id adds nothing. For example, ids 12
                    // then 15 give "12,15,", which is trimmed below to "12,15". Order follows
                    // callback order.
                    if (!StringUtil.isEmpty(id)) {
                        pid += id + ",";
                    }
                    // Counted down only after a success, so the post waits until every file has
                    // uploaded.
                    fileCount--;
                    if (fileCount<=0) {
                        UserInfoBean user = UserInfoUtil.init(PublishForumActivity.this).getUserInfo();
                        if (pid.length() > 0) {
                            // Drops the trailing comma. With no ids, pid stays empty.
                            pid = pid.substring(0, pid.length() - 1);
                        }
                        RequestMethod.adddiscuss(PublishForumActivity.this, PublishForumActivity.this, user.getUid(), user.getUsertoken(), title, content, pid, user.getCommunity());
                    }
                } else {
                    // A failed upload does not decrement fileCount, so adddiscuss is not sent from
                    // here. The pictures stay in the grid for another try.
                    dismissWaitDialog();
                    ToastUtil.makeShortText(PublishForumActivity.this, "发布失败,请稍后再试");
                }
            }
        });
    }

    @Override
    public void doWork(View view, int type, int pos) {
        // The add tile has no delete action. Only real pictures are removed.
        String item = bitmap_list.get(pos);
        if (!addpic.equals(item)) {
            bitmap_list.remove(pos);
            // Example: four pictures and no tile. Removing one leaves 3, so the tile is appended
            // and SELECTIMAGES becomes 3.
            if (bitmap_list.size() < 4 && !bitmap_list.contains(addpic)) {
                bitmap_list.add(bitmap_list.size(), addpic);
            }
            if (bitmap_list.contains(addpic)) {
                Constant.SELECTIMAGES = bitmap_list.size() - 1;
            } else {
                Constant.SELECTIMAGES = bitmap_list.size();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
