/*
 * Shows the saved signature files in a grid and opens the tapped one in SinglePhotoViewActivity.
 * onCreate builds the adapter and the tap listener once. onResume, which always follows onCreate,
 * refills that same adapter from the folder on shared storage, so the grid is current each time
 * the screen comes back.
 */
package com.torvatix.mysignature.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvatix.mysignature.R;
import com.torvatix.mysignature.adapters.PhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the signatures saved in the .MySignature folder; a tap opens one in the single view.
 */
public class PhotoViewActivity extends AppCompatActivity {
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        GridView gridView = findViewById(R.id.gridView);
        this.photoAdapter = new PhotoAdapter(this);
        gridView.setAdapter(this.photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list that onResume last gave the adapter, and the item
                // travels under the key single_photo_path.
                startActivity(new Intent(PhotoViewActivity.this, SinglePhotoViewActivity.class).putExtra("single_photo_path", PhotoViewActivity.this.photoAdapter.getItem(position)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so that a signature deleted in the single view is gone.
        List<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read; that case leaves
        // the list empty and the grid blank.
        File[] files = new File(Environment.getExternalStorageDirectory(), ".MySignature").listFiles();
        if (files != null) {
            // Files sort by path name as text, so MySignature_10.jpg comes before
            // MySignature_2.jpg.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        this.photoAdapter.updateData(paths);
        this.photoAdapter.notifyDataSetChanged();
    }
}
