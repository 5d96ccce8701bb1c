package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;

import lib.media.picker.entity.MediaModel;
import tai.mengzhu.circle.ad.BaseActivity;

/**
 * Casts the item under the MODEL extra (TYPE 3 is audio). No cast SDK is part of the app, so the
 * file goes to the system, which offers the players that can cast it.
 */
public class TPActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tp;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("投屏");
        topbar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> finish());
        MediaModel model = getIntent().getParcelableExtra("MODEL");
        ((TextView) findViewById(R.id.tv_name)).setText(model.getName());
        String type = getIntent().getIntExtra("TYPE", 3) == 3 ? "audio/*" : "video/*";
        findViewById(R.id.btn_cast).setOnClickListener(v -> {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(model.getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "投屏"));
        });
    }
}
