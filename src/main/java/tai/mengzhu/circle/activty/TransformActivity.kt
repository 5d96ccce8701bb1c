/*
 * Screen that loads one audio file into a MediaPlayer, lets the user choose a crop range and a
 * target format, and runs an FFmpeg command that writes a cropped, converted copy. The file comes
 * either from the "Model" intent extra or from the picker launcher. preparePlayer then wires the
 * playback, seek and transform controls. The CropView reports range changes through
 * onCropRangeChanged into startMs and endMs. A 50 ms scheduler posts to a main-looper handler that
 * moves the seek bar, whose progress counts from startMs. convertAudio reads audioFile, the range
 * and transformType, and closes the screen when FFmpeg calls onFinish.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import com.dashi.yhjm.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import lib.media.picker.FileNameUtils
import lib.media.picker.entity.MediaModel
import lib.media.picker.entity.PickerConfig
import lib.media.picker.result.PickResult
import lib.media.picker.result.contract.PickContract
import lib.media.picker.util.MediaUtils
import lib.media.picker.util.permission.PermissionHelper
import tai.mengzhu.circle.App
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.entity.TransformTypeModel
import tai.mengzhu.circle.data.DataProvider
import tai.mengzhu.circle.view.CropView

/**
 * Implements CropView.CropListener so the crop view can push range changes into
 * onCropRangeChanged; the activity passes itself to the view through setDuration once the player
 * is prepared.
 */
@SuppressLint("SetTextI18n")
class TransformActivity : BaseActivity(), CropView.CropListener {
    override fun getLayoutId(): Int = R.layout.activity_transform

    /**
     * Pool that drives the progress ticks; it is null until startProgressTimer first runs and
     * again after onDestroy.
     */
    private var scheduler: ScheduledThreadPoolExecutor? = null
    /**
     * Guards starting and stopping so each happens once; stopProgressTimer returns at once while
     * this is false.
     */
    private var timerRunning = false
    /**
     * True while the user's finger is on the seek bar, so the ticks leave the bar alone during a
     * drag.
     */
    private var seekTracking = false
    private lateinit var transformType: TransformTypeModel

    /**
     * Crop range in milliseconds of the source file; startMs begins at 0 and endMs is set to the
     * full duration once the player is prepared.
     */
    private var startMs = 0
    private var endMs = 0
    /**
     * Kept so onDestroy can dispose a conversion that is still running.
     */
    private var convertSubscription: RxFFmpegSubscriber? = null
    private var formatPopup: QMUIPopup? = null
    private var qualityPopup: QMUIPopup? = null
    private var audioFile: MediaModel? = null
    /**
     * Set once the prepared callback has filled in the labels for the current file; cleared when a
     * new file is picked so they are filled in again.
     */
    private var prepared = false
    private var pausedAt = 0

