package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileChooser {

    private static FileChooser instance;
    static Activity activity;
    private String uploadUrl;
    WebView webView;
    Dialog progressDialog;

    private FileChooser(Activity activity) {
        FileChooser.activity = activity;
    }

    // 인스턴스 반환
    public static final FileChooser getInstance(Activity activity, WebView webView) {
        // The activity is replaced on every call, but webView is kept from the first call only.
        FileChooser.activity = activity;
        if (instance == null) {
            instance = new FileChooser(activity);
            instance.webView = webView;
        }
        return instance;

    }

    @SuppressLint("NewApi")
    private void uploadFile(File file, String extension) {
        String fileString;
        String path = file.toString();

        // Paths that already look like URLs are sent as the text itself, not as file contents.
        if(path.startsWith("https:") || path.startsWith("http:")) {
            fileString = file.toString();
        } else {
            fileString = encodeToBase64(file);
        }

        // A file that cannot be read is not uploaded; the upload error is shown instead.
        if (fileString == null) {
            new UploadErrorListener(this).onErrorResponse(null);
            return;
        }

        FileUploadRequest request = new FileUploadRequest(this, Request.Method.POST, uploadUrl, new FileChooserCallback(this), new UploadErrorListener(this), extension, fileString);
        VolleySingleton.getInstance(activity).getRequestQueue().add(request);

    }

    @TargetApi(19)
    private File getFileFromUri(Uri uri) {
        String uripath = uri.getPath();
        String filePath = "";

        // A colon marks a document id such as "image:42"; the part after the colon, here 42,
        // becomes the _id selection argument.
        if (uripath.contains(":")) {
            //Getting the real path on KitKat and Above devices
            final String id = DocumentsContract.getDocumentId(uri);
            final String[] split = id.split(":");
            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{split[1]};

            String column = "_data";
            String[] projection = {
                    column
            };

            // Only the external images table is searched, so the id must belong to an image.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            int column_index = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(column_index);
            }
            cursor.close();

        } else {
            //Here we check if the Uri returned from dialog is a file or content. So, we use column data for content Uri
            //otherwise the Uri path will be the absolute filepath (file:///storage/...)
            final String[] projection = {
                    "_data"
            };

            // Content URIs are resolved through their _data column; any other scheme is taken as a
            // plain file path.
            if (uri.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = activity.getContentResolver().query(uri,
                        projection, null, null, null);
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            } else {
                filePath = uri.getPath();
            }

        }

        // When no row matched, filePath stays empty and the File has an empty path.
        return new File(filePath);
    }

    /**
     * Reads the whole file into memory and returns it as one Base64 line with no line breaks. A
     * file that cannot be opened or read, or an error while closing, returns null.
     */
    public String encodeToBase64(File file) {
        String base64File = new String();
        // Get input stream from file
        FileInputStream inputStream = null;
        ByteArrayOutputStream output = null;
        try {

            inputStream = new FileInputStream(file);

            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Read bytes from the input stream and write them to the output stream
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            base64File = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);

        } catch (IOException e) {
            e.printStackTrace();
            base64File = null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return base64File;
    }

    public final void clearUploadUrl() {
        uploadUrl = null;
    }

    // 업로드할 파일 선택창 호출
    public final void openFileChooser(String uploadUrl) {
        String type = "image/*";
        // The URL is stored before launching so the later upload posts to it; request code 10002
        // identifies this pick when the result returns.
        this.uploadUrl = uploadUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(type);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.file_choose)), 10002);
    }

    // 파일 선택 창에서 선택한 파일 업로드
    public final void handleSelectedUri(Uri selectedFile) {
        // A null URI is ignored and no dialog is shown.
        if (selectedFile != null) {
            File file = getFileFromUri(selectedFile);
            String fileExtension = getFileExtension(selectedFile);
            // A new dialog is made for each upload; the upload callbacks dismiss whichever one is
            // current.
            progressDialog = new Dialog(activity, R.style.NewDialog);
            View child = LayoutInflater.from(activity).inflate(R.layout.progress_circle, null);
            progressDialog.setContentView(child);
            progressDialog.show();
            uploadFile(file, fileExtension);

        }
    }

    // File 확장자 반환
    public String getFileExtension(Uri uri) {
        ContentResolver cr = activity.getContentResolver();
        // Maps the resolver's MIME type to an extension, e.g. image/png gives png.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        // Without a known MIME type (e.g. a file Uri) the extension comes from the name, or is empty.
        if (extension == null) extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // 이미지가 jpeg확장자를 가지는 경우 Javascript 처리를 위해 jpg로 변경
        if (extension.equals("jpeg"))
            extension = "jpg";
        return extension;
    }

}
