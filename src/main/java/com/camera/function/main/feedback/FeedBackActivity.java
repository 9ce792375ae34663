/*
 * Collects a text message and up to four gallery images and posts them as one feedback request.
 * The text watcher turns the submit button on or off as the message box fills or empties. Tapping
 * the add area opens the gallery picker, and onActivityResult turns the picked URI into a file
 * path and hands the updated list to the grid adapter. When the adapter broadcasts
 * "refresh_image_path", the receiver re-reads its list. Submitting writes a downscaled JPEG of
 * each picked image, posts the trimmed text with those files, and deletes the JPEGs once the
 * upload succeeds.
 */
package com.camera.function.main.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.camera.function.main.util.NetWorkUtils;
import com.base.common.toast.ToastCompat;
import com.camera.s9.camera.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private EditText messageEdit;
    private Button submitButton;
    private RelativeLayout addImageLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private FeedBackImageAdapter imageAdapter;

    private String messageText;
    /**
     * File paths shown in the grid. Picks are appended here, capped at four, and the list is
     * replaced by the adapter's list whenever the refresh broadcast arrives.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Temporary downscaled JPEGs for the current submit. The list is rebuilt on each press and its
     * files are deleted only after a successful upload.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    /**
     * Shared by every decode in onClick; initViews sets its sample size once.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any character counts here, spaces included. A message of only spaces still enables
            // the button, but the trim in onClick then leaves it empty and no request is sent.
            if (s.length() > 0) {
                submitButton.setClickable(true);
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.feedback_btn_blue_bg);
            } else {
                submitButton.setClickable(false);
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.feedback_btn_gray_bg);
            }
        }
    };

    // Picks up the adapter's list after an image was removed there
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action != null) {
                // Replacing the field rather than copying into it means later picks in
                // onActivityResult append to whatever list the adapter returned.
                if (action.equals("refresh_image_path")) {
                    if (imageAdapter != null) {
                        imagePaths = imageAdapter.getImagePaths();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The receiver is registered before the views exist. It checks imageAdapter for null, so a
        // broadcast arriving early is ignored. It is unregistered in onDestroy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_image_path");
        registerReceiver(refreshReceiver, intentFilter);
        initViews();
    }

    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        messageEdit = (EditText) findViewById(R.id.feedback_et_message);
        submitButton = (Button) findViewById(R.id.feedback_btn_submit);
        addImageLayout = (RelativeLayout) findViewById(R.id.feedback_rl_addimage);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        messageEdit.addTextChangedListener(messageWatcher);
        backLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Four columns, so up to four thumbnails fit in one row.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        imageAdapter = new FeedBackImageAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);

        // A sample size of 8 decodes each image at one eighth of its width and height, for example
        // 4000x3000 becomes 500x375, which keeps the uploaded files small.
        decodeOptions.inSampleSize = 8;
        // The button starts disabled because the message box starts empty and the watcher only
        // runs on a change.
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        } else if (v == addImageLayout) {
            // Request code 1 is the value onActivityResult checks for.
            openImagePicker(1);
        } else if (v == submitButton) {
            if (NetWorkUtils.isNetworkAvailable(this)) {
                // Cleared so a repeated submit does not resend files collected by an earlier
                // press.
                imageFiles.clear();
                if (messageEdit != null) {
                    messageText = messageEdit.getText().toString().trim();
                }

                if (imageAdapter != null) {
                    // The adapter's list is read directly, not the imagePaths field, so removals
                    // made in the grid apply even if no broadcast has arrived yet.
                    ArrayList<String> mUris = imageAdapter.getImagePaths();
                    if (mUris != null) {
                        int size = mUris.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                try {
                                    Bitmap imageBitmap;
                                    File imageFile;

                                    // Downscaled copy of each picked image for upload
                                    imageBitmap = BitmapFactory.decodeFile(mUris.get(i), decodeOptions);
                                    // Each output is named by its index in the picked list and
                                    // overwrites the file of the same name from an earlier submit.
                                    // A decode or save that fails is skipped, so later files shift
                                    // down in imageFiles.
                                    if (ImageUtils.save(imageBitmap, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "feedbak" + File.separator + "file" + (i + 1) + ".jpg"), Bitmap.CompressFormat.JPEG)) {
                                        imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "feedbak" + File.separator + "file" + (i + 1) + ".jpg");
                                        imageFiles.add(imageFile);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }

                // If the message box was null, messageText was never set, and an empty trimmed
                // message sends nothing.
                if (messageText.length() > 0) {
                    PostRequest request = OkGo.post("https://203.0.113.10:8010/user_feedback/get_user_feedback_data.php").tag(this)
                            .params("text", messageText);

                    if (imageFiles.size() > 0) {
                        for (int i = 0; i < imageFiles.size(); i++) {
                            // Parameter names follow positions in imageFiles, not the original
                            // pick order. If the second of three images fails, file3.jpg is sent
                            // as "file2", and "length" is 2.
                            request.params("file" + (i + 1), imageFiles.get(i));
                        }
                        request.params("length", imageFiles.size());
                    }

                    // The request is tagged with this activity, and every callback shows a toast
                    // inside its own try block so a toast failure does not stop the rest of the
                    // callback.
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                ToastCompat.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_succeed), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            if (imageFiles.size() > 0) {
                                for (int i = 0; i < imageFiles.size(); i++) {
                                    // Temporary JPEGs are removed only on success. After an error
                                    // they stay on disk and the activity stays open so the user
                                    // can retry.
                                    imageFiles.get(i).delete();
                                }
                            }
                            finish();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            try {
                                ToastCompat.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void uploadProgress(Progress progress) {
                            super.uploadProgress(progress);
                            try {
                                // A toast is shown for every progress report, so a long upload can
                                // queue several of them.
                                ToastCompat.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_sending), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                try {
                    ToastCompat.makeText(this, getResources().getString(R.string.feedback_fail_by_without_network), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
    }

    private void openImagePicker(int requestCodeImage) {
        Intent intent;

        try {
            // If no app can handle the pick intent, the exception path shows the "no image" toast
            // instead.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, requestCodeImage);
        } catch (Exception e) {
            try {
                ToastCompat.makeText(this, getResources().getString(R.string.feedback_no_find_image), Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start call here is paired with the page-end call in onPause, so each visible
        // period is counted once.
        MobclickAgent.onPageStart("FeedBackActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        // Detaches the watcher so it no longer touches submitButton after the activity is gone.
        if (messageEdit != null && messageWatcher != null) {
            messageEdit.removeTextChangedListener(messageWatcher);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                final Uri uri = data.getData();
                final String uriStr = uri.toString();
                final String id = uriStr.substring(uriStr.lastIndexOf(File.separator) + 1);

                final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Queries every external image and scans for the matching ID. If the URI's last
                // segment is not a media-store ID, nothing matches and the list stays the same.
                final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                String thumbNailPath;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        final String videoId = cursor.getString(idIndex);
                        if (videoId.equals(id)) {
                            int dataIndex;

                            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            thumbNailPath = cursor.getString(dataIndex);
                            // New paths are dropped once four are held. Picking the same image
                            // twice adds it twice while there is room.
                            if (imagePaths.size() < 4) {
                                imagePaths.add(thumbNailPath);
                            }
                        }
                    }
                    cursor.close();
                }
                // Runs even when nothing was added, so the grid is refreshed from the current list
                // after every successful pick.
                imageAdapter.setImagePaths(imagePaths);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and reports the key as handled, so the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
