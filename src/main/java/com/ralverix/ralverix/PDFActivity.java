/*
 * Downloads the PDF at the URL in the "Pdf_Url" intent extra into the app's cache directory on a
 * background thread, then opens it in another app through a FileProvider content URI. A failed
 * download shows a toast instead, and the activity finishes itself either way without setting any
 * layout.
 */
package com.ralverix.ralverix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "shop.pdf");
        new Thread(() -> {
            // An empty or malformed URL throws here and lands in the catch, so no viewer is
            // started.
            try (InputStream in = new URL(getIntent().getStringExtra("Pdf_Url")).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf")));
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show());
            }
            // Runs after both success and failure, and is posted after the viewer start or toast,
            // so those run before the activity closes.
            runOnUiThread(this::finish);
        }).start();
    }
}
