/*
 * Gets one image file for a caller without its own activity-result handling. pick() and capture()
 * both go through request(), which queues the code while the fragment is unattached and otherwise
 * opens the gallery or the camera. onActivityResult turns the result into a file path and passes
 * it to the callback. A picked image is first copied into the image dir, while a captured photo is
 * read from the file the camera wrote. A cancelled request does not call the callback.
 */
package info.cd120.module_hx.im.utils.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import info.cd120.module_hx.im.utils.LocalFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Headless fragment that picks a gallery image or takes a photo and hands the callback a file
 * path in the image dir. A request made before the fragment is attached runs once it is created.
 */
public class RequestImageFragment extends Fragment {
    private static final String TAG = "RequestImageFragment";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAPTURE = 2;

    private ImageCallback mCallback;
    /**
     * This is the request code waiting for onCreate. 0 means none, which is why the codes start at
     * 1, and only the latest waiting request is kept.
     */
    private int mPending;
    /**
     * The camera writes to this file, and onActivityResult takes the captured photo's path from
     * here.
     */
    private File mCaptureFile;

    public void setCallback(ImageCallback callback) {
        mCallback = callback;
    }

    public void pick() {
        request(REQUEST_PICK);
    }

    public void capture() {
        request(REQUEST_CAPTURE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPending != 0) {
            // The code is copied and cleared first so the waiting request is handled only once.
            int pending = mPending;
            mPending = 0;
            request(pending);
        }
    }

    private void request(int requestCode) {
        if (!isAdded()) {
            mPending = requestCode;
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        } else {
            // The current-time name gives each capture its own file in the image dir.
            mCaptureFile = new File(LocalFileUtils.getImageFileDir(requireContext()),
                    System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // requestCode picks the source. A capture's file is already in the image dir, while a
        // picked content Uri is copied so the caller gets a plain file path.
        String path = requestCode == REQUEST_CAPTURE ? mCaptureFile.getAbsolutePath() : copyToImageDir(data.getData());
        // A failed copy yields null, and then the callback is not called.
        if (path != null) mCallback.handleImage(path);
    }

    /** Copies the picked image into the image dir; null if it cannot be read. */
    private String copyToImageDir(Uri uri) {
        File file = new File(LocalFileUtils.getImageFileDir(requireContext()),
                "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The image is copied in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