    /**
     * Runs on the main looper because the scheduler ticks on a pool thread and views may only be
     * touched here. Ticks are skipped while the user drags the seek bar, and once the screen is
     * destroyed, as the player is released then. Once playback stops or reaches endMs, it rewinds
     * to startMs and resets the controls.
     */
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            if (seekTracking || isDestroyed) return
            val pos = player.getCurrentPosition()
            if (player.isPlaying() && pos < endMs) {
                findViewById<TextView>(R.id.tv_play).setText("播放：" + MediaUtils.formatDuration(pos))
                // Progress counts from startMs to match the seek bar max set in
                // onCropRangeChanged; for example, pos 7000 with startMs 3000 gives 4000.
                findViewById<SeekBar>(R.id.sb_music).setProgress(pos - startMs)
            } else {
                if (player.isPlaying()) player.pause()
                player.seekTo(startMs)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).setText("播放：" + MediaUtils.formatDuration(startMs))
                findViewById<SeekBar>(R.id.sb_music).setProgress(0)
            }
        }
    }
    /**
     * One player for the screen's whole lifetime; preparePlayer resets it for each file and
     * onDestroy releases it.
     */
    private val player = MediaPlayer()

    /**
     * Returns the backing array itself. The format popup uses one position to index both this
     * array and DataProvider.getTransformType(), so the two must list formats in the same order.
     */
    fun getFormatNames(): Array<String> {
        return formatNames
    }

    private val formatNames = arrayOf("MP3", "WAV", "PCM", "AAC")

    fun getQualityNames(): Array<String> {
        return qualityNames
    }

    private val qualityNames = arrayOf("8K", "16K", "44.1K", "96K")

    /**
     * Builds the FFmpeg arguments in this order: -i source, -ss start, -t length, the type's own
     * cmd tokens, then the output path. It runs them through RxFFmpegInvoke. Seconds come from
     * integer division, so fractions are dropped: startMs 2500 and endMs 9800 give -ss 2 and -t 7.
     */
    private fun convertAudio() {
        showLoading("转换中")
        // Output goes under the app's save path with a fresh file name and the type, lowercased,
        // as the extension; for example, type MP3 gives name.mp3.
        val output = App.getInstance().getSavePath() + '/' + FileNameUtils.newFileName() + "." +
                transformType.type.lowercase(Locale.CHINA)
        val params = RxFFmpegCommandList()
        audioFile?.let {
            params.append("-i")
            params.append(it.path)
            params.append("-ss")
            params.append((startMs / 1000).toString())
            val duration = (endMs - startMs) / 1000
            params.append("-t")
            params.append(duration.toString())
            // cmd is split on single spaces so each token becomes its own argument; a null cmd
            // adds nothing.
            transformType.cmd?.let {
                it.split(" ").forEach {
                    params.append(it)
                }
            }
            params.append(output)

            convertSubscription =
                object : RxFFmpegSubscriber() {
                    // On success the new file path is passed to MediaUtils.scanFile and the screen
                    // closes.
                    override fun onFinish() {
                        println("Transform-onFinish")
                        hideLoading()
                        MediaUtils.scanFile(mContext, output)
                        Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onProgress(progress: Int, progressTime: Long) {
                        println("Transform-progress: $progress")
                    }

                    override fun onCancel() {
                        println("Transform-onCancel")
                    }

                    // Only the error tip is shown here; unlike onFinish, the screen stays open.
                    override fun onError(message: String) {
                        hideLoading()
                        showErrorTip(findViewById<QMUITopBarLayout>(R.id.topbar), "音频有误或已被处理过！")
                    }
                }
            // Subscribing is the step that starts the command.
            convertSubscription?.let {
                RxFFmpegInvoke.getInstance().runCommandRxJava(params.build()).subscribe(it)
            }
        }
    }

    private fun startProgressTimer() {
        if (timerRunning) return
        timerRunning = true
        // Besides shutting down any previous pool, this call creates the pool in its finally
        // block; without it scheduler is null on first use and the !! throws. It also clears
        // timerRunning, which is set again so that onDestroy shuts the new pool down.
        stopProgressTimer(false)
        timerRunning = true
        // Initial delay 0 and period 50 ms give about twenty ticks a second. Each tick only posts
        // a message, which leaves all view work to the main thread.
        scheduler!!.scheduleAtFixedRate({
            progressHandler.sendEmptyMessage(0)
        }, 0L, 50L, TimeUnit.MILLISECONDS)
    }

    /**
     * With destroy false, the old pool is shut down and replaced by a fresh two-thread pool. With
     * destroy true, no new pool is created, so nothing ticks after onDestroy.
     * ScheduledThreadPoolExecutor.shutdown cancels periodic tasks under its default policy, which
     * ends the 50 ms tick.
     */
    private fun stopProgressTimer(destroy: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        try {
            //清除掉之前的
            scheduler?.let {
                it.shutdown()
                scheduler = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!destroy) {
                //再重新创建一个线程池
                scheduler = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    /**
     * Resets the player, then loads and synchronously prepares audioFile if one is set. After that
     * it wires the completion, play, seek and transform listeners. With audioFile null, only the
     * reset and the wiring run, so init can call this before anything is picked. The picker
     * callback calls it again, and each setter replaces the listener set before.
     */
    private fun preparePlayer() {
        player.reset()
        audioFile?.let {
            player.setDataSource(it.path)
            player.setLooping(false)
            player.prepare()
            player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    // The flag limits this setup to once per file. The setup overwrites endMs with
                    // the full duration and gives the crop view its length.
                    if (!prepared) {
                        val dur = MediaUtils.formatDuration(player.getDuration())
                        findViewById<TextView>(R.id.tv_crop).text = "已选：${dur}"
                        findViewById<TextView>(R.id.tv_play).setText("播放：00:00:00")
                        findViewById<TextView>(R.id.tv_all).text = "全部：${dur}"
                        findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                        findViewById<TextView>(R.id.tv_time2).text = dur
                        findViewById<SeekBar>(R.id.sb_music).setMax(player.getDuration())
                        findViewById<SeekBar>(R.id.sb_music).setProgress(0)
                        findViewById<TextView>(R.id.tv_music_name).text = it.name
                        findViewById<CropView>(R.id.crop_view).setDuration(player.getDuration(), this@TransformActivity)
                        endMs = player.getDuration()
                        prepared = true
                    }
                }
            })
        }
        player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                // Only the icon is reset here; the tick handler does the rewind to startMs.
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
            }
        })
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (player.isPlaying()) {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                    player.pause()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_pause)
                    player.start()
                    // Calling this on every play is harmless, since startProgressTimer returns
                    // while timerRunning is true.
                    startProgressTimer()
                }
            }
        })
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the raw progress, which is the offset from startMs, not the absolute
                // position.
                findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatDuration(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekTracking = false
                // Progress is relative, so startMs is added back; start 3000 with progress 2000
                // seeks to 5000.
                player.seekTo(findViewById<SeekBar>(R.id.sb_music).getProgress() + startMs)
            }
        })
        // The checks run in order. A file must be chosen. Its path must not already end with the
        // target type; the match ignores case, so song.mp3 with MP3 is refused. The range must be
        // at least 1000 ms. Only then is storage permission requested and showAd called.
        findViewById<Button>(R.id.btn_transform).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val path = audioFile?.path
                if (audioFile == null) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topbar), "请先选择音频文件")
                } else if (path?.endsWith(transformType.type, true) == true) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topbar), "未改变格式，无需转换")
                } else {
                    val lengthMs = (endMs - startMs)
                    // For example, startMs 2000 and endMs 2900 give 900, which shows the
                    // minimum-length tip.
                    if (lengthMs >= 1000) {
                        PermissionHelper.request(activity, "", object : PermissionHelper.Callback {
                            override fun onGranted() {
                                showAd()
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else showNormalTip(findViewById<QMUITopBarLayout>(R.id.topbar), "裁剪时长最短1秒钟")
                }
            }
        })
    }

    /**
     * Called by CropView with the new range in ms. The player seeks only when the start moved, so
     * playback stays in place while just the end is dragged. The seek bar max becomes the range
     * length; a range from 3000 to 8000 gives 5000, matching the relative progress used elsewhere.
     */
    override fun onCropRangeChanged(from: Int, to: Int) {
        if (startMs != from) {
            startMs = from
            player.seekTo(from)
        }
        if (endMs != to) {
            endMs = to
        }
        val dur = MediaUtils.formatDuration((endMs - startMs))
        findViewById<TextView>(R.id.tv_time2).text = dur
        // Reuses the text just set on tv_time2, so both labels show the range length.
        findViewById<TextView>(R.id.tv_crop).text = "已选：" + findViewById<TextView>(R.id.tv_time2).getText()
        findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatDuration(startMs)}"
        findViewById<SeekBar>(R.id.sb_music).setMax(endMs - startMs)
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("音频格式转换")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftImageButton(
            R.mipmap.icon_back_white,
            R.id.qmui_topbar_item_left_back
        ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        val rootView: View = findViewById(android.R.id.content)
        // Swipe-back is switched off only when the first child of the content root is a
        // SwipeBackLayout; otherwise nothing changes.
        if ((rootView as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }
        // initSize is posted, so it runs from the message queue after init returns rather than
        // during init.
        findViewById<CropView>(R.id.crop_view).post(object : Runnable {
            override fun run() {
                findViewById<CropView>(R.id.crop_view).initSize()
            }
        })
        // An activity-result launcher must be registered before the activity is started, so it is
        // created here and only launched from the click listener. Only the first picked item is
        // used.
        val select = registerForActivityResult(PickContract(),
            object : ActivityResultCallback<PickResult> {
                override fun onActivityResult(result: PickResult) {
                    if (result.isSuccess) {
                        audioFile = result.getMediaList()[0]
                        prepared = false
                        preparePlayer()
                    }
                }
            })
        findViewById<LinearLayout>(R.id.ll_select).setOnClickListener {
            val config = PickerConfig()
            config.setAudioType()
            select.launch(config)
        }
        // Both branches set transformType to the first entry. It is lateinit, so this must happen
        // before the transform button or convertAudio reads it. The first format name is written
        // to the label only when a file came in through the intent.
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model != null) {
            audioFile = model
            findViewById<QMUIAlphaTextView>(R.id.qib_format).text = formatNames[0]
            transformType = DataProvider.getTransformType()[0]
            preparePlayer()
        } else {
            findViewById<TextView>(R.id.tv_music_name).text = "请选择音频文件"

            transformType = DataProvider.getTransformType()[0]
            preparePlayer()
        }


        // 广告

        showBanner(findViewById<FrameLayout>(R.id.fl_banner), findViewById<ViewGroup>(R.id.bannerView2))

        findViewById<QMUIAlphaTextView>(R.id.qib_format).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                formatPopup?.show(findViewById(R.id.qib_format))
            }
        })
        findViewById<QMUIAlphaTextView>(R.id.qib_low).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                qualityPopup?.show(findViewById(R.id.qib_low))
            }
        })
        val formatList = ArrayList<String>()
        Collections.addAll(formatList, *formatNames)
        val formatAdapter: ArrayAdapter<String> =
            ArrayAdapter(
                activity,
                R.layout.simple_list_item,
                formatList
            )
        // Selecting a row sets both the label and transformType from the same position, then
        // closes the popup.
        formatPopup = QMUIPopups.listPopup(
            activity,
            QMUIDisplayHelper.dp2px(activity, 97),
            QMUIDisplayHelper.dp2px(activity, 300),
            formatAdapter,
            AdapterView.OnItemClickListener { parent, view, position, id ->
                findViewById<QMUIAlphaTextView>(R.id.qib_format).text = getFormatNames()[position]
                transformType = DataProvider.getTransformType()[position]
                formatPopup?.dismiss()
            }
        )
        formatPopup?.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        formatPopup?.preferredDirection(QMUIPopup.DIRECTION_TOP)
        formatPopup?.shadow(true)
        formatPopup?.radius(QMUIDisplayHelper.dp2px(activity, 15))
        formatPopup?.skinManager(QMUISkinManager.defaultInstance(activity))
        formatPopup?.onDismiss(FormatDismissListener)
        val qualityList = ArrayList<String>()
        Collections.addAll(qualityList, *qualityNames)
        val qualityAdapter: ArrayAdapter<String> =
            ArrayAdapter(
                activity,
                R.layout.simple_list_item,
                qualityList
            )
        qualityPopup = QMUIPopups.listPopup(
            activity,
            QMUIDisplayHelper.dp2px(activity, 97),
            QMUIDisplayHelper.dp2px(activity, 300),
            qualityAdapter,
            AdapterView.OnItemClickListener { parent, view, position, id ->
                findViewById<QMUIAlphaTextView>(R.id.qib_low).text = getQualityNames()[position]
                qualityPopup?.dismiss()
            }
        )
        qualityPopup?.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        qualityPopup?.preferredDirection(QMUIPopup.DIRECTION_TOP)
        qualityPopup?.shadow(true)
        qualityPopup?.radius(QMUIDisplayHelper.dp2px(activity, 15))
        qualityPopup?.skinManager(QMUISkinManager.defaultInstance(activity))
        qualityPopup?.onDismiss(QualityDismissListener)
    }


    /**
     * Posting to the top bar queues convertAudio on the main thread, to run after onViewReady
     * returns.
     */
    override fun onViewReady() {
        super.onViewReady()
        findViewById<QMUITopBarLayout>(R.id.topbar).post(object : Runnable {
            override fun run() {
                convertAudio()
            }
        })
    }

    override fun onPause() {
        if (player.isPlaying()) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
            player.pause()
        }
        // Saved also when the user had paused, so onResume returns to where playback stands. With
        // no file prepared, the last saved value, initially 0, stays.
        if (prepared) pausedAt = player.getCurrentPosition()
        super.onPause()
    }

    /**
     * The tick pool is stopped without a replacement and the conversion disposed before the player
     * is released. Ticks already queued are dropped by the handler's isDestroyed check.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        convertSubscription?.dispose()
        player.release()
    }

    /**
     * Returns to the position saved in onPause; on the first resume pausedAt is still 0.
     */
    override fun onResume() {
        super.onResume()
        player.seekTo(pausedAt)
    }
}
