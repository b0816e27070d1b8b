package com.example.clipimage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the clipimage library's ChoosePicActivity (an avatar picker and cropper that is not
 * published in any package registry). It asks the system for an image and copies it unchanged, with
 * no cropping, into the file named by the "FILE" extra, then answers RESULT_OK; a cancelled or
 * failed pick answers RESULT_CANCELED. ("head_icon", the current avatar, is not shown.)
 */
public class ChoosePicActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String file = getIntent().getStringExtra("FILE");
        boolean saved = false;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null
                && file != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                saved = in != null;
            } catch (IOException e) {
                saved = false;
            }
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
