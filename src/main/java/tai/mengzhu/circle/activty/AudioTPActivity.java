/*
 * Lists audio items, lets the user record a new one and opens the casting screen for a tapped
 * item. init titles the top bar, builds the list with AudioAdapter, hands the items from
 * MediaUtils.loadAudioList to it, puts the record button behind a permission request, loads ads
 * and finally registers on EventBus, so each later RecordEvent puts the new recording at the top.
 * The static accessors give the adapter's listener classes the base activity, adapter, context and
 * launch method, and views found by id are memoized in viewCache.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dashi.yhjm.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import lib.media.picker.entity.MediaModel;
import lib.media.picker.util.MediaUtils;
import lib.media.picker.util.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.ad.AdActivity;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.entity.RecordEvent;
import tai.mengzhu.circle.view.RecordDialog;

/**
 * 音频投屏界面
 */
public final class AudioTPActivity extends AdActivity {

    public static final BaseActivity getBaseActivity(AudioTPActivity self) {
        return self.activity;
    }

    public static final BaseQuickAdapter getListAdapter(AudioTPActivity self) {
        return self.listAdapter;
    }

    public static final Context getContext(AudioTPActivity self) {
        return self.mContext;
    }

    /**
     * PlayClickListener calls this with the row's record.
     */
    public static final void openTpFromItem(AudioTPActivity self, MediaModel record) {
        self.startTPActivity(record);
    }

    /**
     * Map from view id to view, created on first use by findCachedView.
     */
    private HashMap<Integer, View> viewCache;
    private BaseQuickAdapter<MediaModel, BaseViewHolder> listAdapter;
    
    private void initRecyclerView() {
        // Each row uses item_audio; the adapter holds no items until the load callback sets them.
        listAdapter = new AudioAdapter(this, R.layout.item_audio);
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.recycler_view);
        recyclerView.setAdapter(this.listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.setHasFixedSize(true);
    }

    private final void startTPActivity(MediaModel record) {
        // The type value 3 and both extra keys are what the launched screen receives; putExtra
        // accepts the record only because MediaModel is Parcelable or Serializable.
        startActivity(new Intent(this, TPActivity.class).putExtra("MODEL", record).putExtra("TYPE", 3));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_tp;
    }

    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A missing entry and a stored null both lead to a fresh findViewById, so only non-null
        // results save work.
        View view = this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Runs on the main thread because it changes the adapter and scrolls the RecyclerView; events
     * reach it only between register in init and unregister in onDestroy.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doEventMessage(RecordEvent event) {
        MediaModel record = event.getRecord();
        // Prepending and then scrolling to 0 keeps the newest recording visible at the top.
        this.listAdapter.addData(0, record);
        ((RecyclerView)this.findCachedView(R.id.recycler_view)).scrollToPosition(0);
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)this.findCachedView(R.id.top_bar)).setTitle("音频投屏");
        ((QMUITopBarLayout)this.findCachedView(R.id.top_bar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioTPActivity.this.finish();
            }
        });
        this.initRecyclerView();
        // A Function1, the form loadAudioList takes; invoke casts the argument to ArrayList, hands
        // it to accept and returns Unit.
        final class ItemsConsumer extends Lambda implements Function1 {
            public final void accept(ArrayList<MediaModel> items) {
                AudioTPActivity.getListAdapter(AudioTPActivity.this).setData(items);
            }
            ItemsConsumer() {
                super(1);
            }

            @Override
            public Object invoke(Object items) {
                this.accept((ArrayList)items);
                return Unit.INSTANCE;
            }
        }

        MediaUtils.loadAudioList(activity, new ItemsConsumer());
        this.findCachedView(R.id.iv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseActivity baseActivity = AudioTPActivity.getBaseActivity(AudioTPActivity.this);
                // Both recording and storage permissions are asked for; the dialog opens only from
                // onGranted, and onDenied falls back to the interface's default handling.
                PermissionHelper.request(baseActivity, "音频投屏", new PermissionHelper.Callback() {
                    @Override
                    public void onGranted()
                    {
                        XPopup.Builder builder = new XPopup.Builder(AudioTPActivity.getContext(AudioTPActivity.this));
                        builder.dismissOnBackPressed(true);
                        // Back closes the recording dialog; taps outside it do not.
                        builder.dismissOnTouchOutside(false);
                        BasePopupView dialog = new RecordDialog(AudioTPActivity.getContext(AudioTPActivity.this));
                        builder.asCustom(dialog);
                        dialog.show();
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.Callback.DefaultImpls.onDenied(this);
                    }
                }, new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
        this.loadAd((FrameLayout)this.findCachedView(R.id.ad_container), (FrameLayout)this.findCachedView(R.id.ad_container2));
        // Registered last, after initRecyclerView has set listAdapter, which doEventMessage needs.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
