/*
 * Drives a camera screen that takes a still photo, records a short clip, or lets the user pick a
 * recent gallery image, then hands the result to a follow-up activity chosen by videoType and
 * mode. Video and sound go to two separate FFmpegFrameRecorder temp files. CameraView's preview
 * callback writes rotated frames to videoRecorder, while AudioRecordRunnable reads microphone PCM
 * into audioRecorder on its own thread. The two sides stay aligned through shared timestamps
 * (mAudioTimestamp, mAudioTimeRecorded, mVideoTimestamp) and the flags recording, rec and
 * runAudioThread, with mVideoRecordLock and mAudioRecordLock keeping writes apart from release.
 * When capture ends, AsyncStopRecording releases both recorders and has VideoUtils combine the
 * files into finalVideoFile, while the pause/resume pair closes and reopens the camera and
 * replaces the audio thread.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.recorder.FFmpegFrameRecorder;
import com.welviren.mkx.recorder.RecorderParameters;
import com.welviren.mkx.recorder.SavedFrames;
import com.welviren.mkx.recorder.VideoUtils;
import com.welviren.mkx.ui.activity.ChatImgSetUi;
import com.welviren.mkx.ui.activity.ImageEditorUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.SelfShowSetUi;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class FFmpegRecordVideoFragment extends BaseFragment implements
        OnClickListener, OnTouchListener {
    /**
     * Tag for the screen-bright wake lock created in onCreateView and onResumeData.
     */
    private static final String CLASS_LABEL = "FFmpegRecordVideoFragment";
    static {
        // Runs once when the class is first loaded; if the native library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError before any fragment exists.
        System.loadLibrary("checkneon");
    }
    /**
     * Surface that shows the preview and feeds frames; rebuilt each time initCameraLayout runs,
     * which happens at start, on resume after a pause and on a camera switch.
     */
    private CameraView cameraView;
    private TextView backBtn;
    private TextView videoto_next_step_text;
    private TextView switchTakeVideo;
    private TextView switchTakePic;
    private ImageView takePicBtn;
    private ImageView presee_image;
    private View takeVideoLayout;
    private View takePicLayout;
    private View switchCameraBtn;
    private RelativeLayout recordPreviewView;
    private ImageView get_local_pic;
    private ImageView recordBtn;
    private ImageView flashSwitch;
    private View sub_view;
    private TextView to_next_step_text;
    private RelativeLayout to_next_step;

    private ProgressBar progressBar;
    /**
     * Camera opened by setCamera and released by closeCamera, which nulls it; surfaceCreated also
     * nulls it when setup fails, so handlers test it for null before use.
     */
    private Camera mCamera;
    /**
     * Host activity callback taken in onAttach; notified with a null map whenever a started
     * activity returns a non-OK result.
     */
    private OnFragmentEventListener mActivityListener;
    /**
     * 低于3000毫秒禁止发送
     */
    private static final int MIN_RECORD_TIME = 3000;
    /**
     * Request code for the preview activities started after combining; onActivityResult then grabs
     * a cover snapshot and passes the video on.
     */
    private static final int RESULT_VIDEO_PREVIEW = 0;
    private View focus_index;
    /**
     * Coordinates of the last ACTION_DOWN on the camera view, stored by onTouch and read by
     * onClick to place the focus indicator and the metering area.
     */
    private float pointX;
    private float pointY;
    /**
     * Values for actionMode: FOCUS for a single finger, ZOOM once a second finger lands more than
     * 10 px away.
     */
    static final int FOCUS = 1;            //聚焦  
    static final int ZOOM = 2;            //缩放  
    /**
     * Finger spacing captured when the second pointer goes down, used as the baseline for the
     * pinch scale in onTouch.
     */
    private float dist;
    /**
     * Layout mode from the intent, default 1: 1 opens video controls with no switch to photo, 2
     * photo controls with no switch to video, anything else photo controls with neither switch
     * hidden; 3 also makes an accepted video open the upload screen instead of returning a result.
     */
    private int mode;
    private int comeFrom;
    public final static int COME_FROM_MAIN = 1;
    /**
     * videoType values; AsyncStopRecording.onPostExecute picks the next screen from them, and
     * VIDEO_TYPE_PRIVATE also opens the fragment straight in video mode.
     */
    public final static int VIDEO_TYPE_LIMITSHOW = 0;
    public final static int VIDEO_TYPE_PRIVATE = 1;
    public final static int VIDEO_TYPE_BURN = 2;
    public final static int VIDEO_TYPE_SELF_SHOW = 3;
    public final static int VIDEO_TYPE_WEBVIEW = 4;
    public final static int VIDEO_TYPE_WONDERFUL_CHAT = 5;
    public final static int VIDEO_TYPE_WONDERFUL_CHAT_UPDATA = 6;
    /**
     * Read from the "videoType" extra, defaulting to VIDEO_TYPE_LIMITSHOW, and forwarded to the
     * follow-up screens.
     */
    private int videoType;
    private int actionMode;
    /**
     * Held while the screen is active; null means not held, so onResumeData only acquires a new
     * one after onPauseData or onDestroy has released and cleared it.
     */
    private PowerManager.WakeLock mWakeLock;

    //视频路径
    private File audioFile = null;
    /**
     * Temporary outputs inside tempFolder: sound goes to audioFile and picture to videoFile, and
     * they are only merged into finalVideoFile after capture stops.
     */
    private File videoFile = null;
    private File tempFolder = null;
    /**
     * Combined result; stays null until a combine succeeds and is set back to null when a combine
     * fails.
     */
    private File finalVideoFile = null;

    /**
     * Largest allowed gap between a size's short-to-long side ratio and the screen's
     * width-to-height ratio in the two best-resolution finders.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    //视频参数
    private boolean rec = false;
    /**
     * Set by initiateRecording and not cleared in this class; saveRecording and the next-step
     * button both require it, and onResumeData copies it into recording.
     */
    private boolean isRecordingStarted = false;//是是否开始了录像标志位
    /**
     * Latch that lets saveRecording launch AsyncStopRecording only once.
     */
    private boolean isRecordingFinish = false;//是否结束了录像标志位
    /**
     * Marks a session that has begun and not been stopped, while rec marks live capture within it;
     * both must hold for preview frames to be written and for samples to be written outside
     * catch-up. onPauseData and doInBackground clear it.
     */
    private boolean recording = false;
    /**
     * Guards startPreview and stopPreview so each camera call runs only on a real state change.
     */
    private boolean isPreviewOn = false;
    /**
     * Index handed to VideoUtils.getRecorderParameter to pick codec, rate and bitrate settings for
     * both recorders.
     */
    private int currentResolution = 2;

    /**
     * Camera preview size in sensor orientation; initParameter overwrites it with the size it
     * picks, and it drives the frame rotation, the yuvIplImage dimensions and the on-screen
     * preview height.
     */
    private int previewWidth = 960;
    private int previewHeight = 720;


    /**
     * Replaced from the recorder parameters in initAudioRecorder before any AudioRecordRunnable is
     * built, since the runnable reads it in its constructor.
     */
    private int sampleRate = 44100;
    /**
     * Running total of audio samples handed to audioRecorder; updateTimestamp turns it into the
     * audio clock. It is not reset here, so the clock keeps counting across pauses.
     */
    private int audioBufferCount=0;

    //线程相关
    private Thread audioThread;
    /**
     * Volatile because the audio thread polls it; clearing it lets the capture loop wind down once
     * audio has caught up with video.
     */
    private volatile boolean runAudioThread = true;
    /**
     * Volatile because the audio thread and the main thread both read these, and releaseResources
     * sets them to null.
     */
    private volatile FFmpegFrameRecorder audioRecorder;
    private volatile FFmpegFrameRecorder videoRecorder;

    /**
     * Filled from the camera by CameraView's constructor, pointFocus and initCamera, changed in
     * place and pushed back with setParameters.
     */
    private Camera.Parameters cameraParameters = null;

    /**
     * Reusable frame buffer that each recorded preview frame is copied into before the video
     * recorder encodes it.
     */
    private opencv_core.IplImage yuvIplImage = null;
    /**
     * Index of the camera opened by setCamera; -1 until a camera with the wanted facing is found.
     */
    private int defaultCameraId = -1;

    /**
     * Facing constant for the wanted camera, taken from the intent and flipped by switchCamera.
     */
    private int cameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Runs the periodic recording-time task and the delayed hide of the focus indicator on the
     * looper of the thread that created the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Wall-clock time in ms when initiateRecording started the session; basis for totalTime and
     * for frame timestamps before any audio arrives.
     */
    private long firstTime = 0;
    private long startPauseTime = 0;
    /**
     * Milliseconds spent paused, added to on each resume of capture and subtracted in
     * setTotalVideoTime.
     */
    private long pausedTime = 0;
    private long totalTime = 0;
    private int frameRate = 30;

    /**
     * Recording limit in ms, which the intent may override; it sets the progress bar maximum, ends
     * capture in mUpdateRecordingTask and caps the audio clock.
     */
    private int maxRecordTime = 9000;
 


    /**
     * True from AsyncStopRecording.onPreExecute until the result is handled; while set, record
     * taps are ignored and onDestroy finishes the activity with RESULT_CANCELED.
     */
    private boolean isVideoCombining = false;
    /**
     * Audio clock derived from the sample count; written by the audio thread and read by
     * onPreviewFrame, hence volatile.
     */
    private volatile long mAudioTimestamp = 0L;
    /**
     * Empty arrays used only as monitors: the video lock wraps frame recording and the
     * lastSavedframe swap, and the audio lock keeps audio writes and the audio recorder's release
     * from overlapping.
     */
    private final int[] mVideoRecordLock = new int[0];
    private final int[] mAudioRecordLock = new int[0];
    /**
     * Audio timestamp seen by the previous preview frame; when it has not moved, frames are spaced
     * by frameTime instead of by elapsed time.
     */
    private long mLastAudioTimestamp = 0L;
    /**
     * Duration of one video frame in microseconds, 1000000 / frameRate; at 30 fps that is 33333.
     */
    private long frameTime = 0L;
    /**
     * Previous preview frame; each callback records this one and then replaces it, so the encoded
     * stream runs one frame behind the preview. releaseResources sets it to null.
     */
    private SavedFrames lastSavedframe = new SavedFrames(null, 0L);
    /**
     * Video clock, advanced by frameTime per recorded frame; the audio thread keeps writing while
     * this is ahead of mAudioTimestamp.
     */
    private long mVideoTimestamp = 0L;
    private BroadcastReceiver mReceiver = null;
    /**
     * System.nanoTime() when the audio clock last changed, so onPreviewFrame can add the time
     * elapsed since then.
     */
    private volatile long mAudioTimeRecorded=0;
    /**
     * Set by onPauseData; it makes onResumeData reopen the camera and start a new audio thread,
     * and makes the photo and video-switch buttons leave the still-image view first.
     */
    private boolean isPause = false;
    /**
     * Source of the still on show: 0 camera shot, 1 picked through the picker result, 2 tapped in
     * the thumbnail strip; -1 before any.
     */
    private int picFromOpt = -1;
    private LinearLayout LocalImgContainer;
    private LinearLayout localscollContainer;
    /**
     * Where the last camera shot was saved by the takePicture callback.
     */
    private String picFilePath;
    private Animation switchCamera_mode;
    private Animation switchCamera_mode_exsit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ffmpeg_recorder, container, false);
        // Intent extras override the defaults; they are read before initView because the layout
        // depends on mode and the progress bar on maxRecordTime.
        maxRecordTime = getActivity().getIntent().getIntExtra("maxRecordTime", maxRecordTime);
        videoType = getActivity().getIntent().getIntExtra("videoType", VIDEO_TYPE_LIMITSHOW);
        mode = getActivity().getIntent().getIntExtra("mode", 1);
        comeFrom = getActivity().getIntent().getIntExtra("comeFrom", 0);
        cameraSelection = getActivity().getIntent().getIntExtra("cameraSelection", Camera.CameraInfo.CAMERA_FACING_BACK);
        mWakeLock = ((PowerManager) getActivity().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
        // Keeps the screen on from the start; onPauseData and onDestroy release it.
        mWakeLock.acquire();
        //get the ability of screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // May be null, in which case no folder is created; the recorders still pass it to
        // createTempFile.
        tempFolder = FileUtil.getVideoRecordPath();
        if (tempFolder != null) {
            tempFolder.mkdirs();
        }
        initView(view);

        // Order matters: initAudioRecorder also creates audioThread, which startRecording then
        // starts, and both recorders need tempFolder prepared first.
        initAudioRecorder();
        initVideoRecorder();
        startRecording();
        // Fills the thumbnail strip of recent camera photos.
        getLocalPhoto();
        if (videoType == VIDEO_TYPE_PRIVATE) {
            changeToVideoRecord();//私信进来直接切换到视频模式
        }
        return view;
    }

    /**
     * Builds a row of rounded thumbnails from the camera folder, each inside a cell whose tag
     * holds the file path; an empty or missing folder hides the strip instead.
     */
    private void getLocalPhoto() {
        ArrayList<String> photoPath = findPicsInDir(getSystemPhotoPath());
        if (photoPath == null || photoPath.size() == 0) {
            LocalImgContainer.removeAllViews();
            localscollContainer.setVisibility(View.GONE);
            return;
        }
        localscollContainer.setVisibility(View.VISIBLE);
        LocalImgContainer.removeAllViews();
        // A 43dp image centred in a 44dp cell leaves a thin margin where the red selection
        // background shows after a tap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(43), Utils.dip2px(43));
        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(Utils.dip2px(44), Utils.dip2px(44));
        rParams.rightMargin = Utils.dip2px(8);
        for (String info : photoPath) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setLayoutParams(rParams);
            row.setGravity(Gravity.CENTER);
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            imageView.setCornerRadius(R.dimen.width_3dp);
            row.addView(imageView);
            row.setTag(info);
            LocalImgContainer.addView(row);
            loadImage("file://" + info, imageView);
            // Tapping a thumbnail marks only that cell red, stops the camera and audio through
            // onPauseData, and shows the chosen file in place of the preview with the next-step
            // button; its file URI becomes the last camera URI used by the image editor.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < LocalImgContainer.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) LocalImgContainer.getChildAt(i);
                        layout.setBackgroundResource(android.R.color.transparent);
                    }
                    v.setBackgroundResource(R.color.red);
                    onPauseData();
                    picFromOpt = 2;

                    recordPreviewView.setVisibility(View.INVISIBLE);
                    loadImage("file://" + v.getTag().toString(), presee_image);
                    presee_image.setVisibility(View.VISIBLE);
                    to_next_step.setVisibility(View.VISIBLE);
                    sub_view.setVisibility(View.GONE);
                    ImgUploadUtil.setCamaraUri(Uri.fromFile(new File(v.getTag().toString())));
                }
            });

        }
    }

    /**
     * Appends "/DCIM/Camera" to the external storage root.
     */
    private String getSystemPhotoPath() {
        StringBuilder builder = new StringBuilder();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        builder.append(path).append("/DCIM/Camera");
        return builder.toString();
    }

    /**
     * Returns paths of .png, .jpg and .jpeg files (case-sensitive suffix) in one folder, sorted by
     * path; a missing folder or a non-directory yields an empty list, never null.
     */
    private ArrayList<String> findPicsInDir(String path) {
        ArrayList<String> data = new ArrayList<String>();
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String path = file.getAbsolutePath();
                    if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                        return true;
                    }
                    return false;
                }
            });
            // listFiles returns null when the directory cannot be read
            if (files != null) {
                for (File f : files) {
                    // Checked before each add, so up to 11 paths are kept (sizes 0 to 10 still
                    // add); they are the first 11 in listFiles order, which has no set order, and
                    // are only sorted afterwards.
                    if (data.size() > 10) {
                        //限制显示的图片数量
                        break;
                    }
                    data.add(f.getAbsolutePath());
                }
            }
        }
        Collections.sort(data);
        return data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here fails fast with a clearer message when the host activity lacks the
        // callback.
        try {
            mActivityListener = (OnFragmentEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnFragmentEventListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeData();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseData();
    }

    /**
     * Stops all capture for a pause or a still-image view: releases the camera, ends the session
     * flags and the audio loop, and, if capture was live, stamps when the pause began so the gap
     * can later be subtracted.
     */
    private void onPauseData() {
        closeCamera();
        recording = false;
        runAudioThread = false;
        isPause = true;
        if (rec) {
            rec = false;
            startPauseTime = System.currentTimeMillis();
        }
        setRecordBtnState(false);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Undoes onPauseData: the session flag returns only if a recording had started, a new camera
     * view is built and a fresh audio thread replaces the one that ended. rec stays false, so
     * capture resumes only on the next record tap.
     */
    private void onResumeData() {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getActivity().getSystemService(
                    Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
            mWakeLock.acquire();
        }
        if (isPause) {
            recording = isRecordingStarted;
            runAudioThread = true;
            isPause = false;
            initCameraLayout();
            audioThread = new Thread(new AudioRecordRunnable());
            audioThread.start();
        }
        // Re-enables the gallery button that its own click disabled to block a second picker
        // launch.
        if (get_local_pic != null) {
            get_local_pic.setClickable(true);
        }
    }

    /**
     * Binds the views and applies the mode layout; it ends by opening the camera through
     * initCameraLayout.
     */
    private void initView(View fragmentView) {
        localscollContainer = (LinearLayout) fragmentView.findViewById(R.id.localscollContainer);
        LocalImgContainer = (LinearLayout) fragmentView.findViewById(R.id.container);
        get_local_pic = (ImageView) fragmentView.findViewById(R.id.get_local_pic);
        presee_image = (ImageView) fragmentView.findViewById(R.id.presee_image);
        sub_view = fragmentView.findViewById(R.id.sub_view);
        to_next_step = (RelativeLayout) fragmentView.findViewById(R.id.to_next_step);
        to_next_step_text = (TextView) fragmentView.findViewById(R.id.to_next_step_text);
        videoto_next_step_text = (TextView) fragmentView.findViewById(R.id.videoto_next_step_text);

        //动画
        switchCamera_mode = AnimationUtils.loadAnimation(getActivity(), R.anim.switch_camera_mode);
        switchCamera_mode_exsit = AnimationUtils.loadAnimation(getActivity(), R.anim.switch_camera_mode_exsit);
        recordPreviewView = (RelativeLayout) fragmentView.findViewById(R.id.recorder_surface_parent);
        backBtn = (TextView) fragmentView.findViewById(R.id.backBtn);
        flashSwitch = (ImageView) fragmentView.findViewById(R.id.flashSwitch);
        takePicBtn = (ImageView) fragmentView.findViewById(R.id.takePicBtn);
        switchTakePic = (TextView) fragmentView.findViewById(R.id.switchTakePic);
        switchTakeVideo = (TextView) fragmentView.findViewById(R.id.switchTakeVideo);
        takePicLayout = fragmentView.findViewById(R.id.takePicLayout);
        takeVideoLayout = fragmentView.findViewById(R.id.takeVideoLayout);
        switchCameraBtn = fragmentView.findViewById(R.id.switchCameraBtn);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        recordBtn = (ImageView) fragmentView.findViewById(R.id.recordBtn);
        focus_index = fragmentView.findViewById(R.id.focus_index);

        if (mode == 1) {
            takeVideoLayout.setVisibility(View.VISIBLE);
            switchTakePic.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            takePicLayout.setVisibility(View.VISIBLE);
            switchTakeVideo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            takePicLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        recordPreviewView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        videoto_next_step_text.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);
        switchTakePic.setOnClickListener(this);
        switchTakeVideo.setOnClickListener(this);
        switchCameraBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        flashSwitch.setOnClickListener(this);
        get_local_pic.setOnClickListener(this);
        to_next_step_text.setOnClickListener(this);
        videoto_next_step_text.setOnClickListener(this);

        // The camera switch is offered only with two or more cameras; below API 9 getCameraCount
        // reports one.
        if (getCameraCount() >= 2) {
            switchCameraBtn.setVisibility(View.VISIBLE);
        } else {
            switchCameraBtn.setVisibility(View.GONE);
        }
        videoto_next_step_text.setVisibility(View.GONE);
        progressBar.setProgress(0);
        // Progress is measured in milliseconds against maxRecordTime, e.g. 4500 of 9000 fills half
        // the bar.
        progressBar.setMax(maxRecordTime);
        setRecordBtnState(false);
        initCameraLayout();
    }

    /**
     * Rebuilds the preview area around a newly opened camera; focus_index's params are taken first
     * because removeAllViews detaches it, and it is re-added last so it draws above the preview.
     */
    private void initCameraLayout() {
        RelativeLayout.LayoutParams layoutParam3 = (RelativeLayout.LayoutParams) focus_index.getLayoutParams();
        recordPreviewView.removeAllViews();
        // Opens the camera; if that fails nothing is added and the area stays empty.
        setCamera();
        if (mCamera != null) {
            cameraView = new CameraView(getActivity(), mCamera);
            cameraView.setId(R.id.cameraview);
            // Preview height follows the preview aspect: at a 1080 px screen width and 960x720 it
            // is 1080 * 960 / 720 = 1440 px.
            RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(Constant.screenWidth,
                    (int) (Constant.screenWidth * (previewWidth / (previewHeight * 1.0f))));
            layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

            RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Transparent full-size view that starts one screen width down, below a square area at
            // the top.
            layoutParam2.topMargin = Constant.screenWidth;
            View view = new View(getActivity());
            view.setFocusable(false);
            view.setBackgroundColor(0x00000000);
            view.setFocusableInTouchMode(false);
            //将图片, 预览和那个白色的页面贴上去
            recordPreviewView.addView(cameraView, layoutParam1);
            recordPreviewView.addView(view, layoutParam2);
            recordPreviewView.addView(focus_index, layoutParam3);
            cameraView.setOnClickListener(this);
        }
    }

    // 设置相机
    @SuppressWarnings("deprecation")
    private void setCamera() {
        // Picks the camera index whose facing matches cameraSelection (the last match wins),
        // releases any camera still held and opens that index, or the default camera when no index
        // is set or below API 9. Any exception finishes the activity.
        try {
            if (android.os.Build.VERSION.SDK_INT > 8) {
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraSelection) {
                        defaultCameraId = i;
                    }
                }
            }
            closeCamera(); // a safety precaution

            if (defaultCameraId >= 0 && android.os.Build.VERSION.SDK_INT > 8) {
                mCamera = Camera.open(defaultCameraId);
            } else {
                mCamera = Camera.open();
            }
            // The flash toggle is hidden when the chosen index equals the front-facing constant.
            if (defaultCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flashSwitch.setVisibility(View.INVISIBLE);
            } else {
                flashSwitch.setVisibility(View.VISIBLE);
            }
            // A null camera without an exception gets a non-cancelable dialog that finishes the
            // activity.
            if (mCamera == null) {
                showCameraErrorAndFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }
    }

    /**
     * Configures the opened camera: a preview size near 960x720, a 4:3 picture size, display
     * orientation and autofocus, and a frame buffer to match. It writes into cameraParameters,
     * which CameraView's constructor filled, so it must run after that constructor.
     */
    @SuppressWarnings("deprecation")
    private void initParameter() {
        if (mCamera != null) {
            // set a more normal image size
            List<Size> resolutionList = VideoUtils.getResolutionList(mCamera); // 获得尺寸大小
            if (resolutionList != null && resolutionList.size() > 0) {
                Collections.sort(resolutionList, new VideoUtils.ResolutionComparator());
                // Sizes are first sorted by VideoUtils.ResolutionComparator, so when several 4:3
                // sizes exist the comparator's order decides which one wins.
                Size previewSize = getPreviewSize(resolutionList, 960, 720);
                if (previewSize == null) {
                    int mediumResolution = resolutionList.size() / 2;
                    if (mediumResolution >= resolutionList.size()) mediumResolution = resolutionList.size() - 1;
                }

                if (previewSize != null) {
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                    cameraParameters.setPreviewSize(previewWidth, previewHeight);
                    List<Size> pictrueSize = VideoUtils.getPictureList(mCamera);
                    Collections.sort(pictrueSize, new VideoUtils.ResolutionComparator());
                    // Asks for a 4:3 ratio with a target height of 3, so the first 4:3 picture
                    // size in sorted order is taken; without any 4:3 size the smallest height
                    // wins.
                    Size size = getPreviewSize(pictrueSize, 4, 3);
                    cameraParameters.setPictureSize(size.width, size.height);
                    if (videoRecorder != null) {
                        // The video recorder stays square, previewHeight on each side, matching
                        // how it was constructed.
                        videoRecorder.setImageWidth(previewHeight);
                        videoRecorder.setImageHeight(previewHeight);
                    }
                }
            }
            // Width previewHeight and height previewWidth: frames are rotated a quarter turn
            // before being copied in, so a 960x720 preview fills a 720-wide, 960-tall image.
            yuvIplImage = opencv_core.IplImage.create(previewHeight, previewWidth, 8, 2);
            if (android.os.Build.VERSION.SDK_INT > 8) {
                // Kept in the static CAMERA_ORIENTATION so the photo callback can rotate stills by
                // the same angle.
                CAMERA_ORIENTATION = VideoUtils.determineDisplayOrientation(getActivity(), defaultCameraId); // 获得手机的方向
            }
            if (Build.VERSION.SDK_INT > 8) {
                mCamera.setDisplayOrientation(CAMERA_ORIENTATION);
                List<String> focusModes = cameraParameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } else {
                mCamera.setDisplayOrientation(90);
            }
            // All changes are applied in one setParameters call; cancelAutoFocus then clears any
            // focus run already in progress.
            mCamera.setParameters(cameraParameters);
            mCamera.cancelAutoFocus();
        }
    }

    /**
     * Returns the size whose ratio is within 0.1 of w/h, or failing that the one whose height is
     * closest to h; null only for an empty list. With target 960x720 (1.333), 1280x720 (1.778) is
     * skipped and 960x720 is accepted.
     */
    private Size getPreviewSize(List<Size> resolutionList, int w, int h) {
        // 相机分辨率
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // takes the first size whose ratio matches
        for (Size size : resolutionList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // minDiff is still Double.MAX_VALUE here, so this test always passes and the loop
            // stops at the first size inside the ratio tolerance.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                break;
            }
        }

        // The fallback ignores ratio: for target height 720 among 640x480 and 1280x800, 1280x800
        // wins with a difference of 80 against 240.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : resolutionList) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Starts a new session: resets the pause and total counters and restarts the progress task;
     * removing pending callbacks first keeps only one loop of that task alive.
     */
    private void initiateRecording() {


        isRecordingStarted = true;
        firstTime = System.currentTimeMillis();
        recording = true;
        pausedTime = 0;
        totalTime = 0;
        mHandler.removeCallbacks(mUpdateRecordingTask);
        mHandler.postDelayed(mUpdateRecordingTask, 100);

    }

    /**
     * 初始化音频记录
     */
    private void initAudioRecorder() {
        RecorderParameters recorderParameters = VideoUtils.getRecorderParameter(currentResolution);
        sampleRate = recorderParameters.getAudioSamplingRate();
        frameRate = recorderParameters.getVideoFrameRate();
        // Microseconds per frame for the frame timestamps, e.g. 30 fps gives 33333.
        frameTime = 1000000L / frameRate;

        audioFile = VideoUtils.createTempFile(tempFolder); // 音频缓存地址


        // The audio output is built as a full recorder with the preview size and one audio
        // channel, though only samples are ever recorded into it.
        audioRecorder = new FFmpegFrameRecorder(audioFile.getAbsolutePath(), previewWidth, previewHeight, 1);
        
        audioRecorder.setFormat(recorderParameters.getVideoOutputFormat());
        audioRecorder.setSampleRate(recorderParameters.getAudioSamplingRate());
        audioRecorder.setFrameRate(recorderParameters.getVideoFrameRate());
        audioRecorder.setVideoCodec(recorderParameters.getVideoCodec());

        audioRecorder.setVideoQuality(recorderParameters.getVideoQuality());
        audioRecorder.setAudioQuality(recorderParameters.getVideoQuality());
        audioRecorder.setAudioCodec(recorderParameters.getAudioCodec());

        audioRecorder.setVideoBitrate(recorderParameters.getVideoBitrate());
        audioRecorder.setAudioBitrate(recorderParameters.getAudioBitrate());
        // Created here but started in startRecording, so startRecording must come after this call.
        audioThread = new Thread(new AudioRecordRunnable());
    }

    /**
     * 初始化视频记录
     */
    private void initVideoRecorder() {
        // Frames are square, previewHeight on each side, which is 720x720 at the default size.
        RecorderParameters recorderParameters = VideoUtils.getRecorderParameter(currentResolution);
        videoFile = VideoUtils.createTempFile(tempFolder);
        videoRecorder = new FFmpegFrameRecorder(videoFile.getAbsolutePath(), previewHeight, previewHeight, 1);
        videoRecorder.setFormat(recorderParameters.getVideoOutputFormat());
        videoRecorder.setSampleRate(recorderParameters.getAudioSamplingRate());
        videoRecorder.setFrameRate(recorderParameters.getVideoFrameRate());
        videoRecorder.setVideoCodec(recorderParameters.getVideoCodec());

        videoRecorder.setVideoQuality(recorderParameters.getVideoQuality());
        videoRecorder.setAudioQuality(recorderParameters.getVideoQuality());
        videoRecorder.setAudioCodec(recorderParameters.getAudioCodec());
        // Fixed bitrates of 1,000,000 and 64,000 bits per second here, rather than the
        // recorderParameters values used for the audio file.
        videoRecorder.setVideoBitrate(1000000);
        videoRecorder.setAudioBitrate(64000);
    }

    /**
     * 启动音视频录制器
     */
    private void startRecording() {
        // Starts the video recorder, then the audio recorder, then the audio thread; an exception
        // from either recorder skips the remaining starts and is only logged.
        try {
            videoRecorder.start();
          audioRecorder.start();
            audioThread.start();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录制并合成音视频（AsyncTask）
     */
    public class AsyncStopRecording extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the main thread before the background work: blocks further record taps, ends the
         * audio loop, shows a waiting dialog and stops the progress task so it cannot trigger a
         * second save.
         */
        @Override
        protected void onPreExecute() {
            isVideoCombining = true;
            runAudioThread = false;
            showWaitingDialog("处理中,请稍候...", true);
            mHandler.removeCallbacks(mUpdateRecordingTask);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Combining happens only if a session is still active. Otherwise finalVideoFile stays
            // as it was and any exception from using it below is only logged. A failed combine
            // leaves it null, and onPostExecute then only tells the user.
            if (videoRecorder != null && recording) {
                recording = false;
                // Stopping and releasing first closes both temp files before they are combined.
                releaseResources();
                finalVideoFile = VideoUtils.createFinalPath(tempFolder);
                if (!VideoUtils.combineVideoAndAudio(getActivity(), videoFile.getAbsolutePath(), audioFile.getAbsolutePath(), finalVideoFile.getAbsolutePath())) {
                    finalVideoFile = null;
                }
            }
            return null;
        }

        /**
         * Back on the main thread: a failed combine only shows a toast; otherwise the file goes to
         * a screen picked by videoType, and every case except the web view comes back through
         * onActivityResult with RESULT_VIDEO_PREVIEW.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissWaitingDialog();
            try {
                if (finalVideoFile == null) {
                    isVideoCombining = false;
                    Toast.makeText(getActivity(), "视频获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                insertVideoContentToLocal(finalVideoFile);
                if (videoType == VIDEO_TYPE_SELF_SHOW) {//独家秀（自拍模式）
                    Intent selfShowIntent = new Intent(getActivity(), SelfShowSetUi.class);
                    selfShowIntent.putExtra("videoUrl", "file://" + finalVideoFile.getAbsolutePath());
                    startActivityForResult(selfShowIntent, RESULT_VIDEO_PREVIEW);
                } else if (videoType == VIDEO_TYPE_LIMITSHOW || videoType == VIDEO_TYPE_WONDERFUL_CHAT) {//公开大厅
                    Intent limitShowIntent = new Intent(getActivity(), PlayVideoUi.class);
                    limitShowIntent.putExtra("videoUrl", "file://" + finalVideoFile.getAbsolutePath());
                    limitShowIntent.putExtra("isLoop", true);
                    limitShowIntent.putExtra("isShowBottom", true);
                    limitShowIntent.putExtra("isShowBurn", getActivity().getIntent().getBooleanExtra("isShowBurn", false));
                    startActivityForResult(limitShowIntent, RESULT_VIDEO_PREVIEW);
                } else if (videoType == VIDEO_TYPE_WEBVIEW) {
                    // The web-view case returns the plain path to the caller and finishes at once.
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", finalVideoFile.getAbsolutePath());

                    getActivity().setResult(Activity.RESULT_OK, intent);

                    getActivity().finish();
                } else {
                    Intent limitShowIntent = new Intent(getActivity(), ChatImgSetUi.class);
                    limitShowIntent.putExtra("videoUrl", "file://" + finalVideoFile.getAbsolutePath());
                    startActivityForResult(limitShowIntent, RESULT_VIDEO_PREVIEW);
                }
                isVideoCombining = false;//修改合并状态
                videoRecorder = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 系统语音录制 PCM通道 获取音频数据 */
    class AudioRecordRunnable implements Runnable {

        /**
         * Becomes true once the AudioRecord has initialised and capture is about to start; each
         * pause and resume builds a new runnable with its own AudioRecord.
         */
        public volatile boolean isInitialized;
        private final AudioRecord audioRecord;
        int bufferSize;
        short[] audioData;
        int bufferReadResult;

        /**
         * bufferSize is the minimum buffer in bytes, and audioData holds that many 16-bit samples,
         * so each read asks for up to bufferSize samples.
         */
        private AudioRecordRunnable() {
            //refer to Android's doc about AudioRecord

            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioData = new short[bufferSize];
        }

        // 录制声音
        private void record(ShortBuffer shortBuffer) {
            // Writes under mAudioRecordLock so releaseResources cannot stop and release the
            // recorder mid-write; samples are counted only when actually handed over.
            try {
                synchronized (mAudioRecordLock) {
                    if (audioRecorder != null) {
                        audioBufferCount+=shortBuffer.limit();
                        audioRecorder.record(shortBuffer);
                    }
                }
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns the sample count into the audio clock and, only when it moved, notes the nano time
         * so video frames can extrapolate from that moment.
         */
        private void updateTimestamp() {
            if (audioRecorder != null) {
                int acquireTimeStap=VideoUtils.getTimeStampInNsFromSampleCounted(audioBufferCount);
                if (mAudioTimestamp != acquireTimeStap) {
                    mAudioTimestamp = acquireTimeStap;
                    mAudioTimeRecorded = System.nanoTime();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            isInitialized = false;
            if (audioRecord != null) {
                // Polls every 100 ms while the thread should run and the AudioRecord is in the
                // uninitialized state. It gives up once the thread is told to stop.
                while (runAudioThread && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reaching this with the recorder still uninitialised means a stop was requested
                // while waiting; it is released and the thread exits with isInitialized false.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    audioRecord.release();
                    return;
                }

                isInitialized = true;

                audioRecord.startRecording();
                // The loop keeps running after runAudioThread turns false for as long as video is
                // ahead of audio and the audio recorder exists, so the audio track is not shorter
                // than the video. It also stops
                // once the audio clock reaches maxRecordTime * 1000 microseconds (9000 ms gives
                // 9,000,000).
                while (runAudioThread || (audioRecorder != null && mVideoTimestamp > mAudioTimestamp)) {
                    if (mAudioTimestamp >= maxRecordTime * 1000) {
                        break;
                    }

                    //get audio's timeStamp, use thread clock, if video clock less than audio clock, take a frame(audio is higher priority);
                    updateTimestamp();
                    bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
                    // Samples are written while capture is live, or while video is ahead so audio
                    // can catch up; otherwise they are read and dropped, which keeps the
                    // microphone buffer draining.
                    if ((bufferReadResult > 0) && (((recording && rec) || mVideoTimestamp > mAudioTimestamp))) {
                        record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
                    }
                }

                // Each thread stops and releases its own AudioRecord, which is why a resume builds
                // a new runnable.
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    /**
     * 在主线程进行摄像头摄制
     */
    class CameraView extends SurfaceView implements SurfaceHolder.Callback, PreviewCallback {
        private SurfaceHolder mHolder;

        /**
         * Sets the fragment's mCamera and cameraParameters as a side effect; initParameter relies
         * on that parameters object.
         */
        public CameraView(Context context, Camera camera) {
            super(context);
            mCamera = camera; // 获得一个相机
            cameraParameters = mCamera.getParameters();
            mHolder = getHolder();
            mHolder.addCallback(CameraView.this);
            // Push-buffer type for older platforms that need it for camera previews; later ones
            // ignore it.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mCamera.setPreviewCallback(this);   // override methed: onPreviewFrame 

        }

        /**
         * Binds the preview to the new surface, configures the camera and starts it; a failure
         * releases the camera and leaves mCamera null, which onClick and the photo button check
         * for.
         */
        @SuppressWarnings("deprecation")
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
                initParameter(); // 设置参数
                startPreview();
            } catch (Exception exception) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }


        /**
         * Both facings get the same click and touch listeners; a successful autofocus then
         * reapplies the parameters, and startPreview does nothing if the preview is already on.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                
                cameraView.setOnClickListener(FFmpegRecordVideoFragment.this);
                cameraView.setOnTouchListener(FFmpegRecordVideoFragment.this);
            } else {
                    cameraView.setOnClickListener(FFmpegRecordVideoFragment.this);
                    cameraView.setOnTouchListener(FFmpegRecordVideoFragment.this);
            }
            if (mCamera != null) {
                mCamera.autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            initParameter();
                            startPreview();
                            mCamera.cancelAutoFocus();
                        }
                    }
                });
            }
        }

        /**
         * Detaches the frame callback so no frames arrive after the surface goes away.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                mHolder.addCallback(null);
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                }
            } catch (RuntimeException e) {
                // The camera has probably just been released, ignore.
            }
        }

        /**
         * Chooses this frame's timestamp, records the previously saved frame, then saves this
         * frame rotated for the next call.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            long frameTimeStamp = 0L;

            // Three cases. No audio yet but a session started: time since start, e.g. 250 ms gives
            // 250000. Audio clock unchanged since the last frame: one frame past it, e.g. 1000000
            // + 33333. Audio moved: the audio clock plus microseconds since it moved, and the new
            // value is remembered. Before a session both clocks are 0, so the second case gives
            // just frameTime.
            if (mAudioTimestamp == 0L && firstTime > 0L)
                frameTimeStamp = 1000L * (System.currentTimeMillis() - firstTime);
            else if (mLastAudioTimestamp == mAudioTimestamp)
                frameTimeStamp = mAudioTimestamp + frameTime;
            else {
                long l2 = (System.nanoTime() - mAudioTimeRecorded) / 1000L;
                frameTimeStamp = l2 + mAudioTimestamp;
                mLastAudioTimestamp = mAudioTimestamp;
            }
            synchronized (mVideoRecordLock) {
                // Writes need a live session, capture not paused, a saved frame with data and a
                // frame buffer; the timestamp sent is the saved frame's, not this call's.
                if (recording && rec && lastSavedframe != null && lastSavedframe.getFrameBytesData() != null && yuvIplImage != null) {
                    // The video clock moves one frame per write but never lags behind the saved
                    // frame's timestamp; the audio thread compares against it.
                    mVideoTimestamp += frameTime;
                    if (lastSavedframe.getTimeStamp() > mVideoTimestamp)
                        mVideoTimestamp = lastSavedframe.getTimeStamp();
                    try {
                        ByteBuffer bytebuffer = yuvIplImage.getByteBuffer();
                        bytebuffer.put(lastSavedframe.getFrameBytesData());
                        videoRecorder.setTimestamp(lastSavedframe.getTimeStamp());
                        videoRecorder.record(yuvIplImage);
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }catch (UnsatisfiedLinkError e){
                        e.printStackTrace();
                    }
                }
                // The incoming buffer is rotated on every callback, so a stored frame always
                // matches the recorded orientation.
                if (defaultCameraId == 1) {
                    data = VideoUtils.rotateYUV240SP(data, previewWidth, previewHeight);
                } else {
                    data = VideoUtils.rotateYUV420Degree90(data, previewWidth, previewHeight);
                }
                lastSavedframe = new SavedFrames(data, frameTimeStamp);
            }
        }
    }


    /**
     * Shows the pause icon while capturing and the start icon otherwise.
     */
    private void setRecordBtnState(boolean isRecording) {
        recordBtn.setImageResource(isRecording ? R.drawable.record_video_record_btn_pause : R.drawable.record_video_record_btn_start);
    }

    public void startPreview() {
        if (!isPreviewOn && mCamera != null) {
            isPreviewOn = true;
            mCamera.startPreview();
        }
    }

    /**
     * Also removes the frame callback so frames stop before the preview does.
     */
    public void stopPreview() {
        if (isPreviewOn && mCamera != null) {
            isPreviewOn = false;
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    /**
     * Does nothing when no camera is held, so it can be called repeatedly; release frees the
     * device for setCamera to open again.
     */
    private void closeCamera() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Dispatches every button and the camera view; recording taps are ignored while a combine
     * runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraview:
                // Tap to focus at the point onTouch stored just before: metering and focus first,
                // then a focus ring placed 60 px up and left of the point that shrinks from 3x to
                // 1x over 800 ms and is hidden after the same 800 ms.
                if (mCamera == null) {
                    return;
                }
                try {
                    pointFocus((int) pointX, (int) pointY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(focus_index.getLayoutParams());
                layout.setMargins((int) pointX - 60, (int) pointY - 60, 0, 0);
                focus_index.setLayoutParams(layout);
                focus_index.setVisibility(View.VISIBLE);
                ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(800);
                focus_index.startAnimation(sa);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focus_index.setVisibility(View.INVISIBLE);
                    }
                }, 800);
                break;
            // Back discards the recording: recorders and camera are released and the caller gets
            // RESULT_CANCELED.
            case R.id.backBtn:
                releaseResources();
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.flashSwitch:
                // Toggles torch mode where supported and keeps the button's selected state in
                // step; the preview is restarted after the change. Exceptions, including one from
                // a camera reporting a null flash-mode list, are only logged.
                try {
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH))//闪光灯
                        {
                            if (!parameters.getFlashMode().equals("torch")) {
                                parameters.setFlashMode("torch");
                                flashSwitch.setSelected(true);
                            } else {
                                parameters.setFlashMode("off");
                                flashSwitch.setSelected(false);
                            }
                        }
                        mCamera.setParameters(parameters);
                        mCamera.startPreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.switchCameraBtn:
                switchCamera();
                break;
            // Switching to photo mode pauses live capture, stamping the pause start so a later
            // resume subtracts the gap.
            case R.id.switchTakePic:
                localscollContainer.setVisibility(View.VISIBLE);
                takePicLayout.setVisibility(View.VISIBLE);
                takePicLayout.startAnimation(switchCamera_mode);
                takeVideoLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                videoto_next_step_text.setVisibility(View.GONE);
                takeVideoLayout.startAnimation(switchCamera_mode_exsit);
                if (rec) {
                    rec = false;
                    startPauseTime = System.currentTimeMillis();
                    setRecordBtnState(false);
                }
                break;
            case R.id.recordBtn:
            case R.id.recordPreviewView:
                    // State machine: not capturing with no session starts one; not capturing with
                    // a session resumes, adding the pause minus one frame, e.g. 2000 ms paused at
                    // 30 fps adds 1967 ms; capturing pauses.
                    if (isVideoCombining) {
                        return;
                    }
                     if (!rec) {
                        LogUtil.log("isVideoCombining IS FALSE, rec IS FALSE");
                        if (!recording) {
                            LogUtil.log("isVideoCombining IS FALSE, rec IS FALSE recording IS false");
                            initiateRecording();
                        } else {
                            LogUtil.log("isVideoCombining IS FALSE, rec IS FALSE recording IS true");
                            pausedTime += (System.currentTimeMillis() - startPauseTime) - ((long) (1000.0 / frameRate));
                        }
                        rec = true;
                        setTotalVideoTime();
                        setRecordBtnState(true);
                    } else {
                        LogUtil.log("isVideoCombining IS FALSE, rec IS true ");
                        rec = false;
                        startPauseTime = System.currentTimeMillis();
                        setRecordBtnState(false);
                    }
                break;
            // Ends capture; the clip is saved only at MIN_RECORD_TIME (3000 ms) or more, and a
            // shorter one just stays paused. Before any session this starts one instead.
            case R.id.videoto_next_step_text:
                if (isRecordingStarted) {
                    rec = false;
                    if (totalTime >= MIN_RECORD_TIME) {
                         saveRecording();
                    }
                } else {
                    initiateRecording();
                }
                break;
            case R.id.takePicBtn:
                // While a still is shown, this button first returns to the live camera instead of
                // shooting.
                if (isPause) {
                    localscollContainer.setVisibility(View.VISIBLE);
                    recordPreviewView.setVisibility(View.VISIBLE);
                    presee_image.setVisibility(View.GONE);
                    to_next_step.setVisibility(View.GONE);
                    sub_view.setVisibility(View.VISIBLE);
                    onResumeData();
                    return;
                }
                if (mCamera == null) {
                    Toast.makeText(getActivity(), "请到手机设置中检查是否为示例应用开启了摄像头权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled until the picture callback finishes, so a second tap cannot start
                // another capture.
                takePicBtn.setClickable(false);

                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                // cameraSelection is passed as the camera index here; a front facing sets the
                // still rotation to 270 degrees.
                Camera.getCameraInfo(cameraSelection, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    CAMERA_ORIENTATION = 270;
                }
                if (mCamera == null) {
                    Toast.makeText(getActivity(), R.string.camera_init_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
               
                mCamera.takePicture(null, null, new Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {

                    // The first pass reads only the dimensions, to choose a power-of-two sample
                    // size near the screen width.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    int wRatio = opts.outWidth;
                    int nSize = 1;
                    // Doubles until the next step would drop below the screen width: width 4000 on
                    // a 1080 screen tries 2 (2000), then 4 (1000 < 1080) and backs off to 2; a
                    // width at or below the screen keeps 1.
                    while (wRatio / nSize > Constant.screenWidth) {
                        nSize *= 2;
                        if (wRatio / nSize < Constant.screenWidth) {
                            nSize /= 2;
                            break;
                        }
                    }
                    opts.inSampleSize = nSize;
                    opts.inJustDecodeBounds = false;
                    // Decode, rotate by CAMERA_ORIENTATION, then mirror front shots; each
                    // intermediate bitmap is recycled once it has been copied.
                    Bitmap oldBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(CAMERA_ORIENTATION);
                    Bitmap rotateBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
                            oldBitmap.getHeight(), matrix, false);
                    // Keeps the full height and cuts the width to the shorter side, so a
                    // wider-than-tall result is cropped to a square from the left and a portrait
                    // one is kept whole.
                    int squareWidth = Math.min(rotateBitmap.getWidth(), rotateBitmap.getHeight());
                    Matrix matrix1 = new Matrix();
                    if (cameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT)//前置摄像头水平镜像
                    {
                        matrix1.setScale(-1, 1);
                    }
                    // 回收
                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                    oldBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, squareWidth, rotateBitmap.getHeight(), matrix1, false);
                    // 回收
                    if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                        rotateBitmap.recycle();
                    }
 

                    // Saved at quality 100; then the camera and audio stop and the still replaces
                    // the preview until the user moves on.
                    picFilePath = FileUtil.generateImgPath();
                    ImageUtil.saveBitmapToCache(oldBitmap, picFilePath, 100, false);
                    takePicBtn.setClickable(true);
                    onPauseData();
                    picFromOpt = 0;

                    recordPreviewView.setVisibility(View.INVISIBLE);
                    presee_image.setVisibility(View.VISIBLE);
                    to_next_step.setVisibility(View.VISIBLE);
                    sub_view.setVisibility(View.GONE);
                    presee_image.setImageBitmap(oldBitmap);
                    ImgUploadUtil.setCamaraUri(Uri.fromFile(new File(picFilePath)));
                    }

                });
                break;
            case R.id.to_next_step_text:
                // Hands the last stored image URI to the editor after releasing capture resources;
                // starting the editor finishes this activity.
                onPauseData();
                releaseResources();
                goToImageEditor(ImgUploadUtil.getLastCamaraUri());
                break;
            case R.id.switchTakeVideo:
                // Coming back from a still restarts the camera, then clears recording so the next
                // record tap calls initiateRecording and resets the timers.
                if (isPause) {
                    recordPreviewView.setVisibility(View.VISIBLE);
                    presee_image.setVisibility(View.GONE);
                    to_next_step.setVisibility(View.GONE);
                    sub_view.setVisibility(View.VISIBLE);
                    onResumeData();
                    recording = false;
                }
                localscollContainer.setVisibility(View.GONE);
                takeVideoLayout.setVisibility(View.VISIBLE);
                takeVideoLayout.startAnimation(switchCamera_mode);
                progressBar.setVisibility(View.VISIBLE);
                takePicLayout.setVisibility(View.GONE);
                takePicLayout.startAnimation(switchCamera_mode_exsit);
                break;
            case R.id.get_local_pic:
                // The clickable flag keeps the picker from launching twice; onResumeData sets it
                // back.
                if (get_local_pic.isClickable()) {
                    get_local_pic.setClickable(false);
                    ImgUploadUtil.getLocalPictures(this);
                }
                break;
        }

    }

    /**
     * Non-cancelable dialog whose only button finishes the activity.
     */
    private void showCameraErrorAndFinish() {
        DialogInterface.OnClickListener buttonListener;
        buttonListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }
        };
        new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("相机错误").setMessage("无法连接到相机")
                .setNeutralButton("确定", buttonListener).show();
    }

    /**
     * 放弃录制并返回的确认对话框
     */
    private void showExitDialog() {
        // Confirming releases the recorders and camera and returns RESULT_CANCELED to the caller.
        showInfoDialog("确定要放弃并返回上一级界面?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseResources();
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                        dialog.dismiss();
                    }
                }, true, true);
    }


    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // Refused while capturing or with a single camera; initCameraLayout's setCamera closes the
        // old camera before opening the other facing.
        if (!rec && getCameraCount() >= 2) {
            cameraSelection = cameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            initCameraLayout();
        }
    }

    private int getCameraCount() {
        int cameraCount;
        // Camera.getNumberOfCameras needs API 9, so older platforms are treated as single-camera.
        if (android.os.Build.VERSION.SDK_INT < 9) {
            cameraCount = 1;
        } else {
            cameraCount = Camera.getNumberOfCameras();
        }
        return cameraCount;
    }

    /**
     * Handles three OK results and forwards every non-OK one to the host listener with null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("test", "onActivityResult requestCode=" + requestCode +" resultCode="+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 101: photo from the camera intent, sent straight to the upload screen.
                case 101:
                    LogUtil.log("ACT_RES_CAMERA_PHOTOS");
                    gotoUploadUi(ImgUploadUtil.getLastCamaraUri());
                    break;
                // 100: picked image. A URI containing "%3A", a percent-encoded colon, is resolved
                // to a file path through FileUtil and wrapped as a file URI unless it already has
                // a scheme. Without data the stored URI is left unchanged.
                case 100:
                    LogUtil.log("ACT_RES_LOCAL_PHOTOS");
                    String path = "";
                    if (data != null && data.getData() != null) {
                        path = data.getData().toString();
                        if (path.contains("%3A")) {
                            path = FileUtil.getPath(getActivity(), data.getData());
                            if (!path.startsWith("content://") && !path.startsWith("file://")) {
                                path = String.valueOf(Uri.fromFile(new File(path)));
                            }
                        }
                        ImgUploadUtil.setCamaraUri(Uri.parse(path));
                        
                    }
                    onPauseData();
                    picFromOpt = 1;
                    recordPreviewView.setVisibility(View.INVISIBLE);
                    presee_image.setVisibility(View.VISIBLE);
                    to_next_step.setVisibility(View.VISIBLE);
                    sub_view.setVisibility(View.GONE);
                    loadImage(path, presee_image);
                    break;
                // Preview accepted: grabs a cover frame at time 0 into tempFolder/snapshot.jpg and
                // passes video, cover and the preview's burn and currency choices on; mode 3 opens
                // the upload screen, any other mode returns them and finishes.
                case RESULT_VIDEO_PREVIEW:
                    String cTempPath = tempFolder + File.separator + "snapshot.jpg";//视频封面截图
                    boolean isSucceed = VideoUtils.getSnapShotFile(getActivity().getContentResolver(), finalVideoFile.getAbsolutePath(), cTempPath, 0);

                    if (isSucceed) {
                        Intent cIntent = new Intent();
                        cIntent.putExtra("videoType", videoType);
                        cIntent.putExtra("videoImagePath", cTempPath);
                        cIntent.putExtra("videoPath", finalVideoFile.getAbsolutePath());
                        cIntent.putExtra("isBurn", data.getIntExtra("isBurn", 0));
                        cIntent.putExtra("currency", data.getIntExtra("currency", 0));
                        if (mode == 3) {
                            cIntent.putExtra("publicType", 1);
                            cIntent.setClass(getActivity(), LimitShowUploadUi.class);
                            startActivity(cIntent);
                        } else {
                            getActivity().setResult(Activity.RESULT_OK, cIntent);
                            getActivity().finish();
                        }
                    } else {
                        Toast.makeText(getActivity(), "缩略图无法获取，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } else {
            //发送activity跳转事件
            mActivityListener.onEvent(null);

        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Stops and releases the video recorder, then the audio recorder under its lock, then the
        // camera, and clears the shared objects and the audio-loop flag. An exception from a
        // recorder skips the rest of that try block, but the fields are nulled afterwards either
        // way, so further calls find nothing left to stop.
        try {
            /** 释放视频编译资源 **/
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder.release();
            }

            /** 释放音频编译资源 **/
            synchronized (mAudioRecordLock) {
                if (audioRecorder != null) {
                    audioRecorder.stop();
                    audioRecorder.release();
                    audioRecorder = null;
                }
            }

        } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        /** 释放摄像头资源 **/
        closeCamera();
        yuvIplImage = null;
        videoRecorder = null;
        audioRecorder = null;
        lastSavedframe = null;
        runAudioThread = false;
    }

    /**
     * Returning true reports the back press as handled after releasing and cancelling.
     */
    @Override
    public boolean onBackPressed() {
        releaseResources();
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
        return true;
    }

    /**
     * Releases everything the fragment holds; a combine still running makes the activity finish
     * with RESULT_CANCELED, and the preview surface is released explicitly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("test", "onDestroy");
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        recording = false;
        releaseResources();
        if (isVideoCombining) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

        if(cameraView!=null){
            cameraView.getHolder().getSurface().release();
        }
        System.gc();
    }

    /**
     * First posted 100 ms after initiateRecording and then every 500 ms; it reposts itself
     * unconditionally, so only removeCallbacks stops it. With the 9000 ms default, saving starts
     * on the first tick that finds totalTime at 9000 or more, up to 500 ms late.
     */
    private Runnable mUpdateRecordingTask = new Runnable() {
        public void run() {
            if (rec) {
                setTotalVideoTime();
                if (totalTime >= maxRecordTime) {
                    rec = false;
                    saveRecording();
                }
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * 生成录制视频的媒体库信息（未实际插入）
     *
     * @param finalVideoFile 录制完成的视频文件
     */
    private void insertVideoContentToLocal(File finalVideoFile) {
        // Builds the media values for the final file and adds its byte size; any Throwable is only
        // logged.
        try {
            ContentValues values = VideoUtils.getFileContentValue(finalVideoFile, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, finalVideoFile.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束录制并保存
     */
    private void saveRecording() {
        // Stops the audio loop, then the isRecordingFinish latch keeps a second call from starting
        // another combine.
        if (isRecordingStarted) {
            runAudioThread = false;
            if (!isRecordingFinish) {
                isRecordingFinish = true;
                new AsyncStopRecording().execute();
            }
        } else {
            Toast.makeText(getActivity(), "未启动录制线程", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 设置总共的视频长度
     */
    private synchronized void setTotalVideoTime() {
        // Elapsed minus paused minus one frame: 5000 ms since start, 1000 ms paused, 30 fps gives
        // 5000 - 1000 - 33 = 3967 ms. The next-step button appears only once this exceeds
        // MIN_RECORD_TIME, while the next-step click also accepts exactly MIN_RECORD_TIME.
        totalTime = (System.currentTimeMillis() - firstTime) - pausedTime - ((long) (1000.0 / frameRate));

        if (totalTime > 0) {
            if (totalTime > MIN_RECORD_TIME && videoto_next_step_text.getVisibility() != View.VISIBLE) {
                videoto_next_step_text.setVisibility(View.VISIBLE);
            }
            // 播放进度条
            progressBar.setProgress((int) totalTime);
        }
    }

    /**
     * A null URI only shows a toast; otherwise the upload screen gets the image's file path and
     * this activity finishes.
     */
    private void gotoUploadUi(Uri uri) {
        if (uri == null) {
            Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent uploadIntent = new Intent(getActivity(), LimitShowUploadUi.class);
        uploadIntent.putExtra("publicType", 0);
        uploadIntent.putExtra("videoImagePath", FileUtil.getFilePath(getActivity(), uri));
        uploadIntent.putExtra("videoType", videoType);
        startActivity(uploadIntent);
        getActivity().finish();
    }

    /**
     * 将文本中的奖励部分标红
     */
    public SpannableString getNoticeSpan(String str, String rewardStr) {
        // Colours the first occurrence of rewardStr red; when it is absent indexOf gives -1 and
        // the text is returned unstyled. Example: "get 50 coins" with "50" spans 4 to 6.
        SpannableString span = new SpannableString(str);
        int start = str.indexOf(rewardStr);
        int end = start + rewardStr.length();
        if (start >= 0 && end <= str.length()) {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
    }

    /**
     * Opens the image editor with the URI as text and the videoType, then finishes.
     */
    private void goToImageEditor(Uri uri) {
        Intent cIntent = new Intent(getActivity(), ImageEditorUi.class);
        cIntent.putExtra("image_path", String.valueOf(uri));
        cIntent.putExtra("videoType", videoType);
        startActivity(cIntent);
        getActivity().finish();
    }

    /**
     * Cancels any running focus, adds a metering area around the tap on API 14 and later, applies
     * the parameters, then requests a new focus.
     */
    private void pointFocus(int x, int y) {
        mCamera.cancelAutoFocus();
        cameraParameters = mCamera.getParameters();
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            showPoint(x, y);
        }
        mCamera.setParameters(cameraParameters);
        autoFocus();
    }

    /**
     * Maps a screen tap into the camera's -1000..1000 area space with the axes swapped for the
     * quarter-turn preview, builds a 200-wide square around it and switches to continuous picture
     * focus.
     */
    @TargetApi(14)
    private void showPoint(int x, int y) {
        if (cameraParameters.getMaxNumMeteringAreas() > 0) {
            List<Area> areas = new ArrayList<Area>();
            // Example on a 1080x1920 screen: a tap at (540, 960) gives rectY = -540*2000/1080 +
            // 1000 = 0 and rectX = 960*2000/1920 - 1000 = 0, so the area is (-100, -100, 100,
            // 100).
            int rectY = -x * 2000 / Constant.screenWidth + 1000;

            int rectX = y * 2000 / Constant.screenHeight - 1000;
            // Near an edge one side is pinned to the limit: rectX = -950 gives left -1000 and
            // right -850, so a tap inside the screen stays within -1000..1000.
            int left = rectX < -900 ? -1000 : rectX - 100;
            int top = rectY < -900 ? -1000 : rectY - 100;
            int right = rectX > 900 ? 1000 : rectX + 100;
            int bottom = rectY > 900 ? 1000 : rectY + 100;
            Rect area1 = new Rect(left, top, right, bottom);
            // Weight 800 out of the 1000 maximum the camera area API allows.
            areas.add(new Area(area1, 800));
            cameraParameters.setMeteringAreas(areas);
        }
        cameraParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    /**
     * Wraps a focus request in a thread that waits 100 ms first; a successful focus reapplies the
     * full settings through initCamera.
     */
    private void autoFocus() {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mCamera != null) {
                    mCamera.autoFocus(new AutoFocusCallback() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                initCamera();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Reapplies JPEG output, the cached best picture and preview sizes, a focus mode suited to the
     * API level and a 90 degree display, then restarts the preview; a rejected parameter set is
     * logged and the preview still restarts.
     */
    private void initCamera() {
        cameraParameters = mCamera.getParameters();
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        setUpPicSize(cameraParameters);
        setUpPreviewSize(cameraParameters);
        if (adapterSize != null) {
            cameraParameters.setPictureSize(adapterSize.width, adapterSize.height);    // definitive image size
        }
        if (previewSize != null) {
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            cameraParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        setDispaly(cameraParameters, mCamera);
        try {
            mCamera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
    }

    /**
     * Only records the touch point and the pinch state; returning false lets the click listener
     * fire, which is where focusing happens.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:    //主点按下
                pointX = event.getX();
                pointY = event.getY();
                actionMode = FOCUS;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                actionMode = FOCUS;
                break;
            case MotionEvent.ACTION_UP:    //主点松开
                actionMode = FOCUS;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline for later moves; zoom mode starts only when the fingers are more than
                // 10 px apart.
                dist = spacing(event);
                // 如果连续两点距离大于10，则判定为多点模式  
                if (spacing(event) > 10f) {
                    actionMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (actionMode == FOCUS) {
                    // 对焦模式下移动不做处理
                } else if (actionMode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float tScale = (newDist - dist) / dist;
                        if (tScale < 0) {
                            tScale = tScale * 10;
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 两点距离
     */
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; called on multi-pointer events, and a null
        // event gives 0.
        if (event == null) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Rotation in degrees shared by all instances: set from the display in initParameter and to
     * 270 before a front-camera shot, then used to rotate stills.
     */
    public static int CAMERA_ORIENTATION;

    /**
     * From API 8 the display is turned 90 degrees through reflection; older levels set the picture
     * rotation instead.
     */
    private void setDispaly(Parameters parameters, Camera camera) {
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }

    }

    // 实现的图像的正确显示
    private void setDisplayOrientation(Camera camera, int angle) {
        // Looks the method up by name at run time, so the call compiles and fails softly where it
        // is absent; any failure is logged.
        Method downPolymorphic;
        try {
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
            if (downPolymorphic != null) downPolymorphic.invoke(camera, new Object[] { angle });
        } catch (Exception e1) {
            Log.e("Came_e", "图像出错");
        }
    }

    /**
     * Computed once by setUpPicSize and setUpPreviewSize and reused on every later initCamera,
     * even after a camera switch.
     */
    private Size adapterSize = null;
    private Size previewSize = null;

    /**
     * Returns the largest picture size whose short-to-long ratio is within MAX_ASPECT_DISTORTION
     * of the screen's width/height, or the camera's current picture size when none qualifies.
     */
    private Size findBestPictureResolution() {
        Parameters cameraParameters = mCamera.getParameters();
        List<Size> supportedPicResolutions = cameraParameters.getSupportedPictureSizes();

        StringBuilder picResolutionSb = new StringBuilder();
        for (Size supportedPicResolution : supportedPicResolutions) {
            picResolutionSb.append(supportedPicResolution.width).append('x').append(supportedPicResolution.height)
                    .append(" ");
        }

        Size defaultPictureResolution = cameraParameters.getPictureSize();

        // Sort by size, descending
        List<Size> sortedSupportedPicResolutions = new ArrayList<Size>(supportedPicResolutions);
        // Descending by pixel count, so the first survivor of the filter is the largest.
        Collections.sort(sortedSupportedPicResolutions, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // Example on a 1080x1920 screen (0.5625): 4000x3000 gives 0.75, off by 0.1875, and is
        // dropped; 3840x2160 gives 0.5625 and is kept.
        double screenAspectRatio = (double) Constant.screenWidth / Constant.screenHeight;
        Iterator<Size> it = sortedSupportedPicResolutions.iterator();
        while (it.hasNext()) {
            Size supportedPreviewResolution = it.next();
            int width = supportedPreviewResolution.width;
            int height = supportedPreviewResolution.height;
            boolean isCandidatePortrait = width > height;
            // Puts the shorter side on top so landscape and portrait sizes compare the same way.
            int maybeFlippedWidth = isCandidatePortrait ? height : width;
            int maybeFlippedHeight = isCandidatePortrait ? width : height;
            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;

            if (Math.abs(aspectRatio - screenAspectRatio) > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }
        }
        if (!sortedSupportedPicResolutions.isEmpty()) {
            Size largestPreview = sortedSupportedPicResolutions.get(0);
            defaultPictureResolution = largestPreview;
        }
        
        return defaultPictureResolution;
    }

    /**
     * 480 * 320 = 153600 pixels; smaller preview sizes are dropped.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    // Picks a preview size close to the screen ratio: an exact screen match if any, otherwise the largest one
    private Size findBestPreviewResolution() {
        // A null size list returns the camera's current preview size unchanged.
        Parameters cameraParameters = mCamera.getParameters();
        Size defaultPreviewResolution = cameraParameters.getPreviewSize();

        List<Size> rawSupportedSizes = cameraParameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            return defaultPreviewResolution;
        }

        List<Size> supportedPreviewResolutions = new ArrayList<Size>(rawSupportedSizes);
        Collections.sort(supportedPreviewResolutions, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        StringBuilder previewResolutionSb = new StringBuilder();
        for (Size supportedPreviewResolution : supportedPreviewResolutions) {
            previewResolutionSb.append(supportedPreviewResolution.width).append('x')
                    .append(supportedPreviewResolution.height).append(' ');
        }

        double screenAspectRatio = (double) Constant.screenWidth / Constant.screenHeight;

        Iterator<Size> it = supportedPreviewResolutions.iterator();
        while (it.hasNext()) {
            Size supportedPreviewResolution = it.next();
            int width = supportedPreviewResolution.width;
            int height = supportedPreviewResolution.height;

            if (width * height < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            boolean isCandidatePortrait = width > height;
            int maybeFlippedWidth = isCandidatePortrait ? height : width;
            int maybeFlippedHeight = isCandidatePortrait ? width : height;
            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - screenAspectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }

            // Compared after flipping, so a camera size of 1920x1080 matches a 1080x1920 screen.
            if (maybeFlippedWidth == Constant.screenWidth && maybeFlippedHeight == Constant.screenHeight) {
                Size exactPoint = supportedPreviewResolution;
                defaultPreviewResolution = exactPoint;
                return defaultPreviewResolution;
            }
        }
        
        if (!supportedPreviewResolutions.isEmpty()) {
            Size largestPreview = supportedPreviewResolutions.get(0);
            defaultPreviewResolution = largestPreview;
        }
        return defaultPreviewResolution;
    }

    /**
     * Computes the picture size only the first time; later calls keep the cached one.
     */
    private void setUpPicSize(Parameters parameters) {
        if (adapterSize != null) {
            return;
        } else {
            adapterSize = findBestPictureResolution();
        }
    }

    /**
     * Computes the preview size only the first time; later calls keep the cached one.
     */
    private void setUpPreviewSize(Parameters parameters) {
        if (previewSize != null) {
            return;
        } else {
            previewSize = findBestPreviewResolution();
        }
    }

    /**
     * 私信切换到视频模式
     */
    private void changeToVideoRecord() {
        // Shows the video controls and hides the photo ones with the same animations as the switch
        // button, without touching the camera or the thumbnail strip.
        takeVideoLayout.setVisibility(View.VISIBLE);
        takeVideoLayout.startAnimation(switchCamera_mode);
        progressBar.setVisibility(View.VISIBLE);
        takePicLayout.setVisibility(View.GONE);
        takePicLayout.startAnimation(switchCamera_mode_exsit);
    }

    /**
     * Callback the host activity must implement, as checked in onAttach; it receives null when a
     * started activity returns a non-OK result.
     */
    public interface OnFragmentEventListener {
        void onEvent(HashMap data);
    }
}
