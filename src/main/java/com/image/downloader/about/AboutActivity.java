/*
 * Shows the about screen: a toolbar whose back action leaves the screen, the version and build
 * strings formatted into string resources, and a button that opens the privacy policy page in an
 * outside viewer, with a toast when nothing can open it.
 */
package com.image.downloader.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chk.goo.lib.lifecycle.BaseActivity;
import chk.goo.lib.log.LogUtils;

import com.image.downloader.R;
import com.image.downloader.common.view.Toolbar;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Both right-side toolbar buttons are hidden, and only the back action gets a listener.
        toolbar.setRightVisible(false);
        toolbar.setRightButton2Visible(false);
        toolbar.setActionListener(new Toolbar.ActionListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        TextView version = findViewById(R.id.tv_version);
        // The closing parenthesis is appended after getString returns, so it ends up after the
        // resource's whole formatted text, not inside the argument.
        version.setText(getString(R.string.about_version, "1.0.6 (7") + ")");

        TextView build = findViewById(R.id.tv_build);
        build.setText(getString(R.string.about_build, "190930193017"));

        findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app handles ACTION_VIEW for the link, and the catch
                // turns that into a log entry and a short toast.
                try {
                    Uri uri = Uri.parse("https://docs.example/privacy_policy/wiki/privacy_policy_image_search_s");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.warn(e);
                    Toast.makeText(AboutActivity.this, R.string.toast_cannot_open_privacy_policy, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
